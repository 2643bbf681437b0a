/*
 * Finds which registered poker rooms have running clients, using two lookups that both public
 * methods share. The registry lookup walks every room that does not report HUD support and asks
 * the platform's launch detector about each of that room's clients. The window lookup walks all
 * open OS windows, maps each window's owner process to a client through the PID scanner's map, and
 * then finds that client's room. findActiveLoader returns the first room found and tries windows
 * only when the registry finds nothing, while listActiveLoaders merges both lookups.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.hud.OsWindow;
import com.ixmemex.evlador.hud.WindowManager;
import com.ixmemex.evlador.jna.PidScanner;
import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomMatcher;
import com.ixmemex.evlador.loader.PokerRoomRegistry;
import com.ixmemex.evlador.util.ClientLaunchDetector;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the poker rooms whose clients are running: first by asking the launch detector about
 * each room's clients, then by matching open windows to their owning processes.
 */
public final class LoaderLocator
{
    private LoaderLocator()
    {
    }

    /**
     * Returns null when neither lookup finds a room; rooms that report HUD support are never
     * returned by either path.
     */
    public static PokerRoomInfo findActiveLoader()
    {
        final PokerRoomInfo viaJna = findFirstMatchingLoader();
        if (viaJna != null)
        {
            return viaJna;
        }

        return findLoaderFromWindows();
    }

    public static List<PokerRoomInfo> listActiveLoaders()
    {
        // The LinkedHashSet keeps one copy of a room that has several launched clients or is found
        // by both lookups, and it keeps insertion order, so registry hits come before window hits.
        final Set<PokerRoomInfo> found = new LinkedHashSet<>();

        // Rooms with a launched client.
        for (final PokerRoomInfo loader : AppRegistry.getInstance().getLoaders())
        {
            // Same filter as findFirstMatchingLoader: rooms that report HUD support are skipped
            // here too.
            if (loader.isHudSupported()) continue;
            for (final PokerRoomClient client : loader.getClients())
            {
                if (ClientLaunchDetector.forCurrentPlatform().isClientLaunched(client))
                {
                    found.add(loader);
                }
            }
        }

        // Rooms matched through open windows.
        collectWindowLoaders(found);

        return new ArrayList<>(found);
    }

    private static PokerRoomInfo findFirstMatchingLoader()
    {
        for (final PokerRoomInfo loader : AppRegistry.getInstance().getLoaders())
        {
            if (loader.isHudSupported())
            {
                continue;
            }

            for (final PokerRoomClient client : loader.getClients())
            {
                // Stops the whole search at the first launched client, so registry order decides
                // which room wins when several are running.
                if (ClientLaunchDetector.forCurrentPlatform().isClientLaunched(client))
                {
                    return loader;
                }
            }
        }

        return null;
    }

    private static PokerRoomInfo findLoaderFromWindows()
    {
        final ProcessIdToPokerRoomClientMap processIdToPokerRoomClientMap =
            PidScanner.getInstance().getProcessIdToPokerRoomClientMap();

        for (final OsWindow osWindow : WindowManager.getInstance().getAllWindows())
        {
            // Windows whose owner process maps to no known client are skipped.
            final PokerRoomClient client = PokerRoomMatcher.findByProcess(
                osWindow.getOwnerPid(), osWindow.getOwnerName(), processIdToPokerRoomClientMap);
            if (client == null)
            {
                continue;
            }
            final PokerRoomInfo room = PokerRoomRegistry.getInstance().getRoomFor(client);
            // A client with no registered room, or a room with HUD support, does not end the scan;
            // the next window is tried.
            if (room != null && !room.isHudSupported())
            {
                return room;
            }
        }
        return null;
    }

    /**
     * Walks the windows the same way as findLoaderFromWindows, but adds every qualifying room to
     * out, which is changed in place, instead of returning the first one.
     */
    private static void collectWindowLoaders(final Set<PokerRoomInfo> out)
    {
        final ProcessIdToPokerRoomClientMap processIdToPokerRoomClientMap =
            PidScanner.getInstance().getProcessIdToPokerRoomClientMap();

        for (final OsWindow osWindow : WindowManager.getInstance().getAllWindows())
        {
            final PokerRoomClient client = PokerRoomMatcher.findByProcess(
                osWindow.getOwnerPid(), osWindow.getOwnerName(), processIdToPokerRoomClientMap);
            if (client == null)
            {
                continue;
            }
            final PokerRoomInfo room = PokerRoomRegistry.getInstance().getRoomFor(client);
            if (room != null && !room.isHudSupported())
            {
                out.add(room);
            }
        }
    }
}
