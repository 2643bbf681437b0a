/*
 * A line-and-shape renderer that marks one data item, named by series and item index, by returning
 * a radial gradient as its outline paint instead of the series outline paint. setHighlightedItem
 * stores the pair and notifies listeners with a change event. Both indexes start at -1, so no item
 * matches until one is set.
 */
package com.ixmemex.evlador.chart;

import java.awt.Color;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.geom.Point2D;

import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class HighlightRenderer extends XYLineAndShapeRenderer {

    private int highlightItem = -1;
    private int highlightSeries = -1;
    private final Paint highlightPaint;

    public HighlightRenderer(boolean lines, boolean shapes) {
        super(lines, shapes);
        // The gradient's centre (50, 50) and radius 25 are fixed coordinates, not placed per item.
        // It runs from red at the centre through white to a faint translucent edge.
        Point2D.Float center = new Point2D.Float(50, 50);
        float radius = 25;
        float[] dist = {0.0f, 0.2f, 1.0f};
        Color[] colors = {Color.RED, Color.WHITE, new Color(0,0,0.1f, 0.2f)};
        highlightPaint = new RadialGradientPaint(center, radius, dist, colors);
    }

    public void setHighlightedItem(int series, int item) {
        // An unchanged pair returns early, so no change event is sent.
        if (highlightItem == item && highlightSeries == series) {
            return;
        }
        this.highlightItem = item;
        this.highlightSeries = series;
        RendererChangeEvent event = new RendererChangeEvent(this);
        notifyListeners(event);
    }

    @Override
    public Paint getItemOutlinePaint(int series, int item) {
        if (item == highlightItem && series == highlightSeries) {
            return highlightPaint;
        } else {
            return super.getItemOutlinePaint(series, item);
        }
    }

}
