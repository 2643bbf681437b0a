/*
 * Describes one stake level: an id, blinds, bets and ante in cents, and two flags. Equality and
 * hashing use only the id, while sorting compares blinds, then ante, then fast-fold, so two levels
 * with different ids can still compare as 0. toString picks a blind or limit layout depending on
 * whether a small blind is set. ALL_STAKES is a shared instance with id -1.
 */
package com.ixmemex.evlador.model;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;

import java.text.NumberFormat;
import org.jetbrains.annotations.NotNull;

public class StakeLevel implements Comparable {

    /**
     * toString tells this instance apart by identity, so a separately built level with id -1 still
     * formats as an ordinary level.
     */
    public static final StakeLevel ALL_STAKES = new StakeLevel(-1, 0, 0, 0, 0, 0, false, false);
    private final int id;
    private final long bigBlind;
    private final long smallBlind;
    private final long bigBet;
    private final long smallBet;
    private final long ante;
    private final boolean zoom;
    private final boolean fastFold;

    public StakeLevel(int id, long bigBlind, long smallBlind, long bigBet, long smallBet, long ante, boolean zoom, boolean fastFold) {
        this.id = id;
        this.bigBlind = bigBlind;
        this.smallBlind = smallBlind;
        this.bigBet = bigBet;
        this.smallBet = smallBet;
        this.ante = ante;
        this.zoom = zoom;
        this.fastFold = fastFold;
    }

    public int getId() {
        return id;
    }

    public long getBigBlind() {
        return bigBlind;
    }

    public long getSmallBlind() {
        return smallBlind;
    }

    public long getBigBet() {
        return bigBet;
    }

    public long getSmallBet() {
        return smallBet;
    }

    public long getAnte() {
        return ante;
    }

    public boolean isTournament() {
        return zoom;
    }

    public boolean isFastFold() {
        return fastFold;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StakeLevel that = (StakeLevel) o;
        // Only the id counts, so levels with equal amounts but different ids are unequal.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        if (ALL_STAKES == this) {
            return Translations.translate("filter.stakelevel.allstakelevels");
        } else {
            NumberFormat f = NumberFormats.getSymbolCurrencyFormat(false);
            // Ante 10 gives ", " plus the formatted 0.1 plus the translated ante word. An ante of
            // 0 adds nothing.
            String anteString = (ante == 0 ? "" : ", " + f.format(ante / 100.0f) + " " + Translations.translate("filter.stakelevel.ante"));
            String fastFoldString = (fastFold ? "FASTFOLD:" : "");
            // A zero small blind selects the limit layout built from the bets. For example, small
            // bet 100 and big bet 200 give 1.00/2.00 followed by the translated limit word.
            if (smallBlind == 0) {
                return fastFoldString + f.format(smallBet / 100.0f) + "/" + f.format(bigBet / 100.0f) + " " + Translations.translate("filter.stakelevel.limit") + anteString;
            } else {
                // Small blind 50 and big blind 100 give 0.50/1.00, with FASTFOLD: in front when
                // fastFold is set.
                return fastFoldString + f.format(smallBlind / 100.0f) + "/" + f.format(bigBlind / 100.0f) + anteString;
            }
        }
    }

    /**
     * Big blind decides first, then small blind, then ante, with fastFold false before true. Bets,
     * id and zoom are never compared.
     */
    public int compareStakes(@NotNull StakeLevel o) {
        int c = Long.compare(bigBlind, o.bigBlind);
        if (c != 0) {
            return c;
        }
        c = Long.compare(smallBlind, o.smallBlind);
        if (c != 0) {
            return c;
        }
        c = Long.compare(ante, o.ante);
        if (c != 0) {
            return c;
        }
        return Boolean.compare(fastFold, o.fastFold);
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareStakes((StakeLevel) o);
    }

}
