/*
 * Builds the tournament counterpart of the bankroll chart: cumulative winnings in currency against
 * tournaments played, with an optional trend line. It follows the same steps as the hands chart,
 * building the domain axis, a decimating renderer and a currency axis, passing them to
 * ChartPanels.createEquityPlot, then adding the watermark, a white background and a fixed bottom
 * legend whose entries mirror the renderer's series colours.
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
import org.jetbrains.annotations.Nullable;

public class BankrollTournamentChart {

    public static JFreeChart createChart(DefaultXYDataset dataset, boolean showTrendLine) {
        NumberAxis domainAxis = new NumberAxis(Messages2.getMessage("bankrollchart.tournamentsplayed"));
        // Starts the tournament axis at the first plotted value rather than forcing zero into
        // view.
        domainAxis.setAutoRangeIncludesZero(false);

        XYPlot xyPlot = ChartPanels.createEquityPlot(dataset, domainAxis, createRenderer(showTrendLine), createAxis(), null);

        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
        PokerChartFactory.applyWatermark(xyPlot);
        chart.setBackgroundPaint(Color.WHITE);

        // Relies on the legend flag passed to the JFreeChart constructor being true; otherwise
        // getLegend would give null.
        styleLegend(chart.getLegend());
        xyPlot.setFixedLegendItems(createLegendItems(showTrendLine));

        return chart;
    }

    @Nullable
    private static LegendItemCollection createLegendItems(boolean showTrendLine) {
        LegendItemCollection result = new LegendItemCollection();
        Rectangle ellipse = new Rectangle(10, 10);
        result.add(new LegendItem(Messages2.getMessage("bankrollchart.totalwinnings"), null, null, null, ellipse, CustomChartBuilder.seriesColor1));
        if (showTrendLine) {
            result.add(new LegendItem(Messages2.getMessage("bankrollchart.trendline"), null, null, null, ellipse, CustomChartBuilder.translucentPaint));
        }
        return result;
    }

    private static NumberAxis createAxis() {
        NumberAxis numberAxis = new NumberAxis(null);

        // Zero stays in the range so a bankroll that never crosses it still shows where break-even
        // lies.
        numberAxis.setAutoRangeIncludesZero(true);
        numberAxis.setNumberFormatOverride(NumberFormats.currencyFormat(false));

        return numberAxis;
    }

    private static XYItemRenderer createRenderer(boolean showTrendLine) {
        XYItemRenderer rendererCurrency = new DecimatedLineRenderer();
        int index = 0;
        rendererCurrency.setSeriesPaint(index++, CustomChartBuilder.seriesColor1);
        // The trend line takes series index 1, so the dataset must add it right after the total
        // winnings series for it to get the translucent paint.
        if (showTrendLine) rendererCurrency.setSeriesPaint(index, CustomChartBuilder.translucentPaint);
        return rendererCurrency;
    }

    private static void styleLegend(LegendTitle legendTitle) {
        legendTitle.setPosition(RectangleEdge.BOTTOM);
        legendTitle.setItemLabelPadding(new RectangleInsets(2, 2, 2, 10));
        legendTitle.setWidth(10.0);
        legendTitle.setFrame(new LineBorder(Color.WHITE, new BasicStroke(), new RectangleInsets(2, 2, 10, 2)));
    }

}
