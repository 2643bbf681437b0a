/*
 * Holds everything parsed from one hand and derives views from it. getBlindsAndAntes and the
 * street getters filter the single action list, getBoard pads the board to five slots, and the
 * seat lookups scan seatPlayers. assignPositions reads the seats, the button seat and the actions,
 * so it runs again whenever any of the three is set, and positions are final only after the last
 * of those setters. setSeatPlayers and setActions copy their input; the other list setters keep
 * the caller's list.
 */
package com.evlador.parser.model;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One parsed hand. Parsers fill it through the setters; money is in cents (chips in tournaments).
 * Actions are kept in the order they happened, each with its street; the blinds, antes and
 * straddles are PREFLOP actions but are listed apart from the preflop betting.
 */
public class Hand {

    /**
     * The same set both gathers getBlindsAndAntes and is excluded from streetActions, so a post
     * never appears in both views.
     */
    private static final Set<PlayerActionType> POSTS = EnumSet.of(PlayerActionType.POSTS_SMALL_BLIND,
            PlayerActionType.POSTS_BIG_BLIND, PlayerActionType.POSTS_ANTE, PlayerActionType.POSTS_GIANT_BLIND,
            PlayerActionType.STRADDLES);

    private PokerNetwork pokerNetwork;
    private TableDeclaration tableDeclaration;
    private String tableName;
    /**
     * Defaults to ring games, so isTournament is false until a parser sets TOURNAMENTS.
     */
    private TableType tableType = TableType.RING_GAMES;
    private long handNumber;
    private DateTime startTime;
    private String handHistoryText;
    private String currency;
    private boolean playMoney;
    private boolean fastFold;
    private boolean sitNGo;
    private boolean runItTwice;
    /**
     * A Tournament with all null fields, so getTournament returns an object even in a ring game
     * unless replaced.
     */
    private Tournament tournament = new Tournament(null, null, null, null, null);
    private GameProperties properties = new GameProperties();
    private List<HandBountyInfo> bounties = new ArrayList<>();
    private Player hero;
    /**
     * Starts empty so the seat loops and assignPositions work before setSeatPlayers is called.
     */
    private SeatPlayer[] seatPlayers = new SeatPlayer[0];
    private int buttonSeatNumber;
    /**
     * Keeps players in the order setCards first saw them; a second setCards for the same player
     * replaces the cards but keeps that place.
     */
    private Map<Player, Cards> cardsMap = new LinkedHashMap<>();
    private Card[] flop;
    private Card turn;
    private Card river;
    private List<PlayerAction> actions = new ArrayList<>();
    private long rake;
    private long totalPotIncludingRake;
    private List<Result> resultDeclarations = new ArrayList<>();

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public void setPokerNetwork(PokerNetwork pokerNetwork) {
        this.pokerNetwork = pokerNetwork;
    }

    public TableDeclaration getTableDeclaration() {
        return tableDeclaration;
    }

    public void setTableDeclaration(TableDeclaration tableDeclaration) {
        this.tableDeclaration = tableDeclaration;
    }

    public GameType getGameType() {
        // Needs setTableDeclaration first; a null declaration makes this throw
        // NullPointerException, as does getBigBlindAmount.
        return tableDeclaration.getGameType();
    }

