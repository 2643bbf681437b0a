/*
 * Classifies a hero's first action on the flop, turn or river against the previous street's
 * aggressor: the last preflop raiser for the flop, otherwise the last player to bet or raise. A
 * response is the hero acting before that aggressor and before anyone else puts money in. A
 * follow-up is the hero, as that aggressor, acting after another player has already put money in.
 * Private helpers compute both per street, and the class exposes them as per-street predicates and
 * any-street checks.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.List;
import java.util.function.Predicate;

public class DonkBetUtils {

    public enum Street {FLOP, TURN, RIVER}

    private static List<PlayerAction> getStreetActions(HandSummary summary, Street street) {
        return switch (street) {
            case FLOP -> summary.getFlopActions();
            case TURN -> summary.getTurnActions();
            case RIVER -> summary.getRiverActions();
        };
    }

    /**
     * Returns the aggressor of the street before the given one - the last
     * preflop raiser for the flop, otherwise the last player who bet or raised
     * on the previous street - or null if no one did.
     */
    private static Player getStreetAggressor(HandSummary summary, Street street) {
        return switch (street) {
            case FLOP -> summary.findLastPreFlopRaiser();
            case TURN -> findLastBettor(summary.getFlopActions());
            case RIVER -> findLastBettor(summary.getTurnActions());
        };
    }

    /**
     * Only BETS and RAISES_TO count, and the last one in list order wins, so a flop of bet, raise,
     * call returns the raiser. A street checked through gives null, which leaves the next street
     * with no aggressor.
     */
    private static Player findLastBettor(List<PlayerAction> actions) {
        Player lastBettor = null;
        for (PlayerAction action : actions) {
            if (action.getActionType() == PlayerActionType.BETS
                    || action.getActionType() == PlayerActionType.RAISES_TO) {
                lastBettor = action.getPlayer();
            }
        }
        return lastBettor;
    }

    /**
     * A SHOWS entry is ignored, so an aggressor who only shows on this street counts as not having
     * acted.
     */
    private static boolean playerActedIn(Player player, List<PlayerAction> actions) {
        for (PlayerAction action : actions) {
            if (action.getPlayer().equals(player)
                    && action.getActionType() != PlayerActionType.SHOWS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the hero's action on the given street if the hero acted there
     * before the previous street's aggressor and before anyone put money in,
     * or null otherwise.
     */
    private static PlayerAction getResponseToBet(HandPlayerSummary summary, Street street) {
        HandSummary handSummary = summary.getHandSummary();
        Player hero = summary.getPlayer();
        Player opponent = getStreetAggressor(handSummary, street);
        List<PlayerAction> streetActions = getStreetActions(handSummary, street);

        // No aggressor on the previous street, the hero was the aggressor,
        // or the aggressor did not act on this street.
        if (opponent == null || opponent.equals(hero)
                || !playerActedIn(opponent, streetActions)) {
            return null;
        }

        // The hero's action counts only if it comes before the aggressor's
        // and before any other voluntary money-in action.
        for (PlayerAction action : streetActions) {
            Player actor = action.getPlayer();
            // Trace with aggressor P2 and hero P1: actions [P2 bets, P1 calls] stop at P2 and give
            // null, while [P1 checks, P2 bets] reach the hero first and return the check.
            if (actor.equals(opponent)) {
                return null;
            }
            if (actor.equals(hero)) {
                return action;
            }
            // Other players are skipped unless their action type is a money-in type, which ends
            // the search with null.
            if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(action.getActionType())) {
                return null;
            }
        }

        return null;
    }

    private static boolean hasResponseToBet(HandPlayerSummary summary, Street street) {
        return  getResponseToBet(summary, street) != null;
    }

    private static boolean putMoneyInAfterBet(HandPlayerSummary summary, Street street) {
        PlayerAction response = getResponseToBet(summary, street);
        // A response whose type is outside VOLUNTARY_MONEY_IN_TYPES counts for the responded
        // checks but not here.
        return response !=  null && PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(response.getActionType());
    }

    /**
     * Each public pair looks at the same response, so respondedToBet is true whenever
     * putMoneyInAfterBet is true for that street.
     */
    public static boolean respondedToBetOnFlop(HandPlayerSummary summary) {
        return hasResponseToBet(summary, Street.FLOP);
    }

    public static boolean putMoneyInAfterBetOnFlop(HandPlayerSummary summary) {
        return putMoneyInAfterBet(summary, Street.FLOP);
    }

    public static boolean respondedToBetOnTurn(HandPlayerSummary summary) {
        return hasResponseToBet(summary, Street.TURN);
    }

    public static boolean putMoneyInAfterBetOnTurn(HandPlayerSummary summary) {
        return putMoneyInAfterBet(summary, Street.TURN);
    }

    public static boolean respondedToBetOnRiver(HandPlayerSummary summary) {
        return hasResponseToBet(summary, Street.RIVER);
    }

    public static boolean putMoneyInAfterBetOnRiver(HandPlayerSummary summary) {
        return putMoneyInAfterBet(summary, Street.RIVER);
    }

    /**
     * If the hero was the previous street's aggressor and another player put
     * money in before the hero's first action on the given street, returns
     * the type of that action (unless it is a show); otherwise null.
     */
    private static PlayerActionType getFollowUpAction(HandPlayerSummary summary, Street street) {
        HandSummary handSummary = summary.getHandSummary();
        Player hero = summary.getPlayer();
        // With no aggressor the comparison is against null and fails, so only the previous
        // street's last bettor or raiser can follow up.
        if (!hero.equals(getStreetAggressor(handSummary, street))) {
            return null;
        }

        boolean followedUp = false;
        for (PlayerAction action : getStreetActions(handSummary, street)) {
            Player actor = action.getPlayer();
            if (actor.equals(hero)) {
                // Only the hero's first action is judged. For example, if the hero last raised the
                // flop, turn actions [P2 X, hero folds] with X a money-in type return FOLDS, while
                // [hero checks, P2 X] return null.
                return followedUp && (action.getActionType() != PlayerActionType.SHOWS)
                        ? action.getActionType()
                        : null;
            }
            if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(action.getActionType())) {
                followedUp = true;
            }
        }

        // Reached when the hero took no action on this street.
        return null;
    }

    static boolean hasFollowUpActionOnStreet(HandPlayerSummary summary, Street street) {
        return  getFollowUpAction(summary, street) != null;
    }

    static boolean isFollowUpFoldOnStreet(HandPlayerSummary summary, Street street) {
        // With no follow-up the value is null, which is unequal to FOLDS, so the result is false.
        return getFollowUpAction(summary, street) == PlayerActionType.FOLDS;
    }

    private static boolean matchesFollowUpOnAnyStreet(HandPlayerSummary summary,
                                                      Predicate<PlayerActionType> predicate) {
        // This returns on the first street that passes; null follow-ups never reach the predicate.
        for (Street street : Street.values()) {
            PlayerActionType followUp = getFollowUpAction(summary, street);
            if (followUp != null && predicate.test(followUp)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFollowUpAction(HandPlayerSummary summary) {
        return matchesFollowUpOnAnyStreet(summary, type -> true);
    }

    public static boolean hasFollowUpFold(HandPlayerSummary summary) {
        return matchesFollowUpOnAnyStreet(summary, type -> type == PlayerActionType.FOLDS);
    }

    public static boolean hasFollowUpCall(HandPlayerSummary summary) {
        return matchesFollowUpOnAnyStreet(summary, type -> type == PlayerActionType.CALLS);
    }
}
