/*
 * Tests a player's preflop line against raises by others, each method scanning the hand's preflop
 * actions in order. facedPreflopRaise looks for another player's raise before the player folds.
 * calledPreflopRaise looks for a call by the player after any other player's raise.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

public class PreflopRaiseStatistics {

    public static boolean facedPreflopRaise(HandPlayerSummary handPlayerFact) {
        final HandSummary handSummary = handPlayerFact.getHandSummary();
        final Player player = handPlayerFact.getPlayer();
        boolean result = false;
        // The player's own fold stops the scan with false. The first RAISES_TO by someone else
        // before that gives true; BETS are not counted as raises here.
        for (PlayerAction action : handSummary.getPreflopActions()) {
            if (action.getPlayer().equals(player) && action.getActionType() == PlayerActionType.FOLDS) {
                break;
            }
            if (action.getActionType() == PlayerActionType.RAISES_TO && !action.getPlayer().equals(player)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean calledPreflopRaise(HandPlayerSummary handPlayerFact) {
        final HandSummary handSummary = handPlayerFact.getHandSummary();
        final Player player = handPlayerFact.getPlayer();
        boolean foundCall = false;
        boolean foundRaise = false;
        // foundRaise stays set once any other player has raised, so a later call by the player
        // counts even after further raises. A call before any raise does not count. Example:
        // opponent raises, then the player calls gives true.
        for (PlayerAction action : handSummary.getPreflopActions()) {
            if (!action.getPlayer().equals(player) && action.getActionType() == PlayerActionType.RAISES_TO) {
                foundRaise = true;
            }
            if (foundRaise && action.getPlayer().equals(player) && action.getActionType() == PlayerActionType.CALLS) {
                foundCall = true;
                break;
            }
        }
        return foundCall;
    }
}
