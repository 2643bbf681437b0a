/*
 * An immutable value of one position's all-in statistics, filled entirely by its constructor. Two
 * pairs of results are kept in cents and in big blinds, next to the hand and all-in counts.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.model.Position;

/**
 * All-in results for one position: the take and the all-in equity, in cents (chips) and in big
 * blinds.
 */
public class AllInPosition {

    private final Position position;
    private final long handCount;
    private final long allInCount;
    /**
     * In cents; divide by 100 for the currency amount, so 1250 means 12.50.
     */
    private final long chipsWinnings;
    private final long chipsEquity;
    /**
     * The same take as chipsWinnings, expressed in big blinds rather than cents.
     */
    private final double bbWinnings;
    private final double bbEquity;

    /**
     * The parameter order is winnings then equity in cents, followed by the same two in big
     * blinds. The two long values and the two double values have the same types, so swapped
     * arguments still compile.
     */
    public AllInPosition(Position position, long handCount, long allInCount, long chipsWinnings, long chipsEquity,
                         double bbWinnings, double bbEquity) {
        this.position = position;
        this.handCount = handCount;
        this.allInCount = allInCount;
        this.chipsWinnings = chipsWinnings;
        this.chipsEquity = chipsEquity;
        this.bbWinnings = bbWinnings;
        this.bbEquity = bbEquity;
    }

    public Position getPosition() {
        return position;
    }

    public long getHandCount() {
        return handCount;
    }

    public long getAllInCount() {
        return allInCount;
    }

    public long getChipsWinnings() {
        return chipsWinnings;
    }

    public long getChipsEquity() {
        return chipsEquity;
    }

    public double getBbWinnings() {
        return bbWinnings;
    }

    public double getBbEquity() {
        return bbEquity;
    }
}
