/*
 * Describes one poker table and keeps a shared cache holding at most one table per network and
 * name key. getOrCreate returns the cached table if findTable has one, and otherwise builds a
 * table and stores it through createTable. findTableByKey unpacks a TableKey and makes the same
 * lookup. equals, hashCode and the ordering all use only network and name, with the ordering
 * putting name first.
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

/**
 * Tables are cached and compared by network and name only; the other fields come from the first
 * creation.
 */
public class PokerTable implements Comparable {

    /**
     * Guarded by the class lock that the synchronized static methods take.
     */
    private static final Map<TableKey, PokerTable> CACHE = new HashMap<TableKey, PokerTable>();

    private final PokerNetwork network;

    private final String name;
    private final TableType tableType;
    private final TableSize tableSize;
    private final ChipType chipType;
    private final boolean zoomPoker;
    private final GameType gameType;
    private final int tournamentId;

    /**
     * Building a table here does not put it in CACHE, so findTable and getOrCreate will not return
     * it later.
     */
    public PokerTable(String name,
                      TableType tableType,
                      TableSize tableSize,
                      PokerNetwork network,
                      ChipType chipType,
                      boolean zoomPoker,
                      GameType gameType,
                      int tournamentId) {
        this.name = name;
        this.tableType = tableType;
        this.chipType = chipType;
        this.zoomPoker = zoomPoker;
        this.gameType = gameType;
        this.tournamentId = tournamentId;
        // Fails at once on a null table size.
        this.tableSize = Objects.requireNonNull(tableSize);
        this.network = network;
    }

    /**
     * An existing table is returned as it is, even when the other arguments differ from it.
     */
    public static synchronized PokerTable getOrCreate(String name,
                                                      TableType tableType,
                                                      TableSize tableSize,
                                                      PokerNetwork network,
                                                      ChipType chipType,
                                                      boolean zoomPoker,
                                                      GameType gameType,
                                                      int tournamentId) {
        // The lookup and the creation run under one class lock, so two threads asking for the same
        // new table cannot both create and store one. Java locks are reentrant, so the nested
        // synchronized calls take the same lock again without blocking.
        PokerTable pokerTable = findTable(network, name);
        if (pokerTable != null) {
            return pokerTable;
        } else {
            return createTable(name, tableType, tableSize, network, chipType, zoomPoker, gameType, tournamentId);
        }
    }

    public static synchronized PokerTable findTable(PokerNetwork network, String tableName) {
        return CACHE.get(new TableKey(network, tableName));
    }

    private static synchronized PokerTable createTable(String name,
                                                       TableType tableType,
                                                       TableSize tableSize,
                                                       PokerNetwork network,
                                                       ChipType chipType,
                                                       boolean zoomPoker,
                                                       GameType gameType,
                                                       int tournamentId) {
        // CACHE.put replaces any table already stored under this key; only getOrCreate checks for
        // one first.
        final TableKey key = new TableKey(network, name);
        PokerTable pokerTable = new PokerTable(name, tableType, tableSize, network, chipType, zoomPoker, gameType, tournamentId);
        CACHE.put(key, pokerTable);
        return pokerTable;
    }

    /**
     * The lock is taken inside findTable rather than here, and a null key throws a
     * NullPointerException on the first getter call.
     */
    public static PokerTable findTableByKey(TableKey originalKey) {
        PokerNetwork network = originalKey.getNetwork();
        String name = originalKey.getTableName();
        return findTable(network, name);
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

    /**
     * The result depends on tableType alone; tournamentId is not checked, so a tournament table
     * can still hold any id.
     */
    public boolean isTournament() {
        return tableType == TableType.TOURNAMENTS;
    }

    public long getTournamentId() {
        return tournamentId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PokerTable table = (PokerTable) o;

        // Networks are compared by reference with != rather than equals, and names are compared by
        // content.
        if (network != table.network) {
            return false;
        }
        return name.equals(table.name);
    }

    @Override
    public int hashCode() {
        // Throws if name or network is null.
        int result = name.hashCode();
        result = 31 * result + network.hashCode();
        return result;
    }

    /**
     * Sorts by name first, so a table named "Alpha" comes before "Beta" whatever their networks
     * are. Tables with equal names are then ordered by network.compareTo.
     */
    public int compareTables(@NotNull PokerTable that) {
        int result = name.compareTo(that.name);
        if (result == 0) {
            return network.compareTo(that.network);
        }
        return result;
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
        // The raw Comparable signature accepts any object, but anything that is not a PokerTable
        // throws a ClassCastException at this cast.
        return compareTables((PokerTable) o);
    }
}
