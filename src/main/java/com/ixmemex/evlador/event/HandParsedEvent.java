/*
 * Immutable notice that a hand was parsed, carrying the hand and the file it was read from;
 * toString prints both.
 */
package com.ixmemex.evlador.event;

import com.evlador.parser.model.Hand;

import java.io.File;

public class HandParsedEvent {

    private final Hand hand;
    private final File file;

    public HandParsedEvent(Hand hand, File file) {
        this.hand = hand;
        this.file = file;
    }

    public Hand getHand() {
        return hand;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return "HandParsedEvent{" +
                "hand=" + hand +
                ", file=" + file +
                '}';
    }
}
