/*
 * Holds the summary of one hand as read from the database: take-in in cents split into showdown
 * and non-showdown parts, take-in in big blinds, rake paid, start time and one integer per
 * HandPlayerFact. HandSummaryRowMapper builds each instance from a ResultSet row, and every field
 * is set once in the constructor.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.statistics.HandPlayerFact;

import java.sql.Timestamp;

public class HandSummaryRow {

    private final long nonShowdownTakeInCents;
    private final Timestamp startTime;
    private final long takeInCents;
    private final long showdownTakeInCents;
    private final double takeInBigBlinds;
    private final long rakePaid;
    /**
     * Indexed by HandPlayerFact ordinal and stored as passed, without a copy, so it needs at least
     * one slot per HandPlayerFact constant.
     */
    private final int[] facts;

    public HandSummaryRow(long nonShowdownTakeInCents, Timestamp startTime, long takeInCents, long showdownTakeInCents, double takeInBigBlinds, long rakePaid, int[] facts) {
        this.nonShowdownTakeInCents = nonShowdownTakeInCents;
        this.startTime = startTime;
        this.takeInCents = takeInCents;
        this.showdownTakeInCents = showdownTakeInCents;
        this.takeInBigBlinds = takeInBigBlinds;
        this.rakePaid = rakePaid;
        this.facts = facts;
    }

    public long getNonShowdownTakeInCents() {
        return nonShowdownTakeInCents;
    }

    public long getRakePaid() {
        return rakePaid;
    }

    public long getShowdownTakeInCents() {
        return showdownTakeInCents;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public double getTakeInBigBlinds() {
        return takeInBigBlinds;
    }

    public long getTakeInCents() {
        return takeInCents;
    }

    /**
     * Reads the slot at the fact's ordinal, so adding or reordering HandPlayerFact constants
     * changes which slot is read, and an array shorter than the enum throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getFact(HandPlayerFact fact) {
        return facts[fact.ordinal()];
    }
}
