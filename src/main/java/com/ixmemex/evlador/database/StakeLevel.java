/*
 * Immutable description of a stake level: blinds, bets and ante as long amounts, plus tournament
 * and zoom flags, identified by stakeLevelId. Equality and hashing use only the id, but the
 * natural ordering compares amounts and the zoom flag, so two levels with different ids can
 * compare as 0. toString formats amounts divided by 100 through a currency format, and shows
 * ALL_STAKES as a translated label.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;

import org.jetbrains.annotations.NotNull;

public class StakeLevel implements Comparable {

    /**
     * Sentinel with id -1 and all amounts zero; toString recognises it by identity, not by equals.
     */
    public final static StakeLevel ALL_STAKES = new StakeLevel(-1, 0, 0, 0, 0, 0, false, false);

    private final int stakeLevelId;
    private final long bigBlind;
    private final long smallBlind;
    private final long bigBet;
    private final long smallBet;
    private final long ante;
    private final boolean tournament;
    private final boolean zoom;

    public StakeLevel(int stakeLevelId, long bigBlind, long smallBlind, long bigBet, long smallBet, long ante, boolean tournament, boolean zoom) {
        this.stakeLevelId = stakeLevelId;
        this.bigBlind = bigBlind;
        this.smallBlind = smallBlind;
        this.bigBet = bigBet;
        this.smallBet = smallBet;
        this.ante = ante;
        this.tournament = tournament;
        this.zoom = zoom;
    }

    public int getStakeLevelId() {
        return stakeLevelId;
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
        return tournament;
    }

    public boolean isZoom() {
        return zoom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StakeLevel stakeLevel = (StakeLevel) o;
        return getStakeLevelId() == stakeLevel.getStakeLevelId();
    }

    @Override
    public int hashCode() {
        return getStakeLevelId();
    }

    @Override
    public String toString() {
        if (ALL_STAKES == this) {
            return Messages2.getMessage("filter.stakelevel.allstakelevels");
        }
        java.text.NumberFormat nf = NumberFormats.currencyFormat(false);
        // Ante text is added only for a non-zero ante. For example, an ante of 25 formats the
        // value 0.25 and appends the ante label.
        String anteValue = (ante == 0 ? "" : ", " + nf.format(ante / 100f) + " " + Messages2.getMessage("filter.stakelevel.ante"));
        String zoomPrefix = zoom ? "FASTFOLD:" : "";
        // A zero small blind is rendered as a limit game using the small and big bets. For
        // example, bets of 200 and 400 format the values 2 and 4, followed by the limit label.
        if (smallBlind == 0) {
            return zoomPrefix + nf.format(smallBet / 100f) + "/" + nf.format(bigBet / 100f) + " " + Messages2.getMessage("filter.stakelevel.limit") + anteValue;
        } else {
            return zoomPrefix + nf.format(smallBlind / 100f) + "/" + nf.format(bigBlind / 100f) + anteValue;
        }
    }

    public int compareStakes(@NotNull StakeLevel o) {
        // Ties fall through from big blind to small blind, then ante, then zoom, where false sorts
        // before true. The id and the tournament flag play no part in the ordering.
        int bbRes = Long.compare(bigBlind, o.bigBlind);
        if (bbRes != 0) return bbRes;
        int sbRes = Long.compare(smallBlind, o.smallBlind);
        if (sbRes != 0) return sbRes;
        int anteRes = Long.compare(ante, o.ante);
        if (anteRes != 0) return anteRes;
        return Boolean.compare(zoom, o.zoom);
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // The cast throws ClassCastException for any argument that is not a StakeLevel.
        return compareStakes((StakeLevel) o);
    }

}
