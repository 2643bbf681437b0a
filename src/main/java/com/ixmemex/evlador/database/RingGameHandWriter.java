/*
 * Writes one parsed ring-game hand into the database. It skips hands that are on the deleted list
 * or already stored, then ensures the hero, table, stake level and hand rows exist and resolves an
 * id for every seated player. For each seat it writes a player-hand row, down cards and a running
 * HUD summary, plus a hero-hand row and a per-day hero summary when the seat is the hero's. One
 * HandPlayerFactSet per seat feeds all of these writes: hand rows store it as four packed longs,
 * and summaries store it as per-fact counters. The deleted-hands map is static and shared by all
 * instances.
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
import com.evlador.database.DatabaseTemplate;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.io.IOException;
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
 * insertAndGetId returns -1 for a deleted hand, null for a hand already present, and otherwise the
 * new hand id.
 */
public final class RingGameHandWriter extends HandRecorder {

    /**
     * Static, so every writer shares one copy; it stays null until the first successful load, and
     * only its keys are checked.
     */
    private static Map<Long, Boolean> deletedHands = null;
    private static final Object deletedHandsLock = new Object();

    /**
     * Order matters. The hero, table, stake level and hand row come first because their ids feed
     * every per-seat row. All seat player ids are resolved before any per-seat row, so the hero id
     * is known when the first player-hand row is written.
     */
    @Override
    protected Integer insertAndGetId(Hand hand) {
        if (isDeletedHand(hand.getHandNumber())) {
            return -1; // -1 marks a deleted hand that is skipped
        }

        // All reads and writes below go through this one template.
        DatabaseTemplate template = Services.getInstance().getDatabase().getQueryRunner();
        if (handExists(template, hand)) {
            // Returns null, not -1, to tell the caller the hand was already stored; nothing is
            // written.
            return null;
        }

        // The hero's player row is ensured before anything else, with the hero flag set.
        getOrInsertPlayer(hand.getHero(), template, hand.getStartTime(), true);
        int tableId = getOrInsertTable(hand, null, template);
        int stakeLevelId = getOrInsertStakeLevel(hand, template);
        // handId becomes the gameid of every row written below.
        int handId = insertHandRow(hand, template);
        Map<Player, Integer> playerTakesMap = computePlayerTakes(hand.getSeatPlayer(), template, hand.getStartTime(), hand);
        insertHandRows(hand, tableId, stakeLevelId, handId, playerTakesMap, template);
        // The raw hand text is stored only after all per-seat rows, and is skipped if any earlier
        // write throws.
        insertHandText(hand, template, handId);

        // Reached only when every write above returned without throwing.
        PokerNetworkRegistry.getInstance().addNetwork(hand.getPokerNetwork());

        return handId;
    }

    /**
     * Reloads whenever the map is unset or flagged dirty. Several threads can pass the check and
     * each reload in turn; the lock only serialises the reloads. If the first load fails with an
     * IOException, deletedHands stays null, no hand counts as deleted and the load is retried on
     * the next call.
     */
    private boolean isDeletedHand(long handNumber) {
        if ((deletedHands == null) || HandQueries.isDeletedHandsDirty()) {
            synchronized (deletedHandsLock) {
                try {
                    deletedHands = HandQueries.loadDeletedHandNumbers(true);
                    Log.info("Read deleted hands file.");
                } catch (IOException e) {
                    Log.error("Cannot read deleted hands file: " + e.getMessage());
                }
            }
        }
        // handNumber is boxed to Long so it matches the map's keys.
        return deletedHands != null && deletedHands.containsKey(handNumber);
    }

