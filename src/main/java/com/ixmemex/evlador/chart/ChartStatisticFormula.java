/*
 * Wraps a generic Formula over ChartStatistic variables. parse stores the trimmed text and hands
 * the expression to Formula.parse with a resolver that maps names to statistics and statistics to
 * scales. It turns parse errors into ChartFormulaException. The scale of the result chooses the
 * chart axis, and evaluate computes the line's value at one point from a map of statistic values.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.formula.Formula;
import com.ixmemex.evlador.formula.FormulaException;
import com.ixmemex.evlador.formula.Scale;
import com.ixmemex.evlador.formula.ValueResolver;

import java.util.Map;
import java.util.Set;

/**
 * A custom chart line computed from chart statistics, written with their names, for example
 * "VPIP - PRE_FLOP_RAISE". Its axis follows from the scale of the result.
 */
public final class ChartStatisticFormula {

    /**
     * A single stateless resolver shared by every parse.
     */
    private static final ValueResolver<ChartStatistic> RESOLVER = new ValueResolver<>() {
        @Override
        public ChartStatistic parse(String name) {
            for (ChartStatistic statistic : ChartStatistic.values()) {
                // Names match case-insensitively, and the empty statistic can never be named. An
                // unknown name yields null.
                if (statistic != ChartStatistic.NULL_STATISTIC && statistic.name().equalsIgnoreCase(name)) {
                    return statistic;
                }
            }
            return null;
        }

        @Override
        public Scale scaleOf(ChartStatistic statistic) {
            return switch (statistic.getChartAxis()) {
                // Both percentage axes become a proportion, currency becomes money, and every
                // other axis becomes a plain number.
                case PERCENTAGE, ACCURATE_PERCENTAGE -> Scale.PROPORTION;
                case CURRENCY -> Scale.MONEY;
                default -> Scale.NUMBER;
            };
        }
    };

    private final String expression;
    private final Formula<ChartStatistic> formula;

    private ChartStatisticFormula(String expression, Formula<ChartStatistic> formula) {
        this.expression = expression;
        this.formula = formula;
    }

    public static ChartStatisticFormula parse(String expression) throws ChartFormulaException {
        try {
            // The stored expression is trimmed, but Formula.parse receives the untrimmed text.
            return new ChartStatisticFormula(expression.trim(), Formula.parse(expression, RESOLVER));
        } catch (FormulaException e) {
            // Only the message is carried over, not the cause.
            throw new ChartFormulaException(e.getMessage());
        }
    }

    /** The name a statistic is written with in formulas; null for the empty statistic. */
    public static String getStatisticName(ChartStatistic statistic) {
        return statistic == ChartStatistic.NULL_STATISTIC ? null : statistic.name();
    }

    public String getExpression() {
        return expression;
    }

    /**
     * The statistics the formula reads, which callers supply in the map passed to evaluate.
     */
    public Set<ChartStatistic> getStatistics() {
        return formula.getVariables();
    }

    public Scale getScale() {
        return formula.getScale();
    }

    public ChartAxis getChartAxis() {
        // Maps the scale back to an axis. A statistic on an ACCURATE_PERCENTAGE axis therefore
        // yields a PERCENTAGE line, and any scale that is neither proportion nor money yields
        // DOUBLE.
        return switch (getScale()) {
            case PROPORTION -> ChartAxis.PERCENTAGE;
            case MONEY -> ChartAxis.CURRENCY;
            default -> ChartAxis.DOUBLE;
        };
    }

    /** NaN when a statistic has no value at this point or a division is by zero. */
    public double evaluate(Map<ChartStatistic, Double> values) {
        try {
            return formula.evaluate(values);
        } catch (ArithmeticException e) {
            return Double.NaN;
        }
    }

    @Override
    public String toString() {
        return expression;
    }
}
