/*
 * Where a help bubble sits relative to its target; CENTER places it over the middle of the target.
 */
package com.ixmemex.evlador.gui.help;

public enum BubblePosition {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT,
    CENTER;

    /**
     * Enum constants are shared single instances, so a set adjustment affects every use of that
     * constant.
     */
    private int xAdjusted = 0;
    private int yAdjusted = 0;

    public int getXAdjusted() {
        return xAdjusted;
    }

    public void setXAdjusted(int xAdjusted) {
        this.xAdjusted = xAdjusted;
    }

    public int getYAdjusted() {
        return yAdjusted;
    }

    public void setYAdjusted(int yAdjusted) {
        this.yAdjusted = yAdjusted;
    }
}
