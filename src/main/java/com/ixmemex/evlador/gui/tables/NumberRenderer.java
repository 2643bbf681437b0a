/*
 * Table cell renderer that right-aligns numeric cells and formats them with the shared
 * dash-integer format before passing the text to the base renderer.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import com.ixmemex.evlador.util.NumberFormats;

class NumberRenderer extends BaseCellRenderer {
    private final NumberFormat numberFormat = NumberFormats.dashIntegerFormat();

    NumberRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
        setHorizontalTextPosition(SwingConstants.LEFT);
    }

    private String formatValue(Object value) {
        // Null cells become empty text instead of going through the format.
        return value == null ? "" : numberFormat.format(value);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        return super.getTableCellRendererComponent(table, formatValue(value), isSelected, hasFocus, row, column);
    }
}
