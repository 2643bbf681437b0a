/*
 * Decides from a hand's preflop action list whether a player entered the pot and whether they were
 * first to raise. Both walks follow HandSummary.getPreflopActions in order and stop at the
 * player's qualifying action or at the first raise, bet, check or call by anyone.
 * raisedPreflopFirst uses isAggressiveAction to test the player's own action.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

public class PreflopEntryStatistics {

    public static boolean enteredPotPreflop(HandPlayerSummary handPlayerFact) {
        // The big blind is excluded outright, so a big blind who later calls or raises still gives
        // false.
        if (handPlayerFact.getPosition() == Position.BIG_BLIND) {
            return false;
        }
        final HandSummary handSummary = handPlayerFact.getHandSummary();
        final Player player = handPlayerFact.getPlayer();
        boolean enteredPotPreflop = false;
        // Any action by the player counts, including a fold, if it comes before anyone raises,
        // bets, checks or calls; other earlier actions are skipped. Example: fold, fold, player
        // calls gives true; another raises, then the player calls gives false.
        for (PlayerAction action : handSummary.getPreflopActions()) {
            if (action.getPlayer().equals(player)) {
                enteredPotPreflop = true;
                break;
            }
            PlayerActionType actionType = action.getActionType();
            if (actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS || actionType == PlayerActionType.CHECKS || actionType == PlayerActionType.CALLS) {
                break;
            }
        }
        return enteredPotPreflop;
    }

    /**
     * True only for a RAISES_TO or BETS by this exact player with a positive amount; a zero amount
     * does not count.
     */
    public static boolean isAggressiveAction(Player player, PlayerAction action) {
        PlayerActionType actionType = action.getActionType();
        return (actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS) && action.getPlayer().equals(player) && action.getAmount() > 0L;
    }

    public static boolean raisedPreflopFirst(HandPlayerSummary handPlayerFact) {
        final HandSummary handSummary = handPlayerFact.getHandSummary();
        final Player player = handPlayerFact.getPlayer();
        boolean raisedPreflopFirst = false;
        // If the player's action is a call or check, it matches the stop test and ends the walk
        // with false. A fold by the player is skipped and the walk goes on.
        for (PlayerAction action : handSummary.getPreflopActions()) {
            if (isAggressiveAction(player, action)) {
                raisedPreflopFirst = true;
                break;
            }
            PlayerActionType actionType = action.getActionType();
            if (actionType == PlayerActionType.RAISES_TO || actionType == PlayerActionType.BETS || actionType == PlayerActionType.CHECKS || actionType == PlayerActionType.CALLS) {
                break;
            }
        }
        return raisedPreflopFirst;
    }
}
