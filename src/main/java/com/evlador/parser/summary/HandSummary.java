/*
 * Computes, in the constructor, a HandPlayerSummary for every seated player of a Hand. It takes
 * invested amounts and takes from TakeCalculator, splits the rake, finds the street of the first
 * all-in, and for all-in players estimates equity by Monte Carlo with the pot odds calculators.
 * The other methods are read-only views over the Hand: street action lists and static tests of who
 * checked, bet or raised first or last. These tests treat a negative bet, the refund of an
 * uncalled bet, as no aggression.
 */
package com.evlador.parser.summary;

import com.evlador.parser.handenumerator.ImmutableCardSet;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameParentType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.Result;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.Street;
import com.google.common.collect.ImmutableList;
import com.ixmemex.potoddscalculator.HoldEmPotOddsCalculator;
import com.ixmemex.potoddscalculator.MonteCarloSimulationInput;
import com.ixmemex.potoddscalculator.OmahaPotOddsCalculator;
import com.ixmemex.potoddscalculator.PotOddsCalculator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a hand comes to for each seated player: the street actions, positions, takes, rake shares
 * and all-in equity.
 */
public class HandSummary {

    private final Hand hand;
    private final Map<Player, HandPlayerSummary> playerSummaries = new LinkedHashMap<>();

    public HandSummary(Hand hand) {
        this(hand, false);
    }

