/*
 * Fixes the set of derived statistic names in one declared order, one constant per variable.
 */
package com.ixmemex.evlador.customformulas;

/**
 * The derived statistics a custom formula can use besides the hand facts; each is a variable
 * named after its constant. Names ending in _PRC are proportions.
 */
public enum CustomVariableEnum {
    TAKE_IN_BIG_BLINDS,
    TAKE_IN_CENTS_PER_100_HANDS,
    VPIP_PRC,
    PREFLOP_RAISED_PRC,
    CHECK_RAISED_PRC,
    CHECK_FOLDED_PRC,
    FLOP_SEEN_PRC,
    CALLED_PREFLOP_RAISE_PRC,
    THREE_BET_PREFLOP_PRC,
    FOUR_BET_PREFLOP_PRC,
    CONTINUATION_BET_PRC,
    DONK_BET_PRC,
    SQUEEZE_BET_PRC,
    WENT_TO_SHOWDOWN_PRC,
    WON_AT_SHOWDOWN_PRC,
    WON_WITHOUT_SHOWDOWN_PRC,
    BLIND_STEAL_ATTEMPT_PRC,
    CONTINUATION_BET_TURN_PRC,
    FOLDED_TO_CONTINUATION_BET_FLOP_PRC,
    FOLDED_TO_CONTINUATION_BET_TURN_PRC,
    /**
     * AGGRESSION_FACTOR and the two TAKE_IN constants have no _PRC suffix, so the editor's
     * isPercentage check reports them as not proportions.
     */
    AGGRESSION_FACTOR,
    AGGRESSION_FREQUENCY_PRC
}
