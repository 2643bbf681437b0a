/*
 * Registers one merge-network site through SiteLoader's single-client constructor and overrides
 * isHidden to always return true.
 */
package com.ixmemex.evlador.loader.merge;

public class PdcPokerLoader extends SiteLoader {

    public PdcPokerLoader() {
        super("PDC Poker", "PDC Poker", "PDCPoker", "todo sharkcope name");
    }

    @Override
    public boolean isHidden() {
        return true;
    }

}
