/*
 * Declares Sportsbook.com, reading history from folder SuperBook and passing Sportsbook as
 * sharkScopeName.
 */
package com.ixmemex.evlador.loader.merge;

public class SportsbookCom extends SharkcopeNetwork {

    public SportsbookCom() {
        super("Sportsbook.com", "Sportsbook.com", "SuperBook", "Sportsbook");
    }

}
