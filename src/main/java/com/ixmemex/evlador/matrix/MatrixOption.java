/*
 * Lists the statistics offered for the hand matrix, each pairing a message key for its label with
 * a fixed integer code. toString looks the label up through Messages2, passing the extra argument
 * "Cent/Chip". fromValue turns a stored code back into its constant.
 */
package com.ixmemex.evlador.matrix;

import com.ixmemex.evlador.translations.Messages2;

public enum MatrixOption {

    AVG_WIN_BB100("summarytable.avgwinbb100hands", 1),
    HANDS("summarytable.handcount", 2),
    FLOP_SEEN_PERCENTAGE("summarytable.flopseen", 3),
    VOLUNTARILY_PLAYED_PERCENTAGE("summarytable.voluntarilyplayed", 4),
    RAISED_PREFLOP_PERCENTAGE("summarytable.raised", 5),
    AGGRESSION_FREQUENCY("summarytable.aggressionfrequency", 6),
    AGGRESSION_FACTOR("summarytable.aggressionfactor", 7),
    CONTINUATION_BET_PERCENTAGE("summarytable.continuationbet", 8),
    BLIND_STEAL_ATTEMPT_PERCENTAGE("summarytable.blindstealattempt", 9),
    CALLED_PREFLOP_RAISE_PERCENTAGE("summarytable.calledpreflopraise", 10),
    CHECK_FOLDED_PERCENTAGE("summarytable.checkfolded", 11),
    CHECK_RAISED_PERCENTAGE("summarytable.checkraised", 12),
    DONK_BET_FLOP_PERCENTAGE("summarytable.donkbetflop", 13),
    TAKE_PER_100_HANDS("summarytable.dollarswonper100hands", 14),
    THREE_BET_PREFLOP("summarytable.3betpreflop", 15),
    FOLDED_BB_TO_STEAL_PERCENTAGE("summarytable.foldedbbtosteal", 16),
    FOLDED_TO_CBET_PERCENTAGE("summarytable.foldedtocbet", 17),
    FOLDED_TO_3BET_PREFLOP_PERCENTAGE("summarytable.foldedto3betpreflop", 18),
    WTSD_PERCENTAGE("summarytable.wenttoshowdown", 19),
    WON_SD_PERCENTAGE("summarytable.wonatshowdown", 20),
    WON_WITHOUT_SD_PERCENTAGE("summarytable.wonwithoutshowdown", 21),
    TAKE_IN_CENTS("summarytable.dollarswon", 22),
    FOUR_BET_PREFLOP("summarytable.4betpreflop", 23),
    FOLDED_TO_4BET_PREFLOP("summarytable.foldedto4betpreflop", 24),
    CONTINUATION_BET_TURN_PERCENTAGE("summarytable.continuationbetonturn", 25),
    FOLDED_TO_CONTINUATION_BET_TURN_PERCENTAGE("summarytable.foldedtocbetonturn", 26),
    RAKE_PAID("summarytable.rakepaid", 27),
    SQUEEZE_BET_PREFLOP("summarytable.squeezebetpreflop", 28),
    ;

    private final String resourceKey;
    /**
     * The codes run from 1 to 28 without gaps or repeats, so each code identifies exactly one
     * constant; a new constant needs a code that is not already used.
     */
    private final Integer value;

    MatrixOption(String resourceKey, Integer value) {
        this.resourceKey = resourceKey;
        this.value = value;
    }

    /**
     * Unboxes the stored Integer code.
     */
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Messages2.getMessage(resourceKey, "Cent/Chip");
    }

    /**
     * Scans the constants in declaration order and returns the first one with the given code, or
     * null when no constant has it, such as 0 or 29.
     */
    public static MatrixOption fromValue(int value) {
        for (MatrixOption option : MatrixOption.values()) {
            if (option.getValue() == value) {
                return option;
            }
        }
        return null;
    }

}
