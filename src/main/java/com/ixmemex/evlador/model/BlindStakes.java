/*
 * Immutable description of a table's stakes: game type, blind and bet amounts, ante, table size
 * and the zoom flag. Amounts are whole units that formatStakes divides by 100 before showing them
 * in the display currency. Equality, hashing and ordering each use a different subset of the
 * fields, so two stakes that compare as 0 may still be unequal. compareTo only accepts other
 * BlindStakes and hands off to compareStakes.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.settings.CurrencySettings;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.Ordering;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;

import java.text.NumberFormat;
import org.jetbrains.annotations.NotNull;

public class BlindStakes implements Comparable {

    private final GameType gameType;
    private final Integer blindLevel;
    private final long bigBlind;
    private final long smallBlind;
    private final long bigBet;
    private final long smallBet;
    private final long ante;
    private final TableSize tableSize;
    private final boolean zoom;

    /**
     * Stores the values as given; nothing is validated, and only tableSize is treated as possibly
     * null elsewhere.
     */
    public BlindStakes(Integer blindLevel, long bigBlind, long smallBlind, long bigBet, long smallBet, long ante,
                       GameType gameType, TableSize tableSize, boolean zoom) {
        this.blindLevel = blindLevel;
        this.bigBlind = bigBlind;
        this.smallBlind = smallBlind;
        this.bigBet = bigBet;
        this.smallBet = smallBet;
        this.ante = ante;
        this.gameType = gameType;
        this.tableSize = tableSize;
        this.zoom = zoom;
    }

    public Integer getBlindLevel() {
        return blindLevel;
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

    /**
     * Equality uses bigBlind, smallBlind, ante, gameType, tableSize and zoom; blindLevel, bigBet
     * and smallBet are ignored.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final BlindStakes that = (BlindStakes) o;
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

    /**
     * Hashes the same fields that equals compares, so equal stakes hash alike; each long is folded
     * by XOR-ing its high and low 32 bits.
     */
    @Override
    public int hashCode() {
        int result = gameType.hashCode();
        result = 31 * result + (int) (bigBlind ^ (bigBlind >>> 32));
        result = 31 * result + (int) (smallBlind ^ (smallBlind >>> 32));
        result = 31 * result + (int) (ante ^ (ante >>> 32));
        result = 31 * result + (tableSize != null ? tableSize.hashCode() : 0);
        result = 31 * result + (zoom ? 1 : 0);
        return result;
    }

    /**
     * Orders by game type, then big blind, then small blind, then table size with null first, then
     * ante; zoom is not consulted. When both table sizes are null it returns 0 there and ante is
     * never compared.
     */
    public int compareStakes(@NotNull final BlindStakes that) {
        int result = gameType.compareTo(that.gameType);
        if (result != 0) {
            return result;
        }
        result = Ordering.natural().compare(this.bigBlind, that.bigBlind);
        if (result != 0) {
            return result;
        }
        result = Ordering.natural().compare(this.smallBlind, that.smallBlind);
        if (result != 0) {
            return result;
        }
        if (tableSize == null && that.tableSize == null) {
            return 0;
        } else if (tableSize == null) {
            return -1;
        } else if (that.tableSize == null) {
            return 1;
        }
        result = this.tableSize.compareTo(that.tableSize);
        if (result != 0) {
            return result;
        }
        return Ordering.natural().compare(this.ante, that.ante);
    }

    @Override
    public String toString() {
        return formatStakes(CurrencySettings.getDisplayCurrency());
    }

    /**
     * Limit hold'em shows the small and big bet; every other game type shows small and big blind.
     * With smallBlind 50 and bigBlind 100 the formatter gets 0.5 and 1.0. The ante part is added
     * only when ante is nonzero, and the table size only when it is not null.
     */
    String formatStakes(final String currencyCode) {
        final NumberFormat currencyFormat = NumberFormats.getCurrencyFormat(currencyCode);
        final String anteString = ante == 0 ? "" : ", " + currencyFormat.format(ante / 100.0F) + " Ante";
        final String tableSizeString = tableSize == null ? "" : " (" + tableSize + ")";
        final String zoomString = zoom ? "ZOOM:" : "";
        if (gameType == GameType.LIMIT_TEXAS_HOLDEM) {
            return zoomString
                    + currencyFormat.format(smallBet / 100.0F) + "/" + currencyFormat.format(bigBet / 100.0F)
                    + " " + gameType + tableSizeString + anteString;
        } else {
            return zoomString
                    + currencyFormat.format(smallBlind / 100.0F) + "/" + currencyFormat.format(bigBlind / 100.0F)
                    + " " + gameType + tableSizeString + anteString;
        }
    }

    /**
     * Throws ClassCastException when the argument is not a BlindStakes.
     */
    @Override
    public int compareTo(@NotNull final Object o) {
        return compareStakes((BlindStakes) o);
    }
}
