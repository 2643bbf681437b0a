/*
 * Decides, for one player in one parsed hand, which of a fixed set of yes/no poker statistics
 * hold. It also maps each statistic to a bit in packed database columns and to a translated label.
 * Each constant implements calculate. It either reads the hand's seats, blinds and per-street
 * action lists through HandPlayerSummary, or hands the work to helper classes such as
 * ThreeBetStatistics, BetRaiseStats and PositionFacts. The EnumSet passed to calculate is the
 * shared state: many facts only test whether other facts are already in it. Every such lookup
 * names a constant declared above the one making it, so facts must be computed in declaration
 * order, adding each true one before the next is computed.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.translations.Messages2;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * What happened in a hand to a player?
 */
public enum HandPlayerFact {

    /**
     * Holds for every summary it is given, without reading either argument, so unlike SAT_IN it
     * also covers hands the player sat out. Its packed bit 0 gives mask 1 in factspacked1, the
     * first bit of the first packed column.
     */
    TIMES_SEEN("basicstatistic.handsplayed", "times_seen", 0) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return true;
        }

    },
    /**
     * Most position, postflop and showdown-based facts test for this one, so a player found
     * sitting out drops out of all of them for that hand. Only the first seat whose player matches
     * is consulted, because the loop returns at that seat.
     */
    SAT_IN("basicstatistic.satin", "sat_in", 1) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            // Matching relies on Player.equals between each seat's player and the summary's
            // player.
            for (SeatPlayer seatPlayer : handSummary.getHandSummary().getSeatPlayer()) {
                // find our own seat
                if (seatPlayer.getPlayer().equals(handSummary.getPlayer())) {
                    // return false if we're sitting out, true otherwise
                    return !seatPlayer.isSittingOut();
                }
            }

            // seat not found: treat the player as sat in
            return true;
        }

    },
    /**
     * The first argument here is literal English text rather than a dotted resource key, yet
     * getDescription still passes it to Messages2.getMessage. With no position argument, the
     * description is that lookup alone. The position test is an exact enum comparison, so table
     * size plays no part.
     */
    SAT_IN_BB("Took part (Big Blind)", "times_seen_bb", 2) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            // SAT_IN is checked before the position, so a big blind who was sitting out is not
            // counted.
            return currentFacts.contains(SAT_IN) && handSummary.getPosition() == Position.BIG_BLIND;
        }

    },
    /**
     * Small-blind twin of SAT_IN_BB, also gated on SAT_IN and compared by exact Position.
     */
    SAT_IN_SB("Took part (Small Blind)", "times_seen_sb", 3) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(SAT_IN) && handSummary.getPosition() == Position.SMALL_BLIND;
        }

    },
    /**
     * Button twin; its bit 4 gives mask 16 (1L << 4) in factspacked1.
     */
    SAT_IN_BTN("Took part (Button)", "times_seen_btn", 4) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(SAT_IN) && handSummary.getPosition() == Position.BUTTON;
        }

    },
    /**
     * Cut-off twin; like the blind and button facts, it matches one Position value whatever the
     * number of seats.
     */
    SAT_IN_CO("Took part (Cut-off)", "times_seen_co", 5) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(SAT_IN) && handSummary.getPosition() == Position.CUT_OFF;
        }

    },
    /**
     * Middle position has no single Position value. isInMiddlePosition asks the Position whether
     * it counts as middle for the table size read from the hand's table declaration. So the same
     * seat can count here at one table size and not at another.
     */
    SAT_IN_MP("Took part (Middle Position)", "times_seen_mp", 6) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            // Because && short-circuits, the table declaration is only read for players who sat
            // in.
            return currentFacts.contains(SAT_IN) && isInMiddlePosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Early-position twin of SAT_IN_MP, decided by Position.isEarlyPosition against the table
     * size.
     */
    SAT_IN_EP("Took part (Early Position)", "times_seen_ep", 7) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(SAT_IN) && isInEarlyPosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Only the preflop action list is scanned, so money put in on later streets never sets this
     * fact. The first qualifying action ends the loop. A player with no preflop actions, or whose
     * preflop actions all fail isVoluntaryPutIn, gets false.
     */
    VPIP("basicstatistic.voluntarilyputinpot", "vpip", 8) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            final HandSummary hand = handSummary.getHandSummary();
            final Player player = handSummary.getPlayer();
            for (final PlayerAction action : hand.getPreflopActions()) {
                if (isVoluntaryPutIn(player, action)) {
                    return true;
                }
            }
            return false;
        }

        // Three conditions must all hold: the type is in
        // PlayerActionType.VOLUNTARY_MONEY_IN_TYPES, the action is this player's, and the amount
        // is above zero. The last condition drops entries of those types that carry no money.
        // Example: the player's call of 40 passes, while the same call by another seat, or an
        // entry with amount 0, fails.
        private boolean isVoluntaryPutIn(Player player, PlayerAction action) {
            PlayerActionType actionType = action.getActionType();
            return PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(actionType) && action.getPlayer().equals(player)
                    && action.getAmount() > 0;
        }

    },
    /**
     * Positional split of VPIP. The second constructor argument is a PositionGroupings label that
     * getDescription appends in parentheses. That is how the six VPIP_* facts share one resource
     * key yet get distinct descriptions.
     */
    VPIP_BB("basicstatistic.voluntarilyputinpot", PositionGroupings.bigBlind, "vpip_bb", 9) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            // Position is tested before VPIP here, the reverse of VPIP_MP; with && the order only
            // decides which test runs first, not the result.
            return Position.BIG_BLIND == handSummary.getPosition() && currentFacts.contains(VPIP);
        }

    },
    /**
     * Small-blind split of VPIP; its bit 10 gives mask 1024 in factspacked1.
     */
    VPIP_SB("basicstatistic.voluntarilyputinpot", PositionGroupings.smallBlind, "vpip_sb", 10) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.SMALL_BLIND == handSummary.getPosition() && currentFacts.contains(VPIP);
        }

    },
    /**
     * Button split of VPIP, using an exact Position comparison, so it does not depend on table
     * size. Its bit 11 gives mask 2048.
     */
    VPIP_BTN("basicstatistic.voluntarilyputinpot", PositionGroupings.button, "vpip_btn", 11) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BUTTON == handSummary.getPosition() && currentFacts.contains(VPIP);
        }

    },
    /**
     * Cut-off split; it is false whenever VPIP was not set, so every hand counted here is also a
     * VPIP hand.
     */
    VPIP_CO("basicstatistic.voluntarilyputinpot", PositionGroupings.cutoff, "vpip_co", 12) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.CUT_OFF == handSummary.getPosition() && currentFacts.contains(VPIP);
        }

    },
    /**
     * Middle-position split; the VPIP lookup runs first, so the table declaration is only read for
     * hands where the player put money in voluntarily.
     */
    VPIP_MP("basicstatistic.voluntarilyputinpot", PositionGroupings.middlePosition, "vpip_mp", 13) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(VPIP) && isInMiddlePosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Early-position split, judged by Position.isEarlyPosition for the table size exactly as
     * SAT_IN_EP is, but gated on VPIP instead of SAT_IN.
     */
    VPIP_EP("basicstatistic.voluntarilyputinpot", PositionGroupings.earlyPosition, "vpip_ep", 14) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(VPIP) && isInEarlyPosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * A preflop BETS counts as well as RAISES_TO, and nothing checks who acted before. So any
     * positive-amount bet or raise by the player preflop sets this fact, re-raises included.
     * FOUR_BET_PREFLOP_OPPORTUNITY and FACING_DONK_BET both require it.
     */
    PREFLOP_RAISED("basicstatistic.raisedpreflop", "preflop_raise", 15) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            final HandSummary hand = handSummary.getHandSummary();
            final Player player = handSummary.getPlayer();
            // Returns on the first qualifying action; a hand with no preflop actions gives false.
            for (final PlayerAction action : hand.getPreflopActions()) {
                if (isPreflopRaise(player, action)) {
                    return true;
                }
            }
            return false;
        }

        // Type, owner and a positive amount must all hold. Example: the player's RAISES_TO of 120
        // qualifies, a RAISES_TO with amount 0 is ignored, and a CALLS of any size never
        // qualifies.
        private boolean isPreflopRaise(Player player, PlayerAction action) {
            PlayerActionType actionType = action.getActionType();
            return (actionType == PlayerActionType.RAISES_TO ||
                    actionType == PlayerActionType.BETS) &&
                    action.getPlayer().equals(player) && action.getAmount() > 0;
        }

    },
    /**
     * Big-blind split of PREFLOP_RAISED; its bit 16 gives mask 65536 in factspacked1.
     */
    PFR_BB("basicstatistic.raisedpreflop", PositionGroupings.bigBlind, "pfr_bb", 16) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BIG_BLIND == handSummary.getPosition() && currentFacts.contains(PREFLOP_RAISED);
        }

    },
    /**
     * Small-blind split, using an exact Position comparison and gated on PREFLOP_RAISED.
     */
    PFR_SB("basicstatistic.raisedpreflop", PositionGroupings.smallBlind, "pfr_sb", 17) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.SMALL_BLIND == handSummary.getPosition() && currentFacts.contains(PREFLOP_RAISED);
        }

    },
    /**
     * findByDatabaseColumnName matches on the column string given here, not on the constant name.
     * A lookup for this fact must therefore use this exact column text, ignoring case.
     */
    PFR_BTN("basicstatistic.raisedpreflop", PositionGroupings.button, "pfr_sb_btn", 18) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BUTTON == handSummary.getPosition() && currentFacts.contains(PREFLOP_RAISED);
        }

    },
    /**
     * Cut-off split of PREFLOP_RAISED.
     */
    PFR_CO("basicstatistic.raisedpreflop", PositionGroupings.cutoff, "pfr_co", 19) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.CUT_OFF == handSummary.getPosition() && currentFacts.contains(PREFLOP_RAISED);
        }

    },
    /**
     * Middle-position split; as in SAT_IN_MP, table size decides membership.
     */
    PFR_MP("basicstatistic.raisedpreflop", PositionGroupings.middlePosition, "pfr_mp", 20) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(PREFLOP_RAISED) && isInMiddlePosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Early-position split, stored at bit 21 of factspacked1.
     */
    PFR_EP("basicstatistic.raisedpreflop", PositionGroupings.earlyPosition, "pfr_ep", 21) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(PREFLOP_RAISED) && isInEarlyPosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Decided wholly by PreflopEntryStatistics.enteredPotPreflop without reading currentFacts, so
     * unlike the SAT_IN_* facts it is not gated on the player sitting in. UNOPENED_PREFLOP_RAISED,
     * every UOPFR_* fact and both blind-steal opportunities build on it.
     */
    UNOPENED_PREFLOP_RAISED_OPPORTUNITY("basicstatistic.unopenedpreflopraiseopportunity", "unopened_preflop_raise_op", 22) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return PreflopEntryStatistics.enteredPotPreflop(handSummary);
        }

    },
    UNOPENED_PREFLOP_RAISED("basicstatistic.unopenedpreflopraise", "unopened_preflop_raise", 23) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            // The opportunity lookup comes first. So a hand counted here is always also counted as
            // an opportunity, and PreflopEntryStatistics.raisedPreflopFirst is only called when
            // that opportunity exists.
            return currentFacts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY) && PreflopEntryStatistics.raisedPreflopFirst(handSummary);
        }

    },
    /**
     * Big-blind share of the unopened-raise opportunity.
     */
    UOPFR_OPPORTUNITY_BB("basicstatistic.unopenedpreflopraiseopportunity", PositionGroupings.bigBlind, "uopfr_opportunity_bb", 24) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BIG_BLIND == handSummary.getPosition() && currentFacts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }

    },
    /**
     * Small-blind share; BLIND_STEAL_ATTEMPT_OPPORTUNITY_SB tests the same two conditions under
     * its own column.
     */
    UOPFR_OPPORTUNITY_SB("basicstatistic.unopenedpreflopraiseopportunity", PositionGroupings.smallBlind, "uopfr_opportunity_sb", 25) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.SMALL_BLIND == handSummary.getPosition() && currentFacts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }

    },
    /**
     * Button share; BLIND_STEAL_ATTEMPT_OPPORTUNITY_BTN repeats this test under its own column.
     */
    UOPFR_OPPORTUNITY_BTN("basicstatistic.unopenedpreflopraiseopportunity", PositionGroupings.button, "uopfr_opportunity_btn", 26) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BUTTON == handSummary.getPosition() && currentFacts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }

    },
    /**
     * Cut-off share, stored at bit 27 of factspacked1.
     */
    UOPFR_OPPORTUNITY_CO("basicstatistic.unopenedpreflopraiseopportunity", PositionGroupings.cutoff, "uopfr_opportunity_co", 27) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.CUT_OFF == handSummary.getPosition() && currentFacts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }

    },
    /**
     * Middle-position share; it depends on table size.
     */
    UOPFR_OPPORTUNITY_MP("basicstatistic.unopenedpreflopraiseopportunity", PositionGroupings.middlePosition, "uopfr_opportunity_mp", 28) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY) && isInMiddlePosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Early-position share; it depends on table size.
     */
    UOPFR_OPPORTUNITY_EP("basicstatistic.unopenedpreflopraiseopportunity", PositionGroupings.earlyPosition, "uopfr_opportunity_ep", 29) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY) && isInEarlyPosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Big-blind split of UNOPENED_PREFLOP_RAISED.
     */
    UOPFR_BB("basicstatistic.unopenedpreflopraise", PositionGroupings.bigBlind, "uopfr_bb", 30) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BIG_BLIND == handSummary.getPosition() && currentFacts.contains(UNOPENED_PREFLOP_RAISED);
        }

    },
    /**
     * Small-blind split. It gives the same answer as BLIND_STEAL_ATTEMPT_SB case by case, because
     * UNOPENED_PREFLOP_RAISED already implies its opportunity.
     */
    UOPFR_SB("basicstatistic.unopenedpreflopraise", PositionGroupings.smallBlind, "uopfr_sb", 31) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.SMALL_BLIND == handSummary.getPosition() && currentFacts.contains(UNOPENED_PREFLOP_RAISED);
        }

    },
    /**
     * Button split; for the same reason, it matches BLIND_STEAL_ATTEMPT_BTN case by case.
     */
    UOPFR_BTN("basicstatistic.unopenedpreflopraise", PositionGroupings.button, "uopfr_btn", 32) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BUTTON == handSummary.getPosition() && currentFacts.contains(UNOPENED_PREFLOP_RAISED);
        }

    },
    /**
     * Cut-off split of the first-in raise.
     */
    UOPFR_CO("basicstatistic.unopenedpreflopraise", PositionGroupings.cutoff, "uopfr_co", 33) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.CUT_OFF == handSummary.getPosition() && currentFacts.contains(UNOPENED_PREFLOP_RAISED);
        }

    },
    /**
     * Middle-position split; the fact lookup runs before the table-size check.
     */
    UOPFR_MP("basicstatistic.unopenedpreflopraise", PositionGroupings.middlePosition, "uopfr_mp", 34) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(UNOPENED_PREFLOP_RAISED) && isInMiddlePosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Early-position split; the fact lookup runs before the table-size check.
     */
    UOPFR_EP("basicstatistic.unopenedpreflopraise", PositionGroupings.earlyPosition, "uopfr_ep", 35) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(UNOPENED_PREFLOP_RAISED) && isInEarlyPosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Delegated to PreflopRaiseStatistics.facedPreflopRaise with no fact gate.
     * CALLED_PREFLOP_RAISE and, through it, both CALLED_STEAL_ATTEMPT_* blind facts depend on it.
     */
    CALLED_PREFLOP_RAISE_OPPORTUNITY("basicstatistic.hadopportunitytocallapreflopraise", "called_preflop_raise_op", 36) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return PreflopRaiseStatistics.facedPreflopRaise(handSummary);
        }

    },
    /**
     * Requires the opportunity first, then PreflopRaiseStatistics.calledPreflopRaise.
     */
    CALLED_PREFLOP_RAISE("basicstatistic.calledapreflopraise", "called_preflop_raise", 37) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CALLED_PREFLOP_RAISE_OPPORTUNITY) && PreflopRaiseStatistics.calledPreflopRaise(handSummary);
        }

    },
    /**
     * Decided by ThreeBetStatistics.calledThreeBet alone, without currentFacts. THREE_BET_PREFLOP
     * and the twelve positional THREE_BET_PREFLOP_* facts all inherit its answer.
     */
    THREE_BET_PREFLOP_OPPORTUNITY("basicstatistic.hadopportunityto3betpreflop", "threebet_op", 38) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return ThreeBetStatistics.calledThreeBet(handSummary);
        }

    },
    /**
     * Gated on the opportunity, then ThreeBetStatistics.threeBetPreflop. The RESTEAL_ATTEMPT facts
     * and FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY read this result.
     */
    THREE_BET_PREFLOP("basicstatistic.threebetpreflop", "threebet", 39) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(THREE_BET_PREFLOP_OPPORTUNITY) && ThreeBetStatistics.threeBetPreflop(handSummary);
        }

    },
    /**
     * Its resource key differs from THREE_BET_PREFLOP_OPPORTUNITY's, so the description text comes
     * from a separate message entry, with the big-blind label appended.
     */
    THREE_BET_PREFLOP_OPPORTUNITY_BB("basicstatistic.threeBetPreflopOpportunity", PositionGroupings.bigBlind, "threebet_opportunity_bb", 40) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BIG_BLIND == handSummary.getPosition() && currentFacts.contains(THREE_BET_PREFLOP_OPPORTUNITY);
        }

    },
    /**
     * Small-blind split of the three-bet opportunity.
     */
    THREE_BET_PREFLOP_OPPORTUNITY_SB("basicstatistic.threeBetPreflopOpportunity", PositionGroupings.smallBlind, "threebet_opportunity_sb", 41) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.SMALL_BLIND == handSummary.getPosition() && currentFacts.contains(THREE_BET_PREFLOP_OPPORTUNITY);
        }

    },
    /**
     * Button split of the three-bet opportunity.
     */
    THREE_BET_PREFLOP_OPPORTUNITY_BTN("basicstatistic.threeBetPreflopOpportunity", PositionGroupings.button, "threebet_opportunity_btn", 42) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BUTTON == handSummary.getPosition() && currentFacts.contains(THREE_BET_PREFLOP_OPPORTUNITY);
        }

    },
    /**
     * Cut-off split of the three-bet opportunity.
     */
    THREE_BET_PREFLOP_OPPORTUNITY_CO("basicstatistic.threeBetPreflopOpportunity", PositionGroupings.cutoff, "threebet_opportunity_co", 43) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.CUT_OFF == handSummary.getPosition() && currentFacts.contains(THREE_BET_PREFLOP_OPPORTUNITY);
        }

    },
    /**
     * Middle-position split; table size decides membership.
     */
    THREE_BET_PREFLOP_OPPORTUNITY_MP("basicstatistic.threeBetPreflopOpportunity", PositionGroupings.middlePosition, "threebet_opportunity_mp", 44) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(THREE_BET_PREFLOP_OPPORTUNITY) && isInMiddlePosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Early-position split; table size decides membership.
     */
    THREE_BET_PREFLOP_OPPORTUNITY_EP("basicstatistic.threeBetPreflopOpportunity", PositionGroupings.earlyPosition, "threebet_opportunity_ep", 45) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(THREE_BET_PREFLOP_OPPORTUNITY) && isInEarlyPosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Big-blind split of THREE_BET_PREFLOP.
     */
    THREE_BET_PREFLOP_BB("basicstatistic.threebetpreflop", PositionGroupings.bigBlind, "threebet_bb", 46) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BIG_BLIND == handSummary.getPosition() && currentFacts.contains(THREE_BET_PREFLOP);
        }

    },
    /**
     * Small-blind split of THREE_BET_PREFLOP.
     */
    THREE_BET_PREFLOP_SB("basicstatistic.threebetpreflop", PositionGroupings.smallBlind, "threebet_sb", 47) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.SMALL_BLIND == handSummary.getPosition() && currentFacts.contains(THREE_BET_PREFLOP);
        }

    },
    /**
     * Button split of THREE_BET_PREFLOP.
     */
    THREE_BET_PREFLOP_BTN("basicstatistic.threebetpreflop", PositionGroupings.button, "threebet_btn", 48) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BUTTON == handSummary.getPosition() && currentFacts.contains(THREE_BET_PREFLOP);
        }

    },
    /**
     * Cut-off split, stored at bit 49 of factspacked1.
     */
    THREE_BET_PREFLOP_CO("basicstatistic.threebetpreflop", PositionGroupings.cutoff, "threebet_co", 49) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.CUT_OFF == handSummary.getPosition() && currentFacts.contains(THREE_BET_PREFLOP);
        }

    },
    /**
     * Middle-position split of THREE_BET_PREFLOP.
     */
    THREE_BET_PREFLOP_MP("basicstatistic.threebetpreflop", PositionGroupings.middlePosition, "threebet_mp", 50) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(THREE_BET_PREFLOP) && isInMiddlePosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Early-position split of THREE_BET_PREFLOP.
     */
    THREE_BET_PREFLOP_EP("basicstatistic.threebetpreflop", PositionGroupings.earlyPosition, "threebet_ep", 51) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(THREE_BET_PREFLOP) && isInEarlyPosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Needs PREFLOP_RAISED plus PreflopRaiseLevels.facedThreeBet. Because PREFLOP_RAISED counts
     * any preflop bet or raise by the player, the earlier raise need not have been the opening
     * one.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY("basicstatistic.hadopportunityto4betpreflop", "fourbet_op", 52) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(PREFLOP_RAISED) && PreflopRaiseLevels.facedThreeBet(handSummary);
        }

    },
    /**
     * Requires the opportunity and PreflopRaiseLevels.facedFourBet; the positional
     * FOUR_BET_PREFLOP_* facts below only split this result by seat.
     */
    FOUR_BET_PREFLOP("basicstatistic.fourbetpreflop", "fourbet", 53) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOUR_BET_PREFLOP_OPPORTUNITY) && PreflopRaiseLevels.facedFourBet(handSummary);
        }

    },
    /**
     * Big-blind split of the four-bet opportunity.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY_BB("basicstatistic.fourBetPreflopOpportunity", PositionGroupings.bigBlind, "fourbet_opportunity_bb", 54) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BIG_BLIND == handSummary.getPosition() && currentFacts.contains(FOUR_BET_PREFLOP_OPPORTUNITY);
        }

    },
    /**
     * Small-blind split of the four-bet opportunity.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY_SB("basicstatistic.fourBetPreflopOpportunity", PositionGroupings.smallBlind, "fourbet_opportunity_sb", 55) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.SMALL_BLIND == handSummary.getPosition() && currentFacts.contains(FOUR_BET_PREFLOP_OPPORTUNITY);
        }

    },
    /**
     * Button split of the four-bet opportunity.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY_BTN("basicstatistic.fourBetPreflopOpportunity", PositionGroupings.button, "fourbet_opportunity_btn", 56) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BUTTON == handSummary.getPosition() && currentFacts.contains(FOUR_BET_PREFLOP_OPPORTUNITY);
        }

    },
    /**
     * Cut-off split of the four-bet opportunity.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY_CO("basicstatistic.fourBetPreflopOpportunity", PositionGroupings.cutoff, "fourbet_opportunity_co", 57) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.CUT_OFF == handSummary.getPosition() && currentFacts.contains(FOUR_BET_PREFLOP_OPPORTUNITY);
        }

    },
    /**
     * Middle-position split of the four-bet opportunity.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY_MP("basicstatistic.fourBetPreflopOpportunity", PositionGroupings.middlePosition, "fourbet_opportunity_mp", 58) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOUR_BET_PREFLOP_OPPORTUNITY) && isInMiddlePosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Early-position split of the four-bet opportunity.
     */
    FOUR_BET_PREFLOP_OPPORTUNITY_EP("basicstatistic.fourBetPreflopOpportunity", PositionGroupings.earlyPosition, "fourbet_opportunity_ep", 59) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOUR_BET_PREFLOP_OPPORTUNITY) && isInEarlyPosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Big-blind split of FOUR_BET_PREFLOP.
     */
    FOUR_BET_PREFLOP_BB("basicstatistic.fourbetpreflop", PositionGroupings.bigBlind, "fourbet_bb", 60) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BIG_BLIND == handSummary.getPosition() && currentFacts.contains(FOUR_BET_PREFLOP);
        }

    },
    /**
     * Small-blind split of FOUR_BET_PREFLOP.
     */
    FOUR_BET_PREFLOP_SB("basicstatistic.fourbetpreflop", PositionGroupings.smallBlind, "fourbet_sb", 61) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.SMALL_BLIND == handSummary.getPosition() && currentFacts.contains(FOUR_BET_PREFLOP);
        }

    },
    /**
     * Button split of FOUR_BET_PREFLOP.
     */
    FOUR_BET_PREFLOP_BTN("basicstatistic.fourbetpreflop", PositionGroupings.button, "fourbet_btn", 62) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.BUTTON == handSummary.getPosition() && currentFacts.contains(FOUR_BET_PREFLOP);
        }

    },
    /**
     * Bit 63 is the last bit of factspacked1. Its mask is 1L << 63, which as a signed long equals
     * Long.MIN_VALUE, so masking a set bit yields a negative number, not a positive one.
     */
    FOUR_BET_PREFLOP_CO("basicstatistic.fourbetpreflop", PositionGroupings.cutoff, "fourbet_co", 63) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return Position.CUT_OFF == handSummary.getPosition() && currentFacts.contains(FOUR_BET_PREFLOP);
        }

    },
    /**
     * Bit 64 starts the second packed column: 64 % 64 = 0 gives mask 1, and 64 / 64 + 1 = 2
     * selects factspacked2.
     */
    FOUR_BET_PREFLOP_MP("basicstatistic.fourbetpreflop", PositionGroupings.middlePosition, "fourbet_mp", 64) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOUR_BET_PREFLOP) && isInMiddlePosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Early-position split of FOUR_BET_PREFLOP.
     */
    FOUR_BET_PREFLOP_EP("basicstatistic.fourbetpreflop", PositionGroupings.earlyPosition, "fourbet_ep", 65) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOUR_BET_PREFLOP) && isInEarlyPosition(handSummary.getHandSummary(), handSummary.getPosition());
        }

    },
    /**
     * Decided by ThreeBetStatistics.isInPositionVsThreeBettor with no fact gate;
     * CALLED_THREE_BET_IN_POSITION_OPPORTUNITY copies this exact result.
     */
    FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY("basicstatistic.hadopportunitytofoldto3betinposition", "folded_to_threebet_in_position_op", 66) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return ThreeBetStatistics.isInPositionVsThreeBettor(handSummary);
        }

    },
    /**
     * The same ThreeBetStatistics.foldedToThreeBet call serves both the in-position and
     * out-of-position folds; only the gating opportunity separates them.
     */
    FOLDED_TO_THREE_BET_IN_POSITION("basicstatistic.foldedto3betinposition", "folded_to_threebet_in_position", 67) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY) && ThreeBetStatistics.foldedToThreeBet(handSummary);
        }

    },
    /**
     * Out-of-position counterpart, decided by ThreeBetStatistics.isOutOfPositionVsThreeBettor.
     */
    FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.hadopportunitytofoldto3betoutofposition", "folded_to_threebet_out_of_position_op", 68) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return ThreeBetStatistics.isOutOfPositionVsThreeBettor(handSummary);
        }

    },
    /**
     * Gated on the out-of-position opportunity, then the shared fold check.
     */
    FOLDED_TO_THREE_BET_OUT_OF_POSITION("basicstatistic.foldedto3betoutofposition", "folded_to_threebet_out_of_position", 69) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY) && ThreeBetStatistics.foldedToThreeBet(handSummary);
        }

    },
    /**
     * Union of the two positional opportunities. Example: in position true and out of position
     * false gives true, and both false gives false. An EnumSet holds each fact once, so a hand
     * where both hold is still one entry.
     */
    FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY("basicstatistic.hadopportunitytofoldto3betpreflop", "folded_to_threebet_op", 70) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY) || currentFacts.contains(FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY);
        }

    },
    /**
     * Union of the positional folds. Each of those needed its own opportunity, so this is only
     * true when FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY is also true.
     */
    FOLDED_TO_PREFLOP_THREE_BET("basicstatistic.foldedto3betpreflop", "folded_to_threebet", 71) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_THREE_BET_IN_POSITION) || currentFacts.contains(FOLDED_TO_THREE_BET_OUT_OF_POSITION);
        }

    },
    /**
     * Needs THREE_BET_PREFLOP and PreflopRaiseLevels.hasFourBetOpportunity.
     * FOLDED_TO_RESTEAL_OPPORTUNITY_SB and _BTN accept it as an alternative to the three-bet fold
     * opportunity.
     */
    FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY("basicstatistic.hadopportunitytofoldto4betpreflop", "folded_to_fourbet_op", 72) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(THREE_BET_PREFLOP) && PreflopRaiseLevels.hasFourBetOpportunity(handSummary);
        }

    },
    /**
     * Gated on the opportunity, then PreflopRaiseLevels.foldedToFourBet, the same call the
     * positional four-bet folds near the end of the enum use.
     */
    FOLDED_TO_PREFLOP_FOUR_BET("basicstatistic.foldedto4betpreflop", "folded_to_fourbet", 73) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY) && PreflopRaiseLevels.foldedToFourBet(handSummary);
        }

    },
    /**
     * Decided by PreflopPositionStats.isBlindOrButtonPosition for the big blind, with no fact
     * gate; the small-blind fact passes Position.SMALL_BLIND to the same method.
     */
    FACING_STEAL_ATTEMPT_BIG_BLIND("basicstatistic.facingstealattemptbigblind", "facing_steal_attempt_bb", 74) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return PreflopPositionStats.isBlindOrButtonPosition(handSummary, Position.BIG_BLIND);
        }

    },
    /**
     * Small-blind counterpart of the facing-steal check.
     */
    FACING_STEAL_ATTEMPT_SMALL_BLIND("basicstatistic.facingstealattemptsmallblind", "facing_steal_attempt_sb", 75) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return PreflopPositionStats.isBlindOrButtonPosition(handSummary, Position.SMALL_BLIND);
        }

    },
    /**
     * Union of the two blind facts; RESTEAL_ATTEMPT and its blind splits require it.
     */
    FACING_STEAL_ATTEMPT("basicstatistic.facingstealattempt", "facing_steal_attempt", 76) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_STEAL_ATTEMPT_BIG_BLIND) || currentFacts.contains(FACING_STEAL_ATTEMPT_SMALL_BLIND);
        }

    },
    /**
     * Passes currentFacts and the big-blind facing fact to
     * PreflopPositionStats.foldedPreflopWithFact, so that fact must already be in the set when
     * this one is computed.
     */
    FOLDED_TO_STEAL_ATTEMPT_BIG_BLIND("basicstatistic.foldedthebigblindastealattempt", "folded_to_steal_attempt_bb", 77) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return PreflopPositionStats.foldedPreflopWithFact(handSummary, currentFacts, FACING_STEAL_ATTEMPT_BIG_BLIND);
        }

    },
    /**
     * Small-blind counterpart, passing FACING_STEAL_ATTEMPT_SMALL_BLIND.
     */
    FOLDED_TO_STEAL_ATTEMPT_SMALL_BLIND("basicstatistic.foldedSmallBlindToStealAttempt", "folded_to_steal_attempt_sb", 78) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return PreflopPositionStats.foldedPreflopWithFact(handSummary, currentFacts, FACING_STEAL_ATTEMPT_SMALL_BLIND);
        }

    },
    /**
     * Union of the two blind-specific folds.
     */
    FOLDED_TO_STEAL_ATTEMPT("basicstatistic.foldedtostealattempt", "folded_to_steal_attempt", 79) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_STEAL_ATTEMPT_BIG_BLIND) || currentFacts.contains(FOLDED_TO_STEAL_ATTEMPT_SMALL_BLIND);
        }

    },
    /**
     * Combines two facts already decided: facing a steal in the big blind, and
     * CALLED_PREFLOP_RAISE from PreflopRaiseStatistics.
     */
    CALLED_STEAL_ATTEMPT_BIG_BLIND("basicstatistic.calledstealbigblind", "called_steal_attempt_bb", 80) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_STEAL_ATTEMPT_BIG_BLIND) && currentFacts.contains(CALLED_PREFLOP_RAISE);
        }

    },
    /**
     * Small-blind counterpart, combined with the same CALLED_PREFLOP_RAISE fact.
     */
    CALLED_STEAL_ATTEMPT_SMALL_BLIND("basicstatistic.calledstealsmallblind", "called_steal_attempt_sb", 81) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_STEAL_ATTEMPT_SMALL_BLIND) && currentFacts.contains(CALLED_PREFLOP_RAISE);
        }

    },
    /**
     * Union of the two blind-specific calls.
     */
    CALLED_STEAL_ATTEMPT("basicstatistic.calledsteal", "called_steal_attempt", 82) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CALLED_STEAL_ATTEMPT_BIG_BLIND) || currentFacts.contains(CALLED_STEAL_ATTEMPT_SMALL_BLIND);
        }

    },
    /**
     * Small blind with an unopened-pot raise opportunity; this gives the same answer as
     * UOPFR_OPPORTUNITY_SB under a separate column.
     */
    BLIND_STEAL_ATTEMPT_OPPORTUNITY_SB("basicstatistic.hadopportunitytomakeablindstealattemptfromsmallblind", "steal_attempt_sb_op", 83) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return handSummary.getPosition() == Position.SMALL_BLIND && currentFacts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }

    },
    /**
     * Both facts must be present. Because UNOPENED_PREFLOP_RAISED already implies its opportunity,
     * this reduces to a first-in raise from the small blind.
     */
    BLIND_STEAL_ATTEMPT_SB("basicstatistic.madeablindstealattemptfromsmallblind", "steal_attempt_sb", 84) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(BLIND_STEAL_ATTEMPT_OPPORTUNITY_SB) && currentFacts.contains(UNOPENED_PREFLOP_RAISED);
        }

    },
    /**
     * Button counterpart of the small-blind steal opportunity.
     */
    BLIND_STEAL_ATTEMPT_OPPORTUNITY_BTN("basicstatistic.hadopportunitytomakeablindstealattemptfrombutton", "steal_attempt_btn_op", 85) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return handSummary.getPosition() == Position.BUTTON && currentFacts.contains(UNOPENED_PREFLOP_RAISED_OPPORTUNITY);
        }

    },
    /**
     * Button steal: the button opportunity plus an unopened preflop raise.
     */
    BLIND_STEAL_ATTEMPT_BTN("basicstatistic.madeablindstealattemptfrombutton", "steal_attempt_btn", 86) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(BLIND_STEAL_ATTEMPT_OPPORTUNITY_BTN) && currentFacts.contains(UNOPENED_PREFLOP_RAISED);
        }

    },
    /**
     * Union of the small-blind and button steal opportunities; the cut-off is not included.
     */
    BLIND_STEAL_ATTEMPT_OPPORTUNITY("basicstatistic.hadopportunitytomakeablindstealattempt", "steal_attempt_op", 87) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(BLIND_STEAL_ATTEMPT_OPPORTUNITY_SB) || currentFacts.contains(BLIND_STEAL_ATTEMPT_OPPORTUNITY_BTN);
        }

    },
    /**
     * Union of the two steal attempts; FOLDED_TO_RESTEAL_OPPORTUNITY_SB and _BTN require it.
     */
    BLIND_STEAL_ATTEMPT("basicstatistic.madeablindstealattempt", "steal_attempt", 88) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(BLIND_STEAL_ATTEMPT_SB) || currentFacts.contains(BLIND_STEAL_ATTEMPT_BTN);
        }

    },
    /**
     * FACING_STEAL_ATTEMPT is only set through the two blind facts, so no position test is needed
     * here. The blind splits below add an exact Position comparison.
     */
    RESTEAL_ATTEMPT("basicstatistic.restealattempt", "raised_steal_attempt", 89) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_STEAL_ATTEMPT) && currentFacts.contains(THREE_BET_PREFLOP);
        }

    },
    /**
     * Big-blind split. It tests FACING_STEAL_ATTEMPT rather than FACING_STEAL_ATTEMPT_BIG_BLIND,
     * so the Position comparison is what restricts it to the big blind.
     */
    RESTEAL_ATTEMPT_BIG_BLIND("basicstatistic.restealattemptbigblind", "raised_steal_attempt_bb", 90) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return handSummary.getPosition() == Position.BIG_BLIND && currentFacts.contains(FACING_STEAL_ATTEMPT) && currentFacts.contains(THREE_BET_PREFLOP);
        }

    },
    /**
     * Small-blind split, restricted the same way by the Position comparison.
     */
    RESTEAL_ATTEMPT_SMALL_BLIND("basicstatistic.restealattemptsmallblind", "raised_steal_attempt_sb", 91) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return handSummary.getPosition() == Position.SMALL_BLIND && currentFacts.contains(FACING_STEAL_ATTEMPT) && currentFacts.contains(THREE_BET_PREFLOP);
        }

    },
    /**
     * Small blind whose steal attempt was followed by a fold-to-three-bet or fold-to-four-bet
     * opportunity. BLIND_STEAL_ATTEMPT covers both the small blind and the button, so the position
     * test picks out the small-blind case.
     */
    FOLDED_TO_RESTEAL_OPPORTUNITY_SB("basicstatistic.foldedtorestealopportunitysmallblind", "folded_vs_resteal_sb_op", 92) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return handSummary.getPosition() == Position.SMALL_BLIND && currentFacts.contains(BLIND_STEAL_ATTEMPT) &&
                    (currentFacts.contains(FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY) || currentFacts.contains(FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY));
        }

    },
    /**
     * Needs the opportunity and either preflop fold fact. Example: with the opportunity and
     * FOLDED_TO_PREFLOP_THREE_BET both in the set, this is true whether or not the four-bet fold
     * fact is present.
     */
    FOLDED_TO_RESTEAL_SB("basicstatistic.foldedtorestealsmallblind", "folded_vs_resteal_sb", 93) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_RESTEAL_OPPORTUNITY_SB) && (currentFacts.contains(FOLDED_TO_PREFLOP_THREE_BET) || currentFacts.contains(FOLDED_TO_PREFLOP_FOUR_BET));
        }

    },
    /**
     * Button counterpart; identical apart from the Position value.
     */
    FOLDED_TO_RESTEAL_OPPORTUNITY_BTN("basicstatistic.foldedtorestealopportunitybutton", "folded_vs_resteal_btn_op", 94) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return handSummary.getPosition() == Position.BUTTON && currentFacts.contains(BLIND_STEAL_ATTEMPT) &&
                    (currentFacts.contains(FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY) || currentFacts.contains(FOLDED_TO_PREFLOP_FOUR_BET_OPPORTUNITY));
        }

    },
    /**
     * Button fold, requiring the button opportunity and either preflop fold fact.
     */
    FOLDED_TO_RESTEAL_BTN("basicstatistic.foldedtorestealbutton", "folded_vs_resteal_btn", 95) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_RESTEAL_OPPORTUNITY_BTN) && (currentFacts.contains(FOLDED_TO_PREFLOP_THREE_BET) || currentFacts.contains(FOLDED_TO_PREFLOP_FOUR_BET));
        }

    },
    /**
     * Union of the small-blind and button resteal opportunities.
     */
    FOLDED_TO_RESTEAL_OPPORTUNITY("basicstatistic.foldedtorestealopportunity", "folded_vs_resteal_op", 96) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_RESTEAL_OPPORTUNITY_SB) || currentFacts.contains(FOLDED_TO_RESTEAL_OPPORTUNITY_BTN);
        }

    },
    /**
     * Union of the small-blind and button resteal folds.
     */
    FOLDED_TO_RESTEAL("basicstatistic.foldedtoresteal", "folded_vs_resteal", 97) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_RESTEAL_SB) || currentFacts.contains(FOLDED_TO_RESTEAL_BTN);
        }

    },
    /**
     * Decided by SqueezeBetRules.squeezeInPositionOpportunity without any fact gate.
     */
    SQUEEZE_BET_IN_POSITION_OPPORTUNITY("basicstatistic.squeezebetinpositionopportunity", "squeeze_bet_in_position_op", 98) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return SqueezeBetRules.squeezeInPositionOpportunity(handSummary);
        }

    },
    /**
     * Requires the opportunity, then SqueezeBetRules.squeezeInPosition.
     */
    SQUEEZE_BET_IN_POSITION("basicstatistic.squeezebetinposition", "squeeze_bet_in_position", 99) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(SQUEEZE_BET_IN_POSITION_OPPORTUNITY) && SqueezeBetRules.squeezeInPosition(handSummary);
        }

    },
    /**
     * Out-of-position counterpart, also ungated.
     */
    SQUEEZE_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.squeezebetoutofpositionopportunity", "squeeze_bet_out_of_position_op", 100) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return SqueezeBetRules.squeezeOutOfPositionOpportunity(handSummary);
        }

    },
    /**
     * Requires the out-of-position opportunity, then SqueezeBetRules.squeezeOutOfPosition.
     */
    SQUEEZE_BET_OUT_OF_POSITION("basicstatistic.squeezebetoutofposition", "squeeze_bet_out_of_position", 101) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(SQUEEZE_BET_OUT_OF_POSITION_OPPORTUNITY) && SqueezeBetRules.squeezeOutOfPosition(handSummary);
        }

    },
    /**
     * Union of the in-position and out-of-position squeeze opportunities.
     */
    SQUEEZE_BET_OPPORTUNITY("basicstatistic.squeezebetpreflopopportunity", "squeeze_bet_op", 102) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(SQUEEZE_BET_IN_POSITION_OPPORTUNITY) || currentFacts.contains(SQUEEZE_BET_OUT_OF_POSITION_OPPORTUNITY);
        }

    },
    /**
     * Union of the two positional squeezes; each already required its opportunity, so this implies
     * SQUEEZE_BET_OPPORTUNITY.
     */
    SQUEEZE_BET("basicstatistic.squeezebetpreflop", "squeeze_bet", 103) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(SQUEEZE_BET_IN_POSITION) || currentFacts.contains(SQUEEZE_BET_OUT_OF_POSITION);
        }

    },
    /**
     * Decided by SqueezeBetRules.foldedToSqueezeWhenRaiserOpportunity alone.
     */
    FOLDED_TO_SQUEEZE_BET_WHEN_RAISER_OPPORTUNITY("basicstatistic.foldedtosqueezebetwhenraiseropportunity", "folded_to_squeeze_bet_when_raiser_op", 104) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return SqueezeBetRules.foldedToSqueezeWhenRaiserOpportunity(handSummary);
        }

    },
    /**
     * The fold check SqueezeBetRules.foldedToSqueeze is shared with the caller case below; the two
     * opportunity facts are what tell them apart.
     */
    FOLDED_TO_SQUEEZE_BET_WHEN_RAISER("basicstatistic.foldedtosqueezebetwhenraiser", "folded_to_squeeze_bet_when_raiser", 105) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_SQUEEZE_BET_WHEN_RAISER_OPPORTUNITY) && SqueezeBetRules.foldedToSqueeze(handSummary);
        }

    },
    /**
     * Caller counterpart, decided by SqueezeBetRules.foldedToSqueezeWhenCallerOpportunity.
     */
    FOLDED_TO_SQUEEZE_BET_WHEN_CALLER_OPPORTUNITY("basicstatistic.foldedtosqueezebetwhencalleropportunity", "folded_to_squeeze_bet_when_caller_op", 106) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return SqueezeBetRules.foldedToSqueezeWhenCallerOpportunity(handSummary);
        }

    },
    /**
     * Same shared fold check, gated on the caller opportunity.
     */
    FOLDED_TO_SQUEEZE_BET_WHEN_CALLER("basicstatistic.foldedtosqueezebetwhencaller", "folded_to_squeeze_bet_when_caller", 107) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_SQUEEZE_BET_WHEN_CALLER_OPPORTUNITY) && SqueezeBetRules.foldedToSqueeze(handSummary);
        }

    },
    /**
     * Replays the whole hand's action list, not one street, to find who is still live at the end.
     * It does not read currentFacts, although FLOP_SEEN and the WON_* facts read this one.
     */
    WENT_TO_SHOWDOWN("basicstatistic.wenttoshowdown", "went_to_showdown", 108) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            // Holds the live players. FOLDS removes a player, any type in
            // SIGN_OF_LIFE_ACTION_TYPES adds them, and every other type leaves the set unchanged.
            Set<Player> playersInHand = new HashSet<Player>();

            for (final PlayerAction playerAction : handSummary.getHandSummary().getAllActions()) {
                final Player player = playerAction.getPlayer();
                final PlayerActionType actionType = playerAction.getActionType();

                // Removing a player who is not in the set does nothing, so a fold by a player who
                // never showed a sign of life is harmless.
                if (actionType == PlayerActionType.FOLDS) {
                    playersInHand.remove(player);
                } else if (PlayerActionType.SIGN_OF_LIFE_ACTION_TYPES.contains(actionType)) {
                    playersInHand.add(player);
                }
            }

            // Example: A bets, B calls and C folds, with bets and calls among the sign-of-life
            // types. The set ends as {A, B}, giving true for A and B and false for C. Had B also
            // folded, the set {A} would have size 1 and even A would get false.
            return (playersInHand.size() > 1) && playersInHand.contains(handSummary.getPlayer());
        }

    },
    /**
     * SAT_IN is required. Then reaching showdown is enough even with no postflop action recorded;
     * otherwise flopSeen looks for any postflop action by the player.
     */
    FLOP_SEEN("basicstatistic.sawtheflop", "flop_seen", 109) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(SAT_IN) && (currentFacts.contains(WENT_TO_SHOWDOWN) || flopSeen(handSummary));
        }

    },
    /**
     * Bet or raise on any postflop street, via postflopBetOrRaised. FLOP_SEEN is checked first, so
     * the action list is only scanned for players who saw the flop.
     */
    POSTFLOP_BET_OR_RAISED("basicstatistic.betorraisedpostflop", "postflop_bet_or_raised", 110) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && postflopBetOrRaised(handSummary);
        }

    },
    /**
     * Flop-only version, scanning getFlopActions.
     */
    BET_OR_RAISED_FLOP("basicstatistic.betorraisedflop", "bet_or_raised_flop", 111) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && betOrRaisedOnFlop(handSummary);
        }

    },
    /**
     * Turn version; it is still gated on FLOP_SEEN, not on any turn-specific fact.
     */
    BET_OR_RAISED_TURN("basicstatistic.betorraisedturn", "bet_or_raised_turn", 112) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && betOrRaisedOnTurn(handSummary);
        }

    },
    /**
     * River version, with the same FLOP_SEEN gate.
     */
    BET_OR_RAISED_RIVER("basicstatistic.betorraisedriver", "bet_or_raised_river", 113) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && betOrRaisedOnRiver(handSummary);
        }

    },
    /**
     * Any postflop CALLS by the player counts.
     */
    POST_FLOP_CALLED("basicstatistic.calledpostflop", "postflop_called", 114) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && postFlopCalled(handSummary);
        }

    },
    /**
     * The label is literal English again. True when the player made any call, fold, bet or raise
     * postflop, so a player who only checked is excluded.
     */
    POST_FLOP_CALL_OR_FOLD_OR_BET_OR_RAISE("Called, Folded, Bet, or Raised Postflop", "postflop_call_fold_bet_or_raise", 115) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && postFlopCalledFoldedBetRaised(handSummary);
        }

    },
    /**
     * Flop version of the four-action test.
     */
    CALL_OR_FOLD_OR_BET_OR_RAISE_FLOP("Called, Folded, Bet, or Raised Flop", "call_fold_bet_or_raise_flop", 116) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && calledFoldedBetRaisedFlop(handSummary);
        }

    },
    /**
     * Turn version of the four-action test.
     */
    CALL_OR_FOLD_OR_BET_OR_RAISE_TURN("Called, Folded, Bet, or Raised Turn", "call_fold_bet_or_raise_turn", 117) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && calledFoldedBetRaisedTurn(handSummary);
        }

    },
    /**
     * River version of the four-action test.
     */
    CALL_OR_FOLD_OR_BET_OR_RAISE_RIVER("Called, Folded, Bet, or Raised River", "call_fold_bet_or_raise_river", 118) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && calledFoldedBetRaisedRiver(handSummary);
        }

    },
    /**
     * Gated on FLOP_SEEN, then CheckRaiseStats.flopCheckedThenResponded.
     */
    CHECK_RAISED_FLOP_OPPORTUNITY("basicstatistic.hadopportunitytocheckraiseflop", "check_raise_flop_op", 119) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && CheckRaiseStats.flopCheckedThenResponded(handSummary);
        }

    },
    /**
     * Requires the flop opportunity, then CheckRaiseStats.flopCheckedThenRaised.
     */
    CHECK_RAISED_FLOP("basicstatistic.checkraisedflop", "check_raise_flop", 120) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CHECK_RAISED_FLOP_OPPORTUNITY) && CheckRaiseStats.flopCheckedThenRaised(handSummary);
        }

    },
    /**
     * Turn opportunity; like the flop one it is gated only on FLOP_SEEN.
     */
    CHECK_RAISED_TURN_OPPORTUNITY("basicstatistic.hadopportunitytocheckraiseturn", "check_raise_turn_op", 121) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && CheckRaiseStats.turnCheckedThenResponded(handSummary);
        }

    },
    /**
     * Requires the turn opportunity, then CheckRaiseStats.turnCheckedThenRaised.
     */
    CHECK_RAISED_TURN("basicstatistic.checkraisedturn", "check_raise_turn", 122) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CHECK_RAISED_TURN_OPPORTUNITY) && CheckRaiseStats.turnCheckedThenRaised(handSummary);
        }

    },
    /**
     * River opportunity, gated on FLOP_SEEN.
     */
    CHECK_RAISED_RIVER_OPPORTUNITY("basicstatistic.hadopportunitytocheckraiseriver", "check_raise_river_op", 123) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && CheckRaiseStats.riverCheckedThenResponded(handSummary);
        }

    },
    /**
     * Requires the river opportunity, then CheckRaiseStats.riverCheckedThenRaised.
     */
    CHECK_RAISED_RIVER("basicstatistic.checkraisedriver", "check_raise_river", 124) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CHECK_RAISED_RIVER_OPPORTUNITY) && CheckRaiseStats.riverCheckedThenRaised(handSummary);
        }

    },
    /**
     * Union over the three streets; an opportunity on any street counts the hand once.
     */
    CHECK_RAISED_OPPORTUNITY("basicstatistic.hadopportunitytocheckraise", "check_raise_op", 125) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CHECK_RAISED_FLOP_OPPORTUNITY) || currentFacts.contains(CHECK_RAISED_TURN_OPPORTUNITY) || currentFacts.contains(CHECK_RAISED_RIVER_OPPORTUNITY);
        }

    },
    /**
     * Union of the three street check-raises. Each already required its own opportunity, so this
     * implies CHECK_RAISED_OPPORTUNITY.
     */
    CHECK_RAISED("basicstatistic.checkraised", "check_raise", 126) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CHECK_RAISED_FLOP) || currentFacts.contains(CHECK_RAISED_TURN) || currentFacts.contains(CHECK_RAISED_RIVER);
        }

    },
    /**
     * Needs FLOP_SEEN and CheckRaiseStats.wasCheckRaisedAnyStreet. Its bit 127 is the last bit of
     * factspacked2 (127 % 64 = 63).
     */
    FOLDED_TO_CHECK_RAISED_OPPORTUNITY("basicstatistic.foldedtocheckraiseopportunity", "folded_to_check_raise_op", 127) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && CheckRaiseStats.wasCheckRaisedAnyStreet(handSummary);
        }

    },
    /**
     * Gated on the opportunity, then CheckRaiseStats.checkRaiseFoldedAnyStreet. Bit 128 starts the
     * third packed column: 128 % 64 = 0 gives mask 1, and 128 / 64 + 1 = 3.
     */
    FOLDED_TO_CHECK_RAISED("basicstatistic.foldedtocheckraise", "folded_to_check_raise", 128) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_CHECK_RAISED_OPPORTUNITY) && CheckRaiseStats.checkRaiseFoldedAnyStreet(handSummary);
        }

    },
    /**
     * Gated on FLOP_SEEN, then BetRaiseStats.flopCheckedToRaiser.
     */
    CONTINUATION_BET_FLOP_OPPORTUNITY("basicstatistic.hadopportunitytomakeacontinuationbetonflop", "cbet_on_flop_op", 129) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && BetRaiseStats.flopCheckedToRaiser(handSummary);
        }

    },
    /**
     * Requires the flop opportunity, then BetRaiseStats.flopBetWithRaises.
     */
    CONTINUATION_BET_FLOP("basicstatistic.madeacontinuationbetonflop", "cbet_on_flop", 130) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_FLOP_OPPORTUNITY) && BetRaiseStats.flopBetWithRaises(handSummary);
        }

    },
    /**
     * Narrows the flop opportunity to hands where HandSummary.preflopPotContainsThreeBet is true.
     */
    CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY("basicstatistic.cbetflopon3betpotopportunity", "cbet_flop_on_3bet_pot_op", 131) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_FLOP_OPPORTUNITY) && handSummary.getHandSummary().preflopPotContainsThreeBet();
        }

    },
    /**
     * Both inputs are facts already decided: a flop opportunity in a three-bet pot and a flop
     * continuation bet.
     */
    CONTINUATION_BET_FLOP_ON_3BET_POT("basicstatistic.cbetflopon3betpot", "cbet_flop_on_3bet_pot", 132) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY) && currentFacts.contains(CONTINUATION_BET_FLOP);
        }

    },
    /**
     * A turn opportunity needs an actual flop continuation bet, not just a flop opportunity, plus
     * BetRaiseStats.turnChecked. So a player who skipped the flop c-bet has no turn opportunity.
     */
    CONTINUATION_BET_TURN_OPPORTUNITY("basicstatistic.hadopportunitytomakeacontinuationbetonturn", "cbet_on_turn_op", 133) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_FLOP) && BetRaiseStats.turnChecked(handSummary);
        }

    },
    /**
     * Requires the turn opportunity, then BetRaiseStats.turnBet.
     */
    CONTINUATION_BET_TURN("basicstatistic.madeacontinuationbetonturn", "cbet_on_turn", 134) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_TURN_OPPORTUNITY) && BetRaiseStats.turnBet(handSummary);
        }

    },
    /**
     * A river opportunity likewise needs a turn continuation bet, so the streets form a chain:
     * flop c-bet, then turn, then river.
     */
    CONTINUATION_BET_RIVER_OPPORTUNITY("basicstatistic.hadopportunitytomakeacontinuationbetonriver", "cbet_on_river_op", 135) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_TURN) && BetRaiseStats.riverChecked(handSummary);
        }

    },
    /**
     * Requires the river opportunity, then BetRaiseStats.riverBet.
     */
    CONTINUATION_BET_RIVER("basicstatistic.madeacontinuationbetonriver", "cbet_on_river", 136) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_RIVER_OPPORTUNITY) && BetRaiseStats.riverBet(handSummary);
        }

    },
    /**
     * Union of the three street opportunities.
     */
    CONTINUATION_BET_OPPORTUNITY("basicstatistic.hadopportunitytomakeacontinuationbet", "cbet_op", 137) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_FLOP_OPPORTUNITY) || currentFacts.contains(CONTINUATION_BET_TURN_OPPORTUNITY) || currentFacts.contains(CONTINUATION_BET_RIVER_OPPORTUNITY);
        }

    },
    /**
     * Union of the three street continuation bets; FOLDED_TO_CONTINUATION_BET_RAISE_OPPORTUNITY
     * requires it.
     */
    CONTINUATION_BET("basicstatistic.madeacontinuationbet", "cbet", 138) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_FLOP) || currentFacts.contains(CONTINUATION_BET_TURN) || currentFacts.contains(CONTINUATION_BET_RIVER);
        }

    },
    /**
     * Decided by FLOP_SEEN plus BetRaiseStats.flopDelayedRaise.
     */
    FACING_CONTINUATION_BET_ON_FLOP("basicstatistic.facingcontinuationbetonflop", "facing_cbet_on_flop", 139) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && BetRaiseStats.flopDelayedRaise(handSummary);
        }

    },
    /**
     * Requires facing the flop c-bet, then BetRaiseStats.flopFoldedUninvested.
     */
    FOLDED_TO_CONTINUATION_BET_ON_FLOP("basicstatistic.foldedtocontinuationbetonflop", "folded_to_cbet_on_flop", 140) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_CONTINUATION_BET_ON_FLOP) && BetRaiseStats.flopFoldedUninvested(handSummary);
        }

    },
    /**
     * Narrows facing a flop c-bet to pots where preflopPotContainsThreeBet is true.
     */
    FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY("basicstatistic.foldedtocbetflopon3betpotopportunity", "folded_to_cbet_flop_on_3bet_pot_op", 141) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_CONTINUATION_BET_ON_FLOP) && handSummary.getHandSummary().preflopPotContainsThreeBet();
        }

    },
    /**
     * Combines the three-bet-pot opportunity with the flop fold already decided.
     */
    FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT("basicstatistic.foldedtocbetflopon3betpot", "folded_to_cbet_flop_on_3bet_pot", 142) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_CONTINUATION_BET_FLOP_ON_3BET_POT_OPPORTUNITY) && currentFacts.contains(FOLDED_TO_CONTINUATION_BET_ON_FLOP);
        }

    },
    /**
     * Facing on the turn requires the flop facing fact, so a continuation bet faced only on the
     * turn is not counted here.
     */
    FACING_CONTINUATION_BET_ON_TURN("basicstatistic.facingcontinuationbetonturn", "facing_cbet_on_turn", 143) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_CONTINUATION_BET_ON_FLOP) && BetRaiseStats.turnBetFacingRaise(handSummary);
        }

    },
    /**
     * Requires facing on the turn, then BetRaiseStats.turnFoldedUninvested.
     */
    FOLDED_TO_CONTINUATION_BET_ON_TURN("basicstatistic.foldedtocontinuationbetonturn", "folded_to_cbet_on_turn", 144) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_CONTINUATION_BET_ON_TURN) && BetRaiseStats.turnFoldedUninvested(handSummary);
        }

    },
    FACING_CONTINUATION_BET_ON_RIVER("basicstatistic.facingcontinuationbetonriver", "facing_cbet_on_river", 145) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            // Both values are computed before they are combined. So
            // BetRaiseStats.riverDelayedRaise is called even when facingOnTurn is false, unlike
            // the short-circuiting && in the neighbouring facts; the result is the same either
            // way.
            boolean facingOnTurn = currentFacts.contains(FACING_CONTINUATION_BET_ON_TURN);
            boolean riverDelayedRaise = BetRaiseStats.riverDelayedRaise(handSummary);
            return facingOnTurn && riverDelayedRaise;
        }

    },
    /**
     * Requires facing on the river, then BetRaiseStats.riverFoldedUninvested.
     */
    FOLDED_TO_CONTINUATION_BET_ON_RIVER("basicstatistic.foldedtocontinuationbetonriver", "folded_to_cbet_on_river", 146) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_CONTINUATION_BET_ON_RIVER) && BetRaiseStats.riverFoldedUninvested(handSummary);
        }

    },
    /**
     * Union of facing a continuation bet on any of the three streets.
     */
    FACING_CONTINUATION_BET("basicstatistic.facingcontinuationbet", "facing_cbet", 147) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_CONTINUATION_BET_ON_FLOP) || currentFacts.contains(FACING_CONTINUATION_BET_ON_TURN) || currentFacts.contains(FACING_CONTINUATION_BET_ON_RIVER);
        }

    },
    /**
     * Union of the three street folds; the in-position and out-of-position fold facts below reuse
     * it.
     */
    FOLDED_TO_CONTINUATION_BET("basicstatistic.foldedtocontinuationbet", "folded_to_cbet", 148) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_CONTINUATION_BET_ON_FLOP) || currentFacts.contains(FOLDED_TO_CONTINUATION_BET_ON_TURN) || currentFacts.contains(FOLDED_TO_CONTINUATION_BET_ON_RIVER);
        }

    },
    /**
     * Requires facing a continuation bet on some street, then BetRaiseStats.raisedOnLaterStreet.
     */
    RAISED_CONTINUATION_BET("basicstatistic.raisedcontinuationbet", "raised_cbet", 149) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_CONTINUATION_BET) && BetRaiseStats.raisedOnLaterStreet(handSummary);
        }

    },
    /**
     * Applies to the c-bettor: requires CONTINUATION_BET, then
     * BetRaiseStats.anyStreetBetThenRaised.
     */
    FOLDED_TO_CONTINUATION_BET_RAISE_OPPORTUNITY("basicstatistic.foldedtocbetraiseop", "folded_to_cbet_raise_op", 150) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET) && BetRaiseStats.anyStreetBetThenRaised(handSummary);
        }

    },
    /**
     * Requires the opportunity, then BetRaiseStats.foldedAfterBetFacingRaise.
     */
    FOLDED_TO_CONTINUATION_BET_RAISE("basicstatistic.foldedtocbetraise", "folded_to_cbet_raise", 151) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_CONTINUATION_BET_RAISE_OPPORTUNITY) && BetRaiseStats.foldedAfterBetFacingRaise(handSummary);
        }

    },
    /**
     * Requires a c-bet opportunity on some street plus BetRaiseStats.actedInPositionEachStreet.
     */
    CONTINUATION_BET_IN_POSITION_OPPORTUNITY("basicstatistic.continuationbetinpositionopportunity", "cbet_in_position_op", 152) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_OPPORTUNITY) && BetRaiseStats.actedInPositionEachStreet(handSummary);
        }

    },
    /**
     * Requires the in-position opportunity, then BetRaiseStats.inPositionBetEachStreet.
     */
    CONTINUATION_BET_IN_POSITION("basicstatistic.continuationbetinposition", "cbet_in_position", 153) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_IN_POSITION_OPPORTUNITY) && BetRaiseStats.inPositionBetEachStreet(handSummary);
        }

    },
    /**
     * Out-of-position counterpart, using BetRaiseStats.outOfPositionEachStreet.
     */
    CONTINUATION_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.continuationbetoutofpositionopportunity", "cbet_out_of_position_op", 154) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_OPPORTUNITY) && BetRaiseStats.outOfPositionEachStreet(handSummary);
        }

    },
    /**
     * Requires the out-of-position opportunity, then BetRaiseStats.outOfPositionBetEachStreet.
     */
    CONTINUATION_BET_OUT_OF_POSITION("basicstatistic.continuationbetoutofposition", "cbet_out_of_position", 155) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CONTINUATION_BET_OUT_OF_POSITION_OPPORTUNITY) && BetRaiseStats.outOfPositionBetEachStreet(handSummary);
        }

    },
    /**
     * Requires facing a c-bet on some street, then BetRaiseStats.inPositionAgainstRaiser.
     */
    FACING_CONTINUATION_BET_IN_POSITION("basicstatistic.facingcontinuationbetinposition", "facing_cbet_in_position", 156) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_CONTINUATION_BET) && BetRaiseStats.inPositionAgainstRaiser(handSummary);
        }

    },
    /**
     * Combines the in-position facing fact with FOLDED_TO_CONTINUATION_BET, which covers a fold on
     * any of the three streets.
     */
    FOLDED_TO_CONTINUATION_BET_IN_POSITION("basicstatistic.foldedtocontinuationbetinposition", "folded_to_cbet_in_position", 157) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_CONTINUATION_BET_IN_POSITION) && currentFacts.contains(FOLDED_TO_CONTINUATION_BET);
        }

    },
    /**
     * Out-of-position counterpart, using BetRaiseStats.outOfPositionAgainstRaiser.
     */
    FACING_CONTINUATION_BET_OUT_OF_POSITION("basicstatistic.facingcontinuationbetoutofposition", "facing_cbet_out_of_position", 158) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_CONTINUATION_BET) && BetRaiseStats.outOfPositionAgainstRaiser(handSummary);
        }

    },
    /**
     * Combines the out-of-position facing fact with the same any-street fold.
     */
    FOLDED_TO_CONTINUATION_BET_OUT_OF_POSITION("basicstatistic.foldedtocontinuationbetoutofposition", "folded_to_cbet_out_of_position", 159) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_CONTINUATION_BET_OUT_OF_POSITION) && currentFacts.contains(FOLDED_TO_CONTINUATION_BET);
        }

    },
    /**
     * A take of zero or less is not a win, so breaking even at showdown does not count.
     */
    WON_AT_SHOWDOWN("basicstatistic.wonatshowdown", "won_at_showdown", 160) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(WENT_TO_SHOWDOWN) && handSummary.getTake() > 0;
        }

    },
    /**
     * The player saw the flop, did not reach showdown and took a positive amount. A hand won
     * preflop is excluded because FLOP_SEEN is required.
     */
    WON_WITHOUT_SHOWDOWN("basicstatistic.wonwithoutshowdown", "won_without_showdown", 161) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && !currentFacts.contains(WENT_TO_SHOWDOWN) && handSummary.getTake() > 0;
        }

    },
    /**
     * Only BETS counts here, not RAISES_TO, and unlike the preflop checks there is no amount test.
     */
    POSTFLOP_BET("basicstatistic.betpostflop", "postflop_bet", 162) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            // Players who did not see the flop get false without any scan of the postflop actions.
            if (!currentFacts.contains(FLOP_SEEN)) {
                return false;
            }

            final HandSummary hand = handSummary.getHandSummary();
            final Player player = handSummary.getPlayer();
            for (final PlayerAction action : hand.getPostFlopActions()) {
                if (action.getActionType() == PlayerActionType.BETS && action.getPlayer().equals(player)) {
                    return true;
                }
            }
            return false;
        }

    },
    /**
     * RAISES_TO only, with the same FLOP_SEEN gate and no amount test.
     */
    POSTFLOP_RAISED("basicstatistic.raisedpostflop", "postflop_raised", 163) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            if (!currentFacts.contains(FLOP_SEEN)) {
                return false;
            }

            final HandSummary hand = handSummary.getHandSummary();
            final Player player = handSummary.getPlayer();
            for (final PlayerAction action : hand.getPostFlopActions()) {
                if (action.getActionType() == PlayerActionType.RAISES_TO && action.getPlayer().equals(player)) {
                    return true;
                }
            }
            return false;
        }

    },
    /**
     * Any postflop FOLDS by the player counts once they saw the flop.
     */
    POSTFLOP_FOLDED("basicstatistic.foldedpostflop", "postflop_folded", 164) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            if (!currentFacts.contains(FLOP_SEEN)) {
                return false;
            }

            final HandSummary hand = handSummary.getHandSummary();
            final Player player = handSummary.getPlayer();
            for (final PlayerAction action : hand.getPostFlopActions()) {
                if (action.getActionType() == PlayerActionType.FOLDS && action.getPlayer().equals(player)) {
                    return true;
                }
            }
            return false;
        }

    },
    /**
     * The opportunity is any non-null result from PositionFacts.flopPositionVsRaiser; the returned
     * value itself is not used here.
     */
    DONK_BET_FLOP_OPPORTUNITY("basicstatistic.donkbetflopopportunity", "donk_bet_flop_op", 165) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && PositionFacts.flopPositionVsRaiser(handSummary) != null;
        }

    },
    /**
     * Requires the opportunity and a non-null PositionFacts.flopBetPosition.
     */
    DONK_BET_FLOP("basicstatistic.donkbetflop", "donk_bet_flop", 166) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(DONK_BET_FLOP_OPPORTUNITY) && PositionFacts.flopBetPosition(handSummary) != null;
        }

    },
    /**
     * A donk bet already made on the flop removes the turn opportunity; a flop opportunity that
     * was not taken does not.
     */
    DONK_BET_TURN_OPPORTUNITY("basicstatistic.donkbetturnopportunity", "donk_bet_turn_op", 167) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && !currentFacts.contains(DONK_BET_FLOP) && PositionFacts.turnPositionVsRaiser(handSummary) != null;
        }

    },
    /**
     * Requires the turn opportunity and a non-null PositionFacts.turnBetPosition.
     */
    DONK_BET_TURN("basicstatistic.donkbetturn", "donk_bet_turn", 168) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(DONK_BET_TURN_OPPORTUNITY) && PositionFacts.turnBetPosition(handSummary) != null;
        }

    },
    /**
     * A donk bet on the flop or the turn removes the river opportunity.
     */
    DONK_BET_RIVER_OPPORTUNITY("basicstatistic.donkbetriveropportunity", "donk_bet_river_op", 169) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && !currentFacts.contains(DONK_BET_FLOP) && !currentFacts.contains(DONK_BET_TURN) && PositionFacts.riverPositionVsRaiser(handSummary) != null;
        }

    },
    /**
     * Requires the river opportunity and a non-null PositionFacts.riverBetPosition.
     */
    DONK_BET_RIVER("basicstatistic.donkbetriver", "donk_bet_river", 170) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(DONK_BET_RIVER_OPPORTUNITY) && PositionFacts.riverBetPosition(handSummary) != null;
        }

    },
    /**
     * Union of the three street opportunities.
     */
    DONK_BET_OPPORTUNITY("basicstatistic.donkbetopportunity", "donk_bet_op", 171) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(DONK_BET_FLOP_OPPORTUNITY) || currentFacts.contains(DONK_BET_TURN_OPPORTUNITY) || currentFacts.contains(DONK_BET_RIVER_OPPORTUNITY);
        }

    },
    /**
     * Union of the three street donk bets.
     */
    DONK_BET("basicstatistic.donkbet", "donk_bet", 172) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(DONK_BET_FLOP) || currentFacts.contains(DONK_BET_TURN) || currentFacts.contains(DONK_BET_RIVER);
        }

    },
    /**
     * Seen from the preflop raiser: requires FLOP_SEEN, PREFLOP_RAISED and
     * PositionFacts.isPreflopRaiserBetting.
     */
    FACING_DONK_BET("basicstatistic.facingdonkbet", "facing_donk_bet", 173) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && currentFacts.contains(PREFLOP_RAISED) && PositionFacts.isPreflopRaiserBetting(handSummary);
        }

    },
    /**
     * Requires facing a donk bet, then PositionFacts.foldedToBetAnyStreet.
     */
    FOLDED_TO_DONK_BET("basicstatistic.foldedtodonkbet", "folded_to_donk_bet", 174) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_DONK_BET) && PositionFacts.foldedToBetAnyStreet(handSummary);
        }

    },
    /**
     * Requires facing a donk bet, then PositionFacts.calledBetAnyStreet.
     */
    CALLED_DONK_BET("basicstatistic.calleddonkbet", "called_donk_bet", 175) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_DONK_BET) && PositionFacts.calledBetAnyStreet(handSummary);
        }

    },
    /**
     * Gated on FLOP_SEEN, then PositionFacts.isInPosition.
     */
    DONK_BET_IN_POSITION_OPPORTUNITY("basicstatistic.donkbetinpositionopportunity", "donk_bet_in_position_op", 176) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && PositionFacts.isInPosition(handSummary);
        }

    },
    /**
     * Requires the in-position opportunity, then PositionFacts.isInPositionVsBettor.
     */
    DONK_BET_IN_POSITION("basicstatistic.donkbetinposition", "donk_bet_in_position", 177) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(DONK_BET_IN_POSITION_OPPORTUNITY) && PositionFacts.isInPositionVsBettor(handSummary);
        }

    },
    /**
     * Out-of-position counterpart, using PositionFacts.isOutOfPosition.
     */
    DONK_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.donkbetoutofpositionopportunity", "donk_bet_out_of_position_op", 178) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && PositionFacts.isOutOfPosition(handSummary);
        }

    },
    /**
     * Requires the out-of-position opportunity, then PositionFacts.isOutOfPositionVsBettor.
     */
    DONK_BET_OUT_OF_POSITION("basicstatistic.donkbetoutofposition", "donk_bet_out_of_position", 179) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(DONK_BET_OUT_OF_POSITION_OPPORTUNITY) && PositionFacts.isOutOfPositionVsBettor(handSummary);
        }

    },
    /**
     * Requires facing a donk bet, then PositionFacts.facingBetInPosition.
     */
    FOLDED_TO_DONK_BET_IN_POSITION_OPPORTUNITY("basicstatistic.foldedtodonkbetinpositionopportunity", "folded_to_donk_bet_in_position_op", 180) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_DONK_BET) && PositionFacts.facingBetInPosition(handSummary);
        }

    },
    /**
     * Uses the same foldedToBetAnyStreet check as FOLDED_TO_DONK_BET; only the in-position gate
     * differs.
     */
    FOLDED_TO_DONK_BET_IN_POSITION("basicstatistic.foldedtodonkbetinposition", "folded_to_donk_bet_in_position", 181) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_DONK_BET_IN_POSITION_OPPORTUNITY) && PositionFacts.foldedToBetAnyStreet(handSummary);
        }

    },
    /**
     * Requires facing a donk bet, then PositionFacts.facingBetOutOfPosition.
     */
    FOLDED_TO_DONK_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.foldedtodonkbetoutofpositionopportunity", "folded_to_donk_bet_out_of_position_op", 182) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FACING_DONK_BET) && PositionFacts.facingBetOutOfPosition(handSummary);
        }

    },
    /**
     * Out-of-position fold, again using the shared any-street fold check.
     */
    FOLDED_TO_DONK_BET_OUT_OF_POSITION("basicstatistic.foldedtodonkbetoutofposition", "folded_to_donk_bet_out_of_position", 183) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_DONK_BET_OUT_OF_POSITION_OPPORTUNITY) && PositionFacts.foldedToBetAnyStreet(handSummary);
        }

    },
    /**
     * Decided by the limped helper near the end of the enum, which reads the hand's blinds and
     * preflop actions.
     */
    LIMPED("basicstatistic.limped", "limped", 184) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return limped(handSummary, currentFacts);
        }

    },
    /**
     * Gated on FLOP_SEEN, then CheckFoldStats.flopCheckedThenResponded.
     */
    CHECK_FOLDED_FLOP_OPPORTUNITY("basicstatistic.hadopportunitytocheckfoldflop", "check_folded_flop_op", 185) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && CheckFoldStats.flopCheckedThenResponded(handSummary);
        }

    },
    /**
     * Requires the flop opportunity, then CheckFoldStats.flopCheckedThenFolded.
     */
    CHECK_FOLDED_FLOP("basicstatistic.checkfoldedflop", "check_folded_flop", 186) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CHECK_FOLDED_FLOP_OPPORTUNITY) && CheckFoldStats.flopCheckedThenFolded(handSummary);
        }

    },
    /**
     * Turn opportunity, gated only on FLOP_SEEN.
     */
    CHECK_FOLDED_TURN_OPPORTUNITY("basicstatistic.hadopportunitytocheckfoldturn", "check_folded_turn_op", 187) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && CheckFoldStats.turnCheckedThenResponded(handSummary);
        }

    },
    /**
     * Requires the turn opportunity, then CheckFoldStats.turnCheckedThenFolded.
     */
    CHECK_FOLDED_TURN("basicstatistic.checkfoldedturn", "check_folded_turn", 188) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CHECK_FOLDED_TURN_OPPORTUNITY) && CheckFoldStats.turnCheckedThenFolded(handSummary);
        }

    },
    /**
     * River opportunity, gated only on FLOP_SEEN.
     */
    CHECK_FOLDED_RIVER_OPPORTUNITY("basicstatistic.hadopportunitytocheckfoldriver", "check_folded_river_op", 189) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && CheckFoldStats.riverCheckedThenResponded(handSummary);
        }

    },
    /**
     * Requires the river opportunity, then CheckFoldStats.riverCheckedThenFolded.
     */
    CHECK_FOLDED_RIVER("basicstatistic.checkfoldedriver", "check_folded_river", 190) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CHECK_FOLDED_RIVER_OPPORTUNITY) && CheckFoldStats.riverCheckedThenFolded(handSummary);
        }

    },
    /**
     * Union of the three street check-fold opportunities.
     */
    CHECK_FOLDED_OPPORTUNITY("basicstatistic.hadopportunitytocheckfold", "check_folded_op", 191) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CHECK_FOLDED_FLOP_OPPORTUNITY) || currentFacts.contains(CHECK_FOLDED_TURN_OPPORTUNITY) || currentFacts.contains(CHECK_FOLDED_RIVER_OPPORTUNITY);
        }

    },
    /**
     * Union of the three street check-folds. Bit 192 starts the fourth packed column: 192 % 64 = 0
     * gives mask 1, and 192 / 64 + 1 = 4.
     */
    CHECK_FOLDED("basicstatistic.checkfolded", "check_folded", 192) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CHECK_FOLDED_FLOP) || currentFacts.contains(CHECK_FOLDED_TURN) || currentFacts.contains(CHECK_FOLDED_RIVER);
        }

    },
    /**
     * Copies FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY, so calling and folding to a three-bet in
     * position share one set of opportunity hands.
     */
    CALLED_THREE_BET_IN_POSITION_OPPORTUNITY("basicstatistic.hadopportunitytocall3betinposition", "called_three_bet_in_position_op", 193) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_THREE_BET_IN_POSITION_OPPORTUNITY);
        }

    },
    /**
     * Requires the opportunity, then ThreeBetStatistics.calledRaiseFromThree.
     */
    CALLED_THREE_BET_IN_POSITION("basicstatistic.called3betinposition", "called_three_bet_in_position", 194) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CALLED_THREE_BET_IN_POSITION_OPPORTUNITY) && ThreeBetStatistics.calledRaiseFromThree(handSummary);
        }

    },
    /**
     * Copies FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY.
     */
    CALLED_THREE_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.hadopportunitytocall3betoutofposition", "called_three_bet_out_of_position_op", 195) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_THREE_BET_OUT_OF_POSITION_OPPORTUNITY);
        }

    },
    /**
     * Uses the same ThreeBetStatistics.calledRaiseFromThree check, gated on the out-of-position
     * opportunity.
     */
    CALLED_THREE_BET_OUT_OF_POSITION("basicstatistic.called3betoutofposition", "called_three_bet_out_of_position", 196) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CALLED_THREE_BET_OUT_OF_POSITION_OPPORTUNITY) && ThreeBetStatistics.calledRaiseFromThree(handSummary);
        }

    },
    /**
     * Union of the two positional three-bet calls.
     */
    CALLED_THREE_BET("basicstatistic.called3bet", "called_three_bet", 197) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(CALLED_THREE_BET_IN_POSITION) || currentFacts.contains(CALLED_THREE_BET_OUT_OF_POSITION);
        }

    },
    /**
     * Copies FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY, which is itself the union of the two
     * positional opportunities.
     */
    CALLED_THREE_BET_OPPORTUNITY("basicstatistic.hadopportunitytocall3bet", "called_three_bet_op", 198) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_PREFLOP_THREE_BET_OPPORTUNITY);
        }

    },
    /**
     * Decided by the limpOpportunity helper near the end of the enum.
     */
    LIMPED_OPPORTUNITY("basicstatistic.hadopportunitytolimp", "limped_op", 199) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return limpOpportunity(handSummary, currentFacts);
        }

    },
    /**
     * Delegated to PreflopPositionStats.limpedAndFoldedPreflop. That method receives currentFacts,
     * so it can only see facts already added before this one.
     */
    LIMP_FOLDED("basicstatistic.limpfolded", "limp_folded", 200) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return PreflopPositionStats.limpedAndFoldedPreflop(handSummary, currentFacts);
        }

    },
    /**
     * Decided by PreflopRaiseLevels.isInPositionVsFourBetter with no fact gate.
     */
    FOLDED_TO_FOUR_BET_IN_POSITION_OPPORTUNITY("basicstatistic.hadopportunitytofoldto4betinposition", "folded_to_fourbet_in_position_op", 201) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return PreflopRaiseLevels.isInPositionVsFourBetter(handSummary);
        }

    },
    /**
     * Requires the opportunity, then PreflopRaiseLevels.foldedToFourBet.
     */
    FOLDED_TO_FOUR_BET_IN_POSITION("basicstatistic.foldedto4betinposition", "folded_to_fourbet_in_position", 202) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_FOUR_BET_IN_POSITION_OPPORTUNITY) && PreflopRaiseLevels.foldedToFourBet(handSummary);
        }

    },
    /**
     * Out-of-position counterpart, using PreflopRaiseLevels.isOutOfPositionVsFourBetter.
     */
    FOLDED_TO_FOUR_BET_OUT_OF_POSITION_OPPORTUNITY("basicstatistic.hadopportunitytofoldto4betoutofposition", "folded_to_fourbet_out_of_position_op", 203) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return PreflopRaiseLevels.isOutOfPositionVsFourBetter(handSummary);
        }

    },
    /**
     * Shares the foldedToFourBet check, gated on the out-of-position opportunity.
     */
    FOLDED_TO_FOUR_BET_OUT_OF_POSITION("basicstatistic.foldedto4betoutofposition", "folded_to_fourbet_out_of_position", 204) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FOLDED_TO_FOUR_BET_OUT_OF_POSITION_OPPORTUNITY) && PreflopRaiseLevels.foldedToFourBet(handSummary);
        }

    },
    /**
     * Counts both showdown and non-showdown wins after the flop. Its bit 205 is the last: 205 % 64
     * = 13 gives mask 8192 in column 205 / 64 + 1 = 4, so four packed columns hold all 206 facts.
     */
    WON_WHEN_SAW_FLOP("basicstatistic.wonwhensawflop", "won_when_saw_flop", 205) {

        @Override
        public boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts) {
            return currentFacts.contains(FLOP_SEEN) && handSummary.getTake() > 0;
        }

    };

    /**
     * True when the player made at least one river action of type raise, bet, call or fold. The
     * turn, flop and whole-postflop variants below differ only in the action list they scan.
     */
    private static boolean calledFoldedBetRaisedRiver(HandPlayerSummary handSummary) {
        final HandSummary hand = handSummary.getHandSummary();
        final Player player = handSummary.getPlayer();
        for (final PlayerAction action : hand.getRiverActions()) {
            final PlayerActionType actionType = action.getActionType();
            // A check is not among the four types, so a player who only checked the river gets
            // false.
            if ((actionType == PlayerActionType.RAISES_TO ||
                    actionType == PlayerActionType.BETS ||
                    actionType == PlayerActionType.CALLS ||
                    actionType == PlayerActionType.FOLDS) && action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turn variant, scanning getTurnActions.
     */
    private static boolean calledFoldedBetRaisedTurn(HandPlayerSummary handSummary) {
        final HandSummary hand = handSummary.getHandSummary();
        final Player player = handSummary.getPlayer();
        for (final PlayerAction action : hand.getTurnActions()) {
            final PlayerActionType actionType = action.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO ||
                    actionType == PlayerActionType.BETS ||
                    actionType == PlayerActionType.CALLS ||
                    actionType == PlayerActionType.FOLDS) && action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flop variant, scanning getFlopActions.
     */
    private static boolean calledFoldedBetRaisedFlop(HandPlayerSummary handSummary) {
        final HandSummary hand = handSummary.getHandSummary();
        final Player player = handSummary.getPlayer();
        for (final PlayerAction action : hand.getFlopActions()) {
            final PlayerActionType actionType = action.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO ||
                    actionType == PlayerActionType.BETS ||
                    actionType == PlayerActionType.CALLS ||
                    actionType == PlayerActionType.FOLDS) && action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same four-type test over the whole postflop action list.
     */
    private static boolean postFlopCalledFoldedBetRaised(HandPlayerSummary handSummary) {
        final HandSummary hand = handSummary.getHandSummary();
        final Player player = handSummary.getPlayer();
        for (final PlayerAction action : hand.getPostFlopActions()) {
            final PlayerActionType actionType = action.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO ||
                    actionType == PlayerActionType.BETS ||
                    actionType == PlayerActionType.CALLS ||
                    actionType == PlayerActionType.FOLDS) && action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first postflop CALLS by the player returns true; the call amount is not checked.
     */
    private static boolean postFlopCalled(HandPlayerSummary handSummary) {
        final HandSummary hand = handSummary.getHandSummary();
        final Player player = handSummary.getPlayer();
        for (final PlayerAction action : hand.getPostFlopActions()) {
            if (action.getActionType() == PlayerActionType.CALLS && action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * River bet or raise by the player, with no amount test.
     */
    private static boolean betOrRaisedOnRiver(HandPlayerSummary handSummary) {
        final HandSummary hand = handSummary.getHandSummary();
        final Player player = handSummary.getPlayer();
        for (final PlayerAction action : hand.getRiverActions()) {
            final PlayerActionType actionType = action.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS) && action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turn bet or raise by the player.
     */
    private static boolean betOrRaisedOnTurn(HandPlayerSummary handSummary) {
        final HandSummary hand = handSummary.getHandSummary();
        final Player player = handSummary.getPlayer();
        for (final PlayerAction action : hand.getTurnActions()) {
            final PlayerActionType actionType = action.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS) && action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flop bet or raise by the player.
     */
    private static boolean betOrRaisedOnFlop(HandPlayerSummary handSummary) {
        final HandSummary hand = handSummary.getHandSummary();
        final Player player = handSummary.getPlayer();
        for (final PlayerAction action : hand.getFlopActions()) {
            final PlayerActionType actionType = action.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS) && action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bet or raise on any postflop street, scanning getPostFlopActions.
     */
    private static boolean postflopBetOrRaised(HandPlayerSummary handSummary) {
        final HandSummary hand = handSummary.getHandSummary();
        final Player player = handSummary.getPlayer();
        for (final PlayerAction action : hand.getPostFlopActions()) {
            final PlayerActionType actionType = action.getActionType();
            if ((actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS) && action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any postflop action by the player counts, checks and folds included. Here player.equals is
     * called on the summary's player, whereas the other scans call equals on the action's player.
     */
    private static boolean flopSeen(HandPlayerSummary handSummary) {
        final HandSummary hand = handSummary.getHandSummary();
        final Player player = handSummary.getPlayer();
        for (final PlayerAction action : hand.getPostFlopActions()) {
            if (player.equals(action.getPlayer())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides a limp by replaying the preflop actions in order up to the player's first one. The
     * currentFacts parameter does not feed into the result.
     */
    private static boolean limped(HandPlayerSummary handSummary, EnumSet<HandPlayerFact> currentFacts) {
        final HandSummary hand = handSummary.getHandSummary();
        final Player player = handSummary.getPlayer();

        // size of the big blind, zero if none was posted
        long blindSize = 0L;
        // Takes the first POSTS_BIG_BLIND entry; the break stops a later posting from replacing
        // it. With no big blind, blindSize stays 0 and the check below returns false.
        for (PlayerAction blind : hand.getBlinds()) {
            if (blind.getActionType() == PlayerActionType.POSTS_BIG_BLIND) {
                blindSize = blind.getAmount();
                break;
            }
        }

        // the player limped if they called before any raise, while no one had put in more than the big blind
        long maxAmountSoFar = 0L;
        // Walks the preflop actions in order until a raise or the player's first action settles
        // the result.
        for (final PlayerAction action : hand.getPreflopActions()) {
            // Any RAISES_TO before the player's first preflop action settles the result as false.
            // A BETS entry does not stop the loop, but its amount still raises maxAmountSoFar.
            if (action.getActionType() == PlayerActionType.RAISES_TO) {
                return false;
            }

            // Only the player's first preflop action decides; any later action by them is never
            // reached.
            if (action.getPlayer().equals(player)) {
                // Example: the big blind is 2, an earlier player called for 2, and then the player
                // CALLS. Since 2 <= 2, the result is true. Had an earlier BETS of 6 been seen, 6 >
                // 2 would give false. A check by the player also gives false.
                return (blindSize > 0) && (action.getActionType() == PlayerActionType.CALLS) && (maxAmountSoFar <= blindSize);
            }

            // Keeps the largest amount among actions before the player's, for comparison with the
            // big blind size.
            maxAmountSoFar = Math.max(action.getAmount(), maxAmountSoFar);
        }

        // Reached when the player has no preflop action at all.
        return false;
    }

    /**
     * Like limped, but it asks whether the pot was still at blind level when the player first
     * acted, whatever the player then did.
     */
    private static boolean limpOpportunity(HandPlayerSummary handSummary, EnumSet<HandPlayerFact> currentFacts) {
        final HandSummary hand = handSummary.getHandSummary();
        final Player player = handSummary.getPlayer();

        // Found the same way as in limped, but no test of blindSize > 0 follows. With no big
        // blind, the result is true only if every earlier action's amount was 0 or less.
        long blindSize = 0L;
        for (PlayerAction blind : hand.getBlinds()) {
            if (blind.getActionType() == PlayerActionType.POSTS_BIG_BLIND) {
                blindSize = blind.getAmount();
                break;
            }
        }

        long maxAmountSoFar = 0;
        for (final PlayerAction action : hand.getPreflopActions()) {
            PlayerActionType pt = action.getActionType();
            // Both BETS and RAISES_TO end the search as false here, whereas limped only stops on
            // RAISES_TO.
            if (pt == PlayerActionType.BETS || pt == PlayerActionType.RAISES_TO) {
                return false;
            }

            if (action.getPlayer().equals(player)) {
                // When an earlier amount exceeded the blind, the loop continues instead of
                // returning. Because maxAmountSoFar never decreases, no later action by the player
                // can pass either, so the result ends false.
                if (maxAmountSoFar <= blindSize) {
                    return true;
                }
            }

            // Amounts from every action before the player's are folded into the running maximum,
            // including those of other players.
            maxAmountSoFar = Math.max(action.getAmount(), maxAmountSoFar);
        }

        return false;
    }

    /**
     * Key handed to Messages2.getMessage; for a few constants this is literal English text rather
     * than a dotted key.
     */
    private final String resourceKey;
    /**
     * PositionGroupings label, or null from the three-argument constructor; null makes
     * getDescription omit the parenthesised suffix.
     */
    private final String position;
    /**
     * Column name as declared, matched case-insensitively by findByDatabaseColumnName.
     */
    private final String databaseColumn;
    /**
     * Upper-cased once per constant when the enum is initialised, so callers do not redo it.
     */
    private final String databaseColumnUpperCase;

    /**
     * Global bit number: 0 to 205, rising one per constant in declaration order. It is split into
     * a packed column and a bit within it.
     */
    private final int databasePackedFieldBit;
    /**
     * Single-bit mask for this fact inside its 64-bit packed column.
     */
    private final long fieldMask;
    /**
     * 1-based index of the packed column, used to build names such as factspacked2.
     */
    private final int packedFactColumnNumber;

    /**
     * Form for facts with no position label; it passes null so the four-argument constructor does
     * all field setup.
     */
    HandPlayerFact(final String resourceKey, final String databaseColumn, final int databasePackedFieldBit) {
        this(resourceKey, null, databaseColumn, databasePackedFieldBit);
    }

    /**
     * Derives every cached value from its arguments at enum initialisation; none of these fields
     * change afterwards.
     */
    HandPlayerFact(final String resourceKey, final String position, final String databaseColumn, final int databasePackedFieldBit) {
        this.resourceKey = resourceKey;
        this.position = position;
        this.databaseColumn = databaseColumn;
        // Locale.ENGLISH keeps the result independent of the default locale, so a Turkish default
        // locale cannot turn 'i' into a dotted capital.
        this.databaseColumnUpperCase = databaseColumn.toUpperCase(Locale.ENGLISH);
        this.databasePackedFieldBit = databasePackedFieldBit;
        // The bit number is taken modulo 64 before shifting. Example: bit 130 gives 130 % 64 = 2,
        // so the mask is 4.
        this.fieldMask = 1L << (databasePackedFieldBit % 64);
        // Example: bit 130 gives 130 / 64 + 1 = 3, the third packed column; bits 0 to 63 land in
        // column 1.
        this.packedFactColumnNumber = databasePackedFieldBit / 64 + 1;
    }

    /**
     * Linear scan over values() in declaration order, returning the first case-insensitive match,
     * or null when none matches. A null argument also gives null, since equalsIgnoreCase(null) is
     * false.
     */
    public static HandPlayerFact findByDatabaseColumnName(String columnName) {
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            if (fact.getDatabaseColumn().equalsIgnoreCase(columnName)) {
                return fact;
            }
        }
        return null;
    }

    /**
     * Re-reads the table size from the hand's table declaration on each call; the early/middle
     * split is then left to Position itself.
     */
    private static boolean isInEarlyPosition(final HandSummary handSummary, final Position position) {
        final int tableSize = handSummary.getHand().getTableDeclaration().getTableSize();
        return position.isEarlyPosition(tableSize);
    }

    /**
     * Middle-position counterpart, using the same table-size lookup.
     */
    private static boolean isInMiddlePosition(final HandSummary handSummary, final Position position) {
        final int tableSize = handSummary.getHand().getTableDeclaration().getTableSize();
        return position.isMiddlePosition(tableSize);
    }

    /**
     * Builds an SQL expression that extracts this fact's bit from its packed column. Example: bit
     * 130 yields BITGET(factspacked3, 2).
     */
    public String toBitFieldDatabaseColumn() {
        int bitIndex = getDatabasePackedFieldBit() % 64;
        String longColumn = "factspacked" + packedFactColumnNumber;
        return "BITGET(" + longColumn + ", " + bitIndex + ")";
    }

    /**
     * Returns the translated description, so logs and UI show text rather than the identifier;
     * name() and valueOf still work on the constant name.
     */
    @Override
    public String toString() {
        return getDescription();
    }

    /**
     * Combines the message looked up for resourceKey with the position label in parentheses when
     * one was given.
     */
    public String getDescription() {
        if (position == null) {
            return Messages2.getMessage(resourceKey);
        } else {
            return Messages2.getMessage(resourceKey) + "(" + position + ")";
        }
    }

    public String getDatabaseColumn() {
        return databaseColumn;
    }

    public String getDatabaseColumnUpperCase() {
        return databaseColumnUpperCase;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Returns whether this fact holds for the summarised player in this hand. currentFacts should
     * already contain every true fact declared above this one; implementations only read the set.
     */
    public abstract boolean calculate(final HandPlayerSummary handSummary, final EnumSet<HandPlayerFact> currentFacts);

    public int getDatabasePackedFieldBit() {
        return databasePackedFieldBit;
    }

    /**
     * Used together with getPackedFactColumnNumber to test this fact in a packed long; for bit 63
     * the mask is negative.
     */
    public long getFieldMask() {
        return fieldMask;
    }

    /**
     * 1-based packed column index, from 1 to 4 for the 206 facts declared here.
     */
    public int getPackedFactColumnNumber() {
        return packedFactColumnNumber;
    }
}
