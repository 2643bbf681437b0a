/*
 * Abstract base for a poker room: it holds the room's network, name, client list, hidden flag and
 * sharkScopeName. Subclasses supply the hand-history paths, display name and preferred seat.
 * Static helpers walk every room in PokerRoomRegistry, skip hidden rooms, and ask
 * PlatformClientChecker which clients are running, to pick the first room in use or to gather
 * them. Rooms sort by network, then by the stored display name.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.PokerRoomRegistry;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.hud.Theme;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.PlatformClientChecker;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class PokerRoomInfo implements Comparable {
    private final PokerNetwork pokerNetwork;
    private final String displayName;
    private final ImmutableList<RoomClient> clients;
    private final boolean hidden;
    private final String sharkScopeName;

    /**
     * Turns each process name into a createSimple client on the same network, then delegates to
     * the varargs constructor.
     */
    public PokerRoomInfo(PokerNetwork pokerNetwork, String displayName, String sharkScopeName, boolean hidden, ImmutableList<String> processNames) {
        this(pokerNetwork, displayName, sharkScopeName, hidden, createClients(pokerNetwork, processNames));
    }

    protected static RoomClient[] createClients(PokerNetwork pokerNetwork, ImmutableList<String> processNames) {
        return processNames.stream().map(processName -> RoomClient.createSimple(processName, pokerNetwork)).toArray(size -> new RoomClient[size]);
    }

    public PokerRoomInfo(PokerNetwork pokerNetwork, String displayName, String sharkScopeName, boolean hidden, RoomClient... clients) {
        this.pokerNetwork = pokerNetwork;
        this.displayName = displayName;
        this.sharkScopeName = sharkScopeName;
        // ImmutableList.copyOf takes a snapshot of the varargs array and rejects null elements
        // with a NullPointerException.
        this.clients = ImmutableList.copyOf(clients);
        this.hidden = hidden;
    }

    /**
     * Returns the first non-hidden room, in registry order, that has at least one running client,
     * or null when none is running. Detection is by running client, so a room that is installed
     * but closed is not returned.
     */
    public static PokerRoomInfo findInstalledRoom() {
        for (PokerRoomInfo pokerRoomInfo : PokerRoomRegistry.getInstance().getPokerRooms()) {
            if (pokerRoomInfo.isHidden()) {
                continue;
            }
            for (RoomClient client : pokerRoomInfo.getClients()) {
                // A new checker is created for each client tested.
                if (PlatformClientChecker.create().isClientRunning(client)) {
                    return pokerRoomInfo;
                }
            }
        }
        return null;
    }

    /**
     * Runs the same scan as findInstalledRoom but keeps going instead of stopping at the first
     * running client.
     */
    public static List<PokerRoomInfo> findAllInstalledRooms() {
        List<PokerRoomInfo> installedRooms = new ArrayList<>();
        for (PokerRoomInfo pokerRoomInfo : PokerRoomRegistry.getInstance().getPokerRooms()) {
            if (pokerRoomInfo.isHidden()) {
                continue;
            }
            for (RoomClient client : pokerRoomInfo.getClients()) {
                if (PlatformClientChecker.create().isClientRunning(client)) {
                    installedRooms.add(pokerRoomInfo);
                }
            }
        }
        return installedRooms;
    }

    public String getSharkScopeName() {
        return sharkScopeName;
    }

    /**
     * Hidden rooms are included here. The set drops clients that are equal under
     * RoomClient.equals, even when they belong to different rooms.
     */
    public static Set<RoomClient> getAllClients() {
        Set<RoomClient> clients = new HashSet<>();
        for (PokerRoomInfo pokerRoomInfo : PokerRoomRegistry.getInstance().getPokerRooms()) {
            clients.addAll(pokerRoomInfo.getClients());
        }
        return clients;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Null means the room has no alternate name; subclasses may override this.
     */
    public String getAlternateName() {
        return null;
    }

    public abstract List<String> getHandHistoryPaths();

    public abstract String getDisplayName();

    /**
     * Returns the name given to the constructor, while getDisplayName is left to subclasses and
     * may differ.
     */
    public String getDisplayName2() {
        return displayName;
    }

    public abstract PreferredSeat getPreferredSeat(TableSize tableSize);

    public List<RoomClient> getClients() {
        return clients;
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public List<DiagnosticTask> getDiagnostics() {
        return ImmutableList.of();
    }

    public Theme getTheme() {
        return Theme.DEFAULT;
    }

    @Override
    public String toString() {
        return "PokerRoomInfo{" + "pokerNetwork=" + pokerNetwork + ", displayName='"
                + displayName + '\'' + ", sharkScopeName='" + sharkScopeName + '\'' + '}';
    }

    /**
     * Orders by PokerNetwork's natural order first, then by the constructor-supplied name rather
     * than the overridable getDisplayName, so rooms on one network sort alphabetically by that
     * name.
     */
    public int compareRooms(@NotNull PokerRoomInfo other) {
        int i = getPokerNetwork().compareTo(other.getPokerNetwork());
        if (i != 0) {
            return i;
        }
        return getDisplayName2().compareTo(other.getDisplayName2());
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Raw Comparable: an argument that is not a PokerRoomInfo throws a ClassCastException.
        return compareRooms((PokerRoomInfo) o);
    }

}
