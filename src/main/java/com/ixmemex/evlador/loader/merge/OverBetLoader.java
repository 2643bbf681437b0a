/*
 * Registers one merge-network site through SiteLoader's single-client constructor and always
 * reports itself hidden.
 */
package com.ixmemex.evlador.loader.merge;

public class OverBetLoader extends SiteLoader {

    public OverBetLoader() {
        super("Overbet", "OverBet", "OverBet", "todo sharkcope name");
    }

    @Override
    public boolean isHidden() {
        return true;
    }

}
