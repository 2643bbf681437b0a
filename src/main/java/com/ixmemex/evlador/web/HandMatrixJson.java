package com.ixmemex.evlador.web;

import com.ixmemex.evlador.matrix.MatrixColors;
import com.ixmemex.evlador.matrix.MatrixOption;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandTypeStatistics;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the hand matrix payloads for the web pages: the cells, absolute values,
 * differences, trends and the summary's lists.
 */
final class HandMatrixJson {

    /** A leak list shows at most this many entries. */
    static final int MAX_ENTRIES = 8;

    /** The hands that have a grid position, in row-major grid order. */
    static final List<HandType> HAND_ORDER = Collections.unmodifiableList(
            Arrays.stream(HandType.values())
                    .filter(type -> HandGrid.gridPosition(type) != null)
                    .sorted(Comparator.comparingInt(type -> {
                        final int[] position = HandGrid.gridPosition(type);
                        // Row-major key: with 13 columns, position (2, 5) sorts as 2 * 13 + 5 =
                        // 31.
                        return position[0] * 13 + position[1];
                    }))
                    .toList());

    private HandMatrixJson() {
    }

    /** Indexes statistics rows by their hand type. */
    static Map<HandType, HandTypeStatistics> byHandType(final List<HandTypeStatistics> statistics) {
        final Map<HandType, HandTypeStatistics> map = new EnumMap<>(HandType.class);
        for (final HandTypeStatistics stats : statistics) {
            // A later row for the same hand type replaces an earlier one.
            map.put(stats.getSubject(), stats);
        }
        return map;
    }

    // ---------------------------------------------------------------------------
    // payloads

    /** All hand cells with their grid position, without values. */
    static JsonArray handCells() {
        final JsonArray hands = new JsonArray();
        for (final HandType hand : HAND_ORDER) {
            final int[] position = HandGrid.gridPosition(hand);
            final JsonObject cell = new JsonObject();
            cell.addProperty("hand", hand.toString());
            cell.addProperty("id", hand.name());
            cell.addProperty("row", position[0]);
            cell.addProperty("col", position[1]);
            cell.add("value", JsonNull.INSTANCE);
            cell.addProperty("hands", 0);
            hands.add(cell);
        }
        return hands;
    }

    /** The metric's header plus its values and hand counts, in {@link #HAND_ORDER}. */
    static JsonObject valuesJson(final String label, final MatrixOption option, final String group,
            final Map<HandType, HandTypeStatistics> stats) {
        final JsonArray values = new JsonArray();
        final JsonArray hands = new JsonArray();
        for (final HandType hand : HAND_ORDER) {
            final HandTypeStatistics cell = stats.get(hand);
            values.add(cell == null ? JsonNull.INSTANCE
                    : JsonNumbers.of(MatrixColors.getValue(cell, option)));
            hands.add(cell == null ? 0L : cell.getSatIn());
        }
        final JsonObject json = headerJson(label, option, group, "values");
        json.add("values", values);
        json.add("hands", hands);
        return json;
    }

    /**
     * The current values minus the baseline's, the current hand counts and, where the
     * metric supports certainty, whether each difference is significant.
     */
    static JsonObject diffJson(final String label, final MatrixOption option, final String group,
            final Map<HandType, HandTypeStatistics> current,
            final Map<HandType, HandTypeStatistics> baseline) {
        final boolean bands = supportsCertainty(option);
        final JsonArray values = new JsonArray();
        final JsonArray hands = new JsonArray();
        final JsonArray sure = new JsonArray();
        for (final HandType hand : HAND_ORDER) {
            final HandTypeStatistics curStats = current.get(hand);
            final HandTypeStatistics oldStats = baseline.get(hand);
            final double cur = curStats == null ? Double.NaN : MatrixColors.getValue(curStats, option);
            final double old = oldStats == null ? Double.NaN : MatrixColors.getValue(oldStats, option);
            // A hand missing from either side yields NaN, which goes out as null.
            values.add(JsonNumbers.of(cur - old));
            hands.add(curStats == null ? 0L : curStats.getSatIn());
            // Significance is only computed when both values exist, so getStandardError is never called
            // with a null row here.
            if (bands && !Double.isNaN(cur - old)) {
                sure.add(MatrixColors.isSignificant(cur, old,
                        MatrixColors.getStandardError(curStats, option), MatrixColors.getStandardError(oldStats, option)));
            } else {
                sure.add(JsonNull.INSTANCE);
            }
        }
        final JsonObject json = headerJson(label, option, group, "diff");
        json.add("values", values);
        json.add("hands", hands);
        json.add("sure", sure);
        return json;
    }

