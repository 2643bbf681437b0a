/*
 * Builds a line chart of total winnings against tournaments played, with an optional second series
 * shown as a trend line when singleSeriesPlotMode is true. createBankrollChart makes the x axis,
 * the renderer and a currency y axis, hands them to ChartUtils2 to form the plot, then applies
 * fonts, watermark, legend styling, fixed legend items and the theme, in that order. The static
 * strokeWidth is re-read from preferences before each stroke is built, so a changed preference
 * affects the next chart created.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.ChartUtils2;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DecimatedLineRenderer;
import com.ixmemex.evlador.util.NumberFormats;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;

import org.jetbrains.annotations.Nullable;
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

public class BankrollChart {

    /**
     * Shared by all builder methods and overwritten from preferences each time a stroke is made,
     * so its initial value is only a starting default.
     */
    private static Double strokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);

    public static JFreeChart createBankrollChart(final DefaultXYDataset dataset, final boolean singleSeriesPlotMode) {
        // set up the axes
        NumberAxis xAxis = new NumberAxis(Translations.get("bankrollchart.tournamentsplayed"));
        // Lets the x range fit the tournament numbers actually present instead of being stretched
        // down to zero.
        xAxis.setAutoRangeIncludesZero(false);

        // set up the renderer
        XYItemRenderer renderer = createRenderer(singleSeriesPlotMode);

        // Series 0 (total winnings) always gets a stroke; series 1 is stroked only inside
        // createRenderer.
        strokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);
        renderer.setSeriesStroke(0, new BasicStroke(strokeWidth.floatValue()));

        XYPlot plot = ChartUtils2.createPlot(dataset, xAxis, renderer, createRangeAxis(), null);

        // Build chart
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        ChartFactory3.applyAxisFonts(chart);
        ChartFactory3.applyWatermark(plot);

        // Legend border and position are set before the items are fixed, and both changes act on
        // the same legend title.
        styleLegend(chart.getLegend());

        // Customize the legend
        LegendItemCollection legendItems = createLegendItems(singleSeriesPlotMode);
        // Fixed items replace the ones JFreeChart would derive from the dataset, so the legend
        // shows one or two entries whatever series the dataset holds.
        plot.setFixedLegendItems(legendItems);

        // Runs after every other styling step on the finished chart.
        ThemeManager.getInstance().applyThemeToChart(chart);

        return chart;
    }

    @Nullable
    private static LegendItemCollection createLegendItems(boolean singleSeriesPlotMode) {
        LegendItemCollection legendItems = new LegendItemCollection();
        // One 10 by 10 square is shared as the swatch shape of both entries.
        Rectangle shape = new Rectangle(10, 10);
        legendItems.add(new LegendItem(Translations.get("bankrollchart.totalwinnings"), null, null, null, shape, ChartFactory2.seriesOneColor));
        if (singleSeriesPlotMode) {
            legendItems.add(new LegendItem(Translations.get("bankrollchart.trendline"), null, null, null, shape, ChartFactory2.translucentFillPaint));
        }
        return legendItems;
    }

    private static NumberAxis createRangeAxis() {
        NumberAxis yAxis = new NumberAxis(null);
        // Keeps zero inside the range even when every winnings value has the same sign.
        yAxis.setAutoRangeIncludesZero(true);
        yAxis.setNumberFormatOverride(NumberFormats.getSymbolCurrencyFormat(false));
        return yAxis;
    }

    private static XYItemRenderer createRenderer(final boolean singleSeriesPlotMode) {
        XYItemRenderer renderer = new DecimatedLineRenderer();
        renderer.setSeriesPaint(0, ChartFactory2.seriesOneColor);
        // Series 1 is painted and stroked only in single-series mode; otherwise it keeps the
        // renderer's defaults.
        if (singleSeriesPlotMode) {
            renderer.setSeriesPaint(1, ChartFactory2.translucentFillPaint);
            strokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);
            renderer.setSeriesStroke(1, new BasicStroke(strokeWidth.floatValue()));
        }
        return renderer;
    }

    private static void styleLegend(LegendTitle legend) {
        legend.setPosition(RectangleEdge.BOTTOM);
        legend.setItemLabelPadding(new RectangleInsets(2, 2, 2, 10));
        // Sets the legend's width to 10 and draws a white frame whose stroke width follows the
        // same preference as the series lines.
        legend.setWidth(10);
        strokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);
        legend.setFrame(new LineBorder(Color.WHITE, new BasicStroke(strokeWidth.floatValue()), new RectangleInsets(2, 2, 10, 2)));
    }
}
