/*
 * Defines named groups of HandType used as filters. Each group has a message key for its display
 * text and an EnumSet of its members. Groups overlap: ALL_HAND_TYPES contains everything, and the
 * high, mid and small pair groups split POCKET_PAIRS. toHandTypeIds turns a group into the integer
 * ids from HandType.getId.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.translations.Messages2;
import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public enum HandTypeCategory {

    /**
     * Built from values(), so this group always covers every HandType constant.
     */
    ALL_HAND_TYPES("filter.handtype.allhandtypes", HandType.values()),
    POCKET_PAIRS("filter.handtype.pocketpairs",
            HandType.HAND_AA,
            HandType.HAND_KK,
            HandType.HAND_QQ,
            HandType.HAND_JJ,
            HandType.HAND_TT,
            HandType.HAND_99,
            HandType.HAND_88,
            HandType.HAND_77,
            HandType.HAND_66,
            HandType.HAND_55,
            HandType.HAND_44,
            HandType.HAND_33,
            HandType.HAND_22),
    HIGH_POCKET_PAIRS("filter.handtype.highpairs",
            HandType.HAND_AA,
            HandType.HAND_KK,
            HandType.HAND_QQ,
            HandType.HAND_JJ,
            HandType.HAND_TT),
    MID_POCKET_PAIRS("filter.handtype.midpairs",
            HandType.HAND_99,
            HandType.HAND_88,
            HandType.HAND_77,
            HandType.HAND_66),
    SMALL_POCKET_PAIRS("filter.handtype.smallpairs",
            HandType.HAND_55,
            HandType.HAND_44,
            HandType.HAND_33,
            HandType.HAND_22),
    /**
     * AA down to 88, so it spans all of HIGH_POCKET_PAIRS and part of MID_POCKET_PAIRS.
     */
    HIGH__VPIP_POCKET_PAIRS("filter.handtype.highvpippocketpairs",
            HandType.HAND_AA,
            HandType.HAND_KK,
            HandType.HAND_QQ,
            HandType.HAND_JJ,
            HandType.HAND_TT,
            HandType.HAND_99,
            HandType.HAND_88),
    /**
     * Connectors here are adjacent ranks from AK to 32; there is no ace-to-two wrap, so A2 is not
     * included.
     */
    SUITED_CONNECTORS("filter.handtype.suitedconnectors",
            HandType.HAND_AK_SUITED,
            HandType.HAND_KQ_SUITED,
            HandType.HAND_QJ_SUITED,
            HandType.HAND_JT_SUITED,
            HandType.HAND_T9_SUITED,
            HandType.HAND_98_SUITED,
            HandType.HAND_87_SUITED,
            HandType.HAND_76_SUITED,
            HandType.HAND_65_SUITED,
            HandType.HAND_54_SUITED,
            HandType.HAND_43_SUITED,
            HandType.HAND_32_SUITED),
    UNSUITED_CONNECTORS("filter.handtype.unsuitedconnectors",
            HandType.HAND_AK_UNSUITED,
            HandType.HAND_KQ_UNSUITED,
            HandType.HAND_QJ_UNSUITED,
            HandType.HAND_JT_UNSUITED,
            HandType.HAND_T9_UNSUITED,
            HandType.HAND_98_UNSUITED,
            HandType.HAND_87_UNSUITED,
            HandType.HAND_76_UNSUITED,
            HandType.HAND_65_UNSUITED,
            HandType.HAND_54_UNSUITED,
            HandType.HAND_43_UNSUITED,
            HandType.HAND_32_UNSUITED);

    private final String resourceKey;
    private final EnumSet<HandType> handTypes;

    /**
     * Duplicate arguments collapse in the HashSet. The empty case needs its own branch because
     * EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not itself an
     * EnumSet.
     */
    HandTypeCategory(final String resourceKey, final HandType... handTypes) {
        this.resourceKey = resourceKey;
        final HashSet<HandType> set = Sets.newHashSet(handTypes);
        if (set.isEmpty()) {
            this.handTypes = EnumSet.noneOf(HandType.class);
        } else {
            this.handTypes = EnumSet.copyOf(set);
        }
    }

    /**
     * Returns the set this constant holds, not a copy.
     */
    public EnumSet<HandType> getHandTypes() {
        return handTypes;
    }

    @Override
    public String toString() {
        // The display text is looked up from resourceKey on every call.
        return Messages2.getMessage(resourceKey);
    }

    /**
     * For example, POCKET_PAIRS yields 1 for AA, 26 for KK and 49 for QQ, because the A and K
     * blocks hold 25 and 23 constants. The result is a HashSet, so iteration order carries no
     * meaning.
     */
    public Set<Integer> toHandTypeIds() {
        final Set<Integer> handTypeIds = new HashSet<>();
        for (HandType handType : handTypes) {
            handTypeIds.add(handType.getId());
        }
        return handTypeIds;
    }
}
