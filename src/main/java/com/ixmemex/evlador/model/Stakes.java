/*
 * Value type for one stake level at a table: blinds, bets, ante, game type, table size and whether
 * the table is zoom. equals and hashCode use the same fields, so stakes can serve as map keys.
 * compareStakes sorts by game type, then blinds, table size and ante. Money values are held in
 * hundredths and divided by 100 only when toString formats them.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Ordering;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;

import java.text.NumberFormat;

import org.jetbrains.annotations.NotNull;

public class Stakes implements Comparable {

    /**
     * Not used by equals, hashCode or compareStakes, so two stakes with different ids but the same
     * levels are equal.
     */
    private final Integer id;
    private final long bigBlind;
    private final long smallBlind;
    private final long bigBet; // The bet size in rounds 3 and 4 (e.g. turn and river).
    private final long smallBet; // The smallbet is the bet size in rounds 1 and 2 (e.g. pre-flop and flop).
    private final long ante;
    private final TableSize tableSize;
    private final boolean zoom;
    private final GameType gameType;

    public Stakes(Integer id, long bigBlind, long smallBlind, long bigBet, long smallBet, long ante, GameType gameType, TableSize tableSize, boolean zoom) {
        this.id = id;
        this.bigBlind = bigBlind;
        this.smallBlind = smallBlind;
        this.bigBet = bigBet;
        this.smallBet = smallBet;
        this.ante = ante;
        this.gameType = gameType;
        this.tableSize = tableSize;
        this.zoom = zoom;
    }

    public Integer getId() {
        return id;
    }

    public TableSize getTableSize() {
        return tableSize;
    }

    public GameType getGameType() {
        return gameType;
    }

    public boolean isZoom() {
        return zoom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Stakes that = (Stakes) o;

        // id, bigBet and smallBet are left out here, which matches hashCode.
        if (bigBlind != that.bigBlind) {
            return false;
        }
        if (smallBlind != that.smallBlind) {
            return false;
        }
        if (ante != that.ante) {
            return false;
        }
        if (gameType != that.gameType) {
            return false;
        }
        if (tableSize != that.tableSize) {
            return false;
        }
        return zoom == that.zoom;

    }

    @Override
    public int hashCode() {
        // Throws if gameType is null; a null tableSize, which compareStakes and toString allow,
        // hashes as 0.
        int result = gameType.hashCode();
        // Folds the long's high and low 32 bits together with XOR, the same way Long.hashCode
        // does.
        result = 31 * result + (int) (bigBlind ^ (bigBlind >>> 32));
        result = 31 * result + (int) (smallBlind ^ (smallBlind >>> 32));
        result = 31 * result + (int) (ante ^ (ante >>> 32));
        result = 31 * result + (tableSize != null ? tableSize.hashCode() : 0);
        result = 31 * result + (zoom ? 1 : 0);
        return result;
    }

    /**
     * Orders by game type, then big blind, small blind, table size with a missing size first, and
     * finally ante. zoom is not compared, so two stakes that differ only by zoom compare as 0
     * while equals returns false.
     */
    public int compareStakes(@NotNull Stakes that) {
        int compareGameTypes = gameType.compareTo(that.gameType);
        if (compareGameTypes != 0) return compareGameTypes;

        int compareBB = Ordering.natural().compare(bigBlind, that.bigBlind);
        if (compareBB != 0) return compareBB;

        int compareSB = Ordering.natural().compare(smallBlind, that.smallBlind);
        if (compareSB != 0) return compareSB;

        if (tableSize == null && that.tableSize == null) {
            return 0;
        } else if (tableSize == null) {
            return -1;
        } else if (that.tableSize == null) {
            return 1;
        } else {
            int compareTableSize = tableSize.compareTo(that.tableSize);
            if (compareTableSize != 0) return compareTableSize;
        }

        return Ordering.natural().compare(ante, that.ante);
    }

    @Override
    public String toString() {
        NumberFormat numberFormat = NumberFormats.currencyFormat(false);
        // An ante of 25 is formatted from 0.25 and appended after a comma; a zero ante adds
        // nothing.
        String anteString = (ante == 0) ? "" : ", " + numberFormat.format(ante / 100f) + " Ante";
        String tableSizeStr = (tableSize == null) ? "" : " (" + tableSize + ")";
        String zoomPrefix = zoom ? "ZOOM:" : "";
        // Limit Texas Hold'em is labelled by its bet sizes instead of its blinds.
        if (gameType == GameType.LIMIT_TEXAS_HOLDEM) {
            return zoomPrefix + numberFormat.format(smallBet / 100f) + "/" + numberFormat.format(bigBet / 100f) + " " + gameType + tableSizeStr + anteString;
        } else {
            // With a small blind of 50 and a big blind of 100, the formatter receives 0.5 and 1.0.
            // They are followed by the game type and, when known, the table size in brackets.
            return zoomPrefix + numberFormat.format(smallBlind / 100f) + "/" + numberFormat.format(bigBlind / 100f) + " " + gameType + tableSizeStr + anteString;
        }
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Throws ClassCastException if given anything other than a Stakes.
        return compareStakes((Stakes) o);
    }
}
