/*
 * Declares Sportsbook.ag with alternate name Sportsbook Poker and history folder Sportsbook.ag.
 */
package com.ixmemex.evlador.loader.merge;

public class SportsbookAg extends SharkcopeNetwork {

    public SportsbookAg() {
        super("Sportsbook.ag", "Sportsbook Poker", "Sportsbook.ag", "todo sharkcope name");
    }

}
