/*
 * Receives hot key presses; both controllers call it on the Swing event thread.
 */
package com.ixmemex.evlador.jna.mac;

public interface HotKeyListener {

    void hotKeyFired(HotKeyEvent hotKeyEvent);

}
