/*
 * Registers one merge-network site with a lowercase history folder name, and always reports itself
 * hidden.
 */
package com.ixmemex.evlador.loader.merge;

public class GR88Loader extends SiteLoader {

    public GR88Loader() {
        super("GR88.com", "GR88.com Poker", "gr88", "todo sharkcope name");
    }

    @Override
    public boolean isHidden() {
        return true;
    }

}
