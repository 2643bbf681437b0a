/*
 * Declares CarbonSports with a one-name array and folder CarbonSports, and overrides HUD support
 * to answer true.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * Carbon Sports
 */
public class CarbonSports extends SharkcopeNetwork {

    public CarbonSports() {
        super("CarbonSports", new String[]{"CarbonSports"}, "CarbonSports", "todo sharkcope name");
    }

    @Override
    public boolean isHudSupported() {
        return true;
    }

}
