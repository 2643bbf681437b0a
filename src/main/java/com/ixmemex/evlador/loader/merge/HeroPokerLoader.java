/*
 * Registers one merge-network site using the same string for network, client and history folder,
 * and always reports hidden.
 */
package com.ixmemex.evlador.loader.merge;

public class HeroPokerLoader extends SiteLoader {

    public HeroPokerLoader() {
        super("Hero Poker", "Hero Poker", "Hero Poker", "todo sharkcope name");
    }

    @Override
    public boolean isHidden() {
        return true;
    }

}
