/*
 * Declares Players Only with two alternate names and passes Players Only as the sharkScopeName
 * argument.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * PlayersOnly
 */
public class PlayersOnly extends SharkcopeNetwork {
    public PlayersOnly() {
        super("Players Only", new String[]{"Players Only", "PlayersOnly.com"}, "PlayersOnly", "Players Only");
    }
}
