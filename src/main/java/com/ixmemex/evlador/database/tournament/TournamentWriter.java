/*
 * Stores parsed tournament summaries and property updates in the Tournament table and keeps
 * dependent tables and caches in step with it. saveSummary first decides which player owns the
 * row: a hero identified by the summary, a matched player result, or the player already stored. It
 * then inserts a row with a first sync time, or updates the rows found by tournament number and
 * network id. After either path it pushes buy-in, entries and prize pool into the per-hand and
 * hero summary tables and replaces the stored summary text. It also recomputes heroTotalWon and
 * registers the size, stakes and network in the caches. updateTournamentProperties is a narrower
 * update of winnings, ranking and buy-in.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.database.PokerNetworkRegistry;
import com.ixmemex.evlador.database.BaseTable;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.model.StakeAmount;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.tournamentinfo.TournamentInfoStore;
import com.ixmemex.evlador.util.DateFormatter2;
import com.ixmemex.evlador.util.TournamentSummaries;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.ObjectRowMapper;
import com.evlador.parser.model.GameProperties;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentPlayerResult;
import com.evlador.parser.model.TournamentSummary;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public final class TournamentWriter extends BaseTable {

    /**
     * Uses the service's shared JdbcTemplate; the two-argument form lets a caller supply the
     * template to write through.
     */
    public int saveSummary(final TournamentSummary tournamentSummary) {
        return saveSummary(tournamentSummary, getDatabase());
    }

    public int saveSummary(final TournamentSummary tournamentSummary, final JdbcTemplate db) {
        final DateTime startTime = tournamentSummary.getStartDate();
        final String tournamentNumber = tournamentSummary.getTournamentNumber();
        final int pokerNetworkId = tournamentSummary.getPokerNetwork().getId();

        // Any stored owner is found by tournament number and network id; only the first row's id
        // and name are used later.
        final List<Object[]> existingHeroRows = db.queryForList(
                "SELECT playerId, playerName FROM Tournament WHERE tournamentNumber=? AND casinoid=?",
                (rs, rowNum) -> new Object[]{rs.getInt(1), rs.getString(2)},
                tournamentNumber, pokerNetworkId);
        final String existingHeroName = existingHeroRows.isEmpty() ? null : (String) existingHeroRows.get(0)[1];

        // Without a hero position in the summary, look for the hero among the player results.
        final TournamentPlayerResult tournamentPlayerHeroResult =
                tournamentSummary.getHeroPosition() > 0
                        ? null
                        : findHeroResult(tournamentSummary, existingHeroName, db);
        // True only when the summary gives no hero position and no player result matched by name.
        // It chooses both the fallback to the stored player and a NULL ranking.
        final boolean overrideHeroPositionWithTournamentPlayerPosition =
                tournamentSummary.getHeroPosition() <= 0 && tournamentPlayerHeroResult == null;

        // When nothing in this summary identifies the hero, keep the player already stored for the tournament.
        final int playerId;
        final String playerUsedName;
        // Both conditions are needed: with no stored row there is no player to keep, so the
        // summary's own hero is used instead.
        if (overrideHeroPositionWithTournamentPlayerPosition && !existingHeroRows.isEmpty()) {
            playerId = (Integer) existingHeroRows.get(0)[0];
            playerUsedName = existingHeroName;
        } else {
            final Player heroToAttribute;
            // A matched player result wins over the summary's hero, so the name found among the
            // results decides who owns the row.
            if (tournamentPlayerHeroResult != null) {
                heroToAttribute = tournamentPlayerHeroResult.getPlayer();
            }
            else {
                heroToAttribute = tournamentSummary.getHero();
            }
            playerId = findOrInsertPlayer(heroToAttribute, db, startTime, true);
            playerUsedName = heroToAttribute.getName();
        }
        final int gameTypeId = tournamentSummary.getGameType().getId();
        final Timestamp starttime = toTimestamp(startTime);
        // Session, day, week, month, weekday and hour ids are all taken from the start time so the
        // row can be grouped by period; getHourOfDay gives 0 to 23.
        final int sessionId = SessionManager.getInstance().getSessionIdAt(startTime);
        final int dayId = DateFormatter2.dayId(startTime);
        final int weekId = DateFormatter2.weekId(startTime);
        final int monthId = DateFormatter2.monthId(startTime);
        final int hourId = startTime.getHourOfDay();
        final int weekdayId = DateFormatter2.weekdayId(startTime);
        // prefer the matched player result's winnings when it has any
        final long heroWinnings = (tournamentPlayerHeroResult != null && tournamentPlayerHeroResult.getResult() > 0)
                ? tournamentPlayerHeroResult.getResult()
                : tournamentSummary.getHeroWinningsExcludingBounties();
        // Example: a matched result with 0 winnings falls back to the summary's winnings excluding
        // bounties.
        final long heroBountiesWon = tournamentSummary.getHeroBountiesWon();
        // heroRanking is NULL when no finishing position is known; the UPDATE below turns 0 back into NULL
        final Integer heroRanking = (tournamentPlayerHeroResult != null)
                ? Integer.valueOf(tournamentPlayerHeroResult.getPosition())
                : (overrideHeroPositionWithTournamentPlayerPosition ? null : tournamentSummary.getHeroPosition());
        final long buyin = tournamentSummary.getHeroTotalStake();
        final int entries = tournamentSummary.getTotalEntrants();
        final long prizePool = tournamentSummary.getPrizePool();
        final String description = tournamentSummary.getDescription();
        final boolean isplaymoney = tournamentSummary.isPlayMoney();
        final boolean fpp = tournamentSummary.isFpp();
        final boolean iszoompoker = tournamentSummary.isZoomPoker();
        // The description buy-in adds rake to the buy-in excluding rake, for example 1000 plus 100
        // gives 1100, and is stored apart from the hero's total stake.
        final long descriptionBuyIn = tournamentSummary.getBuyInExcludingRake() + tournamentSummary.getRake();

        // Whether any row already exists for this tournament number and network chooses between
        // the insert and update paths.
        final List<Integer> tournamentIds = db.queryForList("SELECT tournamentid FROM Tournament WHERE tournamentNumber=? AND casinoid=?",
                new ObjectRowMapper(), tournamentNumber, pokerNetworkId);
        int tournamentId;

        if (tournamentIds.isEmpty()) {
            final DateTime now = new DateTime();
            // An unknown ranking is passed as 0 to the polling interval calculation.
            final int syncDelayMinutes = TournamentSummaries.computePollingInterval(heroRanking == null ? 0 : heroRanking, entries);
            final DateTime nextSyncAttemptTime;
            if (startTime == null) {
                nextSyncAttemptTime = now.plusMinutes(syncDelayMinutes);
            }
            else {
                final DateTime start = new DateTime(startTime.getMillis());
                // a tournament that started more than 6 hours ago is due for syncing right away
                if (start.isBefore(now.minusHours(6))) {
                    nextSyncAttemptTime = now;
                }
                else {
                    // Example: a start of 10:00 with a 30-minute delay schedules 10:30, even when
                    // that time has already passed.
                    nextSyncAttemptTime = start.plusMinutes(syncDelayMinutes);
                }
            }
            tournamentId = db.updateAndGetKey("INSERT INTO Tournament (tournamentNumber, playerId, playerName, casinoid, gametypeid, startTime, endtime, sessionid, dayid, weekid, monthid, weekdayid, hourid, heroWinnings, heroBountiesWon, heroRanking, buyin, entries, prizePool, description, isplaymoney, iszoompoker,fpp,sharkScopeSyncNextAttemptTime,descriptionBuyin) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    connection -> {
                        // RETURN_GENERATED_KEYS lets the new tournamentid be read back as the
                        // method's result.
                        final PreparedStatement insertTournamentStatement = connection.prepareStatement("INSERT INTO Tournament (tournamentNumber, playerId, playerName, casinoid, gametypeid, startTime, endtime, sessionid, dayid, weekid, monthid, weekdayid, hourid, heroWinnings, heroBountiesWon, heroRanking, buyin, entries, prizePool, description, isplaymoney, iszoompoker,fpp,sharkScopeSyncNextAttemptTime,descriptionBuyin) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
                        insertTournamentStatement.setString(1, tournamentNumber);
                        insertTournamentStatement.setInt(2, playerId);
                        insertTournamentStatement.setString(3, playerUsedName);
                        insertTournamentStatement.setInt(4, pokerNetworkId);
                        insertTournamentStatement.setInt(5, gameTypeId);
                        insertTournamentStatement.setTimestamp(6, starttime);
                        // The end time starts equal to the start time; the update path never
                        // changes endtime.
                        insertTournamentStatement.setTimestamp(7, starttime);
                        insertTournamentStatement.setInt(8, sessionId);
                        insertTournamentStatement.setInt(9, dayId);
                        insertTournamentStatement.setInt(10, weekId);
                        insertTournamentStatement.setInt(11, monthId);
                        insertTournamentStatement.setInt(12, weekdayId);
                        insertTournamentStatement.setInt(13, hourId);
                        insertTournamentStatement.setLong(14, heroWinnings);
                        insertTournamentStatement.setLong(15, heroBountiesWon);
                        // setInt can't carry a null, so an unknown ranking is bound with setNull.
                        if (heroRanking == null) {
                            insertTournamentStatement.setNull(16, java.sql.Types.INTEGER);
                        }
                        else {
                            insertTournamentStatement.setInt(16, heroRanking);
                        }
                        insertTournamentStatement.setLong(17, buyin);
                        insertTournamentStatement.setInt(18, entries);
                        insertTournamentStatement.setLong(19, prizePool);
                        insertTournamentStatement.setString(20, description);
                        insertTournamentStatement.setBoolean(21, isplaymoney);
                        insertTournamentStatement.setBoolean(22, iszoompoker);
                        insertTournamentStatement.setBoolean(23, fpp);
                        insertTournamentStatement.setTimestamp(24, new Timestamp(nextSyncAttemptTime.toDate().getTime()));
                        insertTournamentStatement.setLong(25, descriptionBuyIn);
                        return insertTournamentStatement;
                    });
        }
        else {
            // The first id is returned, but the UPDATE below matches on tournament number and
            // network, so every row with that pair changes.
            tournamentId = tournamentIds.get(0);

            // keep the stored row when this summary reports a lower buy-in
            if (tournamentSummary.getPokerNetwork() == PokerNetwork.WINNING_NETWORK) {
                // Example: a stored buy-in of 1000 and a new one of 500 returns at once. Nothing
                // is updated, including the summary text, heroTotalWon and the caches.
                final long currentBuyIn = db.queryForList("SELECT buyin FROM Tournament WHERE tournamentid=?", (rs, rowNum) -> rs.getLong(1), tournamentId).get(0);
                if (buyin < currentBuyIn) {
                    return tournamentId;
                }
            }

            // keep the stored bounties when this summary reports none
            final long heroBountiesWonInSql = db.queryForObject("select heroBountiesWon from tournament where tournamentNumber=? and casinoid=?", Long.class, tournamentNumber, pokerNetworkId);
            // Example: no bounties in this summary and 300 stored keeps 300.
            final long heroBountiesWonForSql = heroBountiesWon > 0 ? heroBountiesWon : heroBountiesWonInSql;
            // The CASE keeps the earlier of the stored and new start times, for example 10:00
            // stored against 10:05 stays 10:00. Description, game type, end time and next sync
            // time are left as they were.
            db.executeUpdate("UPDATE Tournament " +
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
                    " heroRanking=NULLIF(CAST(? AS INTEGER), 0), " +
                    " buyin=?, " +
                    " entries=?, " +
                    " prizePool=?, " +
                    " isplaymoney=?, " +
                    " iszoompoker=?, " +
                    " fpp=?, " +
                    " descriptionBuyIn=? " +
                    " WHERE tournamentNumber=? AND casinoid=?",
                    playerId, playerUsedName, starttime, starttime, sessionId, dayId, weekId, monthId, weekdayId, hourId, heroWinnings, heroBountiesWonForSql, heroRanking == null ? 0 : heroRanking, buyin, entries, prizePool, isplaymoney, iszoompoker, fpp, descriptionBuyIn, tournamentNumber, pokerNetworkId);
        }

        // The same buy-in, description buy-in, entries and prize pool are copied to the hand and
        // summary tables for this tournament id.
        updateHandsSummary(db, tournamentId, buyin, descriptionBuyIn, entries, prizePool);
        // The delete before the insert keeps a single summary text row per tournament id when a
        // summary is saved again.
        db.executeUpdate("DELETE FROM TournamentSummaryText WHERE tournamentid=?", tournamentId);
        db.executeUpdate("INSERT INTO TournamentSummaryText (tournamentid, text) VALUES (?, ?)", tournamentId, tournamentSummary.getText());
        // Currency and rake are handed over as suppliers rather than as values.
        TournamentInfoStore.storeCurrency(tournamentId, tournamentSummary::getCurrency);
        TournamentInfoStore.storeRake(tournamentId, tournamentSummary::getRake);
        // Recomputed in SQL after the insert or update, so the total also counts bounties kept
        // from an earlier save.
        db.executeUpdate("UPDATE tournament SET heroTotalWon = heroWinnings + heroBountiesWon WHERE tournamentid=?", tournamentId);

        // The entry count is registered as a size in the TournamentCache2 singleton.
        TournamentCache2.getInstance().add(TournamentSize.of(entries));

        // The play-money flag chooses the chip type under which both stakes are registered.
        final ChipType chipType = isplaymoney ? ChipType.PLAY_MONEY : ChipType.CASH;
        // The stake caches take int amounts, so the long buy-ins are narrowed with a cast.
        TournamentCache.getInstance().addEntry(chipType, StakeAmount.of((int) buyin));
        SessionCache.getInstance().addEntry(chipType, StakeAmount.of((int) descriptionBuyIn));

        PokerNetworkRegistry.getInstance().addNetwork(tournamentSummary.getPokerNetwork());

        // The id is returned on both the insert and the update path.
        return tournamentId;
    }

    /**
     * Finds the player result that belongs to the hero by checking candidate names against the
     * summary's player results.
     */
    private static TournamentPlayerResult findHeroResult(final TournamentSummary tournamentSummary, final String existingHeroName, final JdbcTemplate db) {
        final List<TournamentPlayerResult> resultList = tournamentSummary.getPlayerResults();
        // With no player results there is nothing to match, so the caller falls back to the
        // summary's hero or the stored player.
        if (resultList == null || resultList.isEmpty()) {
            return null;
        }

        // Candidates: the name already stored for this tournament, then the network's hero accounts,
        // most recently seen first.
        List<String> candidateHeroNames = new ArrayList<>();
        if (existingHeroName != null) {
            candidateHeroNames.add(existingHeroName);
        }
        // Hero accounts are limited to the summary's network and ordered by lastSeen, so the most
        // recent account is tried first after the stored name.
        candidateHeroNames.addAll(db.queryForList("SELECT name FROM player WHERE casinoid=? AND hero=? ORDER BY lastSeen DESC",
                new ObjectRowMapper(), tournamentSummary.getPokerNetwork().getId(), true));

        // Candidate order decides the match: the stored name is tried against every result before
        // any hero account is.
        for (final String heroName : candidateHeroNames) {
            for (final TournamentPlayerResult playerResult : resultList) {
                // Only placed results, with a position above 0, can match, and names must match
                // exactly, case included.
                if (playerResult.getPosition() > 0 && playerResult.getPlayer().getName().equals(heroName)) {
                    return playerResult;
                }
            }
        }
        return null;
    }

    /**
     * Overwrites winnings, ranking and buy-in for every row with this tournament number and
     * network. A property that is absent binds SQL NULL for its column.
     */
    public void updateTournamentProperties(PokerNetwork pokerNetwork, String tournamentNumber, GameProperties tournamentProperties) {
        final JdbcTemplate database = getDatabase();
        final int pokerNetworkId = pokerNetwork.getId();

        final Long buyIn = getPropertyLong(tournamentProperties, GameProperties.Key.TOURNAMENT_BUY_IN);
        final Long heroAmountWon = getPropertyLong(tournamentProperties, GameProperties.Key.TOURNAMENT_HERO_AMOUNT_WON);
        final Long heroPosition = getPropertyLong(tournamentProperties, GameProperties.Key.TOURNAMENT_HERO_POSITION);

        database.executeUpdate("UPDATE Tournament " +
                        "SET heroWinnings=?, " +
                        "heroRanking=?, " +
                        " buyin=? " +
                        "WHERE tournamentNumber=? AND casinoid=?",
                heroAmountWon, heroPosition, buyIn, tournamentNumber, pokerNetworkId);
        // Recomputed after the first update; with NULL winnings the SQL sum gives NULL as well.
        database.executeUpdate("UPDATE tournament SET heroTotalWon = heroWinnings + heroBountiesWon WHERE tournamentNumber=? AND casinoid=?",
                tournamentNumber, pokerNetworkId);
    }

    /**
     * Long values are returned as they are, and any other value is parsed from its text, so an
     * Integer 3 becomes 3L. Text that isn't a number throws NumberFormatException.
     */
    private Long getPropertyLong(GameProperties tournamentProperties, GameProperties.Key key) {
        Object object = tournamentProperties.get(key);
        if (object == null) {
            return null;
        }
        else if (object instanceof Long) {
            return (Long) object;
        }
        else {
            return Long.parseLong(object.toString());
        }
    }

    @Override
    protected Integer computeHandId(Hand hand) {
        // No hand id is computed for this table.
        return null;
    }

    /**
     * Public and static so other code can push the same four values; each table is matched only by
     * tournamentid.
     */
    public static void updateHandsSummary(JdbcTemplate db, int tournamentId, long buyIn, long descriptionBuyIn, int entries, long prizePool) {
        db.executeUpdate("UPDATE TournamentPlayerHand SET buyin=?, descriptionBuyin=?, entries=?, prizePool=? WHERE tournamentid=?",
                buyIn, descriptionBuyIn, entries, prizePool, tournamentId);
        db.executeUpdate("UPDATE TournamentHeroHand SET buyin=?, descriptionBuyin=?, entries=?, prizePool=? WHERE tournamentid=?",
                buyIn, descriptionBuyIn, entries, prizePool, tournamentId);
        db.executeUpdate("UPDATE TournamentHeroSummary SET buyin=?, descriptionBuyin=?, entries=?, prizePool=? WHERE tournamentid=?",
                buyIn, descriptionBuyIn, entries, prizePool, tournamentId);
    }

    private JdbcTemplate getDatabase() {
        // The template comes from the service's database, the one used by the one-argument
        // saveSummary and by updateTournamentProperties.
        return Services.getInstance().getDatabase().getJdbcTemplate();
    }

}
