/*
 * Describes one poker room: its network, display and SharkScope names, a HUD flag and a fixed list
 * of clients, while subclasses supply the hand history folder names and seat layouts. The static
 * helpers all read the room list from the PokerRoomRegistry singleton. getDefaultRoom takes the
 * entry at index 0. getAllRooms filters rooms by isHidden and by running clients, and
 * getAllClients merges every room's clients. Rooms sort by network and then by display name, and
 * the raw Comparable reaches compareRooms through a cast.
 */
package com.ixmemex.evlador.loader;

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
    /**
     * Each name becomes a client of the same network, in the order given; the second constructor
     * uses this to turn a name list into the varargs array.
     */
    protected static PokerRoomClient[] parseClients(PokerNetwork network, ImmutableList<String> clientNames) {
        return clientNames.stream().map(str -> PokerRoomClient.of(str, network)).toArray(PokerRoomClient[]::new);
    }

    /**
     * The first registered room, PokerStars on every platform.
     */
    public static PokerRoomInfo getDefaultRoom() {
        // Relies on registry order, since whichever room the registry lists first is returned.
        return PokerRoomRegistry.getInstance().getRooms().get(0);
    }

    /**
     * The rooms whose poker client is running, once per running client; hidden rooms are left out.
     */
    public static List<PokerRoomInfo> getAllRooms() {
        List<PokerRoomInfo> rooms = new ArrayList<>();
        for (PokerRoomInfo room : PokerRoomRegistry.getInstance().getRooms()) {
            // isHidden returns whatever isHudSupported returns, so a subclass overriding
            // isHudSupported also changes which rooms are skipped here.
            if (room.isHidden()) {
                continue;
            }
            // There is no break, so a room with two running clients is added twice; a fresh
            // PlatformClientChecker is created for every client checked.
            for (PokerRoomClient client : room.getClients()) {
                if (PlatformClientChecker.create().isClientRunning(client)) {
                    rooms.add(room);
                }
            }
        }
        return rooms;
    }

    private final PokerNetwork network;
    private final String displayName;
    private final String sharkScopeName;
    private final boolean hudEnabled;
    private final ImmutableList<PokerRoomClient> clients;

    public PokerRoomInfo(PokerNetwork network, String displayName, String sharkScopeName,
                         boolean hudEnabled, PokerRoomClient... clients) {
        this.network = network;
        this.displayName = displayName;
        this.sharkScopeName = sharkScopeName;
        // Guava's copyOf takes a snapshot, so later writes to the varargs array do not reach the
        // room, and it throws on a null element.
        this.clients = ImmutableList.copyOf(clients);
        this.hudEnabled = hudEnabled;
    }

    public PokerRoomInfo(PokerNetwork network, String displayName, String sharkScopeName,
                         boolean hudEnabled, ImmutableList<String> clientNames) {
        this(network, displayName, sharkScopeName, hudEnabled, parseClients(network, clientNames));
    }

    /**
     * The hand history folders of this room.
     */
    public abstract List<String> getNames();

    public List<String> getHandHistoryPaths() {
        // Defaults to the hand history folder names from getNames unless a subclass overrides it.
        return getNames();
    }

    /**
     * The room's short name; by default its display name.
     */
    public String getCode() {
        return getDisplayName();
    }

    public String getAlias() {
        // Null means the room has no alias, so callers must handle null.
        return null;
    }

    public String getAlternateName() {
        return null;
    }

    public abstract PreferredSeat getLayout(TableSize tableSize);

    public PreferredSeat getPreferredSeat(TableSize tableSize) {
        // Defaults to the subclass's layout for that table size.
        return getLayout(tableSize);
    }

    public List<PokerRoomClient> getClients() {
        return clients;
    }

    public String getSharkScopeName() {
        return sharkScopeName;
    }

    /**
     * Union over the registered rooms. A format shared by several rooms appears once, by
     * its equals. Each call returns a new mutable set.
     */
    public static Set<PokerRoomClient> getAllClients() {
        // A HashSet keeps no registry order, so callers must not rely on iteration order.
        Set<PokerRoomClient> clients = new HashSet<>();
        for (PokerRoomInfo r : PokerRoomRegistry.getInstance().getRooms()) {
            clients.addAll(r.getClients());
        }
        return clients;
    }

    public PokerNetwork getPokerNetwork() {
        return network;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRoomDisplayName() {
        return displayName;
    }

    public boolean isHudSupported() {
        return hudEnabled;
    }

    /**
     * A hidden room is left out of the running-client and window searches.
     */
    public boolean isHidden() {
        return isHudSupported();
    }

    public List<DiagnosticTask> getDiagnostics() {
        // Empty by default; subclasses override it to add room-specific checks.
        return ImmutableList.of();
    }

    public Theme getTheme() {
        return Theme.DEFAULT;
    }

    @Override
    public String toString() {
        return "PokerRoomInfo{" +
                "pokerNetwork=" + network +
                ", displayName='" + displayName + '\'' +
                ", sharkScopeName='" + sharkScopeName + '\'' +
                '}';
    }

    public int compareRooms(@NotNull PokerRoomInfo other) {
        // The network decides first and display names only break ties, so two rooms on the same
        // network named "Alpha" and "Beta" sort Alpha first.
        int networkComp = this.getPokerNetwork().compareTo(other.getPokerNetwork());
        if (networkComp != 0) return networkComp;
        return this.getDisplayName().compareTo(other.getDisplayName());
    }

    public int compareTo(@NotNull Object o) {
        // The raw Comparable accepts any Object, so anything that is not a PokerRoomInfo throws
        // ClassCastException here.
        return this.compareRooms((PokerRoomInfo) o);
    }
}
