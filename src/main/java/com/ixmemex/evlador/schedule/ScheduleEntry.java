/*
 * Describes one tournament row of the schedule and derives an hourly edge and a SharkScope page
 * address from it; the methods only convert or combine the record's components.
 */
package com.ixmemex.evlador.schedule;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One scheduled tournament of the tournament selector: its start (epoch seconds), buy-in,
 * guarantee, the typical duration (seconds) and field of its type, the field's ability, the
 * player's edge, the overlay and who has entered so far.
 */
public record ScheduleEntry(String id, String name, String network, long startEpoch, double buyIn, double guarantee,
                            String currency, Double edge, Double edgeRoi, double typeAvDuration, int field,
                            Double ability, Double abilityThreshold, Double rating, double overlay, int entrants,
                            boolean isSng, long lateRegEndEpoch, boolean isWithheld, EdgeEstimate edgeEstimate) {

    private static final String TOURNAMENT_LINK = "https://www.sharkscope.com/poker-statistics/networks/";

    public Double getEdgeRoi() {
        return edgeRoi;
    }

    public long getStartTime() {
        return startEpoch;
    }

    public long durationSeconds() {
        // The cast drops any fraction of a second, e.g. 5400.9 becomes 5400.
        return (long) typeAvDuration;
    }

    /** The edge per hour of the tournament's typical duration; null without an edge or duration. */
    public Double hourlyRate() {
        if (edge == null || typeAvDuration <= 0) {
            return null;
        }
        // The edge is spread over the typical duration in hours: an edge of 2.5 over 5400 seconds
        // gives 2.5 * 3600 / 5400 ≈ 1.67 per hour.
        return edge * 3600 / typeAvDuration;
    }

    /** The tournament's page on the SharkScope site. */
    public String link() {
        // Both parts are form-encoded as UTF-8, so a space in the network or id becomes '+' and a
        // '/' becomes %2F, keeping each inside its own path segment.
        return TOURNAMENT_LINK + URLEncoder.encode(network, StandardCharsets.UTF_8) + "/tournaments/"
                + URLEncoder.encode(id, StandardCharsets.UTF_8);
    }
}
