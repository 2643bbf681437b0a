/*
 * Stores one parsed tournament hand in the database and refreshes the tournament-level totals that
 * the hand affects. insertAndGetId drives the whole flow: it skips hands already stored, resolves
 * the hero, tournament, table, stake level and hand row ids, then writes a player-hand row, down
 * cards and a HUD summary for each seat player, plus a hero-hand row and a hero summary for the
 * hero. It then stores the hero's bounties and recomputes hand count, bounty totals, start and end
 * times and the next sync time on the tournament row. Both summary tables are read-modify-write:
 * an existing row is read, this hand's numbers are added to it, and the sums are written back.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.cardencoding.IntCardCodec;
import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandPlayerFactSet;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.util.DateMath;
import com.ixmemex.evlador.util.TournamentSummaries;
import com.evlador.database.DatabaseTemplate;
import com.evlador.db.ObjectRowMapper;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameProperties;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.HandBountyInfo;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PlayerAction;
import com.evlador.parser.model.PlayerActionType;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.Street;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * Records parsed tournament hands (player hands, player and hero summaries, bounties, tournament totals)
 */

public final class TournamentHandRecorder extends HandRecorder {

  /**
   * Reads the tournament's stored buy-in so that every player-hand, hero-hand and hero-summary row
   * written for this hand carries the same value.
   */
  private Integer queryBuyIn(DatabaseTemplate db, long tournamentId) {
    return db.queryForMappedObject("select buyIn from Tournament where tournamentid = ?", new ObjectRowMapper<>(), tournamentId);
  }
  /**
   * Reads the tournament's stored entry count, which goes into the same rows as the buy-in.
   */
  private Integer queryEntries(DatabaseTemplate db, long tournamentId) {
    return db.queryForMappedObject("select entries from Tournament where tournamentid = ?", new ObjectRowMapper<>(), tournamentId);
  }


  /**
   * Returns null when the hand is already stored, so a caller can tell a duplicate from a new
   * hand; otherwise it returns the new hand id. The order of steps matters: the tournament row
   * must exist before buy-in and entries are read, and the hero-hand and bounty rows must be
   * written before the counts that sum them are recomputed.
   */
  @Override
  @SuppressWarnings("Duplicates")
  protected Integer insertAndGetId(Hand hand) {
    // Every statement in this flow goes through this one template, which is passed down to each
    // helper.
    DatabaseTemplate db = Services.getInstance().getDatabase().getQueryRunner();

    // The duplicate check runs before any write, so nothing is changed for a hand that was
    // recorded before.
    if (handExists(db, hand)) {
      return null;
    }

    // The hero is resolved first because its id becomes the tournament's playerid in
    // findOrCreateTournament and the heroid of every player-hand row.
    int heroId = getOrInsertPlayer(hand.getHero(), db, hand.getStartTime(), true);
    String heroName = hand.getHero().getName();
    int tournamentId = findOrCreateTournament(hand, heroId, heroName, db);

    Integer buyIn = queryBuyIn(db,tournamentId);
    Integer entries = queryEntries(db,tournamentId);

    int tableId = getOrInsertTable(hand, tournamentId, db);
    int stakeLevelId = getOrInsertStakeLevel(hand, db);
    int handId = insertHandRow(hand, db);
    // putIfAbsent keeps the id from the seat lookup when the hero is seated, and adds the hero
    // only when it is not.
    Map<Player, Integer> playerIdMap = recordSeatPlayers(hand.getSeatPlayer(), db, hand.getStartTime(), hand);
    playerIdMap.putIfAbsent(hand.getHero(), heroId);
    recordAllPlayers(hand, tournamentId, tableId, stakeLevelId, handId, playerIdMap, db, buyIn, entries);
    // Bounties must be stored before updateBountiesWon, because that method sums the
    // TOURNAMENTBOUNTYWON rows for the tournament.
    recordBounties(heroName, hand.getBounties(), handId, tournamentId, db);
    // Counts hero-hand rows, so it has to run after recordAllPlayers has inserted this hand's hero
    // row.
    updateHandCount(tournamentId, db);
    updateBountiesWon(tournamentId, db);
    // Only 888 Poker hands overwrite the tournament's game type with the hand's; other networks
    // keep the type set when the tournament row was created.
    if (hand.getPokerNetwork() == PokerNetwork._888_POKER) {
      updateGameType(tournamentId, hand, db);
    }
    // Both updates are fed the hand's start time, so starttime becomes the earliest and endtime
    // the latest hand start seen for the tournament.
    updateStartTime(tournamentId, hand, db);
    updateEndTime(tournamentId, hand, db);
    insertHandText(hand, db, handId);
    PokerNetworkRegistry.getInstance().addNetwork(hand.getPokerNetwork());
    // Runs after the hand count and bounty updates, so the polling interval is computed from the
    // tournament's current ranking and entries.
    updateSharkScopeSyncTime(tournamentId, db);

    // Tournament results are written only when the hand carries all three of hero position, hero
    // winnings and buy-in.
    if (hand.getProperties() != null) {
      final GameProperties gameProperties = hand.getProperties();
      if (gameProperties.get(GameProperties.Key.TOURNAMENT_HERO_POSITION) != null
          && gameProperties.get(GameProperties.Key.TOURNAMENT_HERO_AMOUNT_WON) != null
          && gameProperties.get(GameProperties.Key.TOURNAMENT_BUY_IN) != null) {
        // Any exception here is logged and swallowed, so a failed result update does not stop the
        // hand id from being returned.
        try {
          final TournamentWriter tournamentWriter = new TournamentWriter();
          tournamentWriter.updateProperties(
            hand.getPokerNetwork(),
            hand.getTournament().getTournamentNumber(),
            gameProperties
          );
          Log.info("Successfully updated tournament results from hand history file, "
              + "tournament #" + hand.getTournament().getTournamentNumber()
              + " with hand history id " + hand.getHandNumber()
              + ", hero position: " + gameProperties.get(GameProperties.Key.TOURNAMENT_HERO_POSITION)
              + ", hero winnings (cents): " + gameProperties.get(GameProperties.Key.TOURNAMENT_HERO_AMOUNT_WON));
        } catch (Exception e) {
          Log.error("Cannot update tournament hero results from hand history"
              + " with hand #" + hand.getHandNumber()
              + ", tournament #" + hand.getTournament().getTournamentNumber()
              + ", error: " + e.getMessage());
        }
      }
    }

    return handId;
  }

