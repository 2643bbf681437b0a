/*
 * backgroundMarker only returns what ChartUtils2.createBackgroundMarker builds, adding nothing of
 * its own.
 */
package com.ixmemex.evlador.gui;

import org.jfree.chart.plot.IntervalMarker;

/**
 * The chart background marker of ChartUtils2 under the name the all-in equity chart uses.
 */
public class ChartMarkers {

    public static IntervalMarker backgroundMarker() {
        return ChartUtils2.createBackgroundMarker();
    }
}
