/*
 * Immutable value holding everything read from one tournament summary: identifiers, buy-in and
 * rake, the entrant count, the hero's place, winnings and bounties, start time, currency, network,
 * game flags, the raw text and the per-player results. It is built once through a single
 * twenty-argument constructor and then only read through getters. Nothing is derived or checked
 * here, so totals such as buy-in plus rake, or winnings plus bounties, are left to callers.
 */
package com.evlador.parser.model;

import org.joda.time.DateTime;

import java.util.List;

/**
 * What a tournament summary tells about one tournament and the hero's result in it; money in
 * cents. Parsers create these.
 */
public class TournamentSummary {

    private final String tournamentNumber;
    private final long buyInExcludingRake;
    private final long rake;
    private final long heroTotalStake;
    /**
     * Plain ints; nothing ties heroPosition to totalEntrants or checks that it lies between 1 and
     * the entrant count.
     */
    private final int totalEntrants;
    private final int heroPosition;
    private final long heroWinningsExcludingBounties;
    private final long heroBountiesWon;
    private final Player hero;
    /**
     * A Joda-Time DateTime carrying its own time zone, stored as given.
     */
    private final DateTime startDate;
    private final String currency;
    private final PokerNetwork pokerNetwork;
    private final GameType gameType;
    private final String description;
    private final boolean zoomPoker;
    private final boolean playMoney;
    private final boolean fpp;
    private final String text;
    /**
     * The list reference is kept as passed, not copied, so changes made by the creator, or by a
     * caller through getPlayerResults, show in this summary.
     */
    private final List<TournamentPlayerResult> playerResults;
    private final long prizePool;

    /**
     * Many neighbouring parameters share a type (long, int, boolean, String), so a swapped pair
     * compiles without error; keep call sites in the declared order.
     */
    public TournamentSummary(String tournamentNumber, long buyInExcludingRake, long rake, long heroTotalStake,
                             int totalEntrants, int heroPosition, long heroWinningsExcludingBounties, long heroBountiesWon,
                             Player hero, DateTime startDate, String currency, PokerNetwork pokerNetwork, GameType gameType,
                             String description, boolean zoomPoker, boolean playMoney, boolean fpp, String text,
                             List<TournamentPlayerResult> playerResults, long prizePool) {
        this.tournamentNumber = tournamentNumber;
        this.buyInExcludingRake = buyInExcludingRake;
        this.rake = rake;
        this.heroTotalStake = heroTotalStake;
        this.totalEntrants = totalEntrants;
        this.heroPosition = heroPosition;
        this.heroWinningsExcludingBounties = heroWinningsExcludingBounties;
        this.heroBountiesWon = heroBountiesWon;
        this.hero = hero;
        this.startDate = startDate;
        this.currency = currency;
        this.pokerNetwork = pokerNetwork;
        this.gameType = gameType;
        this.description = description;
        this.zoomPoker = zoomPoker;
        this.playMoney = playMoney;
        this.fpp = fpp;
        this.text = text;
        this.playerResults = playerResults;
        this.prizePool = prizePool;
    }

    public String getTournamentNumber() {
        return tournamentNumber;
    }

    public long getBuyInExcludingRake() {
        return buyInExcludingRake;
    }

    /**
     * Returns the primitive field boxed as a Long, so the value is never null.
     */
    public Long getRake() {
        return rake;
    }

    public long getHeroTotalStake() {
        return heroTotalStake;
    }

    public int getTotalEntrants() {
        return totalEntrants;
    }

    public int getHeroPosition() {
        return heroPosition;
    }

    public long getHeroWinningsExcludingBounties() {
        return heroWinningsExcludingBounties;
    }

    public long getHeroBountiesWon() {
        return heroBountiesWon;
    }

    public Player getHero() {
        return hero;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public String getCurrency() {
        return currency;
    }

    public PokerNetwork getPokerNetwork() {
        return pokerNetwork;
    }

    public GameType getGameType() {
        return gameType;
    }

    public String getDescription() {
        return description;
    }

    public boolean isZoomPoker() {
        return zoomPoker;
    }

    public boolean isPlayMoney() {
        return playMoney;
    }

    public boolean isFpp() {
        return fpp;
    }

    /**
     * The summary's source text.
     */
    public String getText() {
        return text;
    }

    public List<TournamentPlayerResult> getPlayerResults() {
        return playerResults;
    }

    public long getPrizePool() {
        return prizePool;
    }
}
