package com.ixmemex.evlador.hud;

import com.evlador.parser.model.PokerNetwork;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Static helpers that place the HUD control panel against a table window.
 */
final class HudPlacement {

    private HudPlacement() {
    }

    /**
     * Compute the screen location where the HUD control panel should be placed
     * relative to the given table window bounds.
     */
    static Point computePlacement(HudControlPanelLocation location,
                                  PokerNetwork network,
                                  Rectangle bounds,
                                  Rectangle controlPanelSize,
                                  boolean fromSidebar) {
        Point hudControlPanelLocation = location.determineLocation(bounds, controlPanelSize, fromSidebar);

        // Only top locations get network tweaks. Winning moves left 300 px but stays at least 30
        // px right of the table's left edge: bounds.x 100 and x 350 give max(50, 130) = 130.
        // Winamax moves up 30 px.
        if (location.isTop()) {
            if (network == PokerNetwork.WINNING_NETWORK) {
                hudControlPanelLocation.x = Math.max(hudControlPanelLocation.x - 300, bounds.x + 30);
            } else if (network == PokerNetwork.WINAMAX_POKER) {
                hudControlPanelLocation.y = hudControlPanelLocation.y - 30;
            }
        }

        // Clamping last keeps these tweaks inside the table.
        return clampToBounds(hudControlPanelLocation, bounds, controlPanelSize, fromSidebar);
    }

    /**
     * Scale-adjusted version of {@link #computePlacement}: the computed placement and the
     * table bounds are scaled by the display scale factors, then the placement is clamped
     * to the scaled bounds.
     *
     * @param displayScaleX horizontal display scale factor (1.0 = no scaling)
     * @param displayScaleY vertical display scale factor (1.0 = no scaling)
     */
    static Point computeScaledPlacement(HudControlPanelLocation location,
                                        PokerNetwork network,
                                        Rectangle bounds,
                                        Rectangle controlPanelSize,
                                        boolean fromSidebar,
                                        double displayScaleX,
                                        double displayScaleY) {
        // The logical placement is clamped first, then scaled, then clamped again to the scaled
        // table.
        Point logical = computePlacement(location, network, bounds, controlPanelSize, fromSidebar);
        // For top locations the trailing-edge flag also moves x left by 50 after scaling.
        Point scaled = DisplayScaling.scalePointWith(logical, displayScaleX, displayScaleY, location.isTop());
        Point scaledOrigin = DisplayScaling.scalePointWith(bounds.getLocation(), displayScaleX, displayScaleY, false);

        // Width and height are divided by the scale: a 1000x800 table at scale 1.25 becomes
        // 800x640.
        return clampToBounds(scaled, new Rectangle(scaledOrigin.x, scaledOrigin.y,
                (int) (bounds.width / displayScaleX), (int) (bounds.height / displayScaleY)),
                controlPanelSize, fromSidebar);
    }

    // Clamp the point so the control panel stays within the target bounds.
    private static Point clampToBounds(Point point, Rectangle target,
                                       Rectangle controlPanelSize, boolean fromSidebar) {
        // A sidebar panel may sit one pixel above the target's top edge.
        int offset = fromSidebar ? 1 : 0;
        int minY = target.y - offset;
        int maxY = target.y + target.height - controlPanelSize.height;
        int maxX = target.x + target.width - controlPanelSize.width;

        // When the panel is larger than the target, the max wins and the panel aligns to the left
        // or top edge. Target x 100, width 300 and panel width 400 give maxX 0 and clampedX 100.
        int clampedX = Math.max(target.x, Math.min(point.x, maxX));
        int clampedY = Math.max(minY, Math.min(point.y, maxY));
        return new Point(clampedX, clampedY);
    }

}
