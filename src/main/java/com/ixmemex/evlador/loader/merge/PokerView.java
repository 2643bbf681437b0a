/*
 * Declares PokerView, using one string for name, alternate name and folder, and answers true for
 * HUD support.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * PokerView
 */
public class PokerView extends SharkcopeNetwork {

    public PokerView() {
        super("PokerView", "PokerView", "PokerView", "todo sharkcope name");
    }

    @Override
    public boolean isHudSupported() {
        return true;
    }

}
