/*
 * Parses hand history text with the detector that matches it and returns the first hand. Both
 * methods throw ParserException when no detector matches.
 */
package com.ixmemex.evlador.loadtask;

import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;
import com.evlador.parser.parsingsupport.exceptions.ParserException;

import java.util.List;

public class HandHistoryParser {

    public static Hand parseHand(String handText) {
        FileDetector detector = FileDetector.findFileDetectorFor(handText);

        if (detector == null) {
            throw new ParserException("Can't detect poker room for hand history text");
        }

        List<Hand> result = detector.parse(handText);
        // An empty parse result makes get(0) throw IndexOutOfBoundsException; parseHandOrNull
        // returns null in that case instead.
        return result.get(0);
    }

    public static Hand parseHandOrNull(String handText) {
        FileDetector detector = FileDetector.findFileDetectorFor(handText);

        if (detector == null) {
            throw new ParserException("Can't detect poker room for hand history text");
        }

        List<Hand> result = detector.parse(handText);
        return result.isEmpty() ? null : result.get(0);
    }

}
