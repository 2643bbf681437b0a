/*
 * Holds the placement of one help bubble as an immutable value: a side of the target, a pixel
 * shift on each axis and an arrow switch, read back through getters by whatever draws the bubble.
 */
package com.ixmemex.evlador.gui.help;

/**
 * Where a help bubble stands beside its target: the side, a shift in pixels, and whether an
 * arrow points at the target.
 */
public class HelpBubble {

    /**
     * Stored as given, with no check, so it may be null.
     */
    private final BubblePosition position;
    private final int xOffset;
    private final int yOffset;
    private final boolean arrowVisible;

    public HelpBubble(BubblePosition position, int xOffset, int yOffset, boolean arrowVisible) {
        this.position = position;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.arrowVisible = arrowVisible;
    }

    public BubblePosition getPosition() {
        return position;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }
}
