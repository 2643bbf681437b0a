/*
 * Maps chart axes to value categories and back, each category carrying a display label; several
 * axes fold into one category, so of() then axis() can change the axis.
 */
package com.ixmemex.evlador.chart;

/**
 * Semantic value categories for player chart metrics.
 *
 * Each scale maps to and from a {@link ChartAxis}.
 */

public enum ChartScale {

    MONEY("money"),
    PROPORTION("percentage"),
    NUMBER("number"),
    /**
     * Shares the "number" label with NUMBER, so displayName() alone cannot tell them apart.
     */
    DIMENSIONLESS("number");

    private final String displayName;

    ChartScale(final String displayName) {
        this.displayName = displayName;
    }

    public static ChartScale of(final ChartAxis axis) {
        // Never yields DIMENSIONLESS.
        return switch (axis) {
            case PERCENTAGE, ACCURATE_PERCENTAGE -> PROPORTION;
            case CURRENCY -> MONEY;
            case DOUBLE -> NUMBER;
            case INTEGER -> NUMBER;
        };
    }

    public ChartAxis axis() {
        return switch (this) {
            case MONEY -> ChartAxis.CURRENCY;
            case PROPORTION -> ChartAxis.PERCENTAGE;
            // So INTEGER becomes NUMBER, then DOUBLE.
            case NUMBER, DIMENSIONLESS -> ChartAxis.DOUBLE;
        };
    }

    public String displayName() {
        return displayName;
    }
}