  /**
   * When the stored start time is earlier it is kept; otherwise the hand's time replaces it. For
   * example, a stored 20:00 and a hand at 19:30 give 19:30. A NULL starttime makes the comparison
   * unknown, so the ELSE branch stores the hand's time.
   */
  private void updateStartTime(int tournamentId, Hand hand, DatabaseTemplate db) {
    final String sql = "UPDATE tournament SET starttime = CASE WHEN starttime < ? THEN starttime ELSE ? END WHERE tournamentid = ?";
    final Timestamp startTime = toTimestamp(hand.getStartTime());
    db.executeUpdate(sql, startTime, startTime, tournamentId);
  }

  private void updateGameType(int tournamentId, Hand hand, DatabaseTemplate db) {
    final String sql = "UPDATE tournament SET gametypeid = ? WHERE tournamentid = ?";
    db.executeUpdate(sql, hand.getGameType().getId(), tournamentId);
  }

  /**
   * Mirrors updateStartTime, keeping the later value. The end time is the start time of the latest
   * hand, not the moment that hand finished.
   */
  private void updateEndTime(int tournamentId, Hand hand, DatabaseTemplate db) {
    final String sql = "UPDATE tournament SET endtime = CASE WHEN endtime > ? THEN endtime ELSE ? END WHERE tournamentid = ?";
    final Timestamp endTime = toTimestamp(hand.getStartTime());
    db.executeUpdate(sql, endTime, endTime, tournamentId);
  }

  /**
   * The next sync attempt is only ever moved later. The new candidate is now plus the polling
   * interval, for example now plus 30 minutes, and a stored time already past that is kept. A NULL
   * stored value falls to the ELSE branch and takes the candidate.
   */
  private void updateSharkScopeSyncTime(int tournamentId, DatabaseTemplate db) {
    final String sql = "UPDATE tournament SET sharkScopeSyncNextAttemptTime = CASE WHEN sharkScopeSyncNextAttemptTime > ? THEN sharkScopeSyncNextAttemptTime ELSE ? END WHERE tournamentid = ?";
    // Element 0 is passed as the ranking and element 1 as the entries, in that order.
    final int[] rankingAndEntries = TournamentQueries.getRankingAndEntries(tournamentId);
    int intervalInMinutes = TournamentSummaries.computePollingInterval(rankingAndEntries[0], rankingAndEntries[1]);
    final Timestamp nextAttemptTime = toTimestamp(new DateTime().plusMinutes(intervalInMinutes));
    db.executeUpdate(sql, nextAttemptTime, nextAttemptTime, tournamentId);
  }

  /**
   * Deleting this hand's bounty rows first keeps the method repeatable, so recording the same hand
   * twice does not double the hero's bounty total. Winners are matched to the hero by name, not by
   * Player equality, and each bounty must have a non-null winner.
   */
  private void recordBounties(String heroPlayerName, List<HandBountyInfo> bounties, int handId, int tournamentId, DatabaseTemplate db) {
    deleteBountyWon(tournamentId, handId, db);
    for (final HandBountyInfo handBountyInfo : bounties) {
      if (handBountyInfo.getBountyWinner().getName().equals(heroPlayerName)) {
        insertBountyWon(handBountyInfo, handId, tournamentId, db);
      }
    }
  }

