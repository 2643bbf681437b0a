/*
 * Checked exception, so methods that throw it must declare it and callers must catch or declare
 * it.
 */
package com.ixmemex.evlador.sharkscope;

/**
 * The player's own name is not among a tournament's SharkScope results (the player opted out).
 */
public class HeroNotFoundException extends Exception {

    public HeroNotFoundException(String message) {
        super(message);
    }
}
