/*
 * Tells, per street, whether a player checked and then folded, or checked and then raised, folded
 * or called. Each wrapper takes the flop, turn or river list from the player's hand summary and
 * passes it, with the player, to a scan. The scan keeps the indexes of the player's latest check
 * and latest qualifying action. The answer is true only when that action comes after that check.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandPlayerSummary;

import java.util.EnumSet;
import java.util.List;

public class CheckedThenActed {

    /**
     * Whether the player checked and later folded on the river. The turn and flop versions differ
     * only in the list they read.
     */
    public static boolean riverCheckFold(final HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        final List<PlayerAction> riverActions = handPlayerSummary.getHandSummary().getRiverActions();
        return checkedThenFolded(player, riverActions);
    }

    public static boolean riverCheckAction(final HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        final List<PlayerAction> riverActions = handPlayerSummary.getHandSummary().getRiverActions();
        return checkedThenActed(player, riverActions);
    }

    public static boolean turnCheckFold(final HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        final List<PlayerAction> turnActions = handPlayerSummary.getHandSummary().getTurnActions();
        return checkedThenFolded(player, turnActions);
    }

    public static boolean turnCheckAction(final HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        final List<PlayerAction> turnActions = handPlayerSummary.getHandSummary().getTurnActions();
        return checkedThenActed(player, turnActions);
    }

    public static boolean flopCheckFold(final HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        final List<PlayerAction> flopActions = handPlayerSummary.getHandSummary().getFlopActions();
        return checkedThenFolded(player, flopActions);
    }

    public static boolean flopCheckAction(final HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        final List<PlayerAction> flopActions = handPlayerSummary.getHandSummary().getFlopActions();
        return checkedThenActed(player, flopActions);
    }

    /**
     * Only the player's own actions count, and each new check or fold overwrites the stored index.
     * Example: [P checks, B bets, P folds] gives checkIndex 0 and foldIndex 2, so true. With no
     * fold, foldIndex stays -1 and the result is false.
     */
    public static boolean checkedThenFolded(final Player player, final List<PlayerAction> actions) {
        int checkIndex = -1;
        int foldIndex = -1;

        for (int i = 0; i < actions.size(); i++) {
            final PlayerAction action = actions.get(i);
            if (action.getPlayer().equals(player)) {
                boolean isCheck = (action.getActionType() == PlayerActionType.CHECKS);
                boolean isFold = (action.getActionType() == PlayerActionType.FOLDS);

                if (isCheck) {
                    checkIndex = i;
                } else if (isFold) {
                    foldIndex = i;
                }
            }
        }

        return checkIndex >= 0 && foldIndex >= 0 && foldIndex > checkIndex;
    }

    /**
     * Works like checkedThenFolded but also counts raises and calls, the same as
     * CheckRaiseStats.checkedThenActed. Example: [P checks, B bets, P calls] gives checkIndex 0
     * and actionIndex 2, so true.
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

}
