/*
 * Both static methods only forward to ChartUtils2, and createBaselineMarker returns the same
 * marker that ChartUtils2 names its background marker.
 */
package com.ixmemex.evlador.gui;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.IntervalMarker;

/**
 * The chart helpers of ChartUtils2 under the names the tournament finishes view uses.
 */
public class ChartComponents {

    public static ChartPanel createChartPanel() {
        return ChartUtils2.createChartPanel();
    }

    public static IntervalMarker createBaselineMarker() {
        return ChartUtils2.createBackgroundMarker();
    }
}
