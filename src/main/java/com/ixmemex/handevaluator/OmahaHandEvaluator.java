/*
 * Scores the nine card bytes at indices 0 to 8 by trying every five-card hand made of exactly two
 * of cards 0 to 3 and three of cards 4 to 8, and returns the equivalence class of the strongest.
 * calculateEquivalenceClass runs the category searches from strongest to weakest and stops at the
 * first that finds anything. Each search walks the same 6 × 10 = 60 combinations, prunes partial
 * combinations that can no longer qualify, and keeps the best result by compareTo. Each matching
 * hand has its ranks reordered, defining ranks first, and is looked up with its group id in the
 * shared EquivalenceClasses table.
 */
package com.ixmemex.handevaluator;

import com.evlador.parser.handevaluator.classes.EquivalenceClass;
import com.evlador.parser.handevaluator.classes.EquivalenceClasses;

public class OmahaHandEvaluator extends HandEvaluator {

    /**
     * Group ids passed to EquivalenceClasses.fromBytes to choose the category; the two-pair id is
     * public because TwoPairOmahaEvaluator uses it.
     */
    private static final int GID_STRAIGHT_FLUSH  = 8;
    private static final int GID_FOUR_OF_A_KIND  = 7;
    private static final int GID_FULL_HOUSE      = 6;
    private static final int GID_FLUSH           = 5;
    private static final int GID_STRAIGHT        = 4;
    private static final int GID_THREE_OF_A_KIND = 3;
    public static final int GID_TWO_PAIR         = 2;
    private static final int GID_ONE_PAIR        = 1;
    private static final int GID_HIGH_CARD       = 0;

    private static final EquivalenceClasses EQUIVALENCE_CLASSES = EquivalenceClasses.getInstance();

    /**
     * One shared instance; the evaluator keeps no per-call state in fields, and each search
     * allocates its own buffers.
     */
    private static HandEvaluator instance = new OmahaHandEvaluator();

    private OmahaHandEvaluator()
    {
        // singleton
    }

    public static HandEvaluator getInstance()
    {
        return instance;
    }

    /**
     * The flush result is computed once and checked twice: first for a straight flush, then for a
     * plain flush after full house. Returning at the first hit is what lets later searches accept
     * combinations that would also fit a stronger category, since such a combination would already
     * have returned.
     */
    @Override
    public EquivalenceClass calculateEquivalenceClass(byte[] cards)
    {
        EquivalenceClass flush = highestFlush(cards);
        if (flush != null && flush.getGroupid() == GID_STRAIGHT_FLUSH) {
            return flush;
        }
        EquivalenceClass fourOfAKind = highestFourOfAKind(cards);
        if (fourOfAKind != null) {
            return fourOfAKind;
        }
        EquivalenceClass fullHouse = highestFullHouse(cards);
        if (fullHouse != null) {
            return fullHouse;
        }
        if (flush != null && flush.getGroupid() == GID_FLUSH) {
            return flush;
        }
        EquivalenceClass straight = highestStraight(cards);
        if (straight != null) {
            return straight;
        }
        EquivalenceClass threeOfAKind = highestThreeOfAKind(cards);
        if (threeOfAKind != null) {
            return threeOfAKind;
        }
        // The two-pair search accepts any five cards with exactly three ranks, so it needs the
        // three-of-a-kind search above to have found nothing.
        EquivalenceClass twoPair = new TwoPairOmahaEvaluator().highestTwoPair(cards);
        if (twoPair != null) {
            return twoPair;
        }
        EquivalenceClass pair = highestPair(cards);
        if (pair != null) {
            return pair;
        }
        // Reached only when no combination has even a pair, so the best hand is the highest two of
        // cards 0 to 3 plus the highest three of cards 4 to 8.
        return highestHighCard(cards);
    }

