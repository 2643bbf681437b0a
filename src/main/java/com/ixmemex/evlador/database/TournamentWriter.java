/*
 * Stores a parsed tournament summary in the Tournament table and copies its buy-in, entries and
 * prize pool into the per-hand and summary tables. save looks the tournament up by its number and
 * network id. It inserts a new row with a next sync attempt time when none exists, and otherwise
 * updates the existing row. It then replaces the stored summary text, recomputes the hero's total
 * won, and records the size, stake level, listed buy-in and network in the shared registries.
 * updateProperties patches winnings, ranking and buy-in from game properties.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.util.DateMath;
import com.ixmemex.evlador.util.TournamentSummaries;
import com.evlador.database.DatabaseTemplate;
import com.evlador.db.ObjectRowMapper;
import com.evlador.parser.model.GameProperties;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentSummary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import org.joda.time.DateTime;

public final class TournamentWriter extends HandRecorder {

    @Override
    protected Integer insertAndGetId(Hand hand) {
        return null;
    }

    public int save(TournamentSummary summary) {
        DatabaseTemplate factUpdateClause = buildFactUpdateClause();

        DateTime date = summary.getStartDate();

        // The hero's player row is found or created first, because its id goes into both the
        // insert and the update.
        int playerId = getOrInsertPlayer(summary.getHero(), factUpdateClause, date, true);

        String playerName = summary.getHero().getName();
        String tournamentNumber = summary.getTournamentNumber();
        int casinoId = summary.getPokerNetwork().getId();
        int gameTypeId = summary.getGameType().getId();
        Timestamp time = toTimestamp(date);
        int sessionId = SessionManager.getInstance().getSessionIdAt(date);
        // The date is split into the day, week, month, weekday and hour ids that are stored with
        // the row.
        int dayId = DateMath.dayNumber(date);
        int weekId = DateMath.weekNumber(date);
        int monthId = DateMath.monthNumber(date);
        int hourId = date.getHourOfDay();
        int weekday = DateMath.dayOfWeek(date);
        long heroWinnings = summary.getHeroWinningsExcludingBounties();
        long bounties = summary.getHeroBountiesWon();
        int ranking = summary.getHeroPosition();
        long buyIn = summary.getHeroTotalStake();
        int entries = summary.getTotalEntrants();
        long prizePool = summary.getPrizePool();
        String description = summary.getDescription();
        boolean isPlayMoney = summary.isPlayMoney();
        boolean isFpp = summary.isFpp();
        boolean isZoom = summary.isZoomPoker();
        // The listed buy-in is the price before rake plus the rake, and it is kept apart from
        // buyIn, which is the hero's total stake; for example, 1000 plus 100 in rake gives 1100.
        long descriptionBuyIn = summary.getBuyInExcludingRake() + summary.getRake();

        List<Integer> results = factUpdateClause.queryForList("SELECT tournamentid FROM Tournament WHERE tournamentNumber=? AND casinoid=?", new ObjectRowMapper(), tournamentNumber, casinoId);

        int tournamentId;
        if (results.isEmpty()) {
            final DateTime now = new DateTime();
            // The interval computed from ranking and entries sets how long to wait before the next
            // sync attempt.
            int next = TournamentSummaries.computePollingInterval(ranking, entries);

            DateTime tournamentStartTime;
            if (date == null) {
                tournamentStartTime = now.plusMinutes(next);
            }
            else {
                // A start more than six hours before now is retried at once. A later start waits
                // the interval, so a start 2 hours ago with a 30-minute interval gives a time 90
                // minutes ago.
                tournamentStartTime = new DateTime(date.getMillis());
                if (tournamentStartTime.isBefore(now.minusHours(6))) {
                    tournamentStartTime = now;
                }
                else {
                    tournamentStartTime = tournamentStartTime.plusMinutes(next);
                }
            }

            // Copied into a final local so that the statement lambda below can capture it.
            final DateTime nextAttemptTime = tournamentStartTime;
            // The statement asks for generated keys, and the key returned by the insert is used as
            // the new tournament id.
            tournamentId = factUpdateClause.insertAndGetKey("INSERT INTO Tournament (tournamentNumber, playerId, playerName, casinoid, gametypeid, startTime, endtime, sessionid, dayid, weekid, monthid, weekdayid, " +
                    "hourid, heroWinnings, heroBountiesWon, heroRanking, buyin, entries, prizePool, description, isplaymoney, iszoompoker,fpp,sharkScopeSyncNextAttemptTime,descriptionBuyin) VALUES " +
                    "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    (Connection connection) -> {
                        PreparedStatement statement = connection.prepareStatement("INSERT INTO Tournament (tournamentNumber, playerId, playerName, casinoid, gametypeid, startTime, endtime, sessionid, dayid, weekid, monthid, weekdayid, " +
                                "hourid, heroWinnings, heroBountiesWon, heroRanking, buyin, entries, prizePool, description, isplaymoney, iszoompoker,fpp,sharkScopeSyncNextAttemptTime,descriptionBuyin) VALUES " +
                                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
                        // Parameters are bound in column order with a running index. The one
                        // timestamp fills both startTime and endtime, so a new tournament starts
                        // with zero duration.
                        int i = 1;
                        statement.setString(i++, tournamentNumber);
                        statement.setInt(i++, playerId);
                        statement.setString(i++, playerName);
                        statement.setInt(i++, casinoId);
                        statement.setInt(i++, gameTypeId);
                        statement.setTimestamp(i++, time);
                        statement.setTimestamp(i++, time);
                        statement.setInt(i++, sessionId);
                        statement.setInt(i++, dayId);
                        statement.setInt(i++, weekId);
                        statement.setInt(i++, monthId);
                        statement.setInt(i++, weekday);
                        statement.setInt(i++, hourId);
                        statement.setLong(i++, heroWinnings); // heroWinnings
                        statement.setLong(i++, bounties); // heroBountiesWon
                        statement.setInt(i++, ranking); // heroRanking
                        statement.setLong(i++, buyIn); // buyIn
                        statement.setInt(i++, entries); // entries
                        statement.setLong(i++, prizePool); // prizePool
                        statement.setString(i++, description); // description
                        statement.setBoolean(i++, isPlayMoney); // isPlayMoney
                        statement.setBoolean(i++, isZoom); // isZoom
                        statement.setBoolean(i++, isFpp); // isFpp
                        statement.setTimestamp(i++, new Timestamp(nextAttemptTime.toDate().getTime()));
                        statement.setLong(i++, descriptionBuyIn);
                        return statement;
                    });
        }
        else {
            // The first match is used if several rows share this number and network.
            tournamentId = results.get(0);

            // Bounties from an earlier save are kept when this summary reports none, so a later
            // summary without bounty data does not reset them to zero.
            long existingBounties = factUpdateClause.queryForInt("select heroBountiesWon from tournament where tournamentNumber=? and casinoid=?", tournamentNumber, casinoId);
            long bountiesToSave;
            if (bounties > 0) {
                bountiesToSave = bounties;
            }
            else {
                bountiesToSave = existingBounties;
            }

            // The stored start time only moves earlier, because the CASE keeps the existing value
            // when it is already before the new one. Description, game type, end time and the next
            // sync time are not changed by this update.
            factUpdateClause.executeUpdate("UPDATE Tournament " +
                    " SET playerId=?, " +
                    " playerName=?, " +
                    " starttime = CASE WHEN starttime < ? THEN starttime ELSE ? END, " +
                    " sessionid=?, " +
                    " dayId=?, " +
                    " weekId=?, " +
                    " monthId=?, " +
                    " weekdayid=?, " +
                    " hourId=?, " +
                    " heroWinnings=?, " +
                    " heroBountiesWon=?, " +
                    " heroRanking=?, " +
                    " buyin=?, " +
                    " entries=?, " +
                    " prizePool=?, " +
                    " isplaymoney=?, " +
                    " iszoompoker=?, " +
                    " fpp=?, " +
                    " descriptionBuyIn=? " +
                    " WHERE tournamentNumber=? AND casinoid=?", playerId, playerName, time, time, sessionId, dayId, weekId, monthId, weekday, hourId, heroWinnings, bountiesToSave, ranking, buyIn, entries, prizePool, isPlayMoney, isZoom, isFpp, descriptionBuyIn, tournamentNumber, casinoId);
        }

        // These three tables hold copies of buy-in, listed buy-in, entries and prize pool, so
        // every row for this tournament is refreshed after both the insert and the update paths.
        factUpdateClause.executeUpdate("UPDATE TournamentPlayerHand SET buyin=?, descriptionBuyin=?, entries=?, prizePool=? WHERE tournamentid=?", buyIn, descriptionBuyIn, entries, prizePool, tournamentId);
        factUpdateClause.executeUpdate("UPDATE TournamentHeroHand SET buyin=?, descriptionBuyin=?, entries=?, prizePool=? WHERE tournamentid=?", buyIn, descriptionBuyIn, entries, prizePool, tournamentId);
        factUpdateClause.executeUpdate("UPDATE TournamentHeroSummary SET buyin=?, descriptionBuyin=?, entries=?, prizePool=? WHERE tournamentid=?", buyIn, descriptionBuyIn, entries, prizePool, tournamentId);
        // Deleting before inserting keeps a single summary text row per tournament id.
        factUpdateClause.executeUpdate("DELETE FROM TournamentSummaryText WHERE tournamentid=?", tournamentId);
        factUpdateClause.executeUpdate("INSERT INTO TournamentSummaryText (tournamentid, text) VALUES (?, ?)", tournamentId, summary.getText());
        // Run after the insert or update so that the total reflects the winnings and bounties just
        // written.
        factUpdateClause.executeUpdate("UPDATE tournament SET heroTotalWon = heroWinnings + heroBountiesWon WHERE tournamentid=?", tournamentId);

        // Registers the new size, stake level, listed buy-in and network in the shared registries
        // and caches, so they are known without a reload.
        TournamentSizeRegistry.getInstance().add(TournamentSize.of(entries));

        ChipType chipType = isPlayMoney ? ChipType.PLAY_MONEY : ChipType.CASH;
        // The cast keeps the low 32 bits of the long amount, and an amount of zero becomes
        // FREEROLL through BuyIn.of.
        StakeLevelCache.getInstance().addStakeLevel(chipType, BuyIn.of((int) buyIn));
        ChipEntryCache.getInstance().addEntry(chipType, BuyIn.of((int) descriptionBuyIn));
        PokerNetworkRegistry.getInstance().addNetwork(summary.getPokerNetwork());

        return tournamentId;
    }

    /**
     * Any missing property is written as null to its column, and the total won is then recomputed
     * from the stored winnings and bounties.
     */
    public void updateProperties(PokerNetwork network, String tournamentNumber, GameProperties properties) {
        DatabaseTemplate factUpdateClause = buildFactUpdateClause();

        int casinoId = network.getId();

        Long buyIn = getLongProperty(properties, GameProperties.Key.TOURNAMENT_BUY_IN);
        Long heroWinnings = getLongProperty(properties, GameProperties.Key.TOURNAMENT_HERO_AMOUNT_WON);
        Long heroRanking = getLongProperty(properties, GameProperties.Key.TOURNAMENT_HERO_POSITION);

        factUpdateClause.executeUpdate("UPDATE Tournament SET heroWinnings=?, heroRanking=?,  buyin=? WHERE tournamentNumber=? AND casinoid=?", heroWinnings, heroRanking, buyIn, tournamentNumber, casinoId);
        factUpdateClause.executeUpdate("UPDATE tournament SET heroTotalWon = heroWinnings + heroBountiesWon WHERE tournamentNumber=? AND casinoid=?", tournamentNumber, casinoId);
    }

    /**
     * A Long is returned as it is, and any other value is parsed from its text, so an Integer 5 or
     * the string "5" both give 5L; text that is not a whole number throws NumberFormatException.
     */
    private Long getLongProperty(GameProperties properties, GameProperties.Key key) {
        Object value = properties.get(key);
        if (value == null) {
            return null;
        }
        else if (value instanceof Long) {
            return (Long) value;
        }
        else {
            return Long.parseLong(value.toString());
        }
    }

    /**
     * Both methods get their query runner from the shared database service through this method.
     */
    private DatabaseTemplate buildFactUpdateClause() {
        return Services.getInstance().getDatabase().getQueryRunner();
    }

}
