/*
 * Stores parsed tournament summaries in the Tournament table and its related tables. saveSummary
 * first works out the hero from a matched player result, from the summary itself, or from the row
 * already stored. It then derives the session and calendar ids from the start time and either
 * inserts a new row or updates the existing one, keyed by tournament number and network id. After
 * that it copies buy-in, entries and prize pool into the per-hand and hero summary tables,
 * replaces the summary text, recomputes heroTotalWon and feeds shared caches and the refresh
 * queue. updateHeroProperties is a narrower update driven by a hand's game properties.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.database.BaseTable;
import com.ixmemex.evlador.database.PokerNetworkRegistry;
import com.ixmemex.evlador.model.BuyIn;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.model.tournaments.TournamentSize;
import com.ixmemex.evlador.util.DateFormatter2;
import com.ixmemex.evlador.util.TournamentSummaries;
import com.ixmemex.evlador.currency.CurrencyRegistry;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.tournamentinfo.TournamentInfoStore;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Relies on findOrInsertPlayer and toTimestamp, which it inherits because they are not declared
 * here.
 */
public final class TournamentSummaryDao extends BaseTable {

    /**
     * Looks up the service-wide database's JDBC template again on each call. No template is held
     * in a field.
     */
    private JdbcTemplate assignmentList() {
        return Services.getInstance().getDatabase().getJdbcTemplate();
    }

    /**
     * Always returns null, because rows here describe tournaments rather than single hands.
     */
    @Override
    protected Integer computeHandId(Hand hand) {
        return null;
    }

    public int saveSummary(TournamentSummary summary) {
        return saveSummary(summary, assignmentList());
    }

