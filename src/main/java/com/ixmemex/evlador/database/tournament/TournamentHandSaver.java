/*
 * Saves one parsed tournament hand to the database and keeps the tournament's aggregate rows in
 * step with it. computeHandId drives the save. It skips hands already known or stored, then
 * resolves the hero, tournament, table, stake level and player ids and inserts the hand. It then
 * writes one player-hand row per seat, a hero-hand row and two read-modify-write summary tables,
 * and finally refreshes the tournament's hand count, bounty totals, times and next lookup time.
 * The per-hand analysis lives in a field that saveHandFacts sets and the row writers read, so
 * these steps must run in this order within one call.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.database.BaseTable;
import com.ixmemex.evlador.database.PokerNetworkRegistry;
import com.ixmemex.evlador.database.PlayerStatsRow;
import com.ixmemex.evlador.database.PlayerStatsRowMapper;
import com.ixmemex.evlador.database.customformulas.HandCountCache;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandPlayerFactSet;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.statistics.PlayerRankInfo;
import com.ixmemex.evlador.statistics.SiteNameExtractor;
import com.ixmemex.evlador.util.DateFormatter2;
import com.ixmemex.evlador.util.TournamentSummaries;
import com.ixmemex.evlador.cardencoding.IntCardCodec;
import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.ObjectRowMapper;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Cards;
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
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * Tournament saver built on BaseTable, whose inherited helpers (findOrInsertPlayer, insertHand,
 * newList, factValue and the column-list builders) it combines with the tournament tables and
 * their per-player and per-hero summary tables.
 */
public final class TournamentHandSaver extends BaseTable {

  /**
   * Returns the stored buy-in, which may be null when the column is unset; the row writers later
   * store a null buy-in as 0.
   */
  private Integer queryBuyIn(JdbcTemplate jdbcTemplate, long tournamentId) {
    String query = "select buyIn from Tournament where tournamentid = ?";
    return jdbcTemplate.queryForMappedObject(query, new ObjectRowMapper<>(), tournamentId);
  }

  /**
   * Returns the stored entry count, which may be null; like the buy-in, a null is written as 0 in
   * the hand and summary rows.
   */
  private Integer queryEntries(JdbcTemplate jdbcTemplate, long tournamentId) {
    String query = "select entries from Tournament where tournamentid = ?";
    return jdbcTemplate.queryForMappedObject(query, new ObjectRowMapper<>(), tournamentId);
  }

  /**
   * Returns null when the hand is already known or already stored, and otherwise the id of the
   * newly inserted hand after all of its rows and the tournament aggregates are written.
   */
  @Override
  protected Integer computeHandId(Hand hand) {
    // The known-hand check runs before any database lookup, so a repeated hand costs no query.
    if (isKnownHand(hand)) {
      return null;
    }

    JdbcTemplate jdbcTemplate = Services.getInstance().getDatabase().getJdbcTemplate();
    if (isStoredHand(jdbcTemplate, hand)) {
      // Already in database
      return null;
    }

    // The hero is resolved first, with the hero flag set, because a new or completed tournament
    // row records the hero's id and name.
    int heroId = findOrInsertPlayer(hand.getHero(), jdbcTemplate, hand.getStartTime(), true);
    String heroName = hand.getHero().getName();
    // The tournament row must exist before its buy-in and entries are read and before any hand row
    // references its id.
    int tournamentId = getOrCreateTournamentId(hand, heroId, heroName, jdbcTemplate);

    // Read only after the tournament row exists, so both values come from the row that the hand
    // rows will reference.
    Integer buyIn = queryBuyIn(jdbcTemplate, tournamentId);
    Integer entries = queryEntries(jdbcTemplate, tournamentId);

    // Table and stake level are looked up or created before the hand row, since every player row
    // carries their ids.
    int tableId = findOrInsertTable(hand, tournamentId, jdbcTemplate);
    int stakeLevelId = findOrInsertStakeLevel(hand, jdbcTemplate);
    // The generated hand id is used as gameid in the player, hero and bounty rows and as the key
    // for the stored hand text.
    int handId = insertHand(hand, jdbcTemplate);
    // Every seated player, and the hero even when not seated, is resolved to an id before facts are
    // saved, because saveHandFacts looks each one up in this map and unboxing a missing entry would throw.
    Map<Player, Integer> playerToIdMap = getPlayerIds(hand.getSeatPlayer(), jdbcTemplate, hand.getStartTime(), hand);
    // When the hero is seated the loop above already mapped them, and putIfAbsent keeps that id.
    playerToIdMap.putIfAbsent(hand.getHero(), heroId);

    saveHandFacts(hand, tournamentId, tableId, stakeLevelId, handId, playerToIdMap, jdbcTemplate, buyIn, entries);
    updateBounties(heroName, hand.getBounties(), handId, tournamentId, jdbcTemplate);
    // Hand count and bounty totals are recomputed from their source tables after the inserts
    // above, so they stay correct however often a hand is saved.
    updateHandCount(tournamentId, jdbcTemplate);
    updateBountiesWon(tournamentId, jdbcTemplate);
    // Only for this network is the tournament's game type replaced by the game type of the current
    // hand.
    if (hand.getPokerNetwork() == PokerNetwork._888_POKER) {
      updateTournamentGameType(tournamentId, hand, jdbcTemplate);
    }
    // Start and end time both take this hand's start time; the CASE updates keep the earliest and
    // the latest value across all saved hands.
    updateTournamentStartTime(tournamentId, hand, jdbcTemplate);
    updateTournamentEndTime(tournamentId, hand, jdbcTemplate);
    // The raw hand text is stored under the same hand id.
    insertHandText(hand, jdbcTemplate, handId);
    PokerNetworkRegistry.getInstance().addNetwork(hand.getPokerNetwork());
    // Runs after the hand count update, so the entries range used for the delay reflects the
    // tournament row as it now stands.
    updateSharkScopeSyncTime(tournamentId, jdbcTemplate);

    // Game properties are optional; without them no tournament results are read from the hand
    // history.
    if (hand.getProperties() != null) {
      GameProperties gameProperties = hand.getProperties();
      Object heroPosition = gameProperties.get(GameProperties.Key.TOURNAMENT_HERO_POSITION);
      Object heroAmountWon = gameProperties.get(GameProperties.Key.TOURNAMENT_HERO_AMOUNT_WON);
      Object heroBuyIn = gameProperties.get(GameProperties.Key.TOURNAMENT_BUY_IN);

      // Tournament results are taken from the hand history only when position, winnings and buy-in
      // are all present; a failure here is logged and does not undo the saved hand.
      if (heroPosition != null && heroAmountWon != null && heroBuyIn != null) {
        try {
          // The results are addressed by network and tournament number, not by the database
          // tournament id.
          new TournamentSummaryDao().updateHeroProperties(hand.getPokerNetwork(), hand.getTournament().getTournamentNumber(), gameProperties);
          Log.info(
              "Successfully updated tournament results from hand history file, tournament #"
                  + hand.getTournament().getTournamentNumber()
                  + " with hand history id "
                  + hand.getHandNumber()
                  + ", hero position: "
                  + heroPosition
                  + ", hero winnings (cents): "
                  + heroAmountWon);

        } catch (Exception e) {
          // Only the message is logged; the hand id is still returned below.
          Log.error("Cannot update tournament hero results from hand history with hand #" + hand.getHandNumber() + ", tournament #" + hand.getTournament().getTournamentNumber() + ", error: " + e.getMessage());
        }
      }
    }

    return handId;
  }

