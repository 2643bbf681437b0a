/*
 * Answers yes-or-no questions about how a player entered the pot preflop. Each check walks
 * HandSummary.getPreflopActions from the start and stops at the first action that decides the
 * answer. isFirstAggressorPreflop reuses isPlayerAggressiveAction to recognise the player's own
 * opening bet or raise.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

public class PreflopEntryStats {

    // True when nobody raised, bet, checked or called preflop before the player's first action;
    // never true for the big blind.
    public static boolean isFirstToVoluntarilyAct(HandPlayerSummary handPlayerSummary) {
        Position position = handPlayerSummary.getPosition();
        // The big blind is rejected before the scan, so it is never reported as first to act even
        // when everyone folds to it.
        if(position == Position.BIG_BLIND) {
            return false;
        }
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        Player player = handPlayerSummary.getPlayer();
        for(PlayerAction action : handSummary.getPreflopActions()) {
            if(action.getPlayer().equals(player)) {
                return true;
            }
            final PlayerActionType actionType = action.getActionType();
            // Another player's raise, bet, check or call means someone acted voluntarily first.
            // Folds and any other action types are passed over.
            if(actionType == PlayerActionType.RAISES_TO ||
                    actionType == PlayerActionType.BETS ||
                    actionType == PlayerActionType.CHECKS ||
                    actionType == PlayerActionType.CALLS) {
                return false;
            }
        }
        // Reached when there are no preflop actions or the player never appears in them.
        return false;
    }

    // True when the action is a bet or raise of a positive amount by the given player.
    public static boolean isPlayerAggressiveAction(Player player, PlayerAction action) {
        final PlayerActionType actionType = action.getActionType();
        if(actionType == PlayerActionType.RAISES_TO ||
                actionType == PlayerActionType.BETS) {
            // A bet or raise of amount zero or less does not count as aggressive.
            if(action.getPlayer().equals(player) && action.getAmount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the player's own positive bet or raise comes before any other raise, bet,
     * check or call. For example, a fold followed by the player's raise gives true. The player's
     * own check or call returns false, because it fails the first test and matches the second.
     */
    public static boolean isFirstAggressorPreflop(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        Player player = handPlayerSummary.getPlayer();
        for(PlayerAction action : handSummary.getPreflopActions()) {
            if(isPlayerAggressiveAction(player, action)) {
               return true;
            }
            final PlayerActionType actionType = action.getActionType();
            if(actionType == PlayerActionType.RAISES_TO ||
                    actionType == PlayerActionType.BETS ||
                    actionType == PlayerActionType.CHECKS ||
                    actionType == PlayerActionType.CALLS) {
                return false;
            }
        }
        return false;
    }
}
