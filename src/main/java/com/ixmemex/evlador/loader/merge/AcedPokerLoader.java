/*
 * Registers one merge-network site through SiteLoader's single-client constructor and overrides
 * isHidden to always return true.
 */
package com.ixmemex.evlador.loader.merge;

public class AcedPokerLoader extends SiteLoader {

    public AcedPokerLoader() {
        super("Aced Poker", "Aced.com", "Aced.com", "todo sharkcope name");
    }

    @Override
    public boolean isHidden() {
        return true;
    }

}
