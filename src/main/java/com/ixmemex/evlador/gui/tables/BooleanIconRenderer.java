/*
 * Renders a boolean cell as a star icon, selected for true and unselected for false or null, with
 * no text.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.Images;

import java.awt.Component;

import javax.swing.JTable;

public class BooleanIconRenderer extends BaseCellRenderer {

    public BooleanIconRenderer() {
        // nothing to do
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Null counts as false, and any value that is not a Boolean fails the cast.
        boolean v = (value != null) && ((Boolean) value);
        setIcon(v ? Images.STAR_SELECTED_ICON : Images.STAR_UNSELECTED_ICON);
        return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
    }
}
