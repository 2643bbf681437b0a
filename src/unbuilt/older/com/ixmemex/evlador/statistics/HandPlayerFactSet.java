/*
 * Works out which HandPlayerFact values hold for one player's hand and packs them into four longs.
 * calculate tests the facts in declaration order and hands each check the set found so far, so a
 * fact can depend on facts declared before it.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.summary.HandPlayerSummary;

import java.util.EnumSet;

public class HandPlayerFactSet {
    private final EnumSet<HandPlayerFact> facts;

    public HandPlayerFactSet(final EnumSet<HandPlayerFact> facts) {
        this.facts = facts;
    }

    public static HandPlayerFactSet calculate(HandPlayerSummary summary) {
        final EnumSet<HandPlayerFact> allResults = EnumSet.noneOf(HandPlayerFact.class);
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            if (fact.calculate(summary, allResults)) {
                allResults.add(fact);
            }
        }
        return new HandPlayerFactSet(allResults);
    }

    public boolean hasFact(HandPlayerFact fact) {
        return facts.contains(fact);
    }

    public long[] toPackedArray() {
        long[] array = new long[4];
        for (HandPlayerFact fact : facts) {
            // Column numbers start at 1, and each fact ORs its mask into its column, so facts that
            // share a column combine their bits.
            array[fact.getPackedFactColumnNumber() - 1] |= fact.getFieldMask();
        }
        return array;
    }
}
