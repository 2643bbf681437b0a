/*
 * Replays a hand's preflop action list to judge whether the player faced a 3-bet, raised at the
 * 4-bet level, folded to or had a chance at a 4-bet, and where the 4-bettor sat. Each method
 * starts at level 1 and adds one for each counted raise. It tests the player's action against the
 * level reached before that action's own raise is added. Several methods give a negative answer as
 * soon as they meet a negative amount.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.List;

public class PreflopRaiseLevels {

    /**
     * True if per the parser, me has had the chance to act at the 3-bet level.
     */
    public static boolean facedThreeBet(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player me = handPlayerSummary.getPlayer();
        // Level 1 is the unraised pot: an open raise makes it 2, and a re-raise makes it 3.
        int raiseLevel = 1;
        long raiseAmount = 0;
        for (PlayerAction action : handSummary.getPreflopActions()) {

            if (action.getAmount() < 0) {
                return false;
            }

            // The player counts as acting only if getStackSize() exceeds the latest raise amount;
            // a stack of 100 facing a raise to 120 does not qualify.
            final boolean haveChips = handPlayerSummary.getSeatPlayer().getStackSize() > raiseAmount;
            final boolean meActing = action.getPlayer().equals(me) && haveChips;
            // Tested before this action's own raise is added, so the player's own re-raise to
            // level 3 is not facing it; the player must act again once the level is 3.
            if (raiseLevel >= 3 && meActing) {
                return true;
            }

            if (action.getActionType() == PlayerActionType.RAISES_TO || action.getActionType() == PlayerActionType.BETS) {
                raiseLevel++;
                raiseAmount = action.getAmount();
            }
        }
        return false;
    }

    /**
     * True if per the parser, me has raised at the 4-bet level or higher.
     */
    public static boolean facedFourBet(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player me = handPlayerSummary.getPlayer();
        int raiseLevel = 1;
        for (PlayerAction action : handSummary.getPreflopActions()) {
            // Only raises with a positive amount count. The player's raise that lifts the level
            // above 3 returns true, as in an open to level 2, a re-raise to 3, then the player's
            // raise to 4.
            if ((action.getActionType() == PlayerActionType.RAISES_TO || action.getActionType() == PlayerActionType.BETS) && action.getAmount() > 0) {
                raiseLevel++;
                if (action.getPlayer().equals(me) && raiseLevel > 3) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean foldedToFourBet(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player me = handPlayerSummary.getPlayer();
        int raiseLevel = 1;
        for (PlayerAction action : handSummary.getPreflopActions()) {
            // The player's first action while the level is exactly 4 decides the result, and the
            // player's actions at other levels are passed over.
            if (action.getPlayer().equals(me)) {
                if (raiseLevel == 4) {
                    return action.getActionType() == PlayerActionType.FOLDS;
                }
            }
            if ((action.getActionType() == PlayerActionType.RAISES_TO || action.getActionType() == PlayerActionType.BETS) && action.getAmount() > 0) {
                raiseLevel++;
            }
        }
        return false;
    }

    public static boolean hasFourBetOpportunity(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player me = handPlayerSummary.getPlayer();
        int raiseLevel = 1;
        for (PlayerAction action : handSummary.getPreflopActions()) {

            if (action.getAmount() < 0) {
                return false;
            }

            // Any action by the player at level 4, tested before their own raise is counted, is an
            // opportunity.
            if (action.getPlayer().equals(me)) {
                if (raiseLevel == 4) {
                    return true;
                }
            }
            if ((action.getActionType() == PlayerActionType.RAISES_TO || action.getActionType() == PlayerActionType.BETS) && action.getAmount() > 0) {
                raiseLevel++;
            }
        }
        return false;
    }

    public static Position getFourBetPosition(HandPlayerSummary handPlayerSummary) {
        Position fourbetPosition = null;
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player me = handPlayerSummary.getPlayer();
        int raiseLevel = 1;
        for (PlayerAction action : handSummary.getPreflopActions()) {
            final PlayerActionType actionType = action.getActionType();
            final Player player = action.getPlayer();

            if (action.getAmount() < 0) {
                return null;
            }

            // The first RAISES_TO must be the player's own, or the method returns null; this first
            // raise is counted without checking its amount.
            if (actionType == PlayerActionType.RAISES_TO && raiseLevel == 1) {
                if (!player.equals(me)) {
                    return null;
                }
                raiseLevel++;
                continue;
            }

            // The player's next action at level 4 returns the position saved when that level was
            // reached.
            if (player.equals(me)) {
                if (raiseLevel == 4) {
                    return fourbetPosition;
                }
            }
            // Only RAISES_TO advances the level here, not BETS. For example, the player opens (2),
            // another re-raises (3), and a third raise (4) saves that raiser's position.
            if (actionType == PlayerActionType.RAISES_TO && action.getAmount() > 0) {
                raiseLevel++;
                if (raiseLevel == 4) {
                    fourbetPosition = handSummary.findPlayerPosition(player);
                }
            }
        }
        return null;
    }

    public static boolean isOutOfPositionVsFourBetter(HandPlayerSummary handPlayerSummary) {
        final Position fourBetPosition = getFourBetPosition(handPlayerSummary);
        // Equal ordinals, or no 4-bet position found, make both this and isInPositionVsFourBetter
        // false.
        return fourBetPosition != null && handPlayerSummary.getPosition().ordinal() > fourBetPosition.ordinal();
    }

    public static boolean isInPositionVsFourBetter(HandPlayerSummary handPlayerSummary) {
        final Position fourBetPosition = getFourBetPosition(handPlayerSummary);
        return fourBetPosition != null && handPlayerSummary.getPosition().ordinal() < fourBetPosition.ordinal();
    }
}
