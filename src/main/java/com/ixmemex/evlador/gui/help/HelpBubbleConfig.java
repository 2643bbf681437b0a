/*
 * Adds only other getter names over HelpBubble: each one reads the same inherited value, so both
 * sets of getters always agree.
 */
package com.ixmemex.evlador.gui.help;

/**
 * The help bubble settings under the name and getters the onboarding bubbles use.
 */
public class HelpBubbleConfig extends HelpBubble {

    public HelpBubbleConfig(BubblePosition position, int offsetX, int offsetY, boolean arrow) {
        super(position, offsetX, offsetY, arrow);
    }

    public int getOffsetX() {
        return getXOffset();
    }

    public int getOffsetY() {
        return getYOffset();
    }

    public boolean hasArrow() {
        return isArrowVisible();
    }
}
