/*
 * Registers one merge-network site using the same string for network, client and history folder,
 * and always reports hidden.
 */
package com.ixmemex.evlador.loader.merge;

public class FeltStarsLoader extends SiteLoader {

    public FeltStarsLoader() {
        super("FeltStars", "FeltStars", "FeltStars", "todo sharkcope name");
    }

    @Override
    public boolean isHidden() {
        return true;
    }

}
