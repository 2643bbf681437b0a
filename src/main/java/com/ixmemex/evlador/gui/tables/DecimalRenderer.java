/*
 * Renders Double cells as right-aligned numbers with a configurable number of fraction digits; the
 * no-argument constructor uses two. The formatter comes from the shared two-decimal format, and
 * its fraction limits are then overridden. NaN is shown as zero and null as an empty cell.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class DecimalRenderer extends BaseCellRenderer {

    final private NumberFormat formatter;

    public DecimalRenderer() {
        this(2, 2);
    }

    public DecimalRenderer(int minFractionDigits, int maxFractionDigits) {
        super();
        formatter = NumberFormats.getTwoDecimalNumberFormat();
        setHorizontalAlignment(SwingConstants.RIGHT);
        setHorizontalTextPosition(SwingConstants.LEFT);
        // The minimum is set before the maximum, and NumberFormat raises or lowers the other limit
        // to keep min ≤ max. Example: (3, 2) first makes both limits 3, then the maximum of 2
        // pulls the minimum down to 2.
        formatter.setMinimumFractionDigits(minFractionDigits);
        formatter.setMaximumFractionDigits(maxFractionDigits);
    }

    private String formatValue(Object value) {
        // The value must be a Double or null. NaN is shown as zero, formatted with the same digit
        // limits.
        Double d = (Double) value;
        if (d != null && d.isNaN()) {
            return formatter.format(0);
        } else {
            return (value == null ? "" : formatter.format(d));
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        String formattedValue = formatValue(value);

        return super.getTableCellRendererComponent(table, formattedValue, isSelected, hasFocus, row, column);
    }

}
