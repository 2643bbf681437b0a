/*
 * Builds a Hand from calls that a network parser makes as it reads a hand's lines: stakes and
 * seats first, then posts, actions, board cards, showdown, collections, rake and total pot, and
 * build last. Each money action updates two running maps: the player's total on the current street
 * and the player's total in the whole hand. These maps drive the raise-by arithmetic, the all-in
 * detection and the uncalled-bet refunds made whenever a street closes. Names must be seated
 * before any action names them, since every action looks the seat up by name and throws otherwise.
 */
package com.evlador.parser.parsingsupport;

import com.evlador.parser.model.Card;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Rank;
import com.evlador.parser.model.Result;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.Street;
import com.evlador.parser.model.Suit;
import com.evlador.parser.model.TableDeclaration;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.parsingsupport.exceptions.ParserException;
import com.evlador.parser.util.CustomNumberParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects what the lines of one hand tell, in the order they tell it, and fills the Hand. It keeps
 * each player's total on the street, so raises can be given as "raise by" or "raise to", and finds
 * the all-ins and the uncalled bets a hand history leaves out. Amounts are in cents (chips times
 * 100 in tournaments).
 */
public class HandBuilder {

    /**
     * Games whose header stakes are the small and big bet rather than the blinds.
     */
    private static final EnumSet<GameType> FIXED_LIMIT = EnumSet.of(GameType.LIMIT_TEXAS_HOLDEM, GameType.LIMIT_OMAHA,
            GameType.HI_LO_LIMIT_OMAHA);

    private final PokerNetwork pokerNetwork;
    private final Hand hand = new Hand();
    /**
     * Keyed by the name as written in the text; a second seat line for the same name replaces the
     * first. Insertion order is kept, but build sorts by seat number.
     */
    private final Map<String, SeatPlayer> seats = new LinkedHashMap<>();
    private final List<PlayerAction> actions = new ArrayList<>();
    /**
     * What each player has put in on the current street, refunds subtracted; cleared when a new
     * street starts.
     */
    private final Map<Player, Long> streetTotals = new HashMap<>();
    /**
     * What each player has put in over the whole hand, antes and dead money included. It is summed
     * into the pot in build and compared with the starting stack to detect all-ins.
     */
    private final Map<Player, Long> invested = new HashMap<>();
    /**
     * Kept so that a collection line without its own description can take the one shown.
     */
    private final Map<Player, String> shownDescriptions = new HashMap<>();
    private final List<Result> collected = new ArrayList<>();
    private Street street = Street.PREFLOP;
    private int buttonSeat;
    private GameType gameType;
    private TableSize tableSize = TableSize.UNKNOWN;
    private long smallBlind;
    private long bigBlind;
    private long smallBet;
    private long bigBet;
    private long ante;
    private Card[] flop;
    private Card turn;
    private Card river;
    /**
     * Null until the text gives one; build then derives it.
     */
    private Long rake;
    private Long totalPot;

    public HandBuilder(PokerNetwork pokerNetwork, String text) {
        this.pokerNetwork = pokerNetwork;
        hand.setPokerNetwork(pokerNetwork);
        hand.setHandHistoryText(text);
    }

    /**
     * The hand, for the parser to set its table name, number, time, tournament and flags.
     */
    public Hand hand() {
        return hand;
    }

    public static long cents(String amount) {
        return CustomNumberParser.parse(amount);
    }

    public static Card card(String text) {
        // Once "10" becomes "T", a card must be exactly two characters, rank then suit, e.g. "10h"
        // becomes "Th"; anything else throws.
        String card = text.trim().replace("10", "T");
        Rank rank = card.length() == 2 ? Rank.valueOf(Character.toUpperCase(card.charAt(0))) : null;
        Suit suit = card.length() == 2 ? Suit.valueOf(Character.toLowerCase(card.charAt(1))) : null;
        if (rank == null || suit == null) {
            throw new ParserException("Not a card: " + text);
        }
        return Card.valueOf(rank, suit);
    }

