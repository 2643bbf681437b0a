/*
 * Builds JFreeChart line charts for a CustomChart, either against a hands-played numeric x axis
 * from DefaultXYDataset data or against a period date axis from time series. Both paths put the
 * first statistic on dataset index 0 with a range axis formatted by that statistic's chart axis. A
 * second dataset, when given, goes to index 1 and gets its own range axis only when the two
 * statistics use different chart axes. Series colours live in mutable static fields shared by all
 * builders, so setSeriesColor affects charts built after the call. Each chart gets a red zero
 * baseline, a pink band below zero, a white background and a frameless legend.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.DecimatedLineRenderer;
import com.evlador.parser.logger.Log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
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

public class CustomChartBuilder {

    /**
     * Default colours for series 1 to 3, which map to indices 0 to 2 of seriesColors.
     */
    public static Color seriesColor1 = new Color(0x77cc);
    public static Color seriesColor2 = new Color(0xff9900);
    public static Color seriesColor3 = new Color(0x60964b);
    /**
     * Series colour 1 with alpha 102 of 255, about 40% opacity; setSeriesColor rebuilds it on
     * every change so it keeps following seriesColor1.
     */
    public static Paint translucentPaint = new Color(seriesColor1.getRed(), seriesColor1.getGreen(), seriesColor1.getBlue(), 102);
    /**
     * Holds the same Color objects as the three fields above; setSeriesColor updates both
     * together.
     */
    public static Color[] seriesColors = {seriesColor1, seriesColor2, seriesColor3};
    private final CustomChart customChart;
    /**
     * Passed to each range axis format lookup to choose between currency and plain number
     * formatting.
     */
    private final boolean useCurrencyFormat;

    public CustomChartBuilder(CustomChart customChart, boolean useCurrencyFormat) {
        this.customChart = customChart;
        this.useCurrencyFormat = useCurrencyFormat;
    }

    /**
     * Only series 1 gets the heavy look (4-pixel line, 2-pixel white outline, 10-pixel circle);
     * any other number gets a 2-pixel line and a 6-pixel circle. All settings go on series index 0
     * because each renderer draws its own single-series dataset. For a number outside 1 to 3,
     * getSeriesColor gives null and that null is passed on as the paint.
     */
    public static XYLineAndShapeRenderer createRenderer(int series, XYToolTipGenerator toolTipGenerator) {
        Color seriesPaint = getSeriesColor(series);

        // The constructor switches shapes off, but the next line turns them on as the default, so
        // points are drawn as circles.
        final XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
        renderer.setDefaultShapesVisible(true);
        renderer.setDefaultShapesFilled(true);
        renderer.setDrawOutlines(true);
        // These two flags make the renderer use the series fill and outline paints set below,
        // giving circles filled in the series colour with a white rim.
        renderer.setUseFillPaint(true);
        renderer.setUseOutlinePaint(true);

        if (series == 1) {
            renderer.setSeriesOutlinePaint(0, Color.WHITE);
            renderer.setSeriesStroke(0, new BasicStroke(4));
            renderer.setSeriesOutlineStroke(0, new BasicStroke(2));
            // Offsetting by half the size centres the 10-pixel circle on the data point.
            Shape shape = new Ellipse2D.Double(-5, -5, 10, 10);
            renderer.setSeriesShape(0, shape);
        }
        else {
            renderer.setSeriesOutlinePaint(0, Color.WHITE);
            renderer.setSeriesStroke(0, new BasicStroke(2));
            Shape shape = new Ellipse2D.Double(-3, -3, 6, 6);
            renderer.setSeriesShape(0, shape);
        }

        renderer.setSeriesPaint(0, seriesPaint);
        renderer.setSeriesFillPaint(0, seriesPaint);
        renderer.setSeriesToolTipGenerator(0, toolTipGenerator);

        return renderer;
    }

    /**
     * Series numbers are 1-based: series 2 returns seriesColors[1], while 0 or 4 returns null.
     */
    public static Color getSeriesColor(int series) {
        if (series < 1 || series > seriesColors.length) {
            return null;
        }
        else {
            return seriesColors[series - 1];
        }
    }

    /**
     * An out-of-range number only logs an error and changes nothing.
     */
    public static void setSeriesColor(int series, Color c) {
        if (series < 1 || series > seriesColors.length) {
            Log.error("Chat series color number out of range: " + series);
        }
        else {
            switch (series) {
                case 1:
                    seriesColor1 = c;
                    break;
                case 2:
                    seriesColor2 = c;
                    break;
                case 3:
                    seriesColor3 = c;
                    break;
            }
            // The current array is updated in place first; the next two lines rebuild the
            // translucent paint and replace the array with a new one made from the three fields.
            seriesColors[series - 1] = c;
            translucentPaint = new Color(seriesColor1.getRed(), seriesColor1.getGreen(), seriesColor1.getBlue(), 102);
            seriesColors = new Color[] {seriesColor1, seriesColor2, seriesColor3};
        }
    }

    /**
     * Builds the time-series plot; the DateAxis passed to the constructor is replaced by a period
     * axis at the end.
     */
    private XYPlot createPlot(TimeSeriesCollection dataset, TimeSeriesCollection dataset2) {
        NumberAxis rangeAxis1 = createRangeAxis(customChart.getStatistic1());
        XYLineAndShapeRenderer renderer1 = createRenderer(1, getStatistic(1, customChart).getChartAxis().getToolTipGenerator());
        final XYPlot plot = new XYPlot(dataset, new DateAxis(), rangeAxis1, renderer1);
        if (dataset2 != null) {
            // Chart axes are compared by identity; when they match no mapping is added, so dataset
            // 1 is drawn against the first range axis and both share one scale.
            if (customChart.getStatistic1().getChartAxis() != customChart.getStatistic2().getChartAxis()) {
                plot.setRangeAxis(1, createRangeAxis(customChart.getStatistic2()));
                plot.mapDatasetToRangeAxis(1, 1);
            }
            plot.setDataset(1, dataset2);
            plot.setRenderer(1, createRenderer(2, getStatistic(2, customChart).getChartAxis().getToolTipGenerator()));
            // FORWARD draws dataset 0 first, so the second series is painted on top of it.
            plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        }
        plot.setRangeZeroBaselinePaint(Color.RED);
        plot.setRangeZeroBaselineVisible(true);
        plot.addRangeMarker(createBackgroundMarker(), Layer.BACKGROUND);
        plot.setDomainAxis(createDomainAxis(customChart.getDomain()));
        return plot;
    }

    /**
     * The domain's time period class drives auto range, major ticks and a single label row
     * formatted with its date pattern; the null label means no axis title.
     */
    public static ValueAxis createDomainAxis(ChartDomain chartDomain) {
        final PeriodAxis domainAxis = new PeriodAxis(null);
        domainAxis.setAutoRangeTimePeriodClass(chartDomain.getJFreeChartClass());
        domainAxis.setMajorTickTimePeriodClass(chartDomain.getJFreeChartClass());
        final PeriodAxisLabelInfo labelInfo = new PeriodAxisLabelInfo(chartDomain.getJFreeChartClass(), new SimpleDateFormat(chartDomain.getDatePattern()));
        domainAxis.setLabelInfo(new PeriodAxisLabelInfo[]{labelInfo});
        return domainAxis;
    }

    /**
     * Including zero in the auto range keeps the zero baseline and the below-zero band in view.
     */
    private NumberAxis createRangeAxis(ChartStatistic chartStatistic) {
        final NumberAxis rangeAxis1 = new NumberAxis();
        rangeAxis1.setAutoRangeIncludesZero(true);
        rangeAxis1.setNumberFormatOverride(chartStatistic.getChartAxis().getFormat(useCurrencyFormat));
        return rangeAxis1;
    }

    /**
     * Series 1 reads the customChart parameter and any other number reads this builder's field;
     * every call here passes the field, so both come from the same chart.
     */
    private ChartStatistic getStatistic(int series, CustomChart customChart) {
        return (series == 1) ? customChart.getStatistic1() : this.customChart.getStatistic2();
    }

    private IntervalMarker createBackgroundMarker() {
        // Spans from negative infinity to 0 in a translucent pink (alpha 100) and is added on the
        // background layer, shading the area below zero behind the lines.
        return new IntervalMarker(Double.NEGATIVE_INFINITY, 0, new Color(255, 200, 200, 100));
    }

    /**
     * Returns false only when statistic 2 is NULL_STATISTIC and differs from statistic 1: (A,
     * NULL) gives false, (NULL, NULL) gives true, (A, B) gives true.
     */
    public boolean needsSecondAxis(ChartStatistic chartStatistic1, ChartStatistic chartStatistic2) {
        return chartStatistic1 == chartStatistic2 || chartStatistic2 != ChartStatistic.NULL_STATISTIC;
    }

    /**
     * Hands-played chart using DecimatedLineRenderer with colours taken straight from seriesColor1
     * and seriesColor2; unlike createRenderer it sets no tool tips or point shapes.
     */
    public JFreeChart createDatasetChart(boolean showLegend, final DefaultXYDataset dataset, final DefaultXYDataset dataset2) {

        final ChartStatistic chartStatistic1 = customChart.getStatistic1();
        final ChartStatistic chartStatistic2 = customChart.getStatistic2();

        final NumberAxis domainAxis1 = new NumberAxis(Messages2.getMessage("bankrollchart.handsplayed"));
        // Not forcing zero lets the x range fit the hands actually present.
        domainAxis1.setAutoRangeIncludesZero(false);

        final XYItemRenderer renderer1 = new DecimatedLineRenderer();
        renderer1.setSeriesPaint(0, seriesColor1);
        final NumberAxis rangeAxis1 = createRangeAxis(chartStatistic1);
        final XYPlot plot = new XYPlot(dataset, domainAxis1, rangeAxis1, renderer1);
        plot.setRangeZeroBaselinePaint(Color.RED);
        plot.setRangeZeroBaselineVisible(true);
        plot.addRangeMarker(createBackgroundMarker(), Layer.BACKGROUND);
        plot.setOrientation(PlotOrientation.VERTICAL);

        // Same axis-sharing rule as createPlot: a second range axis only when the statistics use
        // different chart axes.
        if (dataset2 != null) {
            if (chartStatistic1.getChartAxis() != chartStatistic2.getChartAxis()) {
                plot.setRangeAxis(1, createRangeAxis(chartStatistic2));
                plot.mapDatasetToRangeAxis(1, 1);
            }
            plot.setDataset(1, dataset2);

            final XYItemRenderer renderer2 = new DecimatedLineRenderer();
            renderer2.setSeriesPaint(0, seriesColor2);
            plot.setRenderer(1, renderer2);
        }

        final JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, showLegend);
        chart.setBackgroundPaint(Color.WHITE);
        PokerChartFactory.applyWatermark(plot);
        final LegendTitle legendTitle = chart.getLegend();
        // getLegend returns null when showLegend is false.
        if (legendTitle != null) {
            legendTitle.setFrame(BlockBorder.NONE);
        }
        return chart;
    }

    /**
     * Applies the same finishing steps as createDatasetChart to the period-axis plot from
     * createPlot.
     */
    public JFreeChart createTimeSeriesChart(boolean showLegend, final TimeSeriesCollection dataset, final TimeSeriesCollection dataset2) {
        final XYPlot plot = createPlot(dataset, dataset2);
        final JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, showLegend);
        chart.setBackgroundPaint(Color.WHITE);
        PokerChartFactory.applyWatermark(plot);
        final LegendTitle legendTitle = chart.getLegend();
        if (legendTitle != null) {
            legendTitle.setFrame(BlockBorder.NONE);
        }
        return chart;
    }

}
