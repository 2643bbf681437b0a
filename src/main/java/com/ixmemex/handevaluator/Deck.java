/*
 * Holds 52 card codes in Card's byte encoding, initially 0 to 51 in order, and a dealt count that
 * limits what toString prints. Conversion in both directions goes through Card's rank and suit
 * tables.
 */
package com.ixmemex.handevaluator;

import com.evlador.parser.model.Card;

public class Deck {
    
    private byte[] deck = new byte[52];
    private int dealt;

    public Deck() {
        for (int i = 0; i < 52; i++)
            deck[i] = (byte) (i);
        dealt = 0;
    }

    public static byte[] convertCardsToBytes(String[] cards) {
        byte[] bytes = new byte[cards.length];
        for (int i = 0; i < cards.length; i++) {
          bytes[i] = Card.convertStringToCardNumber(cards[i]);
        }
        return bytes;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        String separator = "";
        // Only the first dealt entries print, so a new deck shows "[]".
        for (int i = 0; i < dealt; i++) {
            sb.append(separator);
            sb.append(convertCardNumberToString(deck[i]));
            separator = " ";
        }
        sb.append("]");
        return sb.toString();
    }

    public String convertCardNumberToString(byte c) {
        // For 49, 49 >> 2 = 12 gives 'A' and 49 & 3 = 1 gives 's', so the result is "As".
        return Card.RANKS[c >> 2] + "" + Card.COLORS[c & 0x03];
    }

}
