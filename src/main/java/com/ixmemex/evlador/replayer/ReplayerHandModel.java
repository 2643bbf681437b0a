/*
 * Turns a parsed hand into one flat, immutable list of replayer actions that the replay steps
 * through by index. The order is forced posts, preflop actions, a marker before each dealt street
 * followed by that street's actions, then one WINS entry per result. Antes become no action; they
 * are deducted from starting stacks and summed into anteTotal instead. Alongside the list it keeps
 * seat and stack maps and position labels. It answers index-based questions about visible hole
 * cards, the current street and the inputs for an equity simulation at that point.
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

/**
 * Data model for hand replay, converting Hand actions into replayer actions
 * and providing card/player lookup methods.
 */
public class ReplayerHandModel {
    private final Hand hand;
    private final HandSummary summary;
    private final List<ReplayerAction> actions;
    private final Map<Player, Long> stacks;
    private final Map<Integer, Player> playersBySeat;
    private final long anteTotal;
    /**
     * Holds a position label per player, filled once in the constructor from seat position, player
     * count and whether the small blind was paid.
     */
    private final Map<Player, String> positions = new HashMap<>();

    public ReplayerHandModel(Hand handData) {
        this.hand = Objects.requireNonNull(handData);
        this.summary = new HandSummary(handData);

        for (final SeatPlayer seatPlayer : handData.getSeatPlayer()) {
            final String positionLabel = PositionLabels.getPositionLabel(
                seatPlayer.getPosition(),
                handData.getPlayerCount(),
                handData.isSmallBlindPaid());
            positions.put(seatPlayer.getPlayer(), positionLabel);
        }

        // stacks starts at each seat's stack size and is then lowered by antes below, so
        // afterwards it holds post-ante stacks.
        stacks = new HashMap<>();
        playersBySeat = new HashMap<>();
        long anteAmount = 0;
        // Local player-to-seat lookup, used to stamp a seat number on each converted action.
        final Map<Player, Integer> seats = new HashMap<>();
        for (SeatPlayer seatPlayer : handData.getSeatPlayer()) {
            playersBySeat.put(seatPlayer.getSeatNumber(), seatPlayer.getPlayer());
            seats.put(seatPlayer.getPlayer(), seatPlayer.getSeatNumber());
            stacks.put(seatPlayer.getPlayer(), seatPlayer.getStackSize());
        }

        List<ReplayerAction> actionBuilder = new ArrayList<>();
        for (PlayerAction action : handData.getBlindsAndAntes()) {
            Player player = action.getPlayer();
            // Antes change only a stack and the running total; every other forced post becomes an
            // action.
            if (action.getActionType() == PlayerActionType.POSTS_ANTE) {
                long stack = stacks.get(player) - action.getAmount();
                stacks.put(player, stack);
                anteAmount += action.getAmount();
            } else {
                int seat = seats.get(player);
                // Action types map by enum constant name. Every parser action type reaching here
                // needs a ReplayerActionType of the same name, or valueOf throws
                // IllegalArgumentException.
                ReplayerActionType actionType = ReplayerActionType.valueOf(action.getActionType().name());
                actionBuilder.add(new ReplayerAction(seat, player.getName(), actionType, action.getAmount(), action.getStreet(), action.isAllIn(), action.isCapped()));
            }
        }
        this.anteTotal = anteAmount;
        for (PlayerAction action : handData.getPreflopActions()) {
            int seat = seats.get(action.getPlayer());
            ReplayerActionType actionType = ReplayerActionType.valueOf(action.getActionType().name());
            actionBuilder.add(new ReplayerAction(seat, action.getPlayer().getName(), actionType, action.getAmount(), action.getStreet(), action.isAllIn(), action.isCapped()));
        }
        // Street markers use seat 0 and a null player name, which is how the cursor and
        // hasShownCards tell them apart from player actions.
        if (handData.getFlop() != null) {
            actionBuilder.add(new ReplayerAction(0, null, ReplayerActionType.FLOP, 0, Street.FLOP, false, false));
        }
        for (PlayerAction action : handData.getFlopActions()) {
            int seat = seats.get(action.getPlayer());
            ReplayerActionType actionType = ReplayerActionType.valueOf(action.getActionType().name());
            actionBuilder.add(new ReplayerAction(seat, action.getPlayer().getName(), actionType, action.getAmount(), action.getStreet(), action.isAllIn(), action.isCapped()));
        }
        if (handData.getTurn() != null) {
            actionBuilder.add(new ReplayerAction(0, null, ReplayerActionType.TURN, 0, Street.TURN, false, false));
        }
        for (PlayerAction action : handData.getTurnActions()) {
            int seat = seats.get(action.getPlayer());
            ReplayerActionType actionType = ReplayerActionType.valueOf(action.getActionType().name());
            actionBuilder.add(new ReplayerAction(seat, action.getPlayer().getName(), actionType, action.getAmount(), action.getStreet(), action.isAllIn(), action.isCapped()));
        }
        if (handData.getRiver() != null) {
            actionBuilder.add(new ReplayerAction(0, null, ReplayerActionType.RIVER, 0, Street.RIVER, false, false));
        }
        for (PlayerAction action : handData.getRiverActions()) {
            int seat = seats.get(action.getPlayer());
            ReplayerActionType actionType = ReplayerActionType.valueOf(action.getActionType().name());
            // Of the betting streets, only river actions carry the parser's description text.
            String description = action.getDescription();
            actionBuilder.add(new ReplayerAction(seat, action.getPlayer().getName(), actionType, action.getAmount(), action.getStreet(), description, action.isAllIn(), action.isCapped()));
        }

        // Each result becomes a WINS action on POSTPLAY, which the cursor adds as winnings and
        // leaves out of bet totals.
        for (Result result : handData.getResultDeclarations()) {
            long amount = result.getAmount();
            Player player = result.getPlayer();
            int seatNum = seats.get(player);
            String description = result.getDescription();
            actionBuilder.add(new ReplayerAction(seatNum, player.getName(), ReplayerActionType.WINS, amount, Street.POSTPLAY, description, false, false));
        }
        // The immutable copy fixes the order and size that every index-based query relies on.
        this.actions = ImmutableList.copyOf(actionBuilder);
    }

