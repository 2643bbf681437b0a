/*
 * Registers one merge-network site whose history folder name differs from its single client name.
 */
package com.ixmemex.evlador.loader.merge;

public class OddsMakerLoader extends SiteLoader {


    public OddsMakerLoader() {
        super("OddsPoker", new String[]{"OddsPoker"}, "Odds Maker", "todo sharkcope name");
    }

}
