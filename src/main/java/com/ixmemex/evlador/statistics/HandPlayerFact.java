/*
 * Decides which yes-or-no poker statistics hold for one player in one parsed hand, and maps each
 * statistic to a single bit of a packed long column named factspacked1, factspacked2 and so on,
 * with 64 facts per column. Each constant's calculate receives the HandPlayerSummary plus the
 * EnumSet of facts already found true. Many constants build on earlier ones: an opportunity fact
 * gates its matching action fact, a positional split adds a seat test, and a combined fact ORs the
 * per-street or per-seat ones. The action analysis is split between helper classes such as
 * ThreeBetStats, PostflopStats, DonkBetUtils and InitiativeUtils and the private static scans
 * after the constant list. The constructor derives the column number, mask and upper-case column
 * name once per constant, and toBitFieldDatabaseColumn, getDescription and
 * findByDatabaseColumnName serve those values to database and display code.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.translations.Translations;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One value per statistic that can hold for a player in a hand. Each constant carries a
 * translation key, an optional position label, a database column name and a fixed bit number in
 * the packed fact columns. The bit numbers define the stored layout, so every constant needs its
 * own bit, and existing bits must keep their value. calculate may read only facts declared above
 * the constant. A caller that fills the set in declaration order then sees every dependency
 * already decided.
 */
public enum HandPlayerFact implements VersionedStatistic {

