package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.NetworkCatalog;
import com.ixmemex.evlador.PokerRoomRegistry;
import com.ixmemex.evlador.diagnostics.Diagnostic;
import com.ixmemex.evlador.hud.Theme;
import com.ixmemex.evlador.model.SeatPreference;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.b.a.b;

/**
 * Natural order is by poker network, then by display name. The raw Comparable means compareTo
 * takes Object.
 */
public abstract class PokerRoomInfo implements Comparable {
    /**
     * Each name resolves against the room's network, one format per name, in list order.
     */
    protected static HandHistoryFormat[] parseClients(PokerNetwork network, ImmutableList<String> clientNames) {
        return clientNames.stream().map(str -> HandHistoryFormat.fromName(str, network)).toArray(HandHistoryFormat[]::new);
    }

    public static PokerRoomInfo getDefault() {
        return PokerRoomRegistry.getDefaultRoom();
    }

    public static List<PokerRoomInfo> getAll() {
        return PokerRoomRegistry.getRooms();
    }

    private final PokerNetwork network;
    private final String displayName;
    private final String sharkScopeName;
    private final boolean hudEnabled;
    private final ImmutableList<HandHistoryFormat> clients;

    public PokerRoomInfo(PokerNetwork network, String displayName, String sharkScopeName,
                         boolean hudEnabled, HandHistoryFormat... clients) {
        this.network = network;
        this.displayName = displayName;
        this.sharkScopeName = sharkScopeName;
        // Guava copies the varargs into an immutable list, so later writes to the caller's array
        // do not reach the room. A null element throws NullPointerException.
        this.clients = ImmutableList.copyOf(clients);
        this.hudEnabled = hudEnabled;
    }

    public PokerRoomInfo(PokerNetwork network, String displayName, String sharkScopeName,
                         boolean hudEnabled, ImmutableList<String> clientNames) {
        this(network, displayName, sharkScopeName, hudEnabled, parseClients(network, clientNames));
    }

    public abstract List<String> getNames();

    public abstract String getCode();

    /**
     * No alias by default; subclasses may override.
     */
    public String getAlias() {
        return null;
    }

    public abstract SeatPreference getTableInfo(TableSize tableSize);

    public List<HandHistoryFormat> getClients() {
        return clients;
    }

    public String getSharkScopeName() {
        return sharkScopeName;
    }

    /**
     * Union over the rooms from NetworkCatalog. A format shared by several rooms appears once, by
     * its equals. Each call returns a new mutable set.
     */
    public static Set<HandHistoryFormat> getAllClients() {
        Set<HandHistoryFormat> clients = new HashSet<>();
        for (PokerRoomInfo r : NetworkCatalog.getInstance().getPokerRooms()) {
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

    public boolean isHudEnabled() {
        return hudEnabled;
    }

    public List<Diagnostic> getDiagnostics() {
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

    /**
     * Network order decides first. Display names break ties by case-sensitive String order, and a
     * null display name throws NullPointerException.
     */
    public int compareRooms(@b PokerRoomInfo t1) {
        int networkComp = this.getPokerNetwork().compareTo(t1.getPokerNetwork());
        if (networkComp != 0) return networkComp;
        return this.getDisplayName().compareTo(t1.getDisplayName());
    }

    /**
     * Any argument that is not a PokerRoomInfo throws ClassCastException.
     */
    public int compareTo(@b Object o) {
        return this.compareRooms((PokerRoomInfo) o);
    }
}
