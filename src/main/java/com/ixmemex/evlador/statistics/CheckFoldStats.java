/*
 * Tests whether a player checked on a street and later folded, or later made one of the response
 * actions raise, call or fold. It records the index of the player's last check and of the last
 * matching action in one street's list and compares the two. The per-street public methods only
 * pick the flop, turn or river list from the hand summary and pass the summary's player.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.EnumSet;
import java.util.List;

public class CheckFoldStats {
    public static boolean riverCheckedThenFolded(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return checkedThenFolded(summary.getPlayer(), handSummary.getRiverActions());
    }

    public static boolean riverCheckedThenResponded(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return checkedThenResponded(summary.getPlayer(), handSummary.getRiverActions());
    }

    public static boolean turnCheckedThenFolded(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return checkedThenFolded(summary.getPlayer(), handSummary.getTurnActions());
    }

    public static boolean turnCheckedThenResponded(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return checkedThenResponded(summary.getPlayer(), handSummary.getTurnActions());
    }

    public static boolean flopCheckedThenFolded(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return checkedThenFolded(summary.getPlayer(), handSummary.getFlopActions());
    }

    public static boolean flopCheckedThenResponded(HandPlayerSummary summary) {
        HandSummary handSummary = summary.getHandSummary();
        return checkedThenResponded(summary.getPlayer(), handSummary.getFlopActions());
    }

    /**
     * Indices start at -1 for "not seen", and each later check or fold by the player overwrites
     * the earlier index. Example: [P checks(0), Q bets(1), P folds(2)] gives check 0 and fold 2,
     * so true. A player who folded without checking keeps the check index at -1 and gives false.
     */
    public static boolean checkedThenFolded(Player player, List<PlayerAction> actions) {
        int amountOfCheckPositions = -1;
        int amountOfFoldPositions = -1;
        for (int i = 0; i < actions.size(); i++) {
            PlayerAction action = actions.get(i);
            if (action.getPlayer().equals(player)) {
                boolean check = action.getActionType() == PlayerActionType.CHECKS;
                boolean fold = action.getActionType() == PlayerActionType.FOLDS;

                if (check) amountOfCheckPositions = i;
                else if (fold) amountOfFoldPositions = i;
            }
        }
        return (amountOfCheckPositions >= 0) && (amountOfFoldPositions >= 0) && (amountOfFoldPositions > amountOfCheckPositions);
    }

    /**
     * Same index comparison, with CALLS, RAISES_TO and FOLDS counting as responses; a check is
     * tested first, so CHECKS never counts as a response. Example: [P checks(0), Q bets(1), P
     * calls(2)] gives true.
     */
    public static boolean checkedThenResponded(Player player, List<PlayerAction> actions) {
        int amountOfCheckPositions = -1;
        int amountOfResponsePositions = -1;
        for (int i = 0; i < actions.size(); i++) {
            PlayerAction action = actions.get(i);
            if (action.getPlayer().equals(player)) {
                boolean check = action.getActionType() == PlayerActionType.CHECKS;
                boolean response = EnumSet.of(PlayerActionType.RAISES_TO, PlayerActionType.FOLDS, PlayerActionType.CALLS).contains(action.getActionType());

                if (check) amountOfCheckPositions = i;
                else if (response) amountOfResponsePositions = i;
            }
        }
        return (amountOfCheckPositions >= 0) && (amountOfResponsePositions >= 0) && (amountOfResponsePositions > amountOfCheckPositions);
    }
}
