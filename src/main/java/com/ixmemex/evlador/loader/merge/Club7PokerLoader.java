/*
 * Registers one merge-network site through SiteLoader's single-client constructor and overrides
 * isHidden to always return true.
 */
package com.ixmemex.evlador.loader.merge;

public class Club7PokerLoader extends SiteLoader {

    public Club7PokerLoader() {
        super("Club 7 Poker", "Club 7 Poker", "Club7Poker", "todo sharkcope name");
    }

    @Override
    public boolean isHidden() {
        return true;
    }

}
