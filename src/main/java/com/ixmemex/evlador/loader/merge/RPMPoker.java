/*
 * Declares RPM Poker with history folder RPMPoker, and answers true for HUD support over the
 * constructor's false flag.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * RPM Poker
 */
public class RPMPoker extends SharkcopeNetwork {

    public RPMPoker() {
        super("RPM Poker", "RPM Poker", "RPMPoker", "todo sharkcope name");
    }

    @Override
    public boolean isHudSupported() {
        return true;
    }

}