  private void updateTournamentStartTime(int tournamentId, Hand hand, JdbcTemplate jdbcTemplate) {
    // Keeps the earliest start time seen, so hands imported out of order can only move the start
    // earlier; a NULL start time compares as unknown and is replaced.
    String tournamentUpdate = "UPDATE tournament "
        + "SET starttime = CASE WHEN starttime < ? THEN starttime "
        + "ELSE ? END WHERE tournamentid = ?";
    // The same timestamp is bound twice, once for the comparison and once as the new value.
    // Example: stored 10:00 and hand at 09:30 gives 10:00 < 09:30 false, so 09:30 is written.
    Timestamp handStartTime = toTimestamp(hand.getStartTime());
    jdbcTemplate.executeUpdate(tournamentUpdate, handStartTime, handStartTime, tournamentId);
  }

  private void updateTournamentGameType(int tournamentId, Hand hand, JdbcTemplate jdbcTemplate) {
    String tournamentUpdate = "UPDATE tournament SET gametypeid = ? WHERE tournamentid = ?";
    // Uses the hand's game type id, which can differ from the tournament's game type written when
    // the row was created.
    jdbcTemplate.executeUpdate(tournamentUpdate, hand.getGameType().getId(), tournamentId);
  }

  private void updateTournamentEndTime(int tournamentId, Hand hand, JdbcTemplate jdbcTemplate) {
    // Keeps the latest hand time as the end time; a NULL end time is replaced by this hand's time.
    String tournamentUpdate = "UPDATE tournament "
        + "SET endtime = CASE WHEN endtime > ? THEN endtime "
        + "ELSE ? END WHERE tournamentid = ?";
    // Example: stored end 10:00 and hand at 10:20 gives 10:00 > 10:20 false, so 10:20 is written;
    // a hand at 09:50 leaves 10:00 in place.
    Timestamp handStartTime = toTimestamp(hand.getStartTime());
    jdbcTemplate.executeUpdate(tournamentUpdate, handStartTime, handStartTime, tournamentId);
  }

  private void updateSharkScopeSyncTime(int tournamentId, JdbcTemplate jdbcTemplate) {
    // Pushes the next lookup attempt to now plus a delay derived from the entries range, but never
    // pulls an already later attempt time earlier.
    String sharkScopeUpdate = "UPDATE tournament "
        + "SET sharkScopeSyncNextAttemptTime = CASE WHEN sharkScopeSyncNextAttemptTime > ? THEN sharkScopeSyncNextAttemptTime "
        + "ELSE ? END WHERE tournamentid = ?";
    // The first two elements of the range are passed to computePollingInterval, and its result is
    // used as a number of minutes below.
    int[] entriesRange = TournamentQueries.getEntriesRange(tournamentId);
    int delay = TournamentSummaries.computePollingInterval(entriesRange[0], entriesRange[1]);
    // The delay is added to the current clock time, not to the hand's time, so importing old hands
    // still pushes the next lookup into the future.
    Timestamp delayedSyncTime = toTimestamp(new DateTime().plusMinutes(delay));
    jdbcTemplate.executeUpdate(sharkScopeUpdate, delayedSyncTime, delayedSyncTime, tournamentId);
  }

  private void updateBounties(String heroName, List<HandBountyInfo> bounties, int handId, int tournamentId, JdbcTemplate jdbcTemplate) {
    // Bounty rows for this hand are deleted first so resaving the same hand does not count its
    // bounties twice.
    deleteBountiesWon(tournamentId, handId, jdbcTemplate);
    // Each bounty is matched to the hero by exact, case-sensitive name comparison.
    for (HandBountyInfo bountyInfo : bounties) {
      // Only bounties won by the hero, matched by name, are recorded.
      if (bountyInfo.getBountyWinner().getName().equals(heroName)) {
        insertBountyWon(bountyInfo, handId, tournamentId, jdbcTemplate);
      }
    }
  }

  private void deleteBountiesWon(int tournamentId, int gameId, JdbcTemplate jdbcTemplate) {
    // gameid holds the hand id, so only this hand's bounty rows in this tournament are removed.
    String deleteQuery = "DELETE FROM TOURNAMENTBOUNTYWON WHERE TOURNAMENTID=? AND GAMEID=?";
    jdbcTemplate.executeUpdate(deleteQuery, tournamentId, gameId);
  }

  private void insertBountyWon(HandBountyInfo bountyInfo, int handId, int tournamentId, JdbcTemplate jdbcTemplate) {
    String insert = "INSERT INTO TOURNAMENTBOUNTYWON (TOURNAMENTID, GAMEID, BOUNTYAMOUNTWON) VALUES (?, ?, ?)";
    // Each won bounty becomes its own row; the tournament total is summed from these rows in
    // updateBountiesWon.
    jdbcTemplate.executeUpdate(insert, tournamentId, handId, bountyInfo.getAmountWon());
  }


