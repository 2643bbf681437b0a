/*
 * Static boolean tests over one player's view of a parsed hand. Each reads the preflop, flop,
 * turn, river or combined post-flop action lists from HandSummary and scans them in order. Base
 * predicates are combined with && and || into per-street and any-street tests: checked to, first
 * bet on a street, folded without putting money in, raised, and acted before others by position
 * ordinal. The delayed-raise and check-through scans reuse the initiative tests on whichever
 * opponent qualifies first. Nothing is cached or shared, so each call rescans the lists and calls
 * may be made in any order.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.List;

public class BetRaiseStats {
    /**
     * True when HandSummary.madeFinalStreetRaise holds for the player on the preflop actions, the
     * flop has at least one action, and HandSummary.allCheckedToPlayer holds for the player on the
     * flop. A hand that ended preflop gives false at the empty test, before allCheckedToPlayer
     * sees the list.
     */
    public static boolean flopCheckedToRaiser(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        Player player = summary.getPlayer();

        List<PlayerAction> flopActions = handSummary.getFlopActions();
        return (HandSummary.madeFinalStreetRaise(player, handSummary.getPreflopActions())) &&
                (!flopActions.isEmpty()) && (HandSummary.allCheckedToPlayer(player, flopActions));
    }

    /**
     * Same conditions as flopCheckedToRaiser plus HandSummary.madeFirstStreetBet for the player on
     * the flop. The player is passed in separately so turnCheckThroughRaise can test an opponent
     * rather than the summary's own player.
     */
    public static boolean flopBetFacingRaise(HandSummary handSummary, Player player) {
        boolean madeRaise = HandSummary.madeFinalStreetRaise(player, handSummary.getPreflopActions());
        List<PlayerAction> flopActions = handSummary.getFlopActions();
        return HandSummary.madeFirstStreetBet(player, flopActions) && madeRaise && (!flopActions.isEmpty()) && (HandSummary.allCheckedToPlayer(player, flopActions));
    }

    /**
     * Delegates with the summary's own player; it serves as the flop leg of the bet-then-raised
     * and position-by-street tests.
     */
    public static boolean flopBetWithRaises(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        Player player = summary.getPlayer();

        return flopBetFacingRaise(handSummary, player);
    }

    /**
     * True if the player made the final raise preflop and on the flop, and the first bet on the turn.
     */
    private static boolean turnBetFacingRaise(HandSummary handSummary, Player player) {
        // Used by riverDelayedRaise to judge the first qualifying opponent on the river; unlike
        // the flop test, it has no empty-list or checked-to condition for the turn.
        boolean preflopRaise = HandSummary.madeFinalStreetRaise(player, handSummary.getPreflopActions());
        boolean flopRaise = HandSummary.madeFinalStreetRaise(player, handSummary.getFlopActions());
        return HandSummary.madeFirstStreetBet(player, handSummary.getTurnActions()) && preflopRaise && flopRaise;
    }

    /**
     * Only asks madeFirstStreetBet on the turn actions; earlier streets are not consulted, unlike
     * flopBetWithRaises on the flop.
     */
    public static boolean turnBet(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return HandSummary.madeFirstStreetBet(summary.getPlayer(), handSummary.getTurnActions());
    }

    public static boolean riverBet(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return HandSummary.madeFirstStreetBet(summary.getPlayer(), handSummary.getRiverActions());
    }

    /**
     * An empty river list gives false without calling allCheckedToPlayer; turnChecked below has
     * the same shape for the turn.
     */
    public static boolean riverChecked(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        Player player = summary.getPlayer();

        List<PlayerAction> riverActions = handSummary.getRiverActions();
        return (!riverActions.isEmpty()) && (HandSummary.allCheckedToPlayer(player, riverActions));
    }

    public static boolean turnChecked(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        Player player = summary.getPlayer();

        List<PlayerAction> turnActions = handSummary.getTurnActions();
        return (!turnActions.isEmpty()) && (HandSummary.allCheckedToPlayer(player, turnActions));
    }

    /**
     * True when the player acts on the turn after an opponent who made the first turn bet when
     * checked to and who also passes flopBetFacingRaise, with no RAISES_TO between that bet and
     * the player's next action.
     */
    public static boolean turnCheckThroughRaise(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        Player player = summary.getPlayer();
        List<PlayerAction> turnActions = handSummary.getTurnActions();

        // First pass: a player with no turn action can never satisfy the scan below, so the method
        // returns early.
        boolean personFound = false;
        for (PlayerAction action : turnActions) {
            if (action.getPlayer().equals(player)) {
                personFound = true;
                break;
            }
        }
        if (!personFound) return false;

        boolean betOrRaiseDeclared = false;
        // Second pass is a small state machine. Before a qualifying bettor is found, each opponent
        // action tests that opponent; afterwards an opponent raise ends with false and the
        // player's next action ends with true. Example with A as player: [A checks, B bets, C
        // calls, A calls] gives true at the fourth action if B passes the tests; with C raising
        // instead it gives false at the third.
        for (PlayerAction action : turnActions) {
            if (action.getPlayer().equals(player)) {
                if (betOrRaiseDeclared) {
                    return true;
                }
            } else if (!betOrRaiseDeclared) {
                Player betPlayer = action.getPlayer();
                // The initiative check uses the opponent's preflop and flop history, not the
                // player's.
                boolean validBet = flopBetFacingRaise(handSummary, betPlayer);

                // Reassigned on each opponent action while still false, so only the first
                // qualifying opponent matters.
                betOrRaiseDeclared = (HandSummary.madeFirstStreetBet(betPlayer, turnActions) && validBet && (HandSummary.allCheckedToPlayer(betPlayer, turnActions)));
            } else {
                if (action.getActionType() == PlayerActionType.RAISES_TO) {
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean flopFoldedUninvested(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return foldedUninvestedOnStreet(summary, handSummary.getFlopActions());
    }

    public static boolean turnFoldedUninvested(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return foldedUninvestedOnStreet(summary, handSummary.getTurnActions());
    }

    public static boolean riverFoldedUninvested(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return foldedUninvestedOnStreet(summary, handSummary.getRiverActions());
    }

    /**
     * Walks the player's actions in order and stops at the first one that is either a type in
     * VOLUNTARY_MONEY_IN_TYPES (false) or a fold (true); other types, such as checks, are passed
     * over. Example: [P checks, Q bets, P folds] gives true, and a player with no action on the
     * street gives false.
     */
    private static boolean foldedUninvestedOnStreet(HandPlayerSummary summary, List<PlayerAction> streetActions) {
        Player player = summary.getPlayer();
        for (PlayerAction action : streetActions) {
            if (action.getPlayer().equals(player)) {
                if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(action.getActionType())) return false;
                if (action.getActionType() == PlayerActionType.FOLDS) return true;
            }
        }
        return false;
    }


    /**
     * Same state machine as turnCheckThroughRaise, but it walks the combined post-flop list. An
     * opponent qualifies when it held the final preflop raise and made the first flop bet when
     * checked to. Because the list runs past the flop, the player's deciding action may come on a
     * later street, and an opponent raise on any street before it gives false.
     */
    public static boolean flopDelayedRaise(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        Player player = summary.getPlayer();
        List<PlayerAction> postFlopActions = handSummary.getPostFlopActions();
        boolean playerActionFound = false;

        for (PlayerAction action : postFlopActions) {
            if (action.getPlayer().equals(player)) {
                if (playerActionFound) return true;
            } else if (!playerActionFound) {
                Player betPlayer = action.getPlayer();
                List<PlayerAction> flopActions = handSummary.getFlopActions();
                boolean validBet = HandSummary.madeFinalStreetRaise(betPlayer, handSummary.getPreflopActions());

                playerActionFound = (HandSummary.madeFirstStreetBet(betPlayer, flopActions) && validBet && (!flopActions.isEmpty()) && (HandSummary.allCheckedToPlayer(betPlayer, flopActions)));
            } else {
                if (action.getActionType() == PlayerActionType.RAISES_TO) {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * True if the player acted on the river after an opponent who had kept the initiative preflop and on the flop
     * made the first river bet when checked to, with no raise in between.
     */
    public static boolean riverDelayedRaise(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        Player player = summary.getPlayer();
        List<PlayerAction> streetActions = handSummary.getRiverActions();

        boolean playerActionFound = false;
        for (PlayerAction action : streetActions) {
            if (action.getPlayer().equals(player)) {
                playerActionFound = true;
                break;
            }
        }
        if (!playerActionFound) return false;

        // Here the opponent must pass turnBetFacingRaise, so its preflop, flop and turn history is
        // tested, while the bet and checked-to tests run on the river list.
        boolean betOrRaiseDeclared = false;
        for (PlayerAction action : streetActions) {
            if (action.getPlayer().equals(player)) {
                if (betOrRaiseDeclared) {
                    return true;
                }
            } else if (!betOrRaiseDeclared) {
                Player betPlayer = action.getPlayer();
                boolean validBet = turnBetFacingRaise(handSummary, betPlayer);
                betOrRaiseDeclared = (HandSummary.madeFirstStreetBet(betPlayer, streetActions) && validBet && (HandSummary.allCheckedToPlayer(betPlayer, streetActions)));
            } else {
                if (action.getActionType() == PlayerActionType.RAISES_TO) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True if any of the player's actions on the street is RAISES_TO, regardless of what preceded
     * it.
     */
    private static boolean raisedOnStreet(HandPlayerSummary summary, List<PlayerAction> streetActions) {
        Player player = summary.getPlayer();
        for (PlayerAction action : streetActions) {
            if (action.getPlayer().equals(player)) {
                if (action.getActionType() == PlayerActionType.RAISES_TO) return true;
            }
        }
        return false;
    }

    /**
     * Each street pairs a delayed-raise scan with raisedOnStreet on that street. The flop scan
     * covers all post-flop actions, so the raise itself is tested separately on the flop list.
     */
    public static boolean raisedOnLaterStreet(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();

        return (flopDelayedRaise(summary) && raisedOnStreet(summary, handSummary.getFlopActions())) ||
                (turnCheckThroughRaise(summary) && raisedOnStreet(summary, handSummary.getTurnActions())) ||
                (riverDelayedRaise(summary) && raisedOnStreet(summary, handSummary.getRiverActions()));
    }

    /**
     * Any street where the player made the first bet, that bet was not all-in, and some other
     * player raised on that street. The flop leg also carries the preflop and checked-to
     * conditions of flopBetFacingRaise.
     */
    public static boolean anyStreetBetThenRaised(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return flopBetAndRaisedPreflop(summary, handSummary) ||
                turnBetAndRaisedEarlier(summary, handSummary) ||
                riverBetAndRaisedEarlier(summary, handSummary);
    }

    /**
     * Looks only at the player's first BETS action: a street where the player never bet gives
     * false, and later actions by the player are not considered.
     */
    private static boolean betNotAllIn(HandPlayerSummary summary, List<PlayerAction> streetActions) {
        for (PlayerAction action : streetActions) {
            if (action.getPlayer().equals(summary.getPlayer())) {
                if (action.getActionType().equals(PlayerActionType.BETS)) {
                    return !action.isAllIn();
                }
            }
        }
        return false;
    }

    private static boolean flopBetAndRaisedPreflop(HandPlayerSummary summary, HandSummary handSummary) {
        return flopBetWithRaises(summary) && betNotAllIn(summary, handSummary.getFlopActions()) && raisedByOthers(summary, handSummary.getFlopActions());
    }

    private static boolean turnBetAndRaisedEarlier(HandPlayerSummary summary, HandSummary handSummary) {
        return turnBet(summary) && betNotAllIn(summary, handSummary.getTurnActions()) && raisedByOthers(summary, handSummary.getTurnActions());
    }

    private static boolean riverBetAndRaisedEarlier(HandPlayerSummary summary, HandSummary handSummary) {
        return riverBet(summary) && betNotAllIn(summary, handSummary.getRiverActions()) && raisedByOthers(summary, handSummary.getRiverActions());
    }

    /**
     * Any RAISES_TO by someone else anywhere in the list counts, before or after the player's bet;
     * callers pass the turn and river lists too.
     */
    private static boolean raisedByOthers(HandPlayerSummary summary, List<PlayerAction> flopActions) {
        for (PlayerAction action : flopActions) {
            if (!action.getPlayer().equals(summary.getPlayer())) {
                if (action.getActionType() == PlayerActionType.RAISES_TO) return true;
            }
        }
        return false;
    }

    /**
     * Pairs each street's bet-then-raised test with foldedOnStreet on the same street;
     * foldedOnStreet only asks whether the player folded at some point in that list.
     */
    public static boolean foldedAfterBetFacingRaise(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();

        return (flopBetAndRaisedPreflop(summary, handSummary) && foldedOnStreet(summary, handSummary.getFlopActions())) ||
                (turnBetAndRaisedEarlier(summary, handSummary) && foldedOnStreet(summary, handSummary.getTurnActions())) ||
                (riverBetAndRaisedEarlier(summary, handSummary) && foldedOnStreet(summary, handSummary.getRiverActions()));
    }

    private static boolean foldedOnStreet(HandPlayerSummary summary, List<PlayerAction> streetActions) {
        for (PlayerAction action : streetActions) {
            if (action.getPlayer().equals(summary.getPlayer())) {
                if (action.getActionType() == PlayerActionType.FOLDS) return true;
            }
        }
        return false;
    }

    /**
     * Each leg needs the street checked to the player and positionFirst on that street; on the
     * flop the player must also hold the final preflop raise, through flopCheckedToRaiser. The
     * legs are or-ed, so one qualifying street is enough.
     */
    public static boolean actedInPositionEachStreet(HandPlayerSummary summary) {
        return (flopCheckedToRaiser(summary) && flopPositionFirst(summary)) ||
                (turnChecked(summary) && turnPositionFirst(summary)) ||
                (riverChecked(summary) && riverPositionFirst(summary));
    }

    /**
     * Same legs as actedInPositionEachStreet with the street's bet test added; the flop leg uses
     * flopBetWithRaises.
     */
    public static boolean inPositionBetEachStreet(HandPlayerSummary summary) {
        return (flopCheckedToRaiser(summary) && flopPositionFirst(summary) && flopBetWithRaises(summary)) ||
                (turnChecked(summary) && turnPositionFirst(summary) && turnBet(summary)) ||
                (riverChecked(summary) && riverPositionFirst(summary) && riverBet(summary));
    }

    /**
     * Legs of actedInPositionEachStreet with positionFirst negated.
     */
    public static boolean outOfPositionEachStreet(HandPlayerSummary summary) {
        return (flopCheckedToRaiser(summary) && !flopPositionFirst(summary)) ||
                (turnChecked(summary) && !turnPositionFirst(summary)) ||
                (riverChecked(summary) && !riverPositionFirst(summary));
    }

    /**
     * Negated-position legs with the street's bet test added.
     */
    public static boolean outOfPositionBetEachStreet(HandPlayerSummary summary) {
        return (flopCheckedToRaiser(summary) && !flopPositionFirst(summary) && flopBetWithRaises(summary)) ||
                (turnChecked(summary) && !turnPositionFirst(summary) && turnBet(summary)) ||
                (riverChecked(summary) && !riverPositionFirst(summary) && riverBet(summary));
    }

    /**
     * Returns false as soon as any action on the street belongs to a player whose position ordinal
     * is lower than the summary's. The player's own actions compare equal and pass, and an empty
     * street returns true. Example: a player ordinal of 3 with other actors at 5 and 4 gives true;
     * an actor at 2 gives false.
     */
    private static boolean positionFirst(HandPlayerSummary summary, List<PlayerAction> streetActions) {
        Position myPosition = summary.getPosition();

        for (PlayerAction action : streetActions) {
            Player otherPlayer = action.getPlayer();
            Position otherPlayerPosition = summary.getHandSummary().findPlayerPosition(otherPlayer);

            if (myPosition.ordinal() > otherPlayerPosition.ordinal()) return false;
        }
        return true;
    }

    private static boolean flopPositionFirst(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        List<PlayerAction> flopActions = handSummary.getFlopActions();
        return positionFirst(summary, flopActions);
    }

    private static boolean turnPositionFirst(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        List<PlayerAction> turnActions = handSummary.getTurnActions();
        return positionFirst(summary, turnActions);
    }

    private static boolean riverPositionFirst(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return positionFirst(summary, handSummary.getRiverActions());
    }

    /**
     * A null last preflop raiser gives false before any position lookup. Otherwise the player's
     * position ordinal must be strictly below the raiser's, and at least one of the three
     * delayed-raise scans must hold.
     */
    public static boolean outOfPositionAgainstRaiser(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        Player preflopRaiser = handSummary.findLastPreFlopRaiser();
        if (preflopRaiser == null) return false;

        Position preflopRaiserPosition = handSummary.findPlayerPosition(preflopRaiser);
        boolean positionLess = summary.getPosition().ordinal() < preflopRaiserPosition.ordinal();
        return (flopDelayedRaise(summary) || turnCheckThroughRaise(summary) || riverDelayedRaise(summary)) && positionLess;
    }

    public static boolean inPositionAgainstRaiser(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        Player preflopRaiser = handSummary.findLastPreFlopRaiser();
        if (preflopRaiser == null) return false;

        Position preflopRaiserPosition = handSummary.findPlayerPosition(preflopRaiser);
        // Mirror of outOfPositionAgainstRaiser: equal ordinals count here, including when the
        // player is the raiser, because only a strictly lower ordinal counts as positionLess.
        boolean positionLess = summary.getPosition().ordinal() < preflopRaiserPosition.ordinal();
        return (flopDelayedRaise(summary) || turnCheckThroughRaise(summary) || riverDelayedRaise(summary)) && !positionLess;
    }
}
