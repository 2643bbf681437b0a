/*
 * Computes yes-or-no postflop statistics for one player in one parsed hand. Each public method
 * reads the flop, turn or river action lists from the HandSummary. It then either hands them to
 * HandSummary's street tests or walks a list in order itself. Composite methods join the simple
 * street tests (checked to, bet first, called, folded) into "checked through then raised", "bet
 * then raised over" and position tests. Every method is static and the class has no fields, so
 * calls can come in any order and each one re-scans the lists.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.List;

/**
 * Postflop statistics per player. Most street tests need a non-empty action list and use
 * HandSummary's checks for who bet first and who was checked to.
 */
public class PostflopStats {

    /**
     * True when the player passes madeFinalStreetRaise on the preflop actions and passes
     * allCheckedToPlayer on a non-empty flop. Nothing needs the player to bet afterward, so
     * flopBetAfterPreflopRaise is the stricter test.
     */
    public static boolean checkedToRaiserOnFlop(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        List<PlayerAction> actions = summary.getFlopActions();
        // The empty-list guard makes sure an unseen flop never counts as "checked to the preflop
        // raiser".
        return summary.madeFinalStreetRaise(player, summary.getPreflopActions()) &&
                !actions.isEmpty() &&
                summary.allCheckedToPlayer(player, actions);
    }

    /**
     * Takes a HandSummary and any player, not a HandPlayerSummary, so the turn check-through loop
     * can test each other actor as the possible bettor. The summarized player need not be that
     * actor.
     */
    public static boolean flopBetAndCheckedTo(final HandSummary summary, final Player potentialBettor) {
        final Player bettor = potentialBettor;
        final boolean madeFinalStreetRaise = summary.madeFinalStreetRaise(bettor, summary.getPreflopActions());
        final List<PlayerAction> flopActions = summary.getFlopActions();
        // The && chain short-circuits from the left, but madeFinalStreetRaise has already been
        // evaluated above whatever madeFirstStreetBet returns.
        return summary.madeFirstStreetBet(bettor, flopActions) &&
                madeFinalStreetRaise &&
                !flopActions.isEmpty() &&
                summary.allCheckedToPlayer(bettor, flopActions);
    }

    /**
     * Runs flopBetAndCheckedTo for the summarized player. flopBetRaisedOver and the two aggressive
     * position tests use it as their flop bet condition.
     */
    public static boolean flopBetAfterPreflopRaise(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        return flopBetAndCheckedTo(summary, player);
    }

    /**
     * Needs the player to be the last raiser both preflop and on the flop, and to bet first on the
     * turn. Only the river check-through test uses this.
     */
    private static boolean turnBetAfterRaises(final HandSummary summary, final Player rakePayer) {
        // Unlike the flop patterns, the flop step here uses madeFinalStreetRaise on the flop list,
        // not madeFirstStreetBet. No street is tested with allCheckedToPlayer.
        final boolean aggressorPreFlop = summary.madeFinalStreetRaise(rakePayer, summary.getPreflopActions());
        final boolean aggressorFlop = summary.madeFinalStreetRaise(rakePayer, summary.getFlopActions());
        return summary.madeFirstStreetBet(rakePayer, summary.getTurnActions()) &&
                aggressorPreFlop &&
                aggressorFlop;
    }

    /**
     * Needs only the first-bet test on the turn, with no earlier aggression. This makes the turn
     * and river branches of the composite tests looser than their flop branches, which go through
     * flopBetAfterPreflopRaise.
     */
    public static boolean madeTurnBet(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        return summary.madeFirstStreetBet(handPlayerSummary.getPlayer(), summary.getTurnActions());
    }

    public static boolean madeRiverBet(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        return summary.madeFirstStreetBet(handPlayerSummary.getPlayer(), summary.getRiverActions());
    }

    /**
     * Unlike checkedToRaiserOnFlop, no preflop raise is needed. An empty river list gives false
     * before allCheckedToPlayer is asked.
     */
    public static boolean riverCheckedTo(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        List<PlayerAction> actions = summary.getRiverActions();
        return !actions.isEmpty() && summary.allCheckedToPlayer(player, actions);
    }

    /**
     * Same shape as riverCheckedTo but on the turn list. No preflop or flop aggression is needed.
     */
    public static boolean turnCheckedTo(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        final Player player = handPlayerSummary.getPlayer();
        List<PlayerAction> actions = summary.getTurnActions();
        return !actions.isEmpty() && summary.allCheckedToPlayer(player, actions);
    }

