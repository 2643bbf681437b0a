/*
 * Declares Super Book with folder SuperBook, the same folder SportsbookCom uses, so both resolve
 * identical history paths; HUD support answers true.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * Super Book
 */
public class SuperBookPoker extends SharkcopeNetwork {

    public SuperBookPoker() {
        super("Super Book", "Superbook.com", "SuperBook", "todo sharkcope name");
    }

    @Override
    public boolean isHudSupported() {
        return true;
    }

}
