/*
 * Draws each RuleIcon in a combo list as its localized name beside its cached image. One label
 * instance is reconfigured and returned for every cell, so each call must set the background,
 * foreground, text and icon afresh.
 */
package com.ixmemex.evlador.gui.iconrule;

import com.ixmemex.evlador.eval.RuleIcon;
import com.ixmemex.evlador.util.Icons;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class RuleIconRenderer extends JLabel implements ListCellRenderer {

    RuleIconRenderer() {
        setOpaque(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
        setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    }

    public Component renderIcon(JList list, RuleIcon icon, int index, boolean isSelected, boolean cellHasFocus) {
        // Selected cells take the list's selection colours and others its normal colours; setting
        // both colours on every call stops one cell's colours carrying over to the next.
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        setText(icon.getLocalizedName());
        setIcon(Icons.getCachedIcon(icon.getIconName()));

        return this;
    }

    // interface ListCellRenderer

    public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // Each value is cast to RuleIcon, so this renderer can draw only lists holding RuleIcon
        // items.
        return renderIcon(list, (RuleIcon) value, index, isSelected, cellHasFocus);
    }
}
