/*
 * Mouse handler that opens a recent-hands popup just below the component it is attached to, on
 * every press. It first refreshes the shared table model from the recent-hands model, then builds
 * a fresh menu with a title and either a no-hands label or the table in a scroll pane. Dark themes
 * skip all of this and hand off to CardHudPopups.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

class RecentHandsMenuListener extends MouseAdapter {
    private final JTable table;
    private final RecentHands model;
    private final RecentHandsTableModel callbacks;

    public RecentHandsMenuListener(RecentHands model, JTable table, RecentHandsTableModel callbacks) {
        this.model = model;
        this.table = table;
        this.callbacks = callbacks;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // On a dark theme, show the separate recent-hands popup instead.
        if (HudColors.isDark()) {
            CardHudPopups.showRecentHandsMenu(model, (JComponent) e.getSource());
            return;
        }

        JPopupMenu popUp = new JPopupMenu();
        // Loads the current hands into the table model before anything is shown, so the table
        // reflects this press and not an earlier one.
        callbacks.setSummaries(model);
        popUp.add(createRecentHandsLabel());
        if (this.model.count() == 0) {
            popUp.add(createNoHandsLabel());
        } else {
            // Hands are shown in a scrollable table, six rows high
            JScrollPane scroller = new JScrollPane(table);
            scroller.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(231, 231, 231)));
            scroller.setPreferredSize(new Dimension(320, table.getRowHeight() * 6));
            popUp.add(scroller);
        }

        // The source must be a JComponent or the cast throws. The popup opens only while the
        // component is on screen, because showing it relative to a hidden component fails.
        JComponent component = (JComponent) e.getSource();
        if (component.isDisplayable() && component.isShowing()) {
            popUp.show(component, 0, component.getHeight());
        }
    }

    @NotNull
    private JLabel createRecentHandsLabel() {
        JLabel label = new JLabel(Translations.translate("hud.recenthandsstarforlaterreview"));
        label.setFont(FontUtils.getTitleLabelFont());
        label.setBorder(BorderFactory.createEmptyBorder(2, 10, 6, 10));
        return label;
    }

    @NotNull
    private JLabel createNoHandsLabel() {
        JLabel label = new JLabel(Translations.translate("hud.nohandsyet"));
        label.setFont(FontUtils.getNormalLabelFont());
        label.setBorder(BorderFactory.createEmptyBorder(2, 10, 6, 10));
        return label;
    }
}
