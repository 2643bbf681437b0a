/*
 * Immutable record of one hot key press, built by both controllers and passed to the listener.
 * Both fill rawCode and keyCode with the same key code and cast it to char for keyChar, so VK_I
 * (73) yields 'I'.
 */
package com.ixmemex.evlador.jna.mac;

import java.util.EnumSet;

public class HotKeyEvent {

    private final long when;
    private final EnumSet modifiers;
    private final int rawCode;
    private final int keyCode;
    private final char keyChar;

    public HotKeyEvent(long when, EnumSet modifiers, int rawCode, int keyCode, char keyChar) {
        this.when = when;
        this.modifiers = modifiers;
        this.rawCode = rawCode;
        this.keyCode = keyCode;
        this.keyChar = keyChar;
    }

    public long getWhen() {
        return when;
    }

    /**
     * Returns the set given to the constructor itself, not a copy.
     */
    public EnumSet getModifiers() {
        return modifiers;
    }

    public int getRawCode() {
        return rawCode;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public char getKeyChar() {
        return keyChar;
    }

    @Override
    public String toString() {
        return "HotKeyEvent{" +
                "when=" + when +
                ", modifiers=" + modifiers +
                ", rawCode=" + rawCode +
                ", keyCode=" + keyCode +
                ", keyChar=" + keyChar +
                '}';
    }

}
