/*
 * Registers one merge-network site sharing its history folder with SportsbookComLoader, and always
 * reports hidden.
 */
package com.ixmemex.evlador.loader.merge;

public class SuperBookLoader extends SiteLoader {

    public SuperBookLoader() {
        super("Super Book", "Superbook.com", "SuperBook", "todo sharkcope name");
    }

    @Override
    public boolean isHidden() {
        return true;
    }

}
