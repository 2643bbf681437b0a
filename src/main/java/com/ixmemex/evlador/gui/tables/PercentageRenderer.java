/*
 * Renders a Double fraction as a percentage label drawn over a bar whose length is the value
 * divided by a scale, which defaults to 1.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.Component;

import javax.swing.JTable;

import com.ixmemex.evlador.util.NumberFormats;

public class PercentageRenderer extends BarCellRenderer {
    private final double scale;

    public PercentageRenderer() {
        this(1.0d);
    }

    public PercentageRenderer(double scale) {
        this.scale = scale;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // Null cells return the renderer without calling setBarValue.
        if (value == null) {
            return this;
        }
        // Example: value 0.25 with scale 0.5 gives bar value 0.5, while the label still shows 25,
        // because the text uses the unscaled value times 100.
        final double d = ((Double) value).doubleValue() / scale;
        final String s = NumberFormats.optionalPercentFormat(true).format(((Double) value).doubleValue() * 100);
        super.setBarValue(table, s, d, isSelected, hasFocus, row, column);
        return this;
    }
}
