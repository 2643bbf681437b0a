/*
 * Keeps 52 card objects, created once in a static table indexed by suit times 13 plus rank.
 * getInstance parses text into that index, and toEncoded gives each card its own bit.
 */
package com.evlador.parser.handenumerator;

/**
 * One shared instance per card, for the enumerator. Its encoding is a single bit: sixteen bits per
 * suit, the rank index (deuce 0 .. ace 12) within them, so OR-ing cards gives a hand mask.
 */
public final class HandEnumeratorCard {

    public enum Rank {
        TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, JACK, QUEEN, KING, ACE
    }

    static final String RANKS = "23456789TJQKA";
    static final String SUITS = "cdhs";

    private static final HandEnumeratorCard[] CARDS = new HandEnumeratorCard[52];

    static {
        for (int suit = 0; suit < 4; suit++) {
            for (int rank = 0; rank < 13; rank++) {
                CARDS[suit * 13 + rank] = new HandEnumeratorCard(Rank.values()[rank], suit);
            }
        }
    }

    private final Rank rank;
    private final int suit;

    private HandEnumeratorCard(Rank rank, int suit) {
        this.rank = rank;
        this.suit = suit;
    }

    /**
     * Takes the two-character text of a card, e.g. "Ah" or "Tc".
     */
    public static HandEnumeratorCard getInstance(String card) {
        int rank = RANKS.indexOf(card.charAt(0));
        int suit = SUITS.indexOf(card.charAt(1));
        if (rank < 0 || suit < 0) {
            throw new IllegalArgumentException("Not a card: " + card);
        }
        // "Ah" gives rank 12 and suit 2, so index 38. Lowercase ranks such as "ah" are not in
        // RANKS and throw.
        return CARDS[suit * 13 + rank];
    }

    static HandEnumeratorCard[] all() {
        // Returns a clone, so callers that change the array cannot alter the shared table.
        return CARDS.clone();
    }

    public Rank getRank() {
        return rank;
    }

    public long toEncoded() {
        // "Tc" is rank 8 in suit 0, which gives 1L << 8. "Ah" gives 1L << 44, because the hearts
        // lane starts at bit 32.
        return 1L << (suit * 16 + rank.ordinal());
    }

    @Override
    public String toString() {
        // The leading empty string makes + join text; two chars on their own would be added as
        // numbers.
        return "" + RANKS.charAt(rank.ordinal()) + SUITS.charAt(suit);
    }
}
