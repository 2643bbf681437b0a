/*
 * Uses SuperBook as history folder, the same folder SuperBookLoader resolves.
 */
package com.ixmemex.evlador.loader.merge;

public class SportsbookComLoader extends SiteLoader {

    public SportsbookComLoader() {
        super("Sportsbook.com", "Sportsbook.com", "SuperBook", "Sportsbook");
    }

}
