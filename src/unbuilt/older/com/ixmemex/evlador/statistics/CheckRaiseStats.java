/*
 * Street-level tests of check-raising. They ask whether the player checked and later raised or
 * responded on a street, whether on any post-flop street a player who had checked raised after the
 * player's bet, and whether the player then folded. checkedThenRaised and checkedThenRespondedAny
 * compare the last indices of the player's check and later action in one list. checkRaised and
 * checkRaiseFolded replay a list while keeping the players seen checking so far. The per-street
 * and any-street public methods only select lists and pass the summary's player.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CheckRaiseStats {
    public static boolean riverCheckedThenRaised(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return checkedThenRaised(summary.getPlayer(), handSummary.getRiverActions());
    }

    public static boolean riverCheckedThenResponded(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return checkedThenRespondedAny(summary.getPlayer(), handSummary.getRiverActions());
    }

    public static boolean turnCheckedThenRaised(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return checkedThenRaised(summary.getPlayer(), handSummary.getTurnActions());
    }

    public static boolean turnCheckedThenResponded(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return checkedThenRespondedAny(summary.getPlayer(), handSummary.getTurnActions());
    }

    public static boolean flopCheckedThenRaised(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return checkedThenRaised(summary.getPlayer(), handSummary.getFlopActions());
    }

    public static boolean flopCheckedThenResponded(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return checkedThenRespondedAny(summary.getPlayer(), handSummary.getFlopActions());
    }

    /**
     * Records the player's last check index and last raise index, and is true only when the last
     * raise comes after the last check. Example: [P checks(0), Q bets(1), P raises(2)] gives 0 and
     * 2, so true. A raise with no earlier check leaves the check index at -1 and gives false.
     */
    public static boolean checkedThenRaised(Player player, List<PlayerAction> actions) {
        int checkPosition = -1;
        int raisePosition = -1;
        for (int i = 0; i < actions.size(); i++) {
            PlayerAction action = actions.get(i);
            if (action.getPlayer().equals(player)) {
                boolean check = action.getActionType() == PlayerActionType.CHECKS;
                boolean raise = action.getActionType() == PlayerActionType.RAISES_TO;

                if (check) checkPosition = i;
                else if (raise) raisePosition = i;
            }
        }
        return (checkPosition >= 0) && (raisePosition >= 0) && (raisePosition > checkPosition);
    }

    /**
     * Same as checkedThenRaised, but CALLS and FOLDS are also accepted; it matches
     * CheckFoldStats.checkedThenResponded step for step.
     */
    public static boolean checkedThenRespondedAny(Player player, List<PlayerAction> actions) {
        int checkPosition = -1;
        int responsePosition = -1;
        for (int i = 0; i < actions.size(); i++) {
            PlayerAction action = actions.get(i);
            if (action.getPlayer().equals(player)) {
                boolean check = action.getActionType() == PlayerActionType.CHECKS;
                boolean response = EnumSet.of(PlayerActionType.RAISES_TO, PlayerActionType.FOLDS, PlayerActionType.CALLS).contains(action.getActionType());

                if (check) checkPosition = i;
                else if (response) responsePosition = i;
            }
        }
        return (checkPosition >= 0) && (responsePosition >= 0) && (responsePosition > checkPosition);
    }

    /**
     * True if on the flop, turn or river the player bet, was raised by a player who had checked before,
     * and then folded.
     */
    public static boolean checkRaiseFoldedAnyStreet(HandPlayerSummary summary) {
        return checkRaiseFolded(summary.getPlayer(), summary.getHandSummary().getFlopActions())
                || checkRaiseFolded(summary.getPlayer(), summary.getHandSummary().getTurnActions())
                || checkRaiseFolded(summary.getPlayer(), summary.getHandSummary().getRiverActions());
    }


    /**
     * Or-ed over the flop, turn and river; unlike checkRaiseFoldedAnyStreet, it does not require
     * the player to fold afterwards.
     */
    public static boolean checkRaisedAnyStreet(HandPlayerSummary summary) {
        return checkRaised(summary.getPlayer(), summary.getHandSummary().getFlopActions())
                || checkRaised(summary.getPlayer(), summary.getHandSummary().getTurnActions())
                || checkRaised(summary.getPlayer(), summary.getHandSummary().getRiverActions());
    }

    /**
     * Replays the street once. Checks are remembered per player, a bet by anyone but the player
     * ends with false, and the first raise by a remembered checker sets the flag; from then on the
     * player's next action decides, true only for a fold. The flag is tested in the same pass as
     * the raise, so if the player is the raiser, that raise is itself the deciding action and
     * gives false. Example: [X checks, P bets, X raises, P folds] gives true.
     */
    private static boolean checkRaiseFolded(Player player, List<PlayerAction> actions) {
        boolean raisedAfterMyCheck = false;
        List<Player> checkedPlayers = new ArrayList<Player>();
        for (PlayerAction action : actions) {
            if (action.getActionType() == PlayerActionType.CHECKS) {
                checkedPlayers.add(action.getPlayer());
            }

            if (action.getActionType() == PlayerActionType.BETS) {
                // only a bet by the player himself counts
                if (!player.equals(action.getPlayer())) return false;
            }

            if (action.getActionType() == PlayerActionType.RAISES_TO) {
                if (checkedPlayers.contains(action.getPlayer())) raisedAfterMyCheck = true;
            }

            if (raisedAfterMyCheck) {
                if (action.getPlayer().equals(player)) {
                    return action.getActionType() == PlayerActionType.FOLDS;
                }
            }
        }
        return false;
    }

    /**
     * Returns true at the first RAISES_TO by anyone who checked earlier in the list, provided no
     * BETS by another player came before it; the raiser may be any player. Example: [X checks, P
     * bets, X raises] gives true, while [X checks, Y bets, X raises] stops at Y's bet with false.
     */
    private static boolean checkRaised(Player player, List<PlayerAction> actions) {
        List<Player> checkedPlayers = new ArrayList<Player>();
        for (PlayerAction action : actions) {
            if (action.getActionType() == PlayerActionType.CHECKS) {
                checkedPlayers.add(action.getPlayer());
            }

            if (action.getActionType() == PlayerActionType.BETS) {
                // only a bet by the player himself counts
                if (!player.equals(action.getPlayer())) return false;
            }

            if (action.getActionType() == PlayerActionType.RAISES_TO) {
                if (checkedPlayers.contains(action.getPlayer())) {
                    return true;
                }
            }
        }
        return false;
    }
}
