/*
 * Package-private helpers that answer questions about one player's actions within a single
 * street's action list. The simple checks look for any action by the player, or for one of a given
 * type. The questions about facing or folding all go through one scan. That scan counts bets and
 * raises as it goes and classifies each decision the player makes against someone else's bet.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;

import java.util.List;

final class StreetActions {

    /**
     * Blocks instantiation, since all members are static.
     */
    private StreetActions() {
    }

    static boolean hasActionOfType(Player player, List<PlayerAction> actions, PlayerActionType actionType) {
        for (final PlayerAction action : actions) {
            PlayerActionType type = action.getActionType();
            if (type == actionType && action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    static boolean hasActed(Player player, List<PlayerAction> actions) {
        for (final PlayerAction action : actions) {
            if (action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    static boolean facingBet(Player player, List<PlayerAction> actions) {
        return matchesAnswer(player, actions, Answer.FACING_BET);
    }

    static boolean facingRaise(Player player, List<PlayerAction> actions) {
        return matchesAnswer(player, actions, Answer.FACING_RAISE);
    }

    static boolean calledRaise(Player player, List<PlayerAction> actions) {
        return matchesAnswer(player, actions, Answer.CALLED_RAISE);
    }

    static boolean foldedToRaise(Player player, List<PlayerAction> actions) {
        return matchesAnswer(player, actions, Answer.FOLDED_TO_RAISE);
    }

    static boolean foldedToBet(Player player, List<PlayerAction> actions) {
        return matchesAnswer(player, actions, Answer.FOLDED_TO_BET);
    }

    /**
     * Selects which question matchesAnswer answers. A raise here means at least two bets or raises
     * with a positive amount before the player's decision.
     */
    public enum Answer {
        FACING_BET,
        FACING_RAISE,
        CALLED_RAISE,
        FOLDED_TO_RAISE,
        FOLDED_TO_BET,
    }

    /**
     * Returns true at the first of the player's decisions that matches the answer. Decisions that
     * don't match are skipped and the scan goes on, so an empty list gives false.
     */
    private static boolean matchesAnswer(Player player, List<PlayerAction> actions, Answer answer) {
        int betsMade = 0;
        Player lastBettor = null;

        for (final PlayerAction action : actions) {
            PlayerActionType actionType = action.getActionType();
            boolean isPlayer = action.getPlayer().equals(player);
            boolean isSignificant = actionType == PlayerActionType.CALLS
                    || actionType == PlayerActionType.FOLDS
                    || actionType == PlayerActionType.RAISES_TO;

            // A decision is a call, fold or raise by the player after at least one bet, when the
            // last bettor is someone else. lastBettor is set in the same step in which betsMade
            // grows, so it is never null here.
            if (isPlayer && isSignificant && betsMade > 0 && !player.equals(lastBettor)) {
                boolean thereWasRaise = betsMade >= 2;
                boolean match = false;
                switch (answer) {
                    case FACING_BET:
                        if (!thereWasRaise) match = true;
                        break;
                    case FACING_RAISE:
                        if (thereWasRaise) match = true;
                        break;
                    case CALLED_RAISE:
                        if (thereWasRaise && actionType == PlayerActionType.CALLS) match = true;
                        break;
                    case FOLDED_TO_RAISE:
                        if (thereWasRaise && actionType == PlayerActionType.FOLDS) match = true;
                        break;
                    case FOLDED_TO_BET:
                        if (!thereWasRaise && actionType == PlayerActionType.FOLDS) match = true;
                        break;
                }
                if (match) return true;
            }

            // Counted only after the decision test, so the player's own raise is judged against
            // the bets before it. Bets or raises with amount 0 are not counted. Example: [A bets
            // 10, B raises to 30, A calls] for A reaches the call with betsMade 2 and lastBettor
            // B, so CALLED_RAISE and FACING_RAISE match and FACING_BET does not.
            boolean isBetOrRaise = (actionType == PlayerActionType.BETS || actionType == PlayerActionType.RAISES_TO)
                    && action.getAmount() > 0;
            if (isBetOrRaise) {
                betsMade++;
                lastBettor = action.getPlayer();
            }
        }
        return false;
    }
}
