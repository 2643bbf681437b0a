/*
 * Builds position statistics from hand counts, then checks how Findings judges preflop aggression
 * and how LeakGrade grades later hands against a leak being worked on.
 */
package com.ixmemex.evlador.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.model.Position;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The insights: which leaks are judged and how sure, and how a worked-on leak moves. */
class InsightsFindingsTest {

    /**
     * The hands argument fills both TIMES_SEEN and SAT_IN, so only the hand count, VPIP and
     * preflop raises vary between calls.
     */
    private static PositionStatistics position(Position position, int hands, int vpip, int raised) {
        return new PositionStatistics(position, null, false, new HandFacts(Map.of(HandPlayerFact.TIMES_SEEN, hands,
                HandPlayerFact.SAT_IN, hands, HandPlayerFact.VPIP, vpip, HandPlayerFact.PREFLOP_RAISED, raised), 0, 0, 0));
    }

    @Test
    void passivePositionsAreJudgedOnlyOnEnoughHands() {
        // Both positions raise in 30% of the hands they play (300 of 1000 and 30 of 100), so only
        // the hand count differs. The button's 3000 hands are enough to judge; the cutoff's 300
        // are counted as not judged.
        Findings.Report report = Findings.of(List.of(position(Position.BUTTON, 3000, 1000, 300),
                position(Position.CUT_OFF, 300, 100, 30)));

        JsonObject json = InsightsPage.findingsToJson(report);
        JsonArray ranked = json.getAsJsonArray("ranked");

        assertEquals(1, ranked.size());
        assertEquals("preflopAggression.BUTTON", ranked.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("CONFIRMED", ranked.get(0).getAsJsonObject().get("grade").getAsString());
        assertEquals(1, report.notJudgedCount());
    }

    @Test
    void workedOnLeakIsGradedAgainstLaterHands() {
        // The button finding with 300 raises is the starting point every later report is compared
        // against.
        Findings.Finding start = Findings.of(List.of(position(Position.BUTTON, 3000, 1000, 300))).findings().get(0);
        LeakGrade.WorkingItem item = new LeakGrade.WorkingItem(start.id(), start.title(), 0, start.youValue(),
                start.ruleValue(), start.direction());

        // Raising 400 times in 1000 hands played gives BETTER and 600 gives FIXED. Only 300 hands
        // seen gives TOO_EARLY, although the rate is the same as at the start.
        assertEquals(LeakGrade.Progress.BETTER,
                LeakGrade.progress(item, Findings.of(List.of(position(Position.BUTTON, 3000, 1000, 400)))));
        assertEquals(LeakGrade.Progress.FIXED,
                LeakGrade.progress(item, Findings.of(List.of(position(Position.BUTTON, 3000, 1000, 600)))));
        assertEquals(LeakGrade.Progress.TOO_EARLY,
                LeakGrade.progress(item, Findings.of(List.of(position(Position.BUTTON, 300, 100, 30)))));
    }
}
