/*
 * Models a playing card as one cached instance per rank and suit, each carrying a compact byte
 * code and a hand-enumerator counterpart. The byte packs the rank's index in RANKS into the upper
 * bits and the suit's index in COLORS into the low two bits. That same code drives ordering,
 * hashing and the byte-to-card lookup. Every instance is built once in the static initialiser, so
 * the valueOf factories return shared objects rather than new ones.
 */
package com.evlador.parser.model;

import com.evlador.parser.handenumerator.HandEnumeratorCard;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Card implements Comparable<Card> {
    /**
     * Index order gives the rank code, from '2' at 0 up to 'A' at 12. These arrays must stay
     * declared before the static table block, which reads them while constructing every card.
     */
    public static final char[] RANKS = new char[]{'2', '3', '4', '5', '6', '7', '8', '9', 'T', 'J', 'Q', 'K', 'A'};
    /**
     * The index is the two-bit suit code, so h=0, s=1, c=2, d=3.
     */
    public static final char[] COLORS = new char[]{'h', 's', 'c', 'd'};

    private final Rank rank;
    private final Suit suit;
    private final byte byteValue;
    private final HandEnumeratorCard handEnumeratorCard;

    private Card(Rank rank, Suit suit) {
        this.rank = rank;
        this.suit = suit;
        this.byteValue = calculateByteValue(rank, suit);
        this.handEnumeratorCard = HandEnumeratorCard.getInstance(this.toString());
    }

    /**
     * Parses two-character text into the byte code: for "As", A is at index 12, so 12<<2 = 48, and
     * s sets the low bit, giving 49. An unknown rank leaves -1, and OR-ing a suit into -1 keeps it
     * -1. An unknown suit leaves only the rank part. Text shorter than two characters throws
     * StringIndexOutOfBoundsException.
     */
    public static byte convertStringToCardNumber(String card) {
        char rank = card.charAt(0);
        char color = card.charAt(1);
        
        byte rankbyte = -1;
        for (byte j = 0; j < RANKS.length; j++) {
            if (RANKS[j] == rank) {
                rankbyte = (byte) (j << 2);
                break;
            }
        }
        
        for (int j = 0; j < COLORS.length; j++) {
            if (COLORS[j] == color) {
                rankbyte |= (byte) j;
                break;
            }
        }
        
        return rankbyte;
    }

    /**
     * Inverts the byte code: 49 >> 2 = 12 selects 'A' and 49 & 3 = 1 selects 's'. Codes outside 0
     * to 51 index past RANKS and throw.
     */
    public static Card valueOf(byte card) {
        return Card.valueOf(RANKS[card >> 2], COLORS[card & 0x03]);
    }

    public HandEnumeratorCard toHandEnumeratorCard() {
        return handEnumeratorCard;
    }

    public byte toByteValue() {
        return byteValue;
    }

    /**
     * Uses the same packing as convertStringToCardNumber, matched against the enums' text
     * characters.
     */
    private static byte calculateByteValue(Rank r, Suit s) {
        byte rankbyte = -1;
        for (byte i = 0; i < RANKS.length; i++) {
            if (RANKS[i] == r.getText()) {
                rankbyte = (byte) (i << 2);
                break;
            }
        }

        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == s.getText()) {
                rankbyte |= (byte) i;
                break;
            }
        }
        return rankbyte;
    }

    public Rank rank() {
        return rank;
    }

    public Suit suit() {
        return suit;
    }

    public String toString() {
        return rank.toString() + suit.toString();
    }

    /**
     * Cache of every card, keyed by suit then rank. It is filled once and never changed, so cards
     * from valueOf are equal exactly when they are the same object.
     */
    private static final Map<Suit, Map<Rank, Card>> table;
    static {
        table = new EnumMap<Suit, Map<Rank, Card>>(Suit.class);
        for (Suit suit : Suit.values()) {
            Map<Rank, Card> t = new EnumMap<Rank, Card>(Rank.class);
            for (Rank rank : Rank.values())
                t.put(rank, new Card(rank, suit));
            table.put(suit, t);
        }
    }

    public static Card valueOf(Rank rank, Suit suit) {
        return table.get(suit).get(rank);
    }

    public static Card valueOf(char rank, char suit) {
        return valueOf(Rank.valueOf(rank), Suit.valueOf(suit));
    }

    public static Set<Card> getDeck() {
        // A TreeSet orders by compareTo, so the deck runs 2h, 2s, 2c, 2d, 3h and on up to Ad. Each
        // call returns a fresh set that the caller may change.
        final Set<Card> newDeck = Sets.newTreeSet();
        for (Map<Rank, Card> stringCardMap : table.values()) {
            for (Card card : stringCardMap.values()) {
                newDeck.add(card);
            }
        }
        return newDeck;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Card card = (Card) o;

        return rank == card.rank && suit == card.suit;

    }

    @Override
    public int hashCode() {
        // Equal cards share a byte code, so this agrees with equals.
        return byteValue;
    }
    
    @Override
    public int compareTo(final Card card){
        // Codes lie between 0 and 51, so the difference cannot overflow. Cards order by rank
        // first, then by suit in COLORS order.
        return this.byteValue - card.byteValue;
    }
}
