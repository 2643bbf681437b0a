package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.preferences.ColorRuleStore;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.statistics.PositionGroupLabels;
import com.ixmemex.evlador.statistics.StatisticDefinition;
import com.ixmemex.evlador.statistics.StatisticDefinitions;
import com.ixmemex.evlador.statistics.VersionedStatistic;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Street;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * VersionedStatistic needs sinceMajorVersion(); the other public methods serve the HUD, the
 * colouring and the statistic definitions. Constant order matters: getByCategory and
 * getAvailableCustomSlot walk values() in declaration order, so moving a CUSTOM_FORMULAS constant
 * changes which slot is handed out first, and moving any constant changes the order of
 * getByCategory lists.
 */
public enum HUDStatistic implements VersionedStatistic {
    /**
     * NONE is the empty choice. Its value is 0 and its text is empty whatever statistics are
     * given.
     */
    NONE("hud.statistics.none", "", null, null, HUDScale.NONE, StatisticCategory.SUMMARY, false) {
        // Overrides the fact-based default, which would hand two null facts to getPercentage. NONE
        // returns 0 without touching its arguments, so a null PlayerStatistics is accepted by this
        // overload.
        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            return 0;
        }

        // The summary overload is not overridden here, so a summary reaches this method through
        // hudSummary.getStatistics(), and the summary itself must be non-null for that call.
        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            return "";
        }
    },
    /**
     * The value counts the SAT_IN fact directly instead of a percentage. The text abbreviates the
     * seated count through NumberFormats.
     */
    TIMES_PLAYED("hud.statistics.handsplayed", "#", HUDScale.INTEGER, StatisticCategory.SUMMARY) {
        // Returns the raw SAT_IN count rather than a ratio, so 250 seated hands give 250.0. Unlike
        // apply below, this reads playerStatistics without a null check, so callers must pass
        // non-null statistics.
        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            return playerStatistics.getCount(HandPlayerFact.SAT_IN);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // A missing player shows blank. The text uses getSatIn(), a different accessor from
            // the getCount(HandPlayerFact.SAT_IN) call that getValue makes.
            if (playerStatistics == null) {
                return "";
            } else {
                return NumberFormats.abbreviateNumber(playerStatistics.getSatIn());
            }
        }
    },
    /**
     * This is not a fact ratio. It shows the average take per 100 big blinds with one decimal
     * place.
     */
    AVERAGE_TAKE_IN_BIG_BLINDS("hud.statistics.bigblindswon100hands", "TBB", HUDScale.CURRENCY, StatisticCategory.SUMMARY) {
        // The scale is CURRENCY and both facts are null, so definition() receives two null facts
        // and false for the percentage flag. This overload, unlike apply below, has no null check.
        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            return playerStatistics.getAverageTakePer100BB();
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // Null statistics give blank text; otherwise the number format with one fraction digit
            // renders the same getAverageTakePer100BB() value that getValue returns.
            return (playerStatistics == null)
                    ? ""
                    : NumberFormats.getNumberFormat(1).format(playerStatistics.getAverageTakePer100BB());
        }
    },
    /**
     * The first plain fact entry: with no body it uses the default getValue and apply, so its
     * value is VPIP taken as a percentage of SAT_IN. getVpipSet groups it with the six positional
     * variants that follow.
     */
    VOLUNTARILY_PUT_MONEY_IN_POT("hud.statistics.voluntarilyputmoneyinpot", "VPiP", HandPlayerFact.VPIP, HandPlayerFact.SAT_IN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * Positional variants pass a position label and a null street, and set the positional flag.
     * The non-split entry above keeps it false.
     */
    VOLUNTARILY_PUT_MONEY_IN_POT_BB("hud.statistics.voluntarilyputmoneyinpot", PositionGroupLabels.BIG_BLIND_LABEL, null, "VPiP_BB", HandPlayerFact.VPIP_BB, HandPlayerFact.SAT_IN_BB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    /**
     * Small-blind VPiP: numerator and denominator are the _SB variants of the base facts, and
     * toString() appends the small-blind label after the shared translated text.
     */
    VOLUNTARILY_PUT_MONEY_IN_POT_SB("hud.statistics.voluntarilyputmoneyinpot", PositionGroupLabels.SMALL_BLIND_LABEL, null, "VPiP_SB", HandPlayerFact.VPIP_SB, HandPlayerFact.SAT_IN_SB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    VOLUNTARILY_PUT_MONEY_IN_POT_BTN("hud.statistics.voluntarilyputmoneyinpot", PositionGroupLabels.BUTTON_LABEL, null, "VPiP_BTN", HandPlayerFact.VPIP_BTN, HandPlayerFact.SAT_IN_BTN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    /**
     * Cutoff VPiP uses VPIP_CO over SAT_IN_CO, so the percentage covers only hands seated in the
     * cutoff, not all hands.
     */
    VOLUNTARILY_PUT_MONEY_IN_POT_CO("hud.statistics.voluntarilyputmoneyinpot", PositionGroupLabels.CUTOFF_LABEL, null, "VPiP_CO", HandPlayerFact.VPIP_CO, HandPlayerFact.SAT_IN_CO, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    VOLUNTARILY_PUT_MONEY_IN_POT_MP("hud.statistics.voluntarilyputmoneyinpot", PositionGroupLabels.MIDDLE_POSITION_LABEL, null, "VPiP_MP", HandPlayerFact.VPIP_MP, HandPlayerFact.SAT_IN_MP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    /**
     * Early-position VPiP is the last member of getVpipSet; all seven members share the resource
     * key, so their toString() values differ only by the appended label.
     */
    VOLUNTARILY_PUT_MONEY_IN_POT_EP("hud.statistics.voluntarilyputmoneyinpot", PositionGroupLabels.EARLY_POSITION_LABEL, null, "VPiP_EP", HandPlayerFact.VPIP_EP, HandPlayerFact.SAT_IN_EP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    /**
     * PFR uses the same SAT_IN denominator as VPiP, so both are shares of hands seated. getPfrSet
     * groups it with the six positional entries that follow.
     */
    PREFLOP_RAISED_PERCENTAGE("hud.statistics.preflopraised", "PFR", HandPlayerFact.PREFLOP_RAISED, HandPlayerFact.SAT_IN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * Positional PFR entries pair a position-specific numerator with the matching SAT_IN variant,
     * for example PFR_BB over SAT_IN_BB, so each is a share of hands seated in that position.
     */
    PREFLOP_RAISED_PERCENTAGE_BB("hud.statistics.preflopraised", PositionGroupLabels.BIG_BLIND_LABEL, null, "PFR_BB", HandPlayerFact.PFR_BB, HandPlayerFact.SAT_IN_BB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    PREFLOP_RAISED_PERCENTAGE_SB("hud.statistics.preflopraised", PositionGroupLabels.SMALL_BLIND_LABEL, null, "PFR_SB", HandPlayerFact.PFR_SB, HandPlayerFact.SAT_IN_SB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    PREFLOP_RAISED_PERCENTAGE_BTN("hud.statistics.preflopraised", PositionGroupLabels.BUTTON_LABEL, null, "PFR_BTN", HandPlayerFact.PFR_BTN, HandPlayerFact.SAT_IN_BTN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    PREFLOP_RAISED_PERCENTAGE_CO("hud.statistics.preflopraised", PositionGroupLabels.CUTOFF_LABEL, null, "PFR_CO", HandPlayerFact.PFR_CO, HandPlayerFact.SAT_IN_CO, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    PREFLOP_RAISED_PERCENTAGE_MP("hud.statistics.preflopraised", PositionGroupLabels.MIDDLE_POSITION_LABEL, null, "PFR_MP", HandPlayerFact.PFR_MP, HandPlayerFact.SAT_IN_MP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    /**
     * The early-position PFR closes getPfrSet; its abbreviation PFR_EP is what getAbbreviation
     * returns, since no custom name is stored for it by the slot methods.
     */
    PREFLOP_RAISED_PERCENTAGE_EP("hud.statistics.preflopraised", PositionGroupLabels.EARLY_POSITION_LABEL, null, "PFR_EP", HandPlayerFact.PFR_EP, HandPlayerFact.SAT_IN_EP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    /**
     * Flops seen is also taken against SAT_IN, not against an opportunity fact, and is not
     * positional.
     */
    FLOPS_SEEN_PERCENTAGE("hud.statistics.flopsseen", "FS", HandPlayerFact.FLOP_SEEN, HandPlayerFact.SAT_IN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * From here on most entries divide by a dedicated opportunity fact rather than by hands
     * seated, so the percentage counts only spots where the action was possible.
     */
    PREFLOP_CALLED_PERCENTAGE("hud.statistics.calledpreflopraise", "CPFR", HandPlayerFact.CALLED_PREFLOP_RAISE, HandPlayerFact.CALLED_PREFLOP_RAISE_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * UOPFR is the base of the positional family below, whose abbreviations use the shorter UO_
     * prefix instead of UOPFR_.
     */
    UNOPENED_PREFLOP_RAISED_PERCENTAGE("hud.statistics.unopenedpreflopraised", "UOPFR", HandPlayerFact.UNOPENED_PREFLOP_RAISED, HandPlayerFact.UNOPENED_PREFLOP_RAISED_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * Positional unopened-raise entries divide by the matching UOPFR_OPPORTUNITY_ fact rather than
     * a SAT_IN variant, unlike the VPiP and PFR families. No set getter groups this family.
     */
    UNOPENED_PREFLOP_RAISED_PERCENTAGE_BB("hud.statistics.unopenedpreflopraised", PositionGroupLabels.BIG_BLIND_LABEL, null, "UO_BB", HandPlayerFact.UOPFR_BB, HandPlayerFact.UOPFR_OPPORTUNITY_BB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    UNOPENED_PREFLOP_RAISED_PERCENTAGE_SB("hud.statistics.unopenedpreflopraised", PositionGroupLabels.SMALL_BLIND_LABEL, null, "UO_SB", HandPlayerFact.UOPFR_SB, HandPlayerFact.UOPFR_OPPORTUNITY_SB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    UNOPENED_PREFLOP_RAISED_PERCENTAGE_BTN("hud.statistics.unopenedpreflopraised", PositionGroupLabels.BUTTON_LABEL, null, "UO_BTN", HandPlayerFact.UOPFR_BTN, HandPlayerFact.UOPFR_OPPORTUNITY_BTN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    UNOPENED_PREFLOP_RAISED_PERCENTAGE_CO("hud.statistics.unopenedpreflopraised", PositionGroupLabels.CUTOFF_LABEL, null, "UO_CO", HandPlayerFact.UOPFR_CO, HandPlayerFact.UOPFR_OPPORTUNITY_CO, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    UNOPENED_PREFLOP_RAISED_PERCENTAGE_MP("hud.statistics.unopenedpreflopraised", PositionGroupLabels.MIDDLE_POSITION_LABEL, null, "UO_MP", HandPlayerFact.UOPFR_MP, HandPlayerFact.UOPFR_OPPORTUNITY_MP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    UNOPENED_PREFLOP_RAISED_PERCENTAGE_EP("hud.statistics.unopenedpreflopraised", PositionGroupLabels.EARLY_POSITION_LABEL, null, "UO_EP", HandPlayerFact.UOPFR_EP, HandPlayerFact.UOPFR_OPPORTUNITY_EP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    /**
     * Aggression frequency is a percentage of postflop bets or raises over all postflop calls,
     * folds, bets or raises. getAggressionSet groups it with the three street entries below.
     */
    AGGRESSION_FREQUENCY("hud.statistics.aggressionfrequency", "Agg", HandPlayerFact.POSTFLOP_BET_OR_RAISED, HandPlayerFact.POST_FLOP_CALL_OR_FOLD_OR_BET_OR_RAISE, HUDScale.PERCENTAGE, StatisticCategory.AGGRESSION, false),
    /**
     * Street variants pass a null position and a street, which toString() appends, and are not
     * positional.
     */
    AGGRESSION_FREQUENCY_FLOP("hud.statistics.aggressionfrequency", null, Street.FLOP, "AggF", HandPlayerFact.BET_OR_RAISED_FLOP, HandPlayerFact.CALL_OR_FOLD_OR_BET_OR_RAISE_FLOP, HUDScale.PERCENTAGE, StatisticCategory.AGGRESSION, false),
    /**
     * Turn variant: BET_OR_RAISED_TURN over CALL_OR_FOLD_OR_BET_OR_RAISE_TURN; toString() appends
     * the turn street after the shared translated text.
     */
    AGGRESSION_FREQUENCY_TURN("hud.statistics.aggressionfrequency", null, Street.TURN, "AggT", HandPlayerFact.BET_OR_RAISED_TURN, HandPlayerFact.CALL_OR_FOLD_OR_BET_OR_RAISE_TURN, HUDScale.PERCENTAGE, StatisticCategory.AGGRESSION, false),
    /**
     * River variant closes getAggressionSet; it passes false for positional although its position
     * argument is null and its street is set.
     */
    AGGRESSION_FREQUENCY_RIVER("hud.statistics.aggressionfrequency", null, Street.RIVER, "AggR", HandPlayerFact.BET_OR_RAISED_RIVER, HandPlayerFact.CALL_OR_FOLD_OR_BET_OR_RAISE_RIVER, HUDScale.PERCENTAGE, StatisticCategory.AGGRESSION, false),
    /**
     * The facts are kept for definition(), but the value comes from getAggressionFactor(), not the
     * default percentage. It is shown with two decimals.
     */
    AGGRESSION_FACTOR("hud.statistics.aggressionfactor", "AF", HandPlayerFact.POSTFLOP_BET_OR_RAISED, HandPlayerFact.POST_FLOP_CALLED, HUDScale.DECIMAL, StatisticCategory.AGGRESSION, false) {
        // Unlike apply below, this reads playerStatistics without a null check, so callers pass
        // non-null statistics here. The DECIMAL scale makes definition() pass false for the
        // percentage flag.
        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            return playerStatistics.getAggressionFactor();
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // Both overloads read the same getAggressionFactor() value, so the shown text and the
            // value used for sorting or colouring come from one calculation.
            return (playerStatistics == null)
                    ? ""
                    : NumberFormats.getTwoDecimalNumberFormat().format(playerStatistics.getAggressionFactor());
        }
    },
    /**
     * The street aggression factors divide bets or raises by calls through getRatio, not as
     * percentages. For example, 6 bets and 3 calls would show as 2.00 if getRatio is a plain
     * quotient.
     */
    AGGRESSION_FACTOR_FLOP(9, "hud.statistics.aggressionfactorflop", "AFF", HandPlayerFact.BET_OR_RAISED_FLOP, HandPlayerFact.CALLED_FLOP, HUDScale.DECIMAL, StatisticCategory.AGGRESSION, false) {
        // getNumerator() and getDenominator() return this entry's flop facts, BET_OR_RAISED_FLOP
        // and CALLED_FLOP, so the three street factors share an identical body and differ only in
        // their constructor arguments.
        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            return playerStatistics.getRatio(getNumerator(), getDenominator());
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // Null statistics give blank text, as with the other decimal entries; the ratio is
            // formatted with two fraction digits.
            return (playerStatistics == null)
                    ? ""
                    : NumberFormats.getTwoDecimalNumberFormat().format(playerStatistics.getRatio(getNumerator(), getDenominator()));
        }
    },
    /**
     * Version 9, so definition() passes true for its newer-than-8 flag; its facts are
     * BET_OR_RAISED_TURN over CALLED_TURN, read through the same getRatio call as the flop entry.
     */
    AGGRESSION_FACTOR_TURN(9, "hud.statistics.aggressionfactorturn", "AFT", HandPlayerFact.BET_OR_RAISED_TURN, HandPlayerFact.CALLED_TURN, HUDScale.DECIMAL, StatisticCategory.AGGRESSION, false) {
        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            return playerStatistics.getRatio(getNumerator(), getDenominator());
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            return (playerStatistics == null)
                    ? ""
                    : NumberFormats.getTwoDecimalNumberFormat().format(playerStatistics.getRatio(getNumerator(), getDenominator()));
        }
    },
    /**
     * Same body as the turn entry with the river facts; being version 9 and DECIMAL, definition()
     * reports it as newer and not a percentage.
     */
    AGGRESSION_FACTOR_RIVER(9, "hud.statistics.aggressionfactorriver", "AFR", HandPlayerFact.BET_OR_RAISED_RIVER, HandPlayerFact.CALLED_RIVER, HUDScale.DECIMAL, StatisticCategory.AGGRESSION, false) {
        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            return playerStatistics.getRatio(getNumerator(), getDenominator());
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            return (playerStatistics == null)
                    ? ""
                    : NumberFormats.getTwoDecimalNumberFormat().format(playerStatistics.getRatio(getNumerator(), getDenominator()));
        }
    },
    /**
     * This entry has no facts, so the default apply() would find no fact pair. It uses the preflop
     * raise ratio from PlayerStatistics instead.
     */
    PREFLOP_AGGRESSION_FACTOR(9, "hud.statistics.preflopaggressionfactor", "PFAF", null, null, HUDScale.DECIMAL, StatisticCategory.AGGRESSION, false) {
        // Because both facts are null, the default getPercentage path cannot serve this entry;
        // getPreflopRaiseRatio() supplies the value instead, read without a null check on
        // playerStatistics.
        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            return playerStatistics.getPreflopRaiseRatio();
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // definition() passes null numerator and denominator for this entry, together with
            // false for percentage and true for newer than version 8.
            return (playerStatistics == null)
                    ? ""
                    : NumberFormats.getTwoDecimalNumberFormat().format(playerStatistics.getPreflopRaiseRatio());
        }
    },
    /**
     * A leading 9 marks entries available since major version 9.
     */
    STEAL_SUCCESS(9, "hud.statistics.stealsuccess", "StS", HandPlayerFact.STEAL_SUCCEEDED, HandPlayerFact.BLIND_STEAL_ATTEMPT, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    /**
     * Shares the BLIND_STEAL_ATTEMPT denominator with STEAL_SUCCESS, and BLIND_STEAL_ATTEMPT is
     * also the numerator of BLIND_STEAL_PERCENTAGE, so one steal-attempt count is read from two
     * sides.
     */
    STEAL_AND_FOLD(9, "hud.statistics.stealandfold", "StF", HandPlayerFact.STEAL_FOLDED, HandPlayerFact.BLIND_STEAL_ATTEMPT, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    /**
     * This and the plain entries down to CALL_RAISE_RIVER pass a leading 9 but no body, so they
     * use the default percentage path; the 9 only changes the newer-than-8 flag that definition()
     * passes.
     */
    FIVE_BET_PREFLOP(9, "hud.statistics.fivebetpreflop", "5B", HandPlayerFact.FIVE_BET_PREFLOP, HandPlayerFact.FIVE_BET_PREFLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * Folding to a five-bet is taken over its own opportunity fact, not over the five-bet
     * opportunity used by the entry above.
     */
    FOLD_TO_FIVE_BET_PREFLOP(9, "hud.statistics.foldtofivebetpreflop", "F5B", HandPlayerFact.FOLDED_TO_FIVE_BET, HandPlayerFact.FOLDED_TO_FIVE_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * The in-position and out-of-position three-bet entries are separate from THREE_BET_PERCENTAGE
     * and its positional variants, and pass false for positional.
     */
    THREE_BET_IN_POSITION(9, "hud.statistics.threebetinposition", "3B_IP", HandPlayerFact.THREE_BET_IN_POSITION, HandPlayerFact.THREE_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    THREE_BET_OUT_OF_POSITION(9, "hud.statistics.threebetoutofposition", "3B_OOP", HandPlayerFact.THREE_BET_OUT_OF_POSITION, HandPlayerFact.THREE_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * The per-street donk-bet folds divide by the FACING_DONK_BET_ street fact, a different
     * denominator from FOLDED_TO_DONK_BET further down, which uses FACING_DONK_BET.
     */
    FOLD_TO_DONK_BET_FLOP(9, "hud.statistics.foldtodonkbetflop", "FDB_F", HandPlayerFact.FOLDED_TO_DONK_BET_FLOP, HandPlayerFact.FACING_DONK_BET_FLOP, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    FOLD_TO_DONK_BET_TURN(9, "hud.statistics.foldtodonkbetturn", "FDB_T", HandPlayerFact.FOLDED_TO_DONK_BET_TURN, HandPlayerFact.FACING_DONK_BET_TURN, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    FOLD_TO_DONK_BET_RIVER(9, "hud.statistics.foldtodonkbetriver", "FDB_R", HandPlayerFact.FOLDED_TO_DONK_BET_RIVER, HandPlayerFact.FACING_DONK_BET_RIVER, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    /**
     * Hands won is measured against TIMES_SEEN, the same fact that getColor passes to HudColorizer
     * as the sample size.
     */
    HANDS_WON(9, "hud.statistics.handswon", "HW", HandPlayerFact.HAND_WON, HandPlayerFact.TIMES_SEEN, HUDScale.PERCENTAGE, StatisticCategory.SHOWDOWN, false),
    /**
     * Shares the WENT_TO_SHOWDOWN numerator with WtS further down but divides by TURN_SEEN instead
     * of FLOP_SEEN, so the two entries read one showdown count against different bases.
     */
    WENT_TO_SHOWDOWN_WHEN_SAW_TURN(9, "hud.statistics.wenttoshowdownwhensawturn", "WTSDT", HandPlayerFact.WENT_TO_SHOWDOWN, HandPlayerFact.TURN_SEEN, HUDScale.PERCENTAGE, StatisticCategory.SHOWDOWN, false),
    /**
     * The skipped-cbet entry divides by the same opportunity as CONTINUATION_BET_FLOP, so both
     * measure the same spots from opposite sides.
     */
    CBET_SKIPPED_FLOP(9, "hud.statistics.cbetskippedflop", "CBSkF", HandPlayerFact.CBET_SKIPPED_FLOP, HandPlayerFact.CONTINUATION_BET_FLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    /**
     * Fold, call and raise after a skipped cbet all divide by CBET_SKIPPED_FACED_BET_FLOP, so
     * their numerators split the same set of faced bets.
     */
    FOLD_AFTER_SKIPPED_CBET_FLOP(9, "hud.statistics.foldafterskippedcbetflop", "FSkCBF", HandPlayerFact.CBET_SKIPPED_FOLDED_FLOP, HandPlayerFact.CBET_SKIPPED_FACED_BET_FLOP, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    CALL_AFTER_SKIPPED_CBET_FLOP(9, "hud.statistics.callafterskippedcbetflop", "CSkCBF", HandPlayerFact.CBET_SKIPPED_CALLED_FLOP, HandPlayerFact.CBET_SKIPPED_FACED_BET_FLOP, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    RAISE_AFTER_SKIPPED_CBET_FLOP(9, "hud.statistics.raiseafterskippedcbetflop", "RSkCBF", HandPlayerFact.CBET_SKIPPED_RAISED_FLOP, HandPlayerFact.CBET_SKIPPED_FACED_BET_FLOP, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    /**
     * Delayed cbet on the turn and the probe entries below each divide by their own opportunity
     * fact and use the CONTINUATION_BET or POSTFLOP category.
     */
    DELAYED_CBET_TURN(9, "hud.statistics.delayedcbetturn", "DCB_T", HandPlayerFact.DELAYED_CBET_TURN, HandPlayerFact.DELAYED_CBET_TURN_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    PROBE_TURN(9, "hud.statistics.probeturn", "Prb_T", HandPlayerFact.PROBE_TURN, HandPlayerFact.PROBE_TURN_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    PROBE_RIVER(9, "hud.statistics.proberiver", "Prb_R", HandPlayerFact.PROBE_RIVER, HandPlayerFact.PROBE_RIVER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    /**
     * The fold-to-probe entries divide by FACING_PROBE_ facts rather than by the PROBE_
     * opportunity facts used for the probes themselves.
     */
    FOLD_TO_PROBE_TURN(9, "hud.statistics.foldtoprobeturn", "FPrb_T", HandPlayerFact.FOLDED_TO_PROBE_TURN, HandPlayerFact.FACING_PROBE_TURN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    FOLD_TO_PROBE_RIVER(9, "hud.statistics.foldtoproberiver", "FPrb_R", HandPlayerFact.FOLDED_TO_PROBE_RIVER, HandPlayerFact.FACING_PROBE_RIVER, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    /**
     * Float entries use their own opportunity facts for each street and sit in the POSTFLOP
     * category.
     */
    FLOAT_TURN(9, "hud.statistics.floatturn", "Flt_T", HandPlayerFact.FLOAT_TURN, HandPlayerFact.FLOAT_TURN_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    FLOAT_RIVER(9, "hud.statistics.floatriver", "Flt_R", HandPlayerFact.FLOAT_RIVER, HandPlayerFact.FLOAT_RIVER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    /**
     * Raise and call against a cbet share the FACING_CONTINUATION_BET_ON_ street facts with the
     * FOLDED_TO_CONTINUATION_BET_ON_ entries further down, so all three divide the same count per
     * street.
     */
    RAISE_CBET_FLOP(9, "hud.statistics.raisecbetflop", "RCB_F", HandPlayerFact.RAISED_CBET_FLOP, HandPlayerFact.FACING_CONTINUATION_BET_ON_FLOP, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    RAISE_CBET_TURN(9, "hud.statistics.raisecbetturn", "RCB_T", HandPlayerFact.RAISED_CBET_TURN, HandPlayerFact.FACING_CONTINUATION_BET_ON_TURN, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    RAISE_CBET_RIVER(9, "hud.statistics.raisecbetriver", "RCB_R", HandPlayerFact.RAISED_CBET_RIVER, HandPlayerFact.FACING_CONTINUATION_BET_ON_RIVER, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    CALL_CBET_FLOP(9, "hud.statistics.callcbetflop", "CCB_F", HandPlayerFact.CALLED_CBET_FLOP, HandPlayerFact.FACING_CONTINUATION_BET_ON_FLOP, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    CALL_CBET_TURN(9, "hud.statistics.callcbetturn", "CCB_T", HandPlayerFact.CALLED_CBET_TURN, HandPlayerFact.FACING_CONTINUATION_BET_ON_TURN, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    CALL_CBET_RIVER(9, "hud.statistics.callcbetriver", "CCB_R", HandPlayerFact.CALLED_CBET_RIVER, HandPlayerFact.FACING_CONTINUATION_BET_ON_RIVER, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    /**
     * Betting into a missed flop cbet divides by its own opportunity fact, kept in the
     * CONTINUATION_BET category.
     */
    BET_VS_MISSED_CBET_FLOP(9, "hud.statistics.betvsmissedcbetflop", "BMCB_F", HandPlayerFact.BET_VS_MISSED_CBET_FLOP, HandPlayerFact.BET_VS_MISSED_CBET_FLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    /**
     * Limp-call, limp-reraise and limp-fold-to-raise all divide by LIMP_FACED_RAISE, so their
     * numerators split the times a limp met a raise.
     */
    LIMP_CALL(9, "hud.statistics.limpcall", "LimC", HandPlayerFact.LIMP_CALLED, HandPlayerFact.LIMP_FACED_RAISE, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    LIMP_RERAISE(9, "hud.statistics.limpreraise", "LimRR", HandPlayerFact.LIMP_RAISED, HandPlayerFact.LIMP_FACED_RAISE, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * Its numerator LIMP_FOLDED is also the numerator of the LIMP_FOLDED entry further down; there
     * it is divided by LIMPED, here by LIMP_FACED_RAISE, so one count can show two different
     * percentages.
     */
    LIMP_FOLD_TO_RAISE(9, "hud.statistics.limpfoldtoraise", "LimFR", HandPlayerFact.LIMP_FOLDED, HandPlayerFact.LIMP_FACED_RAISE, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * Isolate and limp-behind share FACING_LIMPERS as the denominator.
     */
    ISOLATE(9, "hud.statistics.isolate", "Iso", HandPlayerFact.ISOLATED, HandPlayerFact.FACING_LIMPERS, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    LIMP_BEHIND(9, "hud.statistics.limpbehind", "LimB", HandPlayerFact.LIMPED_BEHIND, HandPlayerFact.FACING_LIMPERS, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * Cold call uses its own opportunity fact in the PREFLOP category.
     */
    COLD_CALL(9, "hud.statistics.coldcall", "CC", HandPlayerFact.COLD_CALLED, HandPlayerFact.COLD_CALL_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * Bet, raise and call on the flop divide by FLOP_SEEN rather than by an opportunity fact; the
     * turn and river groups below use TURN_SEEN and RIVER_SEEN the same way.
     */
    BET_FLOP(9, "hud.statistics.betflop", "BetF", HandPlayerFact.BET_FLOP, HandPlayerFact.FLOP_SEEN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    RAISE_FLOP(9, "hud.statistics.raiseflop", "RaiseF", HandPlayerFact.RAISED_FLOP, HandPlayerFact.FLOP_SEEN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    CALL_FLOP(9, "hud.statistics.callflop", "CallF", HandPlayerFact.CALLED_FLOP, HandPlayerFact.FLOP_SEEN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    /**
     * The fold-to entries use FACING_BET_ or FACING_RAISE_ facts, and the call-raise entry of each
     * street shares the FACING_RAISE_ fact with the fold-to-raise entry of that street.
     */
    FOLD_TO_BET_FLOP(9, "hud.statistics.foldtobetflop", "FtBF", HandPlayerFact.FOLDED_TO_BET_FLOP, HandPlayerFact.FACING_BET_FLOP, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    FOLD_TO_RAISE_FLOP(9, "hud.statistics.foldtoraiseflop", "FtRF", HandPlayerFact.FOLDED_TO_RAISE_FLOP, HandPlayerFact.FACING_RAISE_FLOP, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    CALL_RAISE_FLOP(9, "hud.statistics.callraiseflop", "CRF", HandPlayerFact.CALLED_RAISE_FLOP, HandPlayerFact.FACING_RAISE_FLOP, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    /**
     * Turn group: bet, raise and call over TURN_SEEN, then fold-to-bet, fold-to-raise and
     * call-raise over the matching FACING_ turn facts.
     */
    BET_TURN(9, "hud.statistics.betturn", "BetT", HandPlayerFact.BET_TURN, HandPlayerFact.TURN_SEEN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    RAISE_TURN(9, "hud.statistics.raiseturn", "RaiseT", HandPlayerFact.RAISED_TURN, HandPlayerFact.TURN_SEEN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    CALL_TURN(9, "hud.statistics.callturn", "CallT", HandPlayerFact.CALLED_TURN, HandPlayerFact.TURN_SEEN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    FOLD_TO_BET_TURN(9, "hud.statistics.foldtobetturn", "FtBT", HandPlayerFact.FOLDED_TO_BET_TURN, HandPlayerFact.FACING_BET_TURN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    FOLD_TO_RAISE_TURN(9, "hud.statistics.foldtoraiseturn", "FtRT", HandPlayerFact.FOLDED_TO_RAISE_TURN, HandPlayerFact.FACING_RAISE_TURN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    CALL_RAISE_TURN(9, "hud.statistics.callraiseturn", "CRT", HandPlayerFact.CALLED_RAISE_TURN, HandPlayerFact.FACING_RAISE_TURN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    /**
     * River group follows the same layout with RIVER_SEEN and the FACING_ river facts.
     */
    BET_RIVER(9, "hud.statistics.betriver", "BetR", HandPlayerFact.BET_RIVER, HandPlayerFact.RIVER_SEEN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    RAISE_RIVER(9, "hud.statistics.raiseriver", "RaiseR", HandPlayerFact.RAISED_RIVER, HandPlayerFact.RIVER_SEEN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    CALL_RIVER(9, "hud.statistics.callriver", "CallR", HandPlayerFact.CALLED_RIVER, HandPlayerFact.RIVER_SEEN, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    FOLD_TO_BET_RIVER(9, "hud.statistics.foldtobetriver", "FtBR", HandPlayerFact.FOLDED_TO_BET_RIVER, HandPlayerFact.FACING_BET_RIVER, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    FOLD_TO_RAISE_RIVER(9, "hud.statistics.foldtoraiseriver", "FtRR", HandPlayerFact.FOLDED_TO_RAISE_RIVER, HandPlayerFact.FACING_RAISE_RIVER, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    CALL_RAISE_RIVER(9, "hud.statistics.callraiseriver", "CRR", HandPlayerFact.CALLED_RAISE_RIVER, HandPlayerFact.FACING_RAISE_RIVER, HUDScale.PERCENTAGE, StatisticCategory.POSTFLOP, false),
    /**
     * The SB and BTN steal entries below have their own resource keys and no position label, and
     * pass false for positional, unlike the VPiP and PFR families.
     */
    BLIND_STEAL_PERCENTAGE("hud.statistics.blindstealattempts", "BSA", HandPlayerFact.BLIND_STEAL_ATTEMPT, HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    BLIND_STEAL_SB_PERCENTAGE("hud.statistics.blindstealattemptssmallblind", "BSA_SB", HandPlayerFact.BLIND_STEAL_ATTEMPT_SB, HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY_SB, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    BLIND_STEAL_BTN_PERCENTAGE("hud.statistics.blindstealattemptsbutton", "BSA_BTN", HandPlayerFact.BLIND_STEAL_ATTEMPT_BTN, HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY_BTN, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    /**
     * The cutoff steal entry is version 9 and uses the STEAL_ATTEMPT_CO facts rather than a
     * BLIND_STEAL_ATTEMPT_ variant.
     */
    BLIND_STEAL_CO_PERCENTAGE(9, "hud.statistics.blindstealattemptscutoff", "BSA_CO", HandPlayerFact.STEAL_ATTEMPT_CO, HandPlayerFact.STEAL_ATTEMPT_OPPORTUNITY_CO, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    /**
     * Late steal and the shove entries that follow are version 9 with their own opportunity facts.
     */
    LATE_STEAL_PERCENTAGE(9, "hud.statistics.latestealattempts", "LSA", HandPlayerFact.LATE_STEAL_ATTEMPT, HandPlayerFact.LATE_STEAL_ATTEMPT_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    OPEN_SHOVE_PERCENTAGE(9, "hud.statistics.openshove", "OS", HandPlayerFact.OPEN_SHOVE, HandPlayerFact.OPEN_SHOVE_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    CALL_SHOVE_PERCENTAGE(9, "hud.statistics.callshove", "CS", HandPlayerFact.CALL_SHOVE, HandPlayerFact.CALL_SHOVE_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    RESHOVE_PERCENTAGE(9, "hud.statistics.reshove", "RS", HandPlayerFact.RESHOVE, HandPlayerFact.RESHOVE_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * Called steal, resteal and folded-to-steal all divide by FACING_STEAL_ATTEMPT, with big- and
     * small-blind variants on the matching FACING_STEAL_ATTEMPT_ facts.
     */
    CALLED_STEAL_ATTEMPT_PERCENTAGE("hud.statistics.calledstealattempt", "CS", HandPlayerFact.CALLED_STEAL_ATTEMPT, HandPlayerFact.FACING_STEAL_ATTEMPT, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    CALLED_STEAL_ATTEMPT_BB_PERCENTAGE("hud.statistics.calledstealattemptbigblind", "CS_BB", HandPlayerFact.CALLED_STEAL_ATTEMPT_BIG_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_BIG_BLIND, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    CALLED_STEAL_ATTEMPT_SB_PERCENTAGE("hud.statistics.calledstealattemptsmallblind", "CS_SB", HandPlayerFact.CALLED_STEAL_ATTEMPT_SMALL_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_SMALL_BLIND, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    RESTEAL_ATTEMPT_PERCENTAGE("hud.statistics.blindrestealattempt", "RS", HandPlayerFact.RESTEAL_ATTEMPT, HandPlayerFact.FACING_STEAL_ATTEMPT, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    /**
     * The big-blind resteal shares FACING_STEAL_ATTEMPT_BIG_BLIND with the big-blind called-steal
     * and folded-to-steal entries.
     */
    RESTEAL_ATTEMPT_BB_PERCENTAGE("hud.statistics.blindrestealattemptbigblind", "RS_BB", HandPlayerFact.RESTEAL_ATTEMPT_BIG_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_BIG_BLIND, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    RESTEAL_ATTEMPT_SB_PERCENTAGE("hud.statistics.blindrestealattemptsmallblind", "RS_SB", HandPlayerFact.RESTEAL_ATTEMPT_SMALL_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_SMALL_BLIND, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    FOLDED_TO_STEAL_PERCENTAGE("hud.statistics.foldedtostealattempt", "FB", HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT, HandPlayerFact.FACING_STEAL_ATTEMPT, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE("hud.statistics.foldedbigblindtostealattempt", "FB_BB", HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT_BIG_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_BIG_BLIND, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    FOLDED_SMALL_BLIND_TO_STEAL_PERCENTAGE("hud.statistics.foldedsmallblindtostealattempt", "FB_SB", HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT_SMALL_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_SMALL_BLIND, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    /**
     * Folded-to-resteal has SB and BTN variants on their own opportunity facts; like the steal
     * variants they carry their own keys and are not positional.
     */
    FOLDED_TO_RESTEAL_ATTEMPT_PERCENTAGE("hud.statistics.foldedtorestealattempt", "FR", HandPlayerFact.FOLDED_TO_RESTEAL, HandPlayerFact.FOLDED_TO_RESTEAL_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    FOLDED_TO_RESTEAL_ATTEMPT_SB_PERCENTAGE("hud.statistics.foldedtorestealattemptsmallblind", "FR_SB", HandPlayerFact.FOLDED_TO_RESTEAL_SB, HandPlayerFact.FOLDED_TO_RESTEAL_OPPORTUNITY_SB, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    FOLDED_TO_RESTEAL_ATTEMPT_BTN_PERCENTAGE("hud.statistics.foldedtorestealattemptbutton", "FR_BTN", HandPlayerFact.FOLDED_TO_RESTEAL_BTN, HandPlayerFact.FOLDED_TO_RESTEAL_OPPORTUNITY_BTN, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    /**
     * Check-raised comes as one overall entry and three street variants that share its resource
     * key; toString() tells them apart by the appended street.
     */
    CHECK_RAISED_PERCENTAGE("hud.statistics.checkraised", "CR", HandPlayerFact.CHECK_RAISED, HandPlayerFact.CHECK_RAISED_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_RAISED, false),
    /**
     * The street constructor takes the street before the abbreviation and passes null as position,
     * so positional stays false and toString() appends the street.
     */
    CHECK_RAISED_FLOP_PERCENTAGE("hud.statistics.checkraised", null, Street.FLOP, "CR_F", HandPlayerFact.CHECK_RAISED_FLOP, HandPlayerFact.CHECK_RAISED_FLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_RAISED, false),
    CHECK_RAISED_TURN_PERCENTAGE("hud.statistics.checkraised", null, Street.TURN, "CR_T", HandPlayerFact.CHECK_RAISED_TURN, HandPlayerFact.CHECK_RAISED_TURN_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_RAISED, false),
    CHECK_RAISED_RIVER_PERCENTAGE("hud.statistics.checkraised", null, Street.RIVER, "CR_R", HandPlayerFact.CHECK_RAISED_RIVER, HandPlayerFact.CHECK_RAISED_RIVER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_RAISED, false),
    /**
     * Folded-to-check-raise has no street variants, only its own opportunity fact.
     */
    FOLDED_TO_CHECK_RAISED_PERCENTAGE("hud.statistics.foldedtocheckraised", "FCR", HandPlayerFact.FOLDED_TO_CHECK_RAISED, HandPlayerFact.FOLDED_TO_CHECK_RAISED_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_RAISED, false),
    /**
     * Three-bet has six positional variants below, but no set getter groups them as getVpipSet and
     * getPfrSet do for their families.
     */
    THREE_BET_PERCENTAGE("hud.statistics.threebetpreflop", "3B", HandPlayerFact.THREE_BET_PREFLOP, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * Positional three-bet entries divide by THREE_BET_PREFLOP_OPPORTUNITY_ position facts, not by
     * a SAT_IN variant.
     */
    THREE_BET_PERCENTAGE_BB("hud.statistics.threebetpreflop", PositionGroupLabels.BIG_BLIND_LABEL, null, "3B_BB", HandPlayerFact.THREE_BET_PREFLOP_BB, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY_BB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    THREE_BET_PERCENTAGE_SB("hud.statistics.threebetpreflop", PositionGroupLabels.SMALL_BLIND_LABEL, null, "3B_SB", HandPlayerFact.THREE_BET_PREFLOP_SB, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY_SB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    THREE_BET_PERCENTAGE_BTN("hud.statistics.threebetpreflop", PositionGroupLabels.BUTTON_LABEL, null, "3B_BTN", HandPlayerFact.THREE_BET_PREFLOP_BTN, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY_BTN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    THREE_BET_PERCENTAGE_CO("hud.statistics.threebetpreflop", PositionGroupLabels.CUTOFF_LABEL, null, "3B_CO", HandPlayerFact.THREE_BET_PREFLOP_CO, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY_CO, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    THREE_BET_PERCENTAGE_MP("hud.statistics.threebetpreflop", PositionGroupLabels.MIDDLE_POSITION_LABEL, null, "3B_MP", HandPlayerFact.THREE_BET_PREFLOP_MP, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY_MP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    THREE_BET_PERCENTAGE_EP("hud.statistics.threebetpreflop", PositionGroupLabels.EARLY_POSITION_LABEL, null, "3B_EP", HandPlayerFact.THREE_BET_PREFLOP_EP, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY_EP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    /**
     * Called three-bet and its in-position and out-of-position forms each divide by their own
     * opportunity fact.
     */
    CALLED_THREE_BET("hud.statistics.calledthreebetpreflop", "C3B", HandPlayerFact.CALLED_THREE_BET, HandPlayerFact.CALLED_THREE_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    CALLED_THREE_BET_IN_POSITION("hud.statistics.calledthreebetinposition", "C3B_IP", HandPlayerFact.CALLED_THREE_BET_IN_POSITION, HandPlayerFact.CALLED_THREE_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    CALLED_THREE_BET_OUT_OF_POSITION("hud.statistics.calledthreebetoutofposition", "C3B_OP", HandPlayerFact.CALLED_THREE_BET_OUT_OF_POSITION, HandPlayerFact.CALLED_THREE_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    LIMPED("hud.statistics.limped", "LIM", HandPlayerFact.LIMPED, HandPlayerFact.LIMPED_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * LIMPED is the numerator of the entry above and the denominator here, so this is the share of
     * limps that were later folded.
     */
    LIMP_FOLDED("hud.statistics.limpfolded", "LIMF", HandPlayerFact.LIMP_FOLDED, HandPlayerFact.LIMPED, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * Folded-to-three-bet entries mirror the called ones, each with its own opportunity fact.
     */
    FOLDED_TO_THREE_BET("hud.statistics.foldedtothreebetpreflop", "F3B", HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET, HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    FOLDED_TO_THREE_BET_IN_POSITION("hud.statistics.foldedtothreebetinposition", "F3B_IP", HandPlayerFact.FOLDED_TO_THREE_BET_IN_POSITION, HandPlayerFact.FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    FOLDED_TO_THREE_BET_OUT_OF_POSITION("hud.statistics.foldedtothreebetoutofposition", "F3B_OP", HandPlayerFact.FOLDED_TO_THREE_BET_OUT_OF_POSITION, HandPlayerFact.FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * Four-bet follows the three-bet layout: one base entry and six positional variants over the
     * FOUR_BET_PREFLOP_OPPORTUNITY_ facts.
     */
    FOUR_BET_PERCENTAGE("hud.statistics.fourbetpreflop", "4B", HandPlayerFact.FOUR_BET_PREFLOP, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * The empty body makes this constant an anonymous subclass with no overrides, so it uses the
     * same defaults as its siblings; getClass() differs from HUDStatistic.class, while
     * getDeclaringClass() still returns HUDStatistic.
     */
    FOUR_BET_PERCENTAGE_BB("hud.statistics.fourbetpreflop", PositionGroupLabels.BIG_BLIND_LABEL, null, "4B_BB", HandPlayerFact.FOUR_BET_PREFLOP_BB, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY_BB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true) {
    },
    FOUR_BET_PERCENTAGE_SB("hud.statistics.fourbetpreflop", PositionGroupLabels.SMALL_BLIND_LABEL, null, "4B_SB", HandPlayerFact.FOUR_BET_PREFLOP_SB, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY_SB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    FOUR_BET_PERCENTAGE_BTN("hud.statistics.fourbetpreflop", PositionGroupLabels.BUTTON_LABEL, null, "4B_BTN", HandPlayerFact.FOUR_BET_PREFLOP_BTN, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY_BTN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    FOUR_BET_PERCENTAGE_CO("hud.statistics.fourbetpreflop", PositionGroupLabels.CUTOFF_LABEL, null, "4B_CO", HandPlayerFact.FOUR_BET_PREFLOP_CO, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY_CO, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    FOUR_BET_PERCENTAGE_MP("hud.statistics.fourbetpreflop", PositionGroupLabels.MIDDLE_POSITION_LABEL, null, "4B_MP", HandPlayerFact.FOUR_BET_PREFLOP_MP, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY_MP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    FOUR_BET_PERCENTAGE_EP("hud.statistics.fourbetpreflop", PositionGroupLabels.EARLY_POSITION_LABEL, null, "4B_EP", HandPlayerFact.FOUR_BET_PREFLOP_EP, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY_EP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    /**
     * Folded-to-four-bet and its in-position and out-of-position forms each use their own
     * opportunity fact.
     */
    FOLDED_TO_FOUR_BET("hud.statistics.foldedtofourbetpreflop", "F4B", HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET, HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    FOLDED_TO_FOUR_BET_IN_POSITION("hud.statistics.foldedtofourbetinposition", "F4B_IP", HandPlayerFact.FOLDED_TO_FOUR_BET_IN_POSITION, HandPlayerFact.FOLDED_TO_FOUR_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    FOLDED_TO_FOUR_BET_OUT_OF_POSITION("hud.statistics.foldedtofourbetoutofposition", "F4B_OP", HandPlayerFact.FOLDED_TO_FOUR_BET_OUT_OF_POSITION, HandPlayerFact.FOLDED_TO_FOUR_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    /**
     * CB is the overall continuation bet. The street entries below use the seven-argument
     * constructor with their own keys, so toString() shows only their translated text and appends
     * no street.
     */
    CONTINUATION_BET("hud.statistics.continuationbet", "CB", HandPlayerFact.CONTINUATION_BET, HandPlayerFact.CONTINUATION_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    CONTINUATION_BET_FLOP("hud.statistics.continuationbetflop", "CB_F", HandPlayerFact.CONTINUATION_BET_FLOP, HandPlayerFact.CONTINUATION_BET_FLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    CONTINUATION_BET_TURN("hud.statistics.continuationbetturn", "CB_T", HandPlayerFact.CONTINUATION_BET_TURN, HandPlayerFact.CONTINUATION_BET_TURN_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    CONTINUATION_BET_RIVER("hud.statistics.continuationbetriver", "CB_R", HandPlayerFact.CONTINUATION_BET_RIVER, HandPlayerFact.CONTINUATION_BET_RIVER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET("hud.statistics.foldedtocontinuationbet", "FCB", HandPlayerFact.FOLDED_TO_CONTINUATION_BET, HandPlayerFact.FACING_CONTINUATION_BET, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    /**
     * Folded-to-cbet per street divides by FACING_CONTINUATION_BET_ON_ facts, shared with the
     * raise and call cbet entries higher up.
     */
    FOLDED_TO_CONTINUATION_BET_ON_FLOP("hud.statistics.foldedtocontinuationbetonflop", "FCB_F", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_FLOP, HandPlayerFact.FACING_CONTINUATION_BET_ON_FLOP, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET_ON_TURN("hud.statistics.foldedtocontinuationbetonturn", "FCB_T", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_TURN, HandPlayerFact.FACING_CONTINUATION_BET_ON_TURN, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET_ON_RIVER("hud.statistics.foldedtocontinuationbetonriver", "FCB_R", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_RIVER, HandPlayerFact.FACING_CONTINUATION_BET_ON_RIVER, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    /**
     * The 3-bet-pot pair uses its own cbet and folded-to-cbet facts with matching opportunity
     * facts.
     */
    CBET_ON_3BET_POT("hud.statistics.continuationbeton3betpot", "CB_3", HandPlayerFact.CONTINUATION_BET_FLOP_ON_3BET_POT, HandPlayerFact.CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CBET_ON_3BET_POT("hud.statistics.foldedtocontinuationbeton3betpot", "FCB_3", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    /**
     * Raised cbet shares FACING_CONTINUATION_BET with FOLDED_TO_CONTINUATION_BET, so both divide
     * the same number of faced cbets.
     */
    RAISED_CONTINUATION_BET("hud.statistics.raisedcontinuationbet", "RCB", HandPlayerFact.RAISED_CONTINUATION_BET, HandPlayerFact.FACING_CONTINUATION_BET, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET_RAISE("hud.statistics.foldedtocontinuationbetraise", "FRCB", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_RAISE, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_RAISE_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    /**
     * In-position and out-of-position cbets use their own opportunity facts, while the folded-to
     * forms below divide by FACING_CONTINUATION_BET_ position facts.
     */
    CONTINUATION_BET_IN_POSITION("hud.statistics.continuationbetinposition", "CB_I", HandPlayerFact.CONTINUATION_BET_IN_POSITION, HandPlayerFact.CONTINUATION_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    CONTINUATION_BET_OUT_OF_POSITION("hud.statistics.continuationbetoutofposition", "CB_O", HandPlayerFact.CONTINUATION_BET_OUT_OF_POSITION, HandPlayerFact.CONTINUATION_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET_IN_POSITION("hud.statistics.foldedtocontinuationbetinposition", "F_CB_I", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_IN_POSITION, HandPlayerFact.FACING_CONTINUATION_BET_IN_POSITION, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET_OUT_OF_POSITION("hud.statistics.foldedtocontinuationbetoutofposition", "F_CB_O", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_OUT_OF_POSITION, HandPlayerFact.FACING_CONTINUATION_BET_OUT_OF_POSITION, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    /**
     * Overall donk bets plus per-street entries, each with its own resource key in the DONK_BET
     * category.
     */
    DONK_BET("hud.statistics.donkbet", "DB", HandPlayerFact.DONK_BET, HandPlayerFact.DONK_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    DONK_BET_FLOP("hud.statistics.donkbetflop", "DB_F", HandPlayerFact.DONK_BET_FLOP, HandPlayerFact.DONK_BET_FLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    DONK_BET_TURN("hud.statistics.donkbetturn", "DB_T", HandPlayerFact.DONK_BET_TURN, HandPlayerFact.DONK_BET_TURN_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    DONK_BET_RIVER("hud.statistics.donkbetriver", "DB_R", HandPlayerFact.DONK_BET_RIVER, HandPlayerFact.DONK_BET_RIVER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    /**
     * Folded and called donk bet share FACING_DONK_BET, so together they split one count of faced
     * donk bets.
     */
    FOLDED_TO_DONK_BET("hud.statistics.foldedtodonkbet", "FDB", HandPlayerFact.FOLDED_TO_DONK_BET, HandPlayerFact.FACING_DONK_BET, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    CALLED_DONK_BET("hud.statistics.calleddonkbet", "CDB", HandPlayerFact.CALLED_DONK_BET, HandPlayerFact.FACING_DONK_BET, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    /**
     * Donk bets by position use their own opportunity facts; the folded-to forms below have
     * separate opportunity facts too.
     */
    DONK_BET_IN_POSITION("hud.statistics.donkbetinposition", "DB_I", HandPlayerFact.DONK_BET_IN_POSITION, HandPlayerFact.DONK_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    DONK_BET_OUT_OF_POSITION("hud.statistics.donkbetoutofposition", "DB_O", HandPlayerFact.DONK_BET_OUT_OF_POSITION, HandPlayerFact.DONK_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    FOLDED_TO_DONK_BET_IN_POSITION("hud.statistics.foldedtodonkbetinposition", "F_DB_I", HandPlayerFact.FOLDED_TO_DONK_BET_IN_POSITION, HandPlayerFact.FOLDED_TO_DONK_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    FOLDED_TO_DONK_BET_OUT_OF_POSITION("hud.statistics.foldedtodonkbetoutofposition", "F_DB_O", HandPlayerFact.FOLDED_TO_DONK_BET_OUT_OF_POSITION, HandPlayerFact.FOLDED_TO_DONK_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    /**
     * Squeeze entries divide by their own opportunity facts; the two folded-to entries split by
     * whether the player was the raiser or a caller.
     */
    SQUEEZE_BET_PREFLOP("hud.statistics.squeezebetpreflop", "Sq", HandPlayerFact.SQUEEZE_BET, HandPlayerFact.SQUEEZE_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.SQUEEZE_BET, false),
    SQUEEZE_BET_IN_POSITION("hud.statistics.squeezebetinposition", "SqI", HandPlayerFact.SQUEEZE_BET_IN_POSITION, HandPlayerFact.SQUEEZE_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.SQUEEZE_BET, false),
    SQUEEZE_BET_OUT_OF_POSITION("hud.statistics.squeezebetoutofposition", "SqO", HandPlayerFact.SQUEEZE_BET_OUT_OF_POSITION, HandPlayerFact.SQUEEZE_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.SQUEEZE_BET, false),
    FOLDED_TO_SQUEEZE_BET_WHEN_RAISER("hud.statistics.foldedtosqueezebetwhenraiser", "FSqR", HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER, HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.SQUEEZE_BET, false),
    FOLDED_TO_SQUEEZE_BET_WHEN_CALLER("hud.statistics.foldedtosqueezebetwhencaller", "FSqC", HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_CALLER, HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_CALLER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.SQUEEZE_BET, false),
    /**
     * Went to showdown is taken over flops seen, and its numerator is the next entry's
     * denominator, so won at showdown is a share of showdowns reached.
     */
    WENT_TO_SHOWDOWN("hud.statistics.wenttoshowdown", "WtS", HandPlayerFact.WENT_TO_SHOWDOWN, HandPlayerFact.FLOP_SEEN, HUDScale.PERCENTAGE, StatisticCategory.SHOWDOWN, false),
    WON_AT_SHOWDOWN("hud.statistics.wonatshowdown", "WaS", HandPlayerFact.WON_AT_SHOWDOWN, HandPlayerFact.WENT_TO_SHOWDOWN, HUDScale.PERCENTAGE, StatisticCategory.SHOWDOWN, false),
    /**
     * Won without showdown divides by FLOP_SEEN like WtS, so the two share a base.
     */
    WON_WITHOUT_SHOWDOWN("hud.statistics.wonwithoutshowdown", "WwS", HandPlayerFact.WON_WITHOUT_SHOWDOWN, HandPlayerFact.FLOP_SEEN, HUDScale.PERCENTAGE, StatisticCategory.SHOWDOWN, false),
    /**
     * The M ratio depends on the current hand, so it is only meaningful through the
     * PlayerHudSummary overloads.
     */
    M_RATIO("hud.statistics.mratio", "M", HUDScale.INTEGER, StatisticCategory.SUMMARY) {
        // Overrides the summary default so the passed hand is used and null goes in place of the
        // SharkScope report, which the calculation below does not read.
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            return getValue(hudSummary.getStatistics(), hand, null);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            // This stays NaN when there is no hand, so the formatter gets NaN rather than a
            // made-up stack value.
            double mRatio = Double.NaN;
            if (hand != null) {
                // Assumes the statistics subject is a SeatedPlayer; any other subject type throws
                // ClassCastException.
                mRatio = StackCalculator.calculateMRatio(((SeatedPlayer) playerStatistics.getSubject()).getPlayer(), hand);
            }
            return mRatio;
        }

        // The text path takes the hand from the summary itself rather than from an argument, and
        // formats with one fraction digit.
        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            return (hudSummary == null)
                    ? ""
                    : NumberFormats.getNumberFormat(1).format(getValue(hudSummary.getStatistics(), hudSummary.getHand(), hudSummary.getSharkScoreReport()));
        }

        // Summary-only entries return null here rather than text. Callers must use the
        // PlayerHudSummary overload for them.
        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * Like M ratio, this is NaN without a hand. The dash format is used for its display.
     */
    BB_REMAINING("hud.statistics.bigblindsremaining", "BB", HUDScale.INTEGER, StatisticCategory.SUMMARY) {
        // No summary getValue override here, so the default passes the given hand and the
        // summary's SharkScope report to this method.
        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            double numberOfBigBlindsLeft = Double.NaN;
            if (hand != null) {
                // Argument order is hand then player, the reverse of calculateMRatio's player then
                // hand; the subject must be a SeatedPlayer for the cast to succeed.
                numberOfBigBlindsLeft = StackCalculator.calculateBigBlindsRemaining(hand, ((SeatedPlayer) playerStatistics.getSubject()).getPlayer());
            }
            return numberOfBigBlindsLeft;
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // Formatted with the integer dash format; the INTEGER scale keeps definition()'s
            // percentage flag false.
            return (hudSummary == null)
                    ? ""
                    : NumberFormats.getIntegerDashFormat().format(getValue(hudSummary.getStatistics(), hudSummary.getHand(), hudSummary.getSharkScoreReport()));
        }

        // Returns null like M_RATIO, so a caller asking for text through the PlayerStatistics
        // overload gets null, not an empty string.
        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * This has no numeric value. Its text is the first three characters of the player's name, so
     * "Abcdef" shows as "Abc" and shorter names show in full.
     */
    PLAYER_NAME_ABBREVIATED("hud.statistics.playernameabbreviated", "PN", HUDScale.NONE, StatisticCategory.SUMMARY) {
        // The default summary getValue reaches this method too and gets NaN, so no path yields a
        // number for this entry.
        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            return Double.NaN;
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // StringUtils.left returns null for a null name, so a player without a name gives null
            // text here rather than blank.
            return (hudSummary == null)
                    ? ""
                    : StringUtils.left(hudSummary.getPlayer().getName(), 3);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * Every SharkScope entry delegates to the SharkScopeStatMapping registered for the same
     * constant. Adding an SS_ constant needs a matching mapping, or forStatistic() will have
     * nothing to return for it.
     */
    SS_ABILITY("hud.statistics.ability", "Ab", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // Each SharkScope call fetches its mapping anew from forStatistic(this); nothing is cached
        // in the enum. This overload hands the whole summary to the mapping and ignores hand.
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            // Only the SharkScope info is read; playerStatistics and hand go unused, so this body
            // does not depend on the statistics being present.
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // Text comes from the mapping alone, so round, withAdjustedPercentages and
            // applyStopLightColoring have no effect on SharkScope entries.
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * INTEGER scale and version 8, so definition() gets null facts, false for percentage and false
     * for newer. Its four overrides match SS_ABILITY's apart from the constant handed to
     * forStatistic.
     */
    SS_ACTIVE_DAYS("hud.statistics.activedaycount", "Ad", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * Its text comes from mapping.getText, so the INTEGER scale here feeds definition() and
     * callers of getScale(), not the formatting in this body.
     */
    SS_AV_ENTRANTS("hud.statistics.aventrants", "Ae", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * One of two DECIMAL SharkScope entries, with SS_PTLBPOINTS; the scale does not change the
     * mapping calls below.
     */
    SS_AV_GAMES_PER_DAY("hud.statistics.avgamesperday", "Ag", HUDScale.DECIMAL, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * CURRENCY scale, shared with the other profit, stake, rake, cashes and best or worst streak
     * profit entries; definition() passes false for percentage.
     */
    SS_AV_PROFIT("hud.statistics.avprofit", "Ap", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * The PERCENTAGE scale makes definition() pass true for percentage even though both facts are
     * null and the value comes from the mapping.
     */
    SS_AV_ROI("hud.statistics.avroi", "Ar", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * getColor is not overridden, so this entry is coloured through the non-custom path with the
     * TIMES_SEEN count from the summary's statistics, like the fact-based entries.
     */
    SS_AV_STAKE("hud.statistics.avstake", "As", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * The summary value overload here ignores its hand argument; the mapping receives the whole
     * summary.
     */
    SS_BEST_100_STREAK("hud.statistics.best100streakavprofit", "B1", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * Apart from its key, abbreviation and the constant handed to forStatistic, this matches
     * SS_BEST_100_STREAK; both are CURRENCY.
     */
    SS_BEST_500_STREAK("hud.statistics.best500streakavprofit", "B5", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * The day-count entries, break-even, losing and winning days, use the INTEGER scale.
     */
    SS_BREAK_EVEN_DAYS("hud.statistics.breakevendays", "Be", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * Marked CURRENCY, so getScale() reports CURRENCY and definition() passes false for
     * percentage.
     */
    SS_CASHES("hud.statistics.cashes", "Ca", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * Like every SS_ entry, this uses the four-argument constructor, so sinceMajorVersion is 8,
     * positional is false, and numerator, denominator, position and street are null.
     */
    SS_COUNT("hud.statistics.count", "Co", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * Its abbreviation is five characters, longer than the two-letter ones around it;
     * getAbbreviation returns it unless a name was stored for this constant.
     */
    SS_ENTRIES("hud.statistics.entries", "Entrs", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * The five finish-share entries, early through middle-late, use the PERCENTAGE scale, so
     * definition() marks each as a percentage.
     */
    SS_FINISHES_EARLY("hud.statistics.finshesearly", "Fe", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_FINISHES_EARLY_MIDDLE("hud.statistics.finshesearlymiddle", "Fem", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * Each call re-runs forStatistic(this) before reading the value or the text; the lookup result
     * is not kept between calls.
     */
    SS_FINISHES_LATE("hud.statistics.finsheslate", "Fl", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_FINISHES_MIDDLE("hud.statistics.finshesmiddle", "Fm", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_FINISHES_MIDDLE_LATE("hud.statistics.finshesmiddlelate", "Fml", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * The timestamp scale marks this value as a date. Its text comes from the mapping, not from
     * the number formatters.
     */
    SS_FIRST_GAME_DATE("hud.statistics.firstgamedate", "FG", HUDScale.TIMESTAMP, StatisticCategory.SHARKSCOPE) {
        // The value overloads return a double for a date; how it is built and shown is left to the
        // mapping.
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * PERCENTAGE scale, so definition() marks it as a percentage, yet its text still comes from
     * the mapping, not from getIntegerPercentFormat.
     */
    SS_ITM("hud.statistics.itm", "ITM", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * TIMESTAMP scale like SS_FIRST_GAME_DATE; the scale name lacks PERCENTAGE, so definition()
     * passes false.
     */
    SS_LAST_GAME_DATE("hud.statistics.lastgamedate", "LG", HUDScale.TIMESTAMP, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_LOSING_DAYS("hud.statistics.losingdays", "Ld", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * The max-streak entries, losing, cashing and winning, are INTEGER counts, unlike the best and
     * worst streak entries, which are CURRENCY.
     */
    SS_MAXLOSINGSTREAK("hud.statistics.maxlosingstreak", "Ls", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_MAXCASHINGSTREAK("hud.statistics.maxcashingstreak", "Mc", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_MAXWINNINGSTREAK("hud.statistics.maxwinningstreak", "Mw", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_MOSTGAMESINDAY("hud.statistics.mostgamesinday", "Mg", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * CURRENCY; the statistics overload of apply returns null, so a PlayerHudSummary is the only
     * way to get its text.
     */
    SS_PROFIT("hud.statistics.profit", "Pr", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * DECIMAL scale; definition() passes false for percentage, as for SS_AV_GAMES_PER_DAY.
     */
    SS_PTLBPOINTS("hud.statistics.ptlbpoints", "Ptl", HUDScale.DECIMAL, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_RAKE("hud.statistics.rake", "Ra", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_STAKE("hud.statistics.stake", "St", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * PERCENTAGE like SS_AV_ROI, so both ROI entries get true for percentage in definition().
     */
    SS_TOTALROI("hud.statistics.totalroi", "Troi", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_TOURNAMENTWINS("hud.statistics.tournamentwins", "Tw", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_TURBORATIO("hud.statistics.turboratio", "Tr", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_WINNINGDAYS("hud.statistics.winningdays", "Wd", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * The worst-streak entries mirror the best-streak ones: CURRENCY, with abbreviations W1 and W5
     * against B1 and B5.
     */
    SS_WORST100STREAKAVPROFIT("hud.statistics.worst100streakavprofit", "W1", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    SS_WORST500STREAKAVPROFIT("hud.statistics.worst500streakavprofit", "W5", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * The last SharkScope entry; getByCategory(StatisticCategory.SHARKSCOPE) lists them in
     * declaration order, ending here.
     */
    SS_PERCENTFIELDBEATEN("hud.statistics.percentfieldbeaten", "%fb", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        @Override
        public double getValue(PlayerHudSummary hudSummary, Hand hand) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(hudSummary);
        }

        @Override
        public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getValue(sharkScopePlayerInfo);
        }

        @Override
        public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            SharkScopeStatMapping mapping = SharkScopeStatMapping.forStatistic(this);
            return mapping.getText(hudSummary);
        }

        @Override
        public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
            // ignore this, use the method that has a PlayerHudSummary.
            return null;
        }
    },
    /**
     * Check-folded follows the check-raised layout: one overall entry plus three street variants
     * sharing the resource key, told apart by the appended street.
     */
    CHECK_FOLDED_PERCENTAGE("hud.statistics.checkfolded", "CF", HandPlayerFact.CHECK_FOLDED, HandPlayerFact.CHECK_FOLDED_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_FOLDED, false),
    CHECK_FOLDED_FLOP_PERCENTAGE("hud.statistics.checkfolded", null, Street.FLOP, "CF_F", HandPlayerFact.CHECK_FOLDED_FLOP, HandPlayerFact.CHECK_FOLDED_FLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_FOLDED, false),
    CHECK_FOLDED_TURN_PERCENTAGE("hud.statistics.checkfolded", null, Street.TURN, "CF_T", HandPlayerFact.CHECK_FOLDED_TURN, HandPlayerFact.CHECK_FOLDED_TURN_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_FOLDED, false),
    CHECK_FOLDED_RIVER_PERCENTAGE("hud.statistics.checkfolded", null, Street.RIVER, "CF_R", HandPlayerFact.CHECK_FOLDED_RIVER, HandPlayerFact.CHECK_FOLDED_RIVER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_FOLDED, false),
    /**
     * Won when saw flop also divides by FLOP_SEEN, and it is the last fact-based entry before the
     * custom slots.
     */
    WON_WHEN_SAW_FLOP("hud.statistics.wonwhensawflop", "WWSF", HandPlayerFact.WON_WHEN_SAW_FLOP, HandPlayerFact.FLOP_SEEN, HUDScale.PERCENTAGE, StatisticCategory.SHOWDOWN, false),
    /**
     * CUSTOM_FORMULAS entries have no facts. Their values and colours come from user formulas,
     * looked up by the slot's abbreviation.
     */
    CUSTOM_FORMULA("hud.statistics.customformula", "CFNAME", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    /**
     * Numbered slots differ only in their fixed abbreviation, CFS1 to CFS15, which getAbbreviation
     * shows until a name is set; getCustomAbbreviation instead falls back to the constant name.
     */
    CUSTOM_FORMULA_SLOT_1("hud.statistics.customformula", "CFS1", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_2("hud.statistics.customformula", "CFS2", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_3("hud.statistics.customformula", "CFS3", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_4("hud.statistics.customformula", "CFS4", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_5("hud.statistics.customformula", "CFS5", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_6("hud.statistics.customformula", "CFS6", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_7("hud.statistics.customformula", "CFS7", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_8("hud.statistics.customformula", "CFS8", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_9("hud.statistics.customformula", "CFS9", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_10("hud.statistics.customformula", "CFS10", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_11("hud.statistics.customformula", "CFS11", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_12("hud.statistics.customformula", "CFS12", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_13("hud.statistics.customformula", "CFS13", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    CUSTOM_FORMULA_SLOT_14("hud.statistics.customformula", "CFS14", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false),
    /**
     * The semicolon after the last slot ends the constant list. A constant added after it needs
     * the semicolon moved, and a new CUSTOM_FORMULAS entry raises the limit in
     * getAvailableCustomSlot.
     */
    CUSTOM_FORMULA_SLOT_15("hud.statistics.customformula", "CFS15", null, null, HUDScale.PERCENTAGE, StatisticCategory.CUSTOM_FORMULAS, false);

    /**
     * Entries may share a resource key, such as the VPiP family or the aggression-frequency
     * streets. Only position, street and abbreviation tell them apart on screen.
     */
    private final String resourceKey;
    /**
     * Fixed abbreviation passed at construction; getAbbreviation returns a stored custom name in
     * its place when one exists.
     */
    private final String abbreviation;
    /**
     * Null for every SUMMARY and SHARKSCOPE entry, for PREFLOP_AGGRESSION_FACTOR and for the
     * custom formulas; the default value and text paths read it through getNumerator().
     */
    private final HandPlayerFact numerator;
    /**
     * In every constant declared here this is null exactly when the numerator is null, so the
     * stop-light test in apply sees both facts or neither.
     */
    private final HandPlayerFact denominator;
    /**
     * Drives definition()'s percentage flag by its name and is returned by getScale().
     */
    private final HUDScale scale;
    /**
     * Compared by identity in getByCategory and getColor; CUSTOM_FORMULAS switches getColor to the
     * formula-value path.
     */
    private final StatisticCategory category;
    /**
     * True only for the position-labelled VPiP, PFR, UO, 3B and 4B variants.
     */
    private final boolean positional;
    /**
     * Label appended by toString(); set only through the labelled constructor.
     */
    private final String position;
    /**
     * Street appended in lower case by toString() when no position is set.
     */
    private final Street street;
    /**
     * 8 or 9 in the constants declared here; definition() flags anything above 8 as newer.
     */
    private final int sinceMajorVersion;

    /**
     * Entries that give no version default to major version 8. Entries that pass 9 are the ones
     * definition() reports as newer than 8.
     */
    HUDStatistic(String resourceKey, String abbreviation, @Nullable HandPlayerFact numerator, @Nullable HandPlayerFact denominator, HUDScale scale, StatisticCategory category, boolean positional) {
        // Fills the version with 8 and leaves position and street null.
        this(8, resourceKey, null, null, abbreviation, numerator, denominator, scale, category, positional);
    }

    /**
     * Versioned form used by the entries that pass a leading 9; position and street stay null.
     */
    HUDStatistic(int sinceMajorVersion, String resourceKey, String abbreviation, @Nullable HandPlayerFact numerator, @Nullable HandPlayerFact denominator, HUDScale scale, StatisticCategory category, boolean positional) {
        this(sinceMajorVersion, resourceKey, null, null, abbreviation, numerator, denominator, scale, category, positional);
    }

    /**
     * Labelled form: position comes before street, and the entries here pass one of them and null
     * for the other.
     */
    HUDStatistic(String resourceKey, String position, Street street, String abbreviation, @Nullable HandPlayerFact numerator, @Nullable HandPlayerFact denominator, HUDScale scale, StatisticCategory category, boolean positional) {
        this(8, resourceKey, position, street, abbreviation, numerator, denominator, scale, category, positional);
    }

    /**
     * Every other constructor delegates here. Position and street stay null unless one of the
     * labelled variants sets them, and toString() uses them to tell apart entries that share a
     * resource key.
     */
    HUDStatistic(int sinceMajorVersion, String resourceKey, String position, Street street, String abbreviation, @Nullable HandPlayerFact numerator, @Nullable HandPlayerFact denominator, HUDScale scale, StatisticCategory category, boolean positional) {
        // Each final field is assigned once here. Enum constants are created once when the class
        // initialises, so these values do not change afterwards.
        this.sinceMajorVersion = sinceMajorVersion;
        this.resourceKey = resourceKey;
        this.abbreviation = abbreviation;
        this.numerator = numerator;
        this.denominator = denominator;
        this.scale = scale;
        this.category = category;
        this.positional = positional;
        this.position = position;
        this.street = street;
    }

    /**
     * Form for entries with no facts: version 8, null numerator and denominator, positional false.
     */
    HUDStatistic(String resourceKey, String abbreviation, HUDScale scale, StatisticCategory category) {
        this(resourceKey, abbreviation, null, null, scale, category, false);
    }

    /**
     * Versioned form without facts; it sends the same null facts and false positional through the
     * eight-argument constructor.
     */
    HUDStatistic(int sinceMajorVersion, String resourceKey, String abbreviation, HUDScale scale, StatisticCategory category) {
        this(sinceMajorVersion, resourceKey, abbreviation, null, null, scale, category, false);
    }

    @Override
    public int sinceMajorVersion() {
        // Satisfies VersionedStatistic with the value given at construction.
        return sinceMajorVersion;
    }

    /**
     * Each of these set getters builds a new EnumSet per call, so callers may change the result
     * without affecting other callers.
     */
    public static EnumSet<HUDStatistic> getVpipSet() {
        // Seven entries: the base VPiP and its BB, SB, BTN, CO, MP and EP variants.
        return EnumSet.of(VOLUNTARILY_PUT_MONEY_IN_POT, VOLUNTARILY_PUT_MONEY_IN_POT_BB, VOLUNTARILY_PUT_MONEY_IN_POT_SB, VOLUNTARILY_PUT_MONEY_IN_POT_BTN, VOLUNTARILY_PUT_MONEY_IN_POT_CO, VOLUNTARILY_PUT_MONEY_IN_POT_MP, VOLUNTARILY_PUT_MONEY_IN_POT_EP);
    }

    public static EnumSet<HUDStatistic> getPfrSet() {
        // The same seven-way layout as getVpipSet, for PFR.
        return EnumSet.of(PREFLOP_RAISED_PERCENTAGE, PREFLOP_RAISED_PERCENTAGE_BB, PREFLOP_RAISED_PERCENTAGE_SB, PREFLOP_RAISED_PERCENTAGE_BTN, PREFLOP_RAISED_PERCENTAGE_CO, PREFLOP_RAISED_PERCENTAGE_MP, PREFLOP_RAISED_PERCENTAGE_EP);
    }

    public static EnumSet<HUDStatistic> getAggressionSet() {
        // Four entries: the overall frequency and its flop, turn and river variants; the
        // aggression factor entries are not included.
        return EnumSet.of(AGGRESSION_FREQUENCY, AGGRESSION_FREQUENCY_FLOP, AGGRESSION_FREQUENCY_TURN, AGGRESSION_FREQUENCY_RIVER);
    }

    /**
     * Returns a new list each call, in declaration order. Custom slots are handed out in this
     * order.
     */
    public static List<HUDStatistic> getByCategory(StatisticCategory category) {
        // values() returns a fresh array on each call, so every call scans all constants once.
        List<HUDStatistic> statistics = new ArrayList<>();
        for (HUDStatistic statistic : HUDStatistic.values()) {
            // Identity comparison on the enum; a null category matches no constant, since every
            // constant declared here passes a category.
            if (statistic.getCategory() == category) {
                statistics.add(statistic);
            }
        }
        return statistics;
    }

    /**
     * Positional variants append their position label, and street variants append the street in
     * lower case. For example, "VPiP" entries differ only by the trailing BB, SB, BTN and similar
     * labels. Position is checked first, so an entry with both would show only the position.
     */
    @Override
    public String toString() {
        if (position != null) {
            return Translations.translate(resourceKey) + " " + position;
        } else if (street != null) {
            // For example, AGGRESSION_FREQUENCY_FLOP gives the translated aggression-frequency
            // text, a space, then the street's toString() in lower case.
            return Translations.translate(resourceKey) + " " + street.toString().toLowerCase();
        } else {
            // Entries without a label, including each custom slot, show only the translated key,
            // so all sixteen custom entries share one text.
            return Translations.translate(resourceKey);
        }
    }

    /**
     * Same as toString(), which translates through the resource key on each call.
     */
    public String getText() {
        return toString();
    }

    public StatisticCategory getCategory() {
        return category;
    }

    /**
     * The default value is the numerator fact as a percentage of the denominator fact. Entries
     * whose facts are null, or which are not percentages, override this.
     */
    public double getValue(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
        // Requires non-null statistics. For VOLUNTARILY_PUT_MONEY_IN_POT this asks
        // PlayerStatistics for VPIP over SAT_IN.
        return playerStatistics.getPercentage(getNumerator(), getDenominator());
    }

    /**
     * By default this ignores the summary's own hand and uses the one passed in. The summary
     * supplies only the statistics and the SharkScope report.
     */
    public double getValue(PlayerHudSummary hudSummary, Hand hand) {
        // M_RATIO and the SharkScope entries override this; BB_REMAINING and every entry without a
        // summary override rely on it.
        return getValue(hudSummary.getStatistics(), hand, hudSummary.getSharkScoreReport());
    }

    /**
     * This is the default text for plain numerator/denominator entries. Subclass entries that have
     * their own text, or no facts, override it. Null statistics give an empty string, so an absent
     * player shows blank rather than failing.
     */
    public String apply(PlayerStatistics playerStatistics, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
        if (playerStatistics == null) return "";

        // Stop-light mode shows the raw ratio text instead of a percentage. Entries without both
        // facts cannot form a ratio, so they show "--".
        if (applyStopLightColoring) {
            if (getNumerator() != null && getDenominator() != null) {
                // formatRatio receives the same fact pair that the percentage path below would
                // use.
                return playerStatistics.formatRatio(getNumerator(), getDenominator());
            }
            return "--";
        }

        double percentage;
        // Adjusted and plain percentages come from the same pair of facts. The flag only picks
        // which PlayerStatistics calculation is used, and the round flag then picks the percent
        // format.
        if (withAdjustedPercentages) {
            percentage = playerStatistics.getAdjustedPercentage(getNumerator(), getDenominator());
        } else {
            percentage = playerStatistics.getPercentage(getNumerator(), getDenominator());
        }
        // The round flag only picks the format from getIntegerPercentFormat; the other two flags
        // were already used above.
        return NumberFormats.getIntegerPercentFormat(round).format(percentage);
    }

    // ====================================================================================================
    //                                              custom formula stuff

    private static final Map<HUDStatistic, String> customFormulaNames = new ConcurrentHashMap<>();

    /**
     * A custom-formula slot shows its user-chosen name once one is set. Every other entry has no
     * map entry, so it shows its fixed abbreviation.
     */
    public String getAbbreviation() {
        // ConcurrentHashMap lookups take no lock, so this may be read from any thread while names
        // change.
        return customFormulaNames.getOrDefault(this, abbreviation);
    }

    public HandPlayerFact getNumerator() {
        return numerator;
    }

    public HandPlayerFact getDenominator() {
        return denominator;
    }

    /**
     * The percentage flag comes from the scale's name, so any HUDScale whose name contains
     * "PERCENTAGE" counts as one. A null scale counts as not a percentage.
     */
    public StatisticDefinition definition() {
        // For example, STEAL_SUCCESS passes its name, STEAL_SUCCEEDED, BLIND_STEAL_ATTEMPT, true
        // and true; AGGRESSION_FACTOR passes false for percentage and false for newer.
        return StatisticDefinitions.getHudStatisticDefinition(
                name(),
                numerator,
                denominator,
                scale != null && scale.name().contains("PERCENTAGE"),
                sinceMajorVersion > 8);
    }

    /**
     * The default ignores everything in the summary but its statistics. Entries that need the
     * hand, the player or SharkScope data override this overload, not the PlayerStatistics one.
     */
    public String apply(PlayerHudSummary hudSummary, boolean round, boolean withAdjustedPercentages, boolean applyStopLightColoring) {
        // The summary must be non-null; the statistics it holds may be null, which the
        // PlayerStatistics default turns into blank text.
        return apply(hudSummary.getStatistics(), round, withAdjustedPercentages, applyStopLightColoring);
    }

    public HUDScale getScale() {
        return scale;
    }

    public boolean isPositional() {
        return positional;
    }

    @NotNull
    public Color getColor(PlayerHudSummary hudSummary) {
        // The three inputs are read from the summary once and shared by both branches below.
        PlayerStatistics playerStatistics = hudSummary.getStatistics();
        Hand hand = hudSummary.getHand();
        SharkScopePlayerInfo sharkScopePlayerInfo = hudSummary.getSharkScoreReport();
        // Custom formulas have no fact pair to colour by. Their colour uses the formula value the
        // summary holds under this slot's abbreviation, which is the user-chosen name once set.
        if (getCategory() == StatisticCategory.CUSTOM_FORMULAS) {
            // The TIMES_SEEN count and the user's colour threshold are passed together. This lets
            // the colorizer compare the sample size against the threshold.
            return HudColorizer.colorFor(playerStatistics.getCount(HandPlayerFact.TIMES_SEEN), this, Preferences.getInt(UserDefaults.COLOR_THRESHOLD),
                    ColorRuleStore.getRules(), ColorRuleStore.getColorScheme(), playerStatistics, hand, sharkScopePlayerInfo, hudSummary.getFormulaValue(getAbbreviation()));
        }
        // Every other category, SharkScope and summary entries included, goes through the
        // non-custom overload.
        return getColor(playerStatistics, hand, sharkScopePlayerInfo);
    }

    /**
     * Every non-custom entry is coloured through the same rules and scheme from ColorRuleStore,
     * with TIMES_SEEN as the sample size.
     */
    @NotNull
    public Color getColor(PlayerStatistics playerStatistics, Hand hand, SharkScopePlayerInfo sharkScopePlayerInfo) {
        // Preferences and ColorRuleStore are read on each call, so a changed threshold or rule set
        // takes effect at the next colouring without any reset here.
        return HudColorizer.colorFor(playerStatistics.getCount(HandPlayerFact.TIMES_SEEN), this,
                Preferences.getInt(UserDefaults.COLOR_THRESHOLD), ColorRuleStore.getRules(), ColorRuleStore.getColorScheme(), playerStatistics, hand, sharkScopePlayerInfo);
    }

    /**
     * For a custom slot this shows the user-chosen name before the translated text.
     */
    public String getAbbreviationWithText() {
        // For example, VOLUNTARILY_PUT_MONEY_IN_POT_BB gives its abbreviation VPiP_BB, a colon and
        // space, then the translated text with the big-blind label.
        return getAbbreviation() + ": " + getText();
    }

    /**
     * Unlike getAbbreviation(), this falls back to the constant's name(), not its abbreviation. A
     * free slot therefore reports a string such as "CUSTOM_FORMULA_SLOT_3".
     */
    public String getCustomAbbreviation() {
        return customFormulaNames.getOrDefault(this, name());
    }

    /**
     * Naming a slot marks it as taken for getAvailableCustomSlot(). Setting a new name replaces
     * the old one, because the map keeps one name per slot.
     */
    public void setCustomAbbreviation(String customAbbreviation) {
        // ConcurrentHashMap rejects null values, so a null name throws NullPointerException here.
        customFormulaNames.put(this, customAbbreviation);
    }

    /**
     * Returns the slot already holding this name, or else the first free slot in declaration
     * order. CUSTOM_FORMULA comes before CUSTOM_FORMULA_SLOT_1, so it is the first one handed out.
     */
    public static HUDStatistic getAvailableCustomSlot(String name) {
        // One category scan supplies both loops below and the limit reported in the error message.
        List<HUDStatistic> all = getByCategory(StatisticCategory.CUSTOM_FORMULAS);

        // First check if a custom HUDStatistic already exists with the specified name. If so, return that one.
        for (HUDStatistic hudStatistic : all) {
            // getCustomAbbreviation() falls back to name() for free slots. So a requested name
            // equal to a constant name, such as "CUSTOM_FORMULA_SLOT_2", matches that free slot
            // here without the slot being marked as taken.
            if (hudStatistic.getCustomAbbreviation().equals(name)) {
                // A slot already named this is returned as is, so repeated requests for one
                // formula name reuse its slot.
                return hudStatistic;
            }
        }

        // Otherwise use the next HUDStatistic from the 'custom formula slots'.
        for (HUDStatistic hudStatistic : all) {
            // This lookup only finds a slot; it does not reserve it. The slot stays free until
            // setCustomAbbreviation() is called, so two callers asking before either sets a name
            // get the same slot.
            if (!customFormulaNames.containsKey(hudStatistic)) {
                // The first slot with no stored name; with CUSTOM_FORMULA and
                // CUSTOM_FORMULA_SLOT_1 named, this returns CUSTOM_FORMULA_SLOT_2.
                return hudStatistic;
            }
        }

        // All sixteen CUSTOM_FORMULAS entries, the base one plus fifteen numbered slots, have a
        // name. The count in the message comes from the category, so adding a slot constant raises
        // the limit.
        throw new IllegalStateException("Maximum limit of " + all.size() + " custom formulas reached.");
    }

    /**
     * Returns null when no slot has this name. If two slots carry the same name, which one is
     * returned depends on the map's iteration order, which is unspecified.
     */
    public static HUDStatistic getCustomFormulaSlot(String name) {
        // ConcurrentHashMap iteration does not throw on concurrent change; a name added or removed
        // during the loop may or may not be seen.
        for (Map.Entry<HUDStatistic, String> entry : customFormulaNames.entrySet()) {
            // An exact, case-sensitive match; a null name never matches, since the map holds no
            // null values.
            if (entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Nothing happens if no slot holds oldName. The slot keeps its place; only the stored name
     * changes.
     */
    public static void renameCustomFormula(String oldName, String newName) {
        // The slot is found by its current name through getCustomFormulaSlot, so the same
        // iteration-order rule applies when two slots share oldName.
        HUDStatistic hudStatistic = getCustomFormulaSlot(oldName);
        if (hudStatistic != null) {
            // If newName already belongs to another slot, both now carry it, and
            // releaseCustomFormulaSlot(newName) would free both.
            customFormulaNames.put(hudStatistic, newName);
        }
    }

    /**
     * Frees every slot whose name equals the given one, not just the first. A name no slot holds
     * leaves the map unchanged.
     */
    public static void releaseCustomFormulaSlot(String name) {
        // removeIf on the entry-set view removes entries from the map itself, so a freed slot is
        // offered again by getAvailableCustomSlot's second loop.
        customFormulaNames.entrySet().removeIf(entry -> entry.getValue().equals(name));
    }

}