    /**
     * Cards written with spaces, commas or brackets between them, e.g. "[Ah Kd]" or "[ Ah, Kd ]".
     */
    public static Card[] cardArray(String text) {
        List<Card> cards = new ArrayList<>();
        // A leading bracket yields an empty first token, e.g. "[Ah Kd]" splits into "", "Ah" and
        // "Kd", hence the empty check.
        for (String token : text.split("[\\s,\\[\\]]+")) {
            if (!token.isEmpty()) {
                cards.add(card(token));
            }
        }
        return cards.toArray(new Card[0]);
    }

    /**
     * The game and stakes as a header gives them: the blinds, or for fixed limit the small and big
     * bet (the blinds then being half the small bet and the small bet).
     */
    public void stakes(GameType gameType, TableSize tableSize, long first, long second) {
        this.gameType = gameType;
        this.tableSize = tableSize;
        // For example, fixed limit 200/400 gives blinds of 100/200 and bets of 200/400. No limit
        // 50/100 gives blinds of 50/100, a small bet of 100 and a big bet of 200.
        if (FIXED_LIMIT.contains(gameType)) {
            smallBlind = first / 2;
            bigBlind = first;
            smallBet = first;
            bigBet = second;
        } else {
            smallBlind = first;
            bigBlind = second;
            smallBet = second;
            bigBet = 2 * second;
        }
    }

    public long bigBlind() {
        return bigBlind;
    }

    public void seat(int seatNumber, String name, long stack, boolean sittingOut) {
        // The stack is the one the player starts the hand with; isAllIn later compares everything
        // invested against it.
        seats.put(name, new SeatPlayer(seatNumber, new Player(pokerNetwork, name), stack, sittingOut));
    }

    public void button(int seatNumber) {
        buttonSeat = seatNumber;
    }

    /**
     * The seated player whose name, followed by the separator, begins the line; the longest name
     * wins, so names that hold spaces or colons are found. Null when none does.
     */
    public String findPlayerName(String line, String separator) {
        String found = null;
        for (String name : seats.keySet()) {
            // E.g. with separator " " and seats "Bob" and "Bob Smith", the line "Bob Smith calls
            // 10" starts with both names, and the longer "Bob Smith" is returned.
            if (line.startsWith(name + separator) && (found == null || name.length() > found.length())) {
                found = name;
            }
        }
        return found;
    }

    public Player player(String name) {
        SeatPlayer seatPlayer = seats.get(name);
        if (seatPlayer == null) {
            throw new ParserException("Player without a seat: " + name);
        }
        return seatPlayer.getPlayer();
    }

    public void flop(Card[] cards) {
        if (cards.length != 3) {
            throw new ParserException("A flop of " + cards.length + " cards");
        }
        flop = cards;
        // newStreet refunds the previous street's uncalled bet while street still names that
        // street, so the refund is recorded where the bet was made.
        newStreet(Street.FLOP);
    }

    public void turn(Card card) {
        turn = card;
        newStreet(Street.TURN);
    }

    public void river(Card card) {
        river = card;
        newStreet(Street.RIVER);
    }

    /**
     * The showdown: actions after it are shows and mucks of the last street dealt.
     */
    public void showdown() {
        returnUncalledBet();
    }

    private void newStreet(Street next) {
        // This must run before the street changes and the totals are cleared, because the refund
        // is computed from this street's totals and recorded on this street.
        returnUncalledBet();
        street = next;
        streetTotals.clear();
    }

    /**
     * Small and big blinds, straddles and antes. A blind counts toward the player's total on the
     * street, an ante does not.
     */
    public void post(String name, PlayerActionType type, long amount, boolean allIn) {
        if (type == PlayerActionType.POSTS_ANTE) {
            // The largest ante posted becomes the table's ante.
            ante = Math.max(ante, amount);
            deadMoney(name, amount);
            return;
        }
        if (type == PlayerActionType.POSTS_SMALL_BLIND && FIXED_LIMIT.contains(gameType) && !allIn) {
            // the fixed-limit small blind is not always half the small bet
            smallBlind = amount;
        }
        // A blind is both the amount shown and the amount added, so a big blind of 100 sets the
        // player's street total to 100, and a later raise to 300 adds 200.
        add(name, type, amount, amount, allIn);
    }

