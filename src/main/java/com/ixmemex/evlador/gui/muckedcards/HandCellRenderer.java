/*
 * Renders each list entry, a PlayerHandGroup, as a small form: a header row with the bold table
 * name on the left and a number on the right, then one row per player with the player's name and
 * cards. The same panel is reused for every cell, so each call clears and rebuilds its children
 * before applying selection colors.
 */
package com.ixmemex.evlador.gui.muckedcards;

import com.ixmemex.evlador.database.PlayerHandGroup;
import com.ixmemex.evlador.gui.components.NumberLabel;
import com.ixmemex.evlador.gui.components.CardsLabel;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.evlador.parser.model.Cards;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

public class HandCellRenderer extends JPanel implements ListCellRenderer {

    /**
     * Rebuilds the panel from scratch on each call; without removeAll the rows of earlier cells
     * would pile up on this shared instance.
     */
    public Component renderCell(JList list, PlayerHandGroup group, int index, boolean isSelected, boolean cellHasFocus) {
        removeAll();

        // Two columns separated by 4dlu; the right column grows and right-aligns, so numbers and
        // cards line up at the cell's right edge.
        final FormLayout layout = new FormLayout("pref, 4dlu, right:pref:grow", "pref");
        final DefaultFormBuilder builder = new DefaultFormBuilder(layout, this);
        final Border outsideBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY);
        final Border insideBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        builder.setBorder(BorderFactory.createCompoundBorder(outsideBorder, insideBorder));

        final JLabel tableLabel = new JLabel("<html>Table <b>" + group.getTableName() + "</b>");
        final NumberLabel rightLabel = new NumberLabel(group.getDisplayNumber());
        rightLabel.setFont(list.getFont());
        tableLabel.setFont(list.getFont());
        builder.append(tableLabel, rightLabel);
        for (Map.Entry<String,Cards> e : group.getPlayerCards().entrySet()) {
            final CardsLabel cards = new CardsLabel(e.getValue());
            final JLabel label = new JLabel(e.getKey());
            cards.setFont(list.getFont());
            label.setFont(list.getFont());
            builder.append(label, cards);
        }

        // Unselected cells use plain white rather than the list background.
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(Color.WHITE);
            setForeground(list.getForeground());
        }
        setEnabled(list.isEnabled());
        setOpaque(true);

        return this;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return renderCell(list, (PlayerHandGroup) value, index, isSelected, cellHasFocus);
    }
}
