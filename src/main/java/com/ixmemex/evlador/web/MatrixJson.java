package com.ixmemex.evlador.web;

import com.ixmemex.evlador.matrix.MatrixOption;
import com.ixmemex.evlador.matrix.MatrixValues;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.HandStats;
import com.ixmemex.evlador.statistics.HandStatsFields;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the payloads the hand matrix pages paint: the 13×13 grid layout,
 * the grid carrying one statistic's values, differences or trends with
 * their sample sizes, and the per-hand summary.
 */
final class MatrixJson {

    /** Every hand with a grid position, ordered row by row over the grid. */
    static final List<HandType> handsByGridPosition;

    /** A summary shows at most this many hands in each of the earning and costing lists. */
    static final int MAX_ENTRIES = 8;

    static {
        // Built once when the class loads. Every payload below indexes its arrays in this order.
        List<HandType> ordered = new ArrayList<>();
        for (HandType hand : HandType.values()) {
            // Only hands with a grid position are laid out.
            if (HandGrid.gridPosition(hand) != null) {
                ordered.add(hand);
            }
        }
        // The sort key is row * 13 + col, so row 1, column 2 sorts at 15. This gives a unique
        // order while rows and columns stay within 0 to 12.
        ordered.sort(Comparator.comparingInt(hand -> {
            // The null check above guarantees a position here.
            int[] position = HandGrid.gridPosition(hand);
            return position[0] * 13 + position[1];
        }));
        // The list is immutable, so the shared order cannot change after loading.
        handsByGridPosition = List.copyOf(ordered);
    }

    private MatrixJson() {
    }

    /** Indexes per-hand stats by hand. */
    static Map<HandType, HandStats> indexByHand(List<HandStats> stats) {
        final Map<HandType, HandStats> byHand = new EnumMap<>(HandType.class);
        for (HandStats handStats : stats) {
            // If the list holds a hand twice, the later entry wins. A key that is not a HandType
            // fails the cast.
            byHand.put((HandType) handStats.getKey(), handStats);
        }
        return byHand;
    }

    /** The layout payload: every cell with its position and not-yet-filled value. */
    static JsonArray handGridJson() {
        final JsonArray cells = new JsonArray();
        for (HandType hand : handsByGridPosition) {
            final int[] position = HandGrid.gridPosition(hand);
            final JsonObject cell = new JsonObject();
            cell.addProperty("hand", hand.toString());
            cell.addProperty("id", hand.name());
            cell.addProperty("row", position[0]);
            cell.addProperty("col", position[1]);
            // Value and hands stay empty until a statistic payload fills the cell.
            cell.add("value", JsonNull.INSTANCE);
            cell.addProperty("hands", 0);
            cells.add(cell);
        }
        return cells;
    }

    /**
     * One statistic painted over the whole grid. A cell without stats
     * carries a null value.
     */
    static JsonObject matrixJson(String label, MatrixOption option, String group, Map<HandType, HandStats> byHand) {
        final JsonArray values = new JsonArray();
        final JsonArray hands = new JsonArray();
        // The values and hands arrays line up index for index with the layout cells.
        for (HandType hand : handsByGridPosition) {
            final HandStats stats = byHand.get(hand);
            values.add(stats == null ? JsonNull.INSTANCE : JsonNumbers.of(MatrixValues.value(stats, option)));
            hands.add(stats == null ? 0L : stats.getHands());
        }
        final JsonObject matrix = headerJson(label, option, group, "values");
        matrix.add("values", values);
        matrix.add("hands", hands);
        return matrix;
    }

    /**
     * One statistic as the difference between two sets of stats, cell by
     * cell. Where the option can be compared and both sides have a value,
     * a verdict grid says whether the difference holds; elsewhere the
     * verdict is {@code null}.
     */
    static JsonObject diffJson(String label, MatrixOption option, String group,
                               Map<HandType, HandStats> byHand, Map<HandType, HandStats> other) {
        final boolean scored = isComparable(option);
        final JsonArray diffs = new JsonArray();
        final JsonArray hands = new JsonArray();
        final JsonArray sure = new JsonArray();
        for (HandType hand : handsByGridPosition) {
            final HandStats stats = byHand.get(hand);
            final HandStats otherStats = other.get(hand);
            // A missing side becomes NaN, so its difference is NaN as well.
            final double value = stats == null ? Double.NaN : MatrixValues.value(stats, option);
            final double otherValue = otherStats == null ? Double.NaN : MatrixValues.value(otherStats, option);
            diffs.add(JsonNumbers.of(value - otherValue));
            // Hands are counted from the first set of stats only.
            hands.add(stats == null ? 0L : stats.getHands());
            // The NaN test covers either side missing, so a verdict needs both values and a
            // comparable option.
            if (scored && !Double.isNaN(value - otherValue)) {
                sure.add(MatrixValues.isSignificant(value, otherValue,
                        MatrixValues.sampleSize(stats, option), MatrixValues.sampleSize(otherStats, option)));
            } else {
                sure.add(JsonNull.INSTANCE);
            }
        }
        final JsonObject matrix = headerJson(label, option, group, "diff");
        matrix.add("values", diffs);
        matrix.add("hands", hands);
        matrix.add("sure", sure);
        return matrix;
    }

