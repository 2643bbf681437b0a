/*
 * Factory helpers for JFreeChart panels and equity plots. Panels get fixed size limits, the save,
 * print, zoom and tooltip options, and the desktop as the Save As start folder when one is known.
 * Plots put the range axis on the right, draw a red zero line and shade everything below zero.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.util.SystemInfo;

import java.awt.Color;
import java.io.File;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.data.xy.DefaultXYDataset;

public class ChartPanels {

    public static ChartPanel createChartPanel() {
        // The cast selects the JFreeChart overload, so the panel starts with no chart.
        return createChartPanel((JFreeChart) null);
    }

    public static ChartPanel createChartPanel(JFreeChart chart) {
        // Preferred size 1024x768, drawn at no less than 300x200 and no more than 2048x1536 before
        // scaling; no off-screen buffer and no properties menu item, but save, print, zoom and
        // tooltips are enabled.
        ChartPanel chartPanel = new ChartPanel(chart, 1024, 768, 300, 200, 2048, 1536, false, false, true, true, true, true);
        setDefaultSaveDirectory(chartPanel);
        return chartPanel;
    }

    private static void setDefaultSaveDirectory(ChartPanel chartPanel) {
        File desktopDirectory = SystemInfo.getDesktopDirectory();
        // A null desktop leaves JFreeChart's own default folder in place.
        if (desktopDirectory != null) {
            chartPanel.setDefaultDirectoryForSaveAs(desktopDirectory);
        }
    }

    public static XYPlot createEquityPlot(DefaultXYDataset data, NumberAxis xAxis, XYItemRenderer renderer, NumberAxis yAxis, LegendItemCollection legendItemCollection) {
        XYPlot plot = new XYPlot(data, xAxis, yAxis, renderer);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
        plot.setRangeZeroBaselinePaint(Color.RED);
        plot.setRangeZeroBaselineVisible(true);
        plot.addRangeMarker(createBackgroundMarker(), Layer.BACKGROUND);
        plot.setOrientation(PlotOrientation.VERTICAL);
        plot.setFixedLegendItems(legendItemCollection);
        return plot;
    }

    public static IntervalMarker createBackgroundMarker() {
        // Spans from negative infinity to zero on the range axis, so with the translucent pink
        // paint (alpha 100 of 255) the whole area below zero is tinted behind the series.
        final IntervalMarker negativeArea = new IntervalMarker(Double.NEGATIVE_INFINITY, 0.0);
        negativeArea.setPaint(new Color(255, 200, 200, 100));
        return negativeArea;
    }

}
