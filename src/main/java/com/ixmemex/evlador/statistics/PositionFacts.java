/*
 * Classifies a player's postflop spot in one hand from its parsed action lists: where they sit
 * against the last preflop raiser or against a street's first bettor, and whether they folded to
 * or called another player's bet. Each public check reads the flop, turn and river lists from the
 * hand summary, runs a private per-street scan on each, and ORs the three answers. A per-street
 * scan returns null when that street gives no answer. Position is decided only by comparing
 * Position ordinals, where the lower ordinal is in position, and the class keeps no state.
 */
package com.ixmemex.evlador.statistics;

import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Position;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.util.ArrayList;
import java.util.List;

public class PositionFacts {

    /**
     * A lower Position ordinal than the opponent's counts as in position, and an equal or higher
     * one as out of position; for example, ordinals 1 against 4 give IN_POSITION, and 4 against 4
     * give OUT_OF_POSITION.
     */
    private static RelativePosition relativePositionOf(HandPlayerSummary handPlayerSummary,
                                                       HandSummary handSummary,
                                                       Player opponent) {
        Position myPosition = handPlayerSummary.getPosition();
        Position opponentPosition = handSummary.findPlayerPosition(opponent);
        if (myPosition.ordinal() < opponentPosition.ordinal()) {
            return RelativePosition.IN_POSITION;
        }
        else {
            return RelativePosition.OUT_OF_POSITION;
        }
    }

    /**
     * Answers only when the player acts on the flop before anyone else puts money in. A hand with
     * no preflop raiser, the raiser themself, or a player who never acts on the flop gets null.
     */
    public static RelativePosition flopPositionVsRaiser(HandPlayerSummary handPlayerSummary) {

        HandSummary handSummary = handPlayerSummary.getHandSummary();

        final Player me = handPlayerSummary.getPlayer();
        final Player raiser = handSummary.findLastPreFlopRaiser();

        if (raiser == null || raiser.equals(me)) {
            return null;
        }

        for (PlayerAction playerAction : handSummary.getFlopActions()) {
            // The player's own action is tested before the money-in test, so a player who is first
            // to bet still gets a position.
            if (playerAction.getPlayer().equals(me)) {
                return relativePositionOf(handPlayerSummary, handSummary, raiser);
            }
            // A money-in action by another player before the player's first action ends the scan
            // with null.
            if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(playerAction.getActionType())) {
                return null;
            }
        }

