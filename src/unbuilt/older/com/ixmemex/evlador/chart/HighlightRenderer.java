/*
 * Line-and-shape renderer that outlines one chosen (series, item) pair with a radial gradient
 * paint and leaves all other outlines to the superclass. setHighlight stores the pair and notifies
 * listeners so the chart redraws; both start at -1, so nothing is highlighted at first.
 */
package com.ixmemex.evlador.chart;

import java.awt.Color;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.geom.Point2D;

import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class HighlightRenderer extends XYLineAndShapeRenderer {

    private final Paint highlightPaint;
    private int highlightSeries = -1;
    private int highlightItem = -1;

    public HighlightRenderer(boolean lines, boolean shapes) {
        super(lines, shapes);
        // The gradient is fixed in user space at centre (50, 50) with radius 25, fading from red
        // through white at 20% of the radius to a faint translucent dark colour at the edge.
        final Point2D center = new Point2D.Float(50, 50);
        final float radius = 25;
        final float[] dist = {0.0f, 0.2f, 1.0f};
        final Color[] colors = {Color.RED, Color.WHITE, new Color(0.0f, 0.0f, 0.1f, 0.2f)};
        highlightPaint = new RadialGradientPaint(center, radius, dist, colors);
    }

    public void setHighlight(int series, int item) {
        // Returning early on an unchanged pair avoids firing a change event and a needless redraw.
        if (highlightItem == item && highlightSeries == series) {
            return;
        }
        highlightItem = item;
        highlightSeries = series;
        notifyListeners(new RendererChangeEvent(this));
    }

    @Override
    public Paint getItemOutlinePaint(final int series, final int item) {
        if (series == highlightSeries && item == highlightItem) {
            return highlightPaint;
        }
        else {
            return super.getItemOutlinePaint(series, item);
        }
    }
}
