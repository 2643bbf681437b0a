/*
 * Registers one merge-network site from a one-element client-name array, and overrides isHidden to
 * always return true.
 */
package com.ixmemex.evlador.loader.merge;

public class CarbonSportsLoader extends SiteLoader {

    public CarbonSportsLoader() {
        super("CarbonSports", new String[]{"CarbonSports"}, "CarbonSports", "todo sharkcope name");
    }

    @Override
    public boolean isHidden() {
        return true;
    }

}
