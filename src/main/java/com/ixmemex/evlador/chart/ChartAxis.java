/*
 * Lists the value formats a chart axis can use. Each constant supplies a tooltip generator and a
 * NumberFormat, and maps to a formula Scale. scale() and forScale are not inverses, because
 * forScale picks one constant per scale: ACCURATE_PERCENTAGE goes to PROPORTION but comes back as
 * PERCENTAGE, and INTEGER goes to NUMBER but comes back as DOUBLE.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.formula.Scale;
import com.ixmemex.evlador.util.NumberFormats;

import java.text.NumberFormat;

import org.jfree.chart.labels.XYToolTipGenerator;

public enum ChartAxis {
    PERCENTAGE {

        @Override
        public XYToolTipGenerator getToolTipGenerator() {
            return ChartTooltips.integerPercentXYToolTipGenerator();
        }

        @Override
        public NumberFormat getFormat(boolean tournamentHistogram) {
            return NumberFormats.getIntegerPercentFormat(true);
        }

    },
    ACCURATE_PERCENTAGE {

        @Override
        public XYToolTipGenerator getToolTipGenerator() {
            return ChartTooltips.twoDecimalPercentXYToolTipGenerator();
        }

        @Override
        public NumberFormat getFormat(boolean tournamentHistogram) {
            return NumberFormats.getTwoDecimalPercentFormat(true);
        }

    },
    CURRENCY {

        @Override
        public XYToolTipGenerator getToolTipGenerator() {
            return ChartTooltips.currencyXYToolTipGenerator();
        }

        @Override
        public NumberFormat getFormat(boolean tournamentHistogram) {
            // Tournament histograms show chip amounts, so the currency axis switches to the chip
            // format.
            if (tournamentHistogram) {
                return NumberFormats.getTournamentChipFormat();
            }
            return NumberFormats.getSymbolCurrencyFormat(false);
        }

    },
    INTEGER {

        @Override
        public XYToolTipGenerator getToolTipGenerator() {
            return ChartTooltips.integerXYToolTipGenerator();
        }

        @Override
        public NumberFormat getFormat(boolean tournamentHistogram) {
            return NumberFormats.getIntegerDashFormat();
        }

    },
    DOUBLE {

        @Override
        public XYToolTipGenerator getToolTipGenerator() {
            return ChartTooltips.twoDecimalXYToolTipGenerator();
        }

        @Override
        public NumberFormat getFormat(boolean tournamentHistogram) {
            return NumberFormats.getTwoDecimalNumberFormat();
        }

    };

    public abstract XYToolTipGenerator getToolTipGenerator();

    /**
     * Every constant except CURRENCY ignores tournamentHistogram.
     */
    public abstract NumberFormat getFormat(boolean tournamentHistogram);

    public Scale scale() {
        return switch (this) {
            case CURRENCY -> Scale.MONEY;
            case PERCENTAGE, ACCURATE_PERCENTAGE -> Scale.PROPORTION;
            case INTEGER, DOUBLE -> Scale.NUMBER;
        };
    }

    public static ChartAxis forScale(Scale scale) {
        return switch (scale) {
            case MONEY -> CURRENCY;
            case PROPORTION -> PERCENTAGE;
            // DIMENSIONLESS has no axis of its own and shares the two-decimal format with NUMBER.
            case NUMBER, DIMENSIONLESS -> DOUBLE;
        };
    }

}
