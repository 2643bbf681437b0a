/*
 * Registers one merge-network site with two client names, each of which becomes its own client.
 */
package com.ixmemex.evlador.loader.merge;

public class PlayersOnlyLoader extends SiteLoader {

    public PlayersOnlyLoader() {
        super("Players Only", new String[]{"Players Only", "PlayersOnly.com"}, "PlayersOnly", "Players Only");
    }

}