    /**
     * Money put in that counts toward no street total, e.g. an ante or a dead small blind.
     */
    public void deadMoney(String name, long amount) {
        Player player = player(name);
        // Only the hand total grows, so dead money never enters raise arithmetic or uncalled-bet
        // refunds. It still joins the pot and can make the player all in once it reaches the
        // starting stack.
        invested.merge(player, amount, Long::sum);
        actions.add(new PlayerAction(player, PlayerActionType.POSTS_ANTE, amount, street, isAllIn(player, false), false, null));
    }

    public void fold(String name) {
        add(name, PlayerActionType.FOLDS, 0, 0, false);
    }

    public void check(String name) {
        add(name, PlayerActionType.CHECKS, 0, 0, false);
    }

    public void call(String name, long amount, boolean allIn) {
        add(name, PlayerActionType.CALLS, amount, amount, allIn);
    }

    public void bet(String name, long amount, boolean allIn) {
        add(name, PlayerActionType.BETS, amount, amount, allIn);
    }

    /**
     * A raise given as the player's new total on the street.
     */
    public void raiseTo(String name, long total, boolean allIn, boolean capped) {
        // E.g. a big blind of 100 raising to 300 adds 200; the action keeps 300 as its amount, and
        // 200 goes into both totals.
        long added = total - streetTotal(player(name));
        add(name, PlayerActionType.RAISES_TO, total, added, allIn, capped);
    }

    /**
     * A raise given as what the player puts in with it.
     */
    public void raiseBy(String name, long added, boolean allIn) {
        // E.g. a raise by 200 from a player with 100 already in becomes a raise to 300.
        raiseTo(name, streetTotal(player(name)) + added, allIn, false);
    }

    private long streetTotal(Player player) {
        return streetTotals.getOrDefault(player, 0L);
    }

    /**
     * A bet nobody called, given back: a bet with the negative amount.
     */
    public void uncalledBet(String name, long amount) {
        // The negative amount lowers both totals, so the pot in build leaves it out. It also
        // levels the street's totals, which stops returnUncalledBet from refunding the same bet
        // twice.
        add(name, PlayerActionType.BETS, -amount, -amount, false);
    }

    private void add(String name, PlayerActionType type, long amount, long added, boolean allIn) {
        add(name, type, amount, added, allIn, false);
    }

    private void add(String name, PlayerActionType type, long amount, long added, boolean allIn, boolean capped) {
        Player player = player(name);
        // Every money action passes through here, so streetTotals and invested stay in step; folds
        // and checks add 0.
        streetTotals.merge(player, added, Long::sum);
        invested.merge(player, added, Long::sum);
        // Only an action that adds money can be all in, so checks, folds and refunds never are,
        // even after the stack is spent.
        actions.add(new PlayerAction(player, type, amount, street, added > 0 && isAllIn(player, allIn), capped, null));
    }

    private boolean isAllIn(Player player, boolean allIn) {
        SeatPlayer seatPlayer = seats.get(player.getName());
        // The text's flag wins. Otherwise the player is all in when the hand total reaches the
        // starting stack, e.g. a stack of 1500 against antes and calls totalling 1500. A stack of
        // 0 is never detected this way; it counts only when flagged.
        return allIn || seatPlayer.getStackSize() > 0 && invested.getOrDefault(player, 0L) >= seatPlayer.getStackSize();
    }

