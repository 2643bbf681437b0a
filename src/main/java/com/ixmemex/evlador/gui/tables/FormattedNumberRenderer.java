/*
 * Right-aligns numeric cells and shows them through a percent NumberFormat with a set maximum
 * number of fraction digits, then hands the formatted string to BaseCellRenderer.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.NumberFormats;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;

class FormattedNumberRenderer extends BaseCellRenderer {

    private final NumberFormat numberFormat;

    public FormattedNumberRenderer(int maximumFractionDigits) {
        super();
        // Opaque so the cell background is painted.
        setOpaque(true);
        setHorizontalAlignment(JLabel.RIGHT);
        setHorizontalTextPosition(JLabel.LEFT);
        // The format comes from NumberFormats and is built once per renderer.
        numberFormat = NumberFormats.getPercentFormat(true, maximumFractionDigits);
    }

    private String formatValue(Object value) {
        // A null cell shows empty text and never reaches the formatter.
        if (value == null) {
            return "";
        }
        return numberFormat.format(value);
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        value = formatValue(value);
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
