/*
 * Scrollable panel that stretches to the viewport's width but keeps its own height, so its content
 * scrolls only vertically.
 */
package com.ixmemex.evlador.gui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class ScrollablePanel extends JPanel implements Scrollable {

    /**
     * Used as the preferred viewport size until setViewportSize replaces it.
     */
    private Dimension viewportSize = new Dimension(100, 100);

    public void setViewportSize(Dimension viewportSize) {
        this.viewportSize = viewportSize;
    }

    public Dimension getPreferredScrollableViewportSize() {
        return viewportSize;
    }

    /**
     * A page scroll moves one pixel less than the visible extent. For example, a view 300 pixels
     * high scrolls 299, so one row of the old view stays visible.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation == SwingConstants.HORIZONTAL) {
            return visibleRect.width - 1;
        } else {
            return visibleRect.height - 1;
        }
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction) {
        return 5; // scroll line by line
    }

    /**
     * Tracking the width makes the panel match the viewport, so no horizontal scrollbar appears.
     */
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
