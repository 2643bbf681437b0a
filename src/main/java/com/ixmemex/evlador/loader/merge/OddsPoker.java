/*
 * Declares OddsPoker, whose history folder Odds Maker differs from its display name.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * Odds Poker
 */
public class OddsPoker extends SharkcopeNetwork {

    public OddsPoker() {
        super("OddsPoker", new String[]{"OddsPoker"}, "Odds Maker", "todo sharkcope name");
    }

}
