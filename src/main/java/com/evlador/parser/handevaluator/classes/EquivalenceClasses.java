/*
 * Builds every five-card hand class once, when the class loads, and keeps them in a map keyed by
 * their packed int; getEquivalenceClassFromIntRepresentation looks them up. The constructor lists
 * each group's rank patterns with ranks and descending. add keys each class with the same
 * fromBytes packing that EquivalenceClass uses, so map keys and class ints always agree.
 */
package com.evlador.parser.handevaluator.classes;

import java.util.HashMap;
import java.util.Map;

/**
 * All 7,462 classes of five-card hands, found by their int representation.
 */
public final class EquivalenceClasses {

    public static final int HIGH_CARD = 0, ONE_PAIR = 1, TWO_PAIR = 2, THREE_OF_A_KIND = 3, STRAIGHT = 4,
            FLUSH = 5, FULL_HOUSE = 6, FOUR_OF_A_KIND = 7, STRAIGHT_FLUSH = 8;

    private static final EquivalenceClasses INSTANCE = new EquivalenceClasses();

    private final Map<Integer, EquivalenceClass> classes = new HashMap<>();

    private EquivalenceClasses() {
        // High 3 is the five-high wheel with the ace last as 12; highs 4 to 12 run from six-high
        // to ace-high, ten straights in each of the two groups.
        for (int high = 3; high <= 12; high++) {
            byte[] straight = high == 3 ? ranks(3, 2, 1, 0, 12) : ranks(high, high - 1, high - 2, high - 3, high - 4);
            add(STRAIGHT_FLUSH, straight);
            add(STRAIGHT, straight);
        }
        // There are 13 × 12 = 156 ordered pairs of distinct ranks, one quads class and one full
        // house class for each.
        for (int a = 0; a < 13; a++) {
            for (int b = 0; b < 13; b++) {
                if (a != b) {
                    add(FOUR_OF_A_KIND, ranks(a, a, a, a, b));
                    add(FULL_HOUSE, ranks(a, a, a, b, b));
                }
            }
        }
        // Walks all 8192 subsets of the 13 ranks; each mask serves both five-card groups and the
        // paired groups below.
        for (int mask = 0; mask < 1 << 13; mask++) {
            int bits = Integer.bitCount(mask);
            // Dividing by the lowest set bit shifts the run down to bit 0, so five consecutive
            // ranks give 0x1F; for example 0x3E0 / 0x20 = 0x1F. 0x100F is the ace plus deuce to
            // five. Excluding these leaves 1287 − 10 = 1277 flushes and 1277 high-card classes.
            boolean straight = mask == 0x100F || (mask != 0 && mask / Integer.lowestOneBit(mask) == 0x1F);
            if (bits == 5 && !straight) {
                add(FLUSH, descending(mask));
                add(HIGH_CARD, descending(mask));
            }
            // The single rank must be absent from the mask so the trips or pair never shares a
            // rank with a kicker.
            for (int single = 0; single < 13; single++) {
                if ((mask & (1 << single)) != 0) {
                    continue;
                }
                // 78 two-rank masks × 11 free singles give 858 trips classes and 858 two-pair
                // classes.
                if (bits == 2) {
                    byte[] two = descending(mask);
                    add(THREE_OF_A_KIND, ranks(single, single, single, two[0], two[1]));
                    add(TWO_PAIR, ranks(two[0], two[0], two[1], two[1], single));
                } else if (bits == 3) {
                    byte[] kickers = descending(mask);
                    add(ONE_PAIR, ranks(single, single, kickers[0], kickers[1], kickers[2]));
                }
            }
        }
    }

    public static EquivalenceClasses getInstance() {
        return INSTANCE;
    }

    /**
     * The group above bit 20, then the five ranks four bits each, the first highest; comparing
     * these ints orders the classes by strength.
     */
    public static int fromBytes(int groupId, byte[] ranks) {
        // Four bits hold any rank 0..12; the first rank sits in bits 16-19 and the fifth in bits
        // 0-3. Aces with K-Q-J, ranks 12,12,11,10,9 in group 1, pack to 0x1CCBA9.
        int result = groupId << 20;
        for (int i = 0; i < 5; i++) {
            result |= ranks[i] << (16 - 4 * i);
        }
        return result;
    }

    /**
     * Null when no hand has this representation.
     */
    public EquivalenceClass getEquivalenceClassFromIntRepresentation(int intRepresentation) {
        return classes.get(intRepresentation);
    }

    private void add(int groupId, byte[] ranks) {
        EquivalenceClass equivalenceClass = new EquivalenceClass(groupId, ranks);
        // A repeated key would replace the earlier entry.
        classes.put(equivalenceClass.getIntRepresentation(), equivalenceClass);
    }

    private static byte[] ranks(int... ranks) {
        byte[] result = new byte[ranks.length];
        for (int i = 0; i < ranks.length; i++) {
            result[i] = (byte) ranks[i];
        }
        return result;
    }

    private static byte[] descending(int mask) {
        byte[] result = new byte[Integer.bitCount(mask)];
        int i = 0;
        for (int rank = 12; rank >= 0; rank--) {
            if ((mask & (1 << rank)) != 0) {
                result[i++] = (byte) rank;
            }
        }
        return result;
    }
}
