/*
 * A panel for a scroll pane that is laid out to the viewport width and scrolls vertically, with
 * fixed unit steps and block steps of almost a full view.
 */
package com.ixmemex.evlador.gui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class ScrollablePanel extends JPanel implements Scrollable {

    /**
     * Returned as the preferred viewport size; it stays 100 by 100 until setPreferredViewportSize
     * replaces it.
     */
    private Dimension preferredViewportSize = new Dimension(100, 100);

    public void setPreferredViewportSize(Dimension size) {
        preferredViewportSize = size;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return preferredViewportSize;
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 5;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation == SwingConstants.HORIZONTAL) {
            // A block scroll moves the visible extent less one pixel, so a 400-pixel-tall view
            // moves 399 and one row of pixels stays in view.
            return visibleRect.width - 1;
        } else {
            return visibleRect.height - 1;
        }
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking width sizes the panel to the viewport's width; height is not tracked, so
        // content taller than the view scrolls.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