    /**
     * The trend of each hand's value across the rows, its total hand count and the
     * fit's label, {@code null} where no fit was possible. Samples are used only
     * where the metric supports certainty.
     */
    static JsonObject trendJson(final String label, final MatrixOption option, final String group,
            final List<Map<HandType, HandTypeStatistics>> rows) {
        final boolean bands = supportsCertainty(option);
        final JsonArray values = new JsonArray();
        final JsonArray hands = new JsonArray();
        final JsonArray sure = new JsonArray();
        for (final HandType hand : HAND_ORDER) {
            final double[] ys = new double[rows.size()];
            final double[] samples = new double[rows.size()];
            long total = 0;
            for (int i = 0; i < rows.size(); i++) {
                final HandTypeStatistics cell = rows.get(i).get(hand);
                // A cell without hands has no value.
                ys[i] = cell == null || cell.getSatIn() == 0 ? Double.NaN : MatrixColors.getValue(cell, option);
                samples[i] = cell == null ? Double.NaN : MatrixColors.getStandardError(cell, option);
                total += cell == null ? 0 : cell.getSatIn();
            }
            // Samples are passed only for metrics with certainty; otherwise the fit gets null and
            // uses values alone.
            final TrendCalculator.Result result = TrendCalculator.fit(ys, bands ? samples : null);
            values.add(result == null ? JsonNull.INSTANCE : JsonNumbers.of(result.value()));
            hands.add(total);
            sure.add(result == null || result.label() == null ? JsonNull.INSTANCE
                    : new JsonPrimitive(result.label()));
        }
        final JsonObject json = headerJson(label, option, group, "trend");
        json.add("values", values);
        json.add("hands", hands);
        json.add("sure", sure);
        return json;
    }

    /**
     * The summary: per hand the amount won, bb/100, hand count and certainty, plus
     * up to {@link #MAX_ENTRIES} losing hands, biggest loss first, and winning hands,
     * biggest win first. The certain-only flag is passed on to the page.
     */
    static JsonObject summaryJson(final List<HandTypeStatistics> stats, final boolean certainlyClear) {
        final Map<HandType, HandTypeStatistics> map = byHandType(stats);
        final JsonArray won = new JsonArray();
        final JsonArray bb100 = new JsonArray();
        final JsonArray hands = new JsonArray();
        final JsonArray sure = new JsonArray();
        final List<HandTypeStatistics> dealt = new ArrayList<>();
        for (final HandType hand : HAND_ORDER) {
            final HandTypeStatistics cell = map.get(hand);
            if (cell == null || cell.getSatIn() == 0) {
                won.add(JsonNull.INSTANCE);
                bb100.add(JsonNull.INSTANCE);
                hands.add(0);
                sure.add(JsonNull.INSTANCE);
            } else {
                dealt.add(cell);
                won.add(cell.getTake());
                bb100.add(JsonNumbers.of(cell.getAverageTakePer100BB()));
                hands.add(cell.getSatIn());
                sure.add(isCertain(cell));
            }
        }
        final List<HandTypeStatistics> sorted = new ArrayList<>(dealt);
        // Sorted ascending by amount won, so the front holds the biggest losses and the back the
        // biggest wins; hands with zero won appear in neither list.
        sorted.sort(Comparator.comparingLong(PlayerStatistics::getTake));
        final JsonArray costing = new JsonArray();
        for (final HandTypeStatistics cell : sorted) {
            if (costing.size() < MAX_ENTRIES && cell.getTake() < 0) {
                costing.add(leakEntry(cell));
            }
        }
        final JsonArray earning = new JsonArray();
        for (int i = sorted.size() - 1; i >= 0 && earning.size() < MAX_ENTRIES; i--) {
            if (sorted.get(i).getTake() > 0) {
                earning.add(leakEntry(sorted.get(i)));
            }
        }
        final JsonObject json = new JsonObject();
        json.add("won", won);
        json.add("bb100", bb100);
        json.add("hands", hands);
        json.add("sure", sure);
        json.add("costing", costing);
        json.add("earning", earning);
        json.addProperty("certainOnly", certainlyClear);
        return json;
    }

    /** A hand is certain when its bb/100 lies more than two standard errors from zero. */
    static boolean isCertain(final HandTypeStatistics cell) {
        // Example: bb/100 of -30 with a sample error of 12 is certain, since 30 > 24.
        return cell.getSatIn() > 0 && Math.abs(cell.getAverageTakePer100BB()) >
                2.0 * MatrixColors.confidenceScale(cell.getSatIn());
    }

    private static JsonObject leakEntry(final HandTypeStatistics cell) {
        final JsonObject entry = new JsonObject();
        entry.addProperty("id", cell.getSubject().name());
        entry.addProperty("hand", cell.getSubject().toString());
        entry.addProperty("won", cell.getTake());
        entry.add("bb100", JsonNumbers.of(cell.getAverageTakePer100BB()));
        entry.addProperty("hands", cell.getSatIn());
        entry.addProperty("sure", isCertain(cell));
        return entry;
    }

    // ---------------------------------------------------------------------------
    // helpers

    /** Whether a metric supports certainty: AVG_WIN_BB100, or one {@link MatrixColors#getFacts} has a fact pair for. */
    static boolean supportsCertainty(final MatrixOption option) {
        // AVG_WIN_BB100 is listed explicitly in addition to whatever getFacts covers.
        return option == MatrixOption.AVG_WIN_BB100 || MatrixColors.getFacts(option) != null;
    }

    /** The label, the option's name and text, whether it is a percentage, the group and the layer kind. */
    private static JsonObject headerJson(final String label, final MatrixOption option, final String group,
            final String layer) {
        final JsonObject json = new JsonObject();
        json.addProperty("label", label);
        json.addProperty("option", option.name());
        json.addProperty("optionLabel", option.toString());
        json.addProperty("percentage", MatrixColors.isRate(option));
        json.addProperty("group", group);
        json.addProperty("kind", layer);
        return json;
    }
}
