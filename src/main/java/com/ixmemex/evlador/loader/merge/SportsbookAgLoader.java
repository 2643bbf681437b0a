/*
 * Registers one merge-network site through SiteLoader's single-client constructor, visible by
 * default.
 */
package com.ixmemex.evlador.loader.merge;

public class SportsbookAgLoader extends SiteLoader {

    public SportsbookAgLoader() {
        super("Sportsbook.ag", "Sportsbook Poker", "Sportsbook.ag", "todo sharkcope name");
    }

}
