/*
 * Right-aligns cell values and formats them as integer percentages before handing them to the base
 * text renderer, with empty text for nulls.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;

class DecimalCellRenderer extends ToStringCellRenderer {
    /**
     * The formatter is taken once per renderer and is applied to the raw cell value without
     * scaling.
     */
    private final NumberFormat formatter = NumberFormats.getIntegerPercentFormat(true);

    public DecimalCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
        setHorizontalTextPosition(SwingConstants.LEFT);
    }

    private String formatValue(Object value) {
        // Non-null values must be of a type the formatter accepts, or format throws.
        return value == null ? "" : formatter.format(value);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        return super.getTableCellRendererComponent(table, formatValue(value), isSelected, hasFocus, row, column);
    }
}
