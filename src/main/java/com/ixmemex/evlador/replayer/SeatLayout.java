/*
 * Fixed seat coordinates for each table size, given as fractions of the panel's width and height,
 * so pixels come from multiplying by the panel size. Three maps cover seatPositions,
 * outerSeatPositions and innerSeatPositions. For any one size, all three lists have the same
 * length, so an index picks matching points across them. A size that is never put here has no
 * entry, and looking it up returns null.
 */
package com.ixmemex.evlador.replayer;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.evlador.parser.model.TableSize;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

// Positions as fractions of the panel's width and height
public class SeatLayout {

    /**
     * Public map from table size to its seat points; on an 800x600 panel the heads-up seats (0.50,
     * 0.16) and (0.50, 0.80) land at pixels (400, 96) and (400, 480).
     */
    public static final Map<TableSize, List<Point2D.Double>> seatPositions;

    static {
        // ImmutableMap.Builder throws at build() if a size is put twice, so each size must appear
        // once per map.
        ImmutableMap.Builder<TableSize, List<Point2D.Double>> builder = new ImmutableMap.Builder<>();

        // Heads up
        builder.put(TableSize.HEADS_UP, ImmutableList.of(point(0.50, 0.16), point(0.50, 0.80)));

        // 3 players
        builder.put(TableSize.THREE_PLAYERS, ImmutableList.of(point(0.20, 0.30), point(0.80, 0.30), point(0.50, 0.80)));

        // 4 players
        builder.put(TableSize.FOUR_PLAYERS, ImmutableList.of(point(0.10, 0.45), point(0.50, 0.15), point(0.90, 0.45), point(0.50, 0.85)));

        // 6 players
        builder.put(TableSize.SIX_PLAYERS, ImmutableList.of(point(0.10, 0.60), point(0.10, 0.30), point(0.50, 0.15), point(0.90, 0.30), point(0.90, 0.60), point(0.50, 0.85)));

        // 7 players
        builder.put(TableSize.SEVEN_PLAYERS, ImmutableList.of(point(0.733, 0.21), point(0.878, 0.45), point(0.834, 0.71), point(0.612, 0.78), point(0.387, 0.78), point(0.162, 0.71), point(0.123, 0.45), point(0.267, 0.21), point(0.500, 0.16)));

        // 9 players
        builder.put(TableSize.NINE_PLAYERS, ImmutableList.of(point(0.387, 0.78), point(0.162, 0.71), point(0.123, 0.45), point(0.267, 0.21), point(0.500, 0.16), point(0.733, 0.21), point(0.878, 0.45), point(0.834, 0.71), point(0.612, 0.78)));

        // 10 players
        builder.put(TableSize.TEN_PLAYERS, ImmutableList.of(point(0.40, 0.78), point(0.21, 0.72), point(0.12, 0.49), point(0.21, 0.24), point(0.40, 0.18), point(0.60, 0.18), point(0.79, 0.24), point(0.87, 0.49), point(0.79, 0.72), point(0.60, 0.78)));

        seatPositions = builder.build();
    }

    private static Point2D.Double point(double x, double y) {
        return new Point2D.Double(x, y);
    }

    /**
     * Points further toward the panel edge than the matching seat, with x as low as 0.00 and y as
     * low as 0.01. For ten players, index 0 moves from (0.40, 0.78) to (0.25, 0.88).
     */
    static final Map<TableSize, List<Point2D.Double>> outerSeatPositions;