    /**
     * Returns the tournamentid of the row that was inserted or updated. Each statement goes
     * separately through jdbc, so the steps share a transaction only if the template provides one.
     */
    public int saveSummary(TournamentSummary tournamentSummary, JdbcTemplate jdbc) {
        //
        // These are the fields that we need
        //
        DateTime startTime = tournamentSummary.getStartDate();
        String tournamentNumber = tournamentSummary.getTournamentNumber();

        int nPokerNetworkId = tournamentSummary.getPokerNetwork().getId();

        //
        // Pull HERO details from database
        //
        String sql = "SELECT playerId, playerName FROM Tournament WHERE tournamentNumber=? AND casinoid=?";
        // Reads the hero that an earlier save stored for this tournament. Only the first matching
        // row is used.
        List<Object[]> existingHeroDetails = jdbc.queryForList(
                sql,
                (rs, rowNum) -> new Object[]{rs.getInt(1), rs.getString(2)},
                tournamentNumber, nPokerNetworkId);
        String databaseHeroName = existingHeroDetails.isEmpty() ? null : (String) existingHeroDetails.get(0)[1];

        //
        // Attempt to find the hero result in the summary
        //
        TournamentPlayerResult foundHeroResult = tournamentSummary.getHeroPosition() > 0
                ? null
                : findHeroResult(tournamentSummary, databaseHeroName, jdbc);

        // The result search above runs only when the summary's hero position is 0 or less. The
        // hero then counts as found if the position is positive or a result was matched.
        boolean heroInSummary = tournamentSummary.getHeroPosition() > 0 || foundHeroResult != null;

        //
        // Extract hero name and player id
        //
        int heroPlayerId;
        String heroName;
        // If the summary carries no hero but a row already exists, the stored hero id and name are
        // kept. Otherwise the hero player is found or inserted.
        if (!heroInSummary && !existingHeroDetails.isEmpty()) {
            heroPlayerId = (Integer) existingHeroDetails.get(0)[0]; // playerId
            heroName = databaseHeroName;
        } else {
            // A matched result's player takes precedence over the summary's own hero.
            Player hero = foundHeroResult != null
                    ? foundHeroResult.getPlayer()
                    : tournamentSummary.getHero();
            heroPlayerId = findOrInsertPlayer(hero, jdbc, startTime, true);
            heroName = hero.getName();
        }

        int nGameTypeId = tournamentSummary.getGameType().getId();
        Timestamp timeStamp = toTimestamp(startTime);
        // The session is the one active at the tournament's start time.
        int nSessionId = SessionManager.getInstance().getSessionIdAt(startTime);

        int nDayId = DateFormatter2.dayId(startTime);
        int nWeekId = DateFormatter2.weekId(startTime);
        int nMonthId = DateFormatter2.monthId(startTime);
        int nHour = startTime.getHourOfDay();
        int nWeekDayId = DateFormatter2.weekdayId(startTime);
        // A matched result's amount is used only when it is positive. Zero or a loss falls back to
        // the summary's hero winnings without bounties.
        long nHeroWinningsInCents = foundHeroResult != null && foundHeroResult.getResult() > 0
                ? foundHeroResult.getResult()
                : tournamentSummary.getHeroWinningsExcludingBounties();
        long heroBountiesWon = tournamentSummary.getHeroBountiesWon();
        // The ranking comes from the matched result's position, else the summary's hero position,
        // else null. Null is written as SQL NULL on insert and sent as 0 on update, where NULLIF
        // turns it back into NULL.
        Integer heroRanking =
                (foundHeroResult != null) ? Integer.valueOf(foundHeroResult.getPosition()) : (heroInSummary ? Integer.valueOf(tournamentSummary.getHeroPosition()) : null);
        long nBuyInInCents = tournamentSummary.getHeroTotalStake();
        int nrOfEntriesInTournament = tournamentSummary.getTotalEntrants();
        long prizePool = tournamentSummary.getPrizePool();
        String description = tournamentSummary.getDescription();
        boolean isPlayMoney = tournamentSummary.isPlayMoney();
        boolean isFpp = tournamentSummary.isFpp();
        boolean isZoomPoker = tournamentSummary.isZoomPoker();

        // The description buy-in is the buy-in without rake plus the rake, e.g. 1000 + 100 gives
        // 1100.
        long descriptionBuyIn = tournamentSummary.getBuyInExcludingRake() + tournamentSummary.getRake();

        sql = "SELECT tournamentid FROM Tournament WHERE tournamentNumber=? AND casinoid=?";
        List<Integer> resultList = jdbc.queryForList(sql, new ObjectRowMapper(), tournamentNumber, nPokerNetworkId);
        int nTournamentId;
        // An empty result means no row exists yet for this tournament number and network, so one
        // is inserted.
        if (resultList.isEmpty()) {
            //insert this tournament
            sql = "INSERT INTO Tournament (tournamentNumber, playerId, playerName, casinoid, gametypeid, " +
                    "startTime, endtime, sessionid, dayid, weekid, monthid, weekdayid, hourid, heroWinnings, heroBountiesWon, heroRanking, " +
                    "buyin, entries, prizePool, description, isplaymoney, iszoompoker,fpp,sharkScopeSyncNextAttemptTime,descriptionBuyin) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // The statement lambda can only capture effectively final locals, so every value,
            // including the reassigned sql, is copied first.
            final String finalSql = sql;
            final String finalTournamentNumber = tournamentNumber;
            final int finalPlayerId = heroPlayerId;
            final String finalPlayerName = heroName;
            final int finalPokerNetworkId = nPokerNetworkId;
            final int finalGameTypeId = nGameTypeId;
            final Timestamp finalTimeStamp = timeStamp;
            final int finalSessionId = nSessionId;
            final int finalDayId = nDayId;
            final int finalWeekId = nWeekId;
            final int finalMonthId = nMonthId;
            final int finalWeekDayId = nWeekDayId;
            final int finalHour = nHour;
            final long finalHeroWinningsInCents = nHeroWinningsInCents;
            final long finalHeroBountiesWon = heroBountiesWon;
            final Integer finalHeroRanking = heroRanking;
            final long finalBuyInInCents = nBuyInInCents;
            final int finalEntries = nrOfEntriesInTournament;
            final long finalPrizePool = prizePool;
            final String finalDescription = description;
            final boolean finalIsPlayMoney = isPlayMoney;
            final boolean finalIsZoomPoker = isZoomPoker;
            final boolean finalIsFpp = isFpp;
            DateTime now = new DateTime();
            // The polling delay is derived from the hero's rank, with 0 when it is unknown, and
            // from the entry count.
            int delayMinutes = TournamentSummaries.computePollingInterval(heroRanking == null ? 0 : heroRanking, nrOfEntriesInTournament);
            DateTime sharkScopeSyncNextAttemptTime;
            if (startTime == null) {
                sharkScopeSyncNextAttemptTime = now.plusMinutes(delayMinutes);
            } else {
                // The next sync attempt is the start time plus the delay, unless the start lies
                // more than 6 hours before now. For example, a start at 15:00 with a 30-minute
                // delay gives 15:30, while a start at 10:00 seen at 17:00 is 7 hours old and gives
                // 17:00.
                sharkScopeSyncNextAttemptTime = new DateTime(startTime.getMillis());
                DateTime cutOffTimeAgo = now.minusHours(6);
                if (sharkScopeSyncNextAttemptTime.isBefore(cutOffTimeAgo)) {
                    //whoops a tourney that started more than 6 hours ago
                    sharkScopeSyncNextAttemptTime = now;
                } else {
                    sharkScopeSyncNextAttemptTime = sharkScopeSyncNextAttemptTime.plusMinutes(delayMinutes);
                }
            }
            final DateTime finalSharkScopeSyncNextAttemptTime = sharkScopeSyncNextAttemptTime;
            // updateAndGetKey runs the prepared insert and returns the generated tournamentid.
            // Parameters 6 and 7 both receive the start timestamp, so endtime begins equal to
            // starttime.
            nTournamentId = jdbc.updateAndGetKey(finalSql, con -> {
                try {
                    PreparedStatement pStmt = con.prepareStatement(finalSql, Statement.RETURN_GENERATED_KEYS);
                    pStmt.setString(1, finalTournamentNumber);
                    pStmt.setInt(2, finalPlayerId);
                    pStmt.setString(3, finalPlayerName);
                    pStmt.setInt(4, finalPokerNetworkId);
                    pStmt.setInt(5, finalGameTypeId);
                    pStmt.setTimestamp(6, finalTimeStamp);
                    pStmt.setTimestamp(7, finalTimeStamp);
                    pStmt.setInt(8, finalSessionId);
                    pStmt.setInt(9, finalDayId);
                    pStmt.setInt(10, finalWeekId);
                    pStmt.setInt(11, finalMonthId);
                    pStmt.setInt(12, finalWeekDayId);
                    pStmt.setInt(13, finalHour);
                    pStmt.setLong(14, finalHeroWinningsInCents);
                    pStmt.setLong(15, finalHeroBountiesWon);
                    if (finalHeroRanking == null) {
                        pStmt.setNull(16, Types.INTEGER);
                    } else {
                        pStmt.setInt(16, finalHeroRanking);
                    }
                    pStmt.setLong(17, finalBuyInInCents);
                    pStmt.setInt(18, finalEntries);
                    pStmt.setLong(19, finalPrizePool);
                    pStmt.setString(20, finalDescription);
                    pStmt.setBoolean(21, finalIsPlayMoney);
                    pStmt.setBoolean(22, finalIsZoomPoker);
                    pStmt.setBoolean(23, finalIsFpp);
                    pStmt.setTimestamp(24, new Timestamp(finalSharkScopeSyncNextAttemptTime.toDate().getTime()));
                    pStmt.setLong(25, descriptionBuyIn);
                    return pStmt;
                } catch (Throwable thrown) {
                    // rethrow lets any throwable, checked or not, leave the lambda unchanged and
                    // unwrapped.
                    throw rethrow(thrown);
                }
            });
        } else {
            // update this tournament
            nTournamentId = resultList.get(0);
            // A positive incoming bounty total replaces the stored one, while 0 keeps it. For
            // example, stored 500 with summary 0 stays 500.
            long heroBountiesWonFromDb = jdbc.queryForObject("select heroBountiesWon from tournament where tournamentNumber=? and casinoid=?", Long.class, tournamentNumber, nPokerNetworkId);
            long newHeroBountiesWon = heroBountiesWon > 0 ? heroBountiesWon : heroBountiesWonFromDb;
            // The CASE keeps the earlier of the stored and new start times. gametypeid,
            // description, endtime and the sync time are set only on insert and are left untouched
            // here.
            sql = "UPDATE Tournament  SET playerId=?,  playerName=?,  starttime = CASE WHEN starttime < ? THEN starttime ELSE ? END,  sessionid=?,  dayId=?,  weekId=?,  monthId=?,  weekdayid=?,  hourId=?,  heroWinnings=?,  heroBountiesWon=?,  heroRanking=NULLIF(CAST(? AS INTEGER), 0),  buyin=?,  entries=?,  prizePool=?,  isplaymoney=?,  iszoompoker=?,  fpp=?,  descriptionBuyIn=?  WHERE tournamentNumber=? AND casinoid=?";
            jdbc.executeUpdate(
                    sql,
                    heroPlayerId,
                    heroName,
                    timeStamp,
                    timeStamp,
                    nSessionId,
                    nDayId,
                    nWeekId,
                    nMonthId,
                    nWeekDayId,
                    nHour,
                    nHeroWinningsInCents,
                    newHeroBountiesWon,
                    heroRanking == null ? 0 : heroRanking,
                    nBuyInInCents,
                    nrOfEntriesInTournament,
                    prizePool,
                    isPlayMoney,
                    isZoomPoker,
                    isFpp,
                    descriptionBuyIn,
                    tournamentNumber,
                    nPokerNetworkId);
        }

        // Make sure the buy-in is properly updated.
        updateBuyInAndEntries(jdbc, nTournamentId, nBuyInInCents, descriptionBuyIn, nrOfEntriesInTournament, prizePool);

        // Update the text of the summary
        sql = "DELETE FROM TournamentSummaryText WHERE tournamentid=?";
        // The delete followed by the insert leaves only the new summary text for this tournament.
        jdbc.executeUpdate(sql, nTournamentId);
        sql = "INSERT INTO TournamentSummaryText (tournamentid, text) VALUES (?, ?)";
        jdbc.executeUpdate(sql, nTournamentId, tournamentSummary.getText());

        // Currency and rake are handed over as suppliers, so the summary is read only if those
        // stores call them.
        TournamentInfoStore.storeCurrency(nTournamentId, tournamentSummary::getCurrency);
        CurrencyRegistry.setRake(nTournamentId, tournamentSummary::getRake);

        // heroTotalWon is recomputed in SQL from the values now stored, e.g. 2000 winnings plus
        // 500 bounties gives 2500.
        sql = "UPDATE tournament SET heroTotalWon = heroWinnings + heroBountiesWon WHERE tournamentid=?";
        jdbc.executeUpdate(sql, nTournamentId);

        // Queues this tournament's size class for a later refresh. The queue's set drops repeats.
        TournamentRefreshQueue.getInstance().enqueue(TournamentSize.of(nrOfEntriesInTournament));

        ChipType chipType = isPlayMoney ?  ChipType.PLAY_MONEY : ChipType.CASH;
        // The chip type follows the play-money flag, and both buy-ins are narrowed to int before
        // they are cached.
        ChipListCache.getInstance().add(chipType, BuyIn.of((int) nBuyInInCents));
        ChipSetCache.getInstance().add(chipType, BuyIn.of((int) descriptionBuyIn));

        PokerNetworkRegistry.getInstance().addNetwork(tournamentSummary.getPokerNetwork());

        return nTournamentId;
    }

