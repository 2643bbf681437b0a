/*
 * Measures a player's stack against the forced bets of a hand: once per full round of blinds and
 * antes, and once per big blind. Both find the player's seat by a linear scan and give NaN rather
 * than dividing by zero or by a negative amount.
 */
package com.ixmemex.evlador.hud;

import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.TableDeclaration;

/**
 * A player's stack measured against the table's forced bets.
 */
final class StackCalculator {

    private StackCalculator() {
    }

    /**
     * The stack divided by the cost of one round of blinds and antes; NaN when the player is not
     * seated in the hand or a round costs nothing.
     */
    static double calculateMRatio(Player player, Hand hand) {
        SeatPlayer seat = findSeat(player, hand);
        TableDeclaration table = hand.getTableDeclaration();
        // Example: small blind 50, big blind 100, ante 10 and 9 players give 50 + 100 + 90 = 240,
        // so a stack of 4800 gives 20.
        long roundCost = table.getSmallBlind() + table.getBigBlind() + table.getAnte() * hand.getPlayerCount();
        // The cost is worked out before the seat check, so a hand without a table declaration
        // fails even for an unseated player.
        if (seat == null || roundCost <= 0) {
            return Double.NaN;
        }
        return (double) seat.getStackSize() / roundCost;
    }

    /**
     * The stack in big blinds; NaN when the player is not seated in the hand or there is no big
     * blind.
     */
    static double calculateBigBlindsRemaining(Hand hand, Player player) {
        SeatPlayer seat = findSeat(player, hand);
        long bigBlind = hand.getTableDeclaration().getBigBlind();
        if (seat == null || bigBlind <= 0) {
            return Double.NaN;
        }
        return (double) seat.getStackSize() / bigBlind;
    }

    /**
     * Matches by Player.equals and returns the first seat found, or null when the player is not in
     * the hand.
     */
    private static SeatPlayer findSeat(Player player, Hand hand) {
        for (SeatPlayer seat : hand.getSeatPlayer()) {
            if (seat.getPlayer().equals(player)) {
                return seat;
            }
        }
        return null;
    }
}
