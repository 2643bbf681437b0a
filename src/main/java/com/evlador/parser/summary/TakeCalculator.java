/*
 * Computes one player's net result in a hand from the hand's result declarations and its action
 * list. getTakeForPlayer subtracts getInvested from getCollected. Both read the hand afresh on
 * each call and keep no state besides the hand and player given at construction. Players are
 * matched with equals.
 */
package com.evlador.parser.summary;

import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Result;
import com.evlador.parser.model.Street;

/**
 * What one player won or lost in a hand: what the player collected from the pot less what the
 * player put in. The takes of a hand's players add up to minus its rake.
 */
public class TakeCalculator {

    private final Hand hand;
    private final Player player;

    public TakeCalculator(Hand hand, Player player) {
        this.hand = hand;
        this.player = player;
    }

    /**
     * Positive when the player won. E.g. an ante of 10 and a call of 100 invest 110; collecting
     * 250 then gives a take of 140.
     */
    public long getTakeForPlayer() {
        return getCollected() - getInvested();
    }

    /**
     * Adds every result declared for the player, so several pots or a split sum together; zero
     * when no result names the player.
     */
    long getCollected() {
        long collected = 0;
        for (Result result : hand.getResultDeclarations()) {
            if (result.getPlayer().equals(player)) {
                collected += result.getAmount();
            }
        }
        return collected;
    }

    /**
     * Antes, plus on each street the player's total there: blinds, calls and bets add to it (an
     * uncalled bet comes back as a negative bet), a raise sets it to the raised-to amount.
     */
    long getInvested() {
        long invested = 0;
        for (Street street : Street.values()) {
            long streetTotal = 0;
            for (PlayerAction action : hand.getAllActions()) {
                if (action.getStreet() != street || !action.getPlayer().equals(player)) {
                    continue;
                }
                if (action.getActionType() == PlayerActionType.POSTS_ANTE) {
                    invested += action.getAmount();
                } else if (action.getActionType() == PlayerActionType.RAISES_TO) {
                    // A raise-to amount already includes the blind and earlier bets on the street,
                    // so it replaces the running total: a blind of 50 then a raise to 200 counts
                    // 200, not 250.
                    streetTotal = action.getAmount();
                } else {
                    streetTotal += action.getAmount();
                }
            }
            invested += streetTotal;
        }
        return invested;
    }
}
