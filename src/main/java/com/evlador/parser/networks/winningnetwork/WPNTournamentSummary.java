/*
 * Holds one tournament's result as read from JSON, with no setters: every field is filled when the
 * object is read and is then only read through the getters. Most values come back as stored. The
 * hero's name is wrapped in a Winning Network Player, and the start date is parsed again on each
 * call. The per-player results are turned into the library's type one at a time by
 * WPNTournamentSummaryParser.convert.
 */
package com.evlador.parser.networks.winningnetwork;

import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import org.joda.time.DateTime;

import java.util.List;

/**
 * A Winning Poker Network tournament result, read from JSON by Gson with lower case names joined by
 * underscores, e.g.
 * <pre>
 * {"tournament_number": "123456", "buy_in_excluding_rake": 1000, "rake": 100, "player_count": 45,
 *  "prize_pool": 450.0, "hero": "Hero", "start_date": "2020-01-15T18:00:00Z", "currency": "USD",
 *  "game_type": "NO_LIMIT_TEXAS_HOLDEM", "description": "$10 + $1 NLH",
 *  "tournament_finishes_and_winnings": [{"player_name": "Hero", "position": 1, "winnings": 135.0}]}
 * </pre>
 * The buy-in and rake are in cents; the prize pool and the winnings in currency units.
 */
public class WPNTournamentSummary {

    private String tournamentNumber;
    /**
     * Dividing by 100 gives currency units, e.g. 1000 is 10.00; the rake below is kept the same
     * way.
     */
    private long buyInExcludingRake;
    private long rake;
    private int playerCount;
    private double prizePool;
    private String hero;
    private String startDate;
    private String currency;
    private GameType gameType;
    private String description;
    private List<PlayerResult> tournamentFinishesAndWinnings;

    /**
     * One player's finishing place and winnings.
     */
    public static class PlayerResult {
        String playerName;
        int position;
        double winnings;
    }

    public String getTournamentNumber() {
        return tournamentNumber;
    }

    public long getBuyInExcludingRake() {
        return buyInExcludingRake;
    }

    public long getRake() {
        return rake;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public double getPrizePool() {
        return prizePool;
    }

    public Player getHero() {
        // A new Player is made on each call; null when the JSON had no hero.
        return hero == null ? null : new Player(PokerNetwork.WINNING_NETWORK, hero);
    }

    public DateTime getStartDate() {
        // Parsed again on each call with Joda's ISO 8601 parser, which throws
        // IllegalArgumentException for text it cannot read; null when no date was given.
        return startDate == null ? null : DateTime.parse(startDate);
    }

    public String getCurrency() {
        return currency;
    }

    public GameType getGameType() {
        return gameType;
    }

    public String getDescription() {
        return description;
    }

    public List<PlayerResult> getTournamentFinishesAndWinnings() {
        return tournamentFinishesAndWinnings;
    }
}
