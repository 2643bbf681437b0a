package com.ixmemex.evlador.web;

import com.ixmemex.evlador.chart.ChartStatistic;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.hud.ColorScheme;
import com.ixmemex.evlador.database.customformulas.FactQueries;
import com.ixmemex.evlador.hud.HUDScale;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.preferences.ColorRuleStore;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.Certainty;
import com.ixmemex.evlador.statistics.TrendAnalysis;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.ixmemex.evlador.util.Pair;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the trend dialog payload for one statistic: its percentage series,
 * the certainty bounds around it, the recent readout and the
 * "change over time" sentence. The database read runs in the background
 * through {@link DatabaseQueryRunner}.
 */
final class TrendJsonBuilder {

    /** Rough cap on chart points sent to the page */
    private static final int MAX_CHART_POINTS = 160;
    /* Share of the series counted as recent */
    private static final double RECENT_FRACTION = 0.25;
    /**
     * Recent readouts built from fewer than this many trials are left out of the payload.
     */
    private static final int MIN_RECENT_SAMPLES = 30;

    private TrendJsonBuilder() {
    }

    /**
     * Returns an immediate status string. "unknown" means the statistic could not be resolved or
     * there is no filter set; in that case no task is started and the consumer is never called.
     * "pending" means the consumer will later receive the finished payload.
     */
    static String requestTrend(JsonObject req, FilterSet filterSet, TableType tableType,
            java.util.function.Consumer<String> complete) {
        // The trend is read in the background; the consumer receives the
        // finished payload.
        HUDStatistic stat = parseStatistic(req.has("stat") ? req.get("stat").getAsString() : null);
        if (stat == null || filterSet == null) {
            return "{\"status\":\"unknown\"}";
        }
        // buildTrend runs inside the task, so its database read happens off the calling thread.
        java.util.concurrent.FutureTask<JsonObject> task =
                new java.util.concurrent.FutureTask<>(() -> buildTrend(stat, filterSet, tableType));
        java.util.function.Function<JsonObject, Void> done = payload -> {
            complete.accept(payload.toString());
            return null;
        };
        new DatabaseQueryRunner<>(task, done).execute(DatabaseTaskPriority.HIGH);
        return "{\"status\":\"pending\"}";
    }

