/*
 * Scores five to seven cards given as a 64-bit mask. evaluate splits the mask into per-suit rank
 * bits and per-rank counts, then tests the categories from strongest down and returns at the first
 * one that fits. score and scoreTop pack the result, while highestWithCount and straightHigh find
 * the ranks that decide it.
 */
package com.evlador.parser.handenumerator;

/**
 * Scores a hand mask built from {@link HandEnumeratorCard#toEncoded()}: the higher the score, the
 * stronger the hand. The category (straight flush 8 down to high card 0) sits above bit 20, and
 * the deciding ranks follow, four bits each, most important first.
 */
public final class HandEvalOld {

    private static final int STRAIGHT_FLUSH = 8, FOUR_OF_A_KIND = 7, FULL_HOUSE = 6, FLUSH = 5,
            STRAIGHT = 4, THREE_OF_A_KIND = 3, TWO_PAIR = 2, ONE_PAIR = 1, HIGH_CARD = 0;

    private HandEvalOld() {
    }

    public static long encode(CardSet cardSet) {
        long mask = 0;
        // Each card sets its own bit, so OR-ing them gives the mask that evaluate expects; a
        // CardSet never holds the same card twice.
        for (HandEnumeratorCard card : cardSet.cards) {
            mask |= card.toEncoded();
        }
        return mask;
    }

    public static int hand5Eval(long mask) {
        return evaluate(mask);
    }

    public static int hand7Eval(long mask) {
        return evaluate(mask);
    }

    /**
     * Best five-card score of the five to seven cards in the mask.
     */
    private static int evaluate(long mask) {
        int[] suits = new int[4];
        int[] counts = new int[13];
        int ranks = 0;
        for (int suit = 0; suit < 4; suit++) {
            // Each suit's 13 rank bits come from its own 16-bit lane, and ranks collects the ranks
            // that appear in any suit.
            suits[suit] = (int) (mask >>> (suit * 16)) & 0x1FFF;
            ranks |= suits[suit];
            for (int rank = 0; rank < 13; rank++) {
                counts[rank] += (suits[suit] >> rank) & 1;
            }
        }

        int flushScore = -1;
        for (int suitRanks : suits) {
            if (Integer.bitCount(suitRanks) >= 5) {
                int high = straightHigh(suitRanks);
                int score = high >= 0 ? score(STRAIGHT_FLUSH, high) : scoreTop(FLUSH, 0, suitRanks, 5);
                flushScore = Math.max(flushScore, score);
            }
        }
        // score with no ranks is the bare straight-flush floor, 8 << 20, so only a straight flush
        // returns here. A plain flush waits until quads and full houses are ruled out.
        if (flushScore >= score(STRAIGHT_FLUSH)) {
            return flushScore;
        }

        int quads = highestWithCount(counts, 4, -1);
        if (quads >= 0) {
            // The kicker is the highest rank other than the quads, read from the rank bits.
            return score(FOUR_OF_A_KIND, quads, highestRank(ranks & ~(1 << quads)));
        }
        int trips = highestWithCount(counts, 3, -1);
        if (trips >= 0) {
            // A second set of trips can serve as the pair, because the search asks for at least 2
            // cards and only skips the trips rank.
            int pair = highestWithCount(counts, 2, trips);
            if (pair >= 0) {
                return score(FULL_HOUSE, trips, pair);
            }
        }
        if (flushScore >= 0) {
            return flushScore;
        }
        int straight = straightHigh(ranks);
        if (straight >= 0) {
            return score(STRAIGHT, straight);
        }
        if (trips >= 0) {
            // scoreTop with category 0 adds only kickers, here two, in slots 1 and 2 below the
            // trips rank.
            return score(THREE_OF_A_KIND, trips) | scoreTop(0, 1, ranks & ~(1 << trips), 2);
        }
        int pair = highestWithCount(counts, 2, -1);
        if (pair >= 0) {
            int second = highestWithCount(counts, 2, pair);
            if (second >= 0) {
                // With three pairs, the third pair's rank can serve as the kicker, because only
                // the top two pairs are masked out.
                return score(TWO_PAIR, pair, second, highestRank(ranks & ~(1 << pair) & ~(1 << second)));
            }
            return score(ONE_PAIR, pair) | scoreTop(0, 1, ranks & ~(1 << pair), 3);
        }
        return scoreTop(HIGH_CARD, 0, ranks, 5);
    }

    /**
     * The category, then the given ranks packed four bits each from bit 16 down.
     */
    private static int score(int category, int... ranks) {
        int score = category << 20;
        for (int i = 0; i < ranks.length; i++) {
            // Slot i sits at bit 16 - 4i. A pair of kings with ace, queen and nine therefore packs
            // as 1 << 20 | 11 << 16 | 12 << 12 | 10 << 8 | 7 << 4.
            score |= ranks[i] << (16 - 4 * i);
        }
        return score;
    }

    /**
     * The category, then the highest `count` ranks set in the bits, packed as above from slot
     * `firstSlot` on.
     */
    private static int scoreTop(int category, int firstSlot, int bits, int count) {
        int score = category << 20;
        int slot = firstSlot;
        for (int rank = 12; rank >= 0 && slot < firstSlot + count; rank--) {
            if ((bits & (1 << rank)) != 0) {
                score |= rank << (16 - 4 * slot++);
            }
        }
        return score;
    }

    private static int highestRank(int bits) {
        // numberOfLeadingZeros locates the top set bit, so the bits 0b101 give rank 2.
        return 31 - Integer.numberOfLeadingZeros(bits);
    }

    private static int highestWithCount(int[] counts, int atLeast, int except) {
        for (int rank = 12; rank >= 0; rank--) {
            if (rank != except && counts[rank] >= atLeast) {
                return rank;
            }
        }
        return -1;
    }

    /**
     * The top rank of the highest straight in the rank bits, 3 for the five-high wheel, or -1.
     */
    private static int straightHigh(int bits) {
        // Shifting up by one and copying the ace bit into bit 0 lets the ace also play low. A
        // five-bit window then slides from top 13 down to top 4.
        int withLowAce = (bits << 1) | ((bits >> 12) & 1);
        for (int top = 13; top >= 4; top--) {
            int run = 0x1F << (top - 4);
            if ((withLowAce & run) == run) {
                // For A-2-3-4-5 the window covering bits 0 to 4 matches at top 4, which gives 3,
                // the five's rank. For ten to ace it matches at top 13, which gives 12.
                return top - 1;
            }
        }
        return -1;
    }
}
