/*
 * Read-only view of a replay at a fixed point, where index counts how many of the model's actions
 * have been applied. Every query rescans actions 0 to index-1, and street, folds, bets, pot and
 * stacks are recomputed from that prefix on each call. Because index is final, a different stage
 * needs a new cursor.
 */
package com.ixmemex.evlador.replayer;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.Street;

import java.util.List;

/**
 * Tracks the position within a hand replay and provides game state queries.
 */
public final class ReplayerCursor {

    private final ReplayerHandModel replay;
    /**
     * Ranges from 0, before any action, to the action count, and is always used as an exclusive
     * bound.
     */
    private final int index;

    public ReplayerCursor(ReplayerHandModel replay, int index) {
        this.replay = replay;
        this.index = index;
    }

    private List<ReplayerAction> getActions() {
        return replay.getActions();
    }

    /** Get the current street based on the last action's street. */
    public Street getStreet() {
        if (index == 0) {
            return Street.PREFLOP;
        }
        ReplayerAction action = getActions().get(index - 1);
        return action.getStreet();
    }

    /** Get the seat number of the player who made the last action, or -1 */
    public int getLastActionSeat() {
        if (index == 0) return -1;
        ReplayerAction action = getActions().get(index - 1);
        // Flop, turn and river markers carry a null player name, so they report -1 rather than
        // their seat value of 0.
        if (action.getPlayerName() == null) return -1;
        return action.getSeatNumber();
    }

    /**
     * Returns false for an empty seat, or once a FOLDS under that player's name lies within the
     * applied actions.
     */
    public boolean isInHand(int seatNumber) {
        Player player = replay.getPlayersBySeat().get(seatNumber);
        if (player == null) return false;
        for (int i = 0; i < index; i++) {
            ReplayerAction action = getActions().get(i);
            if (player.getName().equals(action.getPlayerName())
                    && action.getActionType() == ReplayerActionType.FOLDS) {
                return false;
            }
        }
        return true;
    }

    public long getTotalPot() {
        // Starts from the antes, which are kept out of the action list, then adds each seated
        // player's bets on every betting street.
        long total = replay.getAnteTotal();
        for (Player player : replay.getPlayersBySeat().values()) {
            total += getPlayerBet(player, Street.PREFLOP);
            total += getPlayerBet(player, Street.FLOP);
            total += getPlayerBet(player, Street.TURN);
            total += getPlayerBet(player, Street.RIVER);
        }
        return total;
    }

    public long getRemainingStack(int seatNumber) {
        Player player = replay.getPlayersBySeat().get(seatNumber);
        if (player == null) return 0;
        // Stacks in the model already have antes subtracted: for example, 100 with a 1 ante is 99.
        // After a preflop raise to 10 and a win of 25, this returns 99 - 10 + 25 = 114.
        long stack = replay.getStacks().get(player);
        stack -= getPlayerBet(player, Street.PREFLOP);
        stack -= getPlayerBet(player, Street.FLOP);
        stack -= getPlayerBet(player, Street.TURN);
        stack -= getPlayerBet(player, Street.RIVER);
        stack += getWinnings(player);
        return stack;
    }

    public long getCurrentStreetBet(int seatNumber) {
        return getBetAmount(seatNumber, getStreet());
    }

    public long getBetAmount(int seatNumber, Street street) {
        Player player = replay.getPlayersBySeat().get(seatNumber);
        return player == null ? 0 : getPlayerBet(player, street);
    }

    private long getPlayerBet(Player player, Street street) {
        long bet = 0;
        for (int j = 0; j < index; j++) {
            ReplayerAction action = getActions().get(j);
            if (action.getStreet() == street
                    && player.getName().equals(action.getPlayerName())
                    && action.getActionType() != ReplayerActionType.WINS) {
                // RAISES_TO carries the new street total, so it replaces the running sum, while
                // other actions add to it. A 2 blind then a raise to 6 gives 6; a 2 blind then an
                // action of 4 also gives 6.
                if (action.getActionType() == ReplayerActionType.RAISES_TO) {
                    bet = action.getAmount();
                } else {
                    bet += action.getAmount();
                }
            }
        }
        return bet;
    }

    private long getWinnings(Player player) {
        long winnings = 0;
        for (int j = 0; j < index; j++) {
            ReplayerAction action = getActions().get(j);
            // Only WINS entries on POSTPLAY count, which are exactly the result entries the model
            // appends last.
            if (action.getStreet() == Street.POSTPLAY
                    && player.getName().equals(action.getPlayerName())
                    && action.getActionType() == ReplayerActionType.WINS) {
                winnings += action.getAmount();
            }
        }
        return winnings;
    }

}