  /**
   * Removes only the rows for this tournament and hand; bounty rows of other hands stay.
   */
  private void deleteBountyWon(int tournamentId, int handId, DatabaseTemplate db) {
    db.executeUpdate("DELETE FROM TOURNAMENTBOUNTYWON WHERE TOURNAMENTID=? AND GAMEID=?",
        tournamentId, handId);
  }

  private void insertBountyWon(HandBountyInfo handBountyInfo, int handId, int tournamentId, DatabaseTemplate db) {
    db.executeUpdate("INSERT INTO TOURNAMENTBOUNTYWON (TOURNAMENTID, GAMEID, BOUNTYAMOUNTWON) VALUES (?, ?, ?)",
        tournamentId, handId, handBountyInfo.getAmountWon());
  }

  /**
   * Recomputes the count from the hero-hand rows instead of adding one, so the stored value stays
   * right even if rows were added or removed some other way.
   */
  @SuppressWarnings("Duplicates")
  private void updateHandCount(int tournamentId, DatabaseTemplate db) {
    db.executeUpdate(
        "UPDATE tournament " +
            "SET hands = " +
            "(SELECT count(tournamentherohand.tournamentid) FROM tournamentherohand WHERE tournamentid=?) " +
            "WHERE tournamentid=?",
        tournamentId, tournamentId);
  }

  /**
   * COALESCE turns the sum of no rows into 0 instead of NULL. For example, bounties of 500 and 250
   * give heroBountiesWon 750.
   */
  @SuppressWarnings("Duplicates")
  private void updateBountiesWon(int tournamentId, DatabaseTemplate db) {
    db.executeUpdate(
        "UPDATE tournament " +
            "SET heroBountiesWon = " +
            "(SELECT COALESCE(sum(TournamentBountyWon.BOUNTYAMOUNTWON), 0) FROM TournamentBountyWon WHERE tournamentid=?) " +
            "WHERE tournamentid=?",
        tournamentId, tournamentId);
    // Must run after the first update so it uses the new bounty sum; with heroWinnings 1000 and
    // the 750 above, heroTotalWon becomes 1750.
    db.executeUpdate(
        "UPDATE tournament " +
            "SET heroTotalWon = heroWinnings + heroBountiesWon " +
            "WHERE tournamentid=?",
        tournamentId);
  }

  /**
   * Resolves each seat player to a database id, marking the hero through Player equality. If the
   * same player appears twice, the later put replaces the earlier id.
   */
  private Map<Player, Integer> recordSeatPlayers(SeatPlayer[] seatPlayers, DatabaseTemplate db, DateTime startTime, Hand hand) {
    Map<Player, Integer> playerIdMap = new HashMap<Player, Integer>();
    for (final SeatPlayer seatPlayer : seatPlayers) {
      boolean isHero = seatPlayer.getPlayer().equals(hand.getHero());
      playerIdMap.put(seatPlayer.getPlayer(), getOrInsertPlayer(seatPlayer.getPlayer(), db, startTime, isHero));
    }
    return playerIdMap;
  }

  /**
   * Builds the HandSummary once so all per-player writes share the same takes, blinds and
   * per-player summaries.
   */
  private void recordAllPlayers(Hand hand, Integer tournamentId, int tableId, int stakeLevelId,
                                int handId, Map<Player, Integer> playerIdMap,
                                DatabaseTemplate db, Integer buyIn, Integer entries) {
    final HandSummary handSummary = new HandSummary(hand);
    // The hero's id is in the map even when the hero is not among the seat players.
    int heroId = playerIdMap.get(hand.getHero());
    for (final SeatPlayer seatPlayer : hand.getSeatPlayer()) {
      // Each seat player's id is unboxed into recordPlayer's int parameter; every seat player is
      // in the map because recordSeatPlayers added them all.
      recordPlayer(seatPlayer, handSummary, handId, playerIdMap.get(seatPlayer.getPlayer()), hand, stakeLevelId, tournamentId, tableId, hand.getTableName(), buyIn, entries, heroId, db);
    }
  }

  /**
   * Computes the fact set once per player and hands it to every write. The hero-only rows are
   * chosen by comparing names, not by the Player equality used in recordSeatPlayers.
   */
  private void recordPlayer(SeatPlayer seatPlayer, HandSummary handSummary, int handId, int playerId,
                            Hand hand, int stakeLevelId, Integer tournamentId, int tableId, String tableName,
                            Integer buyIn, Integer entries, int heroId, DatabaseTemplate db) {
    final HandPlayerFactSet factSet = HandPlayerFactSet.calculate(handSummary.getPlayerSummary(seatPlayer.getPlayer()));
    insertPlayerHand(seatPlayer, handSummary, handId, playerId, hand, stakeLevelId, tournamentId, tableId, tableName, buyIn, entries, heroId, db, factSet);
    insertPlayerDownCards(seatPlayer, handSummary, playerId, hand, tableName, db, factSet);
    upsertHudSummary(seatPlayer, handSummary, playerId, hand, db, factSet);

    String seatPlayerName = seatPlayer.getPlayer().getName();

    if (hand.getHero().getName().equals(seatPlayerName)) {
      insertHeroHand(seatPlayer, handSummary, handId, playerId, hand, stakeLevelId, tournamentId, tableId, tableName, buyIn, entries, db, factSet);
      upsertHeroSummary(seatPlayer, handSummary, hand, tournamentId, buyIn, entries, db, factSet);
    }
  }