    /**
     * Attempt to find the hero result in the summary. First try and locate it using the player name associated with the
     * tournament in the DB. If that fails then attempt to locate it using the players that have been mapped to the
     * hero in the DB.
     *
     * @param summary        The parsed summary
     * @param databaseHeroName The name of the hero as stored in the database
     * @param jdbc		  JDBC Template
     * @return The hero result or null if not found.
     */
    private static TournamentPlayerResult findHeroResult(TournamentSummary summary, String databaseHeroName, JdbcTemplate jdbc) {
        // With no player results there is nothing to match, so the method returns null at once.
        List<TournamentPlayerResult> playerResults = summary.getPlayerResults();
        if (playerResults == null || playerResults.isEmpty()) {
            return null;
        }

        // Build a list of players from the database that are potentially associated with the hero.
        List<String> potentialHeros = new ArrayList<>();
        if (databaseHeroName != null) {
            potentialHeros.add(databaseHeroName);
        }
        // Candidate names are the stored hero name first, then every hero-flagged player of this
        // network, newest lastSeen first.
        potentialHeros.addAll(jdbc.queryForList(
                "SELECT name FROM player WHERE casinoid=? AND hero=? ORDER BY lastSeen DESC",
                new ObjectRowMapper(), summary.getPokerNetwork().getId(), true));

        // Try and find the result that corresponds to the list of players.
        for (String heroName : potentialHeros) {
            // Candidates are tried in order, so an earlier name wins even if a later one also
            // matches.
            for (TournamentPlayerResult playerResult : playerResults) {
                // Only results with a positive position count, and names must be exactly equal,
                // case included.
                if (playerResult.getPosition() > 0 && playerResult.getPlayer().getName().equals(heroName)) {
                    return playerResult;
                }
            }
        }

        // Failed to locate the result.
        return null;
    }

