/*
 * Builds a line chart of cumulative poker winnings against hands played, with optional showdown
 * and non-showdown series and a trend line. createChart makes the axes and a decimating renderer,
 * hands them to ChartPanels.createEquityPlot, then wraps the plot in a JFreeChart, adds the
 * watermark and replaces the automatic legend with a fixed one. The renderer colours and the fixed
 * legend entries follow the same two flags in the same order, so they match as long as the
 * dataset's series follow that order too.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.gui.ChartPanels;
import com.ixmemex.evlador.translations.Messages2;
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

public class BankrollHandsChart {

    public static JFreeChart createChart(DefaultXYDataset dataset, boolean showShowdownWinnings, boolean showTrendLine, boolean showWinningsInBigBlinds) {
        NumberAxis domainAxis = new NumberAxis(Messages2.getMessage("bankrollchart.handsplayed"));
        // Lets the hand axis start at the first plotted hand instead of being stretched down to
        // zero.
        domainAxis.setAutoRangeIncludesZero(false);

        XYPlot xyPlot = ChartPanels.createEquityPlot(dataset, domainAxis, createRenderer(showShowdownWinnings, showTrendLine), createAxis(showWinningsInBigBlinds), null);

        // The legend flag must stay true: getLegend below returns the LegendTitle built here, and
        // styleLegend would fail on null otherwise.
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
        PokerChartFactory.applyWatermark(xyPlot);
        chart.setBackgroundPaint(Color.WHITE);

        styleLegend(chart.getLegend());
        // Fixed items replace the entries the plot would derive from the dataset, so the legend
        // shows these translated labels and colours rather than the dataset's series keys.
        xyPlot.setFixedLegendItems(createLegendItems(showShowdownWinnings, showTrendLine));

        return chart;
    }

    private static LegendItemCollection createLegendItems(boolean showShowdownWinnings, boolean showTrendLine) {
        LegendItemCollection result = new LegendItemCollection();
        Rectangle ellipse = new Rectangle(10, 10);
        result.add(new LegendItem(Messages2.getMessage("bankrollchart.totalwinnings"), null, null, null, ellipse, CustomChartBuilder.seriesColor1));
        if (showShowdownWinnings) {
            result.add(new LegendItem(Messages2.getMessage("bankrollchart.showdownwinnings"), null, null, null, ellipse, CustomChartBuilder.seriesColor2));
            result.add(new LegendItem(Messages2.getMessage("bankrollchart.nonshowdownwinnings"), null, null, null, ellipse, CustomChartBuilder.seriesColor3));
        }
        if (showTrendLine) {
            result.add(new LegendItem(Messages2.getMessage("bankrollchart.trendline"), null, null, null, ellipse, CustomChartBuilder.translucentPaint));
        }
        return result;
    }

    /**
     * Currency amounts keep zero in range and get a currency format; in big blinds the default
     * number format is kept and the range fits the data alone.
     */
    private static NumberAxis createAxis(boolean winningsInBigBlinds) {
        NumberAxis numberAxis = new NumberAxis(null);
        if (!winningsInBigBlinds) {
            numberAxis.setAutoRangeIncludesZero(true);
            numberAxis.setNumberFormatOverride(NumberFormats.currencyFormat(false));
        } else {
            numberAxis.setAutoRangeIncludesZero(false);
        }
        return numberAxis;
    }

    private static XYItemRenderer createRenderer(boolean showShowdownWinnings, boolean showTrendLine) {
        XYItemRenderer rendererCurrency = new DecimatedLineRenderer();
        // Series indexes follow dataset order: total winnings is 0, then showdown 1 and
        // non-showdown 2 when shown, then the trend line. With only the trend line enabled it
        // takes index 1, with both flags on it takes index 3.
        int index = 0;
        rendererCurrency.setSeriesPaint(index++, CustomChartBuilder.seriesColor1);
        if (showShowdownWinnings) {
            rendererCurrency.setSeriesPaint(index++, CustomChartBuilder.seriesColor2);
            rendererCurrency.setSeriesPaint(index++, CustomChartBuilder.seriesColor3);
        }
        if (showTrendLine) {
            rendererCurrency.setSeriesPaint(index, CustomChartBuilder.translucentPaint);
        }
        return rendererCurrency;
    }

    private static void styleLegend(LegendTitle legendTitle) {
        legendTitle.setPosition(RectangleEdge.BOTTOM);
        // Insets are top, left, bottom, right; the 10 on the right spaces legend entries apart.
        legendTitle.setItemLabelPadding(new RectangleInsets(2, 2, 2, 10));
        legendTitle.setWidth(10.0);
        legendTitle.setFrame(new LineBorder(Color.WHITE, new BasicStroke(), new RectangleInsets(2, 2, 10, 2)));
    }
}
