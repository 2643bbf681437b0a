/*
 * Classifies a player's dealings with the third wager of a preflop round by walking
 * HandSummary.getPreflopActions in order. A counter, raiseNumber, starts at 1 and rises with each
 * raise or bet, so the second such wager in the list brings it to 3. Each method runs its own walk
 * and shares no state. The position checks call getThreeBettorPosition and compare enum ordinals,
 * so they depend on the declaration order of Position.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

public class ThreeBetStatistics {

    /**
     * Returns the fold test on the player's first action once the count is 3, so a call or raise
     * there gives false; false also if the player never acts at that count. Example: player raises
     * (2), another re-raises (3), player folds gives true.
     */
    public static boolean foldedToThreeBet(HandPlayerSummary handPlayerFact) {
        final HandSummary handSummary = handPlayerFact.getHandSummary();
        final Player player = handPlayerFact.getPlayer();
        int raiseNumber = 1;
        for (PlayerAction action : handSummary.getPreflopActions()) {
            if (action.getPlayer().equals(player) && raiseNumber == 3) {
                return action.getActionType() == PlayerActionType.FOLDS;
            }
            if ((action.getActionType() == PlayerActionType.RAISES_TO || action.getActionType() == PlayerActionType.BETS) && action.getAmount() > 0L) {
                raiseNumber++;
            }
        }
        return false;
    }

    /**
     * Returns the position of whoever re-raised the player's opening raise, read when the player
     * acts next. Returns null if someone else makes the first RAISES_TO, any amount is negative,
     * or a further raise pushes the count past 3 before the player acts.
     */
    public static Position getThreeBettorPosition(HandPlayerSummary handPlayerFact) {
        final HandSummary handSummary = handPlayerFact.getHandSummary();
        final Player player = handPlayerFact.getPlayer();
        Position threeBettorPosition = null;
        int raiseNumber = 1;
        for (PlayerAction action : handSummary.getPreflopActions()) {
            PlayerActionType playerActionType = action.getActionType();
            Player actingPlayer = action.getPlayer();
            if (action.getAmount() < 0L) {
                return null;
            }
            // Only the first RAISES_TO is tested for ownership, whatever its amount; a BETS at
            // this point is not counted and does not end the walk.
            if (playerActionType == PlayerActionType.RAISES_TO && raiseNumber == 1) {
                if (actingPlayer.equals(player)) {
                    raiseNumber++;
                    continue;
                } else {
                    return null;
                }
            }
            if (actingPlayer.equals(player) && raiseNumber == 3) {
                return threeBettorPosition;
            }
            // Example: player raises to 300 (count 2), another raises to 900 (count 3, that
            // player's position stored), then the player acts and that position is returned.
            if (playerActionType == PlayerActionType.RAISES_TO && action.getAmount() > 0L) {
                raiseNumber++;
                if (raiseNumber == 3) {
                    threeBettorPosition = handSummary.findPlayerPosition(actingPlayer);
                }
            }
        }
        return null;
    }

    /**
     * Returns true at the player's first action after exactly one raise or bet, whatever that
     * action is, provided the player's stack exceeds that raise's amount. A negative amount
     * returns false.
     */
    public static boolean calledThreeBet(HandPlayerSummary handPlayerFact) {
        final HandSummary handSummary = handPlayerFact.getHandSummary();
        final Player player = handPlayerFact.getPlayer();
        int raiseNumber = 1;
        // Holds the latest raise or bet amount and is updated only after the player check, so each
        // action is judged against the raises before it.
        long previousRaise = 0L;
        for (PlayerAction action : handSummary.getPreflopActions()) {
            long actionAmount = action.getAmount();
            if (action.getAmount() < 0L) {
                return false;
            }
            final boolean invested = handPlayerFact.getSeatPlayer().getStackSize() > previousRaise;   /* stack covers the last raise */
            boolean isPlayer = (action.getPlayer().equals(player));
            // Example: another player raises to 300 and the player, with a stack of 5000, acts:
            // true. With a stack of 200 the check fails and the walk continues; once a second
            // raise moves the count to 3 it cannot succeed.
            if (raiseNumber == 2 && isPlayer && invested) {
                return true;
            }
            if (action.getActionType() == PlayerActionType.RAISES_TO || action.getActionType() == PlayerActionType.BETS) {
                raiseNumber++;
                previousRaise = actionAmount;
            }
        }
        return false;
    }

    /**
     * True when the player's positive raise or bet is the second in the list, moving the count to
     * 3. Example: another raises (2), then the player re-raises (3) gives true; the player's
     * opening raise or a later 4-bet gives false.
     */
    public static boolean threeBetPreflop(HandPlayerSummary handPlayerFact) {
        final HandSummary handSummary = handPlayerFact.getHandSummary();
        final Player player = handPlayerFact.getPlayer();
        boolean foundThreeBet = false;
        int raiseNumber = 1;
        for (PlayerAction action : handSummary.getPreflopActions()) {
            if ((action.getActionType() == PlayerActionType.RAISES_TO || action.getActionType() == PlayerActionType.BETS) && action.getAmount() > 0L) {
                raiseNumber++;
                if (action.getPlayer().equals(player) && raiseNumber == 3) {
                    foundThreeBet = true;
                    break;
                }
            }
        }
        return foundThreeBet;
    }

    public static boolean calledRaiseFromThree(HandPlayerSummary handPlayerFact) {
        final HandSummary handSummary = handPlayerFact.getHandSummary();
        final Player player = handPlayerFact.getPlayer();
        boolean result = false;
        int raiseNumber = 1;
        for (PlayerAction action : handSummary.getPreflopActions()) {
            if ((action.getActionType() == PlayerActionType.RAISES_TO || action.getActionType() == PlayerActionType.BETS) && action.getAmount() > 0L) {
                raiseNumber++;
            }
            // The count is updated before this test in the same step, and the test is >= 3, so any
            // call by the player after two positive raises or bets counts, including a call of a
            // 4-bet.
            if (raiseNumber >= 3 && action.getPlayer().equals(player) && action.getActionType() == PlayerActionType.CALLS) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isInPositionVsThreeBettor(HandPlayerSummary handPlayerFact) {
        Position threeBettorPosition = getThreeBettorPosition(handPlayerFact);
        // A higher ordinal than the three-bettor's means in position. A null position, including
        // when the player did not open, gives false.
        return threeBettorPosition != null && handPlayerFact.getPosition().ordinal() > threeBettorPosition.ordinal();
    }

    public static boolean isOutOfPositionVsThreeBettor(HandPlayerSummary handPlayerFact) {
        Position threeBettorPosition = getThreeBettorPosition(handPlayerFact);
        // Equal ordinals make both this and isInPositionVsThreeBettor false.
        return threeBettorPosition != null && handPlayerFact.getPosition().ordinal() < threeBettorPosition.ordinal();
    }
}
