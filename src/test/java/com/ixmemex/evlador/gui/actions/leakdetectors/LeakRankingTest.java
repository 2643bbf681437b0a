/*
 * Feeds hand-made position rows to LeakRanking and checks which positions each detector flags and
 * in what order. Each row carries only hands seen, pots entered and preflop raises.
 */
package com.ixmemex.evlador.gui.actions.leakdetectors;

import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.evlador.parser.model.Position;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules behind the preflop aggression and positional awareness leak detectors.
 */
class LeakRankingTest {

    /**
     * Every other fact is absent from the map, and the remaining HandFacts figures are 0.
     */
    private static PositionStatistics position(Position position, int hands, int vpip, int preflopRaised) {
        Map<HandPlayerFact, Integer> facts = new EnumMap<>(HandPlayerFact.class);
        facts.put(HandPlayerFact.TIMES_SEEN, hands);
        facts.put(HandPlayerFact.VPIP, vpip);
        facts.put(HandPlayerFact.PREFLOP_RAISED, preflopRaised);
        return new PositionStatistics(position, new DateTime(), false, new HandFacts(facts, 0, 0, 0));
    }

    @Test
    void aPositionThatEntersMorePotsThanTheOneAfterItIsTooLoose() {
        List<PositionStatistics> rows = Arrays.asList(
                position(Position.CUT_OFF_MINUS_1, 100, 35, 10),
                position(Position.BIG_BLIND, 100, 80, 10),
                position(Position.BUTTON, 100, 40, 20),
                position(Position.CUT_OFF, 100, 30, 10));

        // The big blind is left out, and the rest come back from the button backwards whatever the
        // input order. Each is compared with the one after it: cut-off minus 1 enters 35 of 100
        // while the cut-off enters only 30, so it alone is loose. The button's 40 of 100 gives the
        // 0.40 maximum.
        List<LeakRanking.Entry> entries = LeakRanking.positionalAwareness(rows).getEntries();

        assertEquals(Arrays.asList(Position.BUTTON, Position.CUT_OFF, Position.CUT_OFF_MINUS_1),
                entries.stream().map(LeakRanking.Entry::getPosition).toList());
        assertFalse(entries.get(0).isLoose());
        assertFalse(entries.get(1).isLoose());
        assertTrue(entries.get(2).isLoose());
        assertEquals(0.40, LeakRanking.positionalAwareness(rows).getMaxRatio(), 1e-9);
    }

    @Test
    void raisingLessThanHalfOfThePotsEnteredIsTooPassive() {
        // The flags fit the same button-first order. The button raises 20 of 40 pots entered,
        // exactly half, so it is not passive; the cut-off raises 10 of 30, a third; the small
        // blind's 0 of 0 gives NaN and no flag.
        List<LeakRanking.Entry> entries = LeakRanking.preflopAggression(Arrays.asList(
                position(Position.CUT_OFF, 100, 30, 10),
                position(Position.BUTTON, 100, 40, 20),
                position(Position.SMALL_BLIND, 100, 0, 0))).getEntries();

        assertFalse(entries.get(0).isLoose());
        assertTrue(entries.get(1).isLoose());
        assertFalse(entries.get(2).isLoose());
        assertTrue(Double.isNaN(entries.get(2).getRatio()));
    }
}
