/*
 * Parses hand-history text with the detector found for it and returns only the first hand; text
 * that no detector recognizes raises ParserException in both methods.
 */
package com.ixmemex.evlador.importer;

import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;
import com.evlador.parser.parsingsupport.exceptions.ParserException;

import java.util.List;

public class HandParser {
    public static Hand parseHand(String handHistoryText) {
        FileDetector fileDetector = FileDetector.findFileDetectorFor(handHistoryText);
        if (fileDetector == null) {
            throw new ParserException("Can't detect poker room for hand history text");
        }
        List<Hand> parsedHands = fileDetector.parse(handHistoryText);
        // An empty parse result makes get(0) throw IndexOutOfBoundsException; parseHandOrNull
        // returns null instead.
        return parsedHands.get(0);
    }

    public static Hand parseHandOrNull(String handHistoryText) {
        FileDetector fileDetector = FileDetector.findFileDetectorFor(handHistoryText);
        if (fileDetector == null) {
            throw new ParserException("Can't detect poker room for hand history text");
        }
        List<Hand> parsedHands = fileDetector.parse(handHistoryText);
        if (parsedHands.isEmpty()) {
            return null;
        } else {
            return parsedHands.get(0);
        }
    }
}