    /**
     * With skipEquity the all-in equity is not simulated and stays 0, e.g. when the stored figures
     * are kept.
     */
    public HandSummary(Hand hand, boolean skipEquity) {
        this.hand = hand;
        // Two passes are needed, because every player's invested amount must be known before the
        // rake can be split.
        Map<Player, Long> invested = new LinkedHashMap<>();
        long totalInvested = 0;
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            long playerInvested = new TakeCalculator(hand, seatPlayer.getPlayer()).getInvested();
            invested.put(seatPlayer.getPlayer(), playerInvested);
            totalInvested += playerInvested;
        }
        Map<Player, Long> rakeShares = shareRake(invested, totalInvested);
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            Player player = seatPlayer.getPlayer();
            TakeCalculator takeCalculator = new TakeCalculator(hand, player);
            // Every seated player was put in the invested map, so every player has a share here,
            // possibly 0.
            long rakePaid = rakeShares.get(player);
            Street allInStreet = findAllInStreet(player);
            // Equity is simulated only for players with an all-in action, and only when not
            // skipped.
            double equity = allInStreet == null || skipEquity ? 0 : calculateEquity(player, allInStreet);
            // Measured against everything collected in the hand, e.g. equity of 0.25 with 2000
            // collected and 0 taken by the player gives 500. An equity of exactly 0 gives 0.
            long equityValueDiff = equity == 0 ? 0 : Math.round(equity * totalCollected()) - takeCalculator.getCollected();
            playerSummaries.put(player, new HandPlayerSummary(this, seatPlayer, takeCalculator.getTakeForPlayer(),
                    rakePaid, allInStreet, equity, equityValueDiff));
        }
    }

    /**
     * The rake split in proportion to what each player put in, rounded down; the cents left over
     * go to the first of the players who put in most.
     */
    private Map<Player, Long> shareRake(Map<Player, Long> invested, long totalInvested) {
        Map<Player, Long> shares = new LinkedHashMap<>();
        long shared = 0;
        Player largest = null;
        for (Map.Entry<Player, Long> entry : invested.entrySet()) {
            // Integer division rounds each share down, e.g. a rake of 10 over investments of 100,
            // 100 and 100 gives 3 each.
            long share = totalInvested == 0 ? 0 : hand.getRake() * entry.getValue() / totalInvested;
            shares.put(entry.getKey(), share);
            shared += share;
            // Strictly greater, so among equal investors the first one found keeps the leftover.
            if (largest == null || entry.getValue() > invested.get(largest)) {
                largest = entry.getKey();
            }
        }
        if (largest != null && totalInvested > 0) {
            // In the example above, the first player gets the remaining 1, so the shares of 4, 3
            // and 3 add up to the rake. With nothing invested, every share stays 0.
            shares.put(largest, shares.get(largest) + hand.getRake() - shared);
        }
        return shares;
    }

    public Hand getHand() {
        return hand;
    }

    public PokerNetwork getPokerNetwork() {
        return hand.getPokerNetwork();
    }

    public SeatPlayer[] getSeatPlayer() {
        return hand.getSeatPlayer();
    }

    public long getBigBlindAmount() {
        return hand.getBigBlindAmount();
    }

    /**
     * Null for a player without a seat in the hand.
     */
    public HandPlayerSummary getPlayerSummary(Player player) {
        return playerSummaries.get(player);
    }

    public List<HandPlayerSummary> getPlayerSummaries() {
        // A copy in the hand's seat order; changing it leaves the summary untouched.
        return new ArrayList<>(playerSummaries.values());
    }

    public long getTakeForPlayer(Player player) {
        // Recomputed on each call rather than read from the stored summaries.
        return new TakeCalculator(hand, player).getTakeForPlayer();
    }

    /**
     * Position.NULL for a player without a seat in the hand.
     */
    public Position findPlayerPosition(Player player) {
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            if (seatPlayer.getPlayer().equals(player)) {
                return seatPlayer.getPosition();
            }
        }
        return Position.NULL;
    }

    public Player findButtonPlayer() {
        return findPlayerAt(Position.BUTTON);
    }

    public Player findSmallBlindPlayer() {
        return findPlayerAt(Position.SMALL_BLIND);
    }

    private Player findPlayerAt(Position position) {
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            if (seatPlayer.getPosition() == position) {
                return seatPlayer.getPlayer();
            }
        }
        return null;
    }

    /**
     * The player who made the last preflop bet or raise, or null.
     */
    public Player findLastPreFlopRaiser() {
        PlayerAction last = lastAggression(getPreflopActions());
        return last == null ? null : last.getPlayer();
    }

    /**
     * True when preflop someone re-raised a raise.
     */
    public boolean preflopPotContainsThreeBet() {
        // Counts every positive preflop bet or raise. Blinds are not among these actions, so an
        // opening raise counts as one and a re-raise makes two.
        int raises = 0;
        for (PlayerAction action : getPreflopActions()) {
            if (isAggression(action)) {
                raises++;
            }
        }
        return raises >= 2;
    }

    /**
     * The blinds, antes and straddles.
     */
    public List<PlayerAction> getBlinds() {
        return hand.getBlindsAndAntes();
    }

    /**
     * The preflop betting, without the blinds and antes.
     */
    public List<PlayerAction> getPreflopActions() {
        return hand.getPreflopActions();
    }

    public List<PlayerAction> getFlopActions() {
        return hand.getFlopActions();
    }

    public List<PlayerAction> getTurnActions() {
        return hand.getTurnActions();
    }

    public List<PlayerAction> getRiverActions() {
        return hand.getRiverActions();
    }

    /**
     * The flop, turn and river actions in order.
     */
    public List<PlayerAction> getPostFlopActions() {
        List<PlayerAction> result = new ArrayList<>(getFlopActions());
        result.addAll(getTurnActions());
        result.addAll(getRiverActions());
        return result;
    }

    public List<PlayerAction> getAllActions() {
        return hand.getAllActions();
    }

    /**
     * True when every action on the street before the player's first one is a check; false when
     * the player does not act on it.
     */
    public static boolean allCheckedToPlayer(Player player, List<PlayerAction> streetActions) {
        for (PlayerAction action : streetActions) {
            // The player's own action is tested first, so a player who acts first on the street
            // counts as checked to.
            if (action.getPlayer().equals(player)) {
                return true;
            }
            if (action.getActionType() != PlayerActionType.CHECKS) {
                return false;
            }
        }
        return false;
    }

    /**
     * True when the first bet on the street is the player's.
     */
    public static boolean madeFirstStreetBet(Player player, List<PlayerAction> streetActions) {
        for (PlayerAction action : streetActions) {
            // Only a positive amount counts, so a returned uncalled bet is never the first bet.
            if (action.getActionType() == PlayerActionType.BETS && action.getAmount() > 0) {
                return action.getPlayer().equals(player);
            }
        }
        return false;
    }

    /**
     * True when the last bet or raise on the street is the player's.
     */
    public static boolean madeFinalStreetRaise(Player player, List<PlayerAction> streetActions) {
        PlayerAction last = lastAggression(streetActions);
        return last != null && last.getPlayer().equals(player);
    }

    private static PlayerAction lastAggression(List<PlayerAction> streetActions) {
        PlayerAction last = null;
        for (PlayerAction action : streetActions) {
            if (isAggression(action)) {
                last = action;
            }
        }
        return last;
    }

    /**
     * A bet or raise; a returned uncalled bet is a negative bet and does not count.
     */
    private static boolean isAggression(PlayerAction action) {
        return (action.getActionType() == PlayerActionType.BETS || action.getActionType() == PlayerActionType.RAISES_TO)
                && action.getAmount() > 0;
    }

    private Street findAllInStreet(Player player) {
        for (PlayerAction action : hand.getAllActions()) {
            // The earliest all-in action in hand order decides the street.
            if (action.isAllIn() && action.getPlayer().equals(player)) {
                return action.getStreet();
            }
        }
        return null;
    }

    private long totalCollected() {
        long total = 0;
        for (Result result : hand.getResultDeclarations()) {
            total += result.getAmount();
        }
        return total;
    }

    /**
     * The player's expected share of the pot with the board as it stood on the all-in street,
     * against the other players who did not fold; their unknown cards are dealt at random. 0 when
     * the player folded or is alone, the player's cards are unknown, or the game's hole cards are
     * not the evaluator's (two in Hold'em, four in Omaha).
     */
    private double calculateEquity(Player player, Street allInStreet) {
        Cards playerCards = hand.getCardsMap().get(player);
        List<Player> opponents = new ArrayList<>();
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            // Opponents are all seated players who are not sitting out and have no fold action,
            // whether or not their cards are known.
            if (!seatPlayer.isSittingOut() && !folded(seatPlayer.getPlayer()) && !seatPlayer.getPlayer().equals(player)) {
                opponents.add(seatPlayer.getPlayer());
            }
        }
        if (playerCards == null || folded(player) || opponents.isEmpty()) {
            return 0;
        }
        boolean holdem = hand.getGameType().getParentType() == GameParentType.HOLDEM;
        // Any game outside the Hold'em family is treated as four-card Omaha, so five- and six-card
        // hands return 0 at the size check.
        int holeCount = holdem ? 2 : 4;
        if (playerCards.size() != holeCount) {
            return 0;
        }
        List<ImmutableCardSet> knownOpponents = new ArrayList<>();
        for (Player opponent : opponents) {
            Cards cards = hand.getCardsMap().get(opponent);
            // Opponents without known cards are left out of this list but still counted in the
            // number of players below; known cards of the wrong size end the estimate with 0.
            if (cards != null) {
                if (cards.size() != holeCount) {
                    return 0;
                }
                knownOpponents.add(cards.getCardSet().toImmutableCardSet());
            }
        }
        Card[] board = boardBefore(allInStreet);
        PotOddsCalculator calculator = holdem ? new HoldEmPotOddsCalculator() : new OmahaPotOddsCalculator();
        // The player count is the opponents plus the player, e.g. two opponents make three.
        return calculator.doMonteCarloSimulation(new MonteCarloSimulationInput(opponents.size() + 1,
                playerCards.getCardSet().toImmutableCardSet(), Cards.getCardSet(board).toImmutableCardSet(),
                ImmutableList.copyOf(knownOpponents)));
    }

    /**
     * The board cards dealt before the betting on the street: none preflop, the flop, then the
     * turn, then the river.
     */
    private Card[] boardBefore(Street street) {
        // Any street after the turn, the river included, takes all five board cards.
        int count = street == Street.PREFLOP ? 0 : street == Street.FLOP ? 3 : street == Street.TURN ? 4 : 5;
        List<Card> board = new ArrayList<>(Arrays.asList(hand.getBoard()).subList(0, count));
        // Null entries are dropped, so the calculator gets only actual cards.
        board.removeIf(card -> card == null);
        return board.toArray(new Card[0]);
    }

    private boolean folded(Player player) {
        // A single fold action anywhere in the hand marks the player as folded.
        for (PlayerAction action : hand.getAllActions()) {
            if (action.getActionType() == PlayerActionType.FOLDS && action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }
}
