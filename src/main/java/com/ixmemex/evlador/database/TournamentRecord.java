/*
 * Holds one tournament as read from the database, together with the hero's result, the player's id
 * and name, and the hand count. The constructor derives the duration from the start and end times
 * and builds a TournamentRank key from network, ranking, entries and buy-in; every other field is
 * stored as given. Identity is the database id alone, so two records with the same id are equal
 * even when their other fields differ.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.tournament2.TournamentRank;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class TournamentRecord {

    private final long id;
    /**
     * Null when the buy-in is not known; it is passed unchanged into the rank key.
     */
    private final Integer buyIn;
    private final PokerNetwork network;
    private final String description;
    private final int entries;
    private final GameType gameType;
    private final int heroRanking;
    private final int heroWinnings;
    private final int heroBounties;
    /**
     * Filled by the caller; TournamentRowMapper passes winnings plus bounties here.
     */
    private final int heroWinningsTotal;
    private final DateTime startTime;
    private final DateTime endTime;
    private final Duration duration;
    private final String tournamentNumber;
    private final boolean zoom;
    private final boolean playMoney;
    private final boolean fpp;
    private final int playerId;
    private final String playerName;
    /**
     * Always -1, because the constructor has no session parameter.
     */
    private final long sessionId;
    private final TournamentRank key;
    private final int hands;

    public TournamentRecord(long id, Integer buyIn, PokerNetwork network, String description, int entries, GameType gameType, int heroRanking, int heroWinnings, int heroBounties, int heroWinningsTotal, DateTime startTime, DateTime endTime, String tournamentNumber, boolean zoom, boolean isPlayMoney, boolean fpp, int playerId, String playerName, int hands) {
        this.id = id;
        this.buyIn = buyIn;
        this.network = network;
        this.description = description;
        this.entries = entries;
        this.gameType = gameType;
        this.heroRanking = heroRanking;
        this.heroWinnings = heroWinnings;
        this.heroBounties = heroBounties;
        this.heroWinningsTotal = heroWinningsTotal;
        this.startTime = startTime;
        this.endTime = endTime;
        // The duration is fixed here from the two times, so an end time that the row mapper
        // replaced with the start time gives a zero duration.
        this.duration = new Duration(startTime, endTime);
        this.tournamentNumber = tournamentNumber;
        this.playMoney = isPlayMoney;
        this.zoom = zoom;
        this.fpp = fpp;
        this.playerId = playerId;
        this.playerName = playerName;
        this.hands = hands;
        // Built from the same four values that the record exposes, so the key agrees with its
        // getters.
        key = new TournamentRank(network, heroRanking, entries, buyIn);
        this.sessionId = -1;
    }

    public long getId() {
        return id;
    }

    public Integer getBuyIn() {
        return buyIn;
    }

    public PokerNetwork getNetwork() {
        return network;
    }

    public String getDescription() {
        return description;
    }

    public int getEntries() {
        return entries;
    }

    public GameType getGameType() {
        return gameType;
    }

    public int getHeroRanking() {
        return heroRanking;
    }

    public int getHeroWinnings() {
        return heroWinnings;
    }

    public int getHeroBounties() {
        return heroBounties;
    }

    public int getHeroWinningsTotal() {
        return heroWinningsTotal;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public String getTournamentNumber() {
        return tournamentNumber;
    }

    public TournamentRank getKey() {
        return key;
    }

    @Override
    public String toString() {
        // Shows the tournament number rather than the database id.
        return tournamentNumber;
    }

    public boolean isZoom() {
        return zoom;
    }

    public boolean isPlayMoney() {
        return playMoney;
    }

    public boolean isFpp() {
        return fpp;
    }

    public int getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public long getSessionId() {
        return sessionId;
    }

    public DateTime getEndTime() {
        return endTime;
    }

    public Duration getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TournamentRecord that = (TournamentRecord) o;

        // Only the id is compared, matching hashCode, so records with equal ids also hash equally.
        return id == that.id;

    }

    @Override
    public int hashCode() {
        // XORs the upper and lower 32 bits of the id to fold the 64-bit value into an int.
        return (int) (id ^ (id >>> 32));
    }

    public int getHands() {
        return hands;
    }

    /** The record is read without the prize pool, so it is unknown: -1. */
    public long getPrizePool() {
        return -1;
    }
}
