/*
 * Turns a cell value into text for a date column. Joda DateTime values are formatted with the
 * shared SmartDateFormatter, whether bare or inside a SortableDateTime, and any other value is
 * shown through its toString.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.SmartDateFormatter;

import java.awt.Component;

import javax.swing.JTable;

import org.joda.time.DateTime;

public class DateCellRenderer extends BaseCellRenderer {

    private final SmartDateFormatter formatter;

    public DateCellRenderer() {
        formatter = SmartDateFormatter.getInstance();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final String text;
        if (value == null) {
            text = null;
        } else if (value instanceof DateTime) {
            text = formatter.format((DateTime) value);
        } else if (value instanceof SortableDateTime) {
            // The wrapper is unwrapped so sortable and plain date values display the same way.
            text = formatter.format(((SortableDateTime) value).getTime());
        } else {
            text = value.toString();
        }
        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }
}