    /** Resolves a statistic id to the enum, or null for names the enum does not know */
    static HUDStatistic parseStatistic(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        try {
            return HUDStatistic.valueOf(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Only percentage stats with a numerator and a denominator can be charted over time */
    static boolean isTrendable(HUDStatistic stat) {
        return stat != null && stat.getScale() == HUDScale.PERCENTAGE
                && stat.getNumerator() != null && stat.getDenominator() != null;
    }

    /** The full trend payload for (stat, filterSet, tableType) */
    static JsonObject buildTrend(HUDStatistic stat, FilterSet filterSet, TableType tableType) {
        JsonObject part = new JsonObject();
        part.addProperty("part", "trend");
        part.addProperty("stat", stat == null ? null : stat.name());
        part.addProperty("label", stat == null ? "" : stat.getText());
        part.addProperty("abbr", stat == null ? "" : stat.getAbbreviation());
        part.add("bands", buildBands(stat));

        // Translated labels for the dialog
        part.add("labels", buildLabels());

        // Leak-guide data, when the statistic has any
        JsonObject leak = LeakSummary.leakFor(stat);
        if (leak != null) {
            part.add("leak", leak);
        }

        // Non-trendable statistics return before any database read. The label, band and leak data
        // added above are still sent so the dialog can show them.
        if (!isTrendable(stat)) {
            part.addProperty("trendable", false);
            return part;
        }
        part.addProperty("trendable", true);
        try {
            List<long[]> rows = FactQueries.loadFactTimeSeries(filterSet,
                    stat.getNumerator().getDatabaseColumn(),
                    stat.getDenominator().getDatabaseColumn(), tableType);
            List<Pair<Integer, Integer>> series = new ArrayList<>(rows.size());
            for (long[] row : rows) {
                // Each row holds a numerator count and a denominator count. Here they become the
                // per-hand successes and trials read by the helpers below.
                series.add(new Pair<Integer, Integer>((int) row[0], (int) row[1]));
            }
            // The early hands whose sample is still too small are left out of
            // every series sent to the page.
            int minSample = findMinSampleStart(series);
            part.add("points", sampleSeries(ChartStatistic.percentageSeries(series), minSample));
            // Index 0 holds the lower bounds and index 1 the upper bounds, each in the same {x, y}
            // form as the percentage series.
            double[][][] certainty = computeCertaintySeries(series);
            part.add("lo", sampleSeries(certainty[0], minSample));
            part.add("hi", sampleSeries(certainty[1], minSample));
            addRecentSummary(part, series);
            addChangeSummary(part, stat, rows);
        } catch (RuntimeException ex) {
            Log.error("Could not read the trend for " + stat, ex);
            // This overwrites the earlier true. Any series already added before the failure stays
            // in the object.
            part.addProperty("trendable", false);
        }
        return part;
    }

    private static JsonObject buildLabels() {
        JsonObject labels = new JsonObject();
        labels.addProperty("overTime", Translations.translate("statistics.unpack.overtime"));
        labels.addProperty("allTime", Translations.translate("hud.menu.alltime"));
        labels.addProperty("colours", Translations.translate("statistics.unpack.yourcolours"));
        labels.addProperty("examinedBy", Translations.translate("statistics.unpack.examinedby"));
        labels.addProperty("close", Translations.translate("button.close"));
        return labels;
    }

    /**
     * The certainty interval at each hand: {{x, lowerY}, {x, upperY}}, index 0 unused.
     */
    static double[][][] computeCertaintySeries(List<Pair<Integer, Integer>> percentageSeries) {
        int n = percentageSeries.size();
        // The arrays are sized n + 1 so that index i is the one-based hand number; slot 0 stays at
        // 0.
        double[] lowerX = new double[n + 1];
        double[] upperX = new double[n + 1];
        double[] lowerY = new double[n + 1];
        double[] upperY = new double[n + 1];
        long successes = 0;
        long trials = 0;
        for (int i = 1; i <= n; i++) {
            successes += percentageSeries.get(i - 1).first();
            trials += percentageSeries.get(i - 1).second();
            lowerX[i] = i;
            upperX[i] = i;
            // NaN marks hands where no trials have been seen yet. sampleSeries skips such leading
            // values.
            if (trials == 0) {
                lowerY[i] = Double.NaN;
                upperY[i] = Double.NaN;
            } else {
                // Counts are cumulative up to hand i, so each interval covers the whole series so
                // far.
                Certainty certainty = Certainty.forCounts(successes, trials, i);
                lowerY[i] = certainty.lowerBound();
                upperY[i] = certainty.upperBound();
            }
        }
        return new double[][][]{{lowerX, lowerY}, {upperX, upperY}};
    }

    static void addChangeSummary(JsonObject part, HUDStatistic stat, List<long[]> rows) {
        TrendAnalysis trend = TrendAnalysis.analyze(rows);
        // When the analysis gives nothing, the payload simply has no "change" key.
        if (trend == null) {
            return;
        }
        String statName = stat.getText();
        String from = NumberFormats.getIntegerPercentFormat(true).format(trend.startPercent());
        String to = NumberFormats.getIntegerPercentFormat(true).format(trend.endPercent());
        String when = new org.joda.time.DateTime(trend.changeDate())
                .toString(org.joda.time.format.DateTimeFormat.mediumDate()
                        .withLocale(java.util.Locale.getDefault()));
        String words;
        if (trend.isReal()) {
            words = Translations.translate("trend.change.real", statName, from, to, when,
                    NumberFormats.abbreviateNumber(trend.realChange()));
        } else if (trend.isInconclusive() || trend.unclearChange() == 0) {
            words = Translations.translate("trend.change.none", statName);
        } else {
            words = Translations.translate("trend.change.unclear", statName, from, to, when,
                    NumberFormats.abbreviateNumber(trend.unclearChange()));
        }
        JsonObject change = new JsonObject();
        change.addProperty("words", words);
        change.addProperty("real", trend.isReal());
        part.add("change", change);
    }

    /** The readout for the most recent quarter of the series, shown when it has enough samples */
    static void addRecentSummary(JsonObject part, List<Pair<Integer, Integer>> series) {
        if (series == null || series.isEmpty()) {
            return;
        }
        // For 10 entries, floor(10 * 0.75) = 7, so entries 7 to 9 form the recent window. With a
        // single entry, start is 0 and no readout is produced.
        int start = (int) Math.floor(series.size() * (1.0 - RECENT_FRACTION));
        if (start <= 0 || start >= series.size()) {
            return;
        }
        long successes = 0;
        long trials = 0;
        for (int i = start; i < series.size(); i++) {
            successes += series.get(i).first();
            trials += series.get(i).second();
        }
        // The threshold applies to trials summed over the recent window, not to the number of
        // entries.
        if (trials < MIN_RECENT_SAMPLES) {
            return;
        }
        double percent = successes * 100.0 / trials;
        part.addProperty("recent", percent);
        part.addProperty("recentText", NumberFormats.getIntegerPercentFormat(true).format(percent));
        part.addProperty("recentLabel", Translations.translate("statistics.unpack.recent",
                NumberFormats.abbreviateNumber((long) (series.size() - start))));
    }

    /**
     * One-based index of the first hand where the cumulative sample count
     * reaches 30, or 1 if it never does.
     */
    static int findMinSampleStart(List<Pair<Integer, Integer>> series) {
        long trials = 0;
        for (int i = 0; i < series.size(); i++) {
            trials += series.get(i).second();
            // This threshold is a separate literal that matches MIN_RECENT_SAMPLES. Changing one
            // does not change the other.
            if (trials >= 30) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * Reduces a {x,y} series (parallel arrays, index 0 unused) to a y-only array.
     * Points before {@code minSample} and leading non-finite values are dropped,
     * and the rest is thinned to about {@link #MAX_CHART_POINTS} values.
     */
    static JsonArray sampleSeries(double[][] xy, int minSample) {
        JsonArray out = new JsonArray();
        if (xy == null || xy.length < 2 || xy[1] == null) {
            return out;
        }
        double[] y = xy[1];
        int n = y.length;
        // minSample is clamped to the range 1 to n - 1. For example, minSample 500 with n = 200
        // starts at 199, which leaves only the last point.
        int start = Math.max(1, Math.min(minSample, n - 1));
        while (start < n && !isFiniteValue(y[start])) {
            start++;
        }
        // With 400 points remaining, ceil(400 / 160) = 3, so about 134 values are emitted.
        int step = Math.max(1, (int) Math.ceil((n - start) / (double) MAX_CHART_POINTS));
        for (int i = start; i < n; i += step) {
            out.add(y[i]);
        }
        // Always keep the most recent point so the chart's right edge is current
        if (n > start && (n - 1 - start) % step != 0) {
            out.add(y[n - 1]);
        }
        return out;
    }

    private static boolean isFiniteValue(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    /** The statistic's configured color scheme, or an empty array if it has none */
    static JsonArray buildBands(HUDStatistic stat) {
        if (stat != null) {
            for (ColorScheme scheme : ColorRuleStore.all()) {
                // The first scheme whose statistic matches is used; any later matches are ignored.
                if (scheme.getStatistic() == stat) {
                    return DialsPayload.bandsPayload(scheme.getEntries());
                }
            }
        }
        return new JsonArray();
    }
}
