/*
 * Classifies a player's preflop line around the third raise, counting the blind as the first raise
 * so that the open is the second and the 3-bet the third. Each method walks getPreflopActions in
 * order with its own raise counter. getThreeBettorPosition feeds both position comparisons, while
 * comparePositionToRaiser looks only at the first RAISES_TO.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

public class ThreeBetStats {

    public static boolean foldsToThreeBet(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        Player player = handPlayerSummary.getPlayer();
        int raiseCount = 1; // the blind counts as a pre-flop raise
        for(PlayerAction action : handSummary.getPreflopActions()) {
            final boolean isPlayer = action.getPlayer().equals(player);
            // The player's action is tested before this action is counted. For example, blind 1,
            // open 2, 3-bet 3, then the player folds gives true, while a call gives false.
            if(isPlayer && raiseCount == 3) {
                return action.getActionType() == PlayerActionType.FOLDS;
            }
            // Only positive raises and bets advance the count, so zero-amount entries are ignored.
            final boolean isRaise = action.getActionType() == PlayerActionType.RAISES_TO || action.getActionType() == PlayerActionType.BETS;
            if(isRaise && action.getAmount() > 0) {
                ++raiseCount;
            }
        }
        return false;
    }

    /**
     * Returns the position of whoever made the 3-bet, but only when the player made the opening
     * RAISES_TO and then acts again after that 3-bet. Otherwise it returns null, including when
     * any action has a negative amount.
     */
    public static Position getThreeBettorPosition(HandPlayerSummary handPlayerSummary) {
        Position position = null;
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        Player player = handPlayerSummary.getPlayer();
        int raiseCount = 1; // the blind counts as a pre-flop raise
        for(PlayerAction action : handSummary.getPreflopActions()) {
            PlayerActionType actionType = action.getActionType();
            Player actionPlayer = action.getPlayer();

            if(action.getAmount() < 0) {
                return null;
            }

            // Only RAISES_TO is counted here, not BETS. An open by someone else ends the search at
            // once.
            if(actionType == PlayerActionType.RAISES_TO && raiseCount == 1) { // the first raise must be this player's, else return null
                if(!actionPlayer.equals(player)) {
                    return null;
                }
                ++raiseCount;
            } else {
                // The position was recorded when the count reached 3, so returning here gives the
                // 3-bettor seen before the player's reply.
                if(actionPlayer.equals(player) && raiseCount == 3) { // the player acts after the 3-bet
                    return position;
                }
                if(actionType == PlayerActionType.RAISES_TO && action.getAmount() > 0) {
                    if(++raiseCount == 3) {
                        position = handSummary.findPlayerPosition(actionPlayer);
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when the player acts after exactly one raise besides the blind while their stack
     * exceeds the last raise-to amount. Unlike the other methods, this one counts raises of any
     * amount.
     */
    public static boolean hasActionVsOpenRaise(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        Player player = handPlayerSummary.getPlayer();
        int raiseCount = 1; // the blind counts as a pre-flop raise
        long raiseToAmount = 0;
        for(PlayerAction action : handSummary.getPreflopActions()) {
            if(action.getAmount() < 0) {
                return false;
            }
            // the player's stack is larger than the last raise amount
            final boolean facingOpenRecently = handPlayerSummary.getSeatPlayer().getStackSize() > raiseToAmount;
            final boolean isPlayer = action.getPlayer().equals(player) && facingOpenRecently;
            // The check runs before this action is counted. For example, with a stack of 100 and
            // an open to 6, the count is 2 and 100 > 6, so the player's next action returns true.
            if(raiseCount == 2 && isPlayer) {
                return true;
            }

            final boolean isRaise = action.getActionType() == PlayerActionType.RAISES_TO || action.getActionType() == PlayerActionType.BETS;
            if(isRaise) {
                ++raiseCount;
                raiseToAmount = action.getAmount();
            }
        }
        return false;
    }

    public static boolean isThreeBettor(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        Player player = handPlayerSummary.getPlayer();
        int raiseCount = 1; // the blind counts as a pre-flop raise
        for(PlayerAction action : handSummary.getPreflopActions()) {
            final boolean isRaise = action.getActionType() == PlayerActionType.RAISES_TO || action.getActionType() == PlayerActionType.BETS;
            if(isRaise && action.getAmount() > 0) {
                // The action that brings the count to 3 decides the answer, so only the first
                // 3-bettor is compared with the player.
                if(++raiseCount == 3) {
                    return action.getPlayer().equals(player);
                }
            }
        }
        return false;
    }

    public static boolean callsThreeBet(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        Player player = handPlayerSummary.getPlayer();
        int raiseCount = 1; // the blind counts as a pre-flop raise
        for(PlayerAction action : handSummary.getPreflopActions()) {
            final boolean isRaise = action.getActionType() == PlayerActionType.RAISES_TO || action.getActionType() == PlayerActionType.BETS;
            if(isRaise && action.getAmount() > 0) {
                ++raiseCount;
            }
            // Any call by the player once at least two raises have been counted returns true,
            // which includes calls facing a later 4-bet.
            if(raiseCount >= 3 && action.getPlayer().equals(player) && action.getActionType() == PlayerActionType.CALLS) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPositionAfterThreeBettor(HandPlayerSummary handPlayerSummary) {
        Position position = getThreeBettorPosition(handPlayerSummary);
        // Compares enum ordinals. A null position from getThreeBettorPosition makes both
        // comparisons false.
        return position != null && handPlayerSummary.getPosition().ordinal() > position.ordinal();
    }

    public static boolean isPositionBeforeThreeBettor(HandPlayerSummary handPlayerSummary) {
        Position position = getThreeBettorPosition(handPlayerSummary);
        return position != null && handPlayerSummary.getPosition().ordinal() < position.ordinal();
    }

    /**
     * Three-valued result. Null means the player made the first RAISES_TO, no one raised, or
     * either position is unknown. Otherwise it returns true when the player's position ordinal is
     * below the first raiser's.
     */
    static Boolean comparePositionToRaiser(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        Player player = handPlayerSummary.getPlayer();
        for(PlayerAction action : handSummary.getPreflopActions()) {
            if(action.getActionType() == PlayerActionType.RAISES_TO) {
                if(action.getPlayer().equals(player)) {
                    return null;
                }
                Position playerPosition = handPlayerSummary.getPosition();
                Position otherPosition = handSummary.findPlayerPosition(action.getPlayer());
                if (playerPosition != null && otherPosition != null) {
                    return playerPosition.ordinal() < otherPosition.ordinal();
                }
                return null;
            }
        }
        return null;
    }
}