    static {
        ImmutableMap.Builder<TableSize, List<Point2D.Double>> builder = new ImmutableMap.Builder<>();

        // Heads up
        builder.put(TableSize.HEADS_UP, ImmutableList.of(point(0.58, 0.11), point(0.58, 0.75)));

        // 3 players
        builder.put(TableSize.THREE_PLAYERS, ImmutableList.of(point(0.10, 0.10), point(0.70, 0.10), point(0.60, 0.80)));

        // 4 players
        builder.put(TableSize.FOUR_PLAYERS, ImmutableList.of(point(0.02, 0.27), point(0.60, 0.02), point(0.72, 0.27), point(0.60, 0.82)));

        // 6 players
        builder.put(TableSize.SIX_PLAYERS, ImmutableList.of(point(0.02, 0.72), point(0.02, 0.10), point(0.60, 0.02), point(0.72, 0.10), point(0.72, 0.72), point(0.60, 0.82)));

        // 7 players
        builder.put(TableSize.SEVEN_PLAYERS, ImmutableList.of(point(0.70, 0.06), point(0.80, 0.30), point(0.75, 0.81), point(0.51, 0.88), point(0.19, 0.88), point(0.00, 0.81), point(0.00, 0.30), point(0.10, 0.06), point(0.40, 0.01)));

        // 9 players
        builder.put(TableSize.NINE_PLAYERS, ImmutableList.of(point(0.19, 0.88), point(0.00, 0.81), point(0.00, 0.30), point(0.10, 0.06), point(0.40, 0.01), point(0.70, 0.06), point(0.80, 0.30), point(0.75, 0.81), point(0.51, 0.88)));

        // 10 players
        builder.put(TableSize.TEN_PLAYERS, ImmutableList.of(point(0.25, 0.88), point(0.00, 0.81), point(0.00, 0.34), point(0.10, 0.09), point(0.25, 0.01), point(0.51, 0.01), point(0.70, 0.09), point(0.80, 0.34), point(0.75, 0.81), point(0.51, 0.88)));

        outerSeatPositions = builder.build();
    }

    /**
     * Points further toward the table centre than the matching seat. For heads-up, index 0 moves
     * from (0.50, 0.16) down to (0.50, 0.29).
     */
    static final Map<TableSize, List<Point2D.Double>> innerSeatPositions;

    static {
        ImmutableMap.Builder<TableSize, List<Point2D.Double>> builder = new ImmutableMap.Builder<>();

        // Heads up
        builder.put(TableSize.HEADS_UP, ImmutableList.of(point(0.5, 0.29), point(0.5, 0.69)));

        // 3 players
        builder.put(TableSize.THREE_PLAYERS, ImmutableList.of(point(0.20, 0.45), point(0.80, 0.45), point(0.50, 0.70)));

        // 4 players
        builder.put(TableSize.FOUR_PLAYERS, ImmutableList.of(point(0.25, 0.47), point(0.50, 0.29), point(0.75, 0.47), point(0.50, 0.74)));

        // 6 players
        builder.put(TableSize.SIX_PLAYERS, ImmutableList.of(point(0.25, 0.60), point(0.25, 0.35), point(0.50, 0.29), point(0.75, 0.35), point(0.75, 0.60), point(0.50, 0.74)));

        // 7 players
        builder.put(TableSize.SEVEN_PLAYERS, ImmutableList.of(point(0.733, 0.34), point(0.878, 0.58), point(0.834, 0.61), point(0.612, 0.68), point(0.387, 0.68), point(0.162, 0.61), point(0.123, 0.58), point(0.267, 0.34), point(0.500, 0.29)));

        // 9 players
        builder.put(TableSize.NINE_PLAYERS, ImmutableList.of(point(0.387, 0.68), point(0.162, 0.61), point(0.123, 0.58), point(0.267, 0.34), point(0.500, 0.29), point(0.733, 0.34), point(0.878, 0.58), point(0.834, 0.61), point(0.612, 0.68)));

        // 10 players
        builder.put(TableSize.TEN_PLAYERS, ImmutableList.of(point(0.40, 0.68), point(0.21, 0.62), point(0.22, 0.49), point(0.21, 0.37), point(0.40, 0.31), point(0.60, 0.31), point(0.79, 0.37), point(0.77, 0.49), point(0.79, 0.62), point(0.60, 0.68)));

        innerSeatPositions = builder.build();
    }

}
