/*
 * Holds the popup's pin flag, font size index, and the player summary and frame key last shown,
 * plus the fixed table of point sizes that the index selects from.
 */
package com.ixmemex.evlador.hud.popup;

import com.ixmemex.evlador.hud.PlayerFrameKey;
import com.ixmemex.evlador.hud.PlayerHudSummary;

class PopupState {

    private boolean staysOpen;
    private int fontSizeIndex;

    private PlayerHudSummary hand = null;
    private PlayerFrameKey player = null;
    /**
     * Seven point sizes, indexed 0 to 6. getFontSize reads fontSizes[fontSizeIndex] with no range
     * check, so the index must stay in that range, which the slider's bounds keep.
     */
    private final int[] fontSizes = {8,9,10,11,13,15,18};

    public boolean isStaysOpen() {
        return staysOpen;
    }

    public void setStaysOpen(boolean staysOpen) {
        this.staysOpen = staysOpen;
    }

    public int getFontSizeIndex() {
        return fontSizeIndex;
    }

    public void setFontSizeIndex(int fontSizeIndex) {
        this.fontSizeIndex = fontSizeIndex;
    }

    public PlayerHudSummary getHand() {
        return hand;
    }

    public void setHand(PlayerHudSummary hand) {
        this.hand = hand;
    }

    public PlayerFrameKey getPlayer() {
        return player;
    }

    public void setPlayer(PlayerFrameKey player) {
        this.player = player;
    }

    public float getFontSize() {
        return fontSizes[fontSizeIndex];
    }

    /**
     * One step above the current size, staying at 18 at the top index; e.g. index 2 gives 11.
     */
    public float getNextFontSize() {
        if (fontSizeIndex == fontSizes.length -1) return fontSizes[fontSizeIndex];
        return fontSizes[fontSizeIndex+1];
    }

    public int[] getFontSizes() {
        return fontSizes;
    }
}
