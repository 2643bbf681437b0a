/*
 * Base cell renderer that shows toString of the value (empty for null), black text or white when
 * selected, and a fixed padding border. The formatting renderers in this package pass
 * pre-formatted strings through it.
 */
package com.ixmemex.evlador.gui.tables;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ToStringCellRenderer extends DefaultTableCellRenderer {

    public ToStringCellRenderer() {

    }

    @Override
    public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aIsSelected, boolean aHasFocus, int aRow, int aColumn) {
        // The default renderer runs first to set selection background, font and focus border. The
        // lines below then override text, foreground and border.
        super.getTableCellRendererComponent(aTable, aValue, aIsSelected, aHasFocus, aRow, aColumn);
        if (aValue != null) {
            setText(aValue.toString());
        } else {
            setText("");
        }
        // The foreground is fixed regardless of theme. StyledTable.prepareRenderer later replaces
        // it with white in dark mode.
        setForeground(aIsSelected ? Color.WHITE : Color.BLACK);
        // Replaces any focus border from the default renderer, so a focused cell shows no outline.
        setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 4));
        return this;
    }
}