  /**
   * Counts hero-hand rows only, so the stored hand count tracks hands for which a
   * TournamentHeroHand row was written.
   */
  private void updateHandCount(int tournamentId, JdbcTemplate jdbcTemplate) {
    String query = "UPDATE tournament "
        + "SET hands = (SELECT count(tournamentherohand.tournamentid) FROM tournamentherohand WHERE tournamentid=?) "
        + "WHERE tournamentid=?";
    // The tournament id is bound twice, once for the subquery and once for the row being updated.
    jdbcTemplate.executeUpdate(query, tournamentId, tournamentId);
  }

  private void updateBountiesWon(int tournamentId, JdbcTemplate jdbcTemplate) {
    // COALESCE turns an empty sum into 0, so a tournament with no bounty rows shows 0 instead of
    // NULL.
    String query = "UPDATE tournament "
        + "SET heroBountiesWon = (SELECT COALESCE(sum(TournamentBountyWon.BOUNTYAMOUNTWON), 0) FROM TournamentBountyWon WHERE tournamentid=?) "
        + "WHERE tournamentid=?";
    jdbcTemplate.executeUpdate(query, tournamentId, tournamentId);

    // Total won is summed after bounties are refreshed, so this must run after the first update; a
    // NULL heroWinnings makes the total NULL.
    query = "UPDATE tournament "
        + "SET heroTotalWon = heroWinnings + heroBountiesWon "
        + "WHERE tournamentid=?";
    // Example: heroWinnings 5000 and heroBountiesWon 1200 give heroTotalWon 6200.
    jdbcTemplate.executeUpdate(query, tournamentId);
  }

  /**
   * Maps each seated player to a database id, inserting unknown players; the map relies on Player
   * equality, so two seats with equal players share one entry.
   */
  private Map<Player, Integer> getPlayerIds(SeatPlayer[] seatPlayers, JdbcTemplate jdbcTemplate, DateTime handStartTime, Hand hand) {
    Map<Player, Integer> playerToIdMap = new HashMap<>();

    for (SeatPlayer seatPlayer : seatPlayers) {
      // The hero flag is decided by Player equality here, while savePlayerRecords later compares
      // names.
      boolean isHero = seatPlayer.getPlayer().equals(hand.getHero());
      int playerId = findOrInsertPlayer(seatPlayer.getPlayer(), jdbcTemplate, handStartTime, isHero);
      playerToIdMap.put(seatPlayer.getPlayer(), playerId);
    }

    return playerToIdMap;
  }

