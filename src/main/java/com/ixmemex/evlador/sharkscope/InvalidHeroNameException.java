/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.ixmemex.evlador.sharkscope;

/**
 * No usable player name is known for a tournament, so its results cannot be looked up.
 */
public class InvalidHeroNameException extends Exception {

    public InvalidHeroNameException(String message) {
        super(message);
    }
}