    /**
     * Maps each seated Player to the id returned by getOrInsertPlayer, inserting unknown players
     * along the way. A Player seated twice keeps the id from its last seat.
     */
    private Map<Player, Integer> computePlayerTakes(SeatPlayer[] seatPlayers, DatabaseTemplate template, DateTime startTime, Hand hand) {
        Map<Player, Integer> playerTakes = new HashMap<>();
        for (SeatPlayer seatPlayer : seatPlayers) {
            // The hero is matched here with Player.equals, whereas recordPlayerHand later picks
            // hero rows by name.
            boolean isHeroGet = seatPlayer.getPlayer().equals(hand.getHero());
            int playerId = getOrInsertPlayer(seatPlayer.getPlayer(), template, startTime, isHeroGet);
            playerTakes.put(seatPlayer.getPlayer(), playerId);
        }
        return playerTakes;
    }

    private void insertHandRows(Hand hand, int tableId, int stakeLevelId, int handId, Map<Player, Integer> playerTakesMap, DatabaseTemplate template) {
        // One HandSummary serves all seats. The hero must be among the seated players: heroId is
        // unboxed from the map, so a missing entry throws NullPointerException before any per-seat
        // row is written.
        HandSummary handSummary = new HandSummary(hand);

        // player id for the hero
        int heroId = playerTakesMap.get(hand.getHero());

        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            // Seats are processed in array order, and each seat's map entry is unboxed to int.
            recordPlayerHand(seatPlayer, handSummary, handId, playerTakesMap.get(seatPlayer.getPlayer()), hand, stakeLevelId, tableId, hand.getTableName(), heroId, template);
        }
    }

    /**
     * Computes the seat's fact set once and passes it to every write, so all rows for the seat
     * agree on the facts. Player-hand, down-card and HUD writes run for each seat. The hero-hand
     * row and hero summary follow only when the seat's player name equals the hero's name.
     */
    private void recordPlayerHand(SeatPlayer seatPlayer, HandSummary handSummary,
                                  int handId, int playerId, Hand hand, int stakeLevelId, int tableId, String tableName, int heroId, DatabaseTemplate template) {
        HandPlayerFactSet handPlayerFactSet = HandPlayerFactSet.calculate(handSummary.getPlayerSummary(seatPlayer.getPlayer()));

        insertPlayerHand(seatPlayer, handSummary, handId, playerId, hand, stakeLevelId, tableId, tableName, heroId, template, handPlayerFactSet);
        insertPlayerDownCards(seatPlayer, handSummary, playerId, hand, tableName, template, handPlayerFactSet);
        upsertPlayerHudSummary(seatPlayer, handSummary, playerId, hand, template, handPlayerFactSet);
        String name = seatPlayer.getPlayer().getName();
        if (hand.getHero().getName().equals(name)) {
            insertHeroHand(seatPlayer, handSummary, handId, playerId, hand, stakeLevelId, tableId, tableName, template, handPlayerFactSet);
            upsertHeroSummary(seatPlayer, handSummary, hand, stakeLevelId, template, handPlayerFactSet);
        }
    }

    /**
     * Writes the hero's detailed row. Unlike the player-hand row, it has no heroid column and
     * takes the amount from the player summary's getTake.
     */
    private void insertHeroHand(SeatPlayer seatPlayer, HandSummary handSummary,
                                int handId, int playerId, Hand hand, int stakeLevelId, int tableId, String tableName, DatabaseTemplate template, HandPlayerFactSet handPlayerFactSet) {

        HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
        // Showdown here depends on the fact alone, without the sitting-out check used in the
        // player-hand row.
        boolean showdown = handPlayerFactSet.hasFact(HandPlayerFact.WENT_TO_SHOWDOWN);
        // 37 placeholders: 33 listed columns followed by factspacked1 to factspacked4.
        String insertSql = "insert into RingGameHeroHand (gameid, sessionid, playerid, playername, seatnumber, stakelevelid, positionid, casinoid, gametypeid, tableid, tablename, dayid, weekid, monthid, weekdayid, hourid, isplaymoney, iszoompoker, startTime, tableSize," +
                "takeInCents, showdowntakeInCents, nonshowdowntakeInCents, takeInBigBlinds, downcards, board, handTypeId, number_of_seated_players, allInStreetId, equityPercentage, equityValueDiffInCents, rakePaid, isRunItTwice, " +
                "factspacked1, factspacked2, factspacked3, factspacked4" +
                ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        DateTime startTime = hand.getStartTime();
        // The session is looked up by the hand's start time, not by the time the row is written.
        int sessionId = SessionManager.getInstance().getSessionIdAt(startTime);

        GameType gameType = hand.getGameType();
        long downCards = LongCardCodec.encodeCards(hand.getCardsMap().get(seatPlayer.getPlayer()));
        // May be null, in which case handTypeId is stored as SQL null.
        HandType handType = HandType.getHandType(downCards);
        int board = IntCardCodec.encodeBoardCards(hand.getFlop(), hand.getTurn(), hand.getRiver());
        // Every calendar id comes from the hand's start time, so the hand is filed under the day,
        // week, month, weekday and hour it began.
        int dayId = DateMath.dayNumber(startTime);
        int monthId = DateMath.monthNumber(startTime);
        int weekdayId = DateMath.dayOfWeek(startTime);
        int weekId = DateMath.weekNumber(startTime);
        int hourId = startTime.getHourOfDay();
        int numSeatedPlayers = hand.getSeatPlayer().length;
        // Packs the fact set into longs for the factspacked columns.
        long[] handPlayerFacts = handPlayerFactSet.toPackedArray();
        boolean isRunItTwice = hand.isRunItTwice();

        long takeInCents = playerSummary.getTake();

        // The whole take lands in exactly one of the showdown and non-showdown columns: a take of
        // 250 gives 250 and 0 with a showdown, and 0 and 250 without one. takeInBigBlinds divides
        // in float, so 250 over a 50 big blind gives 5.0, and a zero big blind yields Infinity or
        // NaN instead of an exception.
        List<Object> paramList = newList(
                handId,                     // gameid
                sessionId,                  // sessionid
                playerId,                   // playerid
                seatPlayer.getPlayer().getName(),  // playername
                seatPlayer.getSeatNumber(), // seatnumber
                stakeLevelId,               // stakelevelid
                seatPlayer.getPosition().getId(), // positionid
                hand.getPokerNetwork().getId(), // casinoid
                gameType.getId(),           // gametypeid
                tableId,                    // tableid
                tableName,                  // tablename
                dayId,                      // dayid
                weekId,                     // weekid
                monthId,                    // monthid
                weekdayId,                  // weekdayid
                hourId,                     // hourid
                hand.isPlayMoney(),         // isplaymoney
                hand.isFastFold(),          // iszoompoker
                toTimestamp(startTime),     // starttime
                hand.getTableDeclaration().getTableSize().maxPlayers(), // tableSize
                takeInCents,                // takeincents
                showdown ? takeInCents : 0, // showdowntakeincents
                showdown ? 0 : takeInCents, // nonshowdowntakeincents
                (float) takeInCents / (float) handSummary.getBigBlindAmount(), // takeinbigblinds
                downCards,                  // downcards
                board,                      // board
                handType == null ? null : handType.getId(), // handTypeId
                numSeatedPlayers,           // numberofseatedplayers
                playerSummary.getAllInStreet() == null ? 0 : playerSummary.getAllInStreet().getId(), // allInStreetId
                playerSummary.getEquityPercentage(), // equityPercentage
                playerSummary.getEquityValueDiffInCents(), // equityValueDiffInCents
                playerSummary.getRakePaid(), // rakePaid
                isRunItTwice);              // isRunItTwice

        // Appends the packed fact longs after the 33 listed values; toPackedArray must return
        // exactly four so the count matches the placeholders.
        for (long v : handPlayerFacts) {
            paramList.add(v);
        }

        template.executeUpdate(insertSql, paramList.toArray(new Object[0]));
    }

    /**
     * Writes one row per seat, hero included, and records the hero's player id in heroid.
     */
    private void insertPlayerHand(SeatPlayer seatPlayer, HandSummary handSummary,
                                  int handId, int playerId, Hand hand, int stakeLevelId, int tableId, String tableName, int heroId, DatabaseTemplate template, HandPlayerFactSet handPlayerFactSet) {

        HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
        // A sitting-out seat never counts as showdown, so its whole take goes to the non-showdown
        // column.
        boolean showdown = !seatPlayer.isSittingOut() && handPlayerFactSet.hasFact(HandPlayerFact.WENT_TO_SHOWDOWN);
        // 38 placeholders: the hero-hand columns plus heroid.
        String insertSql = "insert into RingGamePlayerHand (gameid, sessionid, playerid, playername, seatnumber, stakelevelid, positionid, casinoid, gametypeid, tableid, tablename, dayid, weekid, monthid, weekdayid, hourid, isplaymoney, iszoompoker, heroid, startTime, tableSize, " +
                "takeInCents, showdowntakeInCents, nonshowdowntakeInCents, takeInBigBlinds, downcards, board, handTypeId, number_of_seated_players, allInStreetId, equityPercentage, equityValueDiffInCents, rakePaid, isRunItTwice," +
                "factspacked1, factspacked2, factspacked3, factspacked4" +
                ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        DateTime startTime = hand.getStartTime();
        int sessionId = SessionManager.getInstance().getSessionIdAt(startTime);
        long downCards = LongCardCodec.encodeCards(hand.getCardsMap().get(seatPlayer.getPlayer()));
        HandType handType = HandType.getHandType(downCards);
        int board = IntCardCodec.encodeBoardCards(hand.getFlop(), hand.getTurn(), hand.getRiver());
        int numSeatedPlayers = hand.getSeatPlayer().length;

        int dayId = DateMath.dayNumber(startTime);
        int monthId = DateMath.monthNumber(startTime);
        int weekdayId = DateMath.dayOfWeek(startTime);
        int weekId = DateMath.weekNumber(startTime);
        int hourId = startTime.getHourOfDay();
        long[] handPlayerFacts = handPlayerFactSet.toPackedArray();
        boolean isRunItTwice = hand.isRunItTwice();

        // The take is read from the hand summary by player, once for each column it feeds.
        ArrayList<Object> paramList = newList(
                handId,                     // gameid
                sessionId,                  // sessionid
                playerId,                   // playerid
                seatPlayer.getPlayer().getName(), // playername
                seatPlayer.getSeatNumber(), // seatnumber
                stakeLevelId,               // stakelevelid
                seatPlayer.getPosition().getId(), // positionid
                hand.getPokerNetwork().getId(), // casinoid
                hand.getTableDeclaration().getGameType().getId(), // gametypeid
                tableId,                    // tableid
                tableName,                  // tablename
                dayId,                      // dayid
                weekId,                     // weekid
                monthId,                    // monthid
                weekdayId,                  // weekdayid
                hourId,                     // hourid
                hand.isPlayMoney(),         // isplaymoney
                hand.isFastFold(),          // iszoompoker
                heroId,                     // heroid
                toTimestamp(startTime),     // starttime
                hand.getTableDeclaration().getTableSize().maxPlayers(), // tablesize
                handSummary.getTakeForPlayer(seatPlayer.getPlayer()), // takeincents
                showdown ? handSummary.getTakeForPlayer(seatPlayer.getPlayer()) : 0L, // showdowntakeincents
                showdown ? 0L : handSummary.getTakeForPlayer(seatPlayer.getPlayer()), // nonshowdowntakeincents
                (float) handSummary.getTakeForPlayer(seatPlayer.getPlayer()) / (float) handSummary.getBigBlindAmount(), // takeinbigblinds
                downCards,                  // downcards
                board,                      // board
                handType == null ? null : handType.getId(), // handTypeId
                numSeatedPlayers,           // number_of_seated_players
                playerSummary.getAllInStreet() == null ? 0 : playerSummary.getAllInStreet().getId(), // allInStreetId
                playerSummary.getEquityPercentage(), // equityPercentage
                playerSummary.getEquityValueDiffInCents(), // equityValueDiffInCents
                playerSummary.getRakePaid(), // rakePaid
                isRunItTwice                // isRunItTwice
        );

        // Adds the same packed-fact tail as the hero row, bringing the values to 38.
        for (long v : handPlayerFacts) {
            paramList.add(v);
        }

        template.executeUpdate(insertSql, paramList.toArray(new Object[0]));
    }


    /**
     * Keeps one running row per player, money type, fast-fold flag, table size and game type. It
     * reads the row, then either inserts it with this hand's figures or adds them to the stored
     * totals. The read and the write are separate statements.
     */
    private void upsertPlayerHudSummary(SeatPlayer seatPlayer, HandSummary handSummary, int playerId, Hand hand, DatabaseTemplate template, HandPlayerFactSet handPlayerFactSet) {
        boolean isPlayMoney = hand.isPlayMoney();
        boolean isZoomPoker = hand.isFastFold();
        long takeInPennies = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
        HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
        int tableSize = hand.getTableDeclaration().getTableSize().maxPlayers();
        int gameType = hand.getTableDeclaration().getGameType().getId();
        // Converted once so the same Timestamp serves both the insert and the later-of comparison.
        Timestamp handStartTime = toTimestamp(hand.getStartTime());
        boolean showdown = handPlayerFactSet.hasFact(HandPlayerFact.WENT_TO_SHOWDOWN);

        // lastSeen is aliased to startTime so the same HandSummaryRowMapper can read this table
        // and the hero summary.
        Optional<HandSummaryRow> handSummaryRowOptional = template.queryForOptional("SELECT lastSeen as startTime, takeincents, showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + getFactColumns() + "  FROM RingGamePlayerHudSummary WHERE playerid=? AND isplaymoney=? AND iszoompoker=? AND tablesize=? and gametypeid=?",
                new HandSummaryRowMapper(), playerId, isPlayMoney, isZoomPoker, tableSize, gameType);
        if (handSummaryRowOptional.isEmpty()) {
            // 13 fixed placeholders plus one per fact; getFactCount must equal the number of
            // HandPlayerFact values the loop below appends.
            String insertSql = "INSERT INTO RingGamePlayerHudSummary (playerid, isplaymoney, iszoompoker, tablesize, gametypeid, playername, casinoid, lastSeen, takeincents, showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + getFactColumns() + ")  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + StringUtils.repeat(", ?", getFactCount()) + ")";
            // A sitting-out seat adds no rake to the summary.
            ArrayList<Object> paramList = newList(
                    playerId,                   // playerid
                    isPlayMoney,                // isplaymoney
                    isZoomPoker,                // iszoompoker
                    tableSize,                  // tablesize
                    gameType,                   // gametypeid
                    seatPlayer.getPlayer().getName(), // playername
                    hand.getPokerNetwork().getId(), // casinoid
                    handStartTime,              // lastSeen
                    takeInPennies,              // takeincents
                    showdown ? takeInPennies : 0, // showdowntakeincents
                    showdown ? 0 : takeInPennies, // nonshowdowntakeincents
                    (float) takeInPennies / (float) handSummary.getBigBlindAmount(), // takeinbigblinds
                    seatPlayer.isSittingOut() ? 0 : playerSummary.getRakePaid() // rakePaid
            );

            // Each fact starts as a count of 1 or 0, which later updates sum.
            for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
                paramList.add(handPlayerFactSet.hasFact(handPlayerFact) ? 1 : 0);
            }

            template.executeUpdate(insertSql, paramList.toArray(new Object[0]));

        } else {
            // Bind order: the six totals, then the fact values in the order getFactUpdateClause
            // lists them, then the five key columns for the WHERE clause.
            String updateSql = "update RingGamePlayerHudSummary set lastSeen=?, takeincents=?, showdowntakeInCents=?, nonshowdowntakeInCents=?, takeinbigblinds=?, rakePaid=?, " + getFactUpdateClause() + " where playerid=? and isplaymoney=? and iszoompoker=? and tablesize=? and gametypeid=?";
            HandSummaryRow handSummaryRow = handSummaryRowOptional.get();
            Timestamp existingStartTime = handSummaryRow.getStartTime();
            // lastSeen only moves forward: an older hand imported later leaves it unchanged, and
            // an equal time keeps the stored value.
            Timestamp newStartTime = handStartTime.after(existingStartTime) ? handStartTime : existingStartTime;
            // Each total adds this hand to the stored value. For example, a stored take of 1000
            // plus a losing take of -200 gives 800, and without a showdown the -200 also goes to
            // the non-showdown total.
            ArrayList<Object> paramList = newList(
                    newStartTime,
                    handSummaryRow.getTakeInCents() + takeInPennies,
                    handSummaryRow.getShowdownTakeInCents() + (showdown ? takeInPennies : 0),
                    handSummaryRow.getNonShowdownTakeInCents() + (showdown ? 0 : takeInPennies),
                    handSummaryRow.getTakeInBigBlinds() + (float) takeInPennies / (float) handSummary.getBigBlindAmount(),
                    handSummaryRow.getRakePaid() + (seatPlayer.isSittingOut() ? 0 : playerSummary.getRakePaid())
            );

            for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
                // sumFactCount combines the stored count for the fact with this hand's fact set.
                paramList.add(sumFactCount(handSummaryRow, handPlayerFact, handPlayerFactSet));
            }

            Collections.addAll(paramList, playerId, isPlayMoney, isZoomPoker, tableSize, gameType);

            template.executeUpdate(updateSql, paramList.toArray(new Object[0]));
        }
    }

    /**
     * Returns t1 only when it is strictly later, so a tie returns t2.
     */
    private Timestamp laterTimestamp(Timestamp t1, Timestamp t2) {
        return t1.after(t2) ? t1 : t2;
    }

    /**
     * Keeps one hero row per position, day, money type, fast-fold flag, table size, game type,
     * stake level and network, and accumulates totals the same way as the HUD summary.
     */
    private void upsertHeroSummary(SeatPlayer seatPlayer, HandSummary handSummary, Hand hand, int stakeLevelId, DatabaseTemplate template, HandPlayerFactSet handPlayerFactSet) {
        int positionId = seatPlayer.getPosition().getId();
        boolean isPlayMoney = hand.isPlayMoney();
        boolean isZoomPoker = hand.isFastFold();
        int tableSize = hand.getTableDeclaration().getTableSize().maxPlayers();
        int gameType = hand.getTableDeclaration().getGameType().getId();
        int casinoId = hand.getPokerNetwork().getId();

        DateTime startTime = hand.getStartTime();
        // dayId is part of the key, so each calendar day gets its own row. The week, month and
        // weekday ids are written only on insert.
        int dayId = DateMath.dayNumber(startTime);
        int monthId = DateMath.monthNumber(startTime);
        int weekdayId = DateMath.dayOfWeek(startTime);
        int weekId = DateMath.weekNumber(startTime);

        long takeInPennies = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
        HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
        boolean showdown = handPlayerFactSet.hasFact(HandPlayerFact.WENT_TO_SHOWDOWN);

        // Looks up the row for this exact combination; the eight key values bind in the order of
        // the WHERE clause.
        Optional<HandSummaryRow> handSummaryRowOptional = template.queryForOptional("SELECT startTime, takeincents, showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + getFactColumns() +
                        " FROM RingGameHeroSummary WHERE positionid=? AND dayid=? AND isplaymoney=? AND iszoompoker=? AND tablesize=? AND gametypeid=? AND stakelevelid=? AND casinoid=?",
                new HandSummaryRowMapper(),
                positionId, dayId, isPlayMoney, isZoomPoker, tableSize, gameType, stakeLevelId, casinoId);

        if (handSummaryRowOptional.isEmpty()) {
            // 17 fixed placeholders plus one per fact.
            String insertSql = "insert into RingGameHeroSummary (positionid, dayid, weekid, monthid, weekdayid, isplaymoney, iszoompoker, tablesize, gametypeid, stakelevelid, casinoid, startTime, takeincents," +
                    "showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + getFactColumns() + ")  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + StringUtils.repeat(", ?", getFactCount()) + ")";
            List<Object> paramList = newList(
                    positionId,         // positionid
                    dayId,              // dayid
                    weekId,             // weekid
                    monthId,            // monthid
                    weekdayId,          // weekdayid
                    isPlayMoney,        // isplaymoney
                    isZoomPoker,        // iszoompoker
                    tableSize,          // tablesize
                    gameType,           // gametypeid
                    stakeLevelId,       // stakelevelid
                    casinoId,           // casinoid
                    toTimestamp(hand.getStartTime()), // startTime
                    takeInPennies,      // takeincents
                    showdown ? takeInPennies : 0, // showdowntakeincents
                    showdown ? 0 : takeInPennies, // nonshowdowntakeincents
                    (float) takeInPennies / (float) handSummary.getBigBlindAmount(), // takeinbigblinds
                    seatPlayer.isSittingOut() ? 0 : playerSummary.getRakePaid() // rakePaid
            );

            // As in the HUD insert, each fact starts as a count of 1 or 0.
            for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
                paramList.add(handPlayerFactSet.hasFact(handPlayerFact) ? 1 : 0);
            }

            template.executeUpdate(insertSql, paramList.toArray(new Object[0]));
        } else {
            // Binds the six totals, then the fact values, then the eight key values.
            String updateSql = "UPDATE RingGameHeroSummary SET starttime=?, takeincents=?, showdowntakeInCents=?, nonshowdowntakeInCents=?, takeinbigblinds=?, rakePaid=?, " + getFactUpdateClause() +
                    " WHERE positionid=? AND dayid=? AND isplaymoney=? AND iszoompoker=? AND tablesize=? AND gametypeid=? AND stakelevelid=? AND casinoid=?";
            HandSummaryRow handSummaryRow = handSummaryRowOptional.get();
            Timestamp existingStartTime = handSummaryRow.getStartTime();
            // Keeps the later of this hand's start and the stored startTime. Given
            // laterTimestamp's tie rule, an equal time keeps the stored value.
            Timestamp newStartTime = laterTimestamp(toTimestamp(hand.getStartTime()), existingStartTime);
            List<Object> paramList = newList(
                    newStartTime,
                    handSummaryRow.getTakeInCents() + takeInPennies,
                    handSummaryRow.getShowdownTakeInCents() + (showdown ? takeInPennies : 0),
                    handSummaryRow.getNonShowdownTakeInCents() + (showdown ? 0 : takeInPennies),
                    handSummaryRow.getTakeInBigBlinds() + ((float) takeInPennies / (float) handSummary.getBigBlindAmount()),
                    handSummaryRow.getRakePaid() + (seatPlayer.isSittingOut() ? 0 : playerSummary.getRakePaid())
            );

            for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
                paramList.add(sumFactCount(handSummaryRow, handPlayerFact, handPlayerFactSet));
            }

            // The key values close the list in the order of the WHERE clause: position, day, money
            // type, fast-fold flag, table size, game type, stake level and network.
            Collections.addAll(paramList, positionId, dayId, isPlayMoney, isZoomPoker, tableSize, gameType, stakeLevelId, casinoId);

            template.executeUpdate(updateSql, paramList.toArray(new Object[0]));
        }
    }

}
