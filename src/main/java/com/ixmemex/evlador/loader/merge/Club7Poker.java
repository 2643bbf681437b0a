/*
 * Declares Club 7 Poker with history folder Club7Poker, and answers true for HUD support over the
 * constructor's false.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * Club 7 Poker
 */
public class Club7Poker extends SharkcopeNetwork {

    public Club7Poker() {
        super("Club 7 Poker", "Club 7 Poker", "Club7Poker", "todo sharkcope name");
    }

    @Override
    public boolean isHudSupported() {
        return true;
    }

}
