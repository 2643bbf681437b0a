/*
 * Declares Hero Poker; the space in its folder goes unchanged into both history paths, and HUD
 * support answers true.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * Hero Poker
 */
public class HeroPoker extends SharkcopeNetwork {

    public HeroPoker() {
        super("Hero Poker", "Hero Poker", "Hero Poker", "todo sharkcope name");
    }

    @Override
    public boolean isHudSupported() {
        return true;
    }

}