    /**
     * True for every hand a player appears in, so it serves as the denominator for counts over all
     * hands seen.
     */
    TIMES_SEEN("basicstatistic.handsplayed", "times_seen", 0) {
        // Ignores both arguments, so a player flagged as sitting out still gets this fact; SAT_IN
        // is what separates those cases. Bit 0 gives fieldMask 1 in factspacked1.
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // always true
            return true;
        }
    },

    /**
     * Bit 1 lands in factspacked1 with fieldMask 2. The six SAT_IN positional splits read this
     * fact from the set, and so does FLOP_SEEN, which many postflop facts in turn depend on.
     */
    SAT_IN("basicstatistic.satin", "sat_in", 1) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Finds this player's seat entry to read the sitting-out flag.
            for (SeatPlayer seatPlayer : handPlayerSummary.getHandSummary().getSeatPlayer()) {
                // The first seat whose player equals the summary's player decides the result, and
                // the match relies on Player.equals; if one player had two seat entries, the later
                // one would never be read.
                if (seatPlayer.getPlayer().equals(handPlayerSummary.getPlayer()))
                    return !seatPlayer.isSittingOut();
            }
            // A player with no seat entry is counted as sat in, not as sitting out.
            return true;
        }

    },

    /**
     * Built with the four-string constructor, so position holds BIG_BLIND_LABEL and
     * sinceMajorVersion is 8. Bit 2 gives fieldMask 4.
     */
    SAT_IN_BB("basicstatistic.satin", PositionGroupLabels.BIG_BLIND_LABEL, "times_seen_bb", 2) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Every positional sat-in fact requires SAT_IN, so a sitting-out player adds to no
            // position's count.
            return facts.contains(SAT_IN) && handPlayerSummary.getPosition() == Position.BIG_BLIND;
        }
    },

    /**
     * Small blind split of SAT_IN; bit 3 gives fieldMask 8 in factspacked1.
     */
    SAT_IN_SB("basicstatistic.satin", PositionGroupLabels.SMALL_BLIND_LABEL, "times_seen_sb", 3) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Position is an enum compared with ==, so a position of any other value, or a null
            // one, yields false here without an exception.
            return facts.contains(SAT_IN) && handPlayerSummary.getPosition() == Position.SMALL_BLIND;
        }
    },

    /**
     * Button split of SAT_IN; bit 4 gives fieldMask 16.
     */
    SAT_IN_BTN("basicstatistic.satin", PositionGroupLabels.BUTTON_LABEL, "times_seen_btn", 4) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // One position value can equal at most one of BIG_BLIND, SMALL_BLIND, BUTTON and
            // CUT_OFF, so at most one of these four fixed-seat splits holds for a player in a
            // hand.
            return facts.contains(SAT_IN) && handPlayerSummary.getPosition() == Position.BUTTON;
        }
    },

    /**
     * Cutoff split of SAT_IN; bit 5 gives fieldMask 32.
     */
    SAT_IN_CO("basicstatistic.satin", PositionGroupLabels.CUTOFF_LABEL, "times_seen_co", 5) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(SAT_IN) && handPlayerSummary.getPosition() == Position.CUT_OFF;
        }
    },

    /**
     * Bit 6 gives fieldMask 64. The position helper runs only when SAT_IN holds, because && stops
     * at the first false operand, so a sitting-out player never triggers the table size lookup.
     */
    SAT_IN_MP("basicstatistic.satin", PositionGroupLabels.MIDDLE_POSITION_LABEL, "times_seen_mp", 6) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Middle position depends on table size, so this asks the position with the table's
            // declared size rather than comparing to one constant.
            return facts.contains(SAT_IN) && HandPlayerFact.isInMiddlePosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Early position split of SAT_IN; bit 7 gives fieldMask 128 and completes the lowest byte of
     * factspacked1.
     */
    SAT_IN_EP("basicstatistic.satin", PositionGroupLabels.EARLY_POSITION_LABEL, "times_seen_ep", 7) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Early position depends on table size in the same way as middle position.
            return facts.contains(SAT_IN) && HandPlayerFact.isInEarlyPosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Bit 8 gives fieldMask 256. Only actions in getPreflopActions are examined, so money put in
     * on a later street can never make this fact true.
     */
    VPIP("basicstatistic.voluntarilyputinpot", "vpip", 8) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Both values are read once before the loop and reused for every action comparison.
            final HandSummary handSummary = handPlayerSummary.getHandSummary();
            final Player player = handPlayerSummary.getPlayer();
            // The raw List cast lets the element type be read as PlayerAction whatever the
            // declared type of the returned list.
            List<PlayerAction> playerActions = handSummary.getPreflopActions();
            // Actions are scanned in list order; an empty preflop list skips the loop entirely and
            // falls through to false.
            for (PlayerAction playerAction : playerActions) {
                // One voluntary money-in action is enough, so later preflop actions need not be
                // checked.
                if (isVoluntaryMoneyInAction(player, playerAction)) return true;
            }
            // Reached when no preflop action passed the type, owner and amount tests together.
            return false;
        }

        // Blind posts count only if their type is in VOLUNTARY_MONEY_IN_TYPES. A matching type
        // with a zero amount is not counted.
        private boolean isVoluntaryMoneyInAction(Player player, PlayerAction playerAction) {
            final PlayerActionType actionType = playerAction.getActionType();
            // All three tests must hold at once. Example: an action by another player fails the
            // owner test whatever its type and amount, and this player's own action with amount 0
            // fails the last test.
            return PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(actionType) && playerAction.getPlayer().equals(player) && playerAction.getAmount() > 0;
        }
    },

    /**
     * Unlike the SAT_IN splits, the positional VPIP splits do not test SAT_IN and rely on VPIP
     * alone. Bit 9 gives fieldMask 512.
     */
    VPIP_BB("basicstatistic.voluntarilyputinpot", PositionGroupLabels.BIG_BLIND_LABEL, "vpip_bb", 9) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Positional VPIP facts depend on VPIP, which must already be in the set.
            return Position.BIG_BLIND == handPlayerSummary.getPosition() && facts.contains(VPIP);
        }
    },

    /**
     * Small blind split of VPIP; bit 10 gives fieldMask 1024.
     */
    VPIP_SB("basicstatistic.voluntarilyputinpot", PositionGroupLabels.SMALL_BLIND_LABEL, "vpip_sb", 10) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The seat compare runs first here, while VPIP_MP and VPIP_EP check the set first;
            // with && and side-effect-free tests the result is the same either way.
            return Position.SMALL_BLIND == handPlayerSummary.getPosition() && facts.contains(VPIP);
        }
    },

    /**
     * Button split of VPIP; bit 11 gives fieldMask 2048.
     */
    VPIP_BTN("basicstatistic.voluntarilyputinpot", PositionGroupLabels.BUTTON_LABEL, "vpip_btn", 11) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BUTTON == handPlayerSummary.getPosition() && facts.contains(VPIP);
        }
    },

    /**
     * Cutoff split of VPIP; bit 12 gives fieldMask 4096.
     */
    VPIP_CO("basicstatistic.voluntarilyputinpot", PositionGroupLabels.CUTOFF_LABEL, "vpip_co", 12) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.CUT_OFF == handPlayerSummary.getPosition() && facts.contains(VPIP);
        }
    },

    /**
     * The middle position helper, and the table size lookup behind it, runs only when VPIP is
     * already in the set.
     */
    VPIP_MP("basicstatistic.voluntarilyputinpot", PositionGroupLabels.MIDDLE_POSITION_LABEL, "vpip_mp", 13) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Uses the same table-size-aware middle position test as SAT_IN_MP.
            return facts.contains(VPIP) && isInMiddlePosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Early position split of VPIP; bit 14 gives fieldMask 16384 in factspacked1.
     */
    VPIP_EP("basicstatistic.voluntarilyputinpot", PositionGroupLabels.EARLY_POSITION_LABEL, "vpip_ep", 14) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Uses the same table-size-aware early position test as SAT_IN_EP.
            return facts.contains(VPIP) && isInEarlyPosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Bit 15 gives fieldMask 32768. The six PFR splits and FOUR_BET_PREFLOP_OPPORTUNITY read this
     * fact from the set.
     */
    PREFLOP_RAISED("basicstatistic.raisedpreflop", "preflop_raise", 15) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            final HandSummary handSummary = handPlayerSummary.getHandSummary();
            final Player player = handPlayerSummary.getPlayer();
            List<PlayerAction> playerActions = handSummary.getPreflopActions();
            // The scan stops at the first qualifying raise or bet by this player, so later preflop
            // actions are never inspected.
            for (PlayerAction playerAction : playerActions) {
                if (isPreflopRaiseAction(player, playerAction)) return true;
            }
            // Reached when the player made no preflop BETS or RAISES_TO with a positive amount,
            // which includes a player with no preflop action at all.
            return false;
        }

        // Both RAISES_TO and BETS count as a preflop raise. Either needs a positive amount and
        // must belong to this player.
        private boolean isPreflopRaiseAction(Player player, PlayerAction playerAction) {
            final PlayerActionType actionType = playerAction.getActionType();
            // A CALLS fails this type test however large its amount, so calling a raise is not
            // counted as raising.
            return (actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS)
                    && playerAction.getPlayer().equals(player)
                    && playerAction.getAmount() > 0;
        }
    },

    /**
     * Bit 16 gives fieldMask 65536. Like the VPIP splits, the PFR splits do not test SAT_IN and
     * rely on PREFLOP_RAISED alone.
     */
    PFR_BB("basicstatistic.raisedpreflop", PositionGroupLabels.BIG_BLIND_LABEL, "pfr_bb", 16) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BIG_BLIND == handPlayerSummary.getPosition() && facts.contains(PREFLOP_RAISED);
        }
    },

    /**
     * Small blind split of PREFLOP_RAISED at bit 17, fieldMask 131072.
     */
    PFR_SB("basicstatistic.raisedpreflop", PositionGroupLabels.SMALL_BLIND_LABEL, "pfr_sb", 17) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.SMALL_BLIND == handPlayerSummary.getPosition() && facts.contains(PREFLOP_RAISED);
        }
    },

    /**
     * The column name for the button differs in pattern from the other positional raise columns,
     * but it is part of the stored layout and must stay as it is.
     */
    PFR_BTN("basicstatistic.raisedpreflop", PositionGroupLabels.BUTTON_LABEL, "pfr_sb_btn", 18) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BUTTON == handPlayerSummary.getPosition() && facts.contains(PREFLOP_RAISED);
        }
    },

    /**
     * Cutoff split of PREFLOP_RAISED; bit 19 gives fieldMask 524288.
     */
    PFR_CO("basicstatistic.raisedpreflop", PositionGroupLabels.CUTOFF_LABEL, "pfr_co", 19) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.CUT_OFF == handPlayerSummary.getPosition() && facts.contains(PREFLOP_RAISED);
        }
    },

    /**
     * Middle position split; the table-size helper runs only once PREFLOP_RAISED holds.
     */
    PFR_MP("basicstatistic.raisedpreflop", PositionGroupLabels.MIDDLE_POSITION_LABEL, "pfr_mp", 20) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(PREFLOP_RAISED) && isInMiddlePosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Early position split of PREFLOP_RAISED at bit 21, the last PFR split.
     */
    PFR_EP("basicstatistic.raisedpreflop", PositionGroupLabels.EARLY_POSITION_LABEL, "pfr_ep", 21) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(PREFLOP_RAISED) && isInEarlyPosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Bit 22. UNOPENED_PREFLOP_RAISED, the six UOPFR opportunity splits, the small blind, button
     * and cutoff steal opportunities and OPEN_SHOVE_OPPORTUNITY all read this fact from the set.
     */
    UNOPENED_PREFLOP_RAISED_OPPORTUNITY("basicstatistic.unopenedpreflopraiseopportunity", "unopened_preflop_raise_op", 22) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The opportunity to open-raise is the player being first to act voluntarily. The bet
            // itself is checked by the fact below.
            return PreflopEntryStats.isFirstToVoluntarilyAct(handPlayerSummary);
        }
    },

    /**
     * PREFLOP_RAISED is not read here; the aggression test comes from PreflopEntryStats, so this
     * fact and PREFLOP_RAISED are computed by different code.
     */
    UNOPENED_PREFLOP_RAISED("basicstatistic.unopenedpreflopraise", "unopened_preflop_raise", 23) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // An unopened raise needs both the opportunity and being the first aggressor preflop.
            return facts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY) && PreflopEntryStats.isFirstAggressorPreflop(handPlayerSummary);
        }
    },

    /**
     * Bit 24 gives fieldMask 16777216. Each UOPFR opportunity split pairs one seat test with the
     * general unopened raise opportunity.
     */
    UOPFR_OPPORTUNITY_BB("basicstatistic.unopenedpreflopraiseopportunity", PositionGroupLabels.BIG_BLIND_LABEL, "uopfr_opportunity_bb", 24) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BIG_BLIND == handPlayerSummary.getPosition() && facts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }
    },

    /**
     * Small blind split at bit 25; BLIND_STEAL_ATTEMPT_OPPORTUNITY_SB applies these same two tests
     * again under its own bit.
     */
    UOPFR_OPPORTUNITY_SB("basicstatistic.unopenedpreflopraiseopportunity", PositionGroupLabels.SMALL_BLIND_LABEL, "uopfr_opportunity_sb", 25) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.SMALL_BLIND == handPlayerSummary.getPosition() && facts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }
    },

    /**
     * Button split at bit 26; BLIND_STEAL_ATTEMPT_OPPORTUNITY_BTN applies these same two tests
     * again under its own bit.
     */
    UOPFR_OPPORTUNITY_BTN("basicstatistic.unopenedpreflopraiseopportunity", PositionGroupLabels.BUTTON_LABEL, "uopfr_opportunity_btn", 26) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BUTTON == handPlayerSummary.getPosition() && facts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }
    },

    /**
     * Cutoff split at bit 27; STEAL_ATTEMPT_OPPORTUNITY_CO applies these same two tests again
     * under its own bit.
     */
    UOPFR_OPPORTUNITY_CO("basicstatistic.unopenedpreflopraiseopportunity", PositionGroupLabels.CUTOFF_LABEL, "uopfr_opportunity_co", 27) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.CUT_OFF == handPlayerSummary.getPosition() && facts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }
    },

    /**
     * Middle position split at bit 28; the table-size helper runs only after the opportunity
     * holds.
     */
    UOPFR_OPPORTUNITY_MP("basicstatistic.unopenedpreflopraiseopportunity", PositionGroupLabels.MIDDLE_POSITION_LABEL, "uopfr_opportunity_mp", 28) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY) && isInMiddlePosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Early position split at bit 29.
     */
    UOPFR_OPPORTUNITY_EP("basicstatistic.unopenedpreflopraiseopportunity", PositionGroupLabels.EARLY_POSITION_LABEL, "uopfr_opportunity_ep", 29) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY) && isInEarlyPosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Bit 30 gives fieldMask 1073741824. The UOPFR action splits read UNOPENED_PREFLOP_RAISED,
     * which already includes the opportunity, so each implies its matching opportunity split.
     */
    UOPFR_BB("basicstatistic.unopenedpreflopraise", PositionGroupLabels.BIG_BLIND_LABEL, "uopfr_bb", 30) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BIG_BLIND == handPlayerSummary.getPosition() && facts.contains(UNOPENED_PREFLOP_RAISED);
        }
    },

    /**
     * Bit 31 gives fieldMask 2147483648, which no longer fits in an int; the 1L literal in the
     * constructor keeps the shift in long arithmetic so this bit stays positive.
     */
    UOPFR_SB("basicstatistic.unopenedpreflopraise", PositionGroupLabels.SMALL_BLIND_LABEL, "uopfr_sb", 31) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.SMALL_BLIND == handPlayerSummary.getPosition() && facts.contains(UNOPENED_PREFLOP_RAISED);
        }
    },

    /**
     * Button split of the unopened raise at bit 32.
     */
    UOPFR_BTN("basicstatistic.unopenedpreflopraise", PositionGroupLabels.BUTTON_LABEL, "uopfr_btn", 32) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BUTTON == handPlayerSummary.getPosition() && facts.contains(UNOPENED_PREFLOP_RAISED);
        }
    },

    /**
     * Cutoff split of the unopened raise at bit 33.
     */
    UOPFR_CO("basicstatistic.unopenedpreflopraise", PositionGroupLabels.CUTOFF_LABEL, "uopfr_co", 33) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.CUT_OFF == handPlayerSummary.getPosition() && facts.contains(UNOPENED_PREFLOP_RAISED);
        }
    },

    /**
     * Middle position split of the unopened raise at bit 34.
     */
    UOPFR_MP("basicstatistic.unopenedpreflopraise", PositionGroupLabels.MIDDLE_POSITION_LABEL, "uopfr_mp", 34) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(UNOPENED_PREFLOP_RAISED) && isInMiddlePosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Early position split of the unopened raise at bit 35.
     */
    UOPFR_EP("basicstatistic.unopenedpreflopraise", PositionGroupLabels.EARLY_POSITION_LABEL, "uopfr_ep", 35) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(UNOPENED_PREFLOP_RAISED) && isInEarlyPosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Bit 36. CALLED_PREFLOP_RAISE reads this fact, and the two CALLED_STEAL_ATTEMPT blind facts
     * read CALLED_PREFLOP_RAISE in turn.
     */
    CALLED_PREFLOP_RAISE_OPPORTUNITY("basicstatistic.hadopportunitytocallapreflopraise", "called_preflop_raise_op", 36) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Having the chance to call a raise means someone else raised before this player
            // acted.
            return PreflopRaiseResponses.wasRaisedByOthers(handPlayerSummary);
        }
    },
    /**
     * Bit 37 gives fieldMask 137438953472, well beyond the int range.
     */
    CALLED_PREFLOP_RAISE("basicstatistic.calledapreflopraise", "called_preflop_raise", 37) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A call counts only when the opportunity fact already holds.
            return facts.contains(CALLED_PREFLOP_RAISE_OPPORTUNITY) && PreflopRaiseResponses.calledRaise(handPlayerSummary);
        }
    },
    /**
     * Reads no earlier fact, so ThreeBetStats alone decides it. Its six seat splits and the
     * version 9 in-position and out-of-position three-bet opportunities read it from the set.
     */
    THREE_BET_PREFLOP_OPPORTUNITY("basicstatistic.hadopportunityto3betpreflop", "threebet_op", 38) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return ThreeBetStats.hasActionVsOpenRaise(handPlayerSummary);
        }
    },

    /**
     * Bit 39. The six three-bet splits, FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY, the three resteal
     * facts and the version 9 in-position and out-of-position three-bet facts read this fact.
     */
    THREE_BET_PREFLOP("basicstatistic.threebetpreflop", "threebet", 39) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A three-bet counts only when the player had a three-bet opportunity in this hand.
            return facts.contains(THREE_BET_PREFLOP_OPPORTUNITY) && ThreeBetStats.isThreeBettor(handPlayerSummary);
        }
    },

    /**
     * Bit 40. Each three-bet opportunity split pairs one seat test with
     * THREE_BET_PREFLOP_OPPORTUNITY.
     */
    THREE_BET_PREFLOP_OPPORTUNITY_BB("basicstatistic.hadopportunityto3betpreflop", PositionGroupLabels.BIG_BLIND_LABEL, "threebet_opportunity_bb", 40) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BIG_BLIND == handPlayerSummary.getPosition() && facts.contains(THREE_BET_PREFLOP_OPPORTUNITY);
        }
    },

    /**
     * Small blind three-bet opportunity at bit 41.
     */
    THREE_BET_PREFLOP_OPPORTUNITY_SB("basicstatistic.hadopportunityto3betpreflop", PositionGroupLabels.SMALL_BLIND_LABEL, "threebet_opportunity_sb", 41) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.SMALL_BLIND == handPlayerSummary.getPosition() && facts.contains(THREE_BET_PREFLOP_OPPORTUNITY);
        }
    },

    /**
     * Button three-bet opportunity at bit 42.
     */
    THREE_BET_PREFLOP_OPPORTUNITY_BTN("basicstatistic.hadopportunityto3betpreflop", PositionGroupLabels.BUTTON_LABEL, "threebet_opportunity_btn", 42) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BUTTON == handPlayerSummary.getPosition() && facts.contains(THREE_BET_PREFLOP_OPPORTUNITY);
        }
    },

    /**
     * Cutoff three-bet opportunity at bit 43.
     */
    THREE_BET_PREFLOP_OPPORTUNITY_CO("basicstatistic.hadopportunityto3betpreflop", PositionGroupLabels.CUTOFF_LABEL, "threebet_opportunity_co", 43) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.CUT_OFF == handPlayerSummary.getPosition() && facts.contains(THREE_BET_PREFLOP_OPPORTUNITY);
        }
    },

    /**
     * Middle position three-bet opportunity at bit 44; the helper runs only once the opportunity
     * holds.
     */
    THREE_BET_PREFLOP_OPPORTUNITY_MP("basicstatistic.hadopportunityto3betpreflop", PositionGroupLabels.MIDDLE_POSITION_LABEL, "threebet_opportunity_mp", 44) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(THREE_BET_PREFLOP_OPPORTUNITY) && isInMiddlePosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Early position three-bet opportunity at bit 45.
     */
    THREE_BET_PREFLOP_OPPORTUNITY_EP("basicstatistic.hadopportunityto3betpreflop", PositionGroupLabels.EARLY_POSITION_LABEL, "threebet_opportunity_ep", 45) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(THREE_BET_PREFLOP_OPPORTUNITY) && isInEarlyPosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Bit 46. The three-bet action splits read THREE_BET_PREFLOP, which already requires the
     * opportunity, so each implies its opportunity split.
     */
    THREE_BET_PREFLOP_BB("basicstatistic.threebetpreflop", PositionGroupLabels.BIG_BLIND_LABEL, "threebet_bb", 46) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BIG_BLIND == handPlayerSummary.getPosition() && facts.contains(THREE_BET_PREFLOP);
        }
    },

    /**
     * Small blind three-bet at bit 47.
     */
    THREE_BET_PREFLOP_SB("basicstatistic.threebetpreflop", PositionGroupLabels.SMALL_BLIND_LABEL, "threebet_sb", 47) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.SMALL_BLIND == handPlayerSummary.getPosition() && facts.contains(THREE_BET_PREFLOP);
        }
    },

    /**
     * Button three-bet at bit 48.
     */
    THREE_BET_PREFLOP_BTN("basicstatistic.threebetpreflop", PositionGroupLabels.BUTTON_LABEL, "threebet_btn", 48) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BUTTON == handPlayerSummary.getPosition() && facts.contains(THREE_BET_PREFLOP);
        }
    },

    /**
     * Cutoff three-bet at bit 49.
     */
    THREE_BET_PREFLOP_CO("basicstatistic.threebetpreflop", PositionGroupLabels.CUTOFF_LABEL, "threebet_co", 49) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.CUT_OFF == handPlayerSummary.getPosition() && facts.contains(THREE_BET_PREFLOP);
        }
    },

    /**
     * Middle position three-bet at bit 50.
     */
    THREE_BET_PREFLOP_MP("basicstatistic.threebetpreflop", PositionGroupLabels.MIDDLE_POSITION_LABEL, "threebet_mp", 50) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(THREE_BET_PREFLOP) && isInMiddlePosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Early position three-bet at bit 51.
     */
    THREE_BET_PREFLOP_EP("basicstatistic.threebetpreflop", PositionGroupLabels.EARLY_POSITION_LABEL, "threebet_ep", 51) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(THREE_BET_PREFLOP) && isInEarlyPosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Bit 52. FOUR_BET_PREFLOP, the six four-bet opportunity splits and, through them, the
     * four-bet action splits all chain back to this fact.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY("basicstatistic.hadopportunityto4betpreflop", "fourbet_op", 52) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A four-bet opportunity needs the player to have raised preflop and then faced a
            // three-bet.
            return facts.contains(PREFLOP_RAISED) && PreflopThreeBetFacts.facedThreeBetPreflop(handPlayerSummary);
        }
    },

    /**
     * Bit 53. The six four-bet action splits and FOLDED_TO_FIVE_BET_OPPORTUNITY read this fact
     * from the set.
     */
    FOUR_BET_PREFLOP("basicstatistic.fourbetpreflop", "fourbet", 53) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The four-bet itself is taken from isPreflopThreeBetter, scoped by the opportunity
            // fact.
            return facts.contains(FOUR_BET_PREFLOP_OPPORTUNITY) && PreflopThreeBetFacts.isPreflopThreeBetter(handPlayerSummary);
        }
    },

    /**
     * Big blind four-bet opportunity at bit 54.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY_BB("basicstatistic.hadopportunityto4betpreflop", PositionGroupLabels.BIG_BLIND_LABEL, "fourbet_opportunity_bb", 54) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BIG_BLIND == handPlayerSummary.getPosition() && facts.contains(FOUR_BET_PREFLOP_OPPORTUNITY);
        }
    },

    /**
     * Small blind four-bet opportunity at bit 55.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY_SB("basicstatistic.hadopportunityto4betpreflop", PositionGroupLabels.SMALL_BLIND_LABEL, "fourbet_opportunity_sb", 55) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.SMALL_BLIND == handPlayerSummary.getPosition() && facts.contains(FOUR_BET_PREFLOP_OPPORTUNITY);
        }
    },

    /**
     * Button four-bet opportunity at bit 56.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY_BTN("basicstatistic.hadopportunityto4betpreflop", PositionGroupLabels.BUTTON_LABEL, "fourbet_opportunity_btn", 56) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BUTTON == handPlayerSummary.getPosition() && facts.contains(FOUR_BET_PREFLOP_OPPORTUNITY);
        }
    },

    /**
     * Cutoff four-bet opportunity at bit 57.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY_CO("basicstatistic.hadopportunityto4betpreflop", PositionGroupLabels.CUTOFF_LABEL, "fourbet_opportunity_co", 57) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.CUT_OFF == handPlayerSummary.getPosition() && facts.contains(FOUR_BET_PREFLOP_OPPORTUNITY);
        }
    },

    /**
     * Middle position four-bet opportunity at bit 58.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY_MP("basicstatistic.hadopportunityto4betpreflop", PositionGroupLabels.MIDDLE_POSITION_LABEL, "fourbet_opportunity_mp", 58) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOUR_BET_PREFLOP_OPPORTUNITY) && isInMiddlePosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Early position four-bet opportunity at bit 59.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY_EP("basicstatistic.hadopportunityto4betpreflop", PositionGroupLabels.EARLY_POSITION_LABEL, "fourbet_opportunity_ep", 59) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOUR_BET_PREFLOP_OPPORTUNITY) && isInEarlyPosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Big blind four-bet at bit 60; it implies FOUR_BET_PREFLOP_OPPORTUNITY_BB because
     * FOUR_BET_PREFLOP requires the opportunity.
     */
    FOUR_BET_PREFLOP_BB("basicstatistic.fourbetpreflop", PositionGroupLabels.BIG_BLIND_LABEL, "fourbet_bb", 60) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BIG_BLIND == handPlayerSummary.getPosition() && facts.contains(FOUR_BET_PREFLOP);
        }
    },

    /**
     * Small blind four-bet at bit 61.
     */
    FOUR_BET_PREFLOP_SB("basicstatistic.fourbetpreflop", PositionGroupLabels.SMALL_BLIND_LABEL, "fourbet_sb", 61) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.SMALL_BLIND == handPlayerSummary.getPosition() && facts.contains(FOUR_BET_PREFLOP);
        }
    },

    /**
     * Button four-bet at bit 62.
     */
    FOUR_BET_PREFLOP_BTN("basicstatistic.fourbetpreflop", PositionGroupLabels.BUTTON_LABEL, "fourbet_btn", 62) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.BUTTON == handPlayerSummary.getPosition() && facts.contains(FOUR_BET_PREFLOP);
        }
    },

    /**
     * Bit 63 is the last of factspacked1; 1L << 63 sets the sign bit, so getFieldMask returns a
     * negative long, Long.MIN_VALUE.
     */
    FOUR_BET_PREFLOP_CO("basicstatistic.fourbetpreflop", PositionGroupLabels.CUTOFF_LABEL, "fourbet_co", 63) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return Position.CUT_OFF == handPlayerSummary.getPosition() && facts.contains(FOUR_BET_PREFLOP);
        }
    },

    /**
     * Bit 64 starts factspacked2: 64 / 64 + 1 gives column 2, and 64 % 64 gives a shift of 0, so
     * fieldMask is 1.
     */
    FOUR_BET_PREFLOP_MP("basicstatistic.fourbetpreflop", PositionGroupLabels.MIDDLE_POSITION_LABEL, "fourbet_mp", 64) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOUR_BET_PREFLOP) && isInMiddlePosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Bit 65 gives factspacked2 with fieldMask 2.
     */
    FOUR_BET_PREFLOP_EP("basicstatistic.fourbetpreflop", PositionGroupLabels.EARLY_POSITION_LABEL, "fourbet_ep", 65) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOUR_BET_PREFLOP) && isInEarlyPosition(handPlayerSummary.getHandSummary(), handPlayerSummary.getPosition());
        }
    },

    /**
     * Bit 66. FOLDED_TO_THREE_BET_IN_POSITION, the combined fold-to-three-bet opportunity and
     * CALLED_THREE_BET_IN_POSITION_OPPORTUNITY read this fact.
     */
    FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY("basicstatistic.hadopportunitytofoldto3betinposition", "folded_to_threebet_in_position_op", 66) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The player sits before the three-bettor in the action order, which is what this enum
            // counts as in position.
            return ThreeBetStats.isPositionBeforeThreeBettor(handPlayerSummary);
        }
    },

    /**
     * The same foldsToThreeBet test serves both position variants; only the opportunity fact in
     * front of it differs.
     */
    FOLDED_TO_THREE_BET_IN_POSITION("basicstatistic.foldedto3betinposition", "folded_to_threebet_in_position", 67) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY) && ThreeBetStats.foldsToThreeBet(handPlayerSummary);
        }
    },

    /**
     * Bit 68. FOLDED_TO_THREE_BET_OUT_OF_POSITION, the combined opportunity and
     * CALLED_THREE_BET_OUT_OF_POSITION_OPPORTUNITY read this fact.
     */
    FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.hadopportunitytofoldto3betoutofposition", "folded_to_threebet_out_of_position_op", 68) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The player sits after the three-bettor, which is counted as out of position.
            return ThreeBetStats.isPositionAfterThreeBettor(handPlayerSummary);
        }
    },

    /**
     * Bit 69 gives factspacked2 with fieldMask 32.
     */
    FOLDED_TO_THREE_BET_OUT_OF_POSITION("basicstatistic.foldedto3betoutofposition", "folded_to_threebet_out_of_position", 69) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY) && ThreeBetStats.foldsToThreeBet(handPlayerSummary);
        }
    },

    /**
     * Bit 70. The small blind and button fold-to-resteal opportunities and
     * CALLED_THREE_BET_OPPORTUNITY read this combined fact.
     */
    FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY("basicstatistic.hadopportunitytofoldto3betpreflop", "folded_to_threebet_op", 70) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The overall fold-to-three-bet opportunity is the union of the in-position and
            // out-of-position cases.
            return facts.contains(FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY) || facts.contains(FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY);
        }
    },

    /**
     * Each of the two fold facts already requires its own position opportunity, so this fact
     * implies FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY.
     */
    FOLDED_TO_PREFLOP_THREE_BET("basicstatistic.foldedto3betpreflop", "folded_to_threebet", 71) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_THREE_BET_IN_POSITION) || facts.contains(FOLDED_TO_THREE_BET_OUT_OF_POSITION);
        }
    },

    /**
     * Bit 72 gives factspacked2 with 72 % 64 = 8, so fieldMask is 256.
     */
    FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY("basicstatistic.hadopportunitytofoldto4betpreflop", "folded_to_fourbet_op", 72) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Facing a four-bet only counts for a player who three-bet first.
            return facts.contains(THREE_BET_PREFLOP) && PreflopThreeBetFacts.facedPreflopFourBet(handPlayerSummary);
        }
    },

    /**
     * Bit 73. PreflopThreeBetFacts is asked about the fold only after the four-bet opportunity
     * holds.
     */
    FOLDED_TO_PREFLOP_FOUR_BET("basicstatistic.foldedto4betpreflop", "folded_to_fourbet", 73) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY) && PreflopThreeBetFacts.foldedToPreflopFourBet(handPlayerSummary);
        }
    },

    /**
     * Bit 74. Reads no earlier fact; FACING_STEAL_ATTEMPT two constants later combines it with the
     * small blind case.
     */
    FACING_STEAL_ATTEMPT_BIG_BLIND("basicstatistic.facingstealattemptbigblind", "facing_steal_attempt_bb", 74) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The position argument selects which blind must have faced the steal.
            return PreflopPositionStats.isBlindOrButtonPosition(handPlayerSummary, Position.BIG_BLIND);
        }
    },

    /**
     * Small blind counterpart at bit 75, using the same helper with the other Position value.
     */
    FACING_STEAL_ATTEMPT_SMALL_BLIND("basicstatistic.facingstealattemptsmallblind", "facing_steal_attempt_sb", 75) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return PreflopPositionStats.isBlindOrButtonPosition(handPlayerSummary, Position.SMALL_BLIND);
        }
    },

    /**
     * Bit 76. RESTEAL_ATTEMPT and both blind resteal splits read this combined fact.
     */
    FACING_STEAL_ATTEMPT("basicstatistic.facingstealattempt", "facing_steal_attempt", 76) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_STEAL_ATTEMPT_BIG_BLIND) || facts.contains(FACING_STEAL_ATTEMPT_SMALL_BLIND);
        }
    },

    /**
     * Bit 77. Because the facing fact is a parameter, the one helper serves both the big blind and
     * the small blind fold facts.
     */
    FOLDED_TO_STEAL_ATTEMPT_BIG_BLIND("basicstatistic.foldedthebigblindastealattempt", "folded_to_steal_attempt_bb", 77) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The facing fact is passed in so the helper can require that the opportunity held.
            return PreflopPositionStats.foldedPreflopWithFact(handPlayerSummary, facts, FACING_STEAL_ATTEMPT_BIG_BLIND);
        }
    },

    /**
     * Bit 78; the same helper as the big blind case, scoped by FACING_STEAL_ATTEMPT_SMALL_BLIND.
     */
    FOLDED_TO_STEAL_ATTEMPT_SMALL_BLIND("basicstatistic.foldedSmallBlindToStealAttempt", "folded_to_steal_attempt_sb", 78) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return PreflopPositionStats.foldedPreflopWithFact(handPlayerSummary, facts, FACING_STEAL_ATTEMPT_SMALL_BLIND);
        }
    },

    /**
     * Bit 79 ORs the two blind fold facts.
     */
    FOLDED_TO_STEAL_ATTEMPT("basicstatistic.foldedtostealattempt", "folded_to_steal_attempt", 79) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_STEAL_ATTEMPT_BIG_BLIND) || facts.contains(FOLDED_TO_STEAL_ATTEMPT_SMALL_BLIND);
        }
    },

    /**
     * Bit 80. Both facts it reads are set earlier: CALLED_PREFLOP_RAISE at bit 37 and the big
     * blind facing fact at bit 74.
     */
    CALLED_STEAL_ATTEMPT_BIG_BLIND("basicstatistic.calledstealbigblind", "called_steal_attempt_bb", 80) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A call of a steal is any called preflop raise while the player faced a steal from
            // this blind.
            return facts.contains(FACING_STEAL_ATTEMPT_BIG_BLIND) && facts.contains(CALLED_PREFLOP_RAISE);
        }
    },

    /**
     * Small blind counterpart of the steal call at bit 81.
     */
    CALLED_STEAL_ATTEMPT_SMALL_BLIND("basicstatistic.calledstealsmallblind", "called_steal_attempt_sb", 81) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_STEAL_ATTEMPT_SMALL_BLIND) && facts.contains(CALLED_PREFLOP_RAISE);
        }
    },

    /**
     * Bit 82 gives factspacked2 with fieldMask 1L << 18.
     */
    CALLED_STEAL_ATTEMPT("basicstatistic.calledsteal", "called_steal_attempt", 82) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CALLED_STEAL_ATTEMPT_BIG_BLIND) || facts.contains(CALLED_STEAL_ATTEMPT_SMALL_BLIND);
        }
    },

    /**
     * Bit 83. BLIND_STEAL_ATTEMPT_SB and the combined BLIND_STEAL_ATTEMPT_OPPORTUNITY read this
     * fact.
     */
    BLIND_STEAL_ATTEMPT_OPPORTUNITY_SB("basicstatistic.hadopportunitytomakeablindstealattemptfromsmallblind", "steal_attempt_sb_op", 83) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A blind steal opportunity from the small blind is an unopened raise opportunity
            // while sitting in the small blind.
            return handPlayerSummary.getPosition() == Position.SMALL_BLIND && facts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }
    },

    /**
     * Requires UNOPENED_PREFLOP_RAISED on top of the seat opportunity, so the steal attempt is the
     * open raise itself made from the small blind.
     */
    BLIND_STEAL_ATTEMPT_SB("basicstatistic.madeablindstealattemptfromsmallblind", "steal_attempt_sb", 84) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(BLIND_STEAL_ATTEMPT_OPPORTUNITY_SB) && facts.contains(UNOPENED_PREFLOP_RAISED);
        }
    },

    /**
     * Bit 85. BLIND_STEAL_ATTEMPT_BTN and the combined BLIND_STEAL_ATTEMPT_OPPORTUNITY read this
     * fact.
     */
    BLIND_STEAL_ATTEMPT_OPPORTUNITY_BTN("basicstatistic.hadopportunitytomakeablindstealattemptfrombutton", "steal_attempt_btn_op", 85) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The button steal opportunity follows the same rule as the small blind case.
            return handPlayerSummary.getPosition() == Position.BUTTON && facts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }
    },

    /**
     * Button counterpart of BLIND_STEAL_ATTEMPT_SB at bit 86.
     */
    BLIND_STEAL_ATTEMPT_BTN("basicstatistic.madeablindstealattemptfrombutton", "steal_attempt_btn", 86) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(BLIND_STEAL_ATTEMPT_OPPORTUNITY_BTN) && facts.contains(UNOPENED_PREFLOP_RAISED);
        }
    },

    /**
     * Bit 87. LATE_STEAL_ATTEMPT_OPPORTUNITY later adds the cutoff case on top of this union.
     */
    BLIND_STEAL_ATTEMPT_OPPORTUNITY("basicstatistic.hadopportunitytomakeablindstealattempt", "steal_attempt_op", 87) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(BLIND_STEAL_ATTEMPT_OPPORTUNITY_SB) || facts.contains(BLIND_STEAL_ATTEMPT_OPPORTUNITY_BTN);
        }
    },

    /**
     * Bit 88. STEAL_SUCCEEDED, STEAL_FOLDED, LATE_STEAL_ATTEMPT and the two seat fold-to-resteal
     * opportunities read this fact.
     */
    BLIND_STEAL_ATTEMPT("basicstatistic.madeablindstealattempt", "steal_attempt", 88) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(BLIND_STEAL_ATTEMPT_SB) || facts.contains(BLIND_STEAL_ATTEMPT_BTN);
        }
    },

    /**
     * Bit 89. Unlike the two blind splits after it, this fact has no seat test.
     */
    RESTEAL_ATTEMPT("basicstatistic.restealattempt", "raised_steal_attempt", 89) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A resteal is a three-bet made while facing a steal attempt from either blind.
            return facts.contains(FACING_STEAL_ATTEMPT) && facts.contains(THREE_BET_PREFLOP);
        }
    },

    /**
     * Adds the player's own seat to the two conditions of RESTEAL_ATTEMPT instead of reading
     * RESTEAL_ATTEMPT from the set; the result is the same either way.
     */
    RESTEAL_ATTEMPT_BIG_BLIND("basicstatistic.restealattemptbigblind", "raised_steal_attempt_bb", 90) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return handPlayerSummary.getPosition() == Position.BIG_BLIND && facts.contains(FACING_STEAL_ATTEMPT) && facts.contains(THREE_BET_PREFLOP);
        }
    },

    /**
     * Small blind counterpart of the resteal at bit 91.
     */
    RESTEAL_ATTEMPT_SMALL_BLIND("basicstatistic.restealattemptsmallblind", "raised_steal_attempt_sb", 91) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return handPlayerSummary.getPosition() == Position.SMALL_BLIND && facts.contains(FACING_STEAL_ATTEMPT) && facts.contains(THREE_BET_PREFLOP);
        }
    },

    /**
     * Bit 92 gives factspacked2 with fieldMask 1L << 28. BLIND_STEAL_ATTEMPT unites the small
     * blind and button cases, and the seat test narrows it to the small blind here.
     */
    FOLDED_TO_RESTEAL_OPPORTUNITY_SB("basicstatistic.foldedtorestealopportunity", PositionGroupLabels.SMALL_BLIND_LABEL, "folded_vs_resteal_sb_op", 92) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Folding to a resteal needs a steal attempt from the small blind and then a three-bet
            // or four-bet to fold to.
            return handPlayerSummary.getPosition() == Position.SMALL_BLIND && facts.contains(BLIND_STEAL_ATTEMPT) && (facts.contains(FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY) || facts.contains(FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY));
        }
    },

    /**
     * Bit 93. Each fold fact used here already requires the opportunity that
     * FOLDED_TO_RESTEAL_OPPORTUNITY_SB checks, so no extra opportunity test is needed for it.
     */
    FOLDED_TO_RESTEAL_SB("basicstatistic.foldedtoresteal", PositionGroupLabels.SMALL_BLIND_LABEL, "folded_vs_resteal_sb", 93) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Either fold, to the three-bet or to the four-bet, counts as folding to the resteal.
            return facts.contains(FOLDED_TO_RESTEAL_OPPORTUNITY_SB) && (facts.contains(FOLDED_TO_PREFLOP_THREE_BET) || facts.contains(FOLDED_TO_PREFLOP_FOUR_BET));
        }
    },

    /**
     * Bit 94 mirrors the small blind opportunity at bit 92 for the button.
     */
    FOLDED_TO_RESTEAL_OPPORTUNITY_BTN("basicstatistic.foldedtorestealopportunity", PositionGroupLabels.BUTTON_LABEL, "folded_vs_resteal_btn_op", 94) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The button case mirrors the small blind case above.
            return handPlayerSummary.getPosition() == Position.BUTTON && facts.contains(BLIND_STEAL_ATTEMPT) && (facts.contains(FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY) || facts.contains(FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY));
        }
    },

    /**
     * Button counterpart of FOLDED_TO_RESTEAL_SB at bit 95.
     */
    FOLDED_TO_RESTEAL_BTN("basicstatistic.foldedtoresteal", PositionGroupLabels.BUTTON_LABEL, "folded_vs_resteal_btn", 95) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_RESTEAL_OPPORTUNITY_BTN) && (facts.contains(FOLDED_TO_PREFLOP_THREE_BET) || facts.contains(FOLDED_TO_PREFLOP_FOUR_BET));
        }
    },

    /**
     * Bit 96 ORs the small blind and button opportunities.
     */
    FOLDED_TO_RESTEAL_OPPORTUNITY("basicstatistic.foldedtorestealopportunity", "folded_vs_resteal_op", 96) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_RESTEAL_OPPORTUNITY_SB) || facts.contains(FOLDED_TO_RESTEAL_OPPORTUNITY_BTN);
        }
    },

    /**
     * Bit 97 ORs the two seat folds; each requires its seat's opportunity, so this implies
     * FOLDED_TO_RESTEAL_OPPORTUNITY.
     */
    FOLDED_TO_RESTEAL("basicstatistic.foldedtoresteal", "folded_vs_resteal", 97) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_RESTEAL_SB) || facts.contains(FOLDED_TO_RESTEAL_BTN);
        }
    },

    /**
     * Bit 98. SQUEEZE_BET_IN_POSITION and the combined SQUEEZE_BET_OPPORTUNITY read this fact.
     */
    SQUEEZE_BET_IN_POSITION_OPPORTUNITY("basicstatistic.squeezebetinpositionopportunity", "squeeze_bet_in_position_op", 98) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A squeeze opportunity in position is taken from the player acting before the raiser.
            return SqueezeBetUtils.heroActsBeforeRaiser(handPlayerSummary);
        }
    },

    /**
     * Bit 99 gives factspacked2 with fieldMask 1L << 35.
     */
    SQUEEZE_BET_IN_POSITION("basicstatistic.squeezebetinposition", "squeeze_bet_in_position", 99) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(SQUEEZE_BET_IN_POSITION_OPPORTUNITY) && SqueezeBetUtils.squeezeHeroActsBeforeRaiser(handPlayerSummary);
        }
    },

    /**
     * Bit 100. SQUEEZE_BET_OUT_OF_POSITION and SQUEEZE_BET_OPPORTUNITY read this fact.
     */
    SQUEEZE_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.squeezebetoutofpositionopportunity", "squeeze_bet_out_of_position_op", 100) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // An out-of-position squeeze opportunity means the player acts after the raiser.
            return SqueezeBetUtils.heroActsAfterRaiser(handPlayerSummary);
        }
    },

    /**
     * Bit 101; the squeeze helper runs only after the out-of-position opportunity holds.
     */
    SQUEEZE_BET_OUT_OF_POSITION("basicstatistic.squeezebetoutofposition", "squeeze_bet_out_of_position", 101) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(SQUEEZE_BET_OUT_OF_POSITION_OPPORTUNITY) && SqueezeBetUtils.squeezeHeroActsAfterRaiser(handPlayerSummary);
        }
    },

    /**
     * Bit 102 ORs the two squeeze opportunities.
     */
    SQUEEZE_BET_OPPORTUNITY("basicstatistic.squeezebetpreflopopportunity", "squeeze_bet_op", 102) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(SQUEEZE_BET_IN_POSITION_OPPORTUNITY) || facts.contains(SQUEEZE_BET_OUT_OF_POSITION_OPPORTUNITY);
        }
    },

    /**
     * Bit 103 ORs the two squeeze facts, each already scoped by its own opportunity.
     */
    SQUEEZE_BET("basicstatistic.squeezebetpreflop", "squeeze_bet", 103) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(SQUEEZE_BET_IN_POSITION) || facts.contains(SQUEEZE_BET_OUT_OF_POSITION);
        }
    },

    /**
     * Bit 104. Reads no earlier fact; FOLDED_TO_SQUEEZE_BET_WHEN_RAISER reads it.
     */
    FOLDED_TO_SQUEEZE_BET_WHEN_RAISER_OPPORTUNITY("basicstatistic.foldedtosqueezebetwhenraiseropportunity", "folded_to_squeeze_bet_when_raiser_op", 104) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Only the raiser can have this opportunity. The helper decides when a squeeze
            // happened against them.
            return SqueezeBetUtils.isFoldToSqueezeAsRaiser(handPlayerSummary);
        }
    },

    /**
     * Bit 105. The raiser and caller fold facts share foldedToSqueeze, and only the opportunity in
     * front decides which role the fold is counted for.
     */
    FOLDED_TO_SQUEEZE_BET_WHEN_RAISER("basicstatistic.foldedtosqueezebetwhenraiser", "folded_to_squeeze_bet_when_raiser", 105) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_SQUEEZE_BET_WHEN_RAISER_OPPORTUNITY) && SqueezeBetUtils.foldedToSqueeze(handPlayerSummary);
        }
    },

    /**
     * Bit 106, the caller-side opportunity, read by FOLDED_TO_SQUEEZE_BET_WHEN_CALLER.
     */
    FOLDED_TO_SQUEEZE_BET_WHEN_CALLER_OPPORTUNITY("basicstatistic.foldedtosqueezebetwhencalleropportunity", "folded_to_squeeze_bet_when_caller_op", 106) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Only a caller can have this opportunity.
            return SqueezeBetUtils.isFoldToSqueezeAsCaller(handPlayerSummary);
        }
    },

    /**
     * Bit 107; the same foldedToSqueeze test as the raiser case.
     */
    FOLDED_TO_SQUEEZE_BET_WHEN_CALLER("basicstatistic.foldedtosqueezebetwhencaller", "folded_to_squeeze_bet_when_caller", 107) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_SQUEEZE_BET_WHEN_CALLER_OPPORTUNITY) && SqueezeBetUtils.foldedToSqueeze(handPlayerSummary);
        }
    },

    /**
     * Bit 108. Example: if the replay ends with the set holding players A and B, both get the
     * fact; if it ends holding only A, A does not, because the size test needs at least two.
     */
    WENT_TO_SHOWDOWN("basicstatistic.wenttoshowdown", "went_to_showdown", 108) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Tracks who is still live by replaying every action in order. A fold removes the
            // player, and any sign-of-life action adds them back.
            final Set<Player> playersInHand = new HashSet<Player>();
            // The replay follows getAllActions in list order, so the result depends on the order
            // that list holds.
            for (PlayerAction playerAction : handPlayerSummary.getHandSummary().getAllActions()) {
                final Player player = playerAction.getPlayer();
                final PlayerActionType actionType = playerAction.getActionType();
                // Folds are checked first. A player whose last relevant action was a fold is then
                // out, even after earlier activity.
                if (actionType == PlayerActionType.FOLDS) {
                    // HashSet.remove on a player not in the set changes nothing, so a fold seen
                    // before any sign of life leaves the set as it was.
                    playersInHand.remove(player);
                } else if (PlayerActionType.SIGN_OF_LIFE_ACTION_TYPES.contains(actionType)) {
                    // Adding a player already in the set has no effect, so repeated actions by one
                    // player count once.
                    playersInHand.add(player);
                }
            }
            // if more than 1 player still left, then we went to showdown
            return playersInHand.size() > 1 && playersInHand.contains(handPlayerSummary.getPlayer());
        }
    },

    /**
     * Bit 109. TURN_SEEN, WON_WITHOUT_SHOWDOWN, WON_WHEN_SAW_FLOP and many postflop facts read
     * this fact, so a change here reaches all of them.
     */
    FLOP_SEEN("basicstatistic.sawtheflop", "flop_seen", 109) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Reaching showdown counts as seeing the flop even with no postflop action, for
            // example after going all-in preflop.
            return facts.contains(SAT_IN) && (facts.contains(WENT_TO_SHOWDOWN) || flopSeen(handPlayerSummary));
        }
    },

    /**
     * Bit 110 gives factspacked2 with fieldMask 1L << 46.
     */
    POSTFLOP_BET_OR_RAISED("basicstatistic.betorraisedpostflop", "postflop_bet_or_raised", 110) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Every postflop fact below requires FLOP_SEEN, so nothing is counted for players who
            // folded preflop.
            return facts.contains(FLOP_SEEN) && postflopBetOrRaised(handPlayerSummary);
        }
    },

    /**
     * Flop-only counterpart of POSTFLOP_BET_OR_RAISED at bit 111.
     */
    BET_OR_RAISED_FLOP("basicstatistic.betorraisedflop", "bet_or_raised_flop", 111) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && betOrRaisedOnFlop(handPlayerSummary);
        }
    },

    /**
     * Turn counterpart at bit 112. It is gated only by FLOP_SEEN, because TURN_SEEN is declared
     * much later and cannot be read here.
     */
    BET_OR_RAISED_TURN("basicstatistic.betorraisedturn", "bet_or_raised_turn", 112) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && betOrRaisedOnTurn(handPlayerSummary);
        }
    },

    /**
     * River counterpart at bit 113, gated only by FLOP_SEEN for the same reason.
     */
    BET_OR_RAISED_RIVER("basicstatistic.betorraisedriver", "bet_or_raised_river", 113) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && betOrRaisedOnRiver(handPlayerSummary);
        }
    },

    /**
     * Bit 114. A call on any postflop street counts, and the hand counts once however many calls
     * it has.
     */
    POST_FLOP_CALLED("basicstatistic.calledpostflop", "postflop_called", 114) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && postFlopCalled(handPlayerSummary);
        }
    },

    /**
     * Bit 115. A player who only checked after the flop leaves this false.
     */
    POST_FLOP_CALL_OR_FOLD_OR_BET_OR_RAISE("basicstatistic.calledfoldedbetorraisedpostflop", "postflop_call_fold_bet_or_raise", 115) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && postFlopCalledFoldedBetRaised(handPlayerSummary);
        }
    },

    /**
     * Bit 116, the flop version of the call, fold, bet or raise test.
     */
    CALL_OR_FOLD_OR_BET_OR_RAISE_FLOP("basicstatistic.calledfoldedbetorraisedflop", "call_fold_bet_or_raise_flop", 116) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && calledFoldedBetRaisedFlop(handPlayerSummary);
        }
    },

    /**
     * Bit 117, the turn version of the same test.
     */
    CALL_OR_FOLD_OR_BET_OR_RAISE_TURN("basicstatistic.calledfoldedbetorraisedturn", "call_fold_bet_or_raise_turn", 117) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && calledFoldedBetRaisedTurn(handPlayerSummary);
        }
    },

    /**
     * Bit 118, the river version of the same test.
     */
    CALL_OR_FOLD_OR_BET_OR_RAISE_RIVER("basicstatistic.calledfoldedbetorraisedriver", "call_fold_bet_or_raise_river", 118) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && calledFoldedBetRaisedRiver(handPlayerSummary);
        }
    },

    /**
     * Bit 119. CHECK_RAISED_FLOP and the combined CHECK_RAISED_OPPORTUNITY read this fact.
     */
    CHECK_RAISED_FLOP_OPPORTUNITY("basicstatistic.hadopportunitytocheckraiseflop", "check_raise_flop_op", 119) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Check-raise opportunities start with the player checking on that street.
            return facts.contains(FLOP_SEEN) && CheckRaiseStats.flopCheckAction(handPlayerSummary);
        }
    },

    /**
     * Bit 120 gives factspacked2 with fieldMask 1L << 56.
     */
    CHECK_RAISED_FLOP("basicstatistic.checkraisedflop", "check_raise_flop", 120) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The raise part is checked only when the check opportunity was recorded.
            return facts.contains(CHECK_RAISED_FLOP_OPPORTUNITY) && CheckRaiseStats.flopCheckRaised(handPlayerSummary);
        }
    },

    /**
     * Bit 121, the turn check opportunity, gated by FLOP_SEEN like the flop one.
     */
    CHECK_RAISED_TURN_OPPORTUNITY("basicstatistic.hadopportunitytocheckraiseturn", "check_raise_turn_op", 121) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && CheckRaiseStats.turnCheckAction(handPlayerSummary);
        }
    },

    /**
     * Bit 122; the turn raise test runs only once the turn opportunity holds.
     */
    CHECK_RAISED_TURN("basicstatistic.checkraisedturn", "check_raise_turn", 122) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CHECK_RAISED_TURN_OPPORTUNITY) && CheckRaiseStats.turnCheckRaised(handPlayerSummary);
        }
    },

    /**
     * Bit 123, the river check opportunity.
     */
    CHECK_RAISED_RIVER_OPPORTUNITY("basicstatistic.hadopportunitytocheckraiseriver", "check_raise_river_op", 123) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && CheckRaiseStats.riverCheckAction(handPlayerSummary);
        }
    },

    /**
     * Bit 124, the river check-raise.
     */
    CHECK_RAISED_RIVER("basicstatistic.checkraisedriver", "check_raise_river", 124) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CHECK_RAISED_RIVER_OPPORTUNITY) && CheckRaiseStats.riverCheckRaised(handPlayerSummary);
        }
    },

    /**
     * Bit 125 gives factspacked2 with fieldMask 1L << 61.
     */
    CHECK_RAISED_OPPORTUNITY("basicstatistic.hadopportunitytocheckraise", "check_raise_op", 125) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The combined opportunity holds if any street's opportunity holds. A hand counts once
            // however many streets qualify.
            return facts.contains(CHECK_RAISED_FLOP_OPPORTUNITY) || facts.contains(CHECK_RAISED_TURN_OPPORTUNITY) || facts.contains(CHECK_RAISED_RIVER_OPPORTUNITY);
        }
    },

    /**
     * Bit 126 ORs the three street check-raises, each of which already requires its street's
     * opportunity.
     */
    CHECK_RAISED("basicstatistic.checkraised", "check_raise", 126) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CHECK_RAISED_FLOP) || facts.contains(CHECK_RAISED_TURN) || facts.contains(CHECK_RAISED_RIVER);
        }
    },

    /**
     * Bit 127 is the last of factspacked2: 127 % 64 = 63, so its mask is the sign bit, like bit
     * 63.
     */
    FOLDED_TO_CHECK_RAISED_OPPORTUNITY("basicstatistic.foldedtocheckraiseopportunity", "folded_to_check_raise_op", 127) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && CheckRaiseStats.facedAnyCheckRaise(handPlayerSummary);
        }
    },

    /**
     * Bit 128 starts factspacked3 with fieldMask 1.
     */
    FOLDED_TO_CHECK_RAISED("basicstatistic.foldedtocheckraise", "folded_to_check_raise", 128) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_CHECK_RAISED_OPPORTUNITY) && CheckRaiseStats.foldedToAnyCheckRaise(handPlayerSummary);
        }
    },

    /**
     * Bit 129. CONTINUATION_BET_FLOP, the three-bet pot variant, CONTINUATION_BET_OPPORTUNITY and
     * CBET_SKIPPED_FLOP read this fact.
     */
    CONTINUATION_BET_FLOP_OPPORTUNITY("basicstatistic.hadopportunitytomakeacontinuationbetonflop", "cbet_on_flop_op", 129) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A c-bet opportunity on the flop means the action was checked to the preflop raiser.
            return facts.contains(FLOP_SEEN) && PostflopStats.checkedToRaiserOnFlop(handPlayerSummary);
        }
    },

    /**
     * Bit 130. CONTINUATION_BET_TURN_OPPORTUNITY reads this, so the turn chain starts only from a
     * flop c-bet.
     */
    CONTINUATION_BET_FLOP("basicstatistic.madeacontinuationbetonflop", "cbet_on_flop", 130) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CONTINUATION_BET_FLOP_OPPORTUNITY) && PostflopStats.flopBetAfterPreflopRaise(handPlayerSummary);
        }
    },

    /**
     * Bit 131. CONTINUATION_BET_FLOP_ON_3BET_POT reads this fact.
     */
    CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY("basicstatistic.cbetflopon3betpotopportunity", "cbet_flop_on_3bet_pot_op", 131) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Narrows the flop c-bet opportunity to pots that had a three-bet preflop.
            return facts.contains(CONTINUATION_BET_FLOP_OPPORTUNITY) && handPlayerSummary.getHandSummary().preflopPotContainsThreeBet();
        }
    },

    /**
     * Bit 132 combines two facts from the set with no helper call.
     */
    CONTINUATION_BET_FLOP_ON_3BET_POT("basicstatistic.cbetflopon3betpot", "cbet_flop_on_3bet_pot", 132) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY) && facts.contains(CONTINUATION_BET_FLOP);
        }
    },

    /**
     * Bit 133. CONTINUATION_BET_TURN and the combined CONTINUATION_BET_OPPORTUNITY read this fact.
     */
    CONTINUATION_BET_TURN_OPPORTUNITY("basicstatistic.hadopportunitytomakeacontinuationbetonturn", "cbet_on_turn_op", 133) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A turn c-bet opportunity requires a flop c-bet first. A player who skipped the flop
            // c-bet has no turn opportunity.
            return facts.contains(CONTINUATION_BET_FLOP) && PostflopStats.turnCheckedTo(handPlayerSummary);
        }
    },

    /**
     * Bit 134. CONTINUATION_BET_RIVER_OPPORTUNITY reads this fact.
     */
    CONTINUATION_BET_TURN("basicstatistic.madeacontinuationbetonturn", "cbet_on_turn", 134) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CONTINUATION_BET_TURN_OPPORTUNITY) && PostflopStats.madeTurnBet(handPlayerSummary);
        }
    },

    /**
     * Bit 135. CONTINUATION_BET_RIVER reads this fact.
     */
    CONTINUATION_BET_RIVER_OPPORTUNITY("basicstatistic.hadopportunitytomakeacontinuationbetonriver", "cbet_on_river_op", 135) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A river c-bet opportunity requires a turn c-bet first.
            return facts.contains(CONTINUATION_BET_TURN) && PostflopStats.riverCheckedTo(handPlayerSummary);
        }
    },

    /**
     * Bit 136, the last link of the c-bet chain.
     */
    CONTINUATION_BET_RIVER("basicstatistic.madeacontinuationbetonriver", "cbet_on_river", 136) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CONTINUATION_BET_RIVER_OPPORTUNITY) && PostflopStats.madeRiverBet(handPlayerSummary);
        }
    },

    /**
     * Bit 137. The in-position and out-of-position c-bet opportunities both read this union.
     */
    CONTINUATION_BET_OPPORTUNITY("basicstatistic.hadopportunitytomakeacontinuationbet", "cbet_op", 137) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CONTINUATION_BET_FLOP_OPPORTUNITY) || facts.contains(CONTINUATION_BET_TURN_OPPORTUNITY) || facts.contains(CONTINUATION_BET_RIVER_OPPORTUNITY);
        }
    },

    /**
     * Bit 138. FOLDED_TO_CONTINUATION_BET_RAISE_OPPORTUNITY reads this union.
     */
    CONTINUATION_BET("basicstatistic.madeacontinuationbet", "cbet", 138) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CONTINUATION_BET_FLOP) || facts.contains(CONTINUATION_BET_TURN) || facts.contains(CONTINUATION_BET_RIVER);
        }
    },

    /**
     * Bit 139. Its fold fact, the three-bet pot variant, the turn facing fact, RAISED_CBET_FLOP
     * and CALLED_CBET_FLOP all read this fact.
     */
    FACING_CONTINUATION_BET_ON_FLOP("basicstatistic.facingcontinuationbetonflop", "facing_cbet_on_flop", 139) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Facing a flop c-bet is taken from the flop being checked through to this player.
            return facts.contains(FLOP_SEEN) && PostflopStats.flopCheckedThroughToPlayer(handPlayerSummary);
        }
    },

    /**
     * Bit 140. The flop fold is tested only once the flop c-bet was faced.
     */
    FOLDED_TO_CONTINUATION_BET_ON_FLOP("basicstatistic.foldedtocontinuationbetonflop", "folded_to_cbet_on_flop", 140) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_CONTINUATION_BET_ON_FLOP) && PostflopStats.foldedOnFlop(handPlayerSummary);
        }
    },

    /**
     * Bit 141 narrows the flop facing fact to three-bet pots using the same
     * preflopPotContainsThreeBet call as bit 131.
     */
    FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY("basicstatistic.foldedtocbetflopon3betpotopportunity", "folded_to_cbet_flop_on_3bet_pot_op", 141) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_CONTINUATION_BET_ON_FLOP) && handPlayerSummary.getHandSummary().preflopPotContainsThreeBet();
        }
    },

    /**
     * Bit 142 reads both of its conditions from the set.
     */
    FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT("basicstatistic.foldedtocbetflopon3betpot", "folded_to_cbet_flop_on_3bet_pot", 142) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY) && facts.contains(FOLDED_TO_CONTINUATION_BET_ON_FLOP);
        }
    },

    /**
     * Bit 143. The river facing fact, RAISED_CBET_TURN and CALLED_CBET_TURN read this fact.
     */
    FACING_CONTINUATION_BET_ON_TURN("basicstatistic.facingcontinuationbetonturn", "facing_cbet_on_turn", 143) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Facing a turn c-bet needs a flop c-bet faced first, keeping the chain street by
            // street.
            return facts.contains(FACING_CONTINUATION_BET_ON_FLOP) && PostflopStats.turnCheckedThroughToPlayer(handPlayerSummary);
        }
    },

    /**
     * Bit 144. The turn fold is tested only once the turn c-bet was faced.
     */
    FOLDED_TO_CONTINUATION_BET_ON_TURN("basicstatistic.foldedtocontinuationbetonturn", "folded_to_cbet_on_turn", 144) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_CONTINUATION_BET_ON_TURN) && PostflopStats.foldedOnTurn(handPlayerSummary);
        }
    },

    /**
     * Bit 145. RAISED_CBET_RIVER and CALLED_CBET_RIVER read this fact.
     */
    FACING_CONTINUATION_BET_ON_RIVER("basicstatistic.facingcontinuationbetonriver", "facing_cbet_on_river", 145) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Both values are named separately but joined with AND, so the river case follows the
            // same chain as the turn.
            final boolean facedTurnCbet = facts.contains(FACING_CONTINUATION_BET_ON_TURN);
            // riverCheckedThroughToPlayer is called even when facedTurnCbet is false, because both
            // locals are evaluated before the && in the return.
            final boolean riverCheckedThrough = PostflopStats.riverCheckedThroughToPlayer(handPlayerSummary);
            return facedTurnCbet && riverCheckedThrough;
        }
    },

    /**
     * Bit 146. The river fold is tested only once the river c-bet was faced.
     */
    FOLDED_TO_CONTINUATION_BET_ON_RIVER("basicstatistic.foldedtocontinuationbetonriver", "folded_to_cbet_on_river", 146) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_CONTINUATION_BET_ON_RIVER) && PostflopStats.foldedOnRiver(handPlayerSummary);
        }
    },

    /**
     * Bit 147. Turn facing requires flop facing and river facing requires turn facing, so this
     * union holds exactly when FACING_CONTINUATION_BET_ON_FLOP holds.
     */
    FACING_CONTINUATION_BET("basicstatistic.facingcontinuationbet", "facing_cbet", 147) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_CONTINUATION_BET_ON_FLOP) || facts.contains(FACING_CONTINUATION_BET_ON_TURN) || facts.contains(FACING_CONTINUATION_BET_ON_RIVER);
        }
    },

    /**
     * Bit 148 ORs the three street folds; both position fold facts read it.
     */
    FOLDED_TO_CONTINUATION_BET("basicstatistic.foldedtocontinuationbet", "folded_to_cbet", 148) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_CONTINUATION_BET_ON_FLOP) || facts.contains(FOLDED_TO_CONTINUATION_BET_ON_TURN) || facts.contains(FOLDED_TO_CONTINUATION_BET_ON_RIVER);
        }
    },

    /**
     * Bit 149 gives factspacked3 with fieldMask 1L << 21.
     */
    RAISED_CONTINUATION_BET("basicstatistic.raisedcontinuationbet", "raised_cbet", 149) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Any postflop raise by the player counts, once any c-bet was faced.
            return facts.contains(FACING_CONTINUATION_BET) && PostflopStats.madeAnyStreetRaise(handPlayerSummary);
        }
    },

    /**
     * Bit 150. FOLDED_TO_CONTINUATION_BET_RAISE reads this fact.
     */
    FOLDED_TO_CONTINUATION_BET_RAISE_OPPORTUNITY("basicstatistic.foldedtocbetraiseop", "folded_to_cbet_raise_op", 150) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The opportunity needs the player to have made a c-bet that was then raised on some
            // street.
            return facts.contains(CONTINUATION_BET) && PostflopStats.anyStreetBetThenRaisedOver(handPlayerSummary);
        }
    },

    /**
     * Bit 151. The fold helper runs only once the raise opportunity holds.
     */
    FOLDED_TO_CONTINUATION_BET_RAISE("basicstatistic.foldedtocbetraise", "folded_to_cbet_raise", 151) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_CONTINUATION_BET_RAISE_OPPORTUNITY) && PostflopStats.foldedToBetRaisedOverAnyStreet(handPlayerSummary);
        }
    },

    /**
     * Bit 152. CONTINUATION_BET_IN_POSITION reads this fact.
     */
    CONTINUATION_BET_IN_POSITION_OPPORTUNITY("basicstatistic.continuationbetinpositionopportunity", "cbet_in_position_op", 152) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Position here is checked on any street. A hand can then count as both in and out of
            // position.
            return facts.contains(CONTINUATION_BET_OPPORTUNITY) && PostflopStats.inPositionOnAnyStreet(handPlayerSummary);
        }
    },

    /**
     * Bit 153. The aggression test runs only once the in-position opportunity holds.
     */
    CONTINUATION_BET_IN_POSITION("basicstatistic.continuationbetinposition", "cbet_in_position", 153) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CONTINUATION_BET_IN_POSITION_OPPORTUNITY) && PostflopStats.inPositionAggressive(handPlayerSummary);
        }
    },

    /**
     * Bit 154. CONTINUATION_BET_OUT_OF_POSITION reads this fact.
     */
    CONTINUATION_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.continuationbetoutofpositionopportunity", "cbet_out_of_position_op", 154) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CONTINUATION_BET_OPPORTUNITY) && PostflopStats.outOfPositionOnAnyStreet(handPlayerSummary);
        }
    },

    /**
     * Bit 155, the out-of-position counterpart of bit 153.
     */
    CONTINUATION_BET_OUT_OF_POSITION("basicstatistic.continuationbetoutofposition", "cbet_out_of_position", 155) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CONTINUATION_BET_OUT_OF_POSITION_OPPORTUNITY) && PostflopStats.outOfPositionAggressive(handPlayerSummary);
        }
    },

    /**
     * Bit 156. FOLDED_TO_CONTINUATION_BET_IN_POSITION reads this fact.
     */
    FACING_CONTINUATION_BET_IN_POSITION("basicstatistic.facingcontinuationbetinposition", "facing_cbet_in_position", 156) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Position is measured against the preflop raiser.
            return facts.contains(FACING_CONTINUATION_BET) && PostflopStats.inPositionVsRaiser(handPlayerSummary);
        }
    },

    /**
     * Bit 157 combines two set lookups with no helper call.
     */
    FOLDED_TO_CONTINUATION_BET_IN_POSITION("basicstatistic.foldedtocontinuationbetinposition", "folded_to_cbet_in_position", 157) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A fold on any street to a c-bet counts, once the in-position case applies.
            return facts.contains(FACING_CONTINUATION_BET_IN_POSITION) && facts.contains(FOLDED_TO_CONTINUATION_BET);
        }
    },

    /**
     * Bit 158, the out-of-position counterpart of bit 156.
     */
    FACING_CONTINUATION_BET_OUT_OF_POSITION("basicstatistic.facingcontinuationbetoutofposition", "facing_cbet_out_of_position", 158) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_CONTINUATION_BET) && PostflopStats.outOfPositionVsRaiser(handPlayerSummary);
        }
    },

    /**
     * Bit 159 combines two set lookups like bit 157.
     */
    FOLDED_TO_CONTINUATION_BET_OUT_OF_POSITION("basicstatistic.foldedtocontinuationbetoutofposition", "folded_to_cbet_out_of_position", 159) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_CONTINUATION_BET_OUT_OF_POSITION) && facts.contains(FOLDED_TO_CONTINUATION_BET);
        }
    },

    /**
     * Bit 160. Since WENT_TO_SHOWDOWN needs two live players, a hand where only this player stays
     * live never reaches this fact.
     */
    WON_AT_SHOWDOWN("basicstatistic.wonatshowdown", "won_at_showdown", 160) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Any positive take counts as a win, including a share of a split pot.
            return facts.contains(WENT_TO_SHOWDOWN) && handPlayerSummary.getTake() > 0;
        }
    },

    /**
     * Bit 161. The WENT_TO_SHOWDOWN test makes this fact and WON_AT_SHOWDOWN exclude each other.
     */
    WON_WITHOUT_SHOWDOWN("basicstatistic.wonwithoutshowdown", "won_without_showdown", 161) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Only hands that saw the flop count. A pot won preflop is not counted here.
            return (facts.contains(FLOP_SEEN) && !facts.contains(WENT_TO_SHOWDOWN) && handPlayerSummary.getTake() > 0);
        }
    },

    /**
     * Bit 162, gated by FLOP_SEEN through the early return below rather than an && chain.
     */
    POSTFLOP_BET("basicstatistic.betpostflop", "postflop_bet", 162) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // An exact BETS type is required. Raises are counted separately in POSTFLOP_RAISED.
            if (!facts.contains(FLOP_SEEN)) return false;
            final HandSummary handSummary = handPlayerSummary.getHandSummary();
            final Player player = handPlayerSummary.getPlayer();
            // The loop runs only for players who saw the flop, because of the early return above.
            for (PlayerAction postFlopAction : handSummary.getPostFlopActions()) {
                if (postFlopAction.getActionType() == PlayerActionType.BETS && postFlopAction.getPlayer().equals(player)) return true;
            }
            // Reached when the player made no postflop BETS; a RAISES_TO alone leaves this false.
            return false;
        }
    },

    /**
     * Bit 163 gives factspacked3 with fieldMask 1L << 35.
     */
    POSTFLOP_RAISED("basicstatistic.raisedpostflop", "postflop_raised", 163) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The same early return as in POSTFLOP_BET keeps preflop folders out.
            if (!facts.contains(FLOP_SEEN)) return false;
            final HandSummary handSummary = handPlayerSummary.getHandSummary();
            final Player player = handPlayerSummary.getPlayer();
            for (PlayerAction postFlopAction : handSummary.getPostFlopActions()) {
                // Only RAISES_TO counts. A bet is not treated as a raise here.
                if (postFlopAction.getActionType() == PlayerActionType.RAISES_TO && postFlopAction.getPlayer().equals(player)) return true;
            }
            return false;
        }
    },

    /**
     * Bit 164, gated by FLOP_SEEN in the same way as the two facts above.
     */
    POSTFLOP_FOLDED("basicstatistic.foldedpostflop", "postflop_folded", 164) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            if (!facts.contains(FLOP_SEEN)) return false;
            final HandSummary handSummary = handPlayerSummary.getHandSummary();
            final Player player = handPlayerSummary.getPlayer();
            for (PlayerAction postFlopAction : handSummary.getPostFlopActions()) {
                // The first postflop fold by the player ends the scan with true.
                if (postFlopAction.getActionType() == PlayerActionType.FOLDS && postFlopAction.getPlayer().equals(player)) return true;
            }
            return false;
        }
    },

    /**
     * Bit 165. DONK_BET_FLOP and the combined DONK_BET_OPPORTUNITY read this fact.
     */
    DONK_BET_FLOP_OPPORTUNITY("basicstatistic.donkbetflopopportunity", "donk_bet_flop_op", 165) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The donk bet opportunity is read from the player's response to a bet on the flop.
            return facts.contains(FLOP_SEEN) && DonkBetUtils.respondedToBetOnFlop(handPlayerSummary);
        }
    },

    /**
     * Bit 166. The flop money test runs only once the flop opportunity holds.
     */
    DONK_BET_FLOP("basicstatistic.donkbetflop", "donk_bet_flop", 166) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(DONK_BET_FLOP_OPPORTUNITY) && DonkBetUtils.putMoneyInAfterBetOnFlop(handPlayerSummary);
        }
    },

    /**
     * Bit 167, the turn donk opportunity.
     */
    DONK_BET_TURN_OPPORTUNITY("basicstatistic.donkbetturnopportunity", "donk_bet_turn_op", 167) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && DonkBetUtils.respondedToBetOnTurn(handPlayerSummary);
        }
    },

    /**
     * Bit 168, the turn donk bet.
     */
    DONK_BET_TURN("basicstatistic.donkbetturn", "donk_bet_turn", 168) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(DONK_BET_TURN_OPPORTUNITY) && DonkBetUtils.putMoneyInAfterBetOnTurn(handPlayerSummary);
        }
    },

    /**
     * Bit 169, the river donk opportunity.
     */
    DONK_BET_RIVER_OPPORTUNITY("basicstatistic.donkbetriveropportunity", "donk_bet_river_op", 169) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && DonkBetUtils.respondedToBetOnRiver(handPlayerSummary);
        }
    },

    /**
     * Bit 170, the river donk bet.
     */
    DONK_BET_RIVER("basicstatistic.donkbetriver", "donk_bet_river", 170) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(DONK_BET_RIVER_OPPORTUNITY) && DonkBetUtils.putMoneyInAfterBetOnRiver(handPlayerSummary);
        }
    },

    /**
     * Bit 171. DONK_BET_OUT_OF_POSITION_OPPORTUNITY copies this union.
     */
    DONK_BET_OPPORTUNITY("basicstatistic.donkbetopportunity", "donk_bet_op", 171) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(DONK_BET_FLOP_OPPORTUNITY) || facts.contains(DONK_BET_TURN_OPPORTUNITY) || facts.contains(DONK_BET_RIVER_OPPORTUNITY);
        }
    },

    /**
     * Bit 172. DONK_BET_OUT_OF_POSITION copies this union.
     */
    DONK_BET("basicstatistic.donkbet", "donk_bet", 172) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(DONK_BET_FLOP) || facts.contains(DONK_BET_TURN) || facts.contains(DONK_BET_RIVER);
        }
    },

    /**
     * Bit 173. FOLDED_TO_DONK_BET, CALLED_DONK_BET and FOLDED_TO_DONK_BET_IN_POSITION_OPPORTUNITY
     * read this fact.
     */
    FACING_DONK_BET("basicstatistic.facingdonkbet", "facing_donk_bet", 173) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Facing a donk bet depends on the follow-up action reported by the helper.
            return facts.contains(FLOP_SEEN) && DonkBetUtils.hasFollowUpAction(handPlayerSummary);
        }
    },

    /**
     * Bit 174. The fold helper runs only once the donk bet was faced.
     */
    FOLDED_TO_DONK_BET("basicstatistic.foldedtodonkbet", "folded_to_donk_bet", 174) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_DONK_BET) && DonkBetUtils.hasFollowUpFold(handPlayerSummary);
        }
    },

    /**
     * Bit 175; the call and fold facts share the facing fact but ask the helper different
     * questions.
     */
    CALLED_DONK_BET("basicstatistic.calleddonkbet", "called_donk_bet", 175) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_DONK_BET) && DonkBetUtils.hasFollowUpCall(handPlayerSummary);
        }
    },

    DONK_BET_IN_POSITION_OPPORTUNITY("basicstatistic.donkbetinpositionopportunity", "donk_bet_in_position_op", 176) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // no opportunities to be in position
            return false;
        }
    },

    DONK_BET_IN_POSITION("basicstatistic.donkbetinposition", "donk_bet_in_position", 177) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // no opportunities to be in position
            return false;
        }
    },

    /**
     * Bit 178 gives factspacked3 with fieldMask 1L << 50.
     */
    DONK_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.donkbetoutofpositionopportunity", "donk_bet_out_of_position_op", 178) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // all donk bet opportunities are out-of-position opportunities
            return facts.contains(DONK_BET_OPPORTUNITY);
        }
    },

    /**
     * Bit 179 gives factspacked3 with fieldMask 1L << 51.
     */
    DONK_BET_OUT_OF_POSITION("basicstatistic.donkbetoutofposition", "donk_bet_out_of_position", 179) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // all donk bets are out-of-position donk bets
            return facts.contains(DONK_BET);
        }
    },

    FOLDED_TO_DONK_BET_IN_POSITION_OPPORTUNITY("basicstatistic.foldedtodonkbetinpositionopportunity", "folded_to_donk_bet_in_position_op", 180) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Every faced donk bet counts as in position.
            return facts.contains(FACING_DONK_BET);
        }
    },

    /**
     * Bit 181; the same hasFollowUpFold test as FOLDED_TO_DONK_BET, under the in-position
     * opportunity.
     */
    FOLDED_TO_DONK_BET_IN_POSITION("basicstatistic.foldedtodonkbetinposition", "folded_to_donk_bet_in_position", 181) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_DONK_BET_IN_POSITION_OPPORTUNITY) && DonkBetUtils.hasFollowUpFold(handPlayerSummary);
        }
    },

    FOLDED_TO_DONK_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.foldedtodonkbetoutofpositionopportunity", "folded_to_donk_bet_out_of_position_op", 182) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Always false, so the matching fold fact below can never be set either.
            return false;
        }
    },

    FOLDED_TO_DONK_BET_OUT_OF_POSITION("basicstatistic.foldedtodonkbetoutofposition", "folded_to_donk_bet_out_of_position", 183) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_DONK_BET_OUT_OF_POSITION_OPPORTUNITY) && DonkBetUtils.hasFollowUpFold(handPlayerSummary);
        }
    },

    /**
     * Bit 184. LIMP_FACED_RAISE reads this fact.
     */
    LIMPED("basicstatistic.limped", "limped", 184) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The facts set is passed on but not read by limped.
            return limped(handPlayerSummary, facts);
        }
    },

    /**
     * Bit 185. This uses CheckedThenActed, while the check-raise facts call
     * CheckRaiseStats.flopCheckAction instead.
     */
    CHECK_FOLDED_FLOP_OPPORTUNITY("basicstatistic.hadopportunitytocheckfoldflop", "check_folded_flop_op", 185) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Check-fold opportunities start with a check on that street.
            return facts.contains(FLOP_SEEN) && CheckedThenActed.flopCheckAction(handPlayerSummary);
        }
    },

    /**
     * Bit 186. The fold test runs only once the flop check opportunity holds.
     */
    CHECK_FOLDED_FLOP("basicstatistic.checkfoldedflop", "check_folded_flop", 186) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CHECK_FOLDED_FLOP_OPPORTUNITY) && CheckedThenActed.flopCheckFold(handPlayerSummary);
        }
    },

    /**
     * Bit 187, the turn check opportunity.
     */
    CHECK_FOLDED_TURN_OPPORTUNITY("basicstatistic.hadopportunitytocheckfoldturn", "check_folded_turn_op", 187) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && CheckedThenActed.turnCheckAction(handPlayerSummary);
        }
    },

    /**
     * Bit 188, the turn check-fold.
     */
    CHECK_FOLDED_TURN("basicstatistic.checkfoldedturn", "check_folded_turn", 188) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CHECK_FOLDED_TURN_OPPORTUNITY) && CheckedThenActed.turnCheckFold(handPlayerSummary);
        }
    },

    /**
     * Bit 189, the river check opportunity.
     */
    CHECK_FOLDED_RIVER_OPPORTUNITY("basicstatistic.hadopportunitytocheckfoldriver", "check_folded_river_op", 189) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && CheckedThenActed.riverCheckAction(handPlayerSummary);
        }
    },

    /**
     * Bit 190, the river check-fold.
     */
    CHECK_FOLDED_RIVER("basicstatistic.checkfoldedriver", "check_folded_river", 190) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CHECK_FOLDED_RIVER_OPPORTUNITY) && CheckedThenActed.riverCheckFold(handPlayerSummary);
        }
    },

    /**
     * Bit 191 is the last of factspacked3: 191 % 64 = 63, so this mask is the sign bit.
     */
    CHECK_FOLDED_OPPORTUNITY("basicstatistic.hadopportunitytocheckfold", "check_folded_op", 191) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CHECK_FOLDED_FLOP_OPPORTUNITY) || facts.contains(CHECK_FOLDED_TURN_OPPORTUNITY) || facts.contains(CHECK_FOLDED_RIVER_OPPORTUNITY);
        }
    },

    /**
     * Bit 192 starts factspacked4 with fieldMask 1.
     */
    CHECK_FOLDED("basicstatistic.checkfolded", "check_folded", 192) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CHECK_FOLDED_FLOP) || facts.contains(CHECK_FOLDED_TURN) || facts.contains(CHECK_FOLDED_RIVER);
        }
    },

    /**
     * Bit 193. CALLED_THREE_BET_IN_POSITION reads this copy.
     */
    CALLED_THREE_BET_IN_POSITION_OPPORTUNITY("basicstatistic.hadopportunitytocall3betinposition", "called_three_bet_in_position_op", 193) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Shares the in-position fold-to-three-bet opportunity, so call and fold rates use the
            // same denominator.
            return facts.contains(FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY);
        }
    },

    /**
     * Bit 194. The callsThreeBet helper is shared with the out-of-position case; only the
     * opportunity differs.
     */
    CALLED_THREE_BET_IN_POSITION("basicstatistic.called3betinposition", "called_three_bet_in_position", 194) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CALLED_THREE_BET_IN_POSITION_OPPORTUNITY) && ThreeBetStats.callsThreeBet(handPlayerSummary);
        }
    },

    /**
     * Bit 195. CALLED_THREE_BET_OUT_OF_POSITION reads this copy.
     */
    CALLED_THREE_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.hadopportunitytocall3betoutofposition", "called_three_bet_out_of_position_op", 195) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Shares the out-of-position fold-to-three-bet opportunity in the same way.
            return facts.contains(FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY);
        }
    },

    /**
     * Bit 196, the out-of-position counterpart of bit 194.
     */
    CALLED_THREE_BET_OUT_OF_POSITION("basicstatistic.called3betoutofposition", "called_three_bet_out_of_position", 196) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CALLED_THREE_BET_OUT_OF_POSITION_OPPORTUNITY) && ThreeBetStats.callsThreeBet(handPlayerSummary);
        }
    },

    /**
     * Bit 197 ORs the two position call facts.
     */
    CALLED_THREE_BET("basicstatistic.called3bet", "called_three_bet", 197) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CALLED_THREE_BET_IN_POSITION) || facts.contains(CALLED_THREE_BET_OUT_OF_POSITION);
        }
    },

    /**
     * Bit 198 copies the combined fold-to-three-bet opportunity from bit 70.
     */
    CALLED_THREE_BET_OPPORTUNITY("basicstatistic.hadopportunitytocall3bet", "called_three_bet_op", 198) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Same denominator as folding to a preflop three-bet.
            return facts.contains(FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY);
        }
    },

    /**
     * Bit 199. It is declared after LIMPED, and neither reads the other.
     */
    LIMPED_OPPORTUNITY("basicstatistic.hadopportunitytolimp", "limped_op", 199) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return limpOpportunity(handPlayerSummary, facts);
        }
    },

    /**
     * Bit 200. The set is passed so the helper can consult facts decided earlier.
     */
    LIMP_FOLDED("basicstatistic.limpfolded", "limp_folded", 200) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return PreflopPositionStats.limpedAndFoldedPreflop(handPlayerSummary, facts);
        }
    },

    /**
     * Bit 201. FOLDED_TO_FOUR_BET_IN_POSITION reads this fact.
     */
    FOLDED_TO_FOUR_BET_IN_POSITION_OPPORTUNITY("basicstatistic.hadopportunitytofoldto4betinposition", "folded_to_fourbet_in_position_op", 201) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Independent of the three-bet facts. Position is compared with the three-bettor
            // directly.
            return PreflopThreeBetFacts.isEarlierThanThreeBettor(handPlayerSummary);
        }
    },

    /**
     * Bit 202; the same foldedToPreflopFourBet test as FOLDED_TO_PREFLOP_FOUR_BET, scoped by
     * position instead.
     */
    FOLDED_TO_FOUR_BET_IN_POSITION("basicstatistic.foldedto4betinposition", "folded_to_fourbet_in_position", 202) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_FOUR_BET_IN_POSITION_OPPORTUNITY) && PreflopThreeBetFacts.foldedToPreflopFourBet(handPlayerSummary);
        }
    },

    /**
     * Bit 203. FOLDED_TO_FOUR_BET_OUT_OF_POSITION reads this fact.
     */
    FOLDED_TO_FOUR_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.hadopportunitytofoldto4betoutofposition", "folded_to_fourbet_out_of_position_op", 203) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return PreflopThreeBetFacts.isLaterThanThreeBettor(handPlayerSummary);
        }
    },

    /**
     * Bit 204, the out-of-position counterpart of bit 202.
     */
    FOLDED_TO_FOUR_BET_OUT_OF_POSITION("basicstatistic.foldedto4betoutofposition", "folded_to_fourbet_out_of_position", 204) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_FOUR_BET_OUT_OF_POSITION_OPPORTUNITY) && PreflopThreeBetFacts.foldedToPreflopFourBet(handPlayerSummary);
        }
    },

    /**
     * Bit 205. Unlike WON_WITHOUT_SHOWDOWN, wins at showdown are included here.
     */
    WON_WHEN_SAW_FLOP("basicstatistic.wonwhensawflop", "won_when_saw_flop", 205) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOP_SEEN) && handPlayerSummary.getTake() > 0;
        }
    },
    /**
     * Constants from here take 9 as their first argument, so sinceMajorVersion reports 9 instead
     * of the default 8.
     */
    BET_FLOP(9, "basicstatistic.betflop", "bet_flop", 206) {
        // From here on each constant uses the four-argument constructor with a version number, so
        // position is null and getDescription shows the bare translation.
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // No FLOP_SEEN check is needed, since a player with a flop action has seen the flop.
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getFlopActions(), PlayerActionType.BETS);
        }
    },
    /**
     * Bit 207 gives factspacked4 and shift 15. Each street action fact asks StreetActions for one
     * action type in one street's list.
     */
    RAISED_FLOP(9, "basicstatistic.raisedflop", "raised_flop", 207) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getFlopActions(), PlayerActionType.RAISES_TO);
        }
    },
    /**
     * Bit 208, a flop call.
     */
    CALLED_FLOP(9, "basicstatistic.calledflop", "called_flop", 208) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getFlopActions(), PlayerActionType.CALLS);
        }
    },
    /**
     * Bit 209, a flop fold.
     */
    FOLDED_FLOP(9, "basicstatistic.foldedflop", "folded_flop", 209) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getFlopActions(), PlayerActionType.FOLDS);
        }
    },
    /**
     * Bit 210, a flop check.
     */
    CHECKED_FLOP(9, "basicstatistic.checkedflop", "checked_flop", 210) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getFlopActions(), PlayerActionType.CHECKS);
        }
    },
    /**
     * Bit 211 gives factspacked4 with shift 19, the first of the turn action facts.
     */
    BET_TURN(9, "basicstatistic.betturn", "bet_turn", 211) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getTurnActions(), PlayerActionType.BETS);
        }
    },
    /**
     * Bit 212, a turn raise.
     */
    RAISED_TURN(9, "basicstatistic.raisedturn", "raised_turn", 212) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getTurnActions(), PlayerActionType.RAISES_TO);
        }
    },
    /**
     * Bit 213, a turn call.
     */
    CALLED_TURN(9, "basicstatistic.calledturn", "called_turn", 213) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getTurnActions(), PlayerActionType.CALLS);
        }
    },
    /**
     * Bit 214, a turn fold.
     */
    FOLDED_TURN(9, "basicstatistic.foldedturn", "folded_turn", 214) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getTurnActions(), PlayerActionType.FOLDS);
        }
    },
    /**
     * Bit 215, a turn check.
     */
    CHECKED_TURN(9, "basicstatistic.checkedturn", "checked_turn", 215) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getTurnActions(), PlayerActionType.CHECKS);
        }
    },
    /**
     * Bit 216 gives factspacked4 with shift 24, the first of the river action facts.
     */
    BET_RIVER(9, "basicstatistic.betriver", "bet_river", 216) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions(), PlayerActionType.BETS);
        }
    },
    /**
     * Bit 217, a river raise.
     */
    RAISED_RIVER(9, "basicstatistic.raisedriver", "raised_river", 217) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions(), PlayerActionType.RAISES_TO);
        }
    },
    /**
     * Bit 218, a river call.
     */
    CALLED_RIVER(9, "basicstatistic.calledriver", "called_river", 218) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions(), PlayerActionType.CALLS);
        }
    },
    /**
     * Bit 219, a river fold.
     */
    FOLDED_RIVER(9, "basicstatistic.foldedriver", "folded_river", 219) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions(), PlayerActionType.FOLDS);
        }
    },
    /**
     * Bit 220, a river check.
     */
    CHECKED_RIVER(9, "basicstatistic.checkedriver", "checked_river", 220) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.hasActionOfType(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions(), PlayerActionType.CHECKS);
        }
    },
    /**
     * Bit 221. Unlike the c-bet facing facts, this needs no FLOP_SEEN or opportunity fact.
     */
    FACING_BET_FLOP(9, "basicstatistic.facingbetflop", "facing_bet_flop", 221) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Street facing facts are taken directly from the street's action list without any
            // dependency on other facts.
            return StreetActions.facingBet(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getFlopActions());
        }
    },
    /**
     * Bit 222, facing a raise on the flop.
     */
    FACING_RAISE_FLOP(9, "basicstatistic.facingraiseflop", "facing_raise_flop", 222) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.facingRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getFlopActions());
        }
    },
    /**
     * Bit 223, calling a flop raise, decided without reading FACING_RAISE_FLOP from the set.
     */
    CALLED_RAISE_FLOP(9, "basicstatistic.calledraiseflop", "called_raise_flop", 223) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.calledRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getFlopActions());
        }
    },
    /**
     * Bit 224, folding to a flop raise.
     */
    FOLDED_TO_RAISE_FLOP(9, "basicstatistic.foldedtoraiseflop", "folded_to_raise_flop", 224) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.foldedToRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getFlopActions());
        }
    },
    /**
     * Bit 225, facing a turn bet.
     */
    FACING_BET_TURN(9, "basicstatistic.facingbetturn", "facing_bet_turn", 225) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.facingBet(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getTurnActions());
        }
    },
    /**
     * Bit 226, facing a turn raise.
     */
    FACING_RAISE_TURN(9, "basicstatistic.facingraiseturn", "facing_raise_turn", 226) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.facingRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getTurnActions());
        }
    },
    /**
     * Bit 227, calling a turn raise.
     */
    CALLED_RAISE_TURN(9, "basicstatistic.calledraiseturn", "called_raise_turn", 227) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.calledRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getTurnActions());
        }
    },
    /**
     * Bit 228, folding to a turn raise.
     */
    FOLDED_TO_RAISE_TURN(9, "basicstatistic.foldedtoraiseturn", "folded_to_raise_turn", 228) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.foldedToRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getTurnActions());
        }
    },
    /**
     * Bit 229, facing a river bet.
     */
    FACING_BET_RIVER(9, "basicstatistic.facingbetriver", "facing_bet_river", 229) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.facingBet(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions());
        }
    },
    /**
     * Bit 230, facing a river raise.
     */
    FACING_RAISE_RIVER(9, "basicstatistic.facingraiseriver", "facing_raise_river", 230) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.facingRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions());
        }
    },
    /**
     * Bit 231, calling a river raise.
     */
    CALLED_RAISE_RIVER(9, "basicstatistic.calledraiseriver", "called_raise_river", 231) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.calledRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions());
        }
    },
    /**
     * Bit 232, folding to a river raise.
     */
    FOLDED_TO_RAISE_RIVER(9, "basicstatistic.foldedtoraiseriver", "folded_to_raise_river", 232) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.foldedToRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions());
        }
    },
    /**
     * Bit 233. RIVER_SEEN reads this fact.
     */
    TURN_SEEN(9, "basicstatistic.sawtheturn", "turn_seen", 233) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Both values feed the two hasActed calls below.
            final HandSummary handSummary = handPlayerSummary.getHandSummary();
            final Player player = handPlayerSummary.getPlayer();
            // Acting on the river also counts as seeing the turn. This covers a player with no
            // recorded turn action.
            return facts.contains(FLOP_SEEN) && (facts.contains(WENT_TO_SHOWDOWN) || StreetActions.hasActed(player, handSummary.getTurnActions()) || StreetActions.hasActed(player, handSummary.getRiverActions()));
        }
    },
    /**
     * Bit 234, built on TURN_SEEN, so it also carries the FLOP_SEEN requirement.
     */
    RIVER_SEEN(9, "basicstatistic.sawtheriver", "river_seen", 234) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Seeing the river needs the turn first. Showdown or any river action then completes
            // it.
            return facts.contains(TURN_SEEN) && (facts.contains(WENT_TO_SHOWDOWN) || StreetActions.hasActed(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions()));
        }
    },
    /**
     * Bit 235, folding to a flop bet.
     */
    FOLDED_TO_BET_FLOP(9, "basicstatistic.foldedtobetflop", "folded_to_bet_flop", 235) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.foldedToBet(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getFlopActions());
        }
    },
    /**
     * Bit 236, folding to a turn bet.
     */
    FOLDED_TO_BET_TURN(9, "basicstatistic.foldedtobetturn", "folded_to_bet_turn", 236) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.foldedToBet(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getTurnActions());
        }
    },
    /**
     * Bit 237, folding to a river bet.
     */
    FOLDED_TO_BET_RIVER(9, "basicstatistic.foldedtobetriver", "folded_to_bet_river", 237) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return StreetActions.foldedToBet(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions());
        }
    },
    /**
     * Bit 238. Reading the flop c-bet opportunity means only a player who had that opportunity can
     * have skipped it.
     */
    CBET_SKIPPED_FLOP(9, "basicstatistic.cbetskippedflop", "cbet_skipped_flop", 238) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CONTINUATION_BET_FLOP_OPPORTUNITY) && InitiativeUtils.checkedFirstOnFlop(handPlayerSummary);
        }
    },
    /**
     * Bit 239. The three response facts below read this fact and test the same helper result.
     */
    CBET_SKIPPED_FACED_BET_FLOP(9, "basicstatistic.cbetskippedfacedbetflop", "cbet_skipped_faced_bet_flop", 239) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A non-null second flop action means the player checked, then faced a bet and
            // responded.
            return facts.contains(CBET_SKIPPED_FLOP) && InitiativeUtils.secondFlopActionType(handPlayerSummary) != null;
        }
    },
    /**
     * Bit 240, the fold response after skipping the c-bet.
     */
    CBET_SKIPPED_FOLDED_FLOP(9, "basicstatistic.cbetskippedfoldedflop", "cbet_skipped_folded_flop", 240) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The type of that second action separates fold, call and raise responses.
            return facts.contains(CBET_SKIPPED_FACED_BET_FLOP) && InitiativeUtils.secondFlopActionType(handPlayerSummary) == PlayerActionType.FOLDS;
        }
    },
    /**
     * Bit 241, the call response.
     */
    CBET_SKIPPED_CALLED_FLOP(9, "basicstatistic.cbetskippedcalledflop", "cbet_skipped_called_flop", 241) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CBET_SKIPPED_FACED_BET_FLOP) && InitiativeUtils.secondFlopActionType(handPlayerSummary) == PlayerActionType.CALLS;
        }
    },
    /**
     * Bit 242, the raise response.
     */
    CBET_SKIPPED_RAISED_FLOP(9, "basicstatistic.cbetskippedraisedflop", "cbet_skipped_raised_flop", 242) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(CBET_SKIPPED_FACED_BET_FLOP) && InitiativeUtils.secondFlopActionType(handPlayerSummary) == PlayerActionType.RAISES_TO;
        }
    },
    /**
     * Bit 243. DELAYED_CBET_TURN reads this fact.
     */
    DELAYED_CBET_TURN_OPPORTUNITY(9, "basicstatistic.delayedcbetturnopportunity", "delayed_cbet_turn_op", 243) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A non-null turn action after the flop check means the player had a chance to bet
            // first on the turn.
            return facts.contains(CBET_SKIPPED_FLOP) && InitiativeUtils.turnActionAfterFlopCheck(handPlayerSummary) != null;
        }
    },
    /**
     * Bit 244; the same turnActionAfterFlopCheck result, now compared with BETS.
     */
    DELAYED_CBET_TURN(9, "basicstatistic.delayedcbetturn", "delayed_cbet_turn", 244) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(DELAYED_CBET_TURN_OPPORTUNITY) && InitiativeUtils.turnActionAfterFlopCheck(handPlayerSummary) == PlayerActionType.BETS;
        }
    },
    /**
     * Bit 245. Reads no earlier fact, so neither FLOP_SEEN nor SAT_IN gates it; the helper result
     * alone decides.
     */
    PROBE_TURN_OPPORTUNITY(9, "basicstatistic.probeturnopportunity", "probe_turn_op", 245) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A null result means the player had no chance to act against the initiator on this
            // street.
            return InitiativeUtils.actionAgainstInitiator(handPlayerSummary, InitiativeUtils.Street.TURN) != null;
        }
    },
    /**
     * Bit 246; the same helper result compared with BETS.
     */
    PROBE_TURN(9, "basicstatistic.probeturn", "probe_turn", 246) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(PROBE_TURN_OPPORTUNITY) && InitiativeUtils.actionAgainstInitiator(handPlayerSummary, InitiativeUtils.Street.TURN) == PlayerActionType.BETS;
        }
    },
    /**
     * Bit 247, the river probe opportunity, again with no gating fact.
     */
    PROBE_RIVER_OPPORTUNITY(9, "basicstatistic.proberiveropportunity", "probe_river_op", 247) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return InitiativeUtils.actionAgainstInitiator(handPlayerSummary, InitiativeUtils.Street.RIVER) != null;
        }
    },
    /**
     * Bit 248, the river probe.
     */
    PROBE_RIVER(9, "basicstatistic.proberiver", "probe_river", 248) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(PROBE_RIVER_OPPORTUNITY) && InitiativeUtils.actionAgainstInitiator(handPlayerSummary, InitiativeUtils.Street.RIVER) == PlayerActionType.BETS;
        }
    },
    /**
     * Bit 249. FOLDED_TO_PROBE_TURN reads this fact.
     */
    FACING_PROBE_TURN(9, "basicstatistic.facingprobeturn", "facing_probe_turn", 249) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A non-null follow-up means the initiator faced a probe on the turn.
            return InitiativeUtils.initiatorFollowUpAction(handPlayerSummary, InitiativeUtils.Street.TURN) != null;
        }
    },
    /**
     * Bit 250; the same follow-up result compared with FOLDS.
     */
    FOLDED_TO_PROBE_TURN(9, "basicstatistic.foldedtoprobeturn", "folded_to_probe_turn", 250) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_PROBE_TURN) && InitiativeUtils.initiatorFollowUpAction(handPlayerSummary, InitiativeUtils.Street.TURN) == PlayerActionType.FOLDS;
        }
    },
    /**
     * Bit 251, facing a river probe.
     */
    FACING_PROBE_RIVER(9, "basicstatistic.facingproberiver", "facing_probe_river", 251) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return InitiativeUtils.initiatorFollowUpAction(handPlayerSummary, InitiativeUtils.Street.RIVER) != null;
        }
    },
    /**
     * Bit 252, folding to a river probe.
     */
    FOLDED_TO_PROBE_RIVER(9, "basicstatistic.foldedtoproberiver", "folded_to_probe_river", 252) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_PROBE_RIVER) && InitiativeUtils.initiatorFollowUpAction(handPlayerSummary, InitiativeUtils.Street.RIVER) == PlayerActionType.FOLDS;
        }
    },
    /**
     * Bit 253. FLOAT_TURN reads this fact.
     */
    FLOAT_TURN_OPPORTUNITY(9, "basicstatistic.floatturnopportunity", "float_turn_op", 253) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A float opportunity needs the raiser to have checked on the street.
            return InitiativeUtils.raiserCheckedActionType(handPlayerSummary, InitiativeUtils.Street.TURN) != null;
        }
    },
    /**
     * Bit 254; the same raiserCheckedActionType result compared with BETS.
     */
    FLOAT_TURN(9, "basicstatistic.floatturn", "float_turn", 254) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOAT_TURN_OPPORTUNITY) && InitiativeUtils.raiserCheckedActionType(handPlayerSummary, InitiativeUtils.Street.TURN) == PlayerActionType.BETS;
        }
    },
    /**
     * Bit 255 is the last of factspacked4 and takes its sign bit.
     */
    FLOAT_RIVER_OPPORTUNITY(9, "basicstatistic.floatriveropportunity", "float_river_op", 255) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return InitiativeUtils.raiserCheckedActionType(handPlayerSummary, InitiativeUtils.Street.RIVER) != null;
        }
    },
    /**
     * Bit 256 starts factspacked5: 256 / 64 + 1 = 5 and 256 % 64 = 0, so fieldMask is 1.
     */
    FLOAT_RIVER(9, "basicstatistic.floatriver", "float_river", 256) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FLOAT_RIVER_OPPORTUNITY) && InitiativeUtils.raiserCheckedActionType(handPlayerSummary, InitiativeUtils.Street.RIVER) == PlayerActionType.BETS;
        }
    },
    /**
     * Bit 257. CALLED_CBET_FLOP reads this fact to exclude raises.
     */
    RAISED_CBET_FLOP(9, "basicstatistic.raisedcbetflop", "raised_cbet_flop", 257) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Raising a c-bet is checked per street, scoped by facing that street's c-bet.
            return facts.contains(FACING_CONTINUATION_BET_ON_FLOP) && InitiativeUtils.raisedOnStreet(handPlayerSummary, InitiativeUtils.Street.FLOP);
        }
    },
    /**
     * Bit 258. CALLED_CBET_TURN reads this fact.
     */
    RAISED_CBET_TURN(9, "basicstatistic.raisedcbetturn", "raised_cbet_turn", 258) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_CONTINUATION_BET_ON_TURN) && InitiativeUtils.raisedOnStreet(handPlayerSummary, InitiativeUtils.Street.TURN);
        }
    },
    /**
     * Bit 259. CALLED_CBET_RIVER reads this fact.
     */
    RAISED_CBET_RIVER(9, "basicstatistic.raisedcbetriver", "raised_cbet_river", 259) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_CONTINUATION_BET_ON_RIVER) && InitiativeUtils.raisedOnStreet(handPlayerSummary, InitiativeUtils.Street.RIVER);
        }
    },
    /**
     * Bit 260. LIMP_CALLED and LIMP_RAISED read this fact.
     */
    LIMP_FACED_RAISE(9, "basicstatistic.limpfacedraise", "limp_faced_raise", 260) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A second preflop action after a limp means someone raised behind the limper.
            return facts.contains(LIMPED) && PreflopActions.getPlayersSecondPreflopAction(handPlayerSummary) != null;
        }
    },
    /**
     * Bit 261; the second preflop action compared with CALLS.
     */
    LIMP_CALLED(9, "basicstatistic.limpcalled", "limp_called", 261) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(LIMP_FACED_RAISE) && PreflopActions.getPlayersSecondPreflopAction(handPlayerSummary) == PlayerActionType.CALLS;
        }
    },
    /**
     * Bit 262; the second preflop action compared with RAISES_TO.
     */
    LIMP_RAISED(9, "basicstatistic.limpraised", "limp_raised", 262) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(LIMP_FACED_RAISE) && PreflopActions.getPlayersSecondPreflopAction(handPlayerSummary) == PlayerActionType.RAISES_TO;
        }
    },
    /**
     * Bit 263. ISOLATED and LIMPED_BEHIND read this fact.
     */
    FACING_LIMPERS(9, "basicstatistic.facinglimpers", "facing_limpers", 263) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A null response means the player faced no limpers.
            return PreflopActions.getResponseToLimp(handPlayerSummary) != null;
        }
    },
    /**
     * Bit 264; the response to the limp compared with RAISES_TO.
     */
    ISOLATED(9, "basicstatistic.isolated", "isolated", 264) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_LIMPERS) && PreflopActions.getResponseToLimp(handPlayerSummary) == PlayerActionType.RAISES_TO;
        }
    },
    /**
     * Bit 265; the response to the limp compared with CALLS.
     */
    LIMPED_BEHIND(9, "basicstatistic.limpedbehind", "limped_behind", 265) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_LIMPERS) && PreflopActions.getResponseToLimp(handPlayerSummary) == PlayerActionType.CALLS;
        }
    },
    /**
     * Bit 266. Reads no earlier fact; COLD_CALLED compares the same helper result with CALLS.
     */
    COLD_CALL_OPPORTUNITY(9, "basicstatistic.coldcallopportunity", "cold_call_op", 266) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A null result means the player had no preflop action after a raise.
            return PreflopRaiseResponses.getPreflopActionAfterRaise(handPlayerSummary) != null;
        }
    },
    /**
     * Bit 267, the cold call itself.
     */
    COLD_CALLED(9, "basicstatistic.coldcalled", "cold_called", 267) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(COLD_CALL_OPPORTUNITY) && PreflopRaiseResponses.getPreflopActionAfterRaise(handPlayerSummary) == PlayerActionType.CALLS;
        }
    },
    /**
     * Bit 268. BLIND_STEAL_ATTEMPT covers only the small blind and button, so a cutoff steal never
     * reaches this fact.
     */
    STEAL_SUCCEEDED(9, "basicstatistic.stealsucceeded", "steal_succeeded", 268) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A steal succeeds when the blind steal raise went unchallenged.
            return facts.contains(BLIND_STEAL_ATTEMPT) && PreflopRaiseFacts.isUnchallengedPreflopRaise(handPlayerSummary);
        }
    },
    /**
     * Bit 269, a folded steal attempt, scoped the same way as bit 268.
     */
    STEAL_FOLDED(9, "basicstatistic.stealfolded", "steal_folded", 269) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(BLIND_STEAL_ATTEMPT) && PreflopRaiseFacts.hasFolded(handPlayerSummary);
        }
    },
    /**
     * Bit 270. Reads no earlier fact; FIVE_BET_PREFLOP compares the same helper result with
     * RAISES_TO.
     */
    FIVE_BET_PREFLOP_OPPORTUNITY(9, "basicstatistic.fivebetpreflopopportunity", "fivebet_op", 270) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A null response means the player never faced a four-bet.
            return PreflopThreeBetFacts.getFourBetResponse(handPlayerSummary) != null;
        }
    },
    /**
     * Bit 271, the five-bet itself.
     */
    FIVE_BET_PREFLOP(9, "basicstatistic.fivebetpreflop", "fivebet", 271) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FIVE_BET_PREFLOP_OPPORTUNITY) && PreflopThreeBetFacts.getFourBetResponse(handPlayerSummary) == PlayerActionType.RAISES_TO;
        }
    },
    /**
     * Bit 272. FOLDED_TO_FIVE_BET reads this fact.
     */
    FOLDED_TO_FIVE_BET_OPPORTUNITY(9, "basicstatistic.foldedtofivebetopportunity", "folded_to_fivebet_op", 272) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Only players who four-bet can face a five-bet.
            return facts.contains(FOUR_BET_PREFLOP) && PreflopThreeBetFacts.getActionAfterFourBet(handPlayerSummary) != null;
        }
    },
    /**
     * Bit 273; the action after the four-bet compared with FOLDS.
     */
    FOLDED_TO_FIVE_BET(9, "basicstatistic.foldedtofivebet", "folded_to_fivebet", 273) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FOLDED_TO_FIVE_BET_OPPORTUNITY) && PreflopThreeBetFacts.getActionAfterFourBet(handPlayerSummary) == PlayerActionType.FOLDS;
        }
    },
    /**
     * Bit 274. THREE_BET_IN_POSITION reads this fact.
     */
    THREE_BET_IN_POSITION_OPPORTUNITY(9, "basicstatistic.threebetinpositionopportunity", "threebet_in_position_op", 274) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // comparePositionToRaiser returns a Boolean, so a null result counts for neither
            // position.
            return facts.contains(THREE_BET_PREFLOP_OPPORTUNITY) && ThreeBetStats.comparePositionToRaiser(handPlayerSummary) == Boolean.TRUE;
        }
    },
    /**
     * Bit 275, with both conditions read from the set.
     */
    THREE_BET_IN_POSITION(9, "basicstatistic.threebetinposition", "threebet_in_position", 275) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(THREE_BET_IN_POSITION_OPPORTUNITY) && facts.contains(THREE_BET_PREFLOP);
        }
    },
    /**
     * Bit 276. THREE_BET_OUT_OF_POSITION reads this fact.
     */
    THREE_BET_OUT_OF_POSITION_OPPORTUNITY(9, "basicstatistic.threebetoutofpositionopportunity", "threebet_out_of_position_op", 276) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(THREE_BET_PREFLOP_OPPORTUNITY) && ThreeBetStats.comparePositionToRaiser(handPlayerSummary) == Boolean.FALSE;
        }
    },
    /**
     * Bit 277, the out-of-position counterpart of bit 275.
     */
    THREE_BET_OUT_OF_POSITION(9, "basicstatistic.threebetoutofposition", "threebet_out_of_position", 277) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(THREE_BET_OUT_OF_POSITION_OPPORTUNITY) && facts.contains(THREE_BET_PREFLOP);
        }
    },
    /**
     * Bit 278. Unlike FACING_DONK_BET, this is not gated by FLOP_SEEN.
     */
    FACING_DONK_BET_FLOP(9, "basicstatistic.facingdonkbetflop", "facing_donk_bet_flop", 278) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The Street argument selects which street's follow-up action is examined.
            return DonkBetUtils.hasFollowUpActionOnStreet(handPlayerSummary, DonkBetUtils.Street.FLOP);
        }
    },
    /**
     * Bit 279. The fold test runs only once the flop donk bet was faced.
     */
    FOLDED_TO_DONK_BET_FLOP(9, "basicstatistic.foldedtodonkbetflop", "folded_to_donk_bet_flop", 279) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_DONK_BET_FLOP) && DonkBetUtils.isFollowUpFoldOnStreet(handPlayerSummary, DonkBetUtils.Street.FLOP);
        }
    },
    /**
     * Bit 280, facing a turn donk bet.
     */
    FACING_DONK_BET_TURN(9, "basicstatistic.facingdonkbetturn", "facing_donk_bet_turn", 280) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return DonkBetUtils.hasFollowUpActionOnStreet(handPlayerSummary, DonkBetUtils.Street.TURN);
        }
    },
    /**
     * Bit 281, folding to a turn donk bet.
     */
    FOLDED_TO_DONK_BET_TURN(9, "basicstatistic.foldedtodonkbetturn", "folded_to_donk_bet_turn", 281) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_DONK_BET_TURN) && DonkBetUtils.isFollowUpFoldOnStreet(handPlayerSummary, DonkBetUtils.Street.TURN);
        }
    },
    /**
     * Bit 282, facing a river donk bet.
     */
    FACING_DONK_BET_RIVER(9, "basicstatistic.facingdonkbetriver", "facing_donk_bet_river", 282) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return DonkBetUtils.hasFollowUpActionOnStreet(handPlayerSummary, DonkBetUtils.Street.RIVER);
        }
    },
    /**
     * Bit 283, folding to a river donk bet.
     */
    FOLDED_TO_DONK_BET_RIVER(9, "basicstatistic.foldedtodonkbetriver", "folded_to_donk_bet_river", 283) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_DONK_BET_RIVER) && DonkBetUtils.isFollowUpFoldOnStreet(handPlayerSummary, DonkBetUtils.Street.RIVER);
        }
    },
    /**
     * Bit 284. Unlike WON_WHEN_SAW_FLOP, pots won preflop count here too.
     */
    HAND_WON(9, "basicstatistic.handwon", "hand_won", 284) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Any positive take counts as a win, with no street condition.
            return handPlayerSummary.getTake() > 0;
        }
    },
    /**
     * Bit 285. RAISED_CBET_FLOP at bit 257 comes earlier, so it is already in the set for this
     * check.
     */
    CALLED_CBET_FLOP(9, "basicstatistic.calledcbetflop", "called_cbet_flop", 285) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A raise of the c-bet rules the hand out, so calls and raises are not double counted
            // on one street.
            return facts.contains(FACING_CONTINUATION_BET_ON_FLOP) && !facts.contains(RAISED_CBET_FLOP) && PostflopStats.calledFlop(handPlayerSummary);
        }
    },
    /**
     * Bit 286, the turn counterpart of bit 285.
     */
    CALLED_CBET_TURN(9, "basicstatistic.calledcbetturn", "called_cbet_turn", 286) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_CONTINUATION_BET_ON_TURN) && !facts.contains(RAISED_CBET_TURN) && PostflopStats.calledTurn(handPlayerSummary);
        }
    },
    /**
     * Bit 287, the river counterpart of bit 285.
     */
    CALLED_CBET_RIVER(9, "basicstatistic.calledcbetriver", "called_cbet_river", 287) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(FACING_CONTINUATION_BET_ON_RIVER) && !facts.contains(RAISED_CBET_RIVER) && PostflopStats.calledRiver(handPlayerSummary);
        }
    },
    /**
     * Bit 288. STEAL_ATTEMPT_CO and LATE_STEAL_ATTEMPT_OPPORTUNITY read this fact.
     */
    STEAL_ATTEMPT_OPPORTUNITY_CO(9, "basicstatistic.stealattemptopportunityco", "steal_attempt_co_op", 288) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The cutoff steal opportunity follows the button and small blind rule.
            return handPlayerSummary.getPosition() == Position.CUT_OFF && facts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }
    },
    /**
     * Bit 289. It needs the cutoff opportunity and the unopened raise itself.
     */
    STEAL_ATTEMPT_CO(9, "basicstatistic.stealattemptco", "steal_attempt_co", 289) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(STEAL_ATTEMPT_OPPORTUNITY_CO) && facts.contains(UNOPENED_PREFLOP_RAISED);
        }
    },
    /**
     * Bit 290. BLIND_STEAL_ATTEMPT_OPPORTUNITY already unites the small blind and button, so only
     * the cutoff is added here.
     */
    LATE_STEAL_ATTEMPT_OPPORTUNITY(9, "basicstatistic.latestealattemptopportunity", "late_steal_attempt_op", 290) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // The late steal is the union of cutoff, button and small blind steal opportunities.
            return facts.contains(STEAL_ATTEMPT_OPPORTUNITY_CO) || facts.contains(BLIND_STEAL_ATTEMPT_OPPORTUNITY);
        }
    },
    /**
     * Bit 291, the union of the cutoff steal and the blind steal.
     */
    LATE_STEAL_ATTEMPT(9, "basicstatistic.latestealattempt", "late_steal_attempt", 291) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(STEAL_ATTEMPT_CO) || facts.contains(BLIND_STEAL_ATTEMPT);
        }
    },
    /**
     * Bit 292. BET_VS_MISSED_CBET_FLOP reads this fact.
     */
    BET_VS_MISSED_CBET_FLOP_OPPORTUNITY(9, "basicstatistic.betvsmissedcbetflopopportunity", "bet_vs_missed_cbet_flop_op", 292) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A null result means the raiser did not check the flop to this player.
            return InitiativeUtils.flopActionAfterRaiserCheck(handPlayerSummary) != null;
        }
    },
    /**
     * Bit 293; the same helper result compared with BETS.
     */
    BET_VS_MISSED_CBET_FLOP(9, "basicstatistic.betvsmissedcbetflop", "bet_vs_missed_cbet_flop", 293) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            return facts.contains(BET_VS_MISSED_CBET_FLOP_OPPORTUNITY) && InitiativeUtils.flopActionAfterRaiserCheck(handPlayerSummary) == PlayerActionType.BETS;
        }
    },
    /**
     * Bit 294. OPEN_SHOVE reads this copy.
     */
    OPEN_SHOVE_OPPORTUNITY(9, "basicstatistic.openshoveopportunity", "open_shove_op", 294) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Shares the unopened raise opportunity, so open shoves are measured against every
            // unopened spot.
            return facts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }
    },
    /**
     * Bit 295, the open shove itself.
     */
    OPEN_SHOVE(9, "basicstatistic.openshove", "open_shove", 295) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Only all-in preflop actions count here, once the unopened opportunity holds.
            return facts.contains(OPEN_SHOVE_OPPORTUNITY) && PreflopAllInStats.isPreflopAllIn(handPlayerSummary);
        }
    },
    /**
     * Bit 296. Reads no earlier fact, so it does not depend on VPIP or the unopened raise facts.
     */
    CALL_SHOVE_OPPORTUNITY(9, "basicstatistic.callshoveopportunity", "call_shove_op", 296) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // true asks for the reply to an all-in when the player has not yet put money in, as in
            // a cold call.
            return PreflopAllInStats.findReplyToAllIn(handPlayerSummary, true) != null;
        }
    },
    /**
     * Bit 297. It calls the helper with the same true argument instead of reading
     * CALL_SHOVE_OPPORTUNITY from the set.
     */
    CALL_SHOVE(9, "basicstatistic.callshove", "call_shove", 297) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // A null reply means the player never faced an all-in in this sense, and the null
            // check below returns false for it.
            PlayerAction reply = PreflopAllInStats.findReplyToAllIn(handPlayerSummary, true);
            // Any reply other than a fold counts, so a re-raise also counts as calling the shove.
            return reply != null && reply.getActionType() != PlayerActionType.FOLDS;
        }
    },
    /**
     * Bit 298. Reads no earlier fact, like CALL_SHOVE_OPPORTUNITY.
     */
    RESHOVE_OPPORTUNITY(9, "basicstatistic.reshoveopportunity", "reshove_op", 298) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // false asks for the reply to an all-in after the player had already acted.
            return PreflopAllInStats.findReplyToAllIn(handPlayerSummary, false) != null;
        }
    },
    RESHOVE(9, "basicstatistic.reshove", "reshove", 299) {
        @Override
        public boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
            // Unlike CALL_SHOVE, this needs both a RAISES_TO type and the all-in flag, so a raise
            // that is not all-in fails.
            PlayerAction reply2 = PreflopAllInStats.findReplyToAllIn(handPlayerSummary, false);
            // Only an all-in raise counts as a reshove. An all-in call does not.
            return reply2 != null && reply2.getActionType() == PlayerActionType.RAISES_TO && reply2.isAllIn();
        }
    },
    /**
     * The list ends at bit 299, which lands in factspacked5 with shift 43; 300 would still fit in
     * factspacked5, at shift 44.
     */
    ;

    /**
     * True if the player called, folded, bet or raised on the river. A check alone does not count.
     */
    private static boolean calledFoldedBetRaisedRiver(HandPlayerSummary handPlayerSummary) {
        final HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        // Only getRiverActions is scanned, so a call on an earlier street leaves this false.
        for (PlayerAction playerAction : handSummary.getRiverActions()) {
            final PlayerActionType actionType = playerAction.getActionType();
            // Every action type is checked separately. Any of the four is enough.
            if ((actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS || actionType == PlayerActionType.CALLS || actionType == PlayerActionType.FOLDS)
                    && playerAction.getPlayer().equals(player)
                    ) {
                // The first qualifying action returns, and later river actions are not read.
                return true;
            }
        }
        // Reached when the river holds only checks or other types for this player, or nothing from
        // them at all.
        return false;
    }

    /**
     * Turn version of calledFoldedBetRaisedRiver; only the action list differs.
     */
    private static boolean calledFoldedBetRaisedTurn(HandPlayerSummary handPlayerSummary) {
        final HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        for (PlayerAction playerAction : handSummary.getTurnActions()) {
            final PlayerActionType actionType = playerAction.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS || actionType == PlayerActionType.CALLS || actionType == PlayerActionType.FOLDS)
                    && playerAction.getPlayer().equals(player)
                    ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flop version of the same test; CALL_OR_FOLD_OR_BET_OR_RAISE_FLOP calls it.
     */
    private static boolean calledFoldedBetRaisedFlop(HandPlayerSummary handPlayerSummary) {
        final HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        for (PlayerAction playerAction : handSummary.getFlopActions()) {
            final PlayerActionType actionType = playerAction.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS || actionType == PlayerActionType.CALLS || actionType == PlayerActionType.FOLDS)
                    && playerAction.getPlayer().equals(player)
                    ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as the per-street versions, but over all postflop streets together.
     */
    private static boolean postFlopCalledFoldedBetRaised(HandPlayerSummary handPlayerSummary) {
        // Example: a player who checks the flop and folds the turn passes on the turn fold.
        final HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        for (PlayerAction playerAction : handSummary.getPostFlopActions()) {
            final PlayerActionType actionType = playerAction.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS || actionType == PlayerActionType.CALLS || actionType == PlayerActionType.FOLDS)
                    && playerAction.getPlayer().equals(player)
                    ) {
                return true;
            }
        }
        return false;
    }

    /**
     * True on the first postflop call by the player on any street.
     */
    private static boolean postFlopCalled(HandPlayerSummary handPlayerSummary) {
        // Only CALLS counts here, so a RAISES_TO over a bet is left out.
        final HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        for (PlayerAction playerAction : handSummary.getPostFlopActions()) {
            if (playerAction.getActionType() == PlayerActionType.CALLS && playerAction.getPlayer().equals(player)) return true;
        }
        return false;
    }

    /**
     * True if the player bet or raised on the river, ignoring calls and checks.
     */
    private static boolean betOrRaisedOnRiver(HandPlayerSummary handPlayerSummary) {
        // River version of the bet-or-raise scan, called by BET_OR_RAISED_RIVER.
        final HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        for (PlayerAction playerAction : handSummary.getRiverActions()) {
            final PlayerActionType actionType = playerAction.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS) && playerAction.getPlayer().equals(player)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Turn version of the bet-or-raise scan; only the action list differs.
     */
    private static boolean betOrRaisedOnTurn(HandPlayerSummary handPlayerSummary) {
        final HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        for (PlayerAction playerAction : handSummary.getTurnActions()) {
            final PlayerActionType actionType = playerAction.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS) && playerAction.getPlayer().equals(player)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Flop version of the bet-or-raise scan; only the action list differs.
     */
    private static boolean betOrRaisedOnFlop(HandPlayerSummary handPlayerSummary) {
        final HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        for (PlayerAction playerAction : handSummary.getFlopActions()) {
            final PlayerActionType actionType = playerAction.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS) && playerAction.getPlayer().equals(player)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Covers all postflop streets together. Bets and raises count the same.
     */
    private static boolean postflopBetOrRaised(HandPlayerSummary handPlayerSummary) {
        // Example: a flop check and then a turn BETS returns true at the turn action.
        final HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        for (PlayerAction postFlopAction : handSummary.getPostFlopActions()) {
            final PlayerActionType actionType = postFlopAction.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS) && postFlopAction.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any postflop action by the player, including a check, counts as seeing the flop.
     */
    private static boolean flopSeen(HandPlayerSummary handPlayerSummary) {
        // Unlike the other scans, equals is called on the summary's player rather than on each
        // action's player.
        final HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        for (PlayerAction postFlopAction : handSummary.getPostFlopActions()) {
            // Comparing from the player side works even if an action has no player set.
            if (player.equals(postFlopAction.getPlayer())) return true;
        }
        return false;
    }

    /**
     * The player limped when their first preflop action is a call at most the big blind, with no
     * raise before it. Example: big blind posts 10, one player calls 10, this player calls 10:
     * highestBetSoFar is 10, which is at most 10, so it is a limp.
     */
    private static boolean limped(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
        // Both values are reused by the blind search and the preflop scan below.
        final HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        // first, get amount of big blind
        long bigBlindAmount = 0;
        // The first big blind post sets the amount. With no post the amount stays 0, and no call
        // can count as a limp.
        for (PlayerAction blindPlayerAction : handSummary.getBlinds()) {
            // Only POSTS_BIG_BLIND sets the amount, so a small blind post never does.
            if (blindPlayerAction.getActionType() == PlayerActionType.POSTS_BIG_BLIND) {
                // Example: a big blind post of 10 sets bigBlindAmount to 10 and stops the search.
                bigBlindAmount = blindPlayerAction.getAmount();
                break;
            }
        }

        // Tracks the largest single action amount seen before the player, not a running total per
        // player.
        long highestBetSoFar = 0L;
        // Example: big blind 10, another player raises to 30, then this player calls 30; the
        // RAISES_TO returns false before the call is reached.
        for (PlayerAction playerAction : handSummary.getPreflopActions()) {
            // if someone raised more, then not a limp
            if (playerAction.getActionType() == PlayerActionType.RAISES_TO) return false;
            // now we are back to the player in question
            if (playerAction.getPlayer().equals(player)) {
                // is it a limp?
                if (bigBlindAmount > 0L && playerAction.getActionType() == PlayerActionType.CALLS && highestBetSoFar <= bigBlindAmount)
                    return true;
                    // otherwise
                else {
                    // The player's first preflop action decides. Example: with big blind 10, an
                    // earlier BETS of 25 by someone else lifts highestBetSoFar to 25, so a later
                    // call fails the test 25 <= 10 and ends here.
                    return false;
                }
            }
            // keep track of what the bet amount was
            highestBetSoFar = playerAction.getAmount() > highestBetSoFar ? playerAction.getAmount() : highestBetSoFar;
        }
        // Reached when the player has no preflop action at all.
        return false;
    }

    /**
     * The player could limp when no bet or raise came before their first preflop action and the
     * highest amount so far was at most the big blind.
     */
    private static boolean limpOpportunity(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts) {
        // Both values are reused by the blind search and the preflop scan below.
        final HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        // first, get amount of big blind
        long bigBlindAmount = 0;
        // Reads the big blind amount the same way as limped.
        for (PlayerAction blindPlayerAction : handSummary.getBlinds()) {
            if (blindPlayerAction.getActionType() == PlayerActionType.POSTS_BIG_BLIND) {
                bigBlindAmount = blindPlayerAction.getAmount();
                break;
            }
        }

        long highestBetSoFar = 0L;
        // Unlike limped, BETS also ends the search, and the type of the player's own action is not
        // checked. Example: big blind 10, another player calls 10, this player folds;
        // highestBetSoFar is 10, so the opportunity holds while LIMPED stays false.
        for (PlayerAction playerAction : handSummary.getPreflopActions()) {
            // if someone raised more, then not a limp
            if (playerAction.getActionType() == PlayerActionType.BETS || playerAction.getActionType() == PlayerActionType.RAISES_TO)
                return false;
            // the player in question could limp if nobody has put in more than the big blind
            if (playerAction.getPlayer().equals(player) && highestBetSoFar <= bigBlindAmount) return true;
            // keep track of what the bet amount was
            highestBetSoFar = playerAction.getAmount() > highestBetSoFar ? playerAction.getAmount() : highestBetSoFar;
        }
        // Reached when the player's first action came after amounts above the big blind, or the
        // player never acted preflop.
        return false;
    }

    /**
     * The single bit within the packed column. Example: bit 206 gives 1L << 14 = 16384.
     */
    private final long fieldMask;
    /**
     * One-based index of the packed column. Bits 0 to 63 go to column 1, 64 to 127 to column 2,
     * and bit 206 goes to column 4.
     */
    private final int packedFactColumnNumber;

    /**
     * The translation key given to Translations.translate; several constants share one key.
     */
    private final String resourceKey;
    /**
     * Null for general facts, and a PositionGroupLabels value for the positional splits.
     */
    private final String position;
    private final String databaseColumn;
    /**
     * Upper-case copy made once in the constructor for callers that need that form.
     */
    private final String databaseColumnUpperCase;
    /**
     * The stable bit number that fixes both the packed column and the mask.
     */
    private final int databasePackedFieldBit;
    /**
     * 8 or 9 for the constants in this enum, depending on the constructor used.
     */
    private final int sinceMajorVersion;

    /**
     * Constants built without a version count as version 8 facts.
     */
    HandPlayerFact(String resourceKey, String databaseColumn, int databasePackedFieldBit) {
        // Also sets position to null, so getDescription shows the bare translation.
        this(8, resourceKey, null, databaseColumn, databasePackedFieldBit);
    }

    /**
     * Used by the version 9 constants; position is null for each of them.
     */
    HandPlayerFact(int sinceMajorVersion, String resourceKey, String databaseColumn, int databasePackedFieldBit) {
        this(sinceMajorVersion, resourceKey, null, databaseColumn, databasePackedFieldBit);
    }

    /**
     * Every constant with a position label uses this form, so every positional fact here is
     * version 8.
     */
    HandPlayerFact(String resourceKey, String position, String databaseColumn, int databasePackedFieldBit) {
        this(8, resourceKey, position, databaseColumn, databasePackedFieldBit);
    }

    HandPlayerFact(int sinceMajorVersion, String resourceKey, String position, String databaseColumn, int databasePackedFieldBit) {
        // An enum constructor runs once per constant while the class initializes, so these derived
        // values are computed only once.
        this.sinceMajorVersion = sinceMajorVersion;
        this.resourceKey = resourceKey;
        this.position = position;
        this.databaseColumn = databaseColumn;
        // A fixed English locale keeps upper-casing the same on every default locale. Some locales
        // map the letter i to a different capital.
        this.databaseColumnUpperCase = databaseColumn.toUpperCase(Locale.ENGLISH);
        // Kept so getPackedColumnBit can derive the shift again later.
        this.databasePackedFieldBit = databasePackedFieldBit;
        // The shift uses the bit modulo 64 because each packed column holds 64 facts in one long.
        this.fieldMask = 1L << (databasePackedFieldBit % 64);
        // Integer division picks the column, plus one for one-based naming. Example: bit 63 goes
        // to column 1 and bit 64 to column 2.
        this.packedFactColumnNumber = databasePackedFieldBit / 64 + 1;
    }

    /**
     * Returns 8 or 9, taken straight from the constructor argument.
     */
    @Override
    public int sinceMajorVersion() { return sinceMajorVersion; }

    /**
     * Linear search, case-insensitive. Returns null when no constant has the given column name.
     */
    public static HandPlayerFact findByDatabaseColumnName(String databaseColumnName) {
        // equalsIgnoreCase(null) returns false, so a null name falls through to the null return.
        for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
            if (handPlayerFact.getDatabaseColumn().equalsIgnoreCase(databaseColumnName)) {
                return handPlayerFact;
            }
        }
        // Callers get null rather than an exception for an unknown column name.
        return null;
    }

    private static boolean isInEarlyPosition(HandSummary handSummary, Position playerPosition) {
        // The table size decides which seats count as early, so this cannot use a fixed set of
        // positions.
        return playerPosition.isEarlyPosition(handSummary.getHand().getTableDeclaration().getTableSize());
    }

    /**
     * Reads the table size through getHand and getTableDeclaration on each call; nothing is cached
     * between constants.
     */
    private static boolean isInMiddlePosition(HandSummary handSummary, Position playerPosition) {
        return playerPosition.isMiddlePosition(handSummary.getHand().getTableDeclaration().getTableSize());
    }

    /**
     * Example: FLOAT_RIVER at bit 256 passes factspacked5 and bit 0 to bitGetExpression.
     */
    public String toBitFieldDatabaseColumn() {
        // The SQL for reading one bit is left to the active dialect, since bit operations differ
        // between databases.
        return DialectRegistry.getSyntax().bitGetExpression(getPackedColumnName(), getPackedColumnBit());
    }

    /**
     * Reads the stored column number, while getPackedColumnBit recomputes its value from the bit.
     */
    public String getPackedColumnName() {
        // Example: packedFactColumnNumber 4 gives the column name factspacked4.
        return "factspacked" + packedFactColumnNumber;
    }

    /**
     * For a non-negative bit the result lies between 0 and 63.
     */
    public int getPackedColumnBit() {
        // Gives the same value as the shift used for fieldMask, for example 206 gives 14.
        return getDatabasePackedFieldBit() % 64;
    }

    /**
     * Because toString is overridden, string concatenation or logging of a constant shows the
     * translated text, while name() still returns the identifier such as SAT_IN_BB.
     */
    @Override
    public String toString() {
        // Returns the translated description, so the text shown depends on the current
        // translations.
        return getDescription();
    }

    /**
     * Example: SAT_IN_BB returns the translation of basicstatistic.satin followed directly by an
     * opening bracket, BIG_BLIND_LABEL and a closing bracket, with no space before the bracket.
     */
    public String getDescription() {
        // Positional facts share a translation key with their general fact. The position label in
        // brackets tells them apart.
        if (position == null) {
            // General facts show only the translation.
            return Translations.translate(resourceKey);
        } else {
            return Translations.translate(resourceKey) + "(" + position + ")";
        }
    }

    /**
     * The column name exactly as given to the constructor.
     */
    public String getDatabaseColumn() {
        return databaseColumn;
    }

    /**
     * Precomputed in the constructor, so repeated calls do not upper-case the name again.
     */
    public String getDatabaseColumnUpperCase() {
        return databaseColumnUpperCase;
    }

    /**
     * Null for general facts; a PositionGroupLabels value for the positional splits.
     */
    public String getPosition() {
        return position;
    }

    /**
     * facts holds the facts already found true for this player in this hand. Implementations read
     * it only for constants declared earlier.
     */
    public abstract boolean calculate(HandPlayerSummary handPlayerSummary, EnumSet<HandPlayerFact> facts);

    /**
     * Each constant keeps its own value here, and it fixes both the packed column and the mask.
     */
    public int getDatabasePackedFieldBit() {
        return databasePackedFieldBit;
    }

    /**
     * Example: bit 1 gives 2, and bit 63 gives Long.MIN_VALUE.
     */
    public long getFieldMask() {
        return fieldMask;
    }

    /**
     * Example: bit 127 gives 2, and bit 128 gives 3.
     */
    public int getPackedFactColumnNumber() {
        return packedFactColumnNumber;
    }
}
