/*
 * Declares Carbon Poker with three alternate names, all passed to client parsing, and history
 * folder CarbonPoker.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * Carbon Poker
 */
public class CarbonPoker extends SharkcopeNetwork {

    public CarbonPoker() {
        super("Carbon Poker", new String[]{"Carbon Poker", "CarbonPoker", "CarbonGaming"}, "CarbonPoker", "Carbon Poker");
    }

}
