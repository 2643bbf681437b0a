/*
 * Builds the custom statistic charts and holds the series colours shared with the bankroll chart.
 * Static members keep three series colours loaded from preferences, a translucent fill made from
 * the first, and helpers for per-series renderers and period domain axes. An instance wraps a
 * CustomChart choice of up to two statistics plus a currency flag: createTimeSeriesChart plots
 * them over time periods, createBankrollChart over hands played, both add a second range axis only
 * when the two statistics use different axes, and both end in finishChart for fonts, watermark,
 * legend framing and theme.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DecimatedLineRenderer;
import com.evlador.parser.logger.Log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Ellipse2D;
import java.text.SimpleDateFormat;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.axis.PeriodAxisLabelInfo;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.Layer;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.DefaultXYDataset;

public class ChartFactory2 {

    /**
     * Read once at class initialisation, so axes built later keep this night-view choice even if
     * the mode changes while the program runs.
     */
    private final static boolean whiteLabels = ThemeManager.getInstance().isNightViewMode();

    private static Double basicStrokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);
    private static Double outlineStrokeWidth = Preferences.getDouble(UserDefaults.CHART_OUTLINE_STROKE_WIDTH);

    /**
     * new Color(int) uses only the 24 RGB bits, so stored colours always come back fully opaque.
     */
    public static Color seriesOneColor = new Color(Preferences.getInt(UserDefaults.CHART_COLOR_SERIES_ONE));
    public static Color seriesTwoColor = new Color(Preferences.getInt(UserDefaults.CHART_COLOR_SERIES_TWO));
    public static Color seriesThreeColor = new Color(Preferences.getInt(UserDefaults.CHART_COLOR_SERIES_THREE));

    /**
     * Alpha 102 of 255 is 40 percent opacity over series one's RGB; setSeriesColor rebuilds it
     * whenever a colour changes.
     */
    public static Paint translucentFillPaint = new Color(
            seriesOneColor.getRed(),
            seriesOneColor.getGreen(),
            seriesOneColor.getBlue(),
            102);

    public static Color[] seriesColors = new Color[] { seriesOneColor, seriesTwoColor, seriesThreeColor};

    /**
     * Series numbers are 1-based: 2 returns seriesColors[1], while 0 or 4 returns null.
     */
    public static Color getSeriesColor(int series) {
        if (series >= 1 && series <=seriesColors.length) {
            return seriesColors[series-1];
        } else {
            return null;
        }
    }
    /**
     * Updates the matching field and stored preference, then the array slot, then rebuilds the
     * translucent fill and a fresh array from the three fields so every derived value agrees with
     * the new colour. A number outside 1 to 3 changes nothing and only logs an error.
     */
    public static void setSeriesColor(int series, Color color) {
        if (series >= 1 && series <=seriesColors.length) {
            switch (series) {
                case 1:
                    seriesOneColor = color;
                    Preferences.setInt(UserDefaults.CHART_COLOR_SERIES_ONE, color.getRGB());
                    break;
                case 2:
                    seriesTwoColor = color;
                    Preferences.setInt(UserDefaults.CHART_COLOR_SERIES_TWO, color.getRGB());
                    break;
                case 3:
                    seriesThreeColor = color;
                    Preferences.setInt(UserDefaults.CHART_COLOR_SERIES_THREE, color.getRGB());
                    break;
            }
            seriesColors[series-1] = color;
            translucentFillPaint = new Color(
                    seriesOneColor.getRed(),
                    seriesOneColor.getGreen(),
                    seriesOneColor.getBlue(),
                    102);
            seriesColors = new Color[] { seriesOneColor, seriesTwoColor, seriesThreeColor};
        } else {
            Log.error("Chat series color number out of range: " + series);
        }
    }

    /**
     * The chosen statistics and domain for this chart; the currency flag selects the number format
     * of each range axis.
     */
    private final CustomChart statistics;
    private final boolean useCurrencyFormat;

    public ChartFactory2(CustomChart statistics, boolean useCurrencyFormat) {
        this.statistics = statistics;
        this.useCurrencyFormat = useCurrencyFormat;
    }

    /**
     * Styles series 0 of a plain XYLineAndShapeRenderer: series 1 gets the basic stroke, a
     * full-width white outline and 10-pixel dots, other numbers the basic stroke and 6-pixel dots
     * with no outline stroke set. Widths are reread from preferences so a change applies on the
     * next chart.
     */
    public static XYLineAndShapeRenderer createSeriesRenderer(int seriesNumber, XYToolTipGenerator toolTipGenerator) {
        Color color = getSeriesColor(seriesNumber);
        // Lines on and shapes off at construction; the default shapes flag below then turns the
        // dots on for every series.
        XYLineAndShapeRenderer seriesRenderer = new XYLineAndShapeRenderer(true, false);
        seriesRenderer.setDefaultShapesVisible(true);
        seriesRenderer.setDefaultShapesFilled(true);

        seriesRenderer.setDrawOutlines(true);
        seriesRenderer.setUseFillPaint(true);
        seriesRenderer.setUseOutlinePaint(true);

        basicStrokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);
        outlineStrokeWidth = Preferences.getDouble(UserDefaults.CHART_OUTLINE_STROKE_WIDTH);

        if (seriesNumber == 1) {
            seriesRenderer.setSeriesOutlinePaint(0, Color.WHITE);
            seriesRenderer.setSeriesStroke(0, new BasicStroke(basicStrokeWidth.floatValue()));
            seriesRenderer.setSeriesOutlineStroke(0, new BasicStroke(outlineStrokeWidth.floatValue()));
            seriesRenderer.setSeriesShape(0, new Ellipse2D.Double(-5, -5, 10, 10));
        } else {
            seriesRenderer.setSeriesOutlinePaint(0, Color.WHITE);
            seriesRenderer.setSeriesStroke(0, new BasicStroke(basicStrokeWidth.floatValue()));
            seriesRenderer.setSeriesShape(0, new Ellipse2D.Double(-3, -3, 6, 6));
        }
        seriesRenderer.setSeriesPaint(0, color);
        seriesRenderer.setSeriesFillPaint(0, color);


        seriesRenderer.setSeriesToolTipGenerator(0, toolTipGenerator);

        return seriesRenderer;
    }

    /**
     * Dataset 0 carries the first statistic on range axis 0. A second dataset, when given, gets
     * its own axis 1 only if its ChartAxis differs from the first one; otherwise it stays on axis
     * 0 and both lines share one scale.
     */
    private XYPlot createTimeSeriesPlot(TimeSeriesCollection series1, TimeSeriesCollection series2) {
        NumberAxis rangeAxis1 = createRangeAxis(statistics.getStatistic1());
        // Tooltips come from the statistic's ChartAxis rather than from per-point text.
        XYToolTipGenerator toolTipGenerator = selectStatistic(1, statistics).getChartAxis().getToolTipGenerator();
        XYLineAndShapeRenderer seriesOneRenderer = createSeriesRenderer(1, toolTipGenerator);
        // Index 1 of the first renderer only matters when series1 holds a second series, which is
        // then drawn 4 pixels wide.
        seriesOneRenderer.setSeriesStroke(1, new BasicStroke(4));
        XYPlot xyPlot = new XYPlot(series1, new DateAxis(), rangeAxis1, seriesOneRenderer);

        if (series2 != null) {
            if (statistics.getStatistic1().getChartAxis() != statistics.getStatistic2().getChartAxis()) {
                xyPlot.setRangeAxis(1, createRangeAxis(statistics.getStatistic2()));
                xyPlot.mapDatasetToRangeAxis(1, 1);
            }

            xyPlot.setDataset(1, series2);
            XYToolTipGenerator seriesTwoToolTipGenerator = selectStatistic(2, statistics).getChartAxis().getToolTipGenerator();
            XYLineAndShapeRenderer seriesTwoRenderer = createSeriesRenderer(2, seriesTwoToolTipGenerator);
            xyPlot.setRenderer(1, seriesTwoRenderer);
            // FORWARD draws dataset 0 first and dataset 1 over it; the plot's default order would
            // put dataset 0 on top.
            xyPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        }

        xyPlot.setRangeZeroBaselinePaint(Color.RED);
        xyPlot.setRangeZeroBaselineVisible(true);
        xyPlot.addRangeMarker(createBaselineMarker(), Layer.BACKGROUND);
        xyPlot.setDomainAxis(createDomainAxis(statistics.getDomain()));

        return xyPlot;
    }

    /**
     * Period axis whose auto range and major ticks step by the domain's JFreeChart period class,
     * with one label row using the domain's date pattern. In night view the label row, axis label,
     * tick labels and tick marks are white; otherwise the label info defaults apply.
     */
    public static ValueAxis createDomainAxis(ChartDomain domain) {
        PeriodAxis axis = new PeriodAxis(null);

        axis.setAutoRangeTimePeriodClass(domain.getJFreeChartClass());
        axis.setMajorTickTimePeriodClass(domain.getJFreeChartClass());

        PeriodAxisLabelInfo[] info = new PeriodAxisLabelInfo[1];
        PeriodAxisLabelInfo label;
        if (whiteLabels) {
            label = new PeriodAxisLabelInfo(domain.getJFreeChartClass(),
                                                       new SimpleDateFormat(domain.getDatePattern()),
                                                       PeriodAxisLabelInfo.DEFAULT_INSETS,
                                                       PeriodAxisLabelInfo.DEFAULT_FONT,
                                                       Color.WHITE,
                                                       true,
                                                       PeriodAxisLabelInfo.DEFAULT_DIVIDER_STROKE,
                                                       PeriodAxisLabelInfo.DEFAULT_DIVIDER_PAINT);
            axis.setLabelPaint(Color.WHITE);
            axis.setTickLabelPaint(Color.WHITE);
            axis.setTickMarkPaint(Color.WHITE);
        } else {
            label = new PeriodAxisLabelInfo(domain.getJFreeChartClass(), new SimpleDateFormat(domain.getDatePattern()));
        }
        info[0] = label;

        axis.setLabelInfo(info);
        return axis;
    }

    /**
     * The format comes from the statistic's ChartAxis, asked for currency or plain numbers by the
     * instance flag, and zero is kept in the auto range.
     */
    private NumberAxis createRangeAxis(ChartStatistic statistic) {
        NumberAxis rangeAxis = new NumberAxis();
        rangeAxis.setAutoRangeIncludesZero(true);
        rangeAxis.setNumberFormatOverride(statistic.getChartAxis().getFormat(useCurrencyFormat));
        return rangeAxis;
    }

    /**
     * Series 1 maps to the first statistic and any other number to the second.
     */
    private ChartStatistic selectStatistic(int series, CustomChart statistics) {
        if (series == 1) {
            return statistics.getStatistic1();
        } else {
            return this.statistics.getStatistic2();
        }
    }

    private IntervalMarker createBaselineMarker() {
        return new IntervalMarker(Double.NEGATIVE_INFINITY, 0, new Color(255, 200, 200, 100));
    }

    /**
     * True when both are the same statistic or when the second is anything but NULL_STATISTIC, so
     * NULL_STATISTIC with itself is compatible, while any other statistic paired with
     * NULL_STATISTIC is not.
     */
    public boolean isCompatible(ChartStatistic statistic1, ChartStatistic statistic2) {
        return statistic1 == statistic2 || statistic2 != ChartStatistic.NULL_STATISTIC;
    }

    /**
     * Plots against hands played on a numeric x axis that need not start at zero, with a
     * DecimatedLineRenderer per line whose paint and stroke are set for series 0 only. The second
     * dataset and its optional axis follow the same rule as createTimeSeriesPlot, and no tooltips
     * are attached here.
     */
    public JFreeChart createBankrollChart(boolean legend, DefaultXYDataset series1, DefaultXYDataset series2) {
        ChartStatistic statistic1 = statistics.getStatistic1();
        ChartStatistic statistic2 = statistics.getStatistic2();

        NumberAxis domainAxis = new NumberAxis(Translations.get("bankrollchart.handsplayed"));
        domainAxis.setAutoRangeIncludesZero(false);

        XYItemRenderer renderer1 = new DecimatedLineRenderer();

        // Reread so a width changed in preferences applies to this chart, not only to charts built
        // after the class loaded.
        basicStrokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);
        outlineStrokeWidth = Preferences.getDouble(UserDefaults.CHART_OUTLINE_STROKE_WIDTH);

        renderer1.setSeriesPaint(0, seriesOneColor);
        renderer1.setSeriesStroke(0, new BasicStroke(basicStrokeWidth.floatValue()));

        NumberAxis rangeAxis1 = createRangeAxis(statistic1);
        XYPlot xyPlot = new XYPlot(series1, domainAxis, rangeAxis1, renderer1);
        xyPlot.setRangeZeroBaselinePaint(Color.RED);
        xyPlot.setRangeZeroBaselineVisible(true);
        xyPlot.addRangeMarker(createBaselineMarker(), Layer.BACKGROUND);
        xyPlot.setOrientation(PlotOrientation.VERTICAL);

        if (series2 != null) {

            if (statistic1.getChartAxis() != statistic2.getChartAxis()) {
                xyPlot.setRangeAxis(1, createRangeAxis(statistic2));
                xyPlot.mapDatasetToRangeAxis(1, 1);
            }

            xyPlot.setDataset(1, series2);
            XYItemRenderer renderer2 = new DecimatedLineRenderer();
            renderer2.setSeriesPaint(0, seriesTwoColor);
            renderer2.setSeriesStroke(0, new BasicStroke(basicStrokeWidth.floatValue()));
            xyPlot.setRenderer(1, renderer2);
        }

        return finishChart(xyPlot, legend);
    }

    public JFreeChart createTimeSeriesChart(boolean legend, TimeSeriesCollection series1, TimeSeriesCollection series2) {
        XYPlot xyPlot = createTimeSeriesPlot(series1, series2);
        return finishChart(xyPlot, legend);
    }

    /**
     * The legend exists only when the flag is true; without it getLegend returns null, hence the
     * check before removing its frame. The theme is applied after all other styling.
     */
    private JFreeChart finishChart(XYPlot xyPlot, boolean legend) {
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, xyPlot, legend);
        ChartFactory3.applyAxisFonts(chart);
        ChartFactory3.applyWatermark(xyPlot);

        LegendTitle legendTitle = chart.getLegend();
        if (legendTitle != null) {
            legendTitle.setFrame(BlockBorder.NONE);
        }

        ThemeManager.getInstance().applyThemeToChart(chart);
        return chart;
    }

}
