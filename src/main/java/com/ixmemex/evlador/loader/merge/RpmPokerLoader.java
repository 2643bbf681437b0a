/*
 * Registers one merge-network site through SiteLoader's single-client constructor and overrides
 * isHidden to always return true.
 */
package com.ixmemex.evlador.loader.merge;

public class RpmPokerLoader extends SiteLoader {

    public RpmPokerLoader() {
        super("RPM Poker", "RPM Poker", "RPMPoker", "todo sharkcope name");
    }

    @Override
    public boolean isHidden() {
        return true;
    }

}