  /**
   * Keeps one running HUD row per player, play-money flag, fast-fold flag, table size and game
   * type. The key has no tournament, so a player's totals add up across all tournaments with those
   * settings.
   */
  private void upsertHudSummary(SeatPlayer seatPlayer, HandSummary handSummary, int playerId,
                                Hand hand, DatabaseTemplate db,
                                HandPlayerFactSet factSet) {
    int networkId = hand.getPokerNetwork().getId();
    String playerName = seatPlayer.getPlayer().getName();
    boolean isPlayMoney = hand.isPlayMoney();
    // The hand's fast-fold flag is what is stored in the iszoompoker column.
    boolean isOnline = hand.isFastFold();
    long takePlayer = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
    long effectiveBigBlind = effectiveBigBlind(hand, handSummary);
    // Take expressed in big blinds. For example, a take of 1500 with an effective big blind of 200
    // gives 7.5.
    float takeInBigBlinds = takePlayer / (float) effectiveBigBlind;
    HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
    int tableSize = hand.getTableDeclaration().getTableSize().maxPlayers();
    int gameTypeId = hand.getTableDeclaration().getGameType().getId();
    Timestamp startTime = toTimestamp(hand.getStartTime());
    boolean hasGoneToShowdown = factSet.hasFact(HandPlayerFact.WENT_TO_SHOWDOWN);
    long takeInCents = takePlayer;
    long takeInCentsAtShowdown = hasGoneToShowdown ? takePlayer : 0;
    long takeInCentsNoShowdown = !hasGoneToShowdown ? takePlayer : 0;

    // lastSeen is aliased to startTime so the same HandSummaryRowMapper can read both this table
    // and TournamentHeroSummary.
    Optional<HandSummaryRow> summaryExists =
        db.queryForOptional("select lastSeen as startTime, takeincents, showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " +
                getFactColumns() +
                " FROM TournamentPlayerHudSummary " +
                "WHERE playerid=? and isplaymoney=? and iszoompoker=? and tablesize=? and gametypeid=?",
            new HandSummaryRowMapper(), playerId, isPlayMoney, isOnline, tableSize, gameTypeId);
    if (summaryExists.isEmpty()) {
      String sql = "insert into TournamentPlayerHudSummary " +
          "(playerid, isplaymoney, iszoompoker, tablesize, gametypeid, playername, casinoid, lastSeen, takeincents," +
          "showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + getFactColumns() + ")  " +
          "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + StringUtils.repeat(", ?", getFactCount()) + ")";
      List<Object> values = new ArrayList<Object>();
      values.add(playerId);
      values.add(isPlayMoney);
      values.add(isOnline);
      values.add(tableSize);
      values.add(gameTypeId);
      values.add(playerName);
      values.add(networkId);
      values.add(startTime);
      values.add(takeInCents);
      values.add(takeInCentsAtShowdown);
      values.add(takeInCentsNoShowdown);
      values.add(takeInBigBlinds);
      values.add(0); // rakePaid
      // A new row starts each fact count at 1 or 0 from this single hand, in enum order, matching
      // the order of getFactColumns.
      for (final HandPlayerFact fact : HandPlayerFact.values()) {
        values.add(factSet.hasFact(fact) ? 1 : 0);
      }
      db.executeUpdate(sql, values.toArray());
    } else {
      String sql = "update TournamentPlayerHudSummary set " +
          "lastSeen=?, takeincents=?, showdowntakeInCents=?, nonshowdowntakeInCents=?, takeinbigblinds=?, rakePaid=?, " +
          getFactUpdateClause() + "where playerid=? and isplaymoney=? and iszoompoker=? and tablesize=? and gametypeid=?";
      HandSummaryRow summaryRow = summaryExists.get();

      Timestamp lastSeenTimestamp = summaryRow.getStartTime();
      // lastSeen only moves forward, so importing an older hand does not set it back.
      if (startTime.after(lastSeenTimestamp)) {
        lastSeenTimestamp = startTime;
      }

      // Adds this hand to the stored totals; for example, a stored take of 3000 and a take of -500
      // give 2500. Rake is added only when the player is not sitting out.
      List<Object> values = newList(
          lastSeenTimestamp,
          summaryRow.getTakeInCents() + takePlayer,
          summaryRow.getShowdownTakeInCents() + (hasGoneToShowdown ? takePlayer : 0),
          summaryRow.getNonShowdownTakeInCents() + (!hasGoneToShowdown ? takePlayer : 0),
          summaryRow.getTakeInBigBlinds() + takePlayer / (float) effectiveBigBlind,
          summaryRow.getRakePaid() + (seatPlayer.isSittingOut() ? 0L : playerSummary.getRakePaid())
      );
      // Each fact's new count comes from sumFactCount, in the same enum order as the SET list that
      // getFactUpdateClause builds.
      for (final HandPlayerFact fact : HandPlayerFact.values()) {
        values.add(sumFactCount(summaryRow, fact, factSet));
      }
      // where clause
      values.add(playerId);
      // These values must follow the order of the WHERE clause: playerid, play money, fast fold,
      // table size, game type.
      values.add(isPlayMoney);
      values.add(isOnline);
      values.add(tableSize);
      values.add(gameTypeId);
      db.executeUpdate(sql, values.toArray());
    }
  }

  /**
   * Writes the hero's own row for this hand: 35 listed values plus four packed fact longs fill the
   * 39 placeholders, so toPackedArray must return exactly four values. Take in big blinds here
   * divides by the hand summary's big blind amount directly, not by effectiveBigBlind.
   */
  @SuppressWarnings("Duplicates")
  private void insertHeroHand(SeatPlayer seatPlayer, HandSummary handSummary, int handId, int playerId, Hand hand,
                              int stakeLevelId, Integer tournamentId, int tableId, String tableName,
                              Integer buyIn, Integer entries,
                              DatabaseTemplate db, HandPlayerFactSet factSet) {
    HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
    Street allInStreetOrNull = playerSummary.getAllInStreet();
    long takePlayer = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
    DateTime dateTime = hand.getStartTime();
    // The session is looked up from the hand's start time, so hands are grouped into sessions by
    // when they were played.
    int sessionId = SessionManager.getInstance().getSessionIdAt(dateTime);
    int dayId = DateMath.dayNumber(dateTime);
    int monthId = DateMath.monthNumber(dateTime);
    int dayOfWeek = DateMath.dayOfWeek(dateTime);
    int weekId = DateMath.weekNumber(dateTime);
    int hourOfDay = dateTime.getHourOfDay();
    long[] facts = factSet.toPackedArray();
    // The seat player's hole cards are packed into one long; the hand type is derived from that
    // packed value and may be null, which is stored as SQL NULL.
    long downCardsPacked = LongCardCodec.encodeCards(hand.getCardsMap().get(seatPlayer.getPlayer()));
    HandType handType = HandType.getHandType(downCardsPacked);
    // Flop, turn and river are packed into one int for the board column.
    int boardPacked = IntCardCodec.encodeBoardCards(hand.getFlop(), hand.getTurn(), hand.getRiver());
    // Counts every entry of the seat array, whatever each player's status.
    int numberPlayersDealtIn = hand.getSeatPlayer().length;
    boolean hasGoneToShowdown = factSet.hasFact(HandPlayerFact.WENT_TO_SHOWDOWN);
    List<Object> values = newList(
        handId,
        sessionId,
        playerId,
        seatPlayer.getPlayer().getName(),
        seatPlayer.getSeatNumber(),
        stakeLevelId,
        seatPlayer.getPosition().getId(),
        tournamentId,
        buyIn,
        entries,
        hand.getPokerNetwork().getId(),
        hand.getTableDeclaration().getGameType().getId(),
        tableId,
        tableName,
        dayId,
        weekId,
        monthId,
        dayOfWeek,
        hourOfDay,
        hand.isPlayMoney(),
        hand.isFastFold(),
        toTimestamp(dateTime),
        hand.getTableDeclaration().getTableSize().maxPlayers(),
        takePlayer,
        hasGoneToShowdown ? takePlayer : 0,
        !hasGoneToShowdown ? takePlayer : 0,
        takePlayer / (float) handSummary.getBigBlindAmount(),
        downCardsPacked,
        boardPacked,
        handType == null ? null : handType.getId(),
        numberPlayersDealtIn,
        allInStreetOrNull == null ? 0 : allInStreetOrNull.getId(),
        playerSummary.getEquityPercentage(),
        playerSummary.getEquityValueDiffInCents(),
        0 // rakePaid
    );
    // The four packed fact longs go last, filling factspacked1 to factspacked4.
    for (Long fact : facts) {
      values.add(fact);
    }
    db.executeUpdate("INSERT INTO TournamentHeroHand (gameid, sessionid, playerid, playername, seatnumber, " +
            "stakelevelid, positionid, tournamentid, buyin, entries, casinoid, gametypeid, " +
            "tableid, tablename, dayid, weekid, monthid, weekdayid, hourid, isplaymoney, iszoompoker, startTime, tableSize, " +
            "takeInCents, showdowntakeInCents, nonshowdowntakeInCents, takeInBigBlinds, downcards, board, handTypeId, number_of_seated_players, " +
            "allInStreetId, equityPercentage, equityValueDiffInCents, rakePaid, " +
            "factspacked1, factspacked2, factspacked3, factspacked4) VALUES " +
            "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        values.toArray()
    );
  }

  /**
   * Writes one TournamentPlayerHand row for every seat player, the hero included. The row matches
   * the hero-hand row plus a heroid column, giving 36 values and four packed fact longs for 40
   * placeholders.
   */
  @SuppressWarnings("Duplicates")
  private void insertPlayerHand(SeatPlayer seatPlayer, HandSummary handSummary, int handId, int playerId,
                                Hand hand, int stakeLevelId, Integer tournamentId, int tableId, String tableName,
                                Integer buyIn, Integer entries, int heroId, DatabaseTemplate db,
                                HandPlayerFactSet factSet) {
    HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
    int networkId = hand.getPokerNetwork().getId();
    int positionId = seatPlayer.getPosition().getId();
    int gameTypeId = hand.getTableDeclaration().getGameType().getId();
    int seatNumber = seatPlayer.getSeatNumber();
    String playerName = seatPlayer.getPlayer().getName();
    DateTime dateTime = hand.getStartTime();
    int sessionId = SessionManager.getInstance().getSessionIdAt(dateTime);

    Street allInStreetOrNull = playerSummary.getAllInStreet();
    // 0 is stored when the player was never all-in; otherwise it is the id of the street where
    // they went all-in.
    int allInStreetId = allInStreetOrNull == null ? 0 : allInStreetOrNull.getId();
    double equityPercentage = playerSummary.getEquityPercentage();
    long equityValueDiffInCents = playerSummary.getEquityValueDiffInCents();

    boolean isPlayMoney = hand.isPlayMoney();
    boolean isOnline = hand.isFastFold();

    long takePlayer = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
    // Uses effectiveBigBlind, so a hand whose recorded big blind is not above the small blind is
    // measured against twice the small blind.
    float takeInBigBlinds = takePlayer / (float) effectiveBigBlind(hand, handSummary);
    int tableSize = hand.getTableDeclaration().getTableSize().maxPlayers();
    int numberPlayersDealtIn = hand.getSeatPlayer().length;
    Timestamp startTime = toTimestamp(dateTime);
    boolean hasGoneToShowdown = factSet.hasFact(HandPlayerFact.WENT_TO_SHOWDOWN);
    long takeInCents = takePlayer;
    long takeInCentsAtShowdown = hasGoneToShowdown ? takePlayer : 0;
    long takeInCentsNoShowdown = !hasGoneToShowdown ? takePlayer : 0;

    long downCardsPacked = LongCardCodec.encodeCards(hand.getCardsMap().get(seatPlayer.getPlayer()));
    int boardPacked = IntCardCodec.encodeBoardCards(hand.getFlop(), hand.getTurn(), hand.getRiver());
    HandType handType = HandType.getHandType(downCardsPacked);
    Integer handTypeId = handType == null ? null : handType.getId();

    int dayId = DateMath.dayNumber(dateTime);
    int monthId = DateMath.monthNumber(dateTime);
    int weekdayId = DateMath.dayOfWeek(dateTime);
    int weekId = DateMath.weekNumber(dateTime);
    int hourId = dateTime.getHourOfDay();
    long[] allFacts = factSet.toPackedArray();

    List<Object> values = newList(
        handId,
        sessionId,
        playerId,
        playerName,
        seatNumber,
        stakeLevelId,
        positionId,
        tournamentId,
        buyIn,
        entries,
        networkId,
        gameTypeId,
        tableId,
        tableName,
        dayId,
        weekId,
        monthId,
        weekdayId,
        hourId,
        isPlayMoney,
        isOnline,
        heroId,
        startTime,
        tableSize,
        takeInCents,
        takeInCentsAtShowdown,
        takeInCentsNoShowdown,
        takeInBigBlinds,
        downCardsPacked,
        boardPacked,
        handTypeId,
        numberPlayersDealtIn,
        allInStreetId,
        equityPercentage,
        equityValueDiffInCents,
        0 // rakePaid
    );
    for (Long allFact : allFacts) {
      values.add(allFact);
    }
    db.executeUpdate("INSERT INTO TournamentPlayerHand (gameid, sessionid, playerid, playername, seatnumber, " +
            "stakelevelid, positionid, tournamentid, buyin, entries, casinoid, gametypeid, " +
            "tableid, tablename, dayid, weekid, monthid, weekdayid, hourid, isplaymoney, iszoompoker, heroid, startTime, tableSize, " +
            "takeInCents, showdowntakeInCents, nonshowdowntakeInCents, takeInBigBlinds, downcards, board, handTypeId, number_of_seated_players, " +
            "allInStreetId, equityPercentage, equityValueDiffInCents, rakePaid, factspacked1, factspacked2, factspacked3, factspacked4" +
            ") VALUES " +
            "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        values.toArray()
    );
  }

  /**
   * Returns t1 only when it is strictly later; on a tie t2 is returned, which holds the same
   * instant.
   */
  private Timestamp latestTimestamp(Timestamp t1, Timestamp t2) {
    if (t1.after(t2)) {
      return t1;
    } else {
      return t2;
    }
  }

  /**
   * Keeps one hero summary row per position, day, play-money flag, fast-fold flag, table size,
   * game type, tournament and network. Week, month, weekday, buy-in and entries are written only
   * when the row is created; later updates leave them unchanged.
   */
  @SuppressWarnings("Duplicates")
  private void upsertHeroSummary(SeatPlayer seatPlayer, HandSummary handSummary, Hand hand,
                                 Integer tournamentId, Integer buyIn,
                                 Integer entries, DatabaseTemplate db, HandPlayerFactSet factSet) {
    int networkId = hand.getPokerNetwork().getId();
    int positionId = seatPlayer.getPosition().getId();
    int gameTypeId = hand.getTableDeclaration().getGameType().getId();
    boolean isPlayMoney = hand.isPlayMoney();
    boolean isOnline = hand.isFastFold();
    long takePlayer = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
    long effectiveBigBlindAmount = effectiveBigBlind(hand, handSummary);
    float takeInBigBlinds = takePlayer / (float) effectiveBigBlindAmount;
    HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
    int maxSeats = hand.getTableDeclaration().getTableSize().maxPlayers();
    DateTime dateTime = hand.getStartTime();
    Timestamp startTime = toTimestamp(dateTime);
    int dayId = DateMath.dayNumber(dateTime);
    int monthId = DateMath.monthNumber(dateTime);
    int dayOfWeek = DateMath.dayOfWeek(dateTime);
    int weekId = DateMath.weekNumber(dateTime);
    boolean hasGoneToShowdown = factSet.hasFact(HandPlayerFact.WENT_TO_SHOWDOWN);
    long takeInCents = takePlayer;
    long takeInCentsAtShowdown = hasGoneToShowdown ? takePlayer : 0;
    long takeInCentsNoShowdown = !hasGoneToShowdown ? takePlayer : 0;

    // The key includes dayid, so a tournament that spans midnight gets separate summary rows for
    // each day.
    Optional<HandSummaryRow> summaryExists =
        db.queryForOptional("select startTime, takeincents, showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " +
                getFactColumns() +
                " FROM TournamentHeroSummary " +
                "WHERE positionid=? and dayid=? and isplaymoney=? and iszoompoker=? and tablesize=? and gametypeid=? and tournamentid=? and casinoid=?",
            new HandSummaryRowMapper(), positionId, dayId, isPlayMoney, isOnline, maxSeats, gameTypeId, tournamentId, networkId);
    if (summaryExists.isEmpty()) {
      String sql = "insert into TournamentHeroSummary " +
          "(positionid, dayid, weekid, monthid, weekdayid, isplaymoney, iszoompoker, tablesize, gametypeid, tournamentid, casinoid, buyin, entries, " +
          "startTime, takeincents,showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " +
          getFactColumns() + ")  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + StringUtils.repeat(", ?", getFactCount()) + ") ";
      List<Object> values = newList(
          positionId,
          dayId,
          weekId,
          monthId,
          dayOfWeek,
          isPlayMoney,
          isOnline,
          maxSeats,
          gameTypeId,
          tournamentId,
          networkId,
          buyIn,
          entries,
          startTime,
          takeInCents,
          takeInCentsAtShowdown,
          takeInCentsNoShowdown,
          takeInBigBlinds,
          0 // rakePaid
      );

      for (final HandPlayerFact fact : HandPlayerFact.values()) {
        values.add(factSet.hasFact(fact) ? 1 : 0);
      }
      db.executeUpdate(sql, values.toArray());
    } else {
      final String sql = "update TournamentHeroSummary set " +
          "starttime=?, takeincents=?, showdowntakeInCents=?, nonshowdowntakeInCents=?, takeinbigblinds=?, rakePaid=?, " +
          getFactUpdateClause() + " where positionid=? and dayid=? and isplaymoney=? and iszoompoker=? and tablesize=? and gametypeid=? and tournamentid=? and casinoid=?";
      HandSummaryRow summaryRow = summaryExists.get();

      // The stored start time becomes the later of the two, and the money totals and rake are
      // accumulated as in the HUD summary.
      List<Object> values = newList(
          latestTimestamp(startTime, summaryRow.getStartTime()),
          summaryRow.getTakeInCents() + takePlayer,
          summaryRow.getShowdownTakeInCents() + (hasGoneToShowdown ? takePlayer : 0),
          summaryRow.getNonShowdownTakeInCents() + (!hasGoneToShowdown ? takePlayer : 0),
          summaryRow.getTakeInBigBlinds() + takePlayer / (float) effectiveBigBlindAmount,
          summaryRow.getRakePaid() + (seatPlayer.isSittingOut() ? 0L : playerSummary.getRakePaid())
      );
      for (final HandPlayerFact fact : HandPlayerFact.values()) {
        values.add(sumFactCount(summaryRow, fact, factSet));
      }
      // WHERE values are appended in the same order as the clause.
      Collections.addAll(values,
          // where clause
          positionId, dayId, isPlayMoney, isOnline, maxSeats, gameTypeId, tournamentId, networkId
      );
      db.executeUpdate(sql, values.toArray());
    }
  }

  /**
   * Returns the id of the tournament row for this tournament number and network, creating or
   * filling it when needed. The first query reuses a row only when exactly one matches and it
   * already has dayid and tableSize. Otherwise the MERGE writes the hand's tournament data over
   * the row with the same key, or inserts a new one.
   */
  @SuppressWarnings("Duplicates")
  private int findOrCreateTournament(Hand hand, int heroId, String heroName, DatabaseTemplate db) {
    String tournamentNumber = hand.getTournament().getTournamentNumber();
    int networkId = hand.getPokerNetwork().getId();

    // re-use parse tournament id if we already have one
    List<Integer> result = db.queryForList("SELECT tournamentid FROM tournament WHERE tournamentNumber=? AND casinoid=? AND dayid IS NOT NULL AND tableSize IS NOT NULL", new ObjectRowMapper(), tournamentNumber, networkId);
    if (result.size() == 1) {
      return result.get(0);
    }

    // Table size, game type and the time fields come from the hand's tournament data, not from the
    // hand itself.
    int tableSize = hand.getTournament().getTableSize().maxPlayers();
    // Day, week, month, weekday and hour ids are taken from the tournament start date;
    // updateStartTime may later move starttime earlier, but these ids stay as written here.
    DateTime dateTime = hand.getTournament().getStartDate();
    Timestamp startTime = toTimestamp(dateTime);
    boolean isPlayMoney = hand.isPlayMoney();
    boolean isOnline = hand.isFastFold();
    int dayId = DateMath.dayNumber(dateTime);
    int weekId = DateMath.weekNumber(dateTime);
    int monthId = DateMath.monthNumber(dateTime);
    int dayOfWeek = DateMath.dayOfWeek(dateTime);
    int hourOfDay = dateTime.getHourOfDay();
    // A new or merged tournament's first sync attempt is set to one hour from now;
    // updateSharkScopeSyncTime may push it later.
    DateTime recentlyHarvestedDeadline = new DateTime().plusHours(1);
    int sessionId = SessionManager.getInstance().getSessionIdAt(dateTime);
    // The description is cut to its first 100 characters to fit the column.
    String description = StringUtils.left(hand.getTournament().getDescription(), 100);

    // MERGE with KEY updates the row whose tournamentNumber and casinoId match, or inserts one, so
    // this does not create a duplicate for the same tournament.
    db.executeUpdate("MERGE INTO tournament " +
            "(tournamentNumber, startTime, dayid, weekid, monthid, weekdayid, hourid, casinoid, playerid, " +
            "playername, gametypeid, description, tableSize, isplaymoney, isZoomPoker, sessionId, " +
            "sharkScopeSyncNextAttemptTime" +
            ") KEY (tournamentNumber, casinoId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        tournamentNumber, // these fields are used as key in MERGE
        startTime,
        dayId,
        weekId,
        monthId,
        dayOfWeek,
        hourOfDay,
        networkId,
        heroId,
        heroName,
        hand.getTournament().getGameType().getId(),
        description,
        tableSize,
        isPlayMoney,
        isOnline,
        sessionId,
        new Timestamp(recentlyHarvestedDeadline.toDate().getTime())
    );

    // The id is read back by the same key the MERGE used, whether the row was inserted or updated.
    return db.queryForInt("SELECT tournamentid FROM tournament WHERE tournamentNumber=? AND casinoid=?", tournamentNumber, networkId);
  }

  /**
   * Uses the first small blind posted in the hand. If the summary's big blind is larger than that,
   * it is used; otherwise twice the small blind is. For example, a big blind of 200 with a small
   * blind of 100 gives 200, while a recorded big blind of 50 with a small blind of 100 gives 200.
   * With no small blind posted the amount is 0, so any positive big blind is used.
   */
  private long effectiveBigBlind(Hand hand, HandSummary handSummary) {
    long smallBlindAmount = 0;
    List<PlayerAction> blindAndAntes = hand.getBlindsAndAntes();
    // A null list is treated like an empty one and leaves the small blind at 0.
    if (blindAndAntes != null) {
      for (final PlayerAction playerAction : blindAndAntes) {
        if (playerAction.getActionType() == PlayerActionType.POSTS_SMALL_BLIND) {
          smallBlindAmount = playerAction.getAmount();
          // Stops at the first small blind post, so any later ones are ignored.
          break;
        }
      }
    }
    final long effectiveBigBlind;
    if (handSummary.getBigBlindAmount() > smallBlindAmount) {
      effectiveBigBlind = handSummary.getBigBlindAmount();
    } else {
      effectiveBigBlind = smallBlindAmount * 2;
    }
    return effectiveBigBlind;
  }

}
