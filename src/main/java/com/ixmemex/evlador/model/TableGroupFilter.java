/*
 * Filter over tables that combines a game type filter with a table size group. matches takes a
 * table's size and game type, checks the size against the group's range, then requires the game
 * type to be in the filter's set. The shared all instance pairs every listed game type with every
 * size.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;

import java.util.Objects;

public final class TableGroupFilter {

    private final GameTypeFilter gameTypeFilter;
    private final GroupedTableSize tableSizeGroup;

    public TableGroupFilter(final GameTypeFilter gameTypeFilter, final GroupedTableSize tableSizeGroup) {
        // Both parts are required, so matches and equals can use them without null checks.
        this.gameTypeFilter = Objects.requireNonNull(gameTypeFilter);
        this.tableSizeGroup = Objects.requireNonNull(tableSizeGroup);
    }

    public GameTypeFilter getGameTypeFilter() {
        return gameTypeFilter;
    }

    public GroupedTableSize getTableSizeGroup() {
        return tableSizeGroup;
    }

    @Override
    public String toString() {
        return gameTypeFilter + " - " + tableSizeGroup;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TableGroupFilter that = (TableGroupFilter) o;
        // GameTypeFilter defines no equals, so the filter part matches only when both hold the
        // same instance. Reusing the preset instances keeps this working.
        return Objects.equals(gameTypeFilter, that.gameTypeFilter) && tableSizeGroup == that.tableSizeGroup;
    }

    @Override
    public int hashCode() {
        return Objects.hash(gameTypeFilter, tableSizeGroup);
    }

    public boolean matches(final TableSize tableSize, final GameType gameType) {
        // A null table size skips the size check altogether, leaving only the game type test.
        if (tableSize != null) {
            switch (tableSizeGroup) {
                case ALL:
                    break;
                case TEN:
                    // Accepts 7 to 10 players. For example, an 8-max table passes, and a 6-max
                    // table is rejected.
                    if (tableSize.maxPlayers() < 7 || tableSize.maxPlayers() > 10) {
                        return false;
                    }
                    break;
                case SIX:
                    // Accepts 3 to 6 players.
                    if (tableSize.maxPlayers() < 3 || tableSize.maxPlayers() > 6) {
                        return false;
                    }
                    break;
                case TWO:
                    // Accepts at most 2 players.
                    if (tableSize.maxPlayers() > 2) {
                        return false;
                    }
                    break;
            }
        }
        return gameTypeFilter.getGameTypes().contains(gameType);
    }

    public static final TableGroupFilter all = new TableGroupFilter(GameTypeFilter.allGameTypesFilter, GroupedTableSize.ALL);
}
