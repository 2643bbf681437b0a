/*
 * Places the HUD control panel relative to a table window: each constant computes a screen point
 * from the table and panel bounds, using different offsets on macOS.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.translations.Messages2;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import org.apache.commons.lang3.SystemUtils;

public enum HudControlPanelLocation {

    TOP_RIGHT("hud.controlpanellocation.topright") {
        @Override
        Point determineLocation(Rectangle tableWindowRectangle, Rectangle hudWindowRectangle) {
            final Point tableLocation = tableWindowRectangle.getLocation();
            final Dimension windowSize = tableWindowRectangle.getSize();
            // Right-aligns the panel with the table's right edge, then shifts it 125 px further
            // left when not on macOS; e.g. table x 100, width 800, panel width 200 gives 575.
            int x = (int) (tableLocation.getX() + windowSize.width - hudWindowRectangle.getWidth()) - (SystemUtils.IS_OS_MAC ? 0 : 125);
            int y = (int) (tableLocation.getY() - (SystemUtils.IS_OS_MAC ? 1 : -4));
            return new Point(x, y);
        }
    },

    CENTRE("hud.controlpanellocation.centre") {
        @Override
        Point determineLocation(Rectangle tableWindowRectangle, Rectangle hudWindowRectangle) {
            final Point tableLocation = tableWindowRectangle.getLocation();

            final Dimension windowSize = tableWindowRectangle.getSize();
            // getWidth returns a double, so the halving keeps fractions and the cast truncates:
            // table x 100, width 801, panel 200 gives 400.5, then 400.
            int x = (int) (tableLocation.getX() + ((windowSize.width - hudWindowRectangle.getWidth()) / 2));
            int y = (int) (tableLocation.getY() + (SystemUtils.IS_OS_MAC ? 22 : 26));
            return new Point(x, y);
        }
    };

    private final String resourceKey;

    HudControlPanelLocation(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    abstract Point determineLocation(Rectangle tableWindowRectangle, Rectangle hudWindowRectangle);

    @Override
    public String toString() {
        return Messages2.getMessage(resourceKey);
    }
}