    public long getBigBlindAmount() {
        return tableDeclaration.getBigBlind();
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public TableType getTableType() {
        return tableType;
    }

    public void setTableType(TableType tableType) {
        this.tableType = tableType;
    }

    public boolean isTournament() {
        return tableType == TableType.TOURNAMENTS;
    }

    public long getHandNumber() {
        return handNumber;
    }

    public void setHandNumber(long handNumber) {
        this.handNumber = handNumber;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public String getHandHistoryText() {
        return handHistoryText;
    }

    public void setHandHistoryText(String handHistoryText) {
        this.handHistoryText = handHistoryText;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isPlayMoney() {
        return playMoney;
    }

    public void setPlayMoney(boolean playMoney) {
        this.playMoney = playMoney;
    }

    public boolean isFastFold() {
        return fastFold;
    }

    public void setFastFold(boolean fastFold) {
        this.fastFold = fastFold;
    }

    public boolean isSitNGo() {
        return sitNGo;
    }

    public void setSitNGo(boolean sitNGo) {
        this.sitNGo = sitNGo;
    }

    public boolean isRunItTwice() {
        return runItTwice;
    }

    public void setRunItTwice(boolean runItTwice) {
        this.runItTwice = runItTwice;
    }

    public Tournament getTournament() {
        return tournament;
    }

    public void setTournament(Tournament tournament) {
        this.tournament = tournament;
    }

    public GameProperties getProperties() {
        return properties;
    }

    public void setProperties(GameProperties properties) {
        this.properties = properties;
    }

    public List<HandBountyInfo> getBounties() {
        return bounties;
    }

    public void setBounties(List<HandBountyInfo> bounties) {
        this.bounties = bounties;
    }

    public Player getHero() {
        return hero;
    }

    public void setHero(Player hero) {
        this.hero = hero;
    }

    /**
     * Every seated player, those sitting out included, in seat order.
     */
    public SeatPlayer[] getSeatPlayer() {
        return seatPlayers;
    }

    public void setSeatPlayers(SeatPlayer... seatPlayers) {
        // Cloning lets the sort reorder seats without touching the caller's array; the SeatPlayer
        // objects are shared, and assignPositions writes positions onto them.
        this.seatPlayers = seatPlayers.clone();
        Arrays.sort(this.seatPlayers, Comparator.comparingInt(SeatPlayer::getSeatNumber));
        assignPositions();
    }

    public void setButtonSeatNumber(int buttonSeatNumber) {
        this.buttonSeatNumber = buttonSeatNumber;
        assignPositions();
    }

    /**
     * The players dealt in, i.e. not sitting out.
     */
    public int getPlayerCount() {
        int count = 0;
        for (SeatPlayer seatPlayer : seatPlayers) {
            if (!seatPlayer.isSittingOut()) {
                count++;
            }
        }
        return count;
    }

    public SeatPlayer findHeroSeat() {
        for (SeatPlayer seatPlayer : seatPlayers) {
            if (seatPlayer.getPlayer().equals(hero)) {
                return seatPlayer;
            }
        }
        return null;
    }

    /**
     * -1 when the hero has no seat.
     */
    public int findHeroSeatNumber() {
        return findSeatForPlayer(hero);
    }

    /**
     * -1 when the player has no seat.
     */
    public int findSeatForPlayer(Player player) {
        for (SeatPlayer seatPlayer : seatPlayers) {
            if (seatPlayer.getPlayer().equals(player)) {
                return seatPlayer.getSeatNumber();
            }
        }
        return -1;
    }

    /**
     * The TreeMap orders entries by seat number; two seats with one number keep only the later
     * player.
     */
    public Map<Integer, Player> getSeatPlayerMap() {
        Map<Integer, Player> result = new TreeMap<>();
        for (SeatPlayer seatPlayer : seatPlayers) {
            result.put(seatPlayer.getSeatNumber(), seatPlayer.getPlayer());
        }
        return result;
    }

    public List<Player> getPlayersInSeatOrder() {
        return new ArrayList<>(getSeatPlayerMap().values());
    }

    /**
     * The hole cards known for each player (the hero's, and those shown).
     */
    public Map<Player, Cards> getCardsMap() {
        return cardsMap;
    }

    public void setCards(Player player, Cards cards) {
        cardsMap.put(player, cards);
    }

    /**
     * Empty when the hero's cards are not known.
     */
    public Card[] getHeroHoleCards() {
        // A missing hero and a hero without cards both give an empty array, never null.
        Cards cards = hero == null ? null : cardsMap.get(hero);
        return cards == null ? new Card[0] : cards.getCards();
    }

    /**
     * Null before the flop is dealt.
     */
    public Card[] getFlop() {
        return flop;
    }

    public Card getTurn() {
        return turn;
    }

    public Card getRiver() {
        return river;
    }

    public void setBoard(Card[] flop, Card turn, Card river) {
        this.flop = flop;
        this.turn = turn;
        this.river = river;
    }

    /**
     * Always five slots: the flop, turn and river, null where not dealt.
     */
    public Card[] getBoard() {
        // A non-null flop must hold at least three cards, otherwise the index reads throw.
        return new Card[]{flop == null ? null : flop[0], flop == null ? null : flop[1], flop == null ? null : flop[2], turn, river};
    }

    public void setActions(List<PlayerAction> actions) {
        // Positions are worked out again because the small and big blind seats come from the
        // posting actions.
        this.actions = new ArrayList<>(actions);
        assignPositions();
    }

    public List<PlayerAction> getAllActions() {
        // Read-only, but it reflects later changes to the internal list.
        return Collections.unmodifiableList(actions);
    }

    public List<PlayerAction> getBlindsAndAntes() {
        List<PlayerAction> result = new ArrayList<>();
        for (PlayerAction action : actions) {
            if (POSTS.contains(action.getActionType())) {
                result.add(action);
            }
        }
        return result;
    }

    public List<PlayerAction> getPreflopActions() {
        return streetActions(Street.PREFLOP);
    }

    public List<PlayerAction> getFlopActions() {
        return streetActions(Street.FLOP);
    }

    public List<PlayerAction> getTurnActions() {
        return streetActions(Street.TURN);
    }

    public List<PlayerAction> getRiverActions() {
        return streetActions(Street.RIVER);
    }

    List<PlayerAction> streetActions(Street street) {
        List<PlayerAction> result = new ArrayList<>();
        for (PlayerAction action : actions) {
            // Posts carry the PREFLOP street, so leaving them out keeps getPreflopActions to the
            // betting alone.
            if (action.getStreet() == street && !POSTS.contains(action.getActionType())) {
                result.add(action);
            }
        }
        return result;
    }

    public boolean isSmallBlindPaid() {
        for (PlayerAction action : actions) {
            if (action.getActionType() == PlayerActionType.POSTS_SMALL_BLIND) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when more than one player dealt in is still in the hand after the last action.
     */
    public boolean wentToShowdown() {
        // Counts players dealt in who have no FOLDS action on any street; with three dealt in and
        // two folds the count is 1, giving false. Players sitting out never count.
        int notFolded = 0;
        for (SeatPlayer seatPlayer : seatPlayers) {
            if (!seatPlayer.isSittingOut() && !folded(seatPlayer.getPlayer())) {
                notFolded++;
            }
        }
        return notFolded > 1;
    }

    private boolean folded(Player player) {
        for (PlayerAction action : actions) {
            if (action.getActionType() == PlayerActionType.FOLDS && action.getPlayer().equals(player)) {
                return true;
            }
        }
        return false;
    }

    public long getRake() {
        return rake;
    }

    public void setRake(long rake) {
        this.rake = rake;
    }

    public long getTotalPotIncludingRake() {
        return totalPotIncludingRake;
    }

    public void setTotalPotIncludingRake(long totalPotIncludingRake) {
        this.totalPotIncludingRake = totalPotIncludingRake;
    }

    /**
     * What each player collected from the pot.
     */
    public List<Result> getResultDeclarations() {
        return resultDeclarations;
    }

    public void setResultDeclarations(List<Result> resultDeclarations) {
        this.resultDeclarations = resultDeclarations;
    }

    /**
     * Gives each seat its position: the button seat, the small and big blind posters, then the
     * players before the button, nearest first, CUT_OFF to CUT_OFF_MINUS_6. Heads-up the button
     * posts the small blind and stays BUTTON. Players sitting out, or beyond CUT_OFF_MINUS_6, get
     * NULL.
     */
    private void assignPositions() {
        // Every seat is reset to NULL first so positions from an earlier run do not survive.
        List<SeatPlayer> dealtIn = new ArrayList<>();
        for (SeatPlayer seatPlayer : seatPlayers) {
            seatPlayer.setPosition(Position.NULL);
            if (!seatPlayer.isSittingOut()) {
                dealtIn.add(seatPlayer);
            }
        }
        if (dealtIn.isEmpty()) {
            return;
        }
        // the button is the last dealt-in seat at or before the button seat, going round
        int button = dealtIn.size() - 1;
        // With dealt-in seats 2, 4, 7 and button seat 5 this picks index 1, seat 4; with button
        // seat 1 no seat is at or before it, so the default last index, seat 7, wraps round.
        for (int i = 0; i < dealtIn.size(); i++) {
            if (dealtIn.get(i).getSeatNumber() <= buttonSeatNumber) {
                button = i;
            }
        }
        // seats in acting order after the button: dealtIn[button + 1], ..., ending with the button
        List<SeatPlayer> order = new ArrayList<>();
        // With seats 2, 4, 7 and the button at index 1 this yields 7, 2, 4.
        for (int i = 1; i <= dealtIn.size(); i++) {
            order.add(dealtIn.get((button + i) % dealtIn.size()));
        }
        // Taking the button out leaves only the seats after it, in acting order, for the blinds
        // and the positions before the button.
        SeatPlayer buttonSeat = order.remove(order.size() - 1);
        buttonSeat.setPosition(Position.BUTTON);
        // The button is no longer a candidate, so heads-up a button that posts the small blind
        // stays BUTTON and no SMALL_BLIND is given; with seats 2 and 4 and the button at 4, seat 2
        // becomes the big blind.
        SeatPlayer smallBlind = poster(PlayerActionType.POSTS_SMALL_BLIND, order);
        if (smallBlind != null) {
            smallBlind.setPosition(Position.SMALL_BLIND);
            order.remove(smallBlind);
        }
        SeatPlayer bigBlind = poster(PlayerActionType.POSTS_BIG_BLIND, order);
        // When nobody who is left posted the big blind, the first seat after the button and small
        // blind is taken as big blind.
        if (bigBlind == null && !order.isEmpty()) {
            bigBlind = order.get(0);
        }
        if (bigBlind != null) {
            bigBlind.setPosition(Position.BIG_BLIND);
            order.remove(bigBlind);
        }
        int cutOffMinus = 0;
        // Walks back from the seat just before the button: it gets CUT_OFF, the one before it the
        // next constant after CUT_OFF, and so on for seven seats at most. Position must list six
        // constants straight after CUT_OFF in this order. With nine dealt in, six seats remain and
        // get CUT_OFF to the fifth after it.
        for (int i = order.size() - 1; i >= 0 && cutOffMinus <= 6; i--, cutOffMinus++) {
            order.get(i).setPosition(Position.values()[Position.CUT_OFF.ordinal() + cutOffMinus]);
        }
    }

    /**
     * Scans the actions in order and returns the first seat among the candidates that made an
     * action of this type; posts by seats already removed are skipped. Null when none match.
     */
    private SeatPlayer poster(PlayerActionType type, List<SeatPlayer> candidates) {
        for (PlayerAction action : actions) {
            if (action.getActionType() == type) {
                for (SeatPlayer seatPlayer : candidates) {
                    if (seatPlayer.getPlayer().equals(action.getPlayer())) {
                        return seatPlayer;
                    }
                }
            }
        }
        return null;
    }
}
