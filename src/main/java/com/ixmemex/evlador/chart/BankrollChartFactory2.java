/*
 * Builds the bankroll line chart from an XY dataset the caller has prepared. createChart makes a
 * hands-played domain axis, takes a renderer and a range axis built from the option flags, and
 * passes all three to a shared plot builder. It then applies fonts, a watermark, legend styling,
 * fixed legend items and the theme. The renderer's series colours and the legend items follow the
 * same flags in the same order: total winnings, then showdown and non-showdown, then the trend
 * line. The dataset's series must be added in that order for colours and labels to line up.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.ChartUtils2;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DecimatedLineRenderer;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.xy.DefaultXYDataset;

public class BankrollChartFactory2 {
    /**
     * Creates a new {@link JFreeChart} instance for a bankroll chart.
     *
     * @return The bankroll chart.
     */
    public static JFreeChart createChart(DefaultXYDataset dataset, boolean isTightRange, boolean showTrendLine, boolean abbreviateCurrency) {
        NumberAxis domainAxis = new NumberAxis(Translations.get("bankrollchart.handsplayed"));
        // Zero is not forced into the hand-count range, so the axis fits the data's own span.
        domainAxis.setAutoRangeIncludesZero(false);
        XYItemRenderer renderer = createRenderer(isTightRange, showTrendLine);
        NumberAxis rangeAxis = createAxis(abbreviateCurrency);
        XYPlot plot = ChartUtils2.createPlot(dataset, domainAxis, renderer, rangeAxis, null);
        // The null title leaves the chart untitled. The final true creates the LegendTitle that is
        // fetched and styled below.
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        ChartFactory3.applyAxisFonts(chart);
        ChartFactory3.applyWatermark(plot);

        LegendTitle legend = chart.getLegend();
        styleLegend(legend);

        // Fixed items replace the legend JFreeChart would derive from the dataset's series, so the
        // labels come from translations and the swatches match the renderer's colours.
        LegendItemCollection legendItemCollection = createLegend(isTightRange, showTrendLine);
        plot.setFixedLegendItems(legendItemCollection);
        ThemeManager.getInstance().applyThemeToChart(chart);
        return chart;
    }


    /**
     * Mirrors createRenderer entry for entry, so legend item i carries the colour of series i. For
     * example, with isTightRange false and showTrendLine true the items are total winnings and
     * trend line, matching series 0 and 1. Every item uses the same 10 by 10 square as its shape.
     */
    private static LegendItemCollection createLegend(boolean isTightRange, boolean showTrendLine) {
        LegendItemCollection lic = new LegendItemCollection();
        Rectangle box = new Rectangle(10, 10);
        LegendItem blockOne = new LegendItem(Translations.get("bankrollchart.totalwinnings"), null, null, null, box, ChartFactory2.seriesOneColor);
        lic.add(blockOne);
        if (isTightRange) {
            LegendItem blockTwo = new LegendItem(Translations.get("bankrollchart.showdownwinnings"), null, null, null, box, ChartFactory2.seriesTwoColor);
            lic.add(blockTwo);
            LegendItem blockThree = new LegendItem(Translations.get("bankrollchart.nonshowdownwinnings"), null, null, null, box, ChartFactory2.seriesThreeColor);
            lic.add(blockThree);
        }
        if (showTrendLine) {
            LegendItem blockFour = new LegendItem(Translations.get("bankrollchart.trendline"), null, null, null, box, ChartFactory2.translucentFillPaint);
            lic.add(blockFour);
        }
        return lic;
    }


    private static NumberAxis createAxis(boolean abbreviateCurrency) {
        NumberAxis axis = new NumberAxis(null);
        // With abbreviation on, no format override is set, so ticks keep NumberAxis's default
        // format and the range is fitted to the data. Otherwise ticks use the symbol currency
        // format and zero always stays on the axis.
        if (abbreviateCurrency) {
            axis.setAutoRangeIncludesZero(false);
        } else {
            axis.setAutoRangeIncludesZero(true);
            axis.setNumberFormatOverride(NumberFormats.getSymbolCurrencyFormat(false));
        }
        return axis;
    }


    private static XYItemRenderer createRenderer(boolean isTightRange, boolean showTrendLine) {
        XYItemRenderer renderer = new DecimatedLineRenderer();
        // count advances with each colour assigned, so the trend line's colour lands at index 1
        // without the tight-range series and at index 3 with them.
        int count = 0;
        renderer.setSeriesPaint(count++, ChartFactory2.seriesOneColor);
        if (isTightRange) {
            renderer.setSeriesPaint(count++, ChartFactory2.seriesTwoColor);
            renderer.setSeriesPaint(count++, ChartFactory2.seriesThreeColor);
        }
        if (showTrendLine) {
            // No increment is needed here because the trend line is always the last series.
            renderer.setSeriesPaint(count, ChartFactory2.translucentFillPaint);
        }
        return renderer;
    }


    private static void styleLegend(LegendTitle legend) {
        legend.setPosition(RectangleEdge.BOTTOM);
        // The extra right-hand padding separates neighbouring legend entries.
        legend.setItemLabelPadding(new RectangleInsets(2.0, 2.0, 2.0, 10.0));
        legend.setWidth(10.0);
        // A white line frame with a deeper bottom inset surrounds the legend below the plot.
        LineBorder border = new LineBorder(Color.WHITE, new BasicStroke(),
                new RectangleInsets(2.0, 2.0, 10.0, 2.0));
        legend.setFrame(border);
    }
}