    /**
     * One statistic's trend over a list of sessions, per hand, with the
     * hands summed over all sessions and a verdict where the trend gives one.
     */
    static JsonObject trendJson(String label, MatrixOption option, String group,
                                List<Map<HandType, HandStats>> sessions) {
        final boolean scored = isComparable(option);
        final JsonArray directions = new JsonArray();
        final JsonArray hands = new JsonArray();
        final JsonArray sure = new JsonArray();
        for (HandType hand : handsByGridPosition) {
            final double[] values = new double[sessions.size()];
            final double[] rates = new double[sessions.size()];
            long total = 0L;
            for (int session = 0; session < sessions.size(); session++) {
                final HandStats stats = sessions.get(session).get(hand);
                // A session with zero hands gives no value, but its sample size is still taken
                // from its stats.
                values[session] = stats == null || stats.getHands() == 0L ? Double.NaN : MatrixValues.value(stats, option);
                rates[session] = stats == null ? Double.NaN : MatrixValues.sampleSize(stats, option);
                total += stats == null ? 0L : stats.getHands();
            }
            // Sample sizes are passed only for comparable options.
            final TrendCalculator.TrendResult result = TrendCalculator.trend(values, scored ? rates : null);
            directions.add(result == null ? JsonNull.INSTANCE : JsonNumbers.of(result.direction()));
            hands.add(total);
            sure.add(result != null && result.certain() != null ? new JsonPrimitive(result.certain()) : JsonNull.INSTANCE);
        }
        final JsonObject matrix = headerJson(label, option, group, "trend");
        matrix.add("values", directions);
        matrix.add("hands", hands);
        matrix.add("sure", sure);
        return matrix;
    }

    /**
     * The summary payload: won, bb/100, hands and certainty per hand in
     * grid order, plus the hands costing and earning the most.
     */
    static JsonObject summaryJson(List<HandStats> stats, boolean splitPreflop) {
        final Map<HandType, HandStats> byHand = indexByHand(stats);
        final JsonArray won = new JsonArray();
        final JsonArray bb100 = new JsonArray();
        final JsonArray hands = new JsonArray();
        final JsonArray sure = new JsonArray();
        final List<HandStats> withHands = new ArrayList<>();
        for (HandType hand : handsByGridPosition) {
            final HandStats handStats = byHand.get(hand);
            // Hands with zero hands count as missing and never enter the costing or earning lists.
            if (handStats == null || handStats.getHands() == 0L) {
                won.add(JsonNull.INSTANCE);
                bb100.add(JsonNull.INSTANCE);
                hands.add(0);
                sure.add(JsonNull.INSTANCE);
            } else {
                withHands.add(handStats);
                won.add(handStats.getWon());
                bb100.add(JsonNumbers.of(handStats.getBb100()));
                hands.add(handStats.getHands());
                sure.add(isCertain(handStats));
            }
        }
        // Costing and earning lists are ranked by amount won, not by bb/100.
        withHands.sort(Comparator.comparingLong(HandStatsFields::getWon));
        final JsonArray costing = new JsonArray();
        for (HandStats stats : withHands) {
            if (costing.size() < MAX_ENTRIES && stats.getWon() < 0) {
                costing.add(handSummaryJson(stats));
            }
        }
        final JsonArray earning = new JsonArray();
        for (int index = withHands.size() - 1; index >= 0; index--) {
            if (earning.size() < MAX_ENTRIES && withHands.get(index).getWon() > 0) {
                earning.add(handSummaryJson(withHands.get(index)));
            }
        }
        final JsonObject summary = new JsonObject();
        summary.add("won", won);
        summary.add("bb100", bb100);
        summary.add("hands", hands);
        summary.add("sure", sure);
        summary.add("costing", costing);
        summary.add("earning", earning);
        // This carries the splitPreflop argument as given.
        summary.addProperty("certainOnly", splitPreflop);
        return summary;
    }

    /**
     * A hand's bb/100 counts as certain when it lies more than twice the
     * standard error for its number of hands away from zero.
     */
    static boolean isCertain(HandStats stats) {
        // Zero hands are never certain, and the short-circuit keeps standardError from seeing 0.
        // With a standard error of 5, |bb/100| must exceed 10. Exactly 10 does not count.
        return stats.getHands() > 0L && Math.abs(stats.getBb100()) > 2.0 * MatrixValues.standardError(stats.getHands());
    }

    private static JsonObject handSummaryJson(HandStats stats) {
        final JsonObject entry = new JsonObject();
        entry.addProperty("id", ((HandType) stats.getKey()).name());
        entry.addProperty("hand", ((HandType) stats.getKey()).toString());
        entry.addProperty("won", stats.getWon());
        entry.add("bb100", JsonNumbers.of(stats.getBb100()));
        entry.addProperty("hands", stats.getHands());
        entry.addProperty("sure", isCertain(stats));
        return entry;
    }

    static boolean isComparable(MatrixOption option) {
        // Average win in bb/100 counts as comparable even without a comparison basis.
        return option == MatrixOption.AVG_WIN_BB100 || MatrixValues.comparisonBasis(option) != null;
    }

    private static JsonObject headerJson(String label, MatrixOption option, String group, String kind) {
        final JsonObject header = new JsonObject();
        header.addProperty("label", label);
        header.addProperty("option", option.name());
        header.addProperty("optionLabel", option.toString());
        header.addProperty("percentage", MatrixValues.isPercentage(option));
        header.addProperty("group", group);
        // The kind is "values", "diff" or "trend".
        header.addProperty("kind", kind);
        return header;
    }
}
