/*
 * Holds one key of generic type together with a HandPlayerTally and turns the tally's fact counts
 * into rates, averages and display strings. Every count read goes through getCount, which reads
 * the tally's map, and most rates pass a pair of counts to Percentages.percentOf, which is not
 * shown here. The time and won fields are carried along but feed into no computation. Equality and
 * hashing use the type and the tally, while ordering uses the type alone.
 */
package com.ixmemex.evlador.statistics;

import java.util.Objects;

import org.joda.time.DateTime;
import org.jetbrains.annotations.NotNull;

/**
 * Derived statistics for one key over a HandPlayerTally; the ordering compares by type only.
 */
public class StatisticsRecord<T> implements Comparable {
    /**
     * Required non-null by the constructor, because equals, hashCode and compareByType all
     * dereference it.
     */
    private final T type;
    private final DateTime time;
    private final boolean won;
    /**
     * The tally and its map are held by reference. Any later change to the map the tally was built
     * with shows up in every getter here.
     */
    private final HandPlayerTally counts;

    /**
     * Only type and counts are null-checked, so time may be null and getTime then returns it as
     * null.
     */
    public StatisticsRecord(final T type, final DateTime time, final boolean won, final HandPlayerTally counts) {
        this.time = time;
        this.won = won;
        this.type = Objects.requireNonNull(type);
        this.counts = Objects.requireNonNull(counts);
    }

    public T getType() {
        return type;
    }

    public boolean isWon() {
        return won;
    }

    /**
     * A fact missing from the map counts as 0.
     */
    public int getCount(HandPlayerFact fact) {
        // A fact absent from the EnumMap gives null here. It must not be unboxed straight to int,
        // or a NullPointerException would follow.
        final Integer value = counts.getCounts().get(fact);
        return (value == null) ? 0 : value;
    }

    /**
     * Shows the raw counts rather than a rate. For example, counts of 3 and 10 give the text
     * "3/10".
     */
    public String formatCounts(HandPlayerFact a, HandPlayerFact b) {
        return getCount(a) + "/" + getCount(b);
    }

    /**
     * The first fact is the part and the second is the whole. Both are read through getCount, so a
     * missing fact enters as 0.
     */
    public double getRatio(HandPlayerFact a, HandPlayerFact b) {
        return Percentages.percentOf(getCount(a), getCount(b));
    }
    /**
     * Adds one to the top and two to the bottom so a sample of zero gives 50 percent. Example: 0
     * of 0 becomes 1 of 2, and 3 of 4 becomes 4 of 6.
     */
    public double getAdjustedRatio(HandPlayerFact a, HandPlayerFact b) {
        return Percentages.percentOf(getCount(a)+1, getCount(b)+2);
    }

    /**
     * Counts TIMES_SEEN, while the per-hand average and most rates below use SAT_IN as their base.
     */
    public long getHandCount() {
        return getCount(HandPlayerFact.TIMES_SEEN);
    }

    public long getWinnings() {
        return counts.getWinnings();
    }

    public long getShowdownCount() {
        return counts.getShowdownCount();
    }

    public double getPerHandAverage() {
        // A SAT_IN count of zero gives NaN or infinity from double division.
        return ((double) counts.getNetWinnings()) / getSatIn();
    }

    public double getAggressionFactor() {
        // No calls gives infinity, or NaN when there are also no bets.
        return ((double) getCount(HandPlayerFact.POSTFLOP_BET_OR_RAISED)) / getCount(HandPlayerFact.POST_FLOP_CALLED);
    }

    /**
     * The preflop rates here and just below all share SAT_IN as the base, so they can be compared
     * with each other directly.
     */
    public double getPreflopRaiseRate() {
        return getRatio(HandPlayerFact.PREFLOP_RAISED, HandPlayerFact.SAT_IN);
    }

    public double getVpipRate() {
        return getRatio(HandPlayerFact.VPIP, HandPlayerFact.SAT_IN);
    }

    public double getFlopSeenRate() {
        return getRatio(HandPlayerFact.FLOP_SEEN, HandPlayerFact.SAT_IN);
    }

    /**
     * Uses FLOP_SEEN as the base, so only hands that reached the flop count toward the showdown
     * rate.
     */
    public double getShowdownRate() {
        return getRatio(HandPlayerFact.WENT_TO_SHOWDOWN, HandPlayerFact.FLOP_SEEN);
    }

    public double getPostflopAggressionRate() {
        return getRatio(HandPlayerFact.POSTFLOP_BET_OR_RAISED, HandPlayerFact.POST_FLOP_CALL_OR_FOLD_OR_BET_OR_RAISE);
    }