    public HandSummary getSummary() {
        return summary;
    }

    public Map<Player, Long> getStacks() {
        return stacks;
    }

    public Map<Integer, Player> getPlayersBySeat() {
        return playersBySeat;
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
     * Get hole cards a player should show at a given action index.
     */
    public Card[] getHoleCards(Player player, int actionIndex) {
        // The hero's cards are returned at every index. Other players' cards appear only when the
        // always-show preference is on or they have already shown or mucked; null means hidden or
        // unknown.
        if (player.equals(getHand().getHero())) {
            final Cards cards = getHand().getCardsMap().get(player);
            return cards.getCards();
        }
        boolean showCards = Preferences.getBoolean(UserDefaults.SHOW_CARDS_ALWAYS_IN_REPLAYER)
                || hasShownCards(player, actionIndex);
        if (showCards) {
            final Cards cards = getHand().getCardsMap().get(player);
            return cards == null ? null : cards.getCards();
        }
        return null;
    }

    private boolean hasShownCards(Player player, int actionIndex) {
        final List<ReplayerAction> actions = getActions();
        for (int i = 0; i < actionIndex; i++) {
            final ReplayerAction action = actions.get(i);
            if (player.getName().equals(action.getPlayerName())) {
                // A MUCKS counts as revealing here, the same as SHOWS, and it takes effect once
                // that action lies before actionIndex.
                final EnumSet<ReplayerActionType> showOrMuck = EnumSet.of(ReplayerActionType.SHOWS, ReplayerActionType.MUCKS);
                if (showOrMuck.contains(action.getActionType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the visible hole cards of every seated player except hero, in seat-array order.
     * Hidden players are skipped, so the list can be shorter than the number of opponents.
     */
    public List<Cards> getOpponentHoleCards(int actionIndex, Player hero) {
        final SeatPlayer[] seatPlayers = getHand().getSeatPlayer();
        List<Cards> holeCards = new ArrayList<>();
        for (SeatPlayer seatPlayer : seatPlayers) {
            final Player player = seatPlayer.getPlayer();
            if (player.equals(hero)) {
                continue;
            }
            final Card[] shownCards = getHoleCards(player, actionIndex);
            if (shownCards == null) {
                continue;
            }
            holeCards.add(new Cards(shownCards));
        }
        return holeCards;
    }

    public Street getStreetAt(int actionIndex) {
        if (actionIndex == 0) {
            return Street.PREFLOP;
        }
        // Index n means n actions applied, so the street is that of action n-1.
        return getActions().get(actionIndex - 1).getStreet();
    }

    public MonteCarloSimulationInput buildSimulationInput(int actionIndex) {
        // Active players start at the seat count and drop by one for each FOLDS applied so far:
        // with 6 seats and two folds before the index, 4 remain.
        int playerCount = getSummary().getSeatPlayer().length;
        for (int i = 0; i < actionIndex; i++) {
            if (actions.get(i).getActionType()== ReplayerActionType.FOLDS) {
                playerCount -= 1;
            }
        }
        final Card[] heroHoleCards = getSummary().getHand().getHeroHoleCards();
        final Street street = getStreetAt(actionIndex);
        final Card[] flopCards = getHand().getFlop();
        final Cards boardCards;
        // The board follows the current street: three cards on the flop, four on the turn, five on
        // the river. Any other street, including preflop and POSTPLAY, gives an empty board.
        if (street == Street.FLOP) {
            boardCards = new Cards(flopCards);
        } else if (street == Street.TURN) {
            boardCards = new Cards(flopCards[0], flopCards[1], flopCards[2], getHand().getTurn());
        } else if (street == Street.RIVER) {
            boardCards = new Cards(flopCards[0], flopCards[1], flopCards[2], getHand().getTurn(), getHand().getRiver());
        } else {
            boardCards = new Cards();
        }

        final List<Cards> opponentsHoleCards = getOpponentHoleCards(actionIndex, getHand().getHero());

        Set<Card> sortedCards = new TreeSet<>();
        Collections.addAll(sortedCards, boardCards.getCards());
        Collections.addAll(sortedCards, heroHoleCards);
        for (Cards cards : opponentsHoleCards) {
            Collections.addAll(sortedCards, cards.getCards());
        }
        // Hero cards, board and each opponent's shown cards become immutable card sets for the
        // simulation input.
        final ImmutableCardSet newHeroHoleCards = Cards.getCardSet(heroHoleCards).toImmutableCardSet();
        final ImmutableCardSet board = boardCards.getCardSet().toImmutableCardSet();
        final ImmutableList<ImmutableCardSet> newOpponentsHoleCards = ImmutableList.copyOf(Cards.getCardSets(opponentsHoleCards));
        return new MonteCarloSimulationInput(playerCount, newHeroHoleCards, board, newOpponentsHoleCards);
    }
}
