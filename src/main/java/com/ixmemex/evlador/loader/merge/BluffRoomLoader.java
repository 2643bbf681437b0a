/*
 * Registers one merge-network site with distinct display, client and history-folder names, and
 * always reports itself hidden.
 */
package com.ixmemex.evlador.loader.merge;

public class BluffRoomLoader extends SiteLoader {

    public BluffRoomLoader() {
        super("Bluff Room Poker", "Bluff Room", "BluffRoom", "todo sharkcope name");
    }

    @Override
    public boolean isHidden() {
        return true;
    }

}
