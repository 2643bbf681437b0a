/*
 * Declares FeltStars, whose name, alternate name and history folder are the same string, and
 * reports HUD support as true.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * Feltstars
 */
public class FeltStars extends SharkcopeNetwork {

    public FeltStars() {
        super("FeltStars", "FeltStars", "FeltStars", "todo sharkcope name");
    }

    @Override
    public boolean isHudSupported() {
        return true;
    }

}
