/*
 * Feeds one Winning Poker Network summary in its JSON form through
 * TournamentSummaries.parseWpnSummaries and checks each field of the resulting TournamentSummary,
 * including the change of the dollar fields to cents.
 */
package com.evlador.parser.networks.winningnetwork;

import com.evlador.parser.model.GameType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentSummary;
import com.ixmemex.evlador.util.TournamentSummaries;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WPNTournamentSummaryTest {

    @Test
    void summaryFromJson() {
        String json = "{\"tournament_number\": \"24681357\", \"buy_in_excluding_rake\": 1000, \"rake\": 100, \"player_count\": 45,"
                + " \"prize_pool\": 450.0, \"hero\": \"Hero\", \"start_date\": \"2020-01-15T18:00:00Z\", \"currency\": \"USD\","
                + " \"game_type\": \"NO_LIMIT_TEXAS_HOLDEM\", \"description\": \"$10 + $1 NL Hold'em\","
                + " \"tournament_finishes_and_winnings\": [{\"player_name\": \"Villain\", \"position\": 1, \"winnings\": 180.0},"
                + " {\"player_name\": \"Hero\", \"position\": 2, \"winnings\": 117.0}]}";

        List<TournamentSummary> summaries = TournamentSummaries.parseWpnSummaries(List.of(json));

        TournamentSummary summary = summaries.get(0);
        assertEquals("24681357", summary.getTournamentNumber());
        assertEquals(PokerNetwork.WINNING_NETWORK, summary.getPokerNetwork());
        // Buy-in and rake arrive already in cents, so 1000 plus 100 gives an 1100 stake.
        assertEquals(1100, summary.getHeroTotalStake());
        assertEquals(45, summary.getTotalEntrants());
        // Prize pool and winnings arrive in dollars and come out multiplied by 100: 450.0 becomes
        // 45000, and Hero's 117.0 becomes 11700.
        assertEquals(45000, summary.getPrizePool());
        assertEquals("Hero", summary.getHero().getName());
        // Hero's position and winnings come from the finishes entry whose player_name matches the
        // hero field.
        assertEquals(2, summary.getHeroPosition());
        assertEquals(11700, summary.getHeroWinningsExcludingBounties());
        assertEquals(GameType.NO_LIMIT_TEXAS_HOLDEM, summary.getGameType());
        // The start date ends in Z, so it reads back unchanged when shown in UTC.
        assertEquals("2020-01-15T18:00:00.000Z", summary.getStartDate().toDateTime(org.joda.time.DateTimeZone.UTC).toString());
        assertEquals("Villain", summary.getPlayerResults().get(0).getPlayer().getName());
    }
}
