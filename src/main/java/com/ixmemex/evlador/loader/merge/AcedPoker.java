/*
 * Declares Aced Poker with history folder Aced.com, and answers true for HUD support despite the
 * false flag passed up.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * Aced Poker
 */
public class AcedPoker extends SharkcopeNetwork {

    public AcedPoker() {
        super("Aced Poker", "Aced.com", "Aced.com", "todo sharkcope name");
    }

    @Override
    public boolean isHudSupported() {
        return true;
    }

}
