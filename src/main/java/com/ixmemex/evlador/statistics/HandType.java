/*
 * Lists the 169 classes of two-card starting hands: 13 pairs and 78 rank combinations, each suited
 * and unsuited. They run from AA down to 22, ordered by high card and then by second card. A
 * bidirectional map ties each constant to a short text form, so toString and parse use one table.
 * Ids are ordinal + 1, which leaves 0 to mean "no hand"; getId and forId invert each other.
 * getHandType decodes a long card id into two cards and goes through parse.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.evlador.parser.model.Cards;
import com.evlador.parser.util.CardUtils;

public enum HandType {

    HAND_AA,
    HAND_AK_SUITED,
    HAND_AK_UNSUITED,
    HAND_AQ_SUITED,
    HAND_AQ_UNSUITED,
    HAND_AJ_SUITED,
    HAND_AJ_UNSUITED,
    HAND_AT_SUITED,
    HAND_AT_UNSUITED,
    HAND_A9_SUITED,
    HAND_A9_UNSUITED,
    HAND_A8_SUITED,
    HAND_A8_UNSUITED,
    HAND_A7_SUITED,
    HAND_A7_UNSUITED,
    HAND_A6_SUITED,
    HAND_A6_UNSUITED,
    HAND_A5_SUITED,
    HAND_A5_UNSUITED,
    HAND_A4_SUITED,
    HAND_A4_UNSUITED,
    HAND_A3_SUITED,
    HAND_A3_UNSUITED,
    HAND_A2_SUITED,
    HAND_A2_UNSUITED,

    HAND_KK,
    HAND_KQ_SUITED,
    HAND_KQ_UNSUITED,
    HAND_KJ_SUITED,
    HAND_KJ_UNSUITED,
    HAND_KT_SUITED,
    HAND_KT_UNSUITED,
    HAND_K9_SUITED,
    HAND_K9_UNSUITED,
    HAND_K8_SUITED,
    HAND_K8_UNSUITED,
    HAND_K7_SUITED,
    HAND_K7_UNSUITED,
    HAND_K6_SUITED,
    HAND_K6_UNSUITED,
    HAND_K5_SUITED,
    HAND_K5_UNSUITED,
    HAND_K4_SUITED,
    HAND_K4_UNSUITED,
    HAND_K3_SUITED,
    HAND_K3_UNSUITED,
    HAND_K2_SUITED,
    HAND_K2_UNSUITED,

    HAND_QQ,
    HAND_QJ_SUITED,
    HAND_QJ_UNSUITED,
    HAND_QT_SUITED,
    HAND_QT_UNSUITED,
    HAND_Q9_SUITED,
    HAND_Q9_UNSUITED,
    HAND_Q8_SUITED,
    HAND_Q8_UNSUITED,
    HAND_Q7_SUITED,
    HAND_Q7_UNSUITED,
    HAND_Q6_SUITED,
    HAND_Q6_UNSUITED,
    HAND_Q5_SUITED,
    HAND_Q5_UNSUITED,
    HAND_Q4_SUITED,
    HAND_Q4_UNSUITED,
    HAND_Q3_SUITED,
    HAND_Q3_UNSUITED,
    HAND_Q2_SUITED,
    HAND_Q2_UNSUITED,

    HAND_JJ,
    HAND_JT_SUITED,
    HAND_JT_UNSUITED,
    HAND_J9_SUITED,
    HAND_J9_UNSUITED,
    HAND_J8_SUITED,
    HAND_J8_UNSUITED,
    HAND_J7_SUITED,
    HAND_J7_UNSUITED,
    HAND_J6_SUITED,
    HAND_J6_UNSUITED,
    HAND_J5_SUITED,
    HAND_J5_UNSUITED,
    HAND_J4_SUITED,
    HAND_J4_UNSUITED,
    HAND_J3_SUITED,
    HAND_J3_UNSUITED,
    HAND_J2_SUITED,
    HAND_J2_UNSUITED,

    HAND_TT,
    HAND_T9_SUITED,
    HAND_T9_UNSUITED,
    HAND_T8_SUITED,
    HAND_T8_UNSUITED,
    HAND_T7_SUITED,
    HAND_T7_UNSUITED,
    HAND_T6_SUITED,
    HAND_T6_UNSUITED,
    HAND_T5_SUITED,
    HAND_T5_UNSUITED,
    HAND_T4_SUITED,
    HAND_T4_UNSUITED,
    HAND_T3_SUITED,
    HAND_T3_UNSUITED,
    HAND_T2_SUITED,
    HAND_T2_UNSUITED,

    HAND_99,
    HAND_98_SUITED,
    HAND_98_UNSUITED,
    HAND_97_SUITED,
    HAND_97_UNSUITED,
    HAND_96_SUITED,
    HAND_96_UNSUITED,
    HAND_95_SUITED,
    HAND_95_UNSUITED,
    HAND_94_SUITED,
    HAND_94_UNSUITED,
    HAND_93_SUITED,
    HAND_93_UNSUITED,
    HAND_92_SUITED,
    HAND_92_UNSUITED,

    HAND_88,
    HAND_87_SUITED,
    HAND_87_UNSUITED,
    HAND_86_SUITED,
    HAND_86_UNSUITED,
    HAND_85_SUITED,
    HAND_85_UNSUITED,
    HAND_84_SUITED,
    HAND_84_UNSUITED,
    HAND_83_SUITED,
    HAND_83_UNSUITED,
    HAND_82_SUITED,
    HAND_82_UNSUITED,

    HAND_77,
    HAND_76_SUITED,
    HAND_76_UNSUITED,
    HAND_75_SUITED,
    HAND_75_UNSUITED,
    HAND_74_SUITED,
    HAND_74_UNSUITED,
    HAND_73_SUITED,
    HAND_73_UNSUITED,
    HAND_72_SUITED,
    HAND_72_UNSUITED,

    HAND_66,
    HAND_65_SUITED,
    HAND_65_UNSUITED,
    HAND_64_SUITED,
    HAND_64_UNSUITED,
    HAND_63_SUITED,
    HAND_63_UNSUITED,
    HAND_62_SUITED,
    HAND_62_UNSUITED,

    HAND_55,
    HAND_54_SUITED,
    HAND_54_UNSUITED,
    HAND_53_SUITED,
    HAND_53_UNSUITED,
    HAND_52_SUITED,
    HAND_52_UNSUITED,

    HAND_44,
    HAND_43_SUITED,
    HAND_43_UNSUITED,
    HAND_42_SUITED,
    HAND_42_UNSUITED,

    HAND_33,
    HAND_32_SUITED,
    HAND_32_UNSUITED,

    HAND_22;

    /**
     * createStringForm must give each constant a distinct string, because a repeated key would
     * replace the earlier constant's entry.
     */
    private static final BiMap<String, HandType> map = HashBiMap.create();

    static {
        for (HandType handType : values()) {
            map.put(createStringForm(handType), handType);
        }
    }

    /**
     * Characters 5 and 6 are the two ranks after the prefix. Unsuited non-pairs get a trailing "o"
     * and everything else gets nothing: HAND_AK_UNSUITED gives "AKo", HAND_AK_SUITED gives "AK",
     * HAND_22 gives "22".
     */
    private static String createStringForm(final HandType value) {
        final String name = value.name();
        final char firstCard = name.charAt(5);    // e.g. the 'A' of HAND_AK
        final char secondCard = name.charAt(6);

        return "" + firstCard + secondCard + ((name.endsWith("_SUITED") || (firstCard == secondCard)) ? "" : "o");
    }

    /**
     * Returns null for id 0, or when decoding yields anything but two non-null cards. Otherwise
     * the normalised card strings must equal one of the map's keys, or parse throws
     * IllegalArgumentException.
     */
    public static HandType getHandType(long idHoleCards) {
        if (idHoleCards == 0) {
            return null;
        }
        Cards cubbyCards = LongCardCodec.decodeCards(idHoleCards);
        if (cubbyCards.size() != 2) {
            return null;
        }
        if (cubbyCards.getCards()[0] == null || cubbyCards.getCards()[1] == null) {
            return null;
        }
        return HandType.parse(CardUtils.normalise(cubbyCards.getCards()[0].toString(), cubbyCards.getCards()[1].toString()));
    }

    @Override
    public String toString() {
        return map.inverse().get(this);
    }

    /**
     * Matching is exact and case-sensitive: "AK" gives HAND_AK_SUITED, "AKo" gives
     * HAND_AK_UNSUITED, and "AKs" or "ak" throws IllegalArgumentException.
     */
    public static HandType parse(final String value) {
        final HandType handType = map.get(value);
        if (handType == null) {
            throw new IllegalArgumentException();
        }
        return handType;
    }

    /**
     * Valid ids are 1 to 169: forId(1) is HAND_AA and forId(169) is HAND_22. A negative id or one
     * above 169 throws ArrayIndexOutOfBoundsException.
     */
    public static HandType forId(final int intValue) {
        if (intValue == 0) {
            return null;
        }
        return values()[intValue - 1];
    }

    /**
     * Ids follow declaration order, so inserting or reordering constants shifts every later id.
     */
    public int getId() {
        return ordinal() + 1;
    }
}
