package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandPlayerSummary;

public final class PreflopRaiseFacts {

    private PreflopRaiseFacts() {
        // static helpers
    }

    // True when the player raised preflop and no other player voluntarily put money in after
    // that raise.
    static boolean isUnchallengedPreflopRaise(HandPlayerSummary hand) {
        Player player = hand.getPlayer();
        boolean raised = false;
        for (PlayerAction action : hand.getHandSummary().getPreflopActions()) {
            if (!raised) {
                // Only the player's own raise counts; bets and calls before it leave the search
                // waiting.
                raised = action.getPlayer().equals(player) && action.getActionType() == PlayerActionType.RAISES_TO;
            } else if (!action.getPlayer().equals(player)
                    && PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(action.getActionType())) {
                return false;
            }
        }
        // False when the player never raised, even if nobody else put money in.
        return raised;
    }

    // True when the player folded on any street.
    static boolean hasFolded(HandPlayerSummary hand) {
        Player player = hand.getPlayer();
        for (PlayerAction action : hand.getHandSummary().getAllActions()) {
            if (action.getPlayer().equals(player) && action.getActionType() == PlayerActionType.FOLDS) {
                return true;
            }
        }
        return false;
    }
}
