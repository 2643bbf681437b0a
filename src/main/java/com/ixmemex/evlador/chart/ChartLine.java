package com.ixmemex.evlador.chart;

import java.util.Set;

/**
 * A single line on the custom chart: either one plain statistic or one formula.
 */
public final class ChartLine {

    /**
     * Exactly one of statistic and formula is set, according to which factory built the line.
     */
    private final ChartStatistic statistic;
    private final ChartStatisticFormula formula;

    private ChartLine(ChartStatistic statistic, ChartStatisticFormula formula) {
        this.statistic = statistic;
        this.formula = formula;
    }

    public static ChartLine forStatistic(ChartStatistic statistic) {
        return new ChartLine(statistic, null);
    }

    public static ChartLine forFormula(ChartStatisticFormula formula) {
        return new ChartLine(null, formula);
    }

    public boolean hasFormula() {
        return formula != null;
    }

    /** A line that carries nothing, used to leave an optional line unset. */
    public boolean isEmpty() {
        // A line counts as empty only when it has no formula and holds the null statistic.
        return formula == null && statistic == ChartStatistic.NULL_STATISTIC;
    }

    public ChartStatistic getStatistic() {
        return statistic;
    }

    public ChartStatisticFormula getFormula() {
        return formula;
    }

    /** The line's label: the formula's expression or the statistic's title. */
    public String getLabel() {
        return hasFormula() ? formula.getExpression() : statistic.getTitle();
    }

    public ChartAxis getChartAxis() {
        return hasFormula() ? formula.getChartAxis() : statistic.getChartAxis();
    }

    public Set<ChartStatistic> getStatistics() {
        if (hasFormula()) {
            return formula.getStatistics();
        }
        // An empty line reports no statistics, so the null statistic is never requested.
        return isEmpty() ? Set.of() : Set.of(statistic);
    }

    public double[] evaluate(ChartSeriesData data) {
        // Formula lines are computed from the series data; plain lines read the statistic's values
        // directly.
        return hasFormula() ? data.computeFormula(formula) : data.getValues(statistic);
    }

    @Override
    public String toString() {
        return getLabel();
    }

}