    /**
     * Overwrites winnings, ranking and buy-in for the tournament keyed by number and network, then
     * recomputes heroTotalWon. A property that is missing is passed as null rather than skipped.
     */
    public void updateHeroProperties(PokerNetwork network, String tournamentNumber, GameProperties gameProperties) {
        JdbcTemplate jdbc = assignmentList();
        int nPokerNetworkId = network.getId();

        Long buyIn = getLongProperty(gameProperties, GameProperties.Key.TOURNAMENT_BUY_IN);
        Long heroAmountWon = getLongProperty(gameProperties, GameProperties.Key.TOURNAMENT_HERO_AMOUNT_WON);
        Long heroRanking = getLongProperty(gameProperties, GameProperties.Key.TOURNAMENT_HERO_POSITION);
        String sql;

        sql =
                "UPDATE Tournament SET heroWinnings=?, heroRanking=?,  buyin=? WHERE " +
                        "tournamentNumber=? AND casinoid=?";

        // Parameter order matches the SET list: winnings, ranking, buy-in, then the two key
        // columns.
        jdbc.executeUpdate(sql, heroAmountWon, heroRanking, buyIn, tournamentNumber, nPokerNetworkId);
        sql = "UPDATE tournament SET heroTotalWon = heroWinnings + heroBountiesWon WHERE tournamentNumber=? AND casinoid=?";
        jdbc.executeUpdate(sql, tournamentNumber, nPokerNetworkId);
    }

