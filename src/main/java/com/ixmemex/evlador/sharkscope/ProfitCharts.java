/*
 * Builds JFreeChart charts from SharkScope player data: a cumulative profit line with pointer
 * annotations for timeline events, a restyled tournament chart, and a bare sparkline.
 * toProfitArrays turns the by-game ProfitDataPoint list into a two-row x/y array with a leading
 * origin point, and both the profit chart and the sparkline plot that array. createProfitChart
 * returns an empty watermarked plot with an explanatory subtitle when the player is not opted in,
 * and builds no series in that case. Each event annotation is placed at the coordinates of the
 * first data point whose first date equals the event date.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.chart.ChartFactory2;
import com.ixmemex.evlador.chart.PokerChartFactory;
import com.ixmemex.evlador.gui.ChartPanels;
import com.ixmemex.evlador.tournament.TournamentChartBuilder;
import com.ixmemex.evlador.util.DecimatedLineRenderer;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.ImmutableList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.DefaultXYDataset;

import static com.ixmemex.evlador.translations.Messages2.getMessage;

public class ProfitCharts {

    /**
     * Returns {x[], y[]} with size + 1 columns, where column 0 is the origin (0, 0) so every line
     * starts at zero profit. Profit is summed in a double running total, so y holds cumulative
     * profit, not per-point profit. Example: points with index 1 and 2 and profits 500 and -200
     * give x = [0, 1, 2] and y = [0, 5.0, 3.0]. An empty list yields the single point (0, 0).
     */
    private static double[][] toProfitArrays(ImmutableList<ProfitDataPoint> filters) {
        double[][] array = new double[2][filters.size() + 1];
        double[] x = array[0];
        double[] y = array[1];

        array[0][0] = 0;
        array[1][0] = 0;
        double total = 0;
        int i = 0;
        for (ProfitDataPoint filter : filters) {
            i++;
            x[i] = filter.getIndex();
            total += filter.getProfit();
            y[i] = total / 100.0; // cents to whole units
        }
        return array;
    }

    // =====================================================================================================
    //    Profit Line Chart
    // =====================================================================================================

    public static JFreeChart createProfitChart(SharkScopePlayerInfo playerInfo) {
        final boolean optedIn = playerInfo.getStatistics().isOptedIn();
        SharkScopeStatisticsGroup byGame = playerInfo.getByGame();

        // Without opt-in the plot has no dataset or axes, so the chart shows only the title,
        // watermark and the not-opted-in subtitle.
        if (!optedIn) {
            XYPlot categoryPlot = new XYPlot();
            JFreeChart chart = new JFreeChart(getMessage("playersummary.totalprofit"), JFreeChart.DEFAULT_TITLE_FONT, categoryPlot, true);
            chart.setBackgroundPaint(Color.WHITE);
            PokerChartFactory.applyWatermark(categoryPlot);
            chart.addSubtitle(new TextTitle(getMessage("sharkscope.playerstatus.notoptedin")));
            return chart;
        }

        // The annotation loop below reads this same array, offset by one column because of the
        // origin point.
        double[][] series = toProfitArrays(byGame.getFilters());

        DefaultXYDataset xyDataset = new DefaultXYDataset();
        xyDataset.addSeries(getMessage("hud.statistics.profit"), series);

        NumberAxis xAxis = new NumberAxis(getMessage("bankrollchart.tournamentsplayed"));
        xAxis.setAutoRangeIncludesZero(false);
        xAxis.setNumberFormatOverride(NumberFormats.dashIntegerFormat());

        XYItemRenderer renderer1 = new DecimatedLineRenderer();
        renderer1.setSeriesPaint(0, ChartFactory2.seriesOneColor);
        renderer1.setSeriesPaint(1, ChartFactory2.seriesTwoColor);
        renderer1.setSeriesPaint(2, ChartFactory2.seriesThreeColor);

        NumberAxis yAxis1 = new NumberAxis(null);
        // Forcing zero into the range keeps the red zero baseline in view even when all profit is
        // positive or all negative.
        yAxis1.setAutoRangeIncludesZero(true);
        yAxis1.setNumberFormatOverride(NumberFormats.preferredCurrencyFormat(false));

        XYPlot xyPlot = new XYPlot(xyDataset, xAxis, yAxis1, renderer1);
        xyPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
        xyPlot.setRangeZeroBaselinePaint(Color.RED);
        xyPlot.setRangeZeroBaselineVisible(true);
        xyPlot.addRangeMarker(ChartPanels.createBackgroundMarker(), Layer.BACKGROUND);
        xyPlot.setOrientation(PlotOrientation.VERTICAL);
        xyPlot.setFixedLegendItems(null);
        PokerChartFactory.applyWatermark(xyPlot);

        // For each event, only the first data point with an equal first date gets an annotation;
        // events with no matching date get none. Index j + 1 skips the origin column, and it
        // assumes getFilters returns the same points in the same order as were used to build
        // series.
        for (TimelineEvent event : playerInfo.getEvents()) {
            ImmutableList<ProfitDataPoint> filters = byGame.getFilters();
            for (int j = 0; j < filters.size(); j++) {
                ProfitDataPoint filter = filters.get(j);
                if (event.getDate().equals(filter.getFirstDate())) {
                    xyPlot.addAnnotation(createAnnotation(event, series[0][j + 1], series[1][j + 1]));
                    break;
                }
            }
        }

        JFreeChart chart = new JFreeChart(getMessage("playersummary.totalprofit"), JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);
        chart.setBackgroundPaint(Color.WHITE);
        // The legend exists because the chart was created with the legend flag set to true.
        LegendTitle legend = chart.getLegend();
        legend.setPosition(RectangleEdge.BOTTOM);
        legend.setItemLabelPadding(new RectangleInsets(2, 2, 2, 10));
        legend.setWidth(10);
        legend.setFrame(new LineBorder(Color.WHITE, new BasicStroke(), new RectangleInsets(2, 2, 10, 2)));

        return chart;
    }

    /**
     * Builds a pointer labelled with the event's currency symbol at (x, y). The tooltip shows the
     * prize, which is treated as cents and divided by 100, formatted with the currency format for
     * that symbol, along with tournament name, network, position and entrants.
     */
    private static XYPointerAnnotation createAnnotation(TimelineEvent event, double x, double y) {
        String currencySymbol = currencySymbol(event.getCurrency());

        XYPointerAnnotation xyPointerAnnotation = new XYPointerAnnotation(currencySymbol, x, y, 1.5 * Math.PI);
        xyPointerAnnotation.setTipRadius(5);
        xyPointerAnnotation.setBaseRadius(20);
        xyPointerAnnotation.setFont(new Font("SansSerif", Font.PLAIN, 9));
        xyPointerAnnotation.setArrowPaint(Color.BLUE);
        xyPointerAnnotation.setPaint(Color.BLACK);
        xyPointerAnnotation.setTextAnchor(TextAnchor.BASELINE_CENTER);
        String format = NumberFormats.currencyFormatForSymbol(currencySymbol).format(event.getPrize() / 100.0);
        xyPointerAnnotation.setToolTipText(getMessage("sharkscope.chart.tooltip", format, event.getTournamentName(), event.getNetwork(), event.getPosition(), event.getEntrants()));
        return xyPointerAnnotation;
    }

    /**
     * Maps EUR and USD to their symbols and returns any other code unchanged, so unknown
     * currencies are labelled by their code. A null currency throws NullPointerException, because
     * switching on a null String does so.
     */
    public static String currencySymbol(String currency) {
        switch (currency) {
            case "EUR":
                return "\u20ac";
            case "USD":
                return "$";
            default:
                return currency;
        }
    }

    // =====================================================================================================
    //    Style Chart
    // =====================================================================================================

    public static JFreeChart createStyledChart(SharkScopePlayerInfo tournamentStatistics, Color bgColor) {
        // Reuses the tournament chart and only strips gridlines and sets the background.
        // getCategoryPlot requires the built chart to have a category plot.
        JFreeChart chart = TournamentChartBuilder.createChart(tournamentStatistics.getTournaments());
        CategoryPlot plot = chart.getCategoryPlot();
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);
        chart.setBackgroundPaint(bgColor);
        return chart;
    }

    // =====================================================================================================
    //    Sparkline
    // =====================================================================================================

    public static JFreeChart createSparklineChart(SharkScopePlayerInfo playerInfo, Color bgColor) {
        // Plots the same cumulative data as createProfitChart, but without the opt-in check or
        // annotations. Both axes are hidden, and the white line and white zero baseline are drawn
        // over bgColor.
        SharkScopeStatisticsGroup byGame = playerInfo.getByGame();
        double[][] series = toProfitArrays(byGame.getFilters());

        DefaultXYDataset xyDataset = new DefaultXYDataset();
        xyDataset.addSeries("Profit", series);

        NumberAxis xAxis = new NumberAxis(null);
        xAxis.setVisible(false);

        XYItemRenderer renderer1 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES);
        renderer1.setSeriesPaint(0, Color.WHITE);


        NumberAxis yAxis1 = new NumberAxis(null);
        yAxis1.setVisible(false);

        XYPlot xyPlot = new XYPlot(xyDataset, xAxis, yAxis1, renderer1);
        xyPlot.setBackgroundPaint(bgColor);
        xyPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
        xyPlot.setRangeZeroBaselinePaint(Color.WHITE);
        xyPlot.setRangeZeroBaselineVisible(true);
        xyPlot.setOrientation(PlotOrientation.VERTICAL);
        xyPlot.setFixedLegendItems(null);

        // No title and no legend, so the line fills the whole chart area.
        final JFreeChart chart = new JFreeChart(null, null, xyPlot, false);
        chart.setBackgroundPaint(bgColor);
        return chart;
    }
}
