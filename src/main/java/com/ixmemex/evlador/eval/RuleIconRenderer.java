/*
 * List cell renderer that shows a RuleIcon's localized name beside its image, using the list's
 * selection or normal colours.
 */
package com.ixmemex.evlador.eval;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class RuleIconRenderer extends JLabel implements ListCellRenderer {

    /**
     * One label instance is reused for every cell; the two-pixel empty border pads text and image.
     */
    RuleIconRenderer() {
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    /**
     * Reconfigures this shared label and returns it, so each call overwrites the previous cell's
     * colours, text and icon. index and cellHasFocus are not used.
     */
    public Component renderIcon(JList list, RuleIcon ruleIcon, int index, boolean isSelected, boolean cellHasFocus) {
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        setText(ruleIcon.getLocalizedName());
        setIcon(ruleIcon.getIcon());

        return this;
    }

    //--- Override ListCellRenderer ---

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Any value that is not a RuleIcon throws ClassCastException here.
        return renderIcon(list, (RuleIcon) value, index, isSelected, cellHasFocus);
    }
}
