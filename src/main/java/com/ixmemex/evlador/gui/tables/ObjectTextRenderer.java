/*
 * Turns each cell value into text before calling BaseCellRenderer, so the base class receives only
 * a String or null, never the original object.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.model.SortableTime;
import com.ixmemex.evlador.util.SmartDateFormatter;

import java.awt.Component;

import javax.swing.JTable;

import org.joda.time.DateTime;

/**
 * Renders dates and SortableTime values through the shared SmartDateFormatter and anything else through
 * toString; null shows no text.
 */
public class ObjectTextRenderer extends BaseCellRenderer {

    /**
     * Fetched once at construction and reused for every cell.
     */
    private final SmartDateFormatter formatter;

    public ObjectTextRenderer() {
        super();
        formatter = SmartDateFormatter.getInstance();
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {

        String text;
        if (value == null) {
            text = null;
        } else if (value instanceof DateTime) {
            text = formatter.format((DateTime)value);
        } else if (value instanceof SortableTime) {
            // A SortableTime is unwrapped with getTime and formatted the same way as a plain
            // DateTime.
            text = formatter.format(((SortableTime)value).getTime());
        } else {
            // Any other type relies on its own toString.
            text = value.toString();
        }

        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }
}
