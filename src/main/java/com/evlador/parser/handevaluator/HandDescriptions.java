/*
 * Evaluates a player's best showdown hand and turns it into text. toEquivalenceClass sends hole
 * and board bytes to the Hold'em or Omaha evaluator. toOmahaLowEquivalenceClass tries every
 * two-hole, three-board combination itself and builds an OMAHA_LOW class from the best low mask.
 * getLocalizedDescription names any of these classes from its group and its rank text. Both
 * evaluation methods return null until all five board cards are present, so callers must handle
 * null before asking for a description.
 */
package com.evlador.parser.handevaluator;

import com.evlador.parser.handevaluator.classes.EquivalenceClass;
import com.evlador.parser.handevaluator.classes.EquivalenceClasses;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameParentType;
import com.google.common.base.Preconditions;
import com.ixmemex.handevaluator.OmahaHandEvaluator;
import com.ixmemex.handevaluator.purejava.HoldEmHandEvaluator;

/**
 * Names the best hand a player holds at showdown.
 */
public final class HandDescriptions {

    /**
     * The group of Omaha eight-or-better low classes, whose five ranks run from the highest card
     * down, the ace counted low as rank 12 written last.
     */
    public static final int OMAHA_LOW = 9;

    /**
     * Indexed by rank, deuce 0 to ace 12, the same order as the "23456789TJQKA" lookup in
     * getLocalizedDescription, so an index found there picks the matching word.
     */
    private static final String[] RANK_NAMES = {"Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
            "Ten", "Jack", "Queen", "King", "Ace"};
    private static final String[] RANK_PLURALS = {"Twos", "Threes", "Fours", "Fives", "Sixes", "Sevens", "Eights",
            "Nines", "Tens", "Jacks", "Queens", "Kings", "Aces"};

    private static final HandDescriptions INSTANCE = new HandDescriptions();

    private HandDescriptions() {
    }

    /**
     * The first call loads the Hold'em evaluator's tables.
     */
    public static HandDescriptions getInstance() {
        HoldEmHandEvaluator.getInstance();
        return INSTANCE;
    }

    /**
     * The best high hand of the hole cards with the five board cards: any two plus the board in
     * Hold'em, exactly two hole cards (of the first four) and three board cards in Omaha. Null
     * while the board is not complete; IllegalArgumentException for too few hole cards.
     */
    public EquivalenceClass toEquivalenceClass(GameParentType gameParentType, Cards holeCards, Cards boardCards) {
        // The check comes before bytes(), which reads five non-null board cards and would fail on
        // a short or partly dealt board.
        if (!complete(boardCards)) {
            return null;
        }
        if (gameParentType == GameParentType.HOLDEM) {
            // Only the first two hole cards are passed, seven bytes in all.
            return HoldEmHandEvaluator.getInstance().calculateEquivalenceClass(bytes(holeCards, 2, boardCards));
        }
        // Every parent type other than HOLDEM takes this branch; the first four hole cards are
        // passed, nine bytes in all, and any further hole cards are left out.
        return OmahaHandEvaluator.getInstance().calculateEquivalenceClass(bytes(holeCards, 4, boardCards));
    }

    /**
     * The best eight-or-better low from exactly two hole cards and three board cards, or null
     * when there is none (or the board is not complete).
     */
    public EquivalenceClass toOmahaLowEquivalenceClass(Cards holeCards, Cards boardCards) {
        if (!complete(boardCards)) {
            return null;
        }
        Card[] hole = holeCards.getCards();
        Card[] board = boardCards.getCards();
        // Runs after the board check, so an incomplete board returns null even when there are too
        // few hole cards.
        Preconditions.checkArgument(hole.length >= 4, "Omaha needs four hole cards");
        // Integer.MAX_VALUE matches lowMask's "no low" result, so min only changes when a real low
        // turns up.
        int best = Integer.MAX_VALUE;
        // Every pair of hole cards is combined with each of the ten three-card board subsets (b1 <
        // b2 < b3 within 0..4); with four hole cards that is 6 × 10 = 60 masks.
        for (int h1 = 0; h1 < hole.length - 1; h1++) {
            for (int h2 = h1 + 1; h2 < hole.length; h2++) {
                for (int b1 = 0; b1 < 3; b1++) {
                    for (int b2 = b1 + 1; b2 < 4; b2++) {
                        for (int b3 = b2 + 1; b3 < 5; b3++) {
                            // A smaller mask is a better low because the highest set bit dominates
                            // the integer: 7-6-5-4-3 lacks bit 8, so it is below 8-6-4-3-2
                            // whatever the lower bits are.
                            best = Math.min(best, lowMask(hole[h1], hole[h2], board[b1], board[b2], board[b3]));
                        }
                    }
                }
            }
        }
        if (best == Integer.MAX_VALUE) {
            return null;
        }
        byte[] ranks = new byte[5];
        int i = 0;
        // Reading bits from 8 down puts the highest card first and the ace, value 1, last as rank
        // 12; values 2..8 become ranks 0..6. The wheel, bits 1 to 5, becomes ranks 3,2,1,0,12,
        // shown as "5432A".
        for (int value = 8; value >= 1; value--) {
            if ((best & (1 << value)) != 0) {
                ranks[i++] = (byte) (value == 1 ? 12 : value - 2);
            }
        }
        // Group 9 packs above every high-hand group, so a low never compares equal to a high
        // class. Among lows a greater class is a worse low: "8765A" compares above "5432A".
        return new EquivalenceClass(OMAHA_LOW, ranks);
    }

