/*
 * Immutable key of game type and table size, with table sizes folded into three buckets so filters
 * for similar tables compare equal. Instances come from create or DEFAULT. equals and hashCode use
 * both fields, so it works as a map key.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;

import java.util.Objects;

public class TableFilter {
    /**
     * DEFAULT has no game type, but the constructor maps its null size to TEN_PLAYERS. So it
     * equals a later create(null, null) or create(null, TEN_PLAYERS), yet toString prints
     * "Default" only for this instance.
     */
    public static final TableFilter DEFAULT = new TableFilter(null, null);

    private final GameType gameType;
    private final TableSize tableSize;

    private TableFilter(final GameType gameType, final TableSize tableSize) {
        this.gameType = gameType;
        if (tableSize == TableSize.HEADS_UP) {
            this.tableSize = TableSize.HEADS_UP;
            // treat four, five, and six max as the same
        } else if (tableSize == TableSize.FOUR_PLAYERS || tableSize == TableSize.FIVE_PLAYERS || tableSize == TableSize.SIX_PLAYERS) {
            this.tableSize = TableSize.SIX_PLAYERS;
        } else {
            // Every other size, and null too, becomes TEN_PLAYERS, so tableSize is never null
            // after construction.
            this.tableSize = TableSize.TEN_PLAYERS;
        }
    }

    public TableSize getTableSize() {
        return this.tableSize;
    }

    public GameType getGameType() {
        return this.gameType;
    }

    @Override
    public boolean equals(Object pO) {
        if (this == pO) return true;
        if (pO == null || getClass() != pO.getClass()) return false;
        TableFilter that = (TableFilter) pO;
        return this.gameType == that.gameType && this.tableSize == that.tableSize;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.gameType, this.tableSize);
    }

    @Override
    public String toString() {
        if (this == DEFAULT) {
            return "Default";
        } else {
            String gameTypeString = gameType == null ? Messages2.getMessage("filter.gametype.allgametypes") : gameType.toString();
            String tableSizeString = tableSize == null ? Messages2.getMessage("filter.tablesize.alltablesizes") : tableSize.toString();
            return gameTypeString + " " + tableSizeString;
        }
    }

    public static TableFilter create(final GameType gameType, final TableSize tableSize) {
        return new TableFilter(gameType, tableSize);
    }
}
