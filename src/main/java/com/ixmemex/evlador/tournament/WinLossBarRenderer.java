/*
 * Bar renderer that paints each column green when its value is above zero and red otherwise,
 * reading the values from an array indexed by column.
 */
package com.ixmemex.evlador.tournament;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.renderer.category.BarRenderer;

public class WinLossBarRenderer extends BarRenderer {

    private final Color NEGATIVE_COLOR = new Color(194, 112, 111);
    private final Color POSITIVE_COLOR = new Color(109, 193, 108);

    private static final long serialVersionUID = 1L;
    private final float values[];

    public WinLossBarRenderer(float[] values) {
        this.values = values;
    }

    public Paint getItemPaint(int row, int column) {
        // Zero counts as a loss. The row is ignored, so values needs one entry per column.
        return (values[column] > 0.0f) ? POSITIVE_COLOR : NEGATIVE_COLOR;
    }
}