    /**
     * Gives back what the street's biggest bettor put in beyond all others, unless the hand
     * history already did.
     */
    private void returnUncalledBet() {
        // Finds the highest street total and the next highest. A tie for highest leaves second
        // equal to highest, so nothing is refunded.
        Player top = null;
        long highest = 0;
        long second = 0;
        for (Map.Entry<Player, Long> entry : streetTotals.entrySet()) {
            if (entry.getValue() > highest) {
                second = highest;
                highest = entry.getValue();
                top = entry.getKey();
            } else if (entry.getValue() > second) {
                second = entry.getValue();
            }
        }
        // E.g. A bets 500 and B calls all in for 200, so 300 goes back to A. Preflop, a small
        // blind of 50 folding to a big blind of 100 gives 50 back to the big blind.
        if (top != null && highest > second) {
            uncalledBet(top.getName(), highest - second);
        }
    }

    /**
     * The player's hole cards, dealt to the hero or shown.
     */
    public void cards(String name, Card[] cards) {
        // A later call for the same player, e.g. a show after the hero's deal, sets the cards
        // again.
        hand.setCards(player(name), new Cards(cards));
    }

    public void hero(String name, Card[] cards) {
        hand.setHero(player(name));
        // An empty array marks the hero without touching any cards already known.
        if (cards.length > 0) {
            cards(name, cards);
        }
    }

    public void shows(String name, Card[] cards, String description) {
        Player player = player(name);
        cards(name, cards);
        if (description != null) {
            // Used by build to describe a collection line that gives no description of its own.
            shownDescriptions.put(player, description);
        }
        // Recorded on the current street, which after the showdown stays the last street dealt.
        actions.add(new PlayerAction(player, PlayerActionType.SHOWS, 0, street, false, false, description));
    }

    public void mucks(String name, Card[] cards) {
        if (cards.length > 0) {
            cards(name, cards);
        }
        actions.add(new PlayerAction(player(name), PlayerActionType.MUCKS, 0, street, false, false, null));
    }

    /**
     * What the player took from a pot. Negative amounts are paid back, e.g. for an insured pot.
     */
    public void collect(String name, long amount, String description) {
        collected.add(new Result(player(name), amount, description));
    }

    public void rake(long rake) {
        this.rake = rake;
    }

    public void totalPot(long totalPot) {
        this.totalPot = totalPot;
    }

    /**
     * Fills the hand. Without a total pot in the text, it is what the players put in; without a
     * rake, it is the pot less what was collected.
     */
    public Hand build() {
        // Both are needed: actions name seated players, and the table declaration needs the game.
        if (seats.isEmpty()) {
            throw new ParserException("No seats");
        }
        if (gameType == null) {
            throw new ParserException("No game and stakes");
        }
        // Refunds the last street's uncalled bet when no showdown or later street already did. It
        // runs before the pot is summed, so the refund is left out of the pot.
        returnUncalledBet();
        // The pot is everything invested, antes and dead money included, less refunds.
        long pot = 0;
        for (long amount : invested.values()) {
            pot += amount;
        }
        List<Result> results = new ArrayList<>();
        long collectedTotal = 0;
        for (Result result : collected) {
            // A collection with no description takes the player's shown hand, or empty text if the
            // player showed none.
            String description = result.getDescription() != null ? result.getDescription() : shownDescriptions.getOrDefault(result.getPlayer(), "");
            results.add(new Result(result.getPlayer(), result.getAmount(), description));
            collectedTotal += result.getAmount();
        }
        long totalPotIncludingRake = totalPot != null ? totalPot : pot;
        hand.setTableDeclaration(new TableDeclaration(gameType, tableSize, smallBlind, bigBlind, smallBet, bigBet, ante));
        hand.setSeatPlayers(seats.values().stream().sorted(Comparator.comparingInt(SeatPlayer::getSeatNumber)).toArray(SeatPlayer[]::new));
        hand.setButtonSeatNumber(buttonSeat);
        hand.setActions(actions);
        hand.setBoard(flop, turn, river);
        hand.setResultDeclarations(results);
        hand.setTotalPotIncludingRake(totalPotIncludingRake);
        // E.g. players put in 1000 and collect 950 with no rake line, so the rake is 50. If
        // collections exceed the pot, the rake is 0, not negative.
        hand.setRake(rake != null ? rake : Math.max(0, totalPotIncludingRake - collectedTotal));
        return hand;
    }
}
