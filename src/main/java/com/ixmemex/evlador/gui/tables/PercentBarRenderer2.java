/*
 * Bar-cell renderer for Double values. The bar length is the value divided by a fixed divisor, and
 * the text is the value shown as a percentage.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Component;

import javax.swing.JTable;

public class PercentBarRenderer2 extends PercentBarRenderer {
    /**
     * Scales the bar only. The default of 1 treats the value as a fraction of a full bar.
     */
    private final double divisor;

    public PercentBarRenderer2() {
        this(1d);
    }

    public PercentBarRenderer2(double divisor) {
        this.divisor = divisor;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value is configured as an empty bar with no text.
        if (value == null) {
            // A null cell is rendered as a zero-length bar with empty text.
            super.configure(table, "", 0d, isSelected, hasFocus, row, column);
            return this;
        }

        // Any non-null value must be a Double or the cast throws. For example, 0.25 with divisor
        // 0.5 fills half the bar.
        double p = ((double) (Double) value) / divisor;
        // The text ignores the divisor, so 0.25 is formatted from 25 whatever the bar length is.
        String s = NumberFormats.getIntegerPercentFormat(true).format((Double) value * 100);

        super.configure(table, s, p, isSelected, hasFocus, row, column);
        return this;
    }
}
