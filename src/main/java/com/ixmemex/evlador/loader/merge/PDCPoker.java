/*
 * Declares PDC Poker with history folder PDCPoker, and overrides HUD support to true despite the
 * inherited false flag.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * PDC Poker
 */
public class PDCPoker extends SharkcopeNetwork {

    public PDCPoker() {
        super("PDC Poker", "PDC Poker", "PDCPoker", "todo sharkcope name");
    }

    @Override
    public boolean isHudSupported() {
        return true;
    }

}
