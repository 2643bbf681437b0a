package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.EnumSet;
import java.util.List;

/**
 * Static checks that classify a player's preflop role from the ordered preflop action list of one
 * hand.
 */
public class PreflopPositionStats {
    /**
     * Tells whether the player sits in the given position and the hand was a steal situation for it: the button
     * opened with a raise or bet (for any position other than the small blind, the small blind must also have put
     * no more money in), or, for the big blind, the small blind opened with a raise or bet.
     */
    public static boolean isBlindOrButtonPosition(HandPlayerSummary summary, Position position) {
        if (summary.getPosition() != position) return false;
        HandSummary handSummary = summary.getHandSummary();

        // May be null when the hand has no small blind; every use below guards for that.
        Player sbPlayer = handSummary.findSmallBlindPlayer();

        // the big blind faces a steal when the small blind opened with a raise or bet
        if (position == Position.BIG_BLIND && sbPlayer != null && raisedOrBetFromPosition(Position.SMALL_BLIND, sbPlayer, handSummary.getPreflopActions())) {
            return true;
        }

        Player buttonPlayer = handSummary.findButtonPlayer();
        // With no button player no steal can be detected, so every position but a big blind facing
        // a small-blind open gets false.
        if (buttonPlayer == null) return false;
        boolean buttonRaise = raisedOrBetFromPosition(Position.BUTTON, buttonPlayer, handSummary.getPreflopActions());

        // The small blind only needs the button open; its own later money is not checked here.
        if (position == Position.SMALL_BLIND) {
            return buttonRaise;
        }

        if (buttonRaise) {
            // Without a small blind the button open alone is enough for the other positions.
            if (sbPlayer == null) return true;

            //  check that the small blind put no more money in after posting the SB
            for (PlayerAction action : handSummary.getPreflopActions()) {
                // The posted blind is skipped so that only money put in after it counts against
                // the steal.
                if (action.getActionType() == PlayerActionType.POSTS_SMALL_BLIND) continue;
                if (action.getPlayer().equals(sbPlayer)) {
                    // any further money from the small blind spoils the steal
                    if (action.getAmount() > 0) return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * True if the player at the button or the small blind was the first to act voluntarily preflop and raised or bet.
     * Every action before his must be a fold. Other positions never count.
     */
    private static boolean raisedOrBetFromPosition(Position position, Player someRaisingPlayer, List<PlayerAction> preflopActions) {
        // Only button and small blind openings are ever steals; any other position returns false
        // without looking at the actions.
        if ((position != Position.BUTTON) && (position != Position.SMALL_BLIND)) return false;

        boolean foundPlayer = false;
        boolean raised = false;
        for (PlayerAction action : preflopActions) {
            // Only the player's first preflop action is judged; later raises do not count.
            if (action.getPlayer().equals(someRaisingPlayer)) {
                foundPlayer = true;
                raised = (action.getActionType() == PlayerActionType.RAISES_TO) || (action.getActionType() == PlayerActionType.BETS);
                break;
            }
            // every action before the player's must be a fold, otherwise it is no steal
            if (action.getActionType() != PlayerActionType.FOLDS) {
                // A call, raise or posted blind by anyone before the player ends the scan with no
                // match, so raised stays false.
                break;
            }
        }
        return foundPlayer && raised;
    }

    /**
     * True only when the fact is in the set and the player's first preflop action was a fold; a
     * player absent from the list gives false.
     */
    public static boolean foldedPreflopWithFact(HandPlayerSummary summary, EnumSet<HandPlayerFact> factSet, HandPlayerFact fact) {
        if (!factSet.contains(fact)) return false;
        HandSummary handSummary = summary.getHandSummary();
        Player player = summary.getPlayer();
        List<PlayerAction> preflopActions = handSummary.getPreflopActions();
        for (PlayerAction action : preflopActions) {
            if (action.getPlayer().equals(player)) {
                return (action.getActionType() == PlayerActionType.FOLDS);
            }
        }
        return false;
    }

    /**
     * Unlike the method above, any fold by the player counts, not just his first action.
     */
    public static boolean limpedAndFoldedPreflop(HandPlayerSummary summary, EnumSet<HandPlayerFact> factSet) {
        if (!factSet.contains(HandPlayerFact.LIMPED)) return false;
        HandSummary handSummary = summary.getHandSummary();
        Player player = summary.getPlayer();
        List<PlayerAction> preflopActions = handSummary.getPreflopActions();
        for (PlayerAction action : preflopActions) {
            if (action.getPlayer().equals(player) && action.getActionType() == PlayerActionType.FOLDS) {
                return true;
            }
        }
        return false;
    }
}