  private void saveHandFacts(Hand hand, Integer tournamentId, int tableId, int stakeLevelId, int handId, Map<Player, Integer> playerToIdMap, JdbcTemplate jdbcTemplate, Integer buyIn, Integer entries) {
    HandSummary handSummary = new HandSummary(hand);
    // The analysis is stored in the field before any row is written, because the player and hero
    // writers read its invalid flag and reason.
    handAnalysis = com.ixmemex.evlador.analysis.HandAnalyzer.analyze(hand, handSummary);

    // The analysis is recorded once per hand, before the per-seat rows.
    com.ixmemex.evlador.analysis.HandAnalyzer.getInstance().record(hand, handAnalysis);

    // The hero id is passed to every player row so each villain row records whose database it came
    // from.
    int heroId = playerToIdMap.get(hand.getHero());
    // Every listed seat is saved, including players sitting out.
    for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
      // Unboxing here needs an id for every seated player, which getPlayerIds supplies.
      int playerId = playerToIdMap.get(seatPlayer.getPlayer());
      savePlayerRecords(seatPlayer, handSummary, handId, playerId, hand, stakeLevelId, tournamentId, tableId, hand.getTableName(), buyIn, entries, heroId, jdbcTemplate);
    }
    // Seat stats are optional: an error is logged and the hand facts already written are kept.
    try {
      // Seat stats run after every player's rows, using the same id map and summary.
      insertSeatStats(playerToIdMap, hand, hand.getHero(), handSummary, jdbcTemplate);
    } catch (Exception e) {
      Log.error("Cannot update villain facts: " + e.getMessage());
    }

  }

  private void savePlayerRecords(SeatPlayer seatPlayer, HandSummary handSummary, int handId, int playerId, Hand hand, int stakeLevelId, Integer tournamentId, int tableId, String tableName, Integer buyIn, Integer entries, int heroId, JdbcTemplate jdbcTemplate) {
    // The fact set is built once per player and shared by every writer below, so all tables agree
    // on the same facts.
    HandPlayerFactSet factSet = HandPlayerFactSet.fromSummary(handSummary.getPlayerSummary(seatPlayer.getPlayer()));
    // Writes the TournamentPlayerHand row, which every seat gets, the hero included.
    savePlayerHand(seatPlayer, handSummary, handId, playerId, hand, stakeLevelId, tournamentId, tableId, tableName, buyIn, entries, heroId, jdbcTemplate, factSet);
    // Each player's hand row is written before the hero-only rows, and an error in the player
    // insert propagates and stops the rest.
    insertDownCards(seatPlayer, handSummary, playerId, hand, tableName, jdbcTemplate, factSet);
    // The HUD summary is updated for every seat, hero included, keyed by player rather than by
    // tournament.
    upsertPlayerHudSummary(seatPlayer, handSummary, playerId, hand, jdbcTemplate, factSet);
    String playerName = seatPlayer.getPlayer().getName();
    // The hero is found by name here; only that seat also gets the hero-hand row and the hero
    // summary update.
    if (hand.getHero().getName().equals(playerName)) {
      saveHeroHand(seatPlayer, handSummary, handId, playerId, hand, stakeLevelId, tournamentId, tableId, tableName, buyIn, entries, jdbcTemplate, factSet);
      // the hero summary skips invalid hands only when the filter excludes them
      if (!handAnalysis.isInvalid() || !FilterSet.excludesInvalidHands()) {
        // Example: an invalid hand with a filter that excludes invalid hands skips this call,
        // while the hero-hand row above is still written.
        upsertHeroSummary(seatPlayer, handSummary, hand, tournamentId, buyIn, entries, jdbcTemplate, factSet);
      }
    }
    // Custom formulas run last, after this player's rows are in place.
    customFormulas.apply(seatPlayer, handSummary, playerId, hand, factSet);
  }

  /**
   * Folds one player's result for this hand into their running HUD totals by reading the matching
   * row and writing back sums, or inserting a first row.
   */
  private void upsertPlayerHudSummary(SeatPlayer seatPlayer, HandSummary handSummary, int playerId, Hand hand, JdbcTemplate jdbcTemplate, HandPlayerFactSet factSet) {
    int networkId = hand.getPokerNetwork().getId();
    String playerName = seatPlayer.getPlayer().getName();
    boolean isPlayMoney = hand.isPlayMoney();
    boolean isFastFold = hand.isFastFold();
    // Signed net take for the player in cents; the same value is split below into showdown and
    // non-showdown parts.
    long takeInCents = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
    // Take in big blinds uses the base amount, so a 150-cent take at a 50 big blind gives 3.0.
    float takeInBigBlinds = ((float) takeInCents) / getBaseAmount(hand, handSummary);
    HandPlayerSummary handPlayerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
    // Table size is the declared maximum seats, not the number of players present.
    int tableSize = hand.getTableDeclaration().getTableSize().maxPlayers();
    int gameTypeId = hand.getTableDeclaration().getGameType().getId();
    Timestamp handPlayerSqlTimestamp = toTimestamp(hand.getStartTime());
    boolean wentToShowdown = factSet.contains(HandPlayerFact.WENT_TO_SHOWDOWN);
    // Exactly one of the two parts gets the take, so showdown plus non-showdown always equals
    // takeInCents.
    long showdowntakeInCents = wentToShowdown ? takeInCents : 0L;
    long nonshowdowntakeInCents = !wentToShowdown ? takeInCents : 0L;

    // lastSeen is aliased as startTime so that PlayerStatsRowMapper reads it through the same
    // getter as the hero summary's start time.
    Optional<PlayerStatsRow> filterRow = jdbcTemplate.queryForOptional("select lastSeen as startTime, takeincents, showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + getColumnList() + " FROM TournamentPlayerHudSummary WHERE playerid=? and isplaymoney=? and iszoompoker=? and tablesize=? and gametypeid=?", new PlayerStatsRowMapper(), playerId, isPlayMoney, isFastFold, tableSize, gameTypeId);

    // One HUD summary row exists per player, money type, fast-fold flag, table size and game type;
    // a new key inserts, an existing one is read, summed and written back.
    if (!filterRow.isPresent()) {  // first row
      // Thirteen fixed placeholders are followed by factCount() more, so factCount() must equal
      // the number of HandPlayerFact values added to the list below.
      String sqlinsert = "insert into TournamentPlayerHudSummary (playerid, isplaymoney, iszoompoker, tablesize, gametypeid, playername, casinoid, lastSeen, takeincents,showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + getColumnList() + ")  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + StringUtils.repeat(", ?", factCount()) + ")";
      List<Object> list = new ArrayList<>();
      list.add(playerId);
      list.add(isPlayMoney);
      list.add(isFastFold);
      list.add(tableSize);
      list.add(gameTypeId);
      list.add(playerName);
      list.add(networkId);
      list.add(handPlayerSqlTimestamp);
      list.add(takeInCents);
      list.add(showdowntakeInCents);
      list.add(nonshowdowntakeInCents);
      // Float result, such as 3.0 for a 150-cent take at a base amount of 50.
      list.add(takeInBigBlinds);
      // The first row starts with zero rake, while the update branch adds this hand's rake for
      // players not sitting out.
      list.add(0);
      for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
        // Each fact becomes 1 or 0 in enum order, matching the order of getColumnList().
        list.add(factSet.contains(handPlayerFact) ? 1 : 0);
      }
      jdbcTemplate.executeUpdate(sqlinsert, list.toArray(new Object[0]));
    } else {  // exists
      String sqlupdate = "update TournamentPlayerHudSummary set lastSeen=?, takeincents=?, showdowntakeInCents=?, nonshowdowntakeInCents=?, takeinbigblinds=?, rakePaid=?, " + getAssignmentList() + "where playerid=? and isplaymoney=? and iszoompoker=? and tablesize=? and gametypeid=?";
      PlayerStatsRow row = filterRow.get();
      // Becomes the lastSeen value written back.
      Timestamp rowTimestamp = row.getStartTime();
      // The stored time moves forward only, so an older hand imported later does not roll lastSeen
      // back.
      Timestamp latest = handPlayerSqlTimestamp.after(rowTimestamp) ? handPlayerSqlTimestamp : rowTimestamp;
      // Big-blind take here divides by the raw big blind, unlike the insert branch, which divides
      // by the base amount; the two agree only when the big blind exceeds the small blind.
      List<Object> list = newList(latest, row.getTakeInCents() + takeInCents, row.getShowdownTakeInCents() + (wentToShowdown ? takeInCents : 0L), row.getNonShowdownTakeInCents() + (!wentToShowdown ? takeInCents : 0L), row.getTakeInBigBlinds() + ((float) takeInCents) / getBaseAmount(hand, handSummary), row.getRakePaid() + (seatPlayer.isSittingOut() ? 0L : handPlayerSummary.getRakePaid()));
      for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
        // factValue combines the stored value of each fact column with this hand's flag, in the
        // same enum order as the assignment list.
        list.add(factValue(row, handPlayerFact, factSet));
      }
      // The key values come last to fill the WHERE placeholders in order: player, money type,
      // fast-fold, table size, game type.
      list.add(playerId);
      list.add(isPlayMoney);
      list.add(isFastFold);
      list.add(tableSize);
      list.add(gameTypeId);
      jdbcTemplate.executeUpdate(sqlupdate, list.toArray(new Object[0]));
    }
  }

  /**
   * Writes the single TournamentHeroHand row for the hero's seat, with calendar ids, encoded
   * cards, packed facts and stack depth.
   */
  private void saveHeroHand(SeatPlayer seatPlayer, HandSummary handSummary, int handId, int playerId, Hand hand, int stakeLevelId, Integer tournamentId, int tableId, String tableName, Integer buyIn, Integer entries, JdbcTemplate jdbcTemplate, HandPlayerFactSet factSet) {
    HandPlayerSummary handPlayerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
    Street allInStreet = handPlayerSummary.getAllInStreet();
    long takeInCents = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
    DateTime handStartTime = hand.getStartTime();
    // The session id is the session containing the hand's start time.
    int sessionId = SessionManager.getInstance().getSessionIdAt(handStartTime);
    int dayId = DateFormatter2.getDayId(handStartTime);
    int monthId = DateFormatter2.getMonthId(handStartTime);
    int weekDayId = DateFormatter2.getWeekdayId(handStartTime);
    int weekId = DateFormatter2.getWeekId(handStartTime);
    // Hour of day 0 to 23 from the Joda time, in that value's own time zone.
    int hourOfDayId = handStartTime.getHourOfDay();
    // The insert names five packed columns, factspacked1 to factspacked5, so this array must hold
    // exactly five values for the placeholder count to match.
    long[] factspacked = factSet.toPackedColumns();
    Cards handCards = hand.getCardsMap().get(seatPlayer.getPlayer());
    // The encoded hole cards go into the downcards column, and the hand type is derived from the
    // same encoding.
    long handRank = LongCardCodec.encodeCards(handCards);
    HandType handType = HandType.getHandType(handRank);
    // Flop, turn and river are packed into one int stored as board.
    int boardClass = IntCardCodec.encodeBoardCards(hand.getFlop(), hand.getTurn(), hand.getRiver());
    // Counts every seat listed in the hand, including players sitting out.
    int number_of_seated_players = hand.getSeatPlayer().length;
    // The list below has 35 leading values in column order, ending with rakePaid fixed at 0; the
    // big-blind take there divides by the summary's big blind directly rather than the base
    // amount.
    boolean wentToShowdown = factSet.contains(HandPlayerFact.WENT_TO_SHOWDOWN);

    // Missing buy-in or entries are stored as 0; a NaN equity is stored as 0.
    List<Object> list = newList(handId, sessionId, playerId, seatPlayer.getPlayer().getName(), seatPlayer.getSeatNumber(), stakeLevelId, seatPlayer.getPosition().getId(), tournamentId, buyIn == null ? 0 : buyIn, entries == null ? 0 : entries, hand.getPokerNetwork().getId(), hand.getTableDeclaration().getGameType().getId(), tableId, tableName, dayId, weekId, monthId, weekDayId, hourOfDayId, hand.isPlayMoney(), hand.isFastFold(), toTimestamp(handStartTime), hand.getTableDeclaration().getTableSize().maxPlayers(), takeInCents, wentToShowdown ? takeInCents : 0L, !wentToShowdown ? takeInCents : 0L, ((float) takeInCents) / handSummary.getBigBlindAmount(), handRank, boardClass, handType == null ? 0 : handType.getId(), number_of_seated_players, allInStreet == null ? 0 : allInStreet.getId(), Double.isNaN(handPlayerSummary.getEquityPercentage()) ? 0 : handPlayerSummary.getEquityPercentage(), handPlayerSummary.getEquityValueDiffInCents(), 0);

    for (long pack : factspacked) {
      // Packed fact words follow the leading values, filling factspacked1 to factspacked5.
      list.add(pack);
    }
    // isVerified
    list.add(Boolean.TRUE);
    // isInvalid
    list.add(handAnalysis.isInvalid());
    // invalidReason
    list.add(handAnalysis.getInvalidReason());

    // A null rank info is written as -1, which the NULLIF in the insert turns into SQL NULL; 0
    // stays 0.
    PlayerRankInfo playerRankInfo = PlayerRankInfo.compute(hand.getSeatPlayer(), seatPlayer.getPlayer(), getBaseAmount(hand, handSummary));
    // stackInHundredthsBB
    list.add(playerRankInfo == null ? -1 : playerRankInfo.getStackInHundredthsBB());
    // effectiveStackInHundredthsBB
    list.add(playerRankInfo == null ? -1 : playerRankInfo.getEffectiveStackInHundredthsBB());
    // brand
    list.add(Objects.requireNonNullElse(SiteNameExtractor.extractRoomName(hand.getPokerNetwork(), hand.getHandHistoryText()), ""));

    // Forty-six columns and placeholders in total; the last three cast the value so NULLIF maps -1
    // and the empty brand to NULL.
    String sqlInsert = "INSERT INTO TournamentHeroHand (gameid, sessionid, playerid, playername, seatnumber, stakelevelid, positionid, tournamentid, buyin, entries, casinoid, gametypeid, tableid, tablename, dayid, weekid, monthid, weekdayid, hourid, isplaymoney, iszoompoker, startTime, tableSize, takeInCents, showdowntakeInCents, nonshowdowntakeInCents, takeInBigBlinds, downcards, board, handTypeId, number_of_seated_players, allInStreetId, equityPercentage, equityValueDiffInCents, rakePaid, factspacked1, factspacked2, factspacked3, factspacked4, factspacked5, isVerified, isInvalid, invalidReason, stackInHundredthsBB, effectiveStackInHundredthsBB, brand) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NULLIF(CAST(? AS INTEGER), -1), NULLIF(CAST(? AS INTEGER), -1), NULLIF(CAST(? AS VARCHAR(32)), ''))";

    // A failed hero-hand insert is logged and rethrown, and the hand counter is bumped only after a
    // successful insert.
    try {
      // The parameter list must line up one-to-one with the column list above.
      jdbcTemplate.executeUpdate(sqlInsert, list.toArray(new Object[0]));
      // The cache is told about the hand with its network id and start time in epoch milliseconds.
      HandCountCache.recordHand(true, hand.getPokerNetwork().getId(), hand.getStartTime().getMillis());
    } catch (Exception e) {
      Log.error("updateHeroHand SQL error: " + e.getMessage());
      // Rethrowing stops the remaining writers for this hand, the hero summary and custom formulas
      // included.
      throw e;
    }
  }

  /**
   * Writes one TournamentPlayerHand row for any seat, with the same layout as the hero row plus
   * the heroid column.
   */
  private void savePlayerHand(SeatPlayer seatPlayer, HandSummary handSummary, int handId, int playerId, Hand hand, int stakeLevelId, Integer tournamentId, int tableId, String tableName, Integer buyIn, Integer entries, int heroId, JdbcTemplate jdbcTemplate, HandPlayerFactSet factSet) {
    HandPlayerSummary handPlayerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
    int networkId = hand.getPokerNetwork().getId();
    int positionId = seatPlayer.getPosition().getId();
    int gameTypeId = hand.getTableDeclaration().getGameType().getId();
    int seatNumber = seatPlayer.getSeatNumber();
    String playerName = seatPlayer.getPlayer().getName();
    DateTime handStartTime = hand.getStartTime();
    int sessionId = SessionManager.getInstance().getSessionIdAt(handStartTime);
    Street allInStreet = handPlayerSummary.getAllInStreet();
    // No all-in street is stored as 0 rather than NULL.
    int allInStreetId = allInStreet == null ? 0 : allInStreet.getId();
    // A NaN equity, for example when none was computed, is stored as 0.
    double equityPercentage = Double.isNaN(handPlayerSummary.getEquityPercentage()) ? 0 : handPlayerSummary.getEquityPercentage();
    long equityValueDiffInCents = handPlayerSummary.getEquityValueDiffInCents();
    boolean isPlayMoney = hand.isPlayMoney();
    boolean isFastFold = hand.isFastFold();
    long takeInCents = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
    // Uses the base amount, so a hand with a small blind of 25 and no big blind recorded divides
    // by 50.
    float takeInBigBlinds = ((float) takeInCents) / getBaseAmount(hand, handSummary);
    int tableSize = hand.getTableDeclaration().getTableSize().maxPlayers();
    // The seat array length, so seats sitting out are counted as well.
    int number_of_seated_players = hand.getSeatPlayer().length;
    Timestamp handPlayerSqlTimestamp = toTimestamp(handStartTime);

    long showdowntakeInCents = 0L;
    if (factSet.contains(HandPlayerFact.WENT_TO_SHOWDOWN)) {
      showdowntakeInCents = takeInCents;
    }
    long nonshowdowntakeInCents = 0L;
    if (!factSet.contains(HandPlayerFact.WENT_TO_SHOWDOWN)) {
      nonshowdowntakeInCents = takeInCents;
    }

    Cards handCards = hand.getCardsMap().get(seatPlayer.getPlayer());
    long handRank = LongCardCodec.encodeCards(handCards);
    int boardClass = IntCardCodec.encodeBoardCards(hand.getFlop(), hand.getTurn(), hand.getRiver());
    HandType handType = HandType.getHandType(handRank);
    // A hand rank with no matching hand type gets id 0.
    Integer handTypeId = handType == null ? 0 : handType.getId();

    int dayId = DateFormatter2.getDayId(handStartTime);
    int monthId = DateFormatter2.getMonthId(handStartTime);
    int weekDayId = DateFormatter2.getWeekdayId(handStartTime);
    int weekId = DateFormatter2.getWeekId(handStartTime);
    int hourOfDayId = handStartTime.getHourOfDay();
    long[] factspacked = factSet.toPackedColumns();

    // heroid sits right after iszoompoker, matching the column list, which is one column longer
    // than the hero insert.
    List<Object> list = newList(handId, sessionId, playerId, playerName, seatNumber, stakeLevelId, positionId, tournamentId, buyIn == null ? 0 : buyIn, entries == null ? 0 : entries, networkId, gameTypeId, tableId, tableName, dayId, weekId, monthId, weekDayId, hourOfDayId, isPlayMoney, isFastFold, heroId, handPlayerSqlTimestamp, tableSize, takeInCents, showdowntakeInCents, nonshowdowntakeInCents, takeInBigBlinds, handRank, boardClass, handTypeId, number_of_seated_players, allInStreetId, equityPercentage, equityValueDiffInCents, 0);

    for (long pack : factspacked) {
      list.add(pack);
    }
    // isVerified
    list.add(Boolean.TRUE);
    // isInvalid
    list.add(handAnalysis.isInvalid());
    // invalidReason
    list.add(handAnalysis.getInvalidReason());

    // Stack depth uses the same base amount as the big-blind take, so both are measured in the
    // same blind unit.
    PlayerRankInfo playerRankInfo = PlayerRankInfo.compute(hand.getSeatPlayer(), seatPlayer.getPlayer(), getBaseAmount(hand, handSummary));
    // stackInHundredthsBB
    list.add(playerRankInfo == null ? -1 : playerRankInfo.getStackInHundredthsBB());
    // effectiveStackInHundredthsBB
    list.add(playerRankInfo == null ? -1 : playerRankInfo.getEffectiveStackInHundredthsBB());
    // brand
    list.add(Objects.requireNonNullElse(SiteNameExtractor.extractRoomName(hand.getPokerNetwork(), hand.getHandHistoryText()), ""));

    // Forty-seven columns; heroid is the only extra column compared with the hero insert.
    String sqlInsert = "INSERT INTO TournamentPlayerHand (gameid, sessionid, playerid, playername, seatnumber, stakelevelid, positionid, tournamentid, buyin, entries, casinoid, gametypeid, tableid, tablename, dayid, weekid, monthid, weekdayid, hourid, isplaymoney, iszoompoker, heroid, startTime, tableSize, takeInCents, showdowntakeInCents, nonshowdowntakeInCents, takeInBigBlinds, downcards, board, handTypeId, number_of_seated_players, allInStreetId, equityPercentage, equityValueDiffInCents, rakePaid, factspacked1, factspacked2, factspacked3, factspacked4, factspacked5, isVerified, isInvalid, invalidReason, stackInHundredthsBB, effectiveStackInHundredthsBB, brand) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NULLIF(CAST(? AS INTEGER), -1), NULLIF(CAST(? AS INTEGER), -1), NULLIF(CAST(? AS VARCHAR(32)), ''))";

    try {
      // On failure nothing for this player is written, and the exception leaves savePlayerRecords
      // before the cards, HUD and hero rows.
      jdbcTemplate.executeUpdate(sqlInsert, list.toArray(new Object[0]));
    } catch (Exception e) {
      Log.error("updateTournamentPlayerHand SQL error: " + e.getMessage());
      // As with the hero insert, a player-hand failure is rethrown so the caller sees it.
      throw e;
    }
  }

  /**
   * Returns the later of two timestamps; when they are equal, t2 is returned.
   */
  private Timestamp latestTimestamp(Timestamp t1, Timestamp t2) {
    return t1.after(t2) ? t1 : t2;
  }

  /**
   * Adds the hero's result to the per-tournament summary row for the hero's position and day, or
   * inserts it as the first row for that key.
   */
  private void upsertHeroSummary(SeatPlayer seatPlayer, HandSummary handSummary, Hand hand, Integer tournamentId, Integer buyIn, Integer entries, JdbcTemplate jdbcTemplate, HandPlayerFactSet factSet) {
    int networkId = hand.getPokerNetwork().getId();
    int positionId = seatPlayer.getPosition().getId();
    int gameTypeId = hand.getTableDeclaration().getGameType().getId();
    boolean isPlayMoney = hand.isPlayMoney();
    boolean isFastFold = hand.isFastFold();
    // Same signed take as in the hero-hand row; it is split into showdown and non-showdown parts
    // below.
    long takeInCents = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
    float takeInBigBlinds = ((float) takeInCents) / getBaseAmount(hand, handSummary);
    HandPlayerSummary handPlayerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());

    int tableSize = hand.getTableDeclaration().getTableSize().maxPlayers();
    DateTime handStartTime = hand.getStartTime();
    Timestamp handPlayerSqlTimestamp = toTimestamp(handStartTime);
    // The day id is part of the key below, so one tournament spread over two calendar days gets
    // two summary rows per position.
    int dayId = DateFormatter2.getDayId(handStartTime);
    int weekId = DateFormatter2.getWeekId(handStartTime);
    int monthId = DateFormatter2.getMonthId(handStartTime);
    int weekDayId = DateFormatter2.getWeekdayId(handStartTime);

    long showdowntakeInCents = 0L;
    if (factSet.contains(HandPlayerFact.WENT_TO_SHOWDOWN)) {
      showdowntakeInCents = takeInCents;
    }
    long nonshowdowntakeInCents = 0L;
    if (!factSet.contains(HandPlayerFact.WENT_TO_SHOWDOWN)) {
      nonshowdowntakeInCents = takeInCents;
    }

    boolean exists;

    // One hero summary row exists per position, day, money type, fast-fold flag, table size, game
    // type, tournament and network.
    Optional<PlayerStatsRow> filterRow = jdbcTemplate.queryForOptional("select startTime, takeincents, showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + getColumnList() + " FROM TournamentHeroSummary WHERE positionid=? and dayid=? and isplaymoney=? and iszoompoker=? and tablesize=? and gametypeid=? and tournamentid=? and casinoid=?", new PlayerStatsRowMapper(), positionId, dayId, isPlayMoney, isFastFold, tableSize, gameTypeId, tournamentId, networkId);
    // Only presence matters here; the row's contents are read in the update branch.
    if (filterRow.isPresent()) {
      exists = true;
    } else {
      exists = false;
    }

    if (!exists) {  // first row
      // Nineteen fixed placeholders followed by one per fact column, in the same order as
      // getColumnList().
      String sqlinsert = "insert into TournamentHeroSummary (positionid, dayid, weekid, monthid, weekdayid, isplaymoney, iszoompoker, tablesize, gametypeid, tournamentid, casinoid, buyin, entries, startTime, takeincents,showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + getColumnList() + ")  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + StringUtils.repeat(", ?", factCount()) + ") ";
      // The insert records rakePaid as 0; only later updates add rake for hands where the hero was
      // not sitting out.
      List<Object> list = newList(positionId, dayId, weekId, monthId, weekDayId, isPlayMoney, isFastFold, tableSize, gameTypeId, tournamentId, networkId, buyIn == null ? 0 : buyIn, entries == null ? 0 : entries, handPlayerSqlTimestamp, takeInCents, showdowntakeInCents, nonshowdowntakeInCents, takeInBigBlinds, 0);
      for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
        list.add(factSet.contains(handPlayerFact) ? 1 : 0);
      }
      try {
        jdbcTemplate.executeUpdate(sqlinsert, list.toArray(new Object[0]));
      } catch (Exception e) {
        Log.error("updateTournamentHeroSummary insert SQL error: " + e.getMessage());
        throw e;
      }
    } else {  // exists
      String sqlupdate = "update TournamentHeroSummary set starttime=?, takeincents=?, showdowntakeInCents=?, nonshowdowntakeInCents=?, takeinbigblinds=?, rakePaid=?, " + getAssignmentList() + " where positionid=? and dayid=? and isplaymoney=? and iszoompoker=? and tablesize=? and gametypeid=? and tournamentid=? and casinoid=?";
      PlayerStatsRow row = filterRow.get();
      // Keeps the later of this hand's start time and the stored one, so the column ends up
      // holding the latest hand time.
      Timestamp latest = latestTimestamp(handPlayerSqlTimestamp, row.getStartTime());
      // As in the HUD summary, the accumulated big-blind take divides by the raw big blind, while
      // the insert branch divides by the base amount.
      List<Object> list = newList(latest, row.getTakeInCents() + takeInCents, row.getShowdownTakeInCents() + (factSet.contains(HandPlayerFact.WENT_TO_SHOWDOWN) ? takeInCents : 0L), row.getNonShowdownTakeInCents() + (factSet.contains(HandPlayerFact.WENT_TO_SHOWDOWN) ? 0L : takeInCents), row.getTakeInBigBlinds() + ((float) takeInCents) / getBaseAmount(hand, handSummary), row.getRakePaid() + (seatPlayer.isSittingOut() ? 0L : handPlayerSummary.getRakePaid()));
      for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
        // Each fact column is merged through factValue with this hand's flag, as in the HUD
        // summary.
        list.add(factValue(row, handPlayerFact, factSet));
      }
      // Key values in WHERE order: position, day, money type, fast-fold, table size, game type,
      // tournament, network.
      Collections.addAll(list, positionId, dayId, isPlayMoney, isFastFold, tableSize, gameTypeId, tournamentId, networkId);
      try {
        jdbcTemplate.executeUpdate(sqlupdate, list.toArray(new Object[0]));
      } catch (Exception e) {
        Log.error("updateTournamentHeroSummary update SQL error: " + e.getMessage());
        // Rethrowing here ends the hero's save before custom formulas run.
        throw e;
      }
    }
  }

  /**
   * Finds the tournament row for this hand's number and network, completing or inserting it as
   * needed, and returns its id.
   */
  private int getOrCreateTournamentId(Hand hand, int heroId, String heroName, JdbcTemplate jdbcTemplate) {
    String tournamentNumber = hand.getTournament().getTournamentNumber();
    int networkId = hand.getPokerNetwork().getId();
    // A tournament counts as complete only when dayid and tableSize are set; rows created
    // elsewhere without them fall through and get their fields filled in below.
    List<Integer> list = jdbcTemplate.queryForList("SELECT tournamentid FROM tournament WHERE tournamentNumber=? AND casinoid=? AND dayid IS NOT NULL AND tableSize IS NOT NULL", new ObjectRowMapper<>(), tournamentNumber, networkId);
    // With two or more complete rows the single-row shortcut is skipped and the code falls through
    // to the update and read-back below.
    if (list.size() == 1) {
      // A single complete row is returned untouched, so its start time, description and next
      // lookup time are left as they are.
      return list.get(0);
    }

    // Table size and start time come from the tournament details on the hand, not from the hand's
    // own table.
    int tableSize = hand.getTournament().getTableSize().maxPlayers();
    DateTime startTime = hand.getTournament().getStartDate();
    Timestamp sqlTimestamp = toTimestamp(startTime);
    boolean isPlayMoney = hand.isPlayMoney();
    boolean isFastFold = hand.isFastFold();
    int dayId = DateFormatter2.getDayId(startTime);
    int weekId = DateFormatter2.getWeekId(startTime);
    int monthId = DateFormatter2.getMonthId(startTime);
    int weekDayId = DateFormatter2.getWeekdayId(startTime);
    // The hour is taken from the tournament start date, like the day, week and month ids.
    int hourId = startTime.getHourOfDay();
    // A newly seen or completed tournament is first looked up one hour from now.
    DateTime sharkScopeSyncNextAttemptTime = new DateTime().plusHours(1);
    // The session is the one containing the tournament start, not this hand.
    int sessionId = SessionManager.getInstance().getSessionIdAt(startTime);
    // The description is cut to 100 characters and a null one is stored as empty.
    String description = StringUtils.left(hand.getTournament().getDescription(), 100);
    // Example: a 150-character description keeps its first 100 characters; a null description
    // stays null through StringUtils.left and is stored as empty here.
    if (description == null) {
      description = "";
    }

    Integer existingTournamentId = null;
    // Any row for this number and network is reused even if incomplete, so the update below
    // completes it instead of inserting a duplicate.
    list = jdbcTemplate.queryForList("SELECT tournamentid FROM tournament WHERE tournamentNumber=? AND casinoid=?", new ObjectRowMapper<>(), tournamentNumber, networkId);
    // An existing row is reused only when exactly one row matches the number and network.
    if (list.size() == 1) {
      existingTournamentId = list.get(0);
    }

    if (existingTournamentId != null) {
      String queryUpdate = "UPDATE Tournament SET startTime = ?, dayid = ?, weekid = ?, monthid = ?, weekdayid = ?, hourid = ?, playerid = ?, playername = ?, gametypeid = ?, description = ?, tableSize = ?, isplaymoney = ?, isZoomPoker = ?, sessionId = ?, sharkScopeSyncNextAttemptTime = ? WHERE tournamentId = ?";
      // Overwrites the hero, times, game type and other descriptive fields of the existing row,
      // and resets its next lookup to one hour from now.
      jdbcTemplate.executeUpdate(queryUpdate, sqlTimestamp, dayId, weekId, monthId, weekDayId, hourId, heroId, heroName, hand.getTournament().getGameType().getId(), description, tableSize, isPlayMoney, isFastFold, sessionId, new Timestamp(sharkScopeSyncNextAttemptTime.toDate().getTime()), existingTournamentId);

    } else {
      String query = "INSERT INTO tournament (tournamentNumber, startTime, dayid, weekid, monthid, weekdayid, hourid, casinoid, playerid, playername, gametypeid, description, tableSize, isplaymoney, isZoomPoker, sessionId, sharkScopeSyncNextAttemptTime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
      // A new row gets the network id as casinoid and the same fields as the update branch.
      jdbcTemplate.executeUpdate(query, tournamentNumber, sqlTimestamp, dayId, weekId, monthId, weekDayId, hourId, networkId, heroId, heroName, hand.getTournament().getGameType().getId(), description, tableSize, isPlayMoney, isFastFold, sessionId, new Timestamp(sharkScopeSyncNextAttemptTime.toDate().getTime()));
    }

    // The id is read back by number and network because the insert does not return the generated
    // key; this assumes at most one row per pair, otherwise queryForInt cannot yield a single
    // value.
    String query = "SELECT tournamentid FROM tournament WHERE tournamentNumber=? AND casinoid=?";
    // The id returned is the one all hand and summary rows for this hand will reference.
    return jdbcTemplate.queryForInt(query, tournamentNumber, networkId);
  }

  /**
   * Instance shortcut to the static computation, used by the row writers for big-blind figures and
   * stack depth.
   */
  private long getBaseAmount(Hand hand, HandSummary handSummary) {
    return computeBaseAmount(hand, handSummary);
  }


  /**
   * Example: blinds of 25 and 50 give 50; a recorded big blind of 0 with a posted small blind of
   * 25 gives 50; no small blind and a big blind of 0 give 0.
   */
  public static long computeBaseAmount(Hand hand, HandSummary handSummary) {
    long smallBlindAmount = 0;
    List<PlayerAction> blindsAndAntes = hand.getBlindsAndAntes();
    if (blindsAndAntes != null) {
      for (PlayerAction blindsAndAnte : blindsAndAntes) {
        // Only the first small-blind post is used; later posts are ignored.
        if (blindsAndAnte.getActionType() == PlayerActionType.POSTS_SMALL_BLIND) {
          smallBlindAmount = blindsAndAnte.getAmount();
          break;
        }
      }
    }
    // A big blind larger than the small blind is used as it stands.
    if (handSummary.getBigBlindAmount() > smallBlindAmount) {
      return handSummary.getBigBlindAmount();
    }
    // Otherwise the small blind is doubled, for instance when the big blind recorded is not above
    // the small blind.
    return smallBlindAmount * 2;
  }

  /**
   * Set per hand by saveHandFacts and read by the save methods after it, so one instance should
   * not save two hands at once.
   */
  private com.ixmemex.evlador.analysis.HandAnalyzer.HandAnalysis handAnalysis = com.ixmemex.evlador.analysis.HandAnalyzer.HandAnalysis.NONE;

}
