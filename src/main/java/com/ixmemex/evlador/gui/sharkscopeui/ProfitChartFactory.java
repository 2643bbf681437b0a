/*
 * Builds JFreeChart charts from SharkScope player data: a full cumulative-profit line chart with
 * result annotations, a themed tournament bar chart, and a bare sparkline. Both line charts share
 * the series from toSeriesArrays, which turns the per-game profit points into a running total that
 * starts at the origin. createProfitChart then matches each timeline event to a profit point by
 * date and pins an annotation at that point's coordinates through createAnnotation and
 * currencySymbol. The bar chart delegates to TournamentChartFactory and only adjusts gridlines and
 * theme.
 */
package com.ixmemex.evlador.gui.sharkscopeui;

import com.ixmemex.evlador.chart.ChartFactory2;
import com.ixmemex.evlador.chart.ChartFactory3;
import com.ixmemex.evlador.gui.ChartUtils2;
import com.ixmemex.evlador.gui.tournamentchart.TournamentChartFactory;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.sharkscope.ProfitDataPoint;
import com.ixmemex.evlador.sharkscope.SharkScopeStatisticsGroup;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.sharkscope.TimelineEvent;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DecimatedLineRenderer;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.ImmutableList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Marker;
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

public class ProfitChartFactory {

    /**
     * Returns two rows of length n+1: row 0 holds each point's index as x, and row 1 holds the
     * running profit sum divided by 100. An extra (0,0) comes first so the line starts at the
     * origin. For profits 150 then -50 at indices 1 and 2, the rows are {0,1,2} and {0,1.5,1.0}.
     * An empty list gives just the origin.
     */
    private static double[][] toSeriesArrays(ImmutableList<ProfitDataPoint> items) {
        double[][] series = new double[2][items.size() + 1];
        series[0][0] = 0;
        series[1][0] = 0;

        int index = 0;
        double cumulativeProfit = 0;
        for (ProfitDataPoint el : items) {
            index++;
            series[0][index] = el.getIndex();
            cumulativeProfit += el.getProfit();
            series[1][index] = (cumulativeProfit / 100);
        }

        return series;
    }

