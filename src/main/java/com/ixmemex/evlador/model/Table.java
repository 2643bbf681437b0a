/*
 * Represents a poker table with its type, size, network, chip type, game type and tournament id,
 * plus a process-wide cache that hands out one instance per network and table name. Lookup and
 * insertion go through synchronized static methods sharing one HashMap keyed by TableKey.
 * Equality, hashing and ordering use only the name and the network, which matches the cache key.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.model.TableType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;

public class Table implements Comparable {

    /**
     * Guarded by the class lock through the synchronized statics. Entries are only added and never
     * removed.
     */
    private static final Map<TableKey, Table> cache = new HashMap<>();

    /**
     * The first call for a network and name fixes every other attribute. Later calls with the same
     * pair return the cached table and ignore the arguments that differ.
     */
    public static synchronized Table getOrCreate(String name, TableType tableType, TableSize tableSize, PokerNetwork network, ChipType chipType, boolean zoomPoker, GameType gameType, int tournamentId) {
        Table table = find(network, name);
        if (table == null) {
            table = create(name, tableType, tableSize, network, chipType, zoomPoker, gameType, tournamentId);
        }
        return table;
    }

    /**
     * A null network or name throws from the TableKey constructor instead of returning null.
     */
    public static synchronized Table find(PokerNetwork network, String tableName) {
        TableKey tableKey = new TableKey(network, tableName);
        return cache.get(tableKey);
    }

    private static synchronized Table create(String name, TableType tableType, TableSize tableSize, PokerNetwork network, ChipType chipType, boolean zoomPoker, GameType gameType, int tournamentId) {
        TableKey tableKey = new TableKey(network, name);
        Table table = new Table(name, tableType, tableSize, network, chipType, zoomPoker, gameType, tournamentId);
        cache.put(tableKey, table);
        return table;
    }

    /**
     * Not marked synchronized itself, but it runs under the class lock because it calls find.
     */
    public static Table findByKey(TableKey key) {
        return find(key.getNetwork(), key.getTableName());
    }

    private final PokerNetwork network;
    private final String name;
    private final TableType tableType;
    private final TableSize tableSize;
    private final ChipType chipType;
    private final boolean zoomPoker;
    private final GameType gameType;
    private final int tournamentId;

    /**
     * Public, so a table built here bypasses the cache. Only tableSize is null-checked.
     */
    public Table(String name, TableType tableType, TableSize tableSize, PokerNetwork network, ChipType chipType, boolean zoomPoker, GameType gameType, int tournamentId) {
        this.name = name;
        this.tableType = tableType;
        this.chipType = chipType;
        this.zoomPoker = zoomPoker;
        this.gameType = gameType;
        this.tournamentId = tournamentId;
        this.tableSize = Objects.requireNonNull(tableSize);
        this.network = network;
    }

    public String getName() {
        return name;
    }

    public TableType getTableType() {
        return tableType;
    }

    public TableSize getTableSize() {
        return tableSize;
    }

    public GameType getGameType() {
        return gameType;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public ChipType getChipType() {
        return chipType;
    }

    public boolean isZoomPoker() {
        return zoomPoker;
    }

    public boolean isTournament() {
        return tableType == TableType.TOURNAMENTS;
    }

    public long getTournamentId() {
        return tournamentId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Table table = (Table) o;
        // Networks are compared by reference and names by content, and a null name throws here.
        return network == table.network && name.equals(table.name);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + network.hashCode();
        return result;
    }

    /**
     * Orders by name first and uses the network only to break ties.
     */
    public int compareTable(@NotNull Table o) {
        int c = name.compareTo(o.getName());
        if (c == 0) {
            c = network.compareTo(o.getNetwork());
        }
        return c;
    }

    @Override
    public String toString() {
        return "Table{" +
                "casino=" + network +
                ", name='" + name + '\'' +
                ", tableType=" + tableType +
                ", tableSize=" + tableSize +
                ", chipType=" + chipType +
                ", zoomPoker=" + zoomPoker +
                ", gameType=" + gameType +
                ", tournamentId=" + tournamentId +
                '}';
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareTable((Table) o);
    }
}
