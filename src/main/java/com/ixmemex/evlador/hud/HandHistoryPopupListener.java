/*
 * On each mouse press, builds a fresh popup and shows it just below the pressed component, listing
 * the tracker's recent hands in a scrolling table under a title label. When the tracker holds no
 * hands, a text label takes the table's place. The table model is pointed at the tracker before
 * anything is added, so the rows match the tracker at the moment of the press.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.translations.Messages2;
import org.jetbrains.annotations.NotNull;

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

class HandHistoryPopupListener extends MouseAdapter {

    private final JTable table;
    private final RecentHandsTracker summaryCache;

    private final RecentHandsTableModel cacheListener;
        
    public HandHistoryPopupListener(RecentHandsTracker summaryCache, JTable table, RecentHandsTableModel cacheListener) {
        this.summaryCache = summaryCache;
        this.table = table;
        this.cacheListener = cacheListener;
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
        JPopupMenu popupMenu =  new JPopupMenu();
        
        // Rebinding on every press, before the table is placed in the scroll pane, makes the rows
        // reflect the hands the tracker holds now rather than at the previous click.
        cacheListener.setSource(summaryCache);

        popupMenu.add(createStarLabel());

        if (summaryCache.size() == 0) {
            popupMenu.add(createNoHandsLabel());
        } else {
            final JScrollPane scrollPane = new JScrollPane(table);
            scrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xe7e7e7)));
            // The height fits six rows at the table's current row height, for example 6 × 20 = 120
            // pixels when rows are 20 pixels tall; more rows scroll.
            scrollPane.setPreferredSize(new Dimension(320, table.getRowHeight() * 6));
            popupMenu.add(scrollPane);
        }

        // The popup is anchored to the event source, so this listener must only be attached to
        // JComponent instances.
        JComponent component = (JComponent) e.getSource();
        // Swing needs the invoker to be on screen to compute the popup location, so a press on a
        // hidden or undisplayable component shows nothing.
        if (component.isDisplayable() && component.isShowing()) {
            // An x of 0 and a y equal to the component's height put the popup's top-left corner at
            // the component's bottom-left corner.
            popupMenu.show(component, 0, component.getHeight());
        }
    }

    @NotNull
    private JLabel createStarLabel() {
        JLabel label = new JLabel(Messages2.getMessage("hud.recenthandsstarforlaterreview"));
        label.setFont(Fonts.getTitleFont());
        label.setBorder(BorderFactory.createEmptyBorder(2, 10, 6, 10));
        return label;
    }

    @NotNull
    private JLabel createNoHandsLabel() {
        JLabel label = new JLabel(Messages2.getMessage("hud.nohandsyet"));
        label.setFont(Fonts.getTextFont());
        label.setBorder(BorderFactory.createEmptyBorder(2, 10, 6, 10));
        return label;
    }

}