    /**
     * When the statistics are not opted in, returns an empty plot with a subtitle instead of data.
     * Otherwise it builds, annotates and themes the line chart. The data-point list is read twice,
     * once for the series and once for matching events, and the annotation step depends on the
     * series having the leading origin entry.
     */
    public static JFreeChart createProfitChart(SharkScopePlayerInfo playerInfo) {

        // check if user is opted in
        if (!playerInfo.getStatistics().isOptedIn()) {

            // create default plot
            XYPlot plot = new XYPlot();

            // create chart
            JFreeChart chart = new JFreeChart(Translations.translate("playersummary.totalprofit"),
                    JFreeChart.DEFAULT_TITLE_FONT, plot, true);

            ChartFactory3.applyWatermark(plot);

            TextTitle subTitle = new TextTitle(Translations.translate("sharkscope.playerstatus.notoptedin"));
            chart.addSubtitle(subTitle);
            ThemeManager.getInstance().applyThemeToChart(chart);
            return chart;
        }

        SharkScopeStatisticsGroup byGame = playerInfo.getByGame();
        double[][] series = toSeriesArrays(byGame.getFilters());

        DefaultXYDataset firstPlayerProfit = new DefaultXYDataset();
        firstPlayerProfit.addSeries(Translations.translate("hud.statistics.profit"), series);

        // Despite its name, this axis is passed to the plot as the domain (horizontal) axis and
        // shows x values as integers.
        NumberAxis yAxis = new NumberAxis(Translations.translate("bankrollchart.tournamentsplayed"));
        yAxis.setAutoRangeIncludesZero(false);
        NumberFormat integerFormat = NumberFormats.getIntegerDashFormat();
        yAxis.setNumberFormatOverride(integerFormat);

        XYItemRenderer xyItemRenderer = new DecimatedLineRenderer();
        xyItemRenderer.setSeriesPaint(0, ChartFactory2.seriesOneColor);
        xyItemRenderer.setSeriesPaint(1, ChartFactory2.seriesTwoColor);
        xyItemRenderer.setSeriesPaint(2, ChartFactory2.seriesThreeColor);

        // Range (vertical) axis for the running profit. Zero always stays in range, so the red
        // zero baseline is visible.
        NumberAxis valueAxis = new NumberAxis(null);
        valueAxis.setAutoRangeIncludesZero(true);

        NumberFormat currencyFormat = NumberFormats.getPreferenceCurrencyFormat(false);
        valueAxis.setNumberFormatOverride(currencyFormat);

        XYPlot plot = new XYPlot(firstPlayerProfit, yAxis, valueAxis, xyItemRenderer);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
        plot.setRangeZeroBaselinePaint(Color.RED);
        plot.setRangeZeroBaselineVisible(true);

        Marker backgroundMarker = ChartUtils2.createBackgroundMarker();
        plot.addRangeMarker(backgroundMarker, Layer.BACKGROUND);

        plot.setOrientation(PlotOrientation.VERTICAL);
        // Passing null lets the legend come from the dataset's series again.
        plot.setFixedLegendItems(null);

        ChartFactory3.applyWatermark(plot);

        // build tournament annotations
        ImmutableList<TimelineEvent> timelineEvents = playerInfo.getEvents();
        // For every event, scans the points for the first one whose first date equals the event
        // date; an event with no match gets no annotation. Point index i sits at series column i+1
        // because column 0 is the origin, so the third point (i=2) is drawn from column 3.
        for (TimelineEvent timelineEvent : timelineEvents) {
            // find matching profit data point by date
            for (int index = 0; index < byGame.getFilters().size(); index++) {
                ProfitDataPoint dataPoint = byGame.getFilters().get(index);
                if (timelineEvent.getDate().equals(dataPoint.getFirstDate())) {
                    // place marker
                    XYPointerAnnotation annotation = createAnnotation(timelineEvent, series[0][index + 1], series[1][index + 1]);

                    plot.addAnnotation(annotation);
                    break;
                }
            }
        }


        JFreeChart chart = new JFreeChart(Translations.translate("playersummary.totalprofit"),
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        // The legend exists because the chart was created with the legend enabled; here it is
        // moved below the plot and framed.
        LegendTitle legend = chart.getLegend();
        legend.setPosition(RectangleEdge.BOTTOM);
        legend.setItemLabelPadding(new RectangleInsets(2, 2, 2, 10));
        legend.setWidth(10);
        legend.setFrame(new LineBorder(Color.WHITE, new BasicStroke(), new RectangleInsets(2, 2, 10, 2)));

        ThemeManager.getInstance().applyThemeToChart(chart);

        return chart;
    }

    private static XYPointerAnnotation createAnnotation(final TimelineEvent timelineEvent, double x, double y) {
        String currencyCode = timelineEvent.getCurrency();
        String symbol = currencySymbol(currencyCode);
        String label = symbol;

        // pointer angle of 270 degrees, in radians
        XYPointerAnnotation annotation = new XYPointerAnnotation(label, x, y, 4.71238898038469);
        annotation.setTipRadius(5);
        annotation.setBaseRadius(20);
        annotation.setFont(new Font("SansSerif", Font.PLAIN, 9));
        annotation.setArrowPaint(Color.BLUE);
        annotation.setPaint(Color.BLACK);
        annotation.setTextAnchor(TextAnchor.BASELINE_CENTER);
        NumberFormat currencyFormat = NumberFormats.getCurrencyFormat(symbol);
        // The prize is divided by 100.0 for display, so 2550 is formatted as 25.50 in the event's
        // currency.
        String text = currencyFormat.format(timelineEvent.getPrize() / 100.0);
        annotation.setToolTipText(Translations.translate("sharkscope.chart.tooltip", text, timelineEvent.getTournamentName(), timelineEvent.getNetwork(), timelineEvent.getPosition(), timelineEvent.getEntrants()));
        return annotation;
    }

    /**
     * Maps EUR and USD to their symbols and returns any other code unchanged, so GBP stays GBP. A
     * null code throws NullPointerException from the string switch.
     */
    public static String currencySymbol(String currencyCode) {
        switch (currencyCode) {
            case "EUR":
                return "€";

            case "USD":
                return "$";

            default:
                return currencyCode;
        }
    }

    /**
     * Reuses the shared tournament bar chart, hides both sets of grid lines and applies the theme
     * with the given background.
     */
    public static JFreeChart createBarChart(SharkScopePlayerInfo playerInfo, Color backgroundColor) {
        JFreeChart barChart = TournamentChartFactory.createTournamentChart(playerInfo.getTournamentResults());

        CategoryPlot categoryPlot = (CategoryPlot) barChart.getPlot();

        categoryPlot.setDomainGridlinesVisible(false);
        categoryPlot.setRangeGridlinesVisible(false);

        ThemeManager.getInstance().applyThemeToChartWithBackground(barChart, backgroundColor);

        return barChart;
    }

    /**
     * Minimal line chart of the same running profit, with both axes hidden, a white line and no
     * title or legend. Only a white zero baseline is kept for reference.
     */
    public static JFreeChart createSparkline(final SharkScopePlayerInfo playerInfo, final Color backgroundColor) {
        double[][] series = toSeriesArrays(playerInfo.getByGame().getFilters());

        DefaultXYDataset firstPlayerProfit = new DefaultXYDataset();
        firstPlayerProfit.addSeries("Profit", series);

        NumberAxis yAxis = new NumberAxis(null);
        yAxis.setVisible(false);

        XYItemRenderer xyItemRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES);
        xyItemRenderer.setSeriesPaint(0, Color.WHITE);

        NumberAxis valueAxis = new NumberAxis(null);
        valueAxis.setVisible(false);

        XYPlot plot = new XYPlot(firstPlayerProfit, yAxis, valueAxis, xyItemRenderer);
        plot.setBackgroundPaint(backgroundColor);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
        plot.setRangeZeroBaselinePaint(Color.WHITE);
        plot.setRangeZeroBaselineVisible(true);

        plot.setOrientation(PlotOrientation.VERTICAL);
        plot.setFixedLegendItems(null);

        JFreeChart chart = new JFreeChart(null, null, plot, false);
        ThemeManager.getInstance().applyThemeToChartWithBackground(chart, backgroundColor);
        return chart;
    }

}
