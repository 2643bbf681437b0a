/*
 * Supplies JFreeChart tooltip generators that share one two-line HTML layout and differ only in
 * how the value is formatted. XY variants also format the x value as a date, so their charts are
 * expected to use millisecond time values on the domain axis.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.util.NumberFormats;

import java.text.SimpleDateFormat;

import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;

public class TooltipGenerators {

    /**
     * In JFreeChart's standard generators {0} is the series name, {1} the x value or category and
     * {2} the y value, so the tooltip shows the date or category in blue above the series name and
     * bold value.
     */
    public static final String TOOLTIP_FORMAT = "<html>" +
            "&nbsp;<font color=\"blue\">{1}</font>&nbsp;" +
            "<br>" +
            "&nbsp;{0}: <b>{2}</b>&nbsp;";

    public static XYToolTipGenerator createXYTooltip() {
        return new StandardXYToolTipGenerator(TOOLTIP_FORMAT,
                SimpleDateFormat.getDateInstance(),
                NumberFormats.optionalPercentFormat(true));
    }

    public static XYToolTipGenerator createXYTooltipSigned() {
        return new StandardXYToolTipGenerator(TOOLTIP_FORMAT,
                SimpleDateFormat.getDateInstance(),
                NumberFormats.twoDecimalPercentFormat(true));
    }

    public static XYToolTipGenerator createXYTooltipUnsigned() {
        return new StandardXYToolTipGenerator(TOOLTIP_FORMAT,
                SimpleDateFormat.getDateInstance(),
                NumberFormats.currencyFormat(false));
    }

    /**
     * Uses the same dashIntegerFormat as the value axis of createXYChart, whose renderer attaches
     * this generator to series 0.
     */
    public static XYToolTipGenerator createXYTooltipDefault() {
        return new StandardXYToolTipGenerator(TOOLTIP_FORMAT,
                SimpleDateFormat.getDateInstance(),
                NumberFormats.dashIntegerFormat());
    }

    public static XYToolTipGenerator createXYTooltipAlt() {
        return new StandardXYToolTipGenerator(TOOLTIP_FORMAT,
                SimpleDateFormat.getDateInstance(),
                NumberFormats.twoDecimalFormat());
    }

    public static CategoryToolTipGenerator createCategoryTooltip() {
        // Category tooltips take only a value formatter; {1} is shown as the category key.
        return new StandardCategoryToolTipGenerator(TOOLTIP_FORMAT, NumberFormats.dashIntegerFormat());
    }

    public static CategoryToolTipGenerator createCategoryTooltipUnsigned() {
        return new StandardCategoryToolTipGenerator(TOOLTIP_FORMAT, NumberFormats.currencyFormat(false));
    }

    public static CategoryToolTipGenerator createCategoryTooltipSigned() {
        return new StandardCategoryToolTipGenerator(TOOLTIP_FORMAT, NumberFormats.optionalPercentFormat(true));
    }

    public static CategoryToolTipGenerator createCategoryTooltipAlt() {
        return new StandardCategoryToolTipGenerator(TOOLTIP_FORMAT, NumberFormats.twoDecimalFormat());
    }
}
