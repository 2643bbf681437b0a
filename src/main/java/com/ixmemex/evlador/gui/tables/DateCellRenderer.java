package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.SmartDateFormatter;

import java.awt.Component;

import javax.swing.JTable;

import org.joda.time.DateTime;

/**
 * Renders both plain DateTime and SortableDateTime values through the shared smart formatter.
 */
public class DateCellRenderer extends BaseCellRenderer {

    private final SmartDateFormatter formatter;

    public DateCellRenderer() {
        formatter = SmartDateFormatter.getInstance();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final String value2;
        // A null value stays null, so the base renderer decides how an empty cell looks.
        if (value == null) {
            value2 = null;
        } else if (value instanceof DateTime) {
            value2 = formatter.format((DateTime) value);
        } else if (value instanceof SortableDateTime) {
            value2 = formatter.format(((SortableDateTime) value).getTime());
        } else {
            // Any other type falls back to its toString.
            value2 = value.toString();
        }
        return super.getTableCellRendererComponent(table, value2, isSelected, hasFocus, row, column);
    }
}
