/*
 * Captures one tournament correction as eight immutable values with no validation. They are the
 * network, the room's tournament number as a string, the buy-in, entries, hero winnings and
 * ranking, a note and the bounties won.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.model.PokerNetwork;

/**
 * A manual correction of a tournament, as written to the audit file. Money is in cents.
 */
public class TournamentEdit {

    private final PokerNetwork pokerNetwork;
    private final String tournamentNumber;
    /**
     * Money fields are int cents, so each holds at most Integer.MAX_VALUE, 2147483647 cents.
     */
    private final int buyIn;
    private final int entries;
    private final int heroWinnings;
    private final int heroRanking;
    private final String description;
    /**
     * Last constructor argument, after description; it is read through getBounties.
     */
    private final int bountiesWon;

    public TournamentEdit(PokerNetwork pokerNetwork, String tournamentNumber, int buyIn, int entries,
                          int heroWinnings, int heroRanking, String description, int bountiesWon) {
        this.pokerNetwork = pokerNetwork;
        this.tournamentNumber = tournamentNumber;
        this.buyIn = buyIn;
        this.entries = entries;
        this.heroWinnings = heroWinnings;
        this.heroRanking = heroRanking;
        this.description = description;
        this.bountiesWon = bountiesWon;
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public String getTournamentNumber() {
        return tournamentNumber;
    }

    public int getBuyIn() {
        return buyIn;
    }

    public int getEntries() {
        return entries;
    }

    public int getHeroWinnings() {
        return heroWinnings;
    }

    public int getHeroRanking() {
        return heroRanking;
    }

    public String getDescription() {
        return description;
    }

    public int getBounties() {
        return bountiesWon;
    }
}
