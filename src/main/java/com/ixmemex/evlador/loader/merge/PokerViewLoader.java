/*
 * Registers one merge-network site using the same string for network, client and history folder,
 * and always reports hidden.
 */
package com.ixmemex.evlador.loader.merge;

public class PokerViewLoader extends SiteLoader {

    public PokerViewLoader() {
        super("PokerView", "PokerView", "PokerView", "todo sharkcope name");
    }

    @Override
    public boolean isHidden() {
        return true;
    }

}
