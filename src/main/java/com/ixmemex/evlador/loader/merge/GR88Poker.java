/*
 * Declares GR88.com with alternate name GR88.com Poker and lowercase folder gr88, and answers true
 * for HUD support.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * GR88.com Poker
 */
public class GR88Poker extends SharkcopeNetwork {

    public GR88Poker() {
        super("GR88.com", "GR88.com Poker", "gr88", "todo sharkcope name");
    }

    @Override
    public boolean isHudSupported() {
        return true;
    }

}
