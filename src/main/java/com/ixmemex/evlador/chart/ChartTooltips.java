/*
 * Factory methods for JFreeChart tooltip generators that share one HTML template and differ only
 * in the number format used for the value. The XY generators also pass a date format for the x
 * value; the category generators format only the value. Each call returns a new generator.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.util.NumberFormats;

import java.text.SimpleDateFormat;

import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;

public class ChartTooltips {

    /**
     * In JFreeChart's generators {0} is the series key, {1} the x value or category and {2} the y
     * value, so the category or x shows on the first line in blue and the series name with the
     * bold value on the second, padded with non-breaking spaces.
     */
    public static final String TOOLTIP_FORMAT =
            "<html>&nbsp;<font color=\"blue\">{1}</font>&nbsp;<br>&nbsp;{0}: <b>{2}</b>&nbsp;";

    /**
     * The x value is rendered with the default-locale date instance, so XY tooltips show x as a
     * date.
     */
    public static XYToolTipGenerator integerPercentXYToolTipGenerator() {
        return new StandardXYToolTipGenerator(
                TOOLTIP_FORMAT, SimpleDateFormat.getDateInstance(), NumberFormats.getIntegerPercentFormat(true)
        );
    }

    public static XYToolTipGenerator twoDecimalPercentXYToolTipGenerator() {
        return new StandardXYToolTipGenerator(
                TOOLTIP_FORMAT, SimpleDateFormat.getDateInstance(), NumberFormats.getTwoDecimalPercentFormat(true)
        );
    }

    public static XYToolTipGenerator currencyXYToolTipGenerator() {
        return new StandardXYToolTipGenerator(
                TOOLTIP_FORMAT, SimpleDateFormat.getDateInstance(), NumberFormats.getSymbolCurrencyFormat(false)
        );
    }

    public static XYToolTipGenerator integerXYToolTipGenerator() {
        return new StandardXYToolTipGenerator(
                TOOLTIP_FORMAT, SimpleDateFormat.getDateInstance(), NumberFormats.getIntegerDashFormat()
        );
    }

    public static XYToolTipGenerator twoDecimalXYToolTipGenerator() {
        return new StandardXYToolTipGenerator(
                TOOLTIP_FORMAT, SimpleDateFormat.getDateInstance(), NumberFormats.getTwoDecimalNumberFormat()
        );
    }

    /**
     * Category variants drop the date format, since the category key is printed as it is.
     */
    public static CategoryToolTipGenerator integerCategoryToolTipGenerator() {
        return new StandardCategoryToolTipGenerator(
                TOOLTIP_FORMAT, NumberFormats.getIntegerDashFormat()
        );
    }

    public static CategoryToolTipGenerator currencyCategoryToolTipGenerator() {
        return new StandardCategoryToolTipGenerator(
                TOOLTIP_FORMAT, NumberFormats.getSymbolCurrencyFormat(false)
        );
    }

    public static CategoryToolTipGenerator integerPercentCategoryToolTipGenerator() {
        return new StandardCategoryToolTipGenerator(
                TOOLTIP_FORMAT, NumberFormats.getIntegerPercentFormat(true)
        );
    }

    // The category generators under the names the tournaments by date charts use.

    public static CategoryToolTipGenerator integerTooltipGenerator() {
        // The three methods below delegate unchanged, returning the same kind of generator as
        // their targets.
        return integerCategoryToolTipGenerator();
    }

    public static CategoryToolTipGenerator currencyTooltipGenerator() {
        return currencyCategoryToolTipGenerator();
    }

    public static CategoryToolTipGenerator percentTooltipGenerator() {
        return integerPercentCategoryToolTipGenerator();
    }

    /**
     * Two-decimal number format, with no alias method.
     */
    public static CategoryToolTipGenerator twoDecimalCategoryToolTipGenerator() {
        return new StandardCategoryToolTipGenerator(
                TOOLTIP_FORMAT, NumberFormats.getTwoDecimalNumberFormat()
        );
    }
}
