/*
 * Declares Bluff Room Poker, with alternate name Bluff Room and folder BluffRoom, and answers true
 * for HUD support whatever flag the constructor passed.
 */
package com.ixmemex.evlador.loader.merge;

/**
 * Bluff Room Poker
 */
public class BluffRoomPoker extends SharkcopeNetwork {

    public BluffRoomPoker() {
        super("Bluff Room Poker", "Bluff Room", "BluffRoom", "todo sharkcope name");
    }

    @Override
    public boolean isHudSupported() {
        return true;
    }

}
