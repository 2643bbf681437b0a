/*
 * Checks the hand evaluator singleton end to end. Hole cards plus a board go into
 * toEquivalenceClass or toOmahaLowEquivalenceClass, which rank them into an EquivalenceClass.
 * compareTo orders two such classes, and getLocalizedDescription names one. Hold'em and Omaha high
 * are covered, as are the Omaha eight-or-better low and the null returned for a board without
 * cards.
 */
package com.evlador.parser.handevaluator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evlador.parser.handevaluator.classes.EquivalenceClass;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameParentType;
import org.junit.jupiter.api.Test;

class HandDescriptionsTest {

    private final HandDescriptions descriptions = HandDescriptions.getInstance();

    @Test
    void holdemShowdownIsWonByTheFlushOverTheSet() {
        Cards board = new Cards("Kh", "7h", "7c", "2h", "Qs");
        // Ah 4h join Kh 7h 2h for five hearts, Ace high, while 7s Ad join 7h 7c for three sevens,
        // so the flush must rank higher.
        EquivalenceClass flush = descriptions.toEquivalenceClass(GameParentType.HOLDEM, new Cards("Ah", "4h"), board);
        EquivalenceClass trips = descriptions.toEquivalenceClass(GameParentType.HOLDEM, new Cards("7s", "Ad"), board);

        assertTrue(flush.compareTo(trips) > 0);
        assertEquals("Flush, Ace high", descriptions.getLocalizedDescription(flush));
        assertEquals("Three of a Kind, Sevens", descriptions.getLocalizedDescription(trips));
    }

    @Test
    void omahaShowdownUsesExactlyTwoHoleCards() {
        // Four hearts on the board make no flush with a single heart in hand.
        Cards board = new Cards("Kh", "9h", "5h", "2h", "Jc");
        EquivalenceClass oneHeart = descriptions.toEquivalenceClass(GameParentType.OMAHA, new Cards("Ah", "As", "Ac", "3d"), board);
        // Ks Jd pair the board's Kh and Jc for two pair, which beats the single pair of aces.
        EquivalenceClass twoPair = descriptions.toEquivalenceClass(GameParentType.OMAHA, new Cards("Ks", "Jd", "8c", "3c"), board);

        assertEquals("Pair of Aces", descriptions.getLocalizedDescription(oneHeart));
        assertTrue(twoPair.compareTo(oneHeart) > 0);
    }

    @Test
    void omahaLowIsTheLowestEightOrBetterAndNeedsFiveRanks() {
        Cards board = new Cards("3s", "5d", "8c", "Jh", "Qs");
        // Ah 2d with 3s 5d 8c give five distinct ranks of eight or lower. Ah 3d share the 3 with
        // the board, which leaves only A, 3, 5 and 8, so there is no low and the result is null.
        assertEquals("8532A", descriptions.toOmahaLowEquivalenceClass(new Cards("Ah", "2d", "Kc", "Kd"), board).getCards());
        assertNull(descriptions.toOmahaLowEquivalenceClass(new Cards("Ah", "3d", "Kc", "Kd"), board));
    }

    @Test
    void incompleteBoardHasNoClass() {
        // A board of five null cards ranks to null rather than to an exception.
        assertNull(descriptions.toEquivalenceClass(GameParentType.HOLDEM, new Cards("Ah", "4h"),
                new Cards(new com.evlador.parser.model.Card[]{null, null, null, null, null})));
    }
}