    /**
     * E.g. "Pair of Aces", "Two Pair, Kings and Fives", "Flush, Queen high".
     */
    public String getLocalizedDescription(EquivalenceClass equivalenceClass) {
        String cards = equivalenceClass.getCards();
        // Indices 0, 2 and 3 of the rank text suit the orderings built by EquivalenceClasses: in a
        // full house "KKK55" index 3 is the pair, and in two pair "KK55Q" index 2 is the second
        // pair.
        int first = "23456789TJQKA".indexOf(cards.charAt(0));
        int third = "23456789TJQKA".indexOf(cards.charAt(2));
        int fourth = "23456789TJQKA".indexOf(cards.charAt(3));
        switch (equivalenceClass.getGroupid()) {
            case EquivalenceClasses.STRAIGHT_FLUSH:
                // Only the ace-high straight flush is royal; the wheel straight flush "5432A" has
                // first rank 3 and reads "Straight Flush, Five high".
                return first == 12 ? "Royal Flush" : "Straight Flush, " + RANK_NAMES[first] + " high";
            case EquivalenceClasses.FOUR_OF_A_KIND:
                return "Four of a Kind, " + RANK_PLURALS[first];
            case EquivalenceClasses.FULL_HOUSE:
                return "Full House, " + RANK_PLURALS[first] + " full of " + RANK_PLURALS[fourth];
            case EquivalenceClasses.FLUSH:
                return "Flush, " + RANK_NAMES[first] + " high";
            case EquivalenceClasses.STRAIGHT:
                return "Straight, " + RANK_NAMES[first] + " high";
            case EquivalenceClasses.THREE_OF_A_KIND:
                return "Three of a Kind, " + RANK_PLURALS[first];
            case EquivalenceClasses.TWO_PAIR:
                return "Two Pair, " + RANK_PLURALS[first] + " and " + RANK_PLURALS[third];
            case EquivalenceClasses.ONE_PAIR:
                return "Pair of " + RANK_PLURALS[first];
            case OMAHA_LOW:
                // Lows are shown by their raw rank text, for example "Low, 8642A".
                return "Low, " + cards;
            default:
                // Covers HIGH_CARD and any group number not listed above.
                return "High Card, " + RANK_NAMES[first];
        }
    }

    private static boolean complete(Cards boardCards) {
        Card[] board = boardCards.getCards();
        // Hand.getBoard always returns five slots with null for undealt cards, which is why the
        // null check below is needed as well as the length check.
        if (board.length < 5) {
            return false;
        }
        for (Card card : board) {
            if (card == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first `holeCount` hole cards, then the five board cards, as evaluator bytes.
     */
    private static byte[] bytes(Cards holeCards, int holeCount, Cards boardCards) {
        Card[] hole = holeCards.getCards();
        Preconditions.checkArgument(hole.length >= holeCount, "Expected " + holeCount + " hole cards: " + holeCards);
        byte[] result = new byte[holeCount + 5];
        for (int i = 0; i < holeCount; i++) {
            result[i] = hole[i].toByteValue();
        }
        for (int i = 0; i < 5; i++) {
            result[holeCount + i] = boardCards.getCards()[i].toByteValue();
        }
        return result;
    }

    /**
     * Bit n set for each card value n (ace 1 .. eight 8) when the five make a low: five different
     * values, none above eight. A smaller mask is a better low. Integer.MAX_VALUE otherwise.
     */
    private static int lowMask(Card... cards) {
        int mask = 0;
        for (Card card : cards) {
            // The card byte keeps its rank above the low two bits, so shifting right by two leaves
            // the rank 0..12.
            int rank = card.toByteValue() >> 2;
            // The ace counts as 1 and other ranks as rank + 2; rank 6, the eight, becomes value 8.
            int value = rank == 12 ? 1 : rank + 2;
            if (value > 8) {
                return Integer.MAX_VALUE;
            }
            mask |= 1 << value;
        }
        // A paired card sets the same bit twice, so A-A-2-3-4 leaves four bits and yields no low.
        return Integer.bitCount(mask) == 5 ? mask : Integer.MAX_VALUE;
    }
}
