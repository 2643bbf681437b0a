// Stand-in for the SharkScope hand-history mapper SDK's RoundDataMapper (vendor library, not
// published): who is still in the hand, who is all-in and what stacks remain after each street.
package com.sharkscope.hand.mapper;

import com.sharkscope.hand.mapper.config.ConversionOptions;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.SeatPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoundDataMapper {

    public enum Street {
        PREFLOP, FLOP, TURN, RIVER
    }

    public RoundDataMapper(ConversionOptions options) {
    }

    public static List<Player> getNonFoldedFlopPlayers(Hand hand) {
        return notFoldedAfter(hand, com.evlador.parser.model.Street.PREFLOP);
    }

    public static List<Player> getNonFoldedTurnPlayers(Hand hand) {
        return notFoldedAfter(hand, com.evlador.parser.model.Street.FLOP);
    }

    public static List<Player> getNonFoldedRiverPlayers(Hand hand) {
        return notFoldedAfter(hand, com.evlador.parser.model.Street.TURN);
    }

    public int calculateFlopPlayers(Hand hand) {
        return getNonFoldedFlopPlayers(hand).size();
    }

    public int calculateTurnPlayers(Hand hand) {
        return getNonFoldedTurnPlayers(hand).size();
    }

    public int calculateRiverPlayers(Hand hand) {
        return getNonFoldedRiverPlayers(hand).size();
    }

    public static int calculateAllInPlayersAfterPreFlop(Hand hand) {
        return allInAfter(hand, com.evlador.parser.model.Street.PREFLOP);
    }

    public static int calculateAllInPlayersAfterFlop(Hand hand) {
        return allInAfter(hand, com.evlador.parser.model.Street.FLOP);
    }

    public static int calculateAllInPlayersAfterTurn(Hand hand) {
        return allInAfter(hand, com.evlador.parser.model.Street.TURN);
    }

    /** Whether the actions hold anything other than checks. */
    public static boolean somethingToShow(List<PlayerAction> actions) {
        for (PlayerAction action : actions) {
            if (action.getActionType() != PlayerActionType.CHECKS) {
                return true;
            }
        }
        return false;
    }

    public Map<Player, Long> calculatePlayerStacksAfterPreflop(Hand hand) {
        return stacksAfter(hand, Street.PREFLOP);
    }

    public Map<Player, Long> calculatePlayerStacksAfterFlop(Hand hand) {
        return stacksAfter(hand, Street.FLOP);
    }

    public Map<Player, Long> calculatePlayerStacksAfterTurn(Hand hand) {
        return stacksAfter(hand, Street.TURN);
    }

    /** Each seated player's stack, in cents, less what they put in up to the end of the street. */
    public Map<Player, Long> stacksAfter(Hand hand, Street street) {
        com.evlador.parser.model.Street last = com.evlador.parser.model.Street.valueOf(street.name());
        Map<Player, Long> stacks = new LinkedHashMap<>();
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            stacks.put(seatPlayer.getPlayer(), seatPlayer.getStackSize() - investedBy(hand, seatPlayer.getPlayer(), last));
        }
        return stacks;
    }

    static long investedBy(Hand hand, Player player, com.evlador.parser.model.Street last) {
        long invested = 0;
        for (com.evlador.parser.model.Street street : com.evlador.parser.model.Street.values()) {
            if (street.getId() > last.getId()) {
                break;
            }
            long streetTotal = 0;
            for (PlayerAction action : hand.getAllActions()) {
                if (action.getStreet() != street || !action.getPlayer().equals(player)) {
                    continue;
                }
                if (action.getActionType() == PlayerActionType.POSTS_ANTE) {
                    invested += action.getAmount();
                } else if (action.getActionType() == PlayerActionType.RAISES_TO) {
                    streetTotal = action.getAmount();
                } else {
                    streetTotal += action.getAmount();
                }
            }
            invested += streetTotal;
        }
        return invested;
    }

    private static List<Player> notFoldedAfter(Hand hand, com.evlador.parser.model.Street last) {
        Set<Player> folded = new HashSet<>();
        for (PlayerAction action : hand.getAllActions()) {
            if (action.getStreet().getId() <= last.getId() && action.getActionType() == PlayerActionType.FOLDS) {
                folded.add(action.getPlayer());
            }
        }
        List<Player> players = new ArrayList<>();
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            if (!seatPlayer.isSittingOut() && !folded.contains(seatPlayer.getPlayer())) {
                players.add(seatPlayer.getPlayer());
            }
        }
        return players;
    }

    private static int allInAfter(Hand hand, com.evlador.parser.model.Street last) {
        Set<Player> allIn = new HashSet<>();
        for (PlayerAction action : hand.getAllActions()) {
            if (action.getStreet().getId() <= last.getId() && action.isAllIn()) {
                allIn.add(action.getPlayer());
            }
        }
        allIn.retainAll(notFoldedAfter(hand, last));
        return allIn.size();
    }
}