    /**
     * Indices i and j pick two of cards 0 to 3, and k < m < n pick three of cards 4 to 8. Each
     * level moves on with continue as soon as a card's low two bits differ from the first card's,
     * so only five cards of one suit reach evaluateFlush. Returns null when no such combination
     * exists.
     */
    public EquivalenceClass highestFlush(byte[] cards)
    {
        EquivalenceClass highest = null;
        byte[] flush = new byte[5];
        for (int i = 0; i < 3; i++) {
            int suit = cards[i] & 3;
            flush[0] = cards[i];
            for (int j = i+1; j < 4; j++) {
                if (suit == (cards[j] & 3)) {
                    flush[1] = cards[j];
                } else {
                    continue;
                }
                for (int k = 0; k < 3; k++) {
                    if (suit == (cards[k + 4] & 3)) {
                        flush[2] = cards[k + 4];
                    } else {
                        continue;
                    }
                    for (int m = k+1; m < 4; m++) {
                        if (suit == (cards[m + 4] & 3)) {
                            flush[3] = cards[m + 4];
                        } else {
                            continue;
                        }
                        for (int n = m+1; n < 5; n++) {
                            if (suit == (cards[n + 4] & 3)) {
                                flush[4] = cards[n + 4];
                            } else {
                                continue;
                            }
                            EquivalenceClass ec = evaluateFlush(flush);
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
     * Suits are ignored, so straight flushes also pass here; the caller runs the flush search
     * first. Any repeated rank rules a combination out, since five distinct ranks are needed.
     */
    public EquivalenceClass highestStraight(byte[] cards)
    {
        EquivalenceClass highest = null;
        byte[] ranks = new byte[5];
        for (int i = 0; i < 3; i++) {
            ranks[0] = rank(cards[i]);
            for (int j = i+1; j < 4; j++) {
                ranks[1] = rank(cards[j]);
                for (int k = 0; k < 3; k++) {
                    ranks[2] = rank(cards[k + 4]);
                    for (int m = k+1; m < 4; m++) {
                        ranks[3] = rank(cards[m + 4]);
                        for (int n = m+1; n < 5; n++) {
                            ranks[4] = rank(cards[n + 4]);
                            boolean allDifferent = true;
                            for (int l = 0; l < 4; l++) {
                                for (int p = l+1; p < 5; p++) {
                                    if (ranks[l] == ranks[p]) {
                                        allDifferent = false;
                                    }
                                }
                            }
                            if (!allDifferent) {
                                continue;
                            }
                            byte highRank = ranks[0];
                            byte lowRank = ranks[0];
                            for (int l = 1; l < 5; l++) {
                                if (ranks[l] > highRank) {
                                    highRank = ranks[l];
                                }
                                if (ranks[l] < lowRank) {
                                    lowRank = ranks[l];
                                }
                            }
                            boolean isStraight = false;
                            // Five distinct ranks that span exactly four steps are consecutive,
                            // e.g. 4,5,6,7,8. The only other straight is the wheel: ranks
                            // 0,1,2,3,12 span 12, but all five are in the wheel list.
                            if (lowRank + 4 == highRank) {
                                isStraight = true;
                            } else {
                                isStraight = true;
                                byte[] wheel = {0, 1, 2, 3, 12};
                                for (byte w : wheel) {
                                    if (!contains(ranks, w)) {
                                        isStraight = false;
                                        break;
                                    }
                                }
                            }
                            if (isStraight) {
                                // evaluateStraight sorts a copy; sorting in place would scramble
                                // slots that the outer loops fill only once per iteration.
                                EquivalenceClass ec = evaluateStraight(ranks);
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
        }
        return highest;
    }

    /**
     * With only one card outside the quad rank, any three of the five cards hold at least two of
     * that rank, and any four hold at least three; the checks after the third and fourth card
     * prune on this.
     */
    public EquivalenceClass highestFourOfAKind(byte[] cards)
    {
        EquivalenceClass highest = null;
        byte[] fourOfKind = new byte[5];
        for (int i = 0; i < 3; i++) {
            fourOfKind[0] = cards[i];
            for (int j = i+1; j < 4; j++) {
                fourOfKind[1] = cards[j];
                for (int k = 0; k < 3; k++) {
                    fourOfKind[2] = cards[k + 4];
                    byte bestRank;
                    // The pair among the first three cards fixes the only rank the quads can have.
                    // Three different ranks here mean this prefix cannot make four of a kind.
                    if (rank(fourOfKind[0]) == rank(fourOfKind[1]) || rank(fourOfKind[0]) == rank(fourOfKind[2])) {
                        bestRank = rank(fourOfKind[0]);
                    } else if (rank(fourOfKind[1]) == rank(fourOfKind[2])) {
                        bestRank = rank(fourOfKind[1]);
                    } else {
                        continue;
                    }
                    for (int k2 = k+1; k2 < 4; k2++) {
                        fourOfKind[3] = cards[k2 + 4];
                        int n = 0;
                        for (int l = 0; l < 4; l++) {
                            if (rank(fourOfKind[l]) == bestRank) {
                                n++;
                            }
                        }
                        if (n < 3) {
                            continue;
                        }
                        for (int m = k2+1; m < 5; m++) {
                            fourOfKind[4] = cards[m + 4];
                            n = 0;
                            for (int l = 0; l < 5; l++) {
                                if (rank(fourOfKind[l]) == bestRank) {
                                    n++;
                                }
                            }
                            // Example: two aces from cards 0 to 3, then ace, ace, king from cards
                            // 4 to 8, count 4 and are evaluated; ace, ace, ace, king, queen counts
                            // 3 and is skipped.
                            if (n >= 4) {
                                EquivalenceClass ec = evaluateFourOfAKind(fourOfKind);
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
        }
        return highest;
    }

    /**
     * Any four cards of a hand with three of a kind repeat a rank, so four different ranks end the
     * prefix. Exactly three ranks among five cards means either trips with two kickers or two
     * pair, and the loop below tells these apart; quads and full houses have two ranks and fail
     * gotThreeRanks.
     */
    public EquivalenceClass highestThreeOfAKind(byte[] cards)
    {
        EquivalenceClass highest = null;
        byte[] threeOfKind = new byte[5];
        for (int i = 0; i < 3; i++) {
            threeOfKind[0] = cards[i];
            for (int j = i+1; j < 4; j++) {
                threeOfKind[1] = cards[j];
                for (int k = 0; k < 3; k++) {
                    threeOfKind[2] = cards[k + 4];
                    for (int k2 = k+1; k2 < 4; k2++) {
                        threeOfKind[3] = cards[k2 + 4];
                        if (allRanksDifferent(threeOfKind, 4)) {
                            continue;
                        }
                        for (int n = k2+1; n < 5; n++) {
                            threeOfKind[4] = cards[n + 4];
                            if (!gotThreeRanks(threeOfKind, 5)) {
                                continue;
                            }
                            // three ranks could also be two pair; check that three cards share a rank
                            boolean got3kind = false;
                            // The break leaves only the innermost loop, but got3kind stays true
                            // once set.
                            for (int l = 0; l < 3; l++) {
                                for (int m = l+1; m < 4; m++) {
                                    if (rank(threeOfKind[l]) == rank(threeOfKind[m])) {
                                        for (int p = m+1; p < 5; p++) {
                                            if (rank(threeOfKind[l]) == rank(threeOfKind[p])) {
                                                got3kind = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (got3kind) {
                                EquivalenceClass ec = evaluateThreeOfAKind(threeOfKind);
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
        }
        return highest;
    }

    /**
     * A full house has only two ranks, so any three of its cards share a rank and any four hold
     * exactly two ranks; the checks prune on this. Four of a kind plus a kicker also has two
     * ranks, but calculateEquivalenceClass calls this only after the four-of-a-kind search finds
     * none.
     */
    public EquivalenceClass highestFullHouse(byte[] cards)
    {
        EquivalenceClass highest = null;
        byte[] fullHouse = new byte[5];
        for (int i = 0; i < 3; i++) {
            fullHouse[0] = cards[i];
            for (int j = i+1; j < 4; j++) {
                fullHouse[1] = cards[j];
                for (int k = 0; k < 3; k++) {
                    fullHouse[2] = cards[k + 4];
                    if (!(rank(fullHouse[0]) == rank(fullHouse[1]) || rank(fullHouse[0]) == rank(fullHouse[2]) || rank(fullHouse[1]) == rank(fullHouse[2]))) {
                        continue;
                    }
                    for (int k2 = k+1; k2 < 4; k2++) {
                        fullHouse[3] = cards[k2 + 4];
                        if (!gotTwoRanks(fullHouse, 4)) {
                            continue;
                        }
                        for (int n = k2+1; n < 5; n++) {
                            fullHouse[4] = cards[n + 4];
                            if (!gotTwoRanks(fullHouse, 5)) {
                                continue;
                            }
                            EquivalenceClass ec = evaluateFullHouse(fullHouse);
                            if (highest == null) {
                                highest = ec;
                            } else if (ec.compareTo(highest) > 0) {
                                highest = ec;
                            }
                        }
                    }
                }
            }
        }
        return highest;
    }

    /**
     * True only when the first n cards hold exactly two distinct ranks. -1 marks an empty slot,
     * and a third distinct rank returns false at once. A single repeated rank leaves slot 1 at -1,
     * which also gives false. Examples: 5,5,9,9 gives true; 5,5,5,5 and 5,9,11 give false.
     */
    private boolean gotTwoRanks(byte[] cards, int n)
    {
        byte[] ranks = {-1, -1};
        for (int i = 0; i < n; i++) {
            byte rank = rank(cards[i]);
            if (rank == ranks[0]) {
                continue;
            }
            if (rank == ranks[1]) {
                continue;
            }
            if (ranks[0] == -1) {
                ranks[0] = rank;
            } else if (ranks[1] == -1) {
                ranks[1] = rank;
            } else {
                return false;
            }
        }
        return ranks[0] != ranks[1] && ranks[0] != -1 && ranks[1] != -1;
    }

    /**
     * Each rank either matches a slot, fills the first empty one, or reaches slot 2 with neither
     * and ends the check with false. Returns true only for exactly three distinct ranks among the
     * first n cards.
     */
    public static boolean gotThreeRanks(byte[] cards, int n)
    {
        byte[] ranks = {-1, -1, -1};
        for (int i = 0; i < n; i++) {
            byte rank = rank(cards[i]);
            for (int j = 0; j < ranks.length; j++) {
                if (rank == ranks[j]) {
                    break;
                } else if (ranks[j] == -1) {
                    ranks[j] = rank;
                    break;
                }
                if (j == 2) {
                    return false;
                }
            }
        }
        for (byte r : ranks) {
            if (r == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as gotThreeRanks but compares entries directly, so it expects ranks rather than card
     * bytes.
     */
    public static boolean gotThreeRanks_(byte[] cards, int n)
    {
        byte[] ranks = {-1, -1, -1};
        for (int i = 0; i < n; i++) {
            byte rank = cards[i];
            for (int j = 0; j < ranks.length; j++) {
                if (rank == ranks[j]) {
                    break;
                } else if (ranks[j] == -1) {
                    ranks[j] = rank;
                    break;
                }
                if (j == 2) {
                    return false;
                }
            }
        }
        for (byte r : ranks) {
            if (r == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The straight-flush lookup comes first. A null result is taken to mean the sorted ranks are
     * not a straight, and the same ranks are then looked up as a plain flush.
     */
    private EquivalenceClass evaluateFlush(byte[] cards)
    {
        byte[] flush = toRanks(cards);
        reverseSort(flush);
        // ace-low straight flush: move the ace to the end
        if (flush[0] == 12 && flush[1] == 3 && flush[2] == 2 && flush[3] == 1 && flush[4] == 0) {
            rotate(flush);
        }
        EquivalenceClass ret = getEquivalenceClass(GID_STRAIGHT_FLUSH, flush);
        if (ret != null) {
            return ret;
        }
        ret = getEquivalenceClass(GID_FLUSH, flush);
        return ret;
    }

    /**
     * After the descending sort, 12 followed by 3 can only be the wheel 12,3,2,1,0, since any
     * other straight holding 12 has 11 next.
     */
    private EquivalenceClass evaluateStraight(byte[] cards)
    {
        byte[] sorted = new byte[5];
        System.arraycopy(cards, 0, sorted, 0, cards.length);
        reverseSort(sorted);
        // ace-low straight: move the ace to the end
        if (sorted[0] == 12 && sorted[1] == 3) {
            rotate(sorted);
        }
        return getEquivalenceClass(GID_STRAIGHT, sorted);
    }

    /**
     * Expects exactly one pair and moves it to the front, with the kickers after it in descending
     * order. Example: 12,10,7,3,3 becomes 3,3,12,10,7 through swaps (0,2), (1,3) and (0,4).
     */
    private EquivalenceClass evaluatePair(byte[] cards)
    {
        byte[] sorted = new byte[5];
        System.arraycopy(cards, 0, sorted, 0, cards.length);
        reverseSort(sorted);
        if (sorted[1] == sorted[2]) {
            swapElements(sorted, 0, 2);
        } else if (sorted[2] == sorted[3]) {
            swapElements(sorted, 0, 2);
            swapElements(sorted, 1, 3);
        } else if (sorted[3] == sorted[4]) {
            swapElements(sorted, 0, 2);
            swapElements(sorted, 1, 3);
            swapElements(sorted, 0, 4);
        }
        return getEquivalenceClass(GID_ONE_PAIR, sorted);
    }

    /**
     * After sorting, the four equal ranks are either first or last. If the first two differ, the
     * kicker outranks the quads and is rotated to the end, e.g. 11,4,4,4,4 becomes 4,4,4,4,11.
     */
    private EquivalenceClass evaluateFourOfAKind(byte[] cards)
    {
        byte[] sorted = toRanks(cards);
        reverseSort(sorted);
        if (sorted[0] != sorted[1]) {
            rotate(sorted);
        }
        return getEquivalenceClass(GID_FOUR_OF_A_KIND, sorted);
    }

    /**
     * When sorted[0] and sorted[2] differ, the pair is on top, so two swaps reverse the array:
     * 10,10,6,6,6 becomes 6,6,6,10,10.
     */
    private EquivalenceClass evaluateFullHouse(byte[] cards)
    {
        byte[] sorted = toRanks(cards);
        reverseSort(sorted);
        if (sorted[0] != sorted[2]) {
            swapElements(sorted, 0, 4);
            swapElements(sorted, 1, 3);
        }
        return getEquivalenceClass(GID_FULL_HOUSE, sorted);
    }

    /**
     * Puts the three equal ranks first and the kickers after them. Trips at the bottom: 12,9,5,5,5
     * becomes 5,5,5,12,9 through swaps (0,3) and (1,4). Trips in the middle: 12,7,7,7,2 becomes
     * 7,7,7,12,2 through one swap.
     */
    private EquivalenceClass evaluateThreeOfAKind(byte[] cards)
    {
        byte[] sorted = toRanks(cards);
        reverseSort(sorted);
        if (sorted[2] == sorted[4]) {
            swapElements(sorted, 0, 3);
            swapElements(sorted, 1, 4);
        } else if (sorted[1] == sorted[3]) {
            swapElements(sorted, 3, 0);
        }
        return getEquivalenceClass(GID_THREE_OF_A_KIND, sorted);
    }

    /**
     * Holds ranks, so allDifferent tests ranks. Coming after the stronger searches have failed,
     * any repeated rank here is a single pair, which evaluatePair needs.
     */
    public EquivalenceClass highestPair(byte[] cards)
    {
        EquivalenceClass highest = null;
        byte[] onePair = new byte[5];
        for (int i = 0; i < 3; i++) {
            onePair[0] = rank(cards[i]);
            for (int j = i+1; j < 4; j++) {
                onePair[1] = rank(cards[j]);
                for (int k = 0; k < 3; k++) {
                    onePair[2] = rank(cards[k + 4]);
                    for (int k2 = k+1; k2 < 4; k2++) {
                        onePair[3] = rank(cards[k2 + 4]);
                        for (int n = k2+1; n < 5; n++) {
                            onePair[4] = rank(cards[n + 4]);
                            if (allDifferent(onePair, 5)) {
                                continue;
                            } else {
                                EquivalenceClass ec = evaluatePair(onePair);
                                if (highest == null) {
                                    highest = ec;
                                } else if (ec.compareTo(highest) > 0) {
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
     * Picks the two largest of cards 0 to 3 and the three largest of cards 4 to 8 by raw byte
     * value, recording the chosen indices in cs so that none is taken twice. Rank sits above the
     * suit bits, so a larger byte never has a lower rank.
     */
    private EquivalenceClass highestHighCard(byte[] cards)
    {
        byte[] cs = {-1, -1, -1, -1, -1};
        byte[] sorted = new byte[5];
        for (int i = 0; i < 2; i++) {
            byte highIndex = -1;
            for (byte j = 0; j < 4; j++) {
                if (contains(cs, j)) {
                    continue;
                }
                if (highIndex == -1) {
                    highIndex = j;
                } else {
                    if (cards[j] > cards[highIndex]) {
                        highIndex = j;
                    }
                }
            }
            cs[i] = highIndex;
            sorted[i] = rank(cards[cs[i]]);
        }

        for (int i = 2; i < 5; i++) {
            byte highIndex = -1;
            for (byte j = 4; j < 9; j++) {
                if (contains(cs, j)) {
                    continue;
                }
                if (highIndex == -1) {
                    highIndex = j;
                } else {
                    if (cards[j] > cards[highIndex]) {
                        highIndex = j;
                    }
                }
            }
            cs[i] = highIndex;
            sorted[i] = rank(cards[cs[i]]);
        }
        reverseSort(sorted);
        return getEquivalenceClass(GID_HIGH_CARD, sorted);
    }

    /**
     * The ordered ranks are part of the key, so each evaluate method's reordering decides which
     * class is found.
     */
    public static EquivalenceClass getEquivalenceClass(int groupId, byte[] ranks)
    {
        int intRep = EquivalenceClasses.fromBytes(groupId, ranks);
        return EQUIVALENCE_CLASSES.getEquivalenceClassFromIntRepresentation(intRep);
    }

    public static void swapElements(byte[] array, int element1, int element2)
    {
        byte tmp = array[element1];
        array[element1] = array[element2];
        array[element2] = tmp;
    }

    private boolean contains(byte[] bytes, byte query)
    {
        for (byte b : bytes) {
            if (b == query) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the first of five entries to the end, e.g. 12,3,2,1,0 becomes 3,2,1,0,12.
     */
    public static void rotate(byte[] cards)
    {
        byte tmp = cards[0];
        System.arraycopy(cards, 1, cards, 0, 4);
        cards[4] = tmp;
    }

    /**
     * Compares raw entries, i.e. ranks for rank arrays; allRanksDifferent applies rank() first.
     */
    public static boolean allDifferent(byte[] cards, int count)
    {
        for (int i = 0; i < count-1; i++) {
            for (int j = i+1; j < count; j++) {
                if (cards[i] == cards[j]) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean allRanksDifferent(byte[] cards, int count)
    {
        for (int i = 0; i < count-1; i++) {
            for (int j = i+1; j < count; j++) {
                if (rank(cards[i]) == rank(cards[j])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Drops the two suit bits that the flush search reads with & 3; card 4*r+s has rank r.
     */
    public static byte rank(byte card)
    {
        return (byte)(card >> 2);
    }


    /**
     * Returns a new array, so callers can sort it without touching their card buffer.
     */
    public static byte[] toRanks(byte[] cards)
    {
        byte[] ret = new byte[5];
        for (int i = 0; i < cards.length; i++) {
            ret[i] = rank(cards[i]);
        }
        return ret;
    }

    /**
     * Sorts indices 0 to 4 in descending order, in place; each entry moves left until its
     * neighbour is at least as large.
     */
    public static void reverseSort(byte[] ranksA)
    {
        // reverse insertion sort
        for (int i = 0; i < 5; i++) {
            for (int j = i; j > 0; j--) {
                if (ranksA[j-1] < ranksA[j]) {
                    swapElements(ranksA, j, j-1);
                } else {
                    break;
                }
            }
        }
    }

}
