/*
 * Holds one hand's values, fixed at construction except brand, which is filled in later through
 * setBrand. Each getter returns its field unchanged, except getBigBlind, which works the blind out
 * from the two take fields, and isTournament, which tests tournamentId.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.Street;

import org.joda.time.DateTime;

/**
 * One hero hand as read by HandRowMapper: the result, the all-in equity figures and the flags
 * shown in hand lists and the all-in equity chart. Amounts are in cents.
 */
public class HandRecord {

    private final PokerNetwork network;
    private final int gameId;
    private final boolean playMoney;
    private final GameType gameType;
    private final DateTime date;
    private final long takeInCents;
    /**
     * The same take as takeInCents, measured in big blinds; getBigBlind relies on both describing
     * one amount with matching signs.
     */
    private final double takeInBigBlinds;
    private final Cards downCards;
    private final Cards boardCards;
    private final boolean star;
    private final Position position;
    private final Street allInStreet;
    private final double equityPercentage;
    private final long equityValueDiffInCents;
    private final boolean live;
    private final long rakePaidCents;
    /**
     * A negative value marks a hand outside any tournament; see isTournament.
     */
    private final int tournamentId;
    private final boolean runItTwice;
    private final String gameKey;
    private final boolean invalid;
    private final String invalidReason;
    /**
     * The only mutable field: it is not a constructor argument, so it stays null until setBrand is
     * called.
     */
    private String brand;

    /**
     * Stores each argument directly with no checks, so null references and any numeric values are
     * kept as given.
     */
    public HandRecord(PokerNetwork network, int gameId, boolean playMoney, GameType gameType, DateTime date,
                      long takeInCents, double takeInBigBlinds, Cards downCards, Cards boardCards, boolean star,
                      Position position, Street allInStreet, double equityPercentage, long equityValueDiffInCents,
                      boolean live, long rakePaidCents, int tournamentId, boolean runItTwice, String gameKey,
                      boolean invalid, String invalidReason) {
        this.network = network;
        this.gameId = gameId;
        this.playMoney = playMoney;
        this.gameType = gameType;
        this.date = date;
        this.takeInCents = takeInCents;
        this.takeInBigBlinds = takeInBigBlinds;
        this.downCards = downCards;
        this.boardCards = boardCards;
        this.star = star;
        this.position = position;
        this.allInStreet = allInStreet;
        this.equityPercentage = equityPercentage;
        this.equityValueDiffInCents = equityValueDiffInCents;
        this.live = live;
        this.rakePaidCents = rakePaidCents;
        this.tournamentId = tournamentId;
        this.runItTwice = runItTwice;
        this.gameKey = gameKey;
        this.invalid = invalid;
        this.invalidReason = invalidReason;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public int getGameId() {
        return gameId;
    }

    public boolean isPlayMoney() {
        return playMoney;
    }

    public GameType getGameType() {
        return gameType;
    }

    public DateTime getDate() {
        return date;
    }

    /** The hero's take in the hand, in cents. */
    public long getAmountWon() {
        return takeInCents;
    }

    public double getTakeInBigBlinds() {
        return takeInBigBlinds;
    }

    /**
     * The big blind in cents, worked back from the take in cents and in big blinds; 0 when the
     * hand broke even.
     */
    public double getBigBlind() {
        // Example: a take of -300 cents and -1.5 big blinds gives 200.0. The zero test keeps
        // double division from returning Infinity or NaN, though a take of 0 with a nonzero
        // big-blind figure still yields 0.
        return takeInBigBlinds == 0 ? 0 : takeInCents / takeInBigBlinds;
    }

    public Cards getDownCards() {
        return downCards;
    }

    public Cards getBoardCards() {
        return boardCards;
    }

    public boolean isStar() {
        return star;
    }

    public Position getPosition() {
        return position;
    }

    public Street getAllInStreet() {
        return allInStreet;
    }

    public double getEquityPercentage() {
        return equityPercentage;
    }

    /** All-in equity minus the actual result, in cents. */
    public long getEquityDifference() {
        return equityValueDiffInCents;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * Rake is stored in cents, like the other amounts.
     */
    public long getRakePaid() {
        return rakePaidCents;
    }

    public int getTournamentId() {
        return tournamentId;
    }

    public boolean isTournament() {
        // A tournamentId of 0 or above counts as a tournament; -1 or any other negative value
        // gives false.
        return tournamentId >= 0;
    }

    public boolean isRunItTwice() {
        return runItTwice;
    }

    public String getGameKey() {
        return gameKey;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public String getInvalidReason() {
        return invalidReason;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        // Can be called any number of times; the last value wins.
        this.brand = brand;
    }
}
