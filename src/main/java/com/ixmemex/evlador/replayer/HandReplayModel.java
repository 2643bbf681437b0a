/*
 * Turns a parsed hand into a flat, immutable list of replay steps and answers questions about the
 * table at any step. The constructor first builds per-player position labels, seat lookups and
 * starting stacks. It then lists steps in this order: blinds, preflop actions, a FLOP marker, flop
 * actions, a TURN marker, turn actions, a RIVER marker, river actions, and one WINS step per
 * result. Antes get no step; they are taken off the stacks and summed instead. A stage n means the
 * first n steps have been applied, so stage 0 is before any step. Card visibility, the current
 * street and Monte Carlo input are all derived from that prefix.
 */
package com.ixmemex.evlador.replayer;

import com.ixmemex.evlador.potoddscalculator.MonteCarloSimulationInput;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.handenumerator.ImmutableCardSet;
import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.Result;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.Street;
import com.evlador.parser.summary.HandSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class HandReplayModel {

    private final Hand hand;
    private final HandSummary summary;
    private final List<ReplayerAction> actions;
    /**
     * Starting stack per player minus any ante posted; blinds and later bets are not subtracted
     * here. getRemainingStacks hands out this same map, and it can be changed.
     */
    private final Map<Player, Long> remainingStacks;
    private final Map<Integer, Player> seatPlayers;
    /**
     * Sum of every ante posted in the hand, kept because antes have no step of their own.
     */
    private final long anteTotal;
    /**
     * Label per player from seat position, player count and whether the small blind was paid.
     */
    private final Map<Player, String> positions = new HashMap<>();

    public HandReplayModel(Hand hand) {
        this.hand = Objects.requireNonNull(hand);
        summary = new HandSummary(hand);
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            String position = PositionLabels.getPositionLabel(seatPlayer.getPosition(), hand.getPlayerCount(), hand.isSmallBlindPaid());
            positions.put(seatPlayer.getPlayer(), position);
        }
        remainingStacks = new HashMap<>();
        seatPlayers = new HashMap<>();
        // Reverse lookup that gives each step its seat number; a player with no seat here would
        // make the int unboxing throw NullPointerException.
        Map<Player, Integer> playerSeats = new HashMap<>();
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            seatPlayers.put(seatPlayer.getSeatNumber(), seatPlayer.getPlayer());
            playerSeats.put(seatPlayer.getPlayer(), seatPlayer.getSeatNumber());
            remainingStacks.put(seatPlayer.getPlayer(), seatPlayer.getStackSize());
        }

        List<ReplayerAction> temp = new ArrayList<>();
        long anteTotal = 0;
        for (PlayerAction playerAction : hand.getBlindsAndAntes()) {
            Player player = playerAction.getPlayer();
            // Antes come straight off the stack, so a 1000 stack posting a 10 ante starts the
            // replay at 990.
            if (playerAction.getActionType() == PlayerActionType.POSTS_ANTE) {
                long stackSize = remainingStacks.get(player);
                stackSize -= playerAction.getAmount();
                getRemainingStacks().put(player, stackSize);
                anteTotal += playerAction.getAmount();
            }
            else {
                int seatNumber = playerSeats.get(player);
                // Parser action types map to replayer types by enum name, so each non-ante type
                // must have a same-named ReplayerActionType or valueOf throws
                // IllegalArgumentException.
                ReplayerActionType actionType = ReplayerActionType.valueOf(playerAction.getActionType().name());
                temp.add(new ReplayerAction(seatNumber, player.getName(), actionType, playerAction.getAmount(), playerAction.getStreet(), playerAction.isAllIn(), playerAction.isCapped()));
            }
        }
        this.anteTotal = anteTotal;

        for (PlayerAction playerAction : hand.getPreflopActions()) {
            int seatNumber = playerSeats.get(playerAction.getPlayer());
            ReplayerActionType actionType = ReplayerActionType.valueOf(playerAction.getActionType().name());
            temp.add(new ReplayerAction(seatNumber, playerAction.getPlayer().getName(), actionType, playerAction.getAmount(), playerAction.getStreet(), playerAction.isAllIn(), playerAction.isCapped()));
        }

        if (hand.getFlop() != null) {
            // Board markers use seat 0 and no player name; they mark the point where that street's
            // cards appear.
            temp.add(new ReplayerAction(0, null, ReplayerActionType.FLOP, 0, Street.FLOP, false, false));
        }

        for (PlayerAction playerAction : hand.getFlopActions()) {
            int seatNumber = playerSeats.get(playerAction.getPlayer());
            ReplayerActionType actionType = ReplayerActionType.valueOf(playerAction.getActionType().name());
            temp.add(new ReplayerAction(seatNumber, playerAction.getPlayer().getName(), actionType, playerAction.getAmount(), playerAction.getStreet(), playerAction.isAllIn(), playerAction.isCapped()));
        }

        if (hand.getTurn() != null) {
            temp.add(new ReplayerAction(0, null, ReplayerActionType.TURN, 0, Street.TURN, false, false));
        }

        for (PlayerAction playerAction : hand.getTurnActions()) {
            int seatNumber = playerSeats.get(playerAction.getPlayer());
            ReplayerActionType actionType = ReplayerActionType.valueOf(playerAction.getActionType().name());
            temp.add(new ReplayerAction(seatNumber, playerAction.getPlayer().getName(), actionType, playerAction.getAmount(), playerAction.getStreet(), playerAction.isAllIn(), playerAction.isCapped()));
        }

        if (hand.getRiver() != null) {
            temp.add(new ReplayerAction(0, null, ReplayerActionType.RIVER, 0, Street.RIVER, false, false));
        }

        for (PlayerAction playerAction : hand.getRiverActions()) {
            int seatNumber = playerSeats.get(playerAction.getPlayer());
            ReplayerActionType actionType = ReplayerActionType.valueOf(playerAction.getActionType().name());
            // Only river actions carry the parser's description as a step comment.
            String comment = playerAction.getDescription();
            temp.add(new ReplayerAction(seatNumber, playerAction.getPlayer().getName(), actionType, playerAction.getAmount(), playerAction.getStreet(), comment, playerAction.isAllIn(), playerAction.isCapped()));
        }

        for (Result result : hand.getResultDeclarations()) {
            long amount = result.getAmount();
            Player player = result.getPlayer();
            int seatNumber = playerSeats.get(player);
            String description = result.getDescription();
            // Each result becomes a POSTPLAY WINS step holding the amount won and its description.
            temp.add(new ReplayerAction(seatNumber, player.getName(), ReplayerActionType.WINS, amount, Street.POSTPLAY, description, false, false));
        }

        actions = ImmutableList.copyOf(temp);
    }

    public HandSummary getSummary() {
        return summary;
    }

    public Map<Player, Long> getRemainingStacks() {
        return remainingStacks;
    }

    public Map<Integer, Player> getSeatPlayers() {
        return seatPlayers;
    }

    public long getAnteTotal() {
        return anteTotal;
    }

    public Hand getHand() {
        return hand;
    }

    public List<ReplayerAction> getActions() {
        return actions;
    }

    public String getPosition(Player player) {
        return positions.get(player);
    }

    /**
     * Returns the hero's cards at every stage. Other players' cards are returned only if the
     * always-show preference is on or the player showed or mucked within the first stage steps.
     * Otherwise, or when no cards are recorded for the player, the result is null.
     */
    public Card[] getVisibleCards(Player player, int stage) {
        if (player.equals(getHand().getHero())) {
            return getHand().getCardsMap().get(player).getCards();
        }
        boolean shouldShow = Preferences.getBoolean(UserDefaults.SHOW_CARDS_ALWAYS_IN_REPLAYER) || wasShownBefore(player, stage);
        if (shouldShow) {
            Cards cards = getHand().getCardsMap().get(player);
            return cards == null ? null : cards.getCards();
        }
        else {
            return null;
        }
    }

    private boolean wasShownBefore(Player player, int stage) {
        // Scans only applied steps, indices 0 to stage-1, so a SHOWS at index 5 reveals cards from
        // stage 6 on.
        for (int i = 0; i < stage; i++) {
            ReplayerAction action = actions.get(i);
            if (player.getName().equals(action.getPlayerName()) && EnumSet.of(ReplayerActionType.SHOWS, ReplayerActionType.MUCKS).contains(action.getActionType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the visible hands of every seated player except heroPlayer; hidden hands are
     * skipped, so the list can be shorter than the number of opponents.
     */
    public List<Cards> getOpponentCards(int stage, Player heroPlayer) {
        SeatPlayer[] seatplayers = getHand().getSeatPlayer();
        List<Cards> opponentCards = new ArrayList<>();
        for (SeatPlayer seatPlayer : seatplayers) {
            Player player = seatPlayer.getPlayer();
            if (!player.equals(heroPlayer)) {
                Card[] cards = getVisibleCards(player, stage);
                if (cards != null) {
                    opponentCards.add(new Cards(cards));
                }
            }
        }
        return opponentCards;
    }

    public Street getStreetAt(int stage) {
        // Stage n reports the street of step n-1, the latest applied step; if index 4 is the FLOP
        // marker, stage 5 is FLOP.
        if (stage == 0) {
            return Street.PREFLOP;
        }
        else {
            ReplayerAction action = getActions().get(stage - 1);
            return action.getStreet();
        }
    }

    public MonteCarloSimulationInput toSimulationInput(int stage) {

        // Counts active players as all seated players minus one per fold among applied steps; 6
        // seats with two folds gives 4.
        int numberOfActivePlayers = getSummary().getSeatPlayer().length;
        for (int i = 0; i < stage; ++i) {
            ReplayerAction action = actions.get(i);
            if (action.getActionType() == ReplayerActionType.FOLDS) {
                numberOfActivePlayers--;
            }
        }

        Card[] myCards = getSummary().getHand().getHeroHoleCards();
        Street street = getStreetAt(stage);
        Card[] flop = getHand().getFlop();

        Cards board;
        // The board holds what is dealt by the current street, 3, 4 or 5 cards; any other street
        // gives an empty board.
        if (street == Street.FLOP) {
            board = new Cards(flop);
        }
        else if (street == Street.TURN) {
            board = new Cards(flop[0], flop[1], flop[2], getHand().getTurn());
        }
        else if (street == Street.RIVER) {
            board = new Cards(flop[0], flop[1], flop[2], getHand().getTurn(), getHand().getRiver());
        }
        else {
            board = new Cards();
        }

        List<Cards> opponentCardsList = getOpponentCards(stage, getHand().getHero());

        Set<Card> usedCards = new TreeSet<>();
        Collections.addAll(usedCards, board.getCards());
        Collections.addAll(usedCards, myCards);

        for (Cards villainCards : opponentCardsList) {
            Collections.addAll(usedCards, villainCards.getCards());
        }

        // The simulation input takes immutable card sets for the hero, the board and each known
        // opponent hand.
        ImmutableCardSet myCardSet = Cards.getCardSet(myCards).toImmutableCardSet();
        ImmutableCardSet boardCardSet = board.getCardSet().toImmutableCardSet();
        ImmutableList<ImmutableCardSet> opponentCardSets = ImmutableList.copyOf(Cards.getCardSets(opponentCardsList));

        return new MonteCarloSimulationInput(numberOfActivePlayers, myCardSet, boardCardSet, opponentCardSets);
    }

}