    public double getCalledPreflopRaiseRate() {
        return getRatio(HandPlayerFact.CALLED_PREFLOP_RAISE, HandPlayerFact.CALLED_PREFLOP_RAISE_OPPORTUNITY);
    }

    public double getBlindStealRate() {
        return getRatio(HandPlayerFact.BLIND_STEAL_ATTEMPT, HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY);
    }

    public double getFoldedToBlindStealRate() {
        return getRatio(HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT_BIG_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_BIG_BLIND);
    }

    public double getCheckRaiseRate() {
        return getRatio(HandPlayerFact.CHECK_RAISED, HandPlayerFact.CHECK_RAISED_OPPORTUNITY);
    }

    public double getCheckFoldRate() {
        return getRatio(HandPlayerFact.CHECK_FOLDED, HandPlayerFact.CHECK_FOLDED_OPPORTUNITY);
    }

    public double getThreeBetRate() {
        return getRatio(HandPlayerFact.THREE_BET_PREFLOP, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY);
    }

    public double getFoldedToThreeBetRate() {
        return getRatio(HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET, HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY);
    }

    public double getFourBetRate() {
        return getRatio(HandPlayerFact.FOUR_BET_PREFLOP, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY);
    }

    public double getFoldedToFourBetRate() {
        return getRatio(HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET, HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY);
    }

    public double getContinuationBetFlopRate() {
        return getRatio(HandPlayerFact.CONTINUATION_BET_FLOP, HandPlayerFact.CONTINUATION_BET_FLOP_OPPORTUNITY);
    }

    public double getContinuationBetTurnRate() {
        return getRatio(HandPlayerFact.CONTINUATION_BET_TURN, HandPlayerFact.CONTINUATION_BET_TURN_OPPORTUNITY);
    }

    public double getFoldedToFlopContinuationBetRate() {
        return getRatio(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_FLOP, HandPlayerFact.FACING_CONTINUATION_BET_ON_FLOP);
    }

    public double getFoldedToTurnContinuationBetRate() {
        return getRatio(HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_TURN, HandPlayerFact.FACING_CONTINUATION_BET_ON_TURN);
    }

    public double getDonkBetRate() {
        return getRatio(HandPlayerFact.DONK_BET_FLOP, HandPlayerFact.DONK_BET_FLOP_OPPORTUNITY);
    }

    public double getSqueezeRate() {
        return getRatio(HandPlayerFact.SQUEEZE_BET, HandPlayerFact.SQUEEZE_BET_OPPORTUNITY);
    }

    /**
     * Widens the int count to long, so getPerHandAverage and getWinningPercent divide by this
     * value.
     */
    public long getSatIn() {
        return getCount(HandPlayerFact.SAT_IN);
    }

    /**
     * A sample of zero hands returns 0 instead of dividing by zero, which for longs would throw an
     * ArithmeticException.
     */
    public long getWinningPercent() {
        long satIn = getSatIn();
        if (satIn == 0) {
            return 0;
        }
        else {
            // Integer division truncates; winnings 250 over 3 hands gives 8333.
            return (getWinnings() * 100) / satIn;
        }
    }

    public double getShowdownWinRate() {
        return getRatio(HandPlayerFact.WON_AT_SHOWDOWN, HandPlayerFact.WENT_TO_SHOWDOWN);
    }

    public double getNonShowdownWinRate() {
        // Uses FLOP_SEEN as the base, so wins in hands that ended preflop can push this above 100
        // percent.
        return getRatio(HandPlayerFact.WON_WITHOUT_SHOWDOWN, HandPlayerFact.FLOP_SEEN);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StatisticsRecord that = (StatisticsRecord) o;
        // Time and won are not compared, so records differing only in these are equal, in line
        // with hashCode.
        return type.equals(that.type) && counts.equals(that.counts);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal records always get equal
        // hash codes.
        return 31 * type.hashCode() + counts.hashCode();
    }

    public DateTime getTime() {
        return time;
    }

    /**
     * The Comparable cast is raw, so the compiler does not check that rhs's type can be compared
     * with this one. A mismatch fails only at run time.
     */
    public int compareByType(@NotNull StatisticsRecord<T> rhs) {
        // Types that are not Comparable fall back to comparing their toString text.
        if (type instanceof Comparable) {
            return ((Comparable) type).compareTo(rhs.getType());
        }
        else {
            return this.getType().toString().compareTo(rhs.getType().toString());
        }
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // The cast is unchecked, so passing any object that is not a StatisticsRecord throws a
        // ClassCastException here.
        return compareByType((StatisticsRecord<T>) o);
    }
}