        return null;
    }

    /**
     * Flop case of positionAgainstRaiser; the turn and river versions differ only in the action
     * list passed.
     */
    public static RelativePosition flopBetPosition(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        return positionAgainstRaiser(handPlayerSummary, handSummary, handSummary.getFlopActions());
    }

    /**
     * Applies the flop-style test to the turn, but only for hands where the flop had a bet, every
     * flop bet or raise came from the preflop raiser, and the raiser then did more than show on
     * the turn.
     */
    public static RelativePosition turnPositionVsRaiser(HandPlayerSummary handPlayerSummary) {

        HandSummary handSummary = handPlayerSummary.getHandSummary();

        final Player me = handPlayerSummary.getPlayer();
        final Player raiser = handSummary.findLastPreFlopRaiser();
        final List<PlayerAction> flopActions = handSummary.getFlopActions();

        if (raiser == null || raiser.equals(me)) {
            return null;
        }

        // A BETS action by any player sets this flag; who made it is checked by the next loop.
        boolean matchedTheBet = false;
        for (PlayerAction playerAction : flopActions) {
            if (playerAction.getActionType().equals(PlayerActionType.BETS)) {
                matchedTheBet = true;
                break;
            }
        }
        if (!matchedTheBet) {
            return null;
        }

        // A flop raise by another player also ends the check, because getBettors collects
        // RAISES_TO as well as BETS.
        for (Player bettor : getBettors(handSummary.getFlopActions())) {
            if (!bettor.equals(raiser)) {
                return null;
            }
        }

        // Needs a turn action by the raiser other than SHOWS, so a raiser who only shows on the
        // turn yields null.
        if (!hasActedNonShow(raiser, handSummary.getTurnActions())) {
            return null;
        }

        for (PlayerAction playerAction : handSummary.getTurnActions()) {
            if (playerAction.getPlayer().equals(me)) {
                return relativePositionOf(handPlayerSummary, handSummary, raiser);
            }
            if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(playerAction.getActionType())) {
                return null;
            }
        }

        return null;
    }

    /**
     * Collects the acting player of each BETS or RAISES_TO action in order, keeping duplicates.
     */
    private static List<Player> getBettors(List<PlayerAction> playerActions) {
        final List<Player> bettors = new ArrayList<Player>();
        for (PlayerAction playerAction : playerActions) {
            if (playerAction.getActionType() == PlayerActionType.BETS || playerAction.getActionType() == PlayerActionType.RAISES_TO) {
                bettors.add(playerAction.getPlayer());
            }
        }
        return bettors;
    }

    public static RelativePosition turnBetPosition(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        return positionAgainstRaiser(handPlayerSummary, handSummary, handSummary.getTurnActions());
    }

    /**
     * River case: needs a BETS on both the flop and the turn, every turn bet or raise made by the
     * preflop raiser, and a non-show river action by the raiser.
     */
    public static RelativePosition riverPositionVsRaiser(HandPlayerSummary handPlayerSummary) {

        HandSummary handSummary = handPlayerSummary.getHandSummary();

        final Player me = handPlayerSummary.getPlayer();
        final Player raiser = handSummary.findLastPreFlopRaiser();
        final List<PlayerAction> flopActions = handSummary.getFlopActions();

        if (raiser == null) {
            return null;
        }
        if (raiser.equals(me)) {
            return null;
        }

        boolean matchedTheFlopBet = false;
        for (PlayerAction playerAction : flopActions) {
            if (playerAction.getActionType().equals(PlayerActionType.BETS)) {
                matchedTheFlopBet = true;
                break;
            }
        }
        if (!matchedTheFlopBet) {
            return null;
        }

        final List<PlayerAction> turnActions = handSummary.getTurnActions();
        boolean matchedTheTurnBet = false;
        for (PlayerAction playerAction : turnActions) {
            if (playerAction.getActionType().equals(PlayerActionType.BETS)) {
                matchedTheTurnBet = true;
                break;
            }
        }
        if (!matchedTheTurnBet) {
            return null;
        }

        // Only the turn's bettors are compared with the raiser, so a flop bet by another player
        // still passes the flop test above.
        for (Player bettor : getBettors(handSummary.getTurnActions())) {
            if (!bettor.equals(raiser)) {
                return null;
            }
        }

        if (!hasActedNonShow(raiser, handSummary.getRiverActions())) {
            return null;
        }

        for (PlayerAction playerAction : handSummary.getRiverActions()) {
            if (playerAction.getPlayer().equals(me)) {
                return relativePositionOf(handPlayerSummary, handSummary, raiser);
            }
            if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(playerAction.getActionType())) {
                return null;
            }
        }

        return null;
    }

    /**
     * True at the first action by the player that is not SHOWS; an empty list, or one with only
     * SHOWS actions by the player, gives false.
     */
    private static boolean hasActedNonShow(Player player, List<PlayerAction> playerActions) {
        for (PlayerAction playerAction : playerActions) {
            if (playerAction.getPlayer().equals(player) && !playerAction.getActionType().equals(PlayerActionType.SHOWS)) {
                return true;
            }
        }
        return false;
    }

    public static RelativePosition riverBetPosition(HandPlayerSummary handPlayerSummary) {
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        return positionAgainstRaiser(handPlayerSummary, handSummary, handSummary.getRiverActions());
    }

    /**
     * Shared by the three BetPosition methods: walks one street and answers only if the player's
     * first money-in action comes before everyone else's. A check or other non-money action by the
     * player lets the scan go on, so a later money-in by another player still ends it with null.
     */
    private static RelativePosition positionAgainstRaiser(HandPlayerSummary handPlayerSummary, HandSummary handSummary, List<PlayerAction> playerActions) {
        final Player me = handPlayerSummary.getPlayer();
        for (PlayerAction action : playerActions) {
            if (action.getPlayer().equals(me) && PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(action.getActionType())) {
                final Player raiser = handSummary.findLastPreFlopRaiser();
                // No position is given when there was no raiser or this player is the raiser.
                return raiser == null || raiser.equals(me) ? null : relativePositionOf(handPlayerSummary, handSummary, raiser);
            }
            if (PlayerActionType.VOLUNTARY_MONEY_IN_TYPES.contains(action.getActionType())) {
                return null;
            }
        }
        return null;
    }

    /**
     * Each street answers null or a position against the same last preflop raiser, so the OR asks
     * whether any street qualified with the player in position.
     */
    public static boolean isInPositionVsRaiser(HandPlayerSummary handPlayerSummary) {
        return flopPositionVsRaiser(handPlayerSummary) == RelativePosition.IN_POSITION ||
                turnPositionVsRaiser(handPlayerSummary) == RelativePosition.IN_POSITION ||
                riverPositionVsRaiser(handPlayerSummary) == RelativePosition.IN_POSITION;
    }

    /**
     * Any street where the player put money in first and has a lower ordinal than the last preflop
     * raiser makes this true.
     */
    public static boolean isInPositionVsBettor(HandPlayerSummary handPlayerSummary) {
        return flopBetPosition(handPlayerSummary) == RelativePosition.IN_POSITION ||
                turnBetPosition(handPlayerSummary) == RelativePosition.IN_POSITION ||
                riverBetPosition(handPlayerSummary) == RelativePosition.IN_POSITION;
    }

    public static boolean isOutOfPositionVsRaiser(HandPlayerSummary handPlayerSummary) {
        return flopPositionVsRaiser(handPlayerSummary) == RelativePosition.OUT_OF_POSITION ||
                turnPositionVsRaiser(handPlayerSummary) == RelativePosition.OUT_OF_POSITION ||
                riverPositionVsRaiser(handPlayerSummary) == RelativePosition.OUT_OF_POSITION;
    }

    public static boolean isOutOfPositionVsBettor(HandPlayerSummary handPlayerSummary) {
        return flopBetPosition(handPlayerSummary) == RelativePosition.OUT_OF_POSITION ||
                turnBetPosition(handPlayerSummary) == RelativePosition.OUT_OF_POSITION ||
                riverBetPosition(handPlayerSummary) == RelativePosition.OUT_OF_POSITION;
    }

    /**
     * True only when the player is the last preflop raiser and, on at least one postflop street
     * where they acted, the first BETS action came from another player.
     */
    public static boolean isPreflopRaiserBetting(HandPlayerSummary handPlayerSummary) {

        HandSummary handSummary = handPlayerSummary.getHandSummary();
        final Player raiser = handSummary.findLastPreFlopRaiser();

        if (raiser == null) {
            return false;
        }
        if (!raiser.equals(handPlayerSummary.getPlayer())) {
            return false;
        }

        return isBetByOther(raiser, handSummary.getFlopActions()) ||
                isBetByOther(raiser, handSummary.getTurnActions()) ||
                isBetByOther(raiser, handSummary.getRiverActions());
    }

    /**
     * Requires the player to have acted on the street, and then only the first BETS decides. A
     * later bet by someone else after the player's own bet gives false, and so does a street with
     * no BETS.
     */
    private static boolean isBetByOther(Player player, List<PlayerAction> streetActions) {
        boolean hasActed = hasActed(player, streetActions);
        if (!hasActed) {
            return false;
        }
        for (PlayerAction streetAction : streetActions) {
            if (streetAction.getActionType().equals(PlayerActionType.BETS)) {
                return !streetAction.getPlayer().equals(player);
            }
        }
        return false;
    }

    /**
     * Looks for a BETS by another player, passing over the player's own bets, then returns whether
     * the player's next action on that street is FOLDS. If the player never acts after that bet,
     * the result is false.
     */
    private static boolean foldedToBet(Player player, List<PlayerAction> streetActions) {
        boolean foundBet = false;
        for (PlayerAction streetAction : streetActions) {
            if (foundBet) {
                if (streetAction.getPlayer().equals(player)) {
                    return streetAction.getActionType().equals(PlayerActionType.FOLDS);
                }
            }
            else if (streetAction.getActionType().equals(PlayerActionType.BETS)) {
                // Once set, the flag is never cleared, so later BETS actions are ignored and only
                // the player's next action matters.
                foundBet = !streetAction.getPlayer().equals(player);
            }
        }
        return false;
    }

    /**
     * Mirror of foldedToBet that tests for CALLS, so answering the bet with a raise does not count
     * as a call.
     */
    private static boolean calledBet(Player player, List<PlayerAction> streetActions) {
        boolean foundBet = false;
        for (PlayerAction streetAction : streetActions) {
            if (foundBet) {
                if (streetAction.getPlayer().equals(player)) {
                    return streetAction.getActionType().equals(PlayerActionType.CALLS);
                }
            }
            else if (streetAction.getActionType().equals(PlayerActionType.BETS)) {
                foundBet = !streetAction.getPlayer().equals(player);
            }
        }
        return false;
    }

    private static boolean hasActed(Player player,
                                    List<PlayerAction> playerActions) {
        for (PlayerAction playerAction : playerActions) {
            if (playerAction.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A street counts only when its first bet came from another player and the player folded to a
     * bet. Streets are tested flop, turn, then river, and testing stops at the first true.
     */
    public static boolean foldedToBetAnyStreet(HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        List<PlayerAction> flopActions = handSummary.getFlopActions();
        List<PlayerAction> turnActions = handSummary.getTurnActions();
        List<PlayerAction> riverActions = handSummary.getRiverActions();
        return isBetByOther(player, flopActions) && foldedToBet(player, flopActions) ||
                isBetByOther(player, turnActions) && foldedToBet(player, turnActions) ||
                isBetByOther(player, riverActions) && foldedToBet(player, riverActions);
    }

    /**
     * Same street-by-street pattern as foldedToBetAnyStreet, with a call in place of a fold.
     */
    public static boolean calledBetAnyStreet(HandPlayerSummary handPlayerSummary) {
        final Player player = handPlayerSummary.getPlayer();
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        List<PlayerAction> flopActions = handSummary.getFlopActions();
        List<PlayerAction> turnActions = handSummary.getTurnActions();
        List<PlayerAction> riverActions = handSummary.getRiverActions();
        return isBetByOther(player, flopActions) && calledBet(player, flopActions) ||
                isBetByOther(player, turnActions) && calledBet(player, turnActions) ||
                isBetByOther(player, riverActions) && calledBet(player, riverActions);
    }

    public static boolean isInPosition(HandPlayerSummary handPlayerSummary) {
        return matchesPosition(handPlayerSummary, RelativePosition.IN_POSITION);
    }

    public static boolean isOutOfPosition(HandPlayerSummary handPlayerSummary) {
        return matchesPosition(handPlayerSummary, RelativePosition.OUT_OF_POSITION);
    }

    /**
     * Unlike the raiser checks, each street is compared against that street's own first bettor. A
     * hand can therefore satisfy both isInPosition and isOutOfPosition when different players bet
     * on different streets.
     */
    private static boolean matchesPosition(HandPlayerSummary handPlayerSummary, RelativePosition desiredPosition) {
        Player player = handPlayerSummary.getPlayer();
        HandSummary handSummary = handPlayerSummary.getHandSummary();
        List<PlayerAction> flopActions = handSummary.getFlopActions();
        List<PlayerAction> turnActions = handSummary.getTurnActions();
        List<PlayerAction> riverActions = handSummary.getRiverActions();
        return positionVsBettor(handSummary, player, flopActions) == desiredPosition ||
                positionVsBettor(handSummary, player, turnActions) == desiredPosition ||
                positionVsBettor(handSummary, player, riverActions) == desiredPosition;
    }

    /**
     * Null if the player took no action on the street, if the street has no BETS, or if the first
     * BETS is the player's own; otherwise the seat ordinals decide.
     */
    private static RelativePosition positionVsBettor(HandSummary handSummary, Player player, List<PlayerAction> streetActions) {
        if (!hasActed(player, streetActions)) {
            return null;
        }
        for (PlayerAction streetAction : streetActions) {
            if (streetAction.getActionType().equals(PlayerActionType.BETS)) {
                final Player bettor = streetAction.getPlayer();
                if (bettor.equals(player)) {
                    return null;
                }

                final Position bettorPosition = handSummary.findPlayerPosition(bettor);
                final Position playerPosition = handSummary.findPlayerPosition(player);
                // For example, a player ordinal of 2 against a bettor ordinal of 5 gives
                // IN_POSITION, and 5 against 2 gives OUT_OF_POSITION.
                return playerPosition.ordinal() < bettorPosition.ordinal() ? RelativePosition.IN_POSITION : RelativePosition.OUT_OF_POSITION;
            }
        }
        return null;
    }
}
