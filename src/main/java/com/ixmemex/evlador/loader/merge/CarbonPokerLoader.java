/*
 * Registers one merge-network site whose three client names each become a separate client.
 */
package com.ixmemex.evlador.loader.merge;

public class CarbonPokerLoader extends SiteLoader {

    public CarbonPokerLoader() {
        super("Carbon Poker", new String[]{"Carbon Poker", "CarbonPoker", "CarbonGaming"}, "CarbonPoker", "Carbon Poker");
    }

}
