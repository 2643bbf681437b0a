/*
 * Turns a player statistics report into the JSON for the Dials card. For each configured dial it
 * sends the value, unit, colour bands, an optional reference name and an optional certainty,
 * together with the hand count and labels. A null report still produces a full dial list, with
 * zero hands, each value 0.0 and no certainty. HUD_KEYS links dial names to HUD statistics, and
 * certaintyFor uses that link to get the numerator and denominator counts.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.colors.ColorMark;
import com.ixmemex.evlador.gui.dials.DialParams;
import com.ixmemex.evlador.gui.dials.DialPanel;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.statistics.Certainty;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Ring gauges for the dashboard's Dials card, built from a
 * {@link PlayerStatisticsReport}.
 */
final class DialsPayload {

    private DialsPayload() {}

    /** Each dial's value, colour bands and certainty, with the hand count and labels */
    static JsonObject build(PlayerStatisticsReport report) {
        final JsonObject payload = new JsonObject();
        payload.addProperty("part", "dials");
        // A null report counts as zero hands, which makes hasData false.
        final long hands = report == null ? 0 : report.getCount(HandPlayerFact.TIMES_SEEN);
        payload.addProperty("hands", hands);
        payload.addProperty("hasData", hands > 0);
        payload.addProperty("noDataMessage", Translations.get("webscreen.empty.hands"));
        payload.addProperty("styleLabel", Translations.get("dashboard.dial.style"));
        GaugeStyle.describe(payload);

        // With no report the map is empty, so every dial below falls back to a value of 0.0.
        final Map<String, Double> values = report == null ? Collections.emptyMap() : DialPanel.getDialValues(report);
        final JsonArray dials = new JsonArray();
        for (DialParams params : DialPanel.getDialParams()) {
            final JsonObject dial = new JsonObject();
            final String name = params.getValueName();
            dial.addProperty("name", name);
            final String reference = DialPanel.findNameByAbbreviation(name);
            // The reference key is omitted, not set to null, when the abbreviation has no full
            // name.
            if (reference != null) {
                dial.addProperty("reference", reference);
            }
            final Double value = values.get(name);
            // A dial with no computed value is sent as 0.0 rather than being left out.
            dial.addProperty("value", value == null ? 0.0 : value);
            dial.addProperty("unit", params.isPercentage() ? "%" : "");
            dial.add("bands", bandsPayload(params.getColorMarks()));
            // The sure key is present only when certaintyFor returns something, so settled or
            // unknown certainty leaves it absent.
            final JsonObject sure = report == null ? null : certaintyFor(report, name);
            if (sure != null) {
                dial.add("sure", sure);
            }
            dials.add(dial);
        }
        payload.add("dials", dials);
        payload.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return payload;
    }

    /** The HUD statistic behind each dial name. */
    static final Map<String, HUDStatistic> HUD_KEYS = Map.ofEntries(
            Map.entry("VPIP", HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT),
            Map.entry("PFR", HUDStatistic.PREFLOP_RAISED_PERCENTAGE),
            Map.entry("CPFR", HUDStatistic.PREFLOP_CALLED_PERCENTAGE),
            Map.entry("FS", HUDStatistic.FLOPS_SEEN_PERCENTAGE),
            Map.entry("3B", HUDStatistic.THREE_BET_PERCENTAGE),
            Map.entry("CB_F", HUDStatistic.CONTINUATION_BET_FLOP),
            Map.entry("BSA", HUDStatistic.BLIND_STEAL_PERCENTAGE),
            Map.entry("AGG", HUDStatistic.AGGRESSION_FREQUENCY),
            Map.entry("DB", HUDStatistic.DONK_BET_FLOP),
            Map.entry("WTS", HUDStatistic.WENT_TO_SHOWDOWN),
            Map.entry("WAS", HUDStatistic.WON_AT_SHOWDOWN),
            Map.entry("WWS", HUDStatistic.WON_WITHOUT_SHOWDOWN));

    /**
     * The certainty of the statistic behind {@code dialName}, weighted by the
     * hands seen, or {@code null} when there is no such statistic, no value,
     * or the certainty is already settled.
     */
    static JsonObject certaintyFor(PlayerStatistics<?> report, String dialName) {
        // Dial names missing from HUD_KEYS, and statistics lacking a numerator or denominator, get
        // no certainty.
        final HUDStatistic stat = HUD_KEYS.get(dialName);
        if (stat == null || stat.getNumerator() == null || stat.getDenominator() == null) {
            return null;
        }
        // Certainty is built from the numerator count, the denominator count and the hands seen,
        // in that order.
        final Certainty certainty = Certainty.of(
                report.getCount(stat.getNumerator()),
                report.getCount(stat.getDenominator()),
                report.getCount(HandPlayerFact.TIMES_SEEN));
        // A NaN value, for example from a zero denominator, and a SETTLED grade both return null,
        // so the page shows no certainty for them.
        if (Double.isNaN(certainty.getValue()) || certainty.getGrade() == Certainty.Grade.SETTLED) {
            return null;
        }
        return CertaintyJson.percentCertainty(certainty);
    }

    /** The dial's colour bands as contiguous [from, to) ranges on its 0-100 scale. */
    static JsonArray bandsPayload(List<ColorMark> marks) {
        // Sorting a copy leaves the caller's list in its original order.
        final List<ColorMark> sorted = new ArrayList<>(marks);
        sorted.sort((a, b) -> Double.compare(a.getThreshold(), b.getThreshold()));
        final JsonArray bands = new JsonArray();
        for (int i = 0; i < sorted.size(); i++) {
            final JsonObject band = new JsonObject();
            band.addProperty("from", sorted.get(i).getThreshold());
            // Each band ends where the next threshold starts, and the last band ends at 100. For
            // example, thresholds 0, 20 and 40 give [0,20), [20,40) and [40,100). An empty list
            // gives no bands, and duplicate thresholds give a zero-width band.
            band.addProperty("to", i < sorted.size() - 1 ? sorted.get(i + 1).getThreshold() : 100.0);
            band.addProperty("colour", cssRgb(sorted.get(i).getColor()));
            bands.add(band);
        }
        return bands;
    }

    /**
     * Alpha is dropped, so Color(10,20,30) becomes "rgb(10,20,30)".
     */
    private static String cssRgb(Color color) {
        return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
    }
}
