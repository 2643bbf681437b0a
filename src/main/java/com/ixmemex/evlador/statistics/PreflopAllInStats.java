package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandPlayerSummary;

import java.util.EnumSet;

// Preflop all-in helpers.
final class PreflopAllInStats {
    /**
     * Only these five types count as a player's decision; any other preflop action type is skipped
     * by both helpers.
     */
    private static final EnumSet<PlayerActionType> actionTypes = EnumSet.of(
            PlayerActionType.FOLDS, PlayerActionType.CHECKS, PlayerActionType.CALLS,
            PlayerActionType.BETS, PlayerActionType.RAISES_TO);

    private PreflopAllInStats() {
    }

    // True when the player's first preflop fold, check, call, bet or raise is an all-in bet or raise.
    static boolean isPreflopAllIn(HandPlayerSummary handPlayerSummary) {
        Player player = handPlayerSummary.getPlayer();
        for (PlayerAction action : handPlayerSummary.getHandSummary().getPreflopActions()) {
            // Only the player's first counted action decides the result, so a later all-in shove
            // after a limp returns false.
            if (action.getPlayer().equals(player) && actionTypes.contains(action.getActionType())) {
                return isAggressiveBet(action) && action.isAllIn();
            }
        }
        return false;
    }

    // The player's first preflop action after another player's opening bet or raise whose all-in
    // flag equals facingRaiseAllIn. Returns null when the player opened, the opening raise's all-in
    // flag differs, or someone else bets or raises before the player acts.
    static PlayerAction findReplyToAllIn(HandPlayerSummary handPlayerSummary, boolean facingRaiseAllIn) {
        Player player = handPlayerSummary.getPlayer();
        boolean veto = false;
        for (PlayerAction action : handPlayerSummary.getHandSummary().getPreflopActions()) {
            if (!actionTypes.contains(action.getActionType())) {
                continue;
            }
            // Until an opening bet or raise is seen, checks, calls and folds by anyone are passed
            // over.
            if (!veto) {
                if (isAggressiveBet(action)) {
                    // The player's own opening raise, or an opener whose all-in flag does not
                    // match, ends the search with null.
                    if (!action.getPlayer().equals(player) && action.isAllIn() == facingRaiseAllIn) {
                        veto = true;
                        continue;
                    }
                    return null;
                }
            } else if (action.getPlayer().equals(player)) {
                return action;
            } else if (isAggressiveBet(action)) {
                return null;
            }
        }
        return null;
    }

    /**
     * A bet or raise of zero or less amount does not count as aggression.
     */
    private static boolean isAggressiveBet(PlayerAction action) {
        return (action.getActionType() == PlayerActionType.RAISES_TO
                || action.getActionType() == PlayerActionType.BETS)
                && action.getAmount() > 0;
    }
}
