/*
 * Lists the statistics offered for compare-to-self. Each one pairs a translation key for its
 * label, a short database column code, and a numeric code from 1 to 17 that follows declaration
 * order.
 */
package com.ixmemex.evlador.comparetoself;

import com.ixmemex.evlador.translations.Messages2;

public enum CompareToSelfOption {
    HANDS_PLAYED("basicstatistic.handsplayed", "HP", 1),
    FLOPS_SEEN_PERCENTAGE("hud.statistics.flopsseen", "FSP", 2),
    VPIP("hud.statistics.voluntarilyputmoneyinpot", "VPIP", 3),
    AGGRESSION_FACTOR("hud.statistics.aggressionfactor", "AGG", 4),
    AGGRESSION_FREQUENCY("hud.statistics.aggressionfrequency", "AF", 5),
    TAKE_PER_100_HANDS("summarytable.dollarswonper100hands", "TAKEIN100H", 6),
    TAKE_PER_100_BBS("hud.statistics.bigblindswon100hands", "AVG100BB", 7),
    PREFLOP_RAISED_PERCENTAGE("hud.statistics.preflopraised", "PFRP", 8),
    PREFLOP_THREE_BET_PERCENTAGE("hud.statistics.threebetpreflop", "3BET", 9),
    CHECK_RAISED_PERCENTAGE("hud.statistics.checkraised", "CRP", 10),
    CHECK_FOLDED_PERCENTAGE("hud.statistics.checkfolded", "CFP", 11),
    PREFLOP_CALLED_PERCENTAGE("hud.statistics.calledpreflopraise", "CPFRP", 12),
    BLIND_STEAL_PERCENTAGE("hud.statistics.blindstealattempts", "BSAP", 13),
    SQUEEZE_BET_PREFLOP("hud.statistics.squeezebetpreflop", "SBPFP", 14),
    WENT_TO_SHOWDOWN("hud.statistics.wenttoshowdown", "WTSP", 15),
    WON_AT_SHOWDOWN("hud.statistics.wonatshowdown", "WSP", 16),
    WON_WITHOUT_SHOWDOWN("hud.statistics.wonwithoutshowdown", "WWSP", 17);

    private final String resourceKey;
    private final Integer value;
    private final String databaseColumn;

    @Override
    public String toString() {
        // Only TAKE_PER_100_HANDS passes an argument to its message, the text Cent/Chip, which the
        // translated pattern can insert. Every other constant uses its key alone.
        if (this == TAKE_PER_100_HANDS) {
            return Messages2.getMessage(resourceKey, "Cent/Chip");
        } else {
            return Messages2.getMessage(resourceKey);
        }
    }

    /**
     * The parameters arrive as resource key, column, value, which differs from the field
     * declaration order, so every constant must give the column code second.
     */
    CompareToSelfOption(String resourceKey, String databaseColumn, Integer value) {
        this.resourceKey = resourceKey;
        this.value = value;
        this.databaseColumn = databaseColumn;
    }

    /**
     * Returns the short code passed as the second constructor argument, such as VPIP or 3BET.
     */
    public String getDatabaseColumn() {
        return databaseColumn;
    }

    public Integer getValue() {
        return value;
    }
}
