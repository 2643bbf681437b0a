/*
 * Holds the popup's font-size choice as an index into a fixed ascending table of seven point
 * sizes, together with an enabled flag and two style references. The step helpers clamp the index
 * to the table bounds, so callers can move up or down without checking the range. setSizeIndex
 * does no check of its own, so an out-of-range index makes getFontSize throw
 * ArrayIndexOutOfBoundsException.
 */
package com.ixmemex.evlador.hud.popup;

import com.ixmemex.evlador.hud.PlayerFrameKey;
import com.ixmemex.evlador.hud.PlayerHudSummary;

class FontSizeState {

    private boolean enabled;
    private int sizeIndex;
    private PlayerHudSummary textStyle = null;
    private PlayerFrameKey cellStyle = null;

    /**
     * The sizes ascend, so index 0 is the smallest. getFontSizes hands out this same array, so a
     * caller that writes into it changes the table.
     */
    private final int[] FONT_SIZES = {8, 9, 10, 11, 13, 15, 18};

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getSizeIndex() {
        return sizeIndex;
    }

    public void setSizeIndex(int sizeIndex) {
        this.sizeIndex = sizeIndex;
    }

    public PlayerHudSummary getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(PlayerHudSummary textStyle) {
        this.textStyle = textStyle;
    }

    public PlayerFrameKey getCellStyle() {
        return cellStyle;
    }

    public void setCellStyle(PlayerFrameKey cellStyle) {
        this.cellStyle = cellStyle;
    }

    public float getFontSize() {
        return FONT_SIZES[sizeIndex];
    }

    /**
     * At the last index (6, size 18) this returns the current size instead of reading past the
     * end. For example, index 4 (13) gives 15.
     */
    public float getNextFontSize() {
        if (sizeIndex == FONT_SIZES.length-1) {
            return FONT_SIZES[sizeIndex];
        } else {
            return FONT_SIZES[sizeIndex+1];
        }
    }

    public int[] getFontSizes() {
        return FONT_SIZES;
    }

    boolean hasSmallerSize() {
        return sizeIndex > 0;
    }

    boolean hasLargerSize() {
        return sizeIndex < FONT_SIZES.length - 1;
    }

    /**
     * The result is clamped, so at index 0 it returns 0. hasSmallerSize tells whether stepping
     * would actually change anything.
     */
    int smallerIndex() {
        return Math.max(0, sizeIndex - 1);
    }

    int largerIndex() {
        return Math.min(FONT_SIZES.length - 1, sizeIndex + 1);
    }

}
