/*
 * Reuses the default list cell renderer's label and adds an empty border of 2 pixels at top and
 * bottom and 4 at the sides.
 */
package com.ixmemex.evlador.gui.components;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Combo box renderer for Windows, where the default one leaves the text against the cell edge: it
 * pads each cell a little.
 */
public class ComboCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Set on every call, because the default renderer assigns its own border each time it
        // configures the label.
        label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        return label;
    }
}
