/*
 * Finds the best two-pair hand over the same sixty combinations, two of cards 0 to 3 with three of
 * cards 4 to 8. It holds no fields and uses OmahaHandEvaluator's static helpers for ranks, sorting
 * and lookup.
 */
package com.ixmemex.handevaluator;

import com.evlador.parser.handevaluator.classes.EquivalenceClass;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A specialized evaluator for two pair hands in Omaha.
 */
@NotThreadSafe
public class TwoPairOmahaEvaluator {

    /**
     * Any four cards of a two-pair hand repeat a rank, which is what the four-card check prunes
     * on. Trips with two kickers also have three ranks, so this relies on the three-of-a-kind
     * search having found nothing.
     */
    public EquivalenceClass highestTwoPair(byte[] cards)
    {
        EquivalenceClass highest = null;
        byte[] twoPair = new byte[5];
        for (int i = 0; i < 3; i++) {
            twoPair[0] = OmahaHandEvaluator.rank(cards[i]);
            for (int j = i+1; j < 4; j++) {
                twoPair[1] = OmahaHandEvaluator.rank(cards[j]);
                for (int k = 0; k < 3; k++) {
                    twoPair[2] = OmahaHandEvaluator.rank(cards[k + 4]);
                    for (int k2 = k+1; k2 < 4; k2++) {
                        twoPair[3] = OmahaHandEvaluator.rank(cards[k2 + 4]);
                        if (OmahaHandEvaluator.allDifferent(twoPair, 4)) {
                            continue;
                        }
                        for (int n = k2+1; n < 5; n++) {
                            twoPair[4] = OmahaHandEvaluator.rank(cards[n + 4]);
                            if (!OmahaHandEvaluator.gotThreeRanks_(twoPair, 5)) {
                                continue;
                            }
                            EquivalenceClass ec = evaluateTwoPair(twoPair);
                            if (highest == null) {
                                highest = ec;
                            } else {
                                if (ec.compareTo(highest) > 0) {
                                    highest = ec;
                                }
                            }
                        }
                    }
                }
            }
        }
        return highest;
    }

    /**
     * Orders the ranks as high pair, low pair, kicker. A top kicker rotates to the end; a middle
     * kicker swaps with index 4. Examples: 12,10,10,4,4 becomes 10,10,4,4,12, and 11,11,8,3,3
     * becomes 11,11,3,3,8.
     */
    private EquivalenceClass evaluateTwoPair(byte[] cards)
    {
        byte[] sorted = new byte[5];
        System.arraycopy(cards, 0, sorted, 0, cards.length);
        OmahaHandEvaluator.reverseSort(sorted);
        if (sorted[1] == sorted[2]) {
            OmahaHandEvaluator.rotate(sorted);
        } else if (sorted[3] == sorted[4]) {
            OmahaHandEvaluator.swapElements(sorted, 2, 4);
        }
        return OmahaHandEvaluator.getEquivalenceClass(OmahaHandEvaluator.GID_TWO_PAIR, sorted);
    }

}
