/*
 * Immutable pairing of an optional saved filter name with a table-size group and a game-type
 * filter. matches decides whether a concrete table size and game type fall under these settings.
 * SharkScopeFilters keeps a list of these and uses the first one that matches.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.model.GameTypeFilter;
import com.ixmemex.evlador.model.GroupedTableSize;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;

import java.util.Objects;

public class SharkScopeFilterSettings {

    private final String savedFilterName;
    private final GroupedTableSize tableSize;
    private final GameTypeFilter gameTypes;

    /**
     * savedFilterName may be null, as in the default filter. A null table size or game-type filter
     * throws NullPointerException.
     */
    public SharkScopeFilterSettings(String savedFilterName, GroupedTableSize tableSize, GameTypeFilter gameTypeFilter) {
        this.savedFilterName = savedFilterName;
        this.tableSize = Objects.requireNonNull(tableSize);
        this.gameTypes = Objects.requireNonNull(gameTypeFilter);
    }

    public String getSavedFilterName() {
        return savedFilterName;
    }

    public GroupedTableSize getTableSize() {
        return tableSize;
    }

    public GameTypeFilter getGameTypes() {
        return gameTypes;
    }

    public String getDescription() {
        return getGameTypes() + ", " + getTableSize();
    }

    @Override
    public String toString() {
        return "SharkScopeFilterSettings{" +
                "sharkScopeSavedFilter=" + savedFilterName +
                ", filterTableSize=" + tableSize +
                ", gameTypeSet=" + gameTypes +
                '}';
    }


    /**
     * Checks the table's maxPlayers against the group: TEN accepts 7 to 10, SIX accepts 3 to 6,
     * TWO accepts 2 or fewer, and ALL accepts any. The game type must also be in the filter's set.
     * Example: a 9-max table fails under SIX; a 6-max table passes under SIX only if its game type
     * is in gameTypes.
     */
    public boolean matches(TableSize givenTableSize, GameType gameType) {
        switch (tableSize) {
            case TEN:
                if (givenTableSize.maxPlayers() < 7 || givenTableSize.maxPlayers() > 10) {
                    return false;
                }
                break;
            case SIX:
                if (givenTableSize.maxPlayers() < 3 || givenTableSize.maxPlayers() > 6) {
                    return false;
                }
                break;
            case TWO:
                if (givenTableSize.maxPlayers() > 2) {
                    return false;
                }
                break;
            case ALL:
            // Any group not listed above is treated like ALL, with no limit on table size.
            default:
                break;
        }
        return gameTypes.getGameTypes().contains(gameType);
    }
}
