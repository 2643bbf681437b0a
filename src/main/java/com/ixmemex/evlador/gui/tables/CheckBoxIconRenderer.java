/*
 * Renders a Boolean cell as a star icon with no text. True shows the selected star, and false or
 * null shows the unselected star.
 */
package com.ixmemex.evlador.gui.tables;

import com.ixmemex.evlador.util.Icons;

import java.awt.Component;

import javax.swing.JTable;

public class CheckBoxIconRenderer extends BaseCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        // A null cell counts as unchecked. Any value that is not a Boolean fails the cast.
        boolean checked = value != null && (Boolean)value;
        setIcon(checked ? Icons.starSelectedIcon : Icons.starUnselectedIcon);
        // An empty string goes to the base renderer so the cell shows only the icon.
        return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
    }
}
