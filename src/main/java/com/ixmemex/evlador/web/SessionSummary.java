/*
 * Grades one session against a list of earlier ones and returns the grade as JSON. The grade comes
 * directly from grade, or from a FutureTask built by gradeTask that computes it only when its
 * caller runs it. Hand counts always add ring game and tournament hands together, for the session
 * and for the averages alike.
 */
package com.ixmemex.evlador.web;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Grades a session against earlier ones: how many of them it beat on winnings, and how its
 * winnings and hands compare with their average.
 */
final class SessionSummary {

    private SessionSummary() {
    }

    /** A task that grades {@code session} against {@code earlier}; the grade is null without earlier sessions. */
    static FutureTask<JsonObject> gradeTask(SessionSummaryRow session, List<SessionSummaryRow> earlier) {
        // The lambda keeps the session and list it was given and reads them only when the task
        // runs.
        return new FutureTask<>(() -> grade(session, earlier));
    }

    static JsonObject grade(SessionSummaryRow session, List<SessionSummaryRow> earlier) {
        if (earlier.isEmpty()) {
            return null;
        }
        // Only strictly smaller winnings count as beaten, so an earlier session with the same
        // winnings is not beaten.
        long beaten = earlier.stream().filter(other -> other.dollarsWon() < session.dollarsWon()).count();
        double averageWon = earlier.stream().mapToLong(SessionSummaryRow::dollarsWon).average().orElse(0);
        double averageHands = earlier.stream().mapToLong(other -> other.handCount() + other.tournamentHandCount()).average().orElse(0);
        JsonObject grade = new JsonObject();
        grade.addProperty("compared", earlier.size());
        grade.addProperty("beaten", beaten);
        // The share of the earlier sessions this one won more than, 0 to 100.
        grade.addProperty("percentile", Math.round(100.0 * beaten / earlier.size()));
        grade.addProperty("won", session.dollarsWon());
        grade.addProperty("averageWon", averageWon);
        // The same sum of ring game and tournament hands as averageHands, so the two compare like
        // for like.
        grade.addProperty("hands", session.handCount() + session.tournamentHandCount());
        grade.addProperty("averageHands", averageHands);
        return grade;
    }

    /** One session: its id, its ring game and tournament hand counts, and its winnings in cents. */
    record SessionSummaryRow(long id, long handCount, long tournamentHandCount, long dollarsWon) {
    }
}
