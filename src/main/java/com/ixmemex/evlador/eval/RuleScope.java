package com.ixmemex.evlador.eval;

import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;
import com.ixmemex.evlador.translations.Translations;

import java.util.Objects;

/**
 * A scope identifies the combination of game type and table size for which
 * a set of icon rules applies. Table sizes are grouped into heads-up, six
 * players and ten players; {@link #DEFAULT} is the fallback scope.
 */
public class RuleScope {

    /**
     * DEFAULT has a null game type, but the constructor stores TEN_PLAYERS as its table size, not
     * null.
     */
    public static final RuleScope DEFAULT = new RuleScope(null, null);

    private final GameType gameType;
    private final TableSize tableSize;

    private RuleScope(GameType gameType, TableSize tableSize) {
        this.gameType = gameType;
        // Sizes are folded into three groups: 4 to 6 players become SIX_PLAYERS, heads-up stays
        // HEADS_UP, and everything else, including null, becomes TEN_PLAYERS. For example,
        // FIVE_PLAYERS is stored as SIX_PLAYERS.
        if (tableSize == TableSize.HEADS_UP) {
            this.tableSize = TableSize.HEADS_UP;
        }
		else if (tableSize == TableSize.FOUR_PLAYERS || tableSize == TableSize.FIVE_PLAYERS || tableSize == TableSize.SIX_PLAYERS) {
			this.tableSize = TableSize.SIX_PLAYERS;
		}
		else {
			this.tableSize = TableSize.TEN_PLAYERS;
        }
    }

    public TableSize getTableSize() {
        return tableSize;
    }

    public GameType getGameType() {
        return gameType;
    }

    // ------------------------------------------------------------------
    // equals / hashCode / toString
    // ------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RuleScope that = (RuleScope) o;
        // Equality uses the folded size, so of(g, FOUR_PLAYERS) equals of(g, SIX_PLAYERS).
        return gameType == that.gameType && tableSize == that.tableSize;
    }

    @Override
    public int hashCode() {
        return Objects.hash(gameType, tableSize);
    }

    @Override
    public String toString() {
        // The check is by identity, so of(null, null) equals DEFAULT but does not print "Default".
        if (this == DEFAULT) {
            return "Default";
        }
        String gt = gameType == null
                ? Translations.translate("filter.gametype.allgametypes")
                : gameType.toString();
        String ts = tableSize == null
                ? Translations.translate("filter.tablesize.alltablesizes")
                : tableSize.toString();
        return gt + " " + ts;
    }

    /**
     * Creates a scope from game type and table size.
     */
	public static RuleScope of(GameType gameType, TableSize tableSize) {
		return new RuleScope(gameType, tableSize);
	}


}
