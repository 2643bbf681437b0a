/*
 * Saves the row's background and the label's foreground at construction. It swaps in the menu
 * selection colours from UIManager when the mouse enters, and restores the saved colours only when
 * the mouse leaves the whole row.
 */
package com.ixmemex.evlador.gui.components;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Highlights a menu row like a selected menu item while the mouse is over it. The same instance
 * goes on the row and on each part of it, so moving between the parts keeps the highlight.
 */
public class HoverHighlighter extends MouseAdapter {

    private final JComponent row;
    private final JComponent label;
    private final JComponent button;
    private final Color rowBackground;
    private final Color labelForeground;

    public HoverHighlighter(JComponent row, JComponent label, JComponent button) {
        this.row = row;
        this.label = label;
        this.button = button;
        // Captured once, so colours set on the row or label after construction are overwritten on
        // exit.
        this.rowBackground = row.getBackground();
        this.labelForeground = label.getForeground();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Moving between parts fires enter again, which only reapplies the same colours.
        row.setBackground(UIManager.getColor("MenuItem.selectionBackground"));
        label.setForeground(UIManager.getColor("MenuItem.selectionForeground"));
        row.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Leaving the label for the button (or the row) stays inside the row: no change.
        Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), row);
        // The point is in the row's coordinates, so contains tests it against the row's own area.
        if (row.contains(point)) {
            return;
        }
        row.setBackground(rowBackground);
        label.setForeground(labelForeground);
        button.repaint();
        row.repaint();
    }
}
