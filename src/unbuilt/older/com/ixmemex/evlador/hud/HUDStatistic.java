/*
 * Defines the statistics a HUD can show for a player. Each constant pairs a translation key and
 * short label with either two HandPlayerFact values, read as a ratio from a StatisticsRecord, or
 * overrides that read something else: a record accessor, the current Hand, the player name or
 * SharkScopeStatisticMapping. Callers pick a constant, then call getValue for the number, apply
 * for display text and getColor for a color. The PlayerHudSummary overloads unpack the summary and
 * forward to the record-based forms unless a constant overrides them. toString adds a position or
 * street suffix to the translated name, and the static helpers group constants by set or by
 * StatisticCategory in declaration order.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.database.PlayerRef;
import com.ixmemex.evlador.gui.hud.StatisticSet;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.preferences.ColorRuleSettings;
import com.ixmemex.evlador.sharkscope.SharkScopePlayerInfo;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.StatisticsRecord;
import com.ixmemex.evlador.statistics.PositionGroupings;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Street;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Most constants only name two HandPlayerFact values and rely on the default getValue and apply
 * further down; the rest override those methods with their own source of data. values(),
 * getByCategory and the EnumSet helpers all return constants in the order declared here, so
 * inserting or moving a constant changes the order of their results.
 */
@SuppressWarnings({"UnusedDeclaration"})
public enum HUDStatistic {
    // NONE uses the seven-argument constructor with both facts null and an empty abbreviation. It
    // overrides both record-based methods, so neither one reads those null facts. The
    // summary-based forms it inherits still call summary.getStatistics(), so they need a non-null
    // summary.
    NONE("hud.statistics.none", "", null, null, HUDScale.NONE, StatisticCategory.SUMMARY, false) {
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            // Returns 0 rather than NaN without touching any argument, so stats, hand and
            // sharkScope may all be null here.
            return 0;
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // Ignores every argument, including a null record and all three flags, so an empty
            // slot renders as blank text.
            return "";
        }
    },
    TIMES_PLAYED("hud.statistics.handsplayed", "#", HUDScale.INTEGER, StatisticCategory.SUMMARY) {
        // The four-argument constructor leaves numerator and denominator null, so both methods are
        // overridden to read the SAT_IN count instead of a ratio. getValue reads it through
        // getCount(HandPlayerFact.SAT_IN) while apply reads getSatIn(); these are two separate
        // accessors on StatisticsRecord.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            // There is no null check here, unlike apply below, so a null stats throws
            // NullPointerException.
            return stats.getCount(HandPlayerFact.SAT_IN);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // A null record renders as an empty string rather than as a zero count.
            if (stats == null) {
                return "";
            }
            // abbreviateCount receives the raw count; optionalPercent, adjusted and showCounts
            // have no effect for this constant.
            return NumberFormats.abbreviateCount(stats.getSatIn());
        }
    },
    AVERAGE_TAKE_IN_BIG_BLINDS("hud.statistics.bigblindswon100hands", "TBB", HUDScale.CURRENCY, StatisticCategory.SUMMARY) {
        // Reports StatisticsRecord.getPerHandAverage() directly under HUDScale.CURRENCY. Like
        // TIMES_PLAYED it has no facts, so the ratio path further down is bypassed.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            // Dereferences stats unconditionally, so callers must pass a record.
            return stats.getPerHandAverage();
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // Formats with fixedDecimalFormat(1) and ignores all three flags, so showCounts never
            // produces the count view that ratio constants give.
            return stats == null ? "" : NumberFormats.fixedDecimalFormat(1).format(stats.getPerHandAverage());
        }
    },
    VOLUNTARILY_PUT_MONEY_IN_POT("hud.statistics.voluntarilyputmoneyinpot", "VPiP", HandPlayerFact.VPIP, HandPlayerFact.SAT_IN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    VOLUNTARILY_PUT_MONEY_IN_POT_BB("hud.statistics.voluntarilyputmoneyinpot", PositionGroupings.bigBlind, null, "VPiP_BB", HandPlayerFact.VPIP_BB, HandPlayerFact.SAT_IN_BB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    VOLUNTARILY_PUT_MONEY_IN_POT_SB("hud.statistics.voluntarilyputmoneyinpot", PositionGroupings.smallBlind, null, "VPiP_SB", HandPlayerFact.VPIP_SB, HandPlayerFact.SAT_IN_SB, HUDScale.PERCENTAGE,
        StatisticCategory.PREFLOP, true),
    VOLUNTARILY_PUT_MONEY_IN_POT_BTN("hud.statistics.voluntarilyputmoneyinpot", PositionGroupings.button, null, "VPiP_BTN", HandPlayerFact.VPIP_BTN, HandPlayerFact.SAT_IN_BTN, HUDScale.PERCENTAGE,
        StatisticCategory.PREFLOP, true),
    VOLUNTARILY_PUT_MONEY_IN_POT_CO("hud.statistics.voluntarilyputmoneyinpot", PositionGroupings.cutoff, null, "VPiP_CO", HandPlayerFact.VPIP_CO, HandPlayerFact.SAT_IN_CO, HUDScale.PERCENTAGE,
        StatisticCategory.PREFLOP, true),
    VOLUNTARILY_PUT_MONEY_IN_POT_MP("hud.statistics.voluntarilyputmoneyinpot", PositionGroupings.middlePosition, null, "VPiP_MP", HandPlayerFact.VPIP_MP, HandPlayerFact.SAT_IN_MP, HUDScale.PERCENTAGE,
        StatisticCategory.PREFLOP, true),
    VOLUNTARILY_PUT_MONEY_IN_POT_EP("hud.statistics.voluntarilyputmoneyinpot", PositionGroupings.earlyPosition, null, "VPiP_EP", HandPlayerFact.VPIP_EP, HandPlayerFact.SAT_IN_EP, HUDScale.PERCENTAGE,
        StatisticCategory.PREFLOP, true),
    PREFLOP_RAISED_PERCENTAGE("hud.statistics.preflopraised", "PFR", HandPlayerFact.PREFLOP_RAISED, HandPlayerFact.SAT_IN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    PREFLOP_RAISED_PERCENTAGE_BB("hud.statistics.preflopraised", PositionGroupings.bigBlind, null, "PFR_BB", HandPlayerFact.PFR_BB, HandPlayerFact.SAT_IN_BB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    PREFLOP_RAISED_PERCENTAGE_SB("hud.statistics.preflopraised", PositionGroupings.smallBlind, null, "PFR_SB", HandPlayerFact.PFR_SB, HandPlayerFact.SAT_IN_SB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    PREFLOP_RAISED_PERCENTAGE_BTN("hud.statistics.preflopraised", PositionGroupings.button, null, "PFR_BTN", HandPlayerFact.PFR_BTN, HandPlayerFact.SAT_IN_BTN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    PREFLOP_RAISED_PERCENTAGE_CO("hud.statistics.preflopraised", PositionGroupings.cutoff, null, "PFR_CO", HandPlayerFact.PFR_CO, HandPlayerFact.SAT_IN_CO, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    PREFLOP_RAISED_PERCENTAGE_MP("hud.statistics.preflopraised", PositionGroupings.middlePosition, null, "PFR_MP", HandPlayerFact.PFR_MP, HandPlayerFact.SAT_IN_MP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    PREFLOP_RAISED_PERCENTAGE_EP("hud.statistics.preflopraised", PositionGroupings.earlyPosition, null, "PFR_EP", HandPlayerFact.PFR_EP, HandPlayerFact.SAT_IN_EP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    FLOPS_SEEN_PERCENTAGE("hud.statistics.flopsseen", "FS", HandPlayerFact.FLOP_SEEN, HandPlayerFact.SAT_IN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    PREFLOP_CALLED_PERCENTAGE("hud.statistics.calledpreflopraise", "CPFR", HandPlayerFact.CALLED_PREFLOP_RAISE, HandPlayerFact.CALLED_PREFLOP_RAISE_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    UNOPENED_PREFLOP_RAISED_PERCENTAGE("hud.statistics.unopenedpreflopraised", "UOPFR", HandPlayerFact.UNOPENED_PREFLOP_RAISED, HandPlayerFact.UNOPENED_PREFLOP_RAISED_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    UNOPENED_PREFLOP_RAISED_PERCENTAGE_BB("hud.statistics.unopenedpreflopraised", PositionGroupings.bigBlind, null, "UO_BB", HandPlayerFact.UOPFR_BB, HandPlayerFact.UOPFR_OPPORTUNITY_BB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    UNOPENED_PREFLOP_RAISED_PERCENTAGE_SB("hud.statistics.unopenedpreflopraised", PositionGroupings.smallBlind, null, "UO_SB", HandPlayerFact.UOPFR_SB, HandPlayerFact.UOPFR_OPPORTUNITY_SB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    UNOPENED_PREFLOP_RAISED_PERCENTAGE_BTN("hud.statistics.unopenedpreflopraised", PositionGroupings.button, null, "UO_BTN", HandPlayerFact.UOPFR_BTN, HandPlayerFact.UOPFR_OPPORTUNITY_BTN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    UNOPENED_PREFLOP_RAISED_PERCENTAGE_CO("hud.statistics.unopenedpreflopraised", PositionGroupings.cutoff, null, "UO_CO", HandPlayerFact.UOPFR_CO, HandPlayerFact.UOPFR_OPPORTUNITY_CO, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    UNOPENED_PREFLOP_RAISED_PERCENTAGE_MP("hud.statistics.unopenedpreflopraised", PositionGroupings.middlePosition, null, "UO_MP", HandPlayerFact.UOPFR_MP, HandPlayerFact.UOPFR_OPPORTUNITY_MP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    UNOPENED_PREFLOP_RAISED_PERCENTAGE_EP("hud.statistics.unopenedpreflopraised", PositionGroupings.earlyPosition, null, "UO_EP", HandPlayerFact.UOPFR_EP, HandPlayerFact.UOPFR_OPPORTUNITY_EP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    AGGRESSION_FREQUENCY("hud.statistics.aggressionfrequency", "Agg", HandPlayerFact.POSTFLOP_BET_OR_RAISED, HandPlayerFact.POST_FLOP_CALL_OR_FOLD_OR_BET_OR_RAISE, HUDScale.PERCENTAGE, StatisticCategory.AGGRESSION, false),
    AGGRESSION_FREQUENCY_FLOP("hud.statistics.aggressionfrequency", null, Street.FLOP, "AggF", HandPlayerFact.BET_OR_RAISED_FLOP, HandPlayerFact.CALL_OR_FOLD_OR_BET_OR_RAISE_FLOP, HUDScale.PERCENTAGE, StatisticCategory.AGGRESSION, false),
    AGGRESSION_FREQUENCY_TURN("hud.statistics.aggressionfrequency", null, Street.TURN, "AggT", HandPlayerFact.BET_OR_RAISED_TURN, HandPlayerFact.CALL_OR_FOLD_OR_BET_OR_RAISE_TURN, HUDScale.PERCENTAGE, StatisticCategory.AGGRESSION, false),
    AGGRESSION_FREQUENCY_RIVER("hud.statistics.aggressionfrequency", null, Street.RIVER, "AggR", HandPlayerFact.BET_OR_RAISED_RIVER, HandPlayerFact.CALL_OR_FOLD_OR_BET_OR_RAISE_RIVER, HUDScale.PERCENTAGE, StatisticCategory.AGGRESSION, false),
    AGGRESSION_FACTOR("hud.statistics.aggressionfactor", "AF", HandPlayerFact.POSTFLOP_BET_OR_RAISED, HandPlayerFact.POST_FLOP_CALLED, HUDScale.DECIMAL, StatisticCategory.AGGRESSION, false) {
        // Unlike the other fact-based constants, this one stores POSTFLOP_BET_OR_RAISED over
        // POST_FLOP_CALLED but computes its value with getAggressionFactor() instead of getRatio.
        // getNumerator and getDenominator still return the stored facts to any caller that asks.
        // HUDScale.DECIMAL marks the result as a plain number rather than a percentage.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return stats.getAggressionFactor();
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // Text is the two-decimal form of getAggressionFactor(); adjusted and showCounts are
            // ignored, so the counts the default apply would build from the two facts never appear
            // for this constant.
            return stats == null ? "" : NumberFormats.twoDecimalFormat().format(stats.getAggressionFactor());
        }
    },
    BLIND_STEAL_PERCENTAGE("hud.statistics.blindstealattempts", "BSA", HandPlayerFact.BLIND_STEAL_ATTEMPT, HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    BLIND_STEAL_SB_PERCENTAGE("hud.statistics.blindstealattemptssmallblind", "BSA_SB", HandPlayerFact.BLIND_STEAL_ATTEMPT_SB, HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY_SB, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    BLIND_STEAL_BTN_PERCENTAGE("hud.statistics.blindstealattemptsbutton", "BSA_BTN", HandPlayerFact.BLIND_STEAL_ATTEMPT_BTN, HandPlayerFact.BLIND_STEAL_ATTEMPT_OPPORTUNITY_BTN, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    CALLED_STEAL_ATTEMPT_PERCENTAGE("hud.statistics.calledstealattempt", "CS", HandPlayerFact.CALLED_STEAL_ATTEMPT, HandPlayerFact.FACING_STEAL_ATTEMPT, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    CALLED_STEAL_ATTEMPT_BB_PERCENTAGE("hud.statistics.calledstealattemptbigblind", "CS_BB", HandPlayerFact.CALLED_STEAL_ATTEMPT_BIG_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_BIG_BLIND, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    CALLED_STEAL_ATTEMPT_SB_PERCENTAGE("hud.statistics.calledstealattemptsmallblind", "CS_SB", HandPlayerFact.CALLED_STEAL_ATTEMPT_SMALL_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_SMALL_BLIND, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    RESTEAL_ATTEMPT_PERCENTAGE("hud.statistics.blindrestealattempt", "RS", HandPlayerFact.RESTEAL_ATTEMPT, HandPlayerFact.FACING_STEAL_ATTEMPT, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    RESTEAL_ATTEMPT_BB_PERCENTAGE("hud.statistics.blindrestealattemptbigblind", "RS_BB", HandPlayerFact.RESTEAL_ATTEMPT_BIG_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_BIG_BLIND, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    RESTEAL_ATTEMPT_SB_PERCENTAGE("hud.statistics.blindrestealattemptsmallblind", "RS_SB", HandPlayerFact.RESTEAL_ATTEMPT_SMALL_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_SMALL_BLIND, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    FOLDED_TO_STEAL_PERCENTAGE("hud.statistics.foldedtostealattempt", "FB", HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT, HandPlayerFact.FACING_STEAL_ATTEMPT, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    FOLDED_BIG_BLIND_TO_STEAL_PERCENTAGE("hud.statistics.foldedbigblindtostealattempt", "FB_BB", HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT_BIG_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_BIG_BLIND, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    FOLDED_SMALL_BLIND_TO_STEAL_PERCENTAGE("hud.statistics.foldedsmallblindtostealattempt", "FB_SB", HandPlayerFact.FOLDED_TO_STEAL_ATTEMPT_SMALL_BLIND, HandPlayerFact.FACING_STEAL_ATTEMPT_SMALL_BLIND, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    FOLDED_TO_RESTEAL_ATTEMPT_PERCENTAGE("hud.statistics.foldedtorestealattempt", "FR", HandPlayerFact.FOLDED_TO_RESTEAL, HandPlayerFact.FOLDED_TO_RESTEAL_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    FOLDED_TO_RESTEAL_ATTEMPT_SB_PERCENTAGE("hud.statistics.foldedtorestealattemptsmallblind", "FR_SB", HandPlayerFact.FOLDED_TO_RESTEAL_SB, HandPlayerFact.FOLDED_TO_RESTEAL_OPPORTUNITY_SB, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    FOLDED_TO_RESTEAL_ATTEMPT_BTN_PERCENTAGE("hud.statistics.foldedtorestealattemptbutton", "FR_BTN", HandPlayerFact.FOLDED_TO_RESTEAL_BTN, HandPlayerFact.FOLDED_TO_RESTEAL_OPPORTUNITY_BTN, HUDScale.PERCENTAGE, StatisticCategory.STEAL, false),
    CHECK_RAISED_PERCENTAGE("hud.statistics.checkraised", "CR", HandPlayerFact.CHECK_RAISED, HandPlayerFact.CHECK_RAISED_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_RAISED, false),
    CHECK_RAISED_FLOP_PERCENTAGE("hud.statistics.checkraised", null, Street.FLOP, "CR_F", HandPlayerFact.CHECK_RAISED_FLOP, HandPlayerFact.CHECK_RAISED_FLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_RAISED, false),
    CHECK_RAISED_TURN_PERCENTAGE("hud.statistics.checkraised", null, Street.TURN, "CR_T", HandPlayerFact.CHECK_RAISED_TURN, HandPlayerFact.CHECK_RAISED_TURN_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_RAISED, false),
    CHECK_RAISED_RIVER_PERCENTAGE("hud.statistics.checkraised", null, Street.RIVER, "CR_R", HandPlayerFact.CHECK_RAISED_RIVER, HandPlayerFact.CHECK_RAISED_RIVER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_RAISED, false),
    FOLDED_TO_CHECK_RAISED_PERCENTAGE("hud.statistics.foldedtocheckraised", "FCR", HandPlayerFact.FOLDED_TO_CHECK_RAISED, HandPlayerFact.FOLDED_TO_CHECK_RAISED_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_RAISED, false),
    THREE_BET_PERCENTAGE("hud.statistics.threebetpreflop", "3B", HandPlayerFact.THREE_BET_PREFLOP, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    THREE_BET_PERCENTAGE_BB("hud.statistics.threebetpreflop", PositionGroupings.bigBlind, null, "3B_BB", HandPlayerFact.THREE_BET_PREFLOP_BB, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY_BB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    THREE_BET_PERCENTAGE_SB("hud.statistics.threebetpreflop", PositionGroupings.smallBlind, null, "3B_SB", HandPlayerFact.THREE_BET_PREFLOP_SB, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY_SB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    THREE_BET_PERCENTAGE_BTN("hud.statistics.threebetpreflop", PositionGroupings.button, null, "3B_BTN", HandPlayerFact.THREE_BET_PREFLOP_BTN, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY_BTN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    THREE_BET_PERCENTAGE_CO("hud.statistics.threebetpreflop", PositionGroupings.cutoff, null, "3B_CO", HandPlayerFact.THREE_BET_PREFLOP_CO, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY_CO, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    THREE_BET_PERCENTAGE_MP("hud.statistics.threebetpreflop", PositionGroupings.middlePosition, null, "3B_MP", HandPlayerFact.THREE_BET_PREFLOP_MP, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY_MP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    THREE_BET_PERCENTAGE_EP("hud.statistics.threebetpreflop", PositionGroupings.earlyPosition, null, "3B_EP", HandPlayerFact.THREE_BET_PREFLOP_EP, HandPlayerFact.THREE_BET_PREFLOP_OPPORTUNITY_EP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    CALLED_THREE_BET("hud.statistics.calledthreebetpreflop", "C3B", HandPlayerFact.CALLED_THREE_BET, HandPlayerFact.CALLED_THREE_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    CALLED_THREE_BET_IN_POSITION("hud.statistics.calledthreebetinposition", "C3B_IP", HandPlayerFact.CALLED_THREE_BET_IN_POSITION, HandPlayerFact.CALLED_THREE_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    CALLED_THREE_BET_OUT_OF_POSITION("hud.statistics.calledthreebetoutofposition", "C3B_OP", HandPlayerFact.CALLED_THREE_BET_OUT_OF_POSITION, HandPlayerFact.CALLED_THREE_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    LIMPED("hud.statistics.limped", "LIM", HandPlayerFact.LIMPED, HandPlayerFact.LIMPED_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    LIMP_FOLDED("hud.statistics.limpfolded", "LIMF", HandPlayerFact.LIMP_FOLDED, HandPlayerFact.LIMPED, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    FOLDED_TO_THREE_BET("hud.statistics.foldedtothreebetpreflop", "F3B", HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET, HandPlayerFact.FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    FOLDED_TO_THREE_BET_IN_POSITION("hud.statistics.foldedtothreebetinposition", "F3B_IP", HandPlayerFact.FOLDED_TO_THREE_BET_IN_POSITION, HandPlayerFact.FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    FOLDED_TO_THREE_BET_OUT_OF_POSITION("hud.statistics.foldedtothreebetoutofposition", "F3B_OP", HandPlayerFact.FOLDED_TO_THREE_BET_OUT_OF_POSITION, HandPlayerFact.FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE,
        StatisticCategory.PREFLOP, false),
    FOUR_BET_PERCENTAGE("hud.statistics.fourbetpreflop", "4B", HandPlayerFact.FOUR_BET_PREFLOP, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    FOUR_BET_PERCENTAGE_BB("hud.statistics.fourbetpreflop", PositionGroupings.bigBlind, null, "4B_BB", HandPlayerFact.FOUR_BET_PREFLOP_BB, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY_BB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true) {
    },
    FOUR_BET_PERCENTAGE_SB("hud.statistics.fourbetpreflop", PositionGroupings.smallBlind, null, "4B_SB", HandPlayerFact.FOUR_BET_PREFLOP_SB, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY_SB, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    FOUR_BET_PERCENTAGE_BTN("hud.statistics.fourbetpreflop", PositionGroupings.button, null, "4B_BTN", HandPlayerFact.FOUR_BET_PREFLOP_BTN, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY_BTN, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    FOUR_BET_PERCENTAGE_CO("hud.statistics.fourbetpreflop", PositionGroupings.cutoff, null, "4B_CO", HandPlayerFact.FOUR_BET_PREFLOP_CO, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY_CO, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    FOUR_BET_PERCENTAGE_MP("hud.statistics.fourbetpreflop", PositionGroupings.middlePosition, null, "4B_MP", HandPlayerFact.FOUR_BET_PREFLOP_MP, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY_MP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    FOUR_BET_PERCENTAGE_EP("hud.statistics.fourbetpreflop", PositionGroupings.earlyPosition, null, "4B_EP", HandPlayerFact.FOUR_BET_PREFLOP_EP, HandPlayerFact.FOUR_BET_PREFLOP_OPPORTUNITY_EP, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, true),
    FOLDED_TO_FOUR_BET("hud.statistics.foldedtofourbetpreflop", "F4B", HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET, HandPlayerFact.FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    FOLDED_TO_FOUR_BET_IN_POSITION("hud.statistics.foldedtofourbetinposition", "F4B_IP", HandPlayerFact.FOLDED_TO_FOUR_BET_IN_POSITION, HandPlayerFact.FOLDED_TO_FOUR_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.PREFLOP, false),
    FOLDED_TO_FOUR_BET_OUT_OF_POSITION("hud.statistics.foldedtofourbetoutofposition", "F4B_OP", HandPlayerFact.FOLDED_TO_FOUR_BET_OUT_OF_POSITION, HandPlayerFact.FOLDED_TO_FOUR_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE,
        StatisticCategory.PREFLOP, false),
    CONTINUATION_BET("hud.statistics.continuationbet", "CB", HandPlayerFact.CONTINUATION_BET, HandPlayerFact.CONTINUATION_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    CONTINUATION_BET_FLOP("hud.statistics.continuationbetflop", "CB_F", HandPlayerFact.CONTINUATION_BET_FLOP, HandPlayerFact.CONTINUATION_BET_FLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    CONTINUATION_BET_TURN("hud.statistics.continuationbetturn", "CB_T", HandPlayerFact.CONTINUATION_BET_TURN, HandPlayerFact.CONTINUATION_BET_TURN_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    CONTINUATION_BET_RIVER("hud.statistics.continuationbetriver", "CB_R", HandPlayerFact.CONTINUATION_BET_RIVER, HandPlayerFact.CONTINUATION_BET_RIVER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET("hud.statistics.foldedtocontinuationbet", "FCB", HandPlayerFact.FOLDED_TO_CONTINUATION_BET, HandPlayerFact.FACING_CONTINUATION_BET, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET_ON_FLOP("hud.statistics.foldedtocontinuationbetonflop", "FCB_F", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_FLOP, HandPlayerFact.FACING_CONTINUATION_BET_ON_FLOP, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET_ON_TURN("hud.statistics.foldedtocontinuationbetonturn", "FCB_T", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_TURN, HandPlayerFact.FACING_CONTINUATION_BET_ON_TURN, HUDScale.PERCENTAGE,
        StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET_ON_RIVER("hud.statistics.foldedtocontinuationbetonriver", "FCB_R", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_ON_RIVER, HandPlayerFact.FACING_CONTINUATION_BET_ON_RIVER, HUDScale.PERCENTAGE,
        StatisticCategory.CONTINUATION_BET, false),
    CBET_ON_3BET_POT("hud.statistics.continuationbeton3betpot", "CB_3", HandPlayerFact.CONTINUATION_BET_FLOP_ON_3BET_POT, HandPlayerFact.CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY, HUDScale.PERCENTAGE,
        StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CBET_ON_3BET_POT("hud.statistics.foldedtocontinuationbeton3betpot", "FCB_3", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY,
        HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    RAISED_CONTINUATION_BET("hud.statistics.raisedcontinuationbet", "RCB", HandPlayerFact.RAISED_CONTINUATION_BET, HandPlayerFact.FACING_CONTINUATION_BET, HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET_RAISE("hud.statistics.foldedtocontinuationbetraise", "FRCB", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_RAISE, HandPlayerFact.FOLDED_TO_CONTINUATION_BET_RAISE_OPPORTUNITY, HUDScale.PERCENTAGE,
        StatisticCategory.CONTINUATION_BET, false),
    CONTINUATION_BET_IN_POSITION("hud.statistics.continuationbetinposition", "CB_I", HandPlayerFact.CONTINUATION_BET_IN_POSITION, HandPlayerFact.CONTINUATION_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE,
        StatisticCategory.CONTINUATION_BET, false),
    CONTINUATION_BET_OUT_OF_POSITION("hud.statistics.continuationbetoutofposition", "CB_O", HandPlayerFact.CONTINUATION_BET_OUT_OF_POSITION, HandPlayerFact.CONTINUATION_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE,
        StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET_IN_POSITION("hud.statistics.foldedtocontinuationbetinposition", "F_CB_I", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_IN_POSITION, HandPlayerFact.FACING_CONTINUATION_BET_IN_POSITION, HUDScale.PERCENTAGE,
        StatisticCategory.CONTINUATION_BET, false),
    FOLDED_TO_CONTINUATION_BET_OUT_OF_POSITION("hud.statistics.foldedtocontinuationbetoutofposition", "F_CB_O", HandPlayerFact.FOLDED_TO_CONTINUATION_BET_OUT_OF_POSITION, HandPlayerFact.FACING_CONTINUATION_BET_OUT_OF_POSITION,
        HUDScale.PERCENTAGE, StatisticCategory.CONTINUATION_BET, false),
    DONK_BET("hud.statistics.donkbet", "DB", HandPlayerFact.DONK_BET, HandPlayerFact.DONK_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    DONK_BET_FLOP("hud.statistics.donkbetflop", "DB_F", HandPlayerFact.DONK_BET_FLOP, HandPlayerFact.DONK_BET_FLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    DONK_BET_TURN("hud.statistics.donkbetturn", "DB_T", HandPlayerFact.DONK_BET_TURN, HandPlayerFact.DONK_BET_TURN_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    DONK_BET_RIVER("hud.statistics.donkbetriver", "DB_R", HandPlayerFact.DONK_BET_RIVER, HandPlayerFact.DONK_BET_RIVER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    FOLDED_TO_DONK_BET("hud.statistics.foldedtodonkbet", "FDB", HandPlayerFact.FOLDED_TO_DONK_BET, HandPlayerFact.FACING_DONK_BET, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    CALLED_DONK_BET("hud.statistics.calleddonkbet", "CDB", HandPlayerFact.CALLED_DONK_BET, HandPlayerFact.FACING_DONK_BET, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    DONK_BET_IN_POSITION("hud.statistics.donkbetinposition", "DB_I", HandPlayerFact.DONK_BET_IN_POSITION, HandPlayerFact.DONK_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE,
        StatisticCategory.DONK_BET, false),
    DONK_BET_OUT_OF_POSITION("hud.statistics.donkbetoutofposition", "DB_O", HandPlayerFact.DONK_BET_OUT_OF_POSITION, HandPlayerFact.DONK_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE,
        StatisticCategory.DONK_BET, false),
    FOLDED_TO_DONK_BET_IN_POSITION("hud.statistics.foldedtodonkbetinposition", "F_DB_I", HandPlayerFact.FOLDED_TO_DONK_BET_IN_POSITION, HandPlayerFact.FOLDED_TO_DONK_BET_IN_POSITION_OPPORTUNITY,
        HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    FOLDED_TO_DONK_BET_OUT_OF_POSITION("hud.statistics.foldedtodonkbetoutofposition", "F_DB_O", HandPlayerFact.FOLDED_TO_DONK_BET_OUT_OF_POSITION,
        HandPlayerFact.FOLDED_TO_DONK_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.DONK_BET, false),
    SQUEEZE_BET_PREFLOP("hud.statistics.squeezebetpreflop", "Sq", HandPlayerFact.SQUEEZE_BET, HandPlayerFact.SQUEEZE_BET_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.SQUEEZE_BET, false),
    SQUEEZE_BET_IN_POSITION("hud.statistics.squeezebetinposition", "SqI", HandPlayerFact.SQUEEZE_BET_IN_POSITION, HandPlayerFact.SQUEEZE_BET_IN_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE,
        StatisticCategory.SQUEEZE_BET, false),
    SQUEEZE_BET_OUT_OF_POSITION("hud.statistics.squeezebetoutofposition", "SqO", HandPlayerFact.SQUEEZE_BET_OUT_OF_POSITION, HandPlayerFact.SQUEEZE_BET_OUT_OF_POSITION_OPPORTUNITY, HUDScale.PERCENTAGE,
        StatisticCategory.SQUEEZE_BET, false),
    FOLDED_TO_SQUEEZE_BET_WHEN_RAISER("hud.statistics.foldedtosqueezebetwhenraiser", "FSqR", HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER,
        HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_RAISER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.SQUEEZE_BET, false),
    FOLDED_TO_SQUEEZE_BET_WHEN_CALLER("hud.statistics.foldedtosqueezebetwhencaller", "FSqC", HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_CALLER,
        HandPlayerFact.FOLDED_TO_SQUEEZE_BET_WHEN_CALLER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.SQUEEZE_BET, false),
    WENT_TO_SHOWDOWN("hud.statistics.wenttoshowdown", "WtS", HandPlayerFact.WENT_TO_SHOWDOWN, HandPlayerFact.FLOP_SEEN, HUDScale.PERCENTAGE, StatisticCategory.SHOWDOWN, false),
    WON_AT_SHOWDOWN("hud.statistics.wonatshowdown", "WaS", HandPlayerFact.WON_AT_SHOWDOWN, HandPlayerFact.WENT_TO_SHOWDOWN, HUDScale.PERCENTAGE, StatisticCategory.SHOWDOWN, false),
    WON_WITHOUT_SHOWDOWN("hud.statistics.wonwithoutshowdown", "WwS", HandPlayerFact.WON_WITHOUT_SHOWDOWN, HandPlayerFact.FLOP_SEEN, HUDScale.PERCENTAGE, StatisticCategory.SHOWDOWN, false),

    //miscellaneous
    M_RATIO("hud.statistics.mratio", "M", HUDScale.INTEGER, StatisticCategory.SUMMARY) {
        // The value comes from the given Hand rather than from accumulated statistics. With a
        // hand, stats.getType() is cast to PlayerRef to find the player for
        // HandProfitCalculator.profitRatio, so any other type throws ClassCastException. The
        // player goes first and the hand second in this call, the reverse of the BB_REMAINING call
        // below.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            // hand is tested before the cast, so a null hand returns NaN even when stats is null;
            // with a hand present, a null stats throws NullPointerException.
            return hand != null ? HandProfitCalculator.profitRatio(((PlayerRef) stats.getType()).getPlayer(), hand) : Double.NaN;
        }

        // Text comes from this summary overload, which takes the hand and SharkScopePlayerInfo
        // from the summary and formats getValue with fixedDecimalFormat(1). A null summary renders
        // blank, and a NaN from a summary without a hand is handed to the formatter as it is.
        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return summary == null ? "" : NumberFormats.fixedDecimalFormat(1).format(getValue(summary.getStatistics(), summary.getHand(), summary.getSharkScope()));
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // The record-only overload returns null, so text for this constant comes only through
            // the PlayerHudSummary overload above; a caller using this form gets null, not an
            // empty string.
            return null;
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            // Passes null for sharkScope, which the getValue above never reads. It uses the hand
            // argument rather than summary.getHand(), so the caller chooses which hand is
            // measured.
            return getValue(summary.getStatistics(), hand, null);
        }
    },
    BB_REMAINING("hud.statistics.bigblindsremaining", "BB", HUDScale.INTEGER, StatisticCategory.SUMMARY) {
        // Like M_RATIO, the value comes from the given Hand, here through
        // HandProfitCalculator.profitInBigBlinds with the hand first and the player second. A null
        // hand yields NaN, and the PlayerRef cast places the same requirement on stats.getType().
        // This constant does not override the summary getValue, so the default below supplies
        // summary.getSharkScope(), which this method ignores.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return hand != null ? HandProfitCalculator.profitInBigBlinds(hand, ((PlayerRef) stats.getType()).getPlayer()) : Double.NaN;
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // dashIntegerFormat() shapes the number. This overload measures the summary's own
            // hand, whereas getValue(summary, hand) measures the hand passed in.
            return summary == null ? "" : NumberFormats.dashIntegerFormat().format(getValue(summary.getStatistics(), summary.getHand(), summary.getSharkScope()));
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // Returns null as M_RATIO does, so display text for this constant must come from the
            // summary overload.
            return null;
        }
    },
    PLAYER_NAME_ABBREVIATED("hud.statistics.playernameabbreviated", "PN", HUDScale.NONE, StatisticCategory.SUMMARY) {
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            // There is no numeric value: the result is NaN for every input and never depends on
            // stats, hand or sharkScope.
            return Double.NaN;
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // StringUtils.left keeps at most the first three characters, so "abcdef" becomes "abc"
            // and "ab" stays "ab". StringUtils.left returns null for a null name.
            // summary.getPlayer() is not null-checked.
            return summary == null ? "" : StringUtils.left(summary.getPlayer().getName(), 3);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // Returns null from the record form, since a name is read only from a PlayerHudSummary
            // here.
            return null;
        }
    },
    //sharkScope
    SS_ABILITY("hud.statistics.ability", "Ab", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // Each SHARKSCOPE-category constant looks up its SharkScopeStatisticMapping with
        // forStatistic(this) on every call, where this is the constant itself, and asks that
        // mapping for the value. stats and hand are not read, so only sharkScope affects the
        // result.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            // The summary form hands the whole PlayerHudSummary to valueFor instead of unpacking
            // it, and ignores the hand argument.
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // Text also comes from the mapping, via stringFor(summary), so the three flags make no
            // difference; the formatting rules for these constants live in
            // SharkScopeStatisticMapping.
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // Returns null, so text for this constant is available only from the summary overload
            // above.
            return null;
        }
    },
    SS_ACTIVE_DAYS("hud.statistics.activedaycount", "Ad", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // Delegates in the same way as SS_ABILITY. Its HUDScale.INTEGER is reported only through
        // getScale, so how many decimals the text shows is decided by stringFor in the mapping,
        // not by the scale.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        // This override gives the mapping the whole summary. The inherited form would instead
        // forward summary.getSharkScope() to the getValue above, which is a different path into
        // the mapping.
        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_AV_ENTRANTS("hud.statistics.aventrants", "Ae", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // Neither getValue form reads stats, so a null record is fine for the value. getColor
        // still calls stats.getCount, so coloring this constant needs a record.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_AV_GAMES_PER_DAY("hud.statistics.avgamesperday", "Ag", HUDScale.DECIMAL, StatisticCategory.SHARKSCOPE) {
        // Declared with HUDScale.DECIMAL, so getScale reports it as a fractional number even
        // though its text comes from the mapping.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // optionalPercent, adjusted and showCounts are all dropped; the mapping alone decides
            // the text, so the count view that ratio constants have does not exist here.
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_AV_PROFIT("hud.statistics.avprofit", "Ap", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        // HUDScale.CURRENCY, as for the other profit, stake and streak constants in this group;
        // the number itself is whatever valueFor returns for this constant.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_AV_ROI("hud.statistics.avroi", "Ar", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        // Declared with HUDScale.PERCENTAGE, but its text bypasses optionalPercentFormat, which
        // only the default apply uses, so optionalPercent cannot add or remove a percent sign
        // here.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_AV_STAKE("hud.statistics.avstake", "As", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        // forStatistic(this) is called every time rather than stored in a field, so the mapping
        // for a constant is looked up again on each value or text request.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_BEST_100_STREAK("hud.statistics.best100streakavprofit", "B1", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        // sharkScope is passed to valueFor exactly as received; any handling of a null value for a
        // player without lookup data happens inside SharkScopeStatisticMapping.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_BEST_500_STREAK("hud.statistics.best500streakavprofit", "B5", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        // Differs from SS_BEST_100_STREAK only in its key, abbreviation and mapping entry; the
        // entry is chosen by the constant passed as this.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_BREAK_EVEN_DAYS("hud.statistics.breakevendays", "Be", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // Inside a constant body, this is that constant, so SS_BREAK_EVEN_DAYS asks for its own
        // mapping entry; a new constant that copies this body gets whatever forStatistic returns
        // for the new constant.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_CASHES("hud.statistics.cashes", "Ca", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        // Its scale is HUDScale.CURRENCY, which getScale returns to callers, while the value and
        // its text come unchanged from the mapping.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_COUNT("hud.statistics.count", "Co", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // isPositional is false here, as for every constant built with the four-argument
        // constructor, which passes false down the chain.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_ENTRIES("hud.statistics.entries", "Entrs", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // Its abbreviation "Entrs" has five characters, longer than the two-letter labels next to
        // it; getAbbreviation and getAbbreviationWithText return it unchanged.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_FINISHES_EARLY("hud.statistics.finshesearly", "Fe", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        // toString uses the resource key exactly as written when it looks up the label, so the key
        // must match the message bundle letter for letter.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_FINISHES_EARLY_MIDDLE("hud.statistics.finshesearlymiddle", "Fem", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        // Each finish-range constant here carries HUDScale.PERCENTAGE and its own mapping entry;
        // nothing in this enum combines the values or checks them against each other.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_FINISHES_LATE("hud.statistics.finsheslate", "Fl", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        // As in the rest of the group, the summary form of getValue ignores its hand argument, so
        // it returns the same number whichever hand the caller passes.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_FINISHES_MIDDLE("hud.statistics.finshesmiddle", "Fm", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        // The summary is passed to stringFor with no null check here, whereas
        // PLAYER_NAME_ABBREVIATED, M_RATIO and BB_REMAINING return an empty string for a null
        // summary.
        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_FINISHES_MIDDLE_LATE("hud.statistics.finshesmiddlelate", "Fml", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        // Because the record overload returns null, callers must use the summary overload above,
        // which replaces the default apply(summary, ...) that would forward into this null path.
        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_FIRST_GAME_DATE("hud.statistics.firstgamedate", "FG", HUDScale.TIMESTAMP, StatisticCategory.SHARKSCOPE) {
        // HUDScale.TIMESTAMP: getValue still returns a double, so a date travels as a number, and
        // its text form comes from stringFor.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_ITM("hud.statistics.itm", "ITM", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        // getByCategory(StatisticCategory.SHARKSCOPE) lists this constant in its declared place,
        // after SS_FIRST_GAME_DATE and before SS_LAST_GAME_DATE.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_LAST_GAME_DATE("hud.statistics.lastgamedate", "LG", HUDScale.TIMESTAMP, StatisticCategory.SHARKSCOPE) {
        // Shares the TIMESTAMP scale with SS_FIRST_GAME_DATE; nothing in this enum relates or
        // orders the two values.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_LOSING_DAYS("hud.statistics.losingdays", "Ld", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // getColor is inherited, so the color for this constant also depends on the record's
        // TIMES_SEEN count, not on any count from the mapping.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },

    SS_MAXLOSINGSTREAK("hud.statistics.maxlosingstreak", "Ls", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // getNumerator and getDenominator return null for this and every other SHARKSCOPE
        // constant, so code that builds count views from facts has to skip them.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_MAXCASHINGSTREAK("hud.statistics.maxcashingstreak", "Mc", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // toString gives only the translated key here, because the four-argument constructor sets
        // neither a position nor a street.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_MAXWINNINGSTREAK("hud.statistics.maxwinningstreak", "Mw", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // Two entry points reach the mapping: valueFor(summary) from the summary form and
        // valueFor(sharkScope) from the record form. The method a caller uses decides which
        // mapping method computes the number.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_MOSTGAMESINDAY("hud.statistics.mostgamesinday", "Mg", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_PROFIT("hud.statistics.profit", "Pr", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        // Has the same CURRENCY scale as SS_AV_PROFIT; each has its own mapping entry, selected
        // through this.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_PTLBPOINTS("hud.statistics.ptlbpoints", "Ptl", HUDScale.DECIMAL, StatisticCategory.SHARKSCOPE) {
        // The second DECIMAL constant in the group, beside SS_AV_GAMES_PER_DAY; getAbbreviation
        // returns "Ptl" for it.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_RAKE("hud.statistics.rake", "Ra", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        // Has CURRENCY scale like SS_STAKE below; both go through the mapping and ignore stats.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_STAKE("hud.statistics.stake", "St", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_TOTALROI("hud.statistics.totalroi", "Troi", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        // Differs from SS_AV_ROI in its key, abbreviation and mapping entry; both are declared
        // PERCENTAGE.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_TOURNAMENTWINS("hud.statistics.tournamentwins", "Tw", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // Declared INTEGER; that declaration affects only what getScale reports, because text
        // comes from stringFor.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_TURBORATIO("hud.statistics.turboratio", "Tr", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        // Declared PERCENTAGE; this enum does not fix whether the mapping returns a fraction or a
        // whole-number percentage.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_WINNINGDAYS("hud.statistics.winningdays", "Wd", HUDScale.INTEGER, StatisticCategory.SHARKSCOPE) {
        // Along with SS_LOSING_DAYS and SS_BREAK_EVEN_DAYS this is one of three day-count
        // constants; nothing here checks that they add up to SS_ACTIVE_DAYS.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_WORST100STREAKAVPROFIT("hud.statistics.worst100streakavprofit", "W1", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        // The worst-streak counterpart of SS_BEST_100_STREAK: same CURRENCY scale and the same
        // delegation, with its own mapping entry.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_WORST500STREAKAVPROFIT("hud.statistics.worst500streakavprofit", "W5", HUDScale.CURRENCY, StatisticCategory.SHARKSCOPE) {
        // Pairs with SS_WORST100STREAKAVPROFIT in the same way that SS_BEST_500_STREAK pairs with
        // SS_BEST_100_STREAK.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return null;
        }
    },
    SS_PERCENTFIELDBEATEN("hud.statistics.percentfieldbeaten", "%fb", HUDScale.PERCENTAGE, StatisticCategory.SHARKSCOPE) {
        // The last SHARKSCOPE constant. Its abbreviation "%fb" begins with a percent sign, which
        // getAbbreviation and getAbbreviationWithText return as it is; used as a format pattern,
        // the % would be read as a format specifier.
        @Override public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(sharkScope);
        }

        @Override public double getValue(PlayerHudSummary summary, Hand hand) {
            return SharkScopeStatisticMapping.forStatistic(this).valueFor(summary);
        }

        @Override public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            return SharkScopeStatisticMapping.forStatistic(this).stringFor(summary);
        }

        @Override public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
            // Returns null, like every record-form apply in this group.
            return null;
        }
    },

    CHECK_FOLDED_PERCENTAGE("hud.statistics.checkfolded", "CF", HandPlayerFact.CHECK_FOLDED, HandPlayerFact.CHECK_FOLDED_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_FOLDED, false),
    CHECK_FOLDED_FLOP_PERCENTAGE("hud.statistics.checkfolded", null, Street.FLOP, "CF_F", HandPlayerFact.CHECK_FOLDED_FLOP, HandPlayerFact.CHECK_FOLDED_FLOP_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_FOLDED, false),
    CHECK_FOLDED_TURN_PERCENTAGE("hud.statistics.checkfolded", null, Street.TURN, "CF_T", HandPlayerFact.CHECK_FOLDED_TURN, HandPlayerFact.CHECK_FOLDED_TURN_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_FOLDED, false),
    CHECK_FOLDED_RIVER_PERCENTAGE("hud.statistics.checkfolded", null, Street.RIVER, "CF_R", HandPlayerFact.CHECK_FOLDED_RIVER, HandPlayerFact.CHECK_FOLDED_RIVER_OPPORTUNITY, HUDScale.PERCENTAGE, StatisticCategory.CHECK_FOLDED, false),
    WON_WHEN_SAW_FLOP("hud.statistics.wonwhensawflop", "WWSF", HandPlayerFact.WON_WHEN_SAW_FLOP, HandPlayerFact.FLOP_SEEN, HUDScale.PERCENTAGE, StatisticCategory.SHOWDOWN, false);

    // The message key passed to Messages2.getMessage on every toString call. Positional and street
    // variants share their base constant's key and differ only in the suffix that toString adds.
    private final String resourceKey;
    // The short label returned by getAbbreviation; NONE's label is empty, and nothing here
    // requires labels to differ between constants.
    private final String abbreviation;
    // The fact counted as the numerator of the default ratio. It is null for NONE and for
    // constants built with the four-argument constructor, and each of those overrides the
    // record-based getValue and apply.
    private final HandPlayerFact numerator;
    // The fact used as the ratio's base. For example VOLUNTARILY_PUT_MONEY_IN_POT uses SAT_IN
    // while its _BB variant uses SAT_IN_BB, so each positional variant has its own matching
    // per-position base fact.
    private final HandPlayerFact denominator;
    // Read only by getScale; none of the formatting in this enum reads it, so changing a scale
    // alone does not change the text from apply.
    private final HUDScale scale;
    // The filter key for getByCategory. Every constant sets one, so a null category finds nothing.
    private final StatisticCategory category;
    // The flag returned by isPositional. In the constants above it is true exactly for those given
    // a PositionGroupings value, while street variants such as AGGRESSION_FREQUENCY_FLOP keep it
    // false.
    private final boolean positional;
    // The suffix text appended by toString. It is null unless the nine-argument constructor
    // received one, and it takes precedence over street.
    private final String position;
    // The street whose lower-cased name toString appends when no position is set; it is null for
    // each constant that did not pass one.
    private final Street street;

    // Builds a new EnumSet on every call, so callers may add or remove members without affecting
    // later calls. The set holds VOLUNTARILY_PUT_MONEY_IN_POT and its six position variants and
    // iterates in declaration order.
    static public EnumSet<HUDStatistic> getVpipSet(){
        return EnumSet.of(VOLUNTARILY_PUT_MONEY_IN_POT,VOLUNTARILY_PUT_MONEY_IN_POT_BB,VOLUNTARILY_PUT_MONEY_IN_POT_SB,
            VOLUNTARILY_PUT_MONEY_IN_POT_BTN,VOLUNTARILY_PUT_MONEY_IN_POT_CO,VOLUNTARILY_PUT_MONEY_IN_POT_MP,VOLUNTARILY_PUT_MONEY_IN_POT_EP);
    }

    // Built the same way as getVpipSet, for PREFLOP_RAISED_PERCENTAGE plus its BB, SB, BTN, CO, MP
    // and EP variants: seven members, newly allocated on each call.
    static public EnumSet<HUDStatistic> getPfrSet(){
        return EnumSet.of(PREFLOP_RAISED_PERCENTAGE,PREFLOP_RAISED_PERCENTAGE_BB,PREFLOP_RAISED_PERCENTAGE_SB,
            PREFLOP_RAISED_PERCENTAGE_BTN,PREFLOP_RAISED_PERCENTAGE_CO,PREFLOP_RAISED_PERCENTAGE_MP,PREFLOP_RAISED_PERCENTAGE_EP);
    }

    // Groups AGGRESSION_FREQUENCY with its three street variants. AGGRESSION_FACTOR is in
    // StatisticCategory.AGGRESSION too but is left out, so this set differs from
    // getByCategory(StatisticCategory.AGGRESSION).
    static public EnumSet<HUDStatistic> getAggressionSet(){
        return EnumSet.of(AGGRESSION_FREQUENCY,AGGRESSION_FREQUENCY_FLOP,AGGRESSION_FREQUENCY_TURN,AGGRESSION_FREQUENCY_RIVER);
    }

    // Scans values() in declaration order and collects the matches into a new mutable ArrayList,
    // which is empty when nothing matches. For example, getByCategory(StatisticCategory.SHOWDOWN)
    // returns WENT_TO_SHOWDOWN, WON_AT_SHOWDOWN, WON_WITHOUT_SHOWDOWN and then WON_WHEN_SAW_FLOP;
    // the last one is included because it is declared with SHOWDOWN even though it sits after the
    // CHECK_FOLDED group.
    public static List<HUDStatistic> getByCategory(StatisticCategory category) {
        List<HUDStatistic> matches = new ArrayList<>();
        // values() returns a fresh copy of the constant array on each call, so every lookup costs
        // one array copy plus one pass.
        for (HUDStatistic statistic : HUDStatistic.values()) {
            // == compares references, so the argument must be the same StatisticCategory object
            // the constant was built with, and a null argument matches no constant.
            if (statistic.getCategory() == category) {
                matches.add(statistic);
            }
        }
        return matches;
    }

    // The constructor for constants without a position or street: it forwards null for both, so
    // toString shows the bare translated name. The facts may be null, as NONE passes them.
    HUDStatistic(String resourceKey, String abbreviation, @Nullable HandPlayerFact numerator, @Nullable HandPlayerFact denominator, HUDScale scale, StatisticCategory category, boolean positional) {
        // Delegating keeps every field assignment in the nine-argument constructor below, the one
        // place where each constant's fields are set.
        this(resourceKey, null, null, abbreviation, numerator, denominator, scale, category, positional);
    }

    // The full constructor, where every other constructor ends. The argument order is position,
    // street, then abbreviation, so a positional constant passes (key, position, null,
    // abbreviation, ...) and a street constant passes (key, null, street, abbreviation, ...).
    HUDStatistic(String resourceKey, String position, Street street, String abbreviation, @Nullable HandPlayerFact numerator, @Nullable HandPlayerFact denominator, HUDScale scale, StatisticCategory category, boolean positional) {
        this.resourceKey = resourceKey;
        this.abbreviation = abbreviation;
        this.numerator = numerator;
        this.denominator = denominator;
        this.scale = scale;
        this.category = category;
        // positional is stored as given and is not derived from position, so the two stay in step
        // only through the constant declarations.
        this.positional = positional;
        this.position = position;
        this.street = street;
    }

    // The constructor for constants with no facts that are not positional. It passes nulls down
    // the chain, so the default getValue would call getRatio with two null facts; each constant
    // built this way overrides getValue.
    HUDStatistic(String resourceKey, String abbreviation, HUDScale scale, StatisticCategory category) {
        this(resourceKey, abbreviation, null, null, scale, category, false);
    }

    // Builds the display name by translating resourceKey and adding a suffix: the position text
    // when it is set, otherwise the lower-cased street name, otherwise nothing. For example,
    // AGGRESSION_FREQUENCY_TURN shares its key with AGGRESSION_FREQUENCY; if Street.TURN's
    // toString is "TURN", the result is the translated text followed by " turn".
    public String toString() {
        // Position is tested first, so a constant given both a position and a street would show
        // only the position.
        if (position != null) {
            return Messages2.getMessage(resourceKey) + " " + position;
        } else if (street != null) {
            // toLowerCase() without a Locale follows the JVM's default locale.
            return Messages2.getMessage(resourceKey) + " " + street.toString().toLowerCase();
        } else {
            return Messages2.getMessage(resourceKey);
        }
    }

    // An alias for toString, so it also asks Messages2 for the translation on each call.
    public String getText() {
        return toString();
    }

    public StatisticCategory getCategory() {
        return category;
    }

    // The default for ratio constants: it asks the record for the ratio of the two facts and
    // ignores hand and sharkScope, so stats must be non-null. Facts can chain: WENT_TO_SHOWDOWN
    // uses FLOP_SEEN as its denominator while WON_AT_SHOWDOWN uses WENT_TO_SHOWDOWN, so how
    // WENT_TO_SHOWDOWN is counted affects both statistics.
    public double getValue(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
        return stats.getRatio(getNumerator(), getDenominator());
    }

    // Unpacks the summary's statistics and SharkScopePlayerInfo but takes the hand from the
    // argument, not from summary.getHand(). M_RATIO and the SHARKSCOPE constants override this
    // form, while BB_REMAINING uses it.
    public double getValue(PlayerHudSummary summary, Hand hand) {
        return getValue(summary.getStatistics(), hand, summary.getSharkScope());
    }

    // Turns a ratio constant into text. The null check runs first, and then showCounts takes
    // priority over adjusted, so when showCounts is true the adjusted flag is never read. With
    // showCounts false and adjusted true the value comes from getAdjustedRatio; with both false it
    // comes from getRatio; either value then goes through optionalPercentFormat(optionalPercent).
    public String apply(StatisticsRecord stats, boolean optionalPercent, boolean adjusted, boolean showCounts) {
        if (stats == null) {
            return "";
        }
        // The count view needs both facts; a constant missing either one gets "--" here instead of
        // passing a null fact to formatCounts.
        if (showCounts) {
            if (getNumerator() != null && getDenominator() != null) {
                return stats.formatCounts(getNumerator(), getDenominator());
            } else {
                return "--";
            }
        } else {
            double value;
            // adjusted selects getAdjustedRatio over getRatio; both take the same two facts, and
            // the ratio branch makes no null check on them.
            if (adjusted) {
                value = stats.getAdjustedRatio(getNumerator(), getDenominator());
            } else {
                value = stats.getRatio(getNumerator(), getDenominator());
            }
            // optionalPercent only chooses the formatter; the value is the same either way.
            return NumberFormats.optionalPercentFormat(optionalPercent).format(value);
        }
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    // Null for constants built without facts, so callers must check it before use, as apply does
    // before formatCounts.
    public HandPlayerFact getNumerator() {
        return numerator;
    }

    // Same null rule as getNumerator; the two are null together for every constant declared above.
    public HandPlayerFact getDenominator() {
        return denominator;
    }

    // The default for summary-based text: it forwards the summary's statistics and drops its hand
    // and SharkScopePlayerInfo, and constants that need those override this overload. A null
    // summary throws NullPointerException, unlike the record form, which returns "" for a null
    // record.
    public String apply(PlayerHudSummary summary, boolean optionalPercent, boolean adjusted, boolean showCounts) {
        return apply(summary.getStatistics(), optionalPercent, adjusted, showCounts);
    }

    // The only place in this enum that reads the scale field.
    public HUDScale getScale() {
        return scale;
    }

    // Matches a non-null position for each constant declared above, though the two are stored
    // separately.
    public boolean isPositional() {
        return positional;
    }

    // Unpacks the summary into the three-argument form. The summary must be non-null, and so must
    // its statistics, because the other form calls stats.getCount.
    public @NotNull Color getColor(PlayerHudSummary summary) {
        return getColor(summary.getStatistics(), summary.getHand(), summary.getSharkScope());
    }

    // Reads the color-threshold preference, the configured rules and the default rule on every
    // call; nothing is cached here, so a changed preference applies to the next color lookup. The
    // sample count handed to StatisticColorizer is the record's TIMES_SEEN count, even for
    // constants whose value comes from a hand or from SharkScopePlayerInfo.
    public @NotNull Color getColor(StatisticsRecord stats, Hand hand, SharkScopePlayerInfo sharkScope) {
        int colorThreshold = Preferences.getInt(UserDefaults.COLOR_THRESHOLD);
        ImmutableList thresholds = ColorRuleSettings.getRules();
        StatisticSet statisticSet = ColorRuleSettings.getDefaultRule();
        // Passes this together with the same stats, hand and sharkScope, and the color comes from
        // StatisticColorizer.colorFor; this method computes no value of its own.
        return StatisticColorizer.colorFor(stats.getCount(HandPlayerFact.TIMES_SEEN), this, colorThreshold, thresholds, statisticSet, stats, hand, sharkScope);
    }

    // Joins the abbreviation and the translated name with ": ", so VOLUNTARILY_PUT_MONEY_IN_POT
    // gives "VPiP: " followed by its text. For NONE the abbreviation is empty, so the result
    // starts with ": ".
    public String getAbbreviationWithText() {
        return getAbbreviation() + ": " + getText();
    }
}
