// Stand-in for the SharkScope hand-history mapper SDK's ConversionUtils (vendor library, not
// published): pot sizes worked out from the hand's actions, in currency units (cents / 100).
package com.sharkscope.hand.mapper;

import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Street;

public final class ConversionUtils {

    private ConversionUtils() {
    }

    public static double calculatePotAfterBlindsAndAntes(Hand hand) {
        long pot = 0;
        for (PlayerAction action : hand.getBlindsAndAntes()) {
            pot += action.getAmount();
        }
        return pot / 100.0;
    }

    public static double calculatePotAfterPreflop(Hand hand) {
        return potAfter(hand, Street.PREFLOP) / 100.0;
    }

    public static double calculatePotAfterFlop(Hand hand) {
        return potAfter(hand, Street.FLOP) / 100.0;
    }

    public static double calculatePotAfterTurn(Hand hand) {
        return potAfter(hand, Street.TURN) / 100.0;
    }

    public static double calculatePotAfterRiver(Hand hand) {
        return potAfter(hand, Street.RIVER) / 100.0;
    }

    /**
     * Everything put in up to the end of the street, in cents: antes, then on each street each
     * player's total there (a raise sets it to the raised-to amount, other actions add).
     */
    static long potAfter(Hand hand, Street last) {
        long pot = 0;
        for (Street street : Street.values()) {
            if (street.getId() > last.getId()) {
                break;
            }
            java.util.Map<com.evlador.parser.model.Player, Long> totals = new java.util.HashMap<>();
            for (PlayerAction action : hand.getAllActions()) {
                if (action.getStreet() != street) {
                    continue;
                }
                if (action.getActionType() == PlayerActionType.POSTS_ANTE) {
                    pot += action.getAmount();
                } else if (action.getActionType() == PlayerActionType.RAISES_TO) {
                    totals.put(action.getPlayer(), action.getAmount());
                } else {
                    totals.merge(action.getPlayer(), action.getAmount(), Long::sum);
                }
            }
            for (long total : totals.values()) {
                pot += total;
            }
        }
        return pot;
    }
}