    /**
     * Walks the turn in order. Once some earlier player qualifies as the bettor who was checked
     * to, the player's next action gives true. A raise by someone else before that ends the
     * search.
     */
    public static boolean turnCheckedThroughToPlayer(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        final Player sharkPlayer = handPlayerSummary.getPlayer();
        final List<PlayerAction> turnActions = summary.getTurnActions();
        // First pass only asks whether the player acted on the turn at all.
        boolean rakePayerFound = false;
        for (final PlayerAction action: turnActions) {
            if (action.getPlayer().equals(sharkPlayer)) {
                rakePayerFound = true;
                break;
            }
        }
        // Without this guard the loop could never return true anyway, so it only skips useless
        // work.
        if (rakePayerFound) {
            // allChecked is recomputed on each other actor's action while false. Once true it is
            // never reset, because the else branch only looks for a raise.
            boolean allChecked = false;
            for (final PlayerAction action: turnActions) {
                // The player's own actions before a bettor qualifies are skipped, not counted as
                // failures. Example: with [P checks, A bets, B calls, P folds], if A passes the
                // test then B's call changes nothing and P's fold returns true.
                if (action.getPlayer().equals(sharkPlayer)) {
                    if (allChecked) {
                        return true;
                    }
                    else {
                        continue;
                    }
                }
                if (!allChecked) {
                    final Player potentialBettor = action.getPlayer();
                    // The qualifying test uses the flop pattern (preflop raise plus flop bet), not
                    // turnBetAfterRaises, even though the local variable is named that way.
                    final boolean turnBetAfterRaises = PostflopStats.flopBetAndCheckedTo(summary, potentialBettor);
                    // madeFirstStreetBet and allCheckedToPlayer read the turn list, while the
                    // flopBetAndCheckedTo part reads the preflop and flop lists.
                    allChecked = summary.madeFirstStreetBet(potentialBettor, turnActions) &&
                            turnBetAfterRaises &&
                            summary.allCheckedToPlayer(potentialBettor, turnActions);
                } else {
                    // Only RAISES_TO ends the walk. Calls, folds or other actions after the
                    // qualifying bettor keep the search going toward the player's next action.
                    if (action.getActionType() == PlayerActionType.RAISES_TO) {
                        break;
                    }
                }
            }
        }
        // Reached when the player never acted on the turn or no bettor qualified. It is also
        // reached when a raise came before the player's next action.
        return false;
    }

    /**
     * All three fold tests share foldedWithoutMoneyIn. A player with no action on that street gets
     * false.
     */
    public static boolean foldedOnFlop(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        return foldedWithoutMoneyIn(handPlayerSummary, summary.getFlopActions());
    }

    public static boolean foldedOnTurn(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        return foldedWithoutMoneyIn(handPlayerSummary, summary.getTurnActions());
    }

    public static boolean foldedOnRiver(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        return foldedWithoutMoneyIn(handPlayerSummary, summary.getRiverActions());
    }

    /**
     * All three call tests share callsOnStreet, so only the player's first call, money-in action
     * or fold on the street decides the result.
     */
    public static boolean calledFlop(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        return callsOnStreet(handPlayerSummary, summary.getFlopActions());
    }

    public static boolean calledTurn(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        return callsOnStreet(handPlayerSummary, summary.getTurnActions());
    }

    public static boolean calledRiver(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        return callsOnStreet(handPlayerSummary, summary.getRiverActions());
    }

