/*
 * Carries one parse failure from HandHistoryParser.reportError to ParserErrorReporter and on to
 * listeners. It holds the file's absolute path, the message, the network and the hand parsed
 * before the failure, all fixed at construction.
 */
package com.evlador.parser.parsingsupport.exceptions;

import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;

/**
 * A part of a file that could not be parsed. The previous hand is the last one parsed from the same
 * file before the error, or null, so the failing text can be found after it.
 */
public class ParserError {

    /**
     * An absolute path; ParserErrorReporter keys the errors it keeps by this value.
     */
    private final String filename;
    private final String error;
    private final PokerNetwork pokerNetwork;
    private final Hand previousHand;

    public ParserError(String filename, String error, PokerNetwork pokerNetwork, Hand previousHand) {
        this.filename = filename;
        this.error = error;
        this.pokerNetwork = pokerNetwork;
        this.previousHand = previousHand;
    }

    public String getFilename() {
        return filename;
    }

    public String getError() {
        return error;
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public Hand getPreviousHand() {
        return previousHand;
    }
}
