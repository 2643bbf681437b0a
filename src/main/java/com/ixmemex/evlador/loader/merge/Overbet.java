/*
 * Declares Overbet with folder OverBet, which is capitalised differently from the name, and
 * answers true for HUD support.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * Overbet
 */
public class Overbet extends SharkcopeNetwork {

    public Overbet() {
        super("Overbet", "OverBet", "OverBet", "todo sharkcope name");
    }

    @Override
    public boolean isHudSupported() {
        return true;
    }

}
