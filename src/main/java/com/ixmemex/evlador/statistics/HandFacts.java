/*
 * Holds the totals of a set of hands as fixed fields and offers each under two getter names;
 * equals and hashCode compare all four totals, so two results can be checked for sameness.
 */
package com.ixmemex.evlador.statistics;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * Totals over a set of hands: how often each fact held, the take and the rake in cents, and the
 * take in hundredths of a big blind.
 */
public class HandFacts {

    /**
     * The caller's map itself, not a copy, so later changes to it show through getFacts and alter
     * equals and hashCode.
     */
    private final Map<HandPlayerFact, Integer> facts;
    private final long takeInCents;
    private final long rakePaid;
    private final long takeInBigBlinds;

    public HandFacts(Map<HandPlayerFact, Integer> facts, long takeInCents, long rakePaid, long takeInBigBlinds) {
        this.facts = Objects.requireNonNull(facts);
        this.takeInCents = takeInCents;
        this.rakePaid = rakePaid;
        this.takeInBigBlinds = takeInBigBlinds;
    }

    /** No hands: every fact counts 0. */
    public static HandFacts empty() {
        // Facts are absent rather than stored as 0, and Map equality tells these apart: an empty
        // map does not equal one holding a fact with count 0.
        return new HandFacts(new EnumMap<>(HandPlayerFact.class), 0L, 0L, 0L);
    }

    public static HandFacts create() {
        return empty();
    }

    public Map<HandPlayerFact, Integer> getFacts() {
        return facts;
    }

    public Map<HandPlayerFact, Integer> getFactCounts() {
        return facts;
    }

    public long getTakeInCents() {
        return takeInCents;
    }

    public long getTake() {
        return takeInCents;
    }

    public long getRakePaid() {
        return rakePaid;
    }

    public long getRake() {
        return rakePaid;
    }

    /** In hundredths of a big blind. */
    public long getTakeInBigBlinds() {
        return takeInBigBlinds;
    }

    public long getBigBlindsWon() {
        return takeInBigBlinds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance never equals a HandFacts.
        if (o == null || getClass() != o.getClass()) return false;
        HandFacts other = (HandFacts) o;
        return takeInCents == other.takeInCents && rakePaid == other.rakePaid
                && takeInBigBlinds == other.takeInBigBlinds && facts.equals(other.facts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(facts, takeInCents, rakePaid, takeInBigBlinds);
    }
}
