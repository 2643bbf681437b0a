/*
 * Builds styled JFreeChart line and bar charts and provides the axis-font and watermark helpers
 * that other chart builders in this package, such as the bankroll chart, also call. Each create
 * method builds axes, a renderer and a plot, adds the watermark and axis fonts, and passes the
 * finished chart to the theme manager as its last step. The watermark image is loaded once when
 * the class initialises and is shared by every plot. Stroke widths are kept in static fields that
 * are read again from preferences each time a line renderer is built.
 */
package com.ixmemex.evlador.chart;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.ChartUtils2;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.preferences.FontStyleType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.Icons;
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
import org.jfree.chart.axis.Axis;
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

/**
 * Holds only static members and state, so every chart built here shares the same watermark image
 * and the same stroke-width fields.
 */
public class ChartFactory3 {

    /**
     * Loaded during class initialisation; loadWatermark's deferred thread reads WATERMARK, which
     * is assigned by the time invokeLater runs it.
     */
    private static final Image WATERMARK = loadWatermark();

    /**
     * Initial values read when the class initialises; createLineRenderer reads both preferences
     * again before using them, so these fields keep the widths from the last read.
     */
    private static Double strokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);
    private static Double outlineStrokeWidth = Preferences.getDouble(UserDefaults.CHART_OUTLINE_STROKE_WIDTH);

    private static Image loadWatermark() {
        // The image is returned at once and stored in WATERMARK, while the tracker scheduled below
        // waits in the background for its loading to finish.
        Image loaded = Icons.getPngImage("watermark");
        // Waiting runs on a separate thread so the event thread is never blocked while the image
        // loads.
        SwingUtilities.invokeLater(() -> {
            // The panel only serves as the component that MediaTracker needs, and it is created on
            // the event thread inside invokeLater.
            JPanel watermarkObserver = new JPanel();
            Runnable awaitWatermark = () -> waitForWatermark(watermarkObserver);
            Thread watermarkThread = new Thread(awaitWatermark, "Watermark loader");
            watermarkThread.start();
        });
        return loaded;
    }

    private static void waitForWatermark(JPanel watermarkObserver) {
        MediaTracker mediaTracker = new MediaTracker(watermarkObserver);
        // The id only groups images in the tracker; waitForAll waits for every registered image
        // whatever its id.
        mediaTracker.addImage(WATERMARK, 1);
        try {
            mediaTracker.waitForAll();
        } catch (InterruptedException e) {
            // An interrupted wait is logged and the thread ends; WATERMARK stays assigned either
            // way.
            Log.error("Watermark loading error", e);
        }
    }

    /**
     * Line chart over a date axis with a red zero baseline and a background marker behind the
     * data.
     */
    public static JFreeChart createXYChart(boolean singleSeriesPlotMode) {
        // set up the axes
        DateAxis xAxis = new DateAxis();
        NumberAxis yAxis = new NumberAxis();
        // Ticks use the same integer format as the tooltips set up in createLineRenderer, so axis
        // labels and tooltips show values alike.
        yAxis.setNumberFormatOverride(NumberFormats.getIntegerDashFormat());
        yAxis.setAutoRangeIncludesZero(true);

        XYLineAndShapeRenderer renderer = createLineRenderer(singleSeriesPlotMode);

        // set up the plot
        XYPlot plot = new XYPlot(null, xAxis, yAxis, renderer);
        // Together with the zero-including range, this keeps a red line at y = 0 visible even when
        // every value is positive.
        plot.setRangeZeroBaselinePaint(Color.RED);
        plot.setRangeZeroBaselineVisible(true);
        // The marker sits in the background layer so it is painted behind the plotted line.
        plot.addRangeMarker(ChartUtils2.createBackgroundMarker(), Layer.BACKGROUND);
        applyWatermark(plot);

        // Build chart
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        applyAxisFonts(chart);

        // The theme is applied after fonts and watermark so it works on the complete chart.
        ThemeManager.getInstance().applyThemeToChart(chart);

        return chart;
    }

    /**
     * Only category and XY plots receive the font preferences; other plot types are logged and
     * left as they are.
     */
    public static void applyAxisFonts(JFreeChart chart) {
        Plot plot = chart.getPlot();
        // Category and XY plots need separate casts because each keeps its own domain and range
        // axis lists; both branches apply the same two fonts.
        if (chart.getPlot() instanceof CategoryPlot) {
            CategoryPlot categoryPlot = (CategoryPlot) plot;
            for (int i = 0; i < categoryPlot.getDomainAxisCount(); i++) {
                Axis axis = categoryPlot.getDomainAxis(i);
                // Axis slots can be empty, so null entries are skipped instead of failing.
                if (axis != null) {
                    axis.setTickLabelFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_PLOT_AXIS_TICK_LABEL));
                    axis.setLabelFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_PLOT_AXIS_LABEL));
                }
            }
            for (int i = 0; i < categoryPlot.getRangeAxisCount(); i++) {
                Axis axis = categoryPlot.getRangeAxis(i);
                if (axis != null) {
                    axis.setTickLabelFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_PLOT_AXIS_TICK_LABEL));
                    axis.setLabelFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_PLOT_AXIS_LABEL));
                }
            }
        } else if (chart.getPlot() instanceof XYPlot) {
            XYPlot xyPlot = (XYPlot) plot;
            for (int i = 0; i < xyPlot.getDomainAxisCount(); i++) {
                Axis axis = xyPlot.getDomainAxis(i);
                if (axis != null) {
                    axis.setTickLabelFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_PLOT_AXIS_TICK_LABEL));
                    axis.setLabelFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_PLOT_AXIS_LABEL));
                }
            }
            for (int i = 0; i < xyPlot.getRangeAxisCount(); i++) {
                Axis axis = xyPlot.getRangeAxis(i);
                if (axis != null) {
                    axis.setTickLabelFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_PLOT_AXIS_TICK_LABEL));
                    axis.setLabelFont(FontUtils.getFontManager().getFont(FontStyleType.FONT_PLOT_AXIS_LABEL));
                }
            }
        } else {
            // Unsupported plots are only logged, so chart building goes on with the plot's
            // existing fonts.
            Log.warning("Unsupported plot type, unable to set Font correctly: " + plot.getClass().getName());
        }
    }

    public static void applyWatermark(Plot plot) {
        // Setting the system property suppressWatermark to true turns off the watermark for every
        // chart.
        if (Boolean.getBoolean("suppressWatermark")) {
            return;
        }
        plot.setBackgroundImage(WATERMARK);
        plot.setBackgroundImageAlignment(1);
    }

    public static JFreeChart createBarChart() {
        CategoryAxis xAxis = new CategoryAxis();
        // Axis lines and tick marks are hidden on both axes; together with the zero axis offset
        // and the hidden outline further down, the bars sit flush against the plot edges.
        xAxis.setAxisLineVisible(false);
        xAxis.setTickMarksVisible(false);

        ValueAxis yAxis = new NumberAxis();
        yAxis.setAxisLineVisible(false);
        yAxis.setTickMarksVisible(false);

        BarRenderer renderer = createBarRenderer();

        // Passing the axes to the constructor and setting them again later assigns the same
        // objects.
        CategoryPlot plot = new CategoryPlot(null, xAxis, yAxis, renderer);
        // The theme applied at the end runs after this and acts on the finished plot.
        plot.setBackgroundPaint(Color.WHITE);
        applyWatermark(plot);

        // Minor gridlines are switched off so only the major range gridlines appear behind the
        // bars.
        plot.setRangeMinorGridlinesVisible(false);

        plot.setAxisOffset(RectangleInsets.ZERO_INSETS);
        plot.setOutlineVisible(false);
        plot.setDomainAxis(xAxis);
        plot.setRangeAxis(yAxis);
        plot.setRangeZeroBaselinePaint(Color.RED);
        plot.setRangeZeroBaselineVisible(true);
        // As in the line chart, a red zero baseline and a background marker sit behind the bars.
        plot.addRangeMarker(ChartUtils2.createBackgroundMarker(), Layer.BACKGROUND);
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);

        applyAxisFonts(chart);

        ThemeManager.getInstance().applyThemeToChart(chart);

        return chart;
    }

    /**
     * Delegates without changes, giving callers a second name for the same bar chart.
     */
    public static JFreeChart createDefaultBarChart() {
        return createBarChart();
    }

    private static BarRenderer createBarRenderer() {
        BarRenderer renderer = new BarRenderer();
        // Only series 0 gets a paint here; any further series receive no paint from this method.
        renderer.setSeriesPaint(0, ChartFactory2.seriesOneColor);
        renderer.setDrawBarOutline(false);
        // StandardBarPainter fills bars flat, which overrides the gradient painter that
        // BarRenderer uses by default.
        renderer.setBarPainter(new StandardBarPainter());
        renderer.setShadowVisible(false);
        return renderer;
    }

    /**
     * Single-series mode draws a plain line at half stroke width with small 2-pixel-radius
     * markers; otherwise filled 5-pixel-radius points with a white outline.
     */
    private static XYLineAndShapeRenderer createLineRenderer(boolean singleSeriesPlotMode) {
        Color seriesOneColor = ChartFactory2.seriesOneColor;
        // The constructor turns lines on and shapes off by default; the next line then turns
        // shapes back on unless single-series mode is set.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);

        renderer.setDefaultShapesVisible(!singleSeriesPlotMode);
        renderer.setDefaultShapesFilled(!singleSeriesPlotMode);
        renderer.setDrawOutlines(!singleSeriesPlotMode);
        // With fill and outline paint in use, the points draw in the series fill colour with the
        // white outline set below, not in the plain series paint.
        renderer.setUseFillPaint(true);
        renderer.setUseOutlinePaint(true);
        renderer.setSeriesOutlinePaint(0, Color.WHITE);

        // Both widths are read again here so a changed preference takes effect on the next
        // renderer built.
        strokeWidth = Preferences.getDouble(UserDefaults.CHART_BASIC_STROKE_WIDTH);
        outlineStrokeWidth = Preferences.getDouble(UserDefaults.CHART_OUTLINE_STROKE_WIDTH);
        // For example, a preference of 2.0 gives width 1.0 in single-series mode and 2.0
        // otherwise.
        renderer.setSeriesStroke(0, new BasicStroke(singleSeriesPlotMode ? strokeWidth.floatValue() / 2 : strokeWidth.floatValue()));
        // The outline stroke is always half the outline preference: for example, 3.0 gives 1.5,
        // whatever the mode.
        renderer.setSeriesOutlineStroke(0, new BasicStroke(outlineStrokeWidth.floatValue() / 2));

        // In single-series mode the radius 2 gives a marker 4 pixels across.
        double r = singleSeriesPlotMode ? 2.0 : 5.0;
        double d = r * 2.0;
        // The shape is centred on the data point: radius 5 gives an ellipse from (-5,-5) with
        // diameter 10.
        renderer.setSeriesShape(0, new Ellipse2D.Double(-r, -r, d, d));
        renderer.setSeriesPaint(0, seriesOneColor);
        renderer.setSeriesFillPaint(0, seriesOneColor);
        // The tooltip formats x values as dates, which matches the date axis this renderer is used
        // with.
        renderer.setSeriesToolTipGenerator(0, ChartTooltips.integerXYToolTipGenerator());


        return renderer;
    }
}
