/*
 * Parses a hand-history file with the detector found for its path and returns one hand from the
 * result. A null path, no detector, a null or empty result, or any exception inside the try all
 * give null. An error is logged only when no detector is found or something throws.
 */
package com.ixmemex.evlador.replayer;

import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Hand;

import java.util.List;

public final class HandLoader2 {

    private HandLoader2() {
    }

    public static Hand loadHand(String filePath, String boardCards) {
        if (filePath == null) {
            return null;
        }
        final FileDetector detector = FileDetector.findFileDetectorFor(filePath);
        if (detector == null) {
            Log.error("Cannot find a parser for replayer hand.");
            return null;
        }
        try {
            final List<Hand> handList = detector.parse(filePath);
            if (handList == null || handList.isEmpty()) {
                return null;
            }
            // A single parsed hand, or no board to match against, returns the first hand without
            // comparing boards.
            if (handList.size() == 1 || boardCards == null) {
                return handList.get(0);
            } else {
                // several hands: pick the one whose board matches
                for (Hand hand : handList) {
                    if (boardCards.equalsIgnoreCase(getBoardString(hand))) {
                        return hand;
                    }
                }
            }

            // Reached only when several hands were parsed and none matched the board string, so
            // the first hand is the fallback.
            return handList.get(0);
        } catch (Exception e) {
            Log.error("Cannot parse hand in replayer: " + e.getMessage());
            return null;
        }
    }

    /**
     * Concatenates the toString of each non-null board card with no separator. A null board yields
     * an empty string.
     */
    private static String getBoardString(Hand hand) {
        StringBuilder builder = new StringBuilder();
        Card[] cards = hand.getBoard();
        if (cards != null) {
            for (Card card : cards) {
                if (card != null) {
                    builder.append(card.toString());
                }
            }
        }
        return builder.toString();
    }

}
