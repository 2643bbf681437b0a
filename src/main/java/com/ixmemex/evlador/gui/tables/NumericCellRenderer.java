/*
 * Right-aligned table cell renderer that formats values with NumberFormats.optionalPercentFormat
 * and passes the resulting string to the base renderer; unlike MoneyCellRenderer it does not set
 * itself opaque.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;

class NumericCellRenderer extends BaseCellRenderer {

    private final NumberFormat format;

    public NumericCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
        setHorizontalTextPosition(SwingConstants.LEFT);
        format = NumberFormats.optionalPercentFormat(true);
    }


    /**
     * Null yields empty text; other values must be something the NumberFormat accepts, such as a
     * Number, or format throws.
     */
    private String formatValue(Object value) {
        if (value == null) {
            return "";
        }
        return format.format(value);
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        return super.getTableCellRendererComponent(table, formatValue(value), isSelected, hasFocus, row, column);
    }
}
