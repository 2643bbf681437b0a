/*
 * Immutable pairing of a game-type set and a grouped table size that decides whether a table
 * passes, first by its seat count and then by its game type. ALL_TABLES pairs ALL_GAME_TYPES with
 * GroupedTableSize.ALL, so the size check never rejects anything.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;

import java.util.Objects;

/**
 * Immutable class.
 */
public final class GameFilter {

    public static final GameFilter ALL_TABLES = new GameFilter(GameTypeFilter.ALL_GAME_TYPES, GroupedTableSize.ALL);

    private final GameTypeFilter gameTypes;
    private final GroupedTableSize tableSize;

    public GameFilter(GameTypeFilter gameTypes, GroupedTableSize tableSize) {
        // Both parts are required, so a null throws NullPointerException here rather than later in
        // matches or hashCode.
        this.gameTypes = Objects.requireNonNull(gameTypes);
        this.tableSize = Objects.requireNonNull(tableSize);
    }

    public GameTypeFilter getGameTypes() {
        return gameTypes;
    }

    public GroupedTableSize getTableSize() {
        return tableSize;
    }

    @Override
    public String toString() {
        return gameTypes + " - " + tableSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GameFilter that = (GameFilter) o;
        // tableSize is compared by identity, which is correct because the switch in matches shows
        // it is an enum.
        return Objects.equals(gameTypes, that.gameTypes) &&
                tableSize == that.tableSize;
    }

    @Override
    public int hashCode() {
        return Objects.hash(gameTypes, tableSize);
    }

    /**
     * A null size skips the size check, so only the game type decides. Otherwise maxPlayers must
     * fall in the bucket's range and the type must also be in the set. For example, a 9-seat table
     * passes TEN but fails SIX, and an 11-seat table fails every bucket except ALL.
     */
    public boolean matches(TableSize size, GameType type) {
        if (size != null) {
            switch (tableSize) {
                // TEN accepts 7 through 10 seats inclusive, and SIX accepts 3 through 6.
                case TEN:
                    if (size.maxPlayers() < 7 || size.maxPlayers() > 10) {
                        return false;
                    }
                    break;
                case SIX:
                    if (size.maxPlayers() < 3 || size.maxPlayers() > 6) {
                        return false;
                    }
                    break;
                // TWO accepts any maxPlayers of 2 or less.
                case TWO:
                    if (size.maxPlayers() > 2) {
                        return false;
                    }
                    break;
                case ALL:
                    // No filtering
                    break;
            }
        }

        return this.gameTypes.getGameTypes().contains(type);
    }
}
