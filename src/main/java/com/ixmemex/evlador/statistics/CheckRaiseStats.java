/*
 * Answers yes/no questions about check-raises for one player in one hand. Each street wrapper
 * takes the flop, turn or river action list from the player's hand summary and passes it, with the
 * player, to one of two scans that compare indexes. The "any" methods run a scan that follows the
 * order of actions over flop, turn and river, in that order, and stop at the first street that
 * gives true. No state is kept between calls.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandPlayerSummary;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CheckRaiseStats {

    /**
     * Whether the player checked and later raised on the river. The turn and flop versions below
     * differ only in which street list they read.
     */
    public static boolean riverCheckRaised(final HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        final List<PlayerAction> riverActions = handPlayerSummary.getHandSummary().getRiverActions();
        return checkedThenRaised(player, riverActions);
    }

    /**
     * Whether, on the river, the player checked and afterwards raised, folded or called.
     */
    public static boolean riverCheckAction(final HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        final List<PlayerAction> riverActions = handPlayerSummary.getHandSummary().getRiverActions();
        return checkedThenActed(player, riverActions);
    }

    public static boolean turnCheckRaised(final HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        final List<PlayerAction> turnActions = handPlayerSummary.getHandSummary().getTurnActions();
        return checkedThenRaised(player, turnActions);
    }

    public static boolean turnCheckAction(final HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        final List<PlayerAction> turnActions = handPlayerSummary.getHandSummary().getTurnActions();
        return checkedThenActed(player, turnActions);
    }

    public static boolean flopCheckRaised(final HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        final List<PlayerAction> flopActions = handPlayerSummary.getHandSummary().getFlopActions();
        return checkedThenRaised(player, flopActions);
    }

    public static boolean flopCheckAction(final HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        final List<PlayerAction> flopActions = handPlayerSummary.getHandSummary().getFlopActions();
        return checkedThenActed(player, flopActions);
    }

    /**
     * Keeps the indexes of the player's latest check and latest raise, ignoring other players and
     * other action types, and needs the raise to come after the check. Example: [A checks, B bets,
     * A raises to] for A gives checkIndex 0 and raiseIndex 2, so true. An empty list, or a player
     * with no such actions, leaves an index at -1 and gives false.
     */
    public static boolean checkedThenRaised(final Player player, final List<PlayerAction> actions) {
        int checkIndex = -1;
        int raiseIndex = -1;

        for (int i = 0; i < actions.size(); i++) {
            final PlayerAction action = actions.get(i);
            if (action.getPlayer().equals(player)) {
                boolean isCheck = (action.getActionType() == PlayerActionType.CHECKS);
                boolean isRaise = (action.getActionType() == PlayerActionType.RAISES_TO);
                if (isCheck) {
                    checkIndex = i;
                } else if (isRaise) {
                    raiseIndex = i;
                }
            }
        }

        return checkIndex >= 0 && raiseIndex >= 0 && raiseIndex > checkIndex;
    }

    /**
     * Uses the same comparison of latest indexes as checkedThenRaised, but any raise, fold or call
     * by the player counts as the later action. Bets do not count.
     */
    public static boolean checkedThenActed(final Player player, final List<PlayerAction> actions) {
        int checkIndex = -1;
        int actionIndex = -1;

        for (int i = 0; i < actions.size(); i++) {
            final PlayerAction action = actions.get(i);
            if (action.getPlayer().equals(player)) {
                boolean isCheck = (action.getActionType() == PlayerActionType.CHECKS);
                boolean isAction = EnumSet.of(PlayerActionType.RAISES_TO, PlayerActionType.FOLDS, PlayerActionType.CALLS).contains(action.getActionType());
                if (isCheck) {
                    checkIndex = i;
                } else if (isAction) {
                    actionIndex = i;
                }
            }
        }

        return checkIndex >= 0 && actionIndex >= 0 && actionIndex > checkIndex;
    }

    /**
     * True if the player folded to a check-raise on the flop, turn or river. The || stops at the
     * first street that matches.
     */
    public static boolean foldedToAnyCheckRaise(final HandPlayerSummary handPlayerSummary) {
        return foldedToCheckRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getFlopActions()) ||
                foldedToCheckRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getTurnActions()) ||
                foldedToCheckRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions());
    }

    /**
     * True if the player faced a check-raise on any street, with the same short-circuit order as
     * above.
     */
    public static boolean facedAnyCheckRaise(final HandPlayerSummary handPlayerSummary) {
        return facedCheckRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getFlopActions()) ||
                facedCheckRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getTurnActions()) ||
                facedCheckRaise(handPlayerSummary.getPlayer(), handPlayerSummary.getHandSummary().getRiverActions());
    }

    /**
     * Collects everyone who checks, in order. A bet by anyone but the player ends the scan, so
     * only raises over the player's own bet are considered. Once an earlier checker raises, the
     * player's next action decides: a fold gives true, anything else gives false. Example: [A
     * checks, P bets, A raises to, P folds] passes P's bet, triggers on A's raise and returns true
     * at P's fold.
     */
    private static boolean foldedToCheckRaise(final Player player, final List<PlayerAction> actions) {
        boolean foundTriggerRaise = false;
        final List<Player> checkers = new ArrayList<Player>();
        for (final PlayerAction action: actions) {
            if (action.getActionType() == PlayerActionType.CHECKS) {
                checkers.add(action.getPlayer());
            }
            if (action.getActionType() == PlayerActionType.BETS && !player.equals(action.getPlayer())) {
                break;
            }
            if (action.getActionType() == PlayerActionType.RAISES_TO) {
                if (checkers.contains(action.getPlayer())) {
                    foundTriggerRaise = true;
                }
            }
            // This also runs on the triggering action itself, so when the player made that raise,
            // the scan breaks and returns false.
            if (foundTriggerRaise && action.getPlayer().equals(player)) {
                if (action.getActionType() == PlayerActionType.FOLDS) {
                    return true;
                } else {
                    break;
                }
            }
        }

        return false;
    }

    /**
     * Uses the same scan without the fold test. It returns true as soon as any earlier checker
     * raises before another player's bet, whatever the given player does next.
     */
    private static boolean facedCheckRaise(final Player player, final List<PlayerAction> actions) {
        final List<Player> checkers = new ArrayList<Player>();
        for (final PlayerAction action: actions) {
            if (action.getActionType() == PlayerActionType.CHECKS) {
                checkers.add(action.getPlayer());
            }
            if (action.getActionType() == PlayerActionType.BETS && !player.equals(action.getPlayer())) {
                break;
            }
            if (action.getActionType() == PlayerActionType.RAISES_TO) {
                if (checkers.contains(action.getPlayer())) {
                    return true;
                }
            }
        }

        return false;
    }

}
