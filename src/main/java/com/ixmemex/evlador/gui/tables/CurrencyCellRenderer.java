/*
 * Right-aligns numeric cell values and formats them with the shared integer-dash number format
 * before handing them to the base text renderer.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;

class CurrencyCellRenderer extends ToStringCellRenderer {
    /**
     * Each renderer has its own formatter instance.
     */
    private final NumberFormat formatter = NumberFormats.getIntegerDashFormat();

    CurrencyCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
        setHorizontalTextPosition(SwingConstants.LEFT);
    }

    private String formatValue(Object value) {
        // A null cell shows as empty text rather than being passed to the formatter.
        return value == null ? "" : formatter.format(value);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // The formatted string replaces the raw value, so the base class only sets text, colours
        // and border.
        return super.getTableCellRendererComponent(table, formatValue(value), isSelected, hasFocus, row, column);
    }
}
