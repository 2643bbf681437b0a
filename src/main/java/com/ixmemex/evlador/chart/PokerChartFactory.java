/*
 * Builds the shared JFreeChart pieces for the poker charts: a date-based line chart, a bar chart,
 * their renderers, and a watermark applied to plot backgrounds. The watermark image is loaded once
 * during class initialisation and shared by every plot that applyWatermark touches, including
 * those from the bankroll charts. Both chart builders leave the dataset null and the legend off,
 * so callers must set data on the returned plot themselves.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.gui.ChartPanels;
import com.ixmemex.evlador.util.Images;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.logger.Log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.geom.Ellipse2D;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleInsets;

public class PokerChartFactory {

    /**
     * Assigned during class initialisation; every chart shares this one image instance.
     */
    private static final Image WATERMARK_IMAGE = loadWatermark();

    // Waits on a background thread until the watermark image has fully loaded.
    private static Image loadWatermark() {
        Image result = Images.loadToolkitImage("watermark");
        // The wait is queued on the event thread and then handed to a new thread, so loading
        // returns at once; the loader thread reads the static field, which class initialisation
        // rules let it see only after the assignment completes.
        SwingUtilities.invokeLater(() -> {
            // MediaTracker needs a component to track against; this blank panel is only used for
            // that.
            final JPanel dummy = new JPanel();
            java.lang.Runnable task = () -> {
                waitForImage(dummy);
            };
            new Thread(task, "Watermark loader").start();
        });
        return result;
    }

    private static void waitForImage(JPanel dummy) {
        MediaTracker mediaTracker = new MediaTracker(dummy);
        mediaTracker.addImage(WATERMARK_IMAGE, 1);
        try {
            mediaTracker.waitForAll();
        } catch (InterruptedException e) {
            Log.error(e.getMessage());
        }
    }

    public static JFreeChart createXYChart(boolean hideMarkers) {
        DateAxis domainAxis = new DateAxis();

        NumberAxis valueAxis = new NumberAxis();
        valueAxis.setNumberFormatOverride(NumberFormats.dashIntegerFormat());
        valueAxis.setAutoRangeIncludesZero(true);

        XYLineAndShapeRenderer renderer = createXYRenderer(hideMarkers);

        // No dataset yet: the caller sets one on the plot before any data appears.
        XYPlot xyPlot = new XYPlot(null, domainAxis, valueAxis, renderer);
        xyPlot.setRangeZeroBaselinePaint(Color.RED);
        xyPlot.setRangeZeroBaselineVisible(true);
        // Draws a red line at zero on the value axis, and puts the marker from ChartPanels behind
        // the data layer.
        xyPlot.addRangeMarker(ChartPanels.createBackgroundMarker(), Layer.BACKGROUND);
        applyWatermark(xyPlot);
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, xyPlot, false);
        chart.setBackgroundPaint(Color.WHITE);

        return chart;
    }

    public static void applyWatermark(Plot plot) {
        // Setting the system property suppressWatermark to true, for example with
        // -DsuppressWatermark=true, leaves the plot background without an image.
        if (Boolean.getBoolean("suppressWatermark")) {
            return;
        }
        plot.setBackgroundImage(WATERMARK_IMAGE);
        plot.setBackgroundImageAlignment(1);
    }

    public static JFreeChart createBarChart() {
        CategoryAxis domainAxis = new CategoryAxis();
        domainAxis.setAxisLineVisible(false);
        domainAxis.setTickMarksVisible(false);

        ValueAxis rangeAxis = new NumberAxis();
        rangeAxis.setAxisLineVisible(false);
        rangeAxis.setTickMarksVisible(false);

        final BarRenderer renderer = createBarRenderer();

        CategoryPlot plot = new CategoryPlot(null, domainAxis, rangeAxis, renderer);
        plot.setBackgroundPaint(Color.WHITE);
        applyWatermark(plot);
        plot.setRangeMinorGridlinesVisible(false);
        plot.setAxisOffset(RectangleInsets.ZERO_INSETS);
        plot.setOutlineVisible(false);
        plot.setDomainAxis(domainAxis);
        plot.setRangeAxis(rangeAxis);
        plot.setRangeZeroBaselinePaint(Color.RED);
        plot.setRangeZeroBaselineVisible(true);
        plot.addRangeMarker(ChartPanels.createBackgroundMarker(), Layer.BACKGROUND);

        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        chart.setBackgroundPaint(Color.WHITE);

        return chart;
    }

    public static JFreeChart createDefaultBarChart() {
        return createBarChart();
    }

    private static BarRenderer createBarRenderer() {
        BarRenderer renderer = new BarRenderer();
        renderer.setSeriesPaint(0, CustomChartBuilder.seriesColor1);
        renderer.setDrawBarOutline(false);
        renderer.setBarPainter(new StandardBarPainter());
        renderer.setShadowVisible(false);
        return renderer;
    }

    private static XYLineAndShapeRenderer createXYRenderer(boolean hideMarkers) {
        Color color = CustomChartBuilder.seriesColor1;
        // Lines on and shapes off by default; the next call turns shapes on unless markers are
        // hidden.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
        renderer.setDefaultShapesVisible(!hideMarkers);
        renderer.setDefaultShapesFilled(!hideMarkers);
        renderer.setDrawOutlines(!hideMarkers);
        renderer.setUseFillPaint(true);
        renderer.setUseOutlinePaint(true);
        renderer.setSeriesOutlinePaint(0, Color.WHITE);
        // With markers hidden the line is 1 pixel wide and the point shape a 2 by 2 circle;
        // otherwise the line is 4 pixels and each point a filled 10 by 10 circle centred on the
        // value with a white 2 pixel outline.
        renderer.setSeriesStroke(0, new BasicStroke(hideMarkers ? 1.0f : 4.0f));
        renderer.setSeriesOutlineStroke(0, new BasicStroke(2.0f));
        double radius = hideMarkers ? 1.0 : 5.0;
        Ellipse2D shape = new Ellipse2D.Double(-radius, -radius, radius * 2, radius * 2);
        renderer.setSeriesShape(0, shape);
        renderer.setSeriesPaint(0, color);
        renderer.setSeriesFillPaint(0, color);
        // Only series 0 is styled here; other series fall back to the renderer's defaults.
        renderer.setSeriesToolTipGenerator(0, TooltipGenerators.createXYTooltipDefault());
        return renderer;
    }
}
