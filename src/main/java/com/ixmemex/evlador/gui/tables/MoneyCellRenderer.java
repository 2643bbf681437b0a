/*
 * Right-aligned, opaque table cell renderer that turns a cell value into text with the
 * percentFormat from NumberFormats, using the significant digit count given to the constructor,
 * then lets the base renderer draw that text.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;

class MoneyCellRenderer extends BaseCellRenderer {

    private final NumberFormat format;

    public MoneyCellRenderer(int numberOfSignificantDigits) {
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.RIGHT);
        setHorizontalTextPosition(SwingConstants.LEFT);
        format = NumberFormats.percentFormat(true, numberOfSignificantDigits);
    }


    /**
     * Null cells render as empty text rather than reaching the formatter.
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
