/*
 * Draws a Color cell value as a centred dot with no text. The superclass call still applies the
 * selection colours and the border. The text is cleared afterwards because the superclass sets it
 * from the value.
 */
package com.ixmemex.evlador.preferences;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ColorSwatchRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setText("");
        setHorizontalAlignment(SwingConstants.CENTER);
        setIcon(new ColorDotIcon((Color) value));
        return this;
    }

}
