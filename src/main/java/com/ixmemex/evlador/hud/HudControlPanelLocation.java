/*
 * Places the HUD control panel relative to a table window. Each constant turns the table
 * rectangle, the panel rectangle and a title-bar flag into the panel's top-left point, and renders
 * as a translated label. The two-argument determineLocation takes the flag from whether the OS is
 * macOS. isTop reports whether the panel sits along the top edge.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.translations.Translations;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import org.apache.commons.lang3.SystemUtils;

public enum HudControlPanelLocation {

    TOP_RIGHT("hud.controlpanellocation.topright", true) {
        @Override
        Point determineLocation(final Rectangle bounds, final Rectangle panelBounds, final boolean isWindowDecorated) {
            Point location = bounds.getLocation();
            Dimension size = bounds.getSize();
            // Right-aligns the panel with the table's right edge and moves it a further 125 pixels
            // left when undecorated. For example, x 100, width 800, panel 200 and undecorated give
            // 900 - 200 - 125 = 575. y is 1 above the top when decorated and 4 below it otherwise.
            return new Point((int) ((location.getX() + size.width) - panelBounds.getWidth()) - (isWindowDecorated ? 0 : 125),
                    (int) (location.getY() - (isWindowDecorated ? 1 : -4)));
        }
    },

    CENTRE("hud.controlpanellocation.centre", true) {
        @Override
        Point determineLocation(final Rectangle bounds, final Rectangle panelBounds, final boolean isWindowDecorated) {
            Point location = bounds.getLocation();
            Dimension size = bounds.getSize();
            // Halves in floating point and then truncates. For example, x 0, width 801 and panel
            // 200 give 300.5, which becomes 300.
            return new Point((int) (location.getX() + (size.width - panelBounds.getWidth()) / 2.0),
                    (int) (location.getY() + (isWindowDecorated ? 22 : 26)));
        }
    },

    BOTTOM_LEFT("hud.controlpanellocation.bottomleft", false) {
        @Override
        Point determineLocation(final Rectangle bounds, final Rectangle panelBounds, final boolean isWindowDecorated) {
            int x = bounds.x + sideMargin(isWindowDecorated);
            return new Point(x, bottomY(bounds, panelBounds, isWindowDecorated));
        }
    },

    BOTTOM_CENTRE("hud.controlpanellocation.bottomcentre", false) {
        @Override
        Point determineLocation(final Rectangle bounds, final Rectangle panelBounds, final boolean isWindowDecorated) {
            // Integer division here drops an odd remaining pixel, unlike CENTRE, which halves in
            // floating point.
            int x = bounds.x + (bounds.width - panelBounds.width) / 2;
            return new Point(x, bottomY(bounds, panelBounds, isWindowDecorated));
        }
    };

    private final String resourceKey;
    private final boolean top;

    HudControlPanelLocation(final String resourceKey, final boolean isTop) {
        this.resourceKey = resourceKey;
        this.top = isTop;
    }

    abstract Point determineLocation(Rectangle bounds, Rectangle panelBounds, boolean isWindowDecorated);

    /**
     * Table windows have a title bar on macOS only.
     */
    Point determineLocation(Rectangle bounds, Rectangle panelBounds) {
        return determineLocation(bounds, panelBounds, SystemUtils.IS_OS_MAC);
    }

    boolean isTop() {
        return top;
    }

    private static int sideMargin(final boolean isWindowDecorated) {
        return isWindowDecorated ? 4 : 10;
    }

    private static int bottomY(final Rectangle bounds, final Rectangle panelBounds, final boolean isWindowDecorated) {
        // Aligns the panel's bottom with the table's bottom, inset 2 pixels when decorated or 10
        // otherwise. For example, y 0, height 600, panel 40 and undecorated give 550.
        return bounds.y + bounds.height - panelBounds.height - (isWindowDecorated ? 2 : 10);
    }


    @Override
    public String toString() {
        return Translations.translate(resourceKey);
    }

}
