package com.ixmemex.evlador.util;

import com.google.common.base.Preconditions;

/**
 * Each card uses bit (card) of a long, so bit 0 is never set and bits 1 to 52 are used.
 */
public class CardMasks {
    /**
     * Encodes a set of cards (numbered 1 to 52) as a bit mask, one bit per card.
     */
    public static long cardsToMask(int... cards) {
        long cardMask = 0L;
        for (int card : cards) {
            // Cards outside 1..52 throw IllegalArgumentException. Duplicate cards set the same bit
            // and count once.
            Preconditions.checkArgument(card >= 1 && card <= 52);
            cardMask = cardMask | (1L << card);
        }
        return cardMask;
    }

    /**
     * Expands a card mask into the card numbers it contains, in ascending order.
     */
    public static int[] maskToCards(long cards) {
        // The array is sized from the bit count, so it assumes no bits are set outside 1..52.
        int[] pcards = new int[Long.bitCount(cards)];
        int i = 0;
        for (int card = 1; card <= 52; card++) {
            boolean hasCard = (cards & (1L << card)) != 0;
            if (hasCard) pcards[i++] = card;
        }
        return pcards;
    }
}