    /**
     * Only the player's first money-in action or fold on the street counts. A call gives true; a
     * bet, raise or fold made earlier gives false.
     */
    private static boolean callsOnStreet(final HandPlayerSummary handPlayerSummary, final List<PlayerAction> actions) {
        // CALLS is tested before VOLUNTARY_MONEY_IN_TYPES, so a call gives true even if that set
        // contains CALLS. Actions that are in neither test are passed over.
        final Player singledOutPlayer = handPlayerSummary.getPlayer();
        for (final PlayerAction action: actions) {
            if (action.getPlayer().equals(singledOutPlayer)) {
                if (action.getActionType() == PlayerActionType.CALLS) {
                    return true;
                } else if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(action.getActionType()) || action.getActionType() == PlayerActionType.FOLDS) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True only if the player's first fold comes before any voluntary money-in action on that
     * street. Checks are skipped.
     */
    private static boolean foldedWithoutMoneyIn(final HandPlayerSummary handPlayerSummary, final List<PlayerAction> actions) {
        final Player singledOutPlayer = handPlayerSummary.getPlayer();
        for (final PlayerAction action: actions) {
            if (action.getPlayer().equals(singledOutPlayer)) {
                // Money-in is tested first. So a player who put money in and folded later on the
                // same street gives false here, while foldedOnStreet gives true.
                if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(action.getActionType())) {
                    return false;
                } else if (action.getActionType() == PlayerActionType.FOLDS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the turn and river versions, there is no pre-scan for the player. The walk runs over
     * getPostFlopActions while the qualifying test reads only the flop list, so once a flop bettor
     * qualifies, the player's first later postflop action returns true unless a RAISES_TO by
     * another actor comes first.
     */
    public static boolean flopCheckedThroughToPlayer(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        final Player sharkPlayer = handPlayerSummary.getPlayer();
        boolean allChecked = false;
        // The double cast turns the postflop list into List<PlayerAction>. It would fail at
        // runtime if an element were of another type.
        for (final PlayerAction action: summary.getPostFlopActions()) {
            if (action.getPlayer().equals(sharkPlayer)) {
                if (allChecked) {
                    return true;
                }
                else {
                    continue;
                }
            }
            if (!allChecked) {
                final Player potentialBettor = action.getPlayer();
                final List<PlayerAction> flopActions = summary.getFlopActions();
                // Recomputed for each action even though it depends only on the bettor. The flop
                // list and the preflop lookup are the same every time.
                final boolean flopBetAfterPreflopRaise = summary.madeFinalStreetRaise(potentialBettor, summary.getPreflopActions());
                // These are the same four tests, in the same order, as flopBetAndCheckedTo,
                // written inline here.
                allChecked = summary.madeFirstStreetBet(potentialBettor, flopActions) &&
                        flopBetAfterPreflopRaise &&
                        !flopActions.isEmpty() &&
                        summary.allCheckedToPlayer(potentialBettor, flopActions);
            } else {
                if (action.getActionType() == PlayerActionType.RAISES_TO) {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * A river bettor qualifies only by passing turnBetAfterRaises (preflop and flop raise tests
     * plus a first turn bet) and then passing the first-bet and checked-to tests on the river.
     */
    public static boolean riverCheckedThroughToPlayer(final HandPlayerSummary handPlayerSummary) {
        final HandSummary summary = handPlayerSummary.getHandSummary();
        final Player sharkPlayer = handPlayerSummary.getPlayer();
        final List<PlayerAction> riverActions = summary.getRiverActions();
        boolean rakePayerFound = false;
        for (final PlayerAction action: riverActions) {
            if (action.getPlayer().equals(sharkPlayer)) {
                rakePayerFound = true;
                break;
            }
        }
        // As on the turn, the walk below can only return true after finding the player, so the
        // pre-scan just avoids useless work.
        if (rakePayerFound) {
            boolean allChecked = false;
            for (final PlayerAction action: riverActions) {
                if (action.getPlayer().equals(sharkPlayer)) {
                    if (allChecked) {
                        return true;
                    }
                    else {
                        continue;
                    }
                }
                if (!allChecked) {
                    final Player potentialBettor = action.getPlayer();
                    // Recomputed for every other actor while allChecked is false, though it
                    // depends only on that actor and on lists that do not change during the loop.
                    final boolean turnBetAfterRaises = PostflopStats.turnBetAfterRaises(summary, potentialBettor);
                    allChecked = summary.madeFirstStreetBet(potentialBettor, riverActions) &&
                            turnBetAfterRaises &&
                            summary.allCheckedToPlayer(potentialBettor, riverActions);
                } else {
                    if (action.getActionType() == PlayerActionType.RAISES_TO) {
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any RAISES_TO by the player anywhere on the street counts, whether it came before or after
     * the check-through.
     */
    private static boolean playerRaisedOnStreet(final HandPlayerSummary summary, final List<PlayerAction> actions) {
        final Player singledOutPlayer = summary.getPlayer();
        for (final PlayerAction action: actions) {
            if (action.getPlayer().equals(singledOutPlayer)) {
                if (action.getActionType() == PlayerActionType.RAISES_TO) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each street needs both a check-through to the player and a raise by the player on that same
     * street.
     */
    public static boolean madeAnyStreetRaise(final HandPlayerSummary summary) {
        final HandSummary handSummary = summary.getHandSummary();
        // The disjuncts are tried flop, turn, river and stop at the first that holds. Each
        // checked-through test rescans its own lists.
        return (flopCheckedThroughToPlayer(summary) && playerRaisedOnStreet(summary, handSummary.getFlopActions())) ||
                (turnCheckedThroughToPlayer(summary) && playerRaisedOnStreet(summary, handSummary.getTurnActions())) ||
                (riverCheckedThroughToPlayer(summary) && playerRaisedOnStreet(summary, handSummary.getRiverActions()));

    }

    /**
     * Each street test needs the player to have bet without going all in and someone else to have
     * raised on that street.
     */
    public static boolean anyStreetBetThenRaisedOver(final HandPlayerSummary summary) {
        final HandSummary handSummary = summary.getHandSummary();
        return flopBetRaisedOver(summary, handSummary) ||
                turnBetRaisedOver(summary, handSummary) ||
                riverBetRaisedOver(summary, handSummary);
    }

    /**
     * Only the player's first bet on the street is checked. An all-in bet is left out, since it
     * cannot be raised back.
     */
    private static boolean betNotAllInOnStreet(final HandPlayerSummary summary, final List<PlayerAction> actions) {
        for (final PlayerAction action: actions) {
            if (action.getPlayer().equals(summary.getPlayer()) &&
                    action.getActionType().equals(PlayerActionType.BETS)) {
                // Returns at the player's first BETS action, so later bets on the same street are
                // ignored. A player who never bet gives false.
                return !action.isAllIn();
            }
        }
        return false;
    }

    /**
     * Only the flop case needs the preflop raise and the flop check-to through
     * flopBetAfterPreflopRaise. The turn and river cases need just a first bet on that street.
     */
    private static boolean flopBetRaisedOver(final HandPlayerSummary summary, final HandSummary handSummary) {
        return flopBetAfterPreflopRaise(summary) &&
                betNotAllInOnStreet(summary, handSummary.getFlopActions()) &&
                raisedByOthers(summary, handSummary.getFlopActions());
    }


    private static boolean turnBetRaisedOver(final HandPlayerSummary summary, final HandSummary handSummary) {
        return madeTurnBet(summary) &&
                betNotAllInOnStreet(summary, handSummary.getTurnActions()) &&
                raisedByOthers(summary, handSummary.getTurnActions());
    }

    private static boolean riverBetRaisedOver(final HandPlayerSummary summary, final HandSummary handSummary) {
        return madeRiverBet(summary) &&
                betNotAllInOnStreet(summary, handSummary.getRiverActions()) &&
                raisedByOthers(summary, handSummary.getRiverActions());
    }

    /**
     * Any raise by another player on the street counts, whether it came before or after the
     * player's bet.
     */
    private static boolean raisedByOthers(final HandPlayerSummary summary, final List<PlayerAction> actions) {
        for (final PlayerAction action: actions) {
            if (action.getPlayer().equals(summary.getPlayer()) == false) { // not the shark player
                if (action.getActionType() == PlayerActionType.RAISES_TO) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pairs each street's raised-over test with any fold by the player on that same street. The
     * fold is not checked to come after the other player's raise.
     */
    public static boolean foldedToBetRaisedOverAnyStreet(final HandPlayerSummary summary) {
        final HandSummary handSummary = summary.getHandSummary();
        return (flopBetRaisedOver(summary, handSummary) && foldedOnStreet(summary, handSummary.getFlopActions())) ||
                (turnBetRaisedOver(summary, handSummary) && foldedOnStreet(summary, handSummary.getTurnActions())) ||
                (riverBetRaisedOver(summary, handSummary) && foldedOnStreet(summary, handSummary.getRiverActions()));
    }

    /**
     * Ignores every other action type, so a player who bet and then folded gives true here.
     * Example: [P bets, A raises to, P folds] gives true, while foldedWithoutMoneyIn on the same
     * list gives false.
     */
    private static boolean foldedOnStreet(final HandPlayerSummary summary, final List<PlayerAction> actions) {
        for (final PlayerAction action: actions) {
            if (action.getPlayer().equals(summary.getPlayer()) == true) {
                if (action.getActionType() == PlayerActionType.FOLDS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Position is tested against everyone who acted on the street, not only the player who
     * checked.
     */
    public static boolean inPositionOnAnyStreet(final HandPlayerSummary summary) {
        return (checkedToRaiserOnFlop(summary) && flopInPosition(summary)) ||
                (turnCheckedTo(summary) && turnInPosition(summary)) ||
                (riverCheckedTo(summary) && riverInPosition(summary));
    }

    /**
     * Adds the matching bet test to each street of inPositionOnAnyStreet. The flop bet test also
     * repeats the preflop-raise and flop check-to conditions already required by
     * checkedToRaiserOnFlop.
     */
    public static boolean inPositionAggressive(final HandPlayerSummary summary) {
        return (checkedToRaiserOnFlop(summary) && flopInPosition(summary) && flopBetAfterPreflopRaise(summary)) ||
                (turnCheckedTo(summary) && turnInPosition(summary) && madeTurnBet(summary)) ||
                (riverCheckedTo(summary) && riverInPosition(summary) && madeRiverBet(summary));
    }

    /**
     * The flop branch needs a preflop raise through checkedToRaiserOnFlop. The turn and river
     * branches need only a non-empty street where the player was checked to.
     */
    public static boolean outOfPositionOnAnyStreet(final HandPlayerSummary summary) {
        return (checkedToRaiserOnFlop(summary) && !flopInPosition(summary)) ||
                (turnCheckedTo(summary) && !turnInPosition(summary)) ||
                (riverCheckedTo(summary) && !riverInPosition(summary));
    }

    /**
     * This is inPositionAggressive with each position test negated. For a given hand, both can be
     * true at once only if different streets satisfy them.
     */
    public static boolean outOfPositionAggressive(final HandPlayerSummary summary) {
        return (checkedToRaiserOnFlop(summary) && !flopInPosition(summary) && flopBetAfterPreflopRaise(summary)) ||
                (turnCheckedTo(summary) && !turnInPosition(summary) && madeTurnBet(summary)) ||
                (riverCheckedTo(summary) && !riverInPosition(summary) && madeRiverBet(summary));
    }

    /**
     * Out of position if any actor on the street has a lower Position ordinal. The player's own
     * action compares equal, so it never causes false.
     */
    private static boolean inPositionOnStreet(final HandPlayerSummary summary, final List<PlayerAction> actions) {
        // Example: with the player at ordinal 3 and actors at ordinals 3 and 5 this returns true.
        // Adding an actor at ordinal 1 makes it false. An empty list gives true, but every caller
        // first asks for a non-empty street.
        final Position p = summary.getPosition();
        for (final PlayerAction action: actions) {
            final Player player = action.getPlayer();
            final Position otherPosition = summary.getHandSummary().findPlayerPosition(player);
            if (p.ordinal() > otherPosition.ordinal()) {
                return false;
            }
        }
        return true;
    }

    private static boolean flopInPosition(final HandPlayerSummary summary) {
        return inPositionOnStreet(summary, summary.getHandSummary().getFlopActions());
    }

    private static boolean turnInPosition(final HandPlayerSummary summary) {
        return inPositionOnStreet(summary, summary.getHandSummary().getTurnActions());
    }

    private static boolean riverInPosition(final HandPlayerSummary summary) {
        return inPositionOnStreet(summary, summary.getHandSummary().getRiverActions());
    }


    /**
     * Lower ordinal than the last preflop raiser counts as in position. This is the opposite
     * comparison to inPositionOnStreet. With no preflop raiser, both of these tests give false.
     */
    public static boolean inPositionVsRaiser(final HandPlayerSummary summary) {
        final HandSummary handSummary = summary.getHandSummary();
        final Player lastPlayerToRaise = handSummary.findLastPreFlopRaiser();
        if (lastPlayerToRaise == null) {
            return false;
        } else {
            final Position raiserPosition = handSummary.findPlayerPosition(lastPlayerToRaise);
            // The comparison is strict, so the last raiser's own ordinal is never below itself.
            // The raiser therefore counts as out of position in outOfPositionVsRaiser whenever a
            // check-through test holds.
            boolean ip = summary.getPosition().ordinal() < raiserPosition.ordinal();
            // The check-through tests run only after the null check. They are the same three
            // street walks that madeAnyStreetRaise uses.
            return (flopCheckedThroughToPlayer(summary) || turnCheckedThroughToPlayer(summary) || riverCheckedThroughToPlayer(summary)) && ip;
        }
    }

    /**
     * Mirrors inPositionVsRaiser with ip negated. The two results are opposites only when a last
     * preflop raiser exists and a check-through test holds; otherwise both are false.
     */
    public static boolean outOfPositionVsRaiser(final HandPlayerSummary summary) {
        final HandSummary handSummary = summary.getHandSummary();
        final Player lastPlayerToRaise = handSummary.findLastPreFlopRaiser();
        if (lastPlayerToRaise == null) {
            return false;
        } else {
            final Position raiserPosition = handSummary.findPlayerPosition(lastPlayerToRaise);
            boolean ip = summary.getPosition().ordinal() < raiserPosition.ordinal();
            return (flopCheckedThroughToPlayer(summary) || turnCheckedThroughToPlayer(summary) || riverCheckedThroughToPlayer(summary)) && !ip;
        }
    }


}
