/*
 * Immutable snapshot of one stored statistics row, built by PlayerStatsRowMapper. Money totals are
 * longs in cents, the big-blind take is a float, and fact counts are looked up by fact.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.statistics.HandPlayerFact;

import java.sql.Timestamp;
import java.util.EnumMap;
import java.util.Map;

/**
 * One stored statistics row: its time, its money totals and the count of every fact.
 */
public class PlayerStatsRow {

    private final Timestamp startTime;
    private final long takeInCents;
    private final long showdownTakeInCents;
    private final long nonShowdownTakeInCents;
    private final float takeInBigBlinds;
    private final long rakePaid;
    private final Map<HandPlayerFact, Integer> counts;
    private final boolean allFacts;

    /**
     * @param allFacts true when some fact column held no value, so an update must write every fact
     *                 column
     */
    public PlayerStatsRow(Timestamp startTime, long takeInCents, long showdownTakeInCents, long nonShowdownTakeInCents,
                          float takeInBigBlinds, long rakePaid, Map<HandPlayerFact, Integer> counts, boolean allFacts) {
        this.startTime = startTime;
        this.takeInCents = takeInCents;
        this.showdownTakeInCents = showdownTakeInCents;
        this.nonShowdownTakeInCents = nonShowdownTakeInCents;
        this.takeInBigBlinds = takeInBigBlinds;
        this.rakePaid = rakePaid;
        // Copying into an EnumMap keeps later changes to the caller's map out of this row. By the
        // EnumMap contract the argument must be an EnumMap or must hold at least one entry,
        // otherwise the constructor throws IllegalArgumentException.
        this.counts = new EnumMap<>(counts);
        this.allFacts = allFacts;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    /** The row's time; the HUD summaries store it as lastSeen, read under the name startTime. */
    public Timestamp getLastSeen() {
        // Returns the same field as getStartTime, so both getters always agree.
        return startTime;
    }

    public long getTakeInCents() {
        return takeInCents;
    }

    public long getShowdownTakeInCents() {
        return showdownTakeInCents;
    }

    public long getNonShowdownTakeInCents() {
        return nonShowdownTakeInCents;
    }

    public float getTakeInBigBlinds() {
        return takeInBigBlinds;
    }

    public long getRakePaid() {
        return rakePaid;
    }

    /** The stored count of the fact; 0 when the column held no value. */
    public int count(HandPlayerFact fact) {
        // getOrDefault also covers a fact that has no entry in the map at all.
        return counts.getOrDefault(fact, 0);
    }

    /**
     * Updaters check this flag to decide whether writing only the changed fact columns is enough.
     */
    public boolean isAllFacts() {
        return allFacts;
    }
}