    private Long getLongProperty(GameProperties gameProperties, GameProperties.Key key) {
        // A Long is returned as is, and any other value is parsed from its string form, so
        // non-numeric text throws NumberFormatException.
        Object object = gameProperties.get(key);
        if (object == null) {
            return null;
        } else if (object instanceof Long) {
            return (Long) object;
        } else {
            return Long.parseLong(object.toString());
        }
    }


    /**
     * Copies the tournament-level buy-in, description buy-in, entries and prize pool onto every
     * row of the three per-hand and hero tables for this tournament id. A table with no matching
     * rows is simply unchanged.
     */
    public static void updateBuyInAndEntries(JdbcTemplate jdbc, int nTournamentId, long buyIn, long descriptionBuyIn,  int nrOfEntriesInTournament, long prizePool) {
        String sql = "UPDATE TournamentPlayerHand SET buyin=?, descriptionBuyin=?, entries=?, prizePool=? WHERE tournamentid=?";
        jdbc.executeUpdate(sql, buyIn, descriptionBuyIn, nrOfEntriesInTournament, prizePool, nTournamentId);
        sql = "UPDATE TournamentHeroHand SET buyin=?, descriptionBuyin=?, entries=?, prizePool=? WHERE tournamentid=?";
        jdbc.executeUpdate(sql, buyIn, descriptionBuyIn,  nrOfEntriesInTournament, prizePool, nTournamentId);
        sql = "UPDATE TournamentHeroSummary SET buyin=?, descriptionBuyin=?, entries=?, prizePool=? WHERE tournamentid=?";
        jdbc.executeUpdate(sql, buyIn, descriptionBuyIn, nrOfEntriesInTournament, prizePool, nTournamentId);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
