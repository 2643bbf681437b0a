/*
 * Imports one parsed ring-game hand into the database and keeps the per-player aggregate tables in
 * step with it. computeHandId is the entry point: it skips hands listed as deleted, already known
 * or already stored, then writes the hero, table, stake level and hand rows, resolves an id for
 * every seated player, and passes on to insertHandPlayers. That method analyses the hand once and
 * keeps the result in the handAnalysis field. For each seated player it then writes a
 * RingGamePlayerHand row and updates RingGamePlayerHudSummary, and for the hero's seat it also
 * writes a RingGameHeroHand row and may update RingGameHeroSummary. Each summary table is updated
 * by reading the matching row and then either inserting a fresh one or writing back the stored
 * totals plus this hand's amounts, while a static map of deleted hand numbers is shared by every
 * instance.
 */
package com.ixmemex.evlador.database.ringgame;

import com.ixmemex.evlador.cardencoding.IntCardCodec;
import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.ixmemex.evlador.currency.CurrencyRegistry;
import com.ixmemex.evlador.database.BaseTable;
import com.ixmemex.evlador.database.PokerNetworkRegistry;
import com.ixmemex.evlador.database.PlayerStatsRow;
import com.ixmemex.evlador.database.PlayerStatsRowMapper;
import com.ixmemex.evlador.database.HandQueries;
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
import com.ixmemex.evlador.analysis.HandAnalyzer;
import com.ixmemex.evlador.analysis.HandAnalyzer.HandAnalysis;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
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
 * Helpers used below without a receiver, such as newList, toTimestamp, getColumnList, factCount,
 * packFactMask, getUpdateClause, addFactValues and the findOrInsert methods, come from BaseTable
 * or its supertypes.
 */
public final class HandInserter extends BaseTable {

    /**
     * Analysis of the hand being inserted; insertHandPlayers replaces it for every hand before any
     * player row is written, and the row writers read isInvalid and invalidReason from it. Because
     * the value lives on the instance, inserts through one HandInserter must not interleave, or
     * one hand's rows could carry another hand's validity flags.
     */
    private HandAnalysis handAnalysis = HandAnalysis.NONE;

    /**
     * Hand numbers of deleted hands, shared by all instances; only the keys are consulted, never
     * the values. It stays null until a load succeeds.
     */
    private static Map<Long, Boolean> deletedHands = null;
    /**
     * Monitor that serialises reloads of deletedHands.
     */
    private static final Object lockObject = new Object();

    /**
     * Reports whether a hand number is in the deleted set, loading the set on first use and again
     * each time HandQueries flags it dirty, so a hand deleted while the program runs is still
     * refused. The null and dirty checks run before the lock, so two threads that both see a stale
     * map each reload it in turn, and each load replaces the map whole.
     */
    private boolean isDeletedHand(long handId) {
        // load the deleted hands when not loaded yet or when they were modified
        if (deletedHands == null || HandQueries.isDeletedHandsDirty()) {
            synchronized (lockObject) {
                try {
                    deletedHands = HandQueries.loadDeletedHandNumbers(true);
                    Log.info("Read deleted hands file.");
                } catch (IOException e) {
                    // On a failed first read the map stays null: no hand counts as deleted and the
                    // read is tried again on the next call.
                    Log.error("Cannot read deleted hands file: " + e.getMessage());
                }
            }
        }
        return deletedHands != null && deletedHands.containsKey(handId);
    }

    /**
     * Returns -1 for a deleted hand and null for a hand that isKnownHand or isStoredHand
     * recognises, in both cases before any insert below runs; otherwise it inserts the hand and
     * returns its new id. The cheap checks come first: the deleted set and isKnownHand need no
     * JdbcTemplate, while isStoredHand queries the database. For example, a hand whose number is
     * in the deleted set yields -1 even if it was never stored.
     */
    @Override
    protected Integer computeHandId(Hand hand) {
        try {
            if (isDeletedHand(hand.getHandNumber())) {
                return -1;
            } else if (isKnownHand(hand)) {
               return null;
            }

            final JdbcTemplate template = Services.getInstance().getDatabase().getJdbcTemplate();

            if (isStoredHand(template, hand)) {
                return null;
            }

            // The hero is resolved before anything else so an id exists for the hero even without
            // a seat; true is passed here just as buildPlayerIdMap passes isHero for the hero's
            // seat.
            final Integer heroPlayerId = findOrInsertPlayer(hand.getHero(), template, hand.getStartTime(), true);

            final int tableId = findOrInsertTable(hand, null, template);
            final int stakeLevelId = findOrInsertStakeLevel(hand, template);
            // Table, stake level and hand row are written before any player row because every
            // player row carries handId, tableId and stakeLevelId.
            final int handId = insertHand(hand, template);

            final Map<Player, Integer> playerIds =
                    buildPlayerIdMap(hand.getSeatPlayer(), template, hand.getStartTime(), hand);
            // putIfAbsent keeps the id from the seat loop when the hero is seated and adds the
            // earlier hero id only otherwise, so insertHandPlayers can always look the hero up.
            playerIds.putIfAbsent(hand.getHero(), heroPlayerId);

            insertHandPlayers(hand, tableId, stakeLevelId, handId, playerIds, template);
            insertHandText(hand, template, handId);
            // The currency is handed over as a supplier bound to this hand rather than as a value.
            CurrencyRegistry.setCurrency(handId, hand::getCurrency);
            PokerNetworkRegistry.getInstance().addNetwork(hand.getPokerNetwork());
            return handId;

        } catch (Exception e) {
            // Every failure is logged and rethrown unchanged, so the caller still sees it; inserts
            // that already ran are not undone here.
            Log.error("insertHand error: " + e.getMessage());
            throw e;
        }
    }
    
    /**
     * Maps each seated player to its database id, inserting players not yet stored. Keys use
     * Player equality, the same test that sets the isHero flag; a player listed twice keeps the id
     * from the last lookup.
     */
    private Map<Player, Integer> buildPlayerIdMap(SeatPlayer[] seatPlayers, JdbcTemplate template, DateTime startTime, Hand hand) {
        final Map<Player, Integer> playerIds = new HashMap<>();
        for (SeatPlayer seatPlayer : seatPlayers) {
            final boolean isHero = seatPlayer.getPlayer().equals(hand.getHero());
            playerIds.put(seatPlayer.getPlayer(), findOrInsertPlayer(seatPlayer.getPlayer(), template, startTime, isHero));
        }
        return playerIds;
    }
    
    private void insertHandPlayers(Hand hand, int tableId, int stakeLevelId, int handId, Map<Player, Integer> playerIds, JdbcTemplate template) {
    	// The summary is built once and shared by every player row below, so all rows of a hand
    	// agree on takes, big blind and per-player summaries.
    	HandSummary handSummary = new HandSummary(hand);
        // The analysis must be stored before the seat loop, since insertPlayerHands and both row
        // writers read the handAnalysis field.
        handAnalysis = HandAnalyzer.analyze(hand, handSummary);
        HandAnalyzer.getInstance().record(hand, handAnalysis);

        // The hero's id is in the map even when the hero is not among the seated players.
        final int heroId = playerIds.get(hand.getHero());
        // A failure in any seat's writes propagates out of this loop and stops the remaining
        // seats, unlike the seat stats step below.
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            insertPlayerHands(seatPlayer, handSummary, handId, playerIds.get(seatPlayer.getPlayer()), hand,
                    stakeLevelId, tableId, hand.getTableName(), heroId, template);
        }
        // Seat stats run after all player rows; an error here is logged and swallowed, so
        // computeHandId still returns the hand id.
        try {
			insertSeatStats(playerIds, hand, hand.getHero(), handSummary, template);
		} catch (Exception e) {
			Log.error("Cannot update villain facts: " + e.getMessage());
		}
    }
    
    /**
     * Writes all data for one seat in a fixed order: the player-hand row, down cards, HUD summary,
     * the hero rows when this seat is the hero's, and last the custom formulas. The fact set is
     * derived once from the player's summary and passed to every step, so all of them see the same
     * facts.
     */
    private void insertPlayerHands(SeatPlayer seatPlayer, HandSummary handSummary, int handId, int playerId, Hand hand, int stakeLevelId, int tableId, String tableName, int heroId, JdbcTemplate template) {
    	final HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
        final HandPlayerFactSet facts = HandPlayerFactSet.fromSummary(playerSummary);

        insertRingGamePlayerHand(seatPlayer, handSummary, handId, playerId, hand, stakeLevelId, tableId, tableName,
                heroId, template, facts);
        insertDownCards(seatPlayer, handSummary, playerId, hand, tableName, template, facts);
        upsertHudSummary(seatPlayer, handSummary, playerId, hand, template, facts);
        // heroName holds this seat player's name; the hero test compares names, while
        // buildPlayerIdMap compares Player objects.
        final String heroName = seatPlayer.getPlayer().getName();

        if (hand.getHero().getName().equals(heroName)) {
            insertRingGameHeroHand(seatPlayer, handSummary, handId, playerId, hand, stakeLevelId, tableId, tableName,
                    template, facts);

            // The hero summary is skipped only when the hand is invalid and the filter excludes
            // invalid hands; a valid hand is always summed, and an invalid one is summed while
            // invalid hands are not excluded. The RingGameHeroHand row above is written in every
            // case, with its isInvalid flag.
            if (!handAnalysis.isInvalid() || !FilterSet.excludesInvalidHands()) {
                upsertHeroSummary(seatPlayer, handSummary, hand, stakeLevelId, template, facts);
            }
        }
        customFormulas.apply(seatPlayer, handSummary, playerId, hand, facts);
    }

    /**
     * Writes the hero's RingGameHeroHand row. Values must line up with the 44 columns of the
     * statement: 33 fixed values, the packed fact columns, the three validity values, then rank,
     * player count and room name. The statement names five factspacked columns, so toPackedColumns
     * has to yield exactly five longs for the counts to match.
     */
    private void insertRingGameHeroHand(SeatPlayer seatPlayer, HandSummary handSummary, int handId, int playerId, Hand hand, int stakeLevelId, int tableId, String tableName, JdbcTemplate template, HandPlayerFactSet facts) {
        final HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
        final boolean wentToShowdown = facts.contains(HandPlayerFact.WENT_TO_SHOWDOWN);
        // The take here comes from the player summary, whereas the player-hand row and both
        // summaries read handSummary.getTakeForPlayer.
        final long takeInCents = playerSummary.getTake();
        final DateTime startTime = hand.getStartTime();
        final int sessionId = SessionManager.getInstance().getSessionIdAt(startTime);
        final GameType gameType = hand.getGameType();
        final Cards cards = hand.getCardsMap().get(seatPlayer.getPlayer());
        final long handValue = LongCardCodec.encodeCards(cards);
        // A null hand type is stored as 0 through the Optional in the parameter list.
        final HandType handType = HandType.getHandType(handValue);
        final int boardClassificationValue = IntCardCodec.encodeBoardCards(hand.getFlop(), hand.getTurn(), hand.getRiver());
        final int dayId = DateFormatter2.dayId(startTime);
        final int monthId = DateFormatter2.monthId(startTime);
        final int weekDayId = DateFormatter2.weekdayId(startTime);
        final int weekId = DateFormatter2.weekId(startTime);
        final int hourOfDay = startTime.getHourOfDay();
        final int numberOfSeatedPLayers = hand.getSeatPlayer().length;
        final long[] factColumns = facts.toPackedColumns();
        final boolean runItTwice = hand.isRunItTwice();

        // The showdown split puts the whole take in one column and 0 in the other, so a take of
        // 250 cents at showdown gives 250 and 0. The cast applies to the take before dividing, so
        // 250 cents at a 100-cent big blind gives 2.5, and a zero big blind gives an infinite or
        // NaN float instead of an exception.
        final List<Object> params = newList(
                handId,
                sessionId,
                playerId,
                seatPlayer.getPlayer().getName(),
                seatPlayer.getSeatNumber(),
                stakeLevelId,
                seatPlayer.getPosition().getId(),
                hand.getPokerNetwork().getId(),
                gameType.getId(),
                tableId,
                tableName,
                dayId,
                weekId,
                monthId,
                weekDayId,
                hourOfDay,
                hand.isPlayMoney(),
                hand.isFastFold(),
                toTimestamp(startTime),
                hand.getTableDeclaration().getTableSize().maxPlayers(),
                takeInCents,
                wentToShowdown ? takeInCents : 0L,
                wentToShowdown ? 0L : takeInCents,
                (float) takeInCents / handSummary.getBigBlindAmount(),
                handValue,
                boardClassificationValue,
                Optional.ofNullable(handType).map(c -> c.getId()).orElse(0),
                numberOfSeatedPLayers,
                Optional.ofNullable(playerSummary.getAllInStreet()).map(s -> s.getId()).orElse(0),
                // a NaN equity is stored as 0
                Double.isNaN(playerSummary.getEquityPercentage()) ? 0 : playerSummary.getEquityPercentage(),
                playerSummary.getEquityValueDiffInCents(),
                playerSummary.getRakePaid(),
                runItTwice);
        // The packed fact columns follow the 33 fixed values, filling factspacked1 to factspacked5
        // in order.
        for (long factColumn : factColumns) {
            params.add(factColumn);
        }

        params.add(true); // isVerified
        // Validity comes from the analysis stored by insertHandPlayers for this hand.
        params.add(handAnalysis.isInvalid());
        params.add(handAnalysis.invalidReason());

        // Rank info may be null; a missing rank or player count is sent as -1 and a missing room
        // name as an empty string, and the NULLIF casts in the statement store each as SQL NULL.
        // Rank and player count land in stackInHundredthsBB and effectiveStackInHundredthsBB, in
        // that order.
        final PlayerRankInfo rankInfo = PlayerRankInfo.forPlayer(hand.getSeatPlayer(), seatPlayer.getPlayer(), handSummary.getBigBlindAmount());

        params.add(Optional.ofNullable(rankInfo == null ? null : rankInfo.getRank()).orElse(-1));
        params.add(Optional.ofNullable(rankInfo == null ? null : rankInfo.getPlayerCount()).orElse(-1));
        params.add(Objects.requireNonNullElse(SiteNameExtractor.extractRoomName(hand.getPokerNetwork(),
                hand.getHandHistoryText()), ""));

        try {
            template.executeUpdate("insert into RingGameHeroHand "
                            + "(gameid, sessionid, playerid, playername, seatnumber, stakelevelid, positionid, casinoid, gametypeid, tableid, "
                            + "tablename, dayid, weekid, monthid, weekdayid, hourid, isplaymoney, iszoompoker, startTime, tableSize,"
                            + "takeInCents, showdowntakeInCents, nonshowdowntakeInCents, takeInBigBlinds, downcards, board, handTypeId, number_of_seated_players, allInStreetId, equityPercentage, equityValueDiffInCents, rakePaid, isRunItTwice, "
                            + "factspacked1, factspacked2, factspacked3, factspacked4, factspacked5"
                            + ", isVerified, isInvalid, invalidReason, stackInHundredthsBB, effectiveStackInHundredthsBB, brand"
                            + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, NULLIF(CAST(? AS INTEGER), -1), NULLIF(CAST(? AS INTEGER), -1), NULLIF(CAST(? AS VARCHAR(32)), '')"
                            + ")",
                    params.toArray(new Object[0])
            );
        } catch (Exception e) {
            Log.error("updateHeroHand SQL error: " + e.getMessage());
            throw e;
        }
        // The hand is counted in HandCountCache only after the hero row is written; an SQL failure
        // rethrows above and skips the count.
        HandCountCache.recordHand(false, hand.getPokerNetwork().getId(), hand.getStartTime().getMillis());
    }

    /**
     * Writes one RingGamePlayerHand row for any seated player, hero included. It mirrors the hero
     * row but adds heroid after iszoompoker, giving 45 values, takes its game type from the table
     * declaration rather than from the hand, and reads the take from handSummary.getTakeForPlayer.
     */
    private void insertRingGamePlayerHand(SeatPlayer seatPlayer, HandSummary handSummary, int handId, int playerId, Hand hand, int stakeLevelId, int tableId, String tableName, int heroId, JdbcTemplate template, HandPlayerFactSet facts) {
        final HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());

        // a sitting-out player never counts as going to showdown here
        final boolean wentToShowdown = !seatPlayer.isSittingOut() && facts.contains(HandPlayerFact.WENT_TO_SHOWDOWN);

        final DateTime startTime = hand.getStartTime();
        final int sessionId = SessionManager.getInstance().getSessionIdAt(startTime);
        final Cards cards = hand.getCardsMap().get(seatPlayer.getPlayer());
        final long handValue = LongCardCodec.encodeCards(cards);
        final HandType handType = HandType.getHandType(handValue);
        final int boardClassificationValue = IntCardCodec.encodeBoardCards(hand.getFlop(), hand.getTurn(), hand.getRiver());
        final int numberOfSeatedPLayers = hand.getSeatPlayer().length;
        final int dayId = DateFormatter2.dayId(startTime);
        final int monthId = DateFormatter2.monthId(startTime);
        final int weekDayId = DateFormatter2.weekdayId(startTime);
        final int weekId = DateFormatter2.weekId(startTime);
        final int hourOfDay = startTime.getHourOfDay();
        final long[] factColumns = facts.toPackedColumns();
        final boolean runItTwice = hand.isRunItTwice();

        // The big-blind take uses BigDecimal division at DECIMAL64 precision before narrowing to
        // float, so 250 cents over a 100-cent big blind gives 2.5. A zero big blind makes divide
        // throw ArithmeticException, which escapes outside the try below and reaches the handler
        // in computeHandId.
        final float bigBlindTake = new BigDecimal(handSummary.getTakeForPlayer(seatPlayer.getPlayer()))
                .divide(new BigDecimal(handSummary.getBigBlindAmount()), MathContext.DECIMAL64).floatValue();
        final ArrayList<Object> params = newList(
                handId,
                sessionId,
                playerId,
                seatPlayer.getPlayer().getName(),
                seatPlayer.getSeatNumber(),
                stakeLevelId,
                seatPlayer.getPosition().getId(),
                hand.getPokerNetwork().getId(),
                hand.getTableDeclaration().getGameType().getId(),
                tableId,
                tableName,
                dayId,
                weekId,
                monthId,
                weekDayId,
                hourOfDay,
                hand.isPlayMoney(),
                hand.isFastFold(),
                heroId,
                toTimestamp(startTime),
                hand.getTableDeclaration().getTableSize().maxPlayers(),
                handSummary.getTakeForPlayer(seatPlayer.getPlayer()),
                wentToShowdown ? handSummary.getTakeForPlayer(seatPlayer.getPlayer()) : 0L,
                wentToShowdown ? 0L : handSummary.getTakeForPlayer(seatPlayer.getPlayer()),
                bigBlindTake,
                handValue,
                boardClassificationValue,
                Optional.ofNullable(handType).map(c -> c.getId()).orElse(0),
                numberOfSeatedPLayers,
                Optional.ofNullable(playerSummary.getAllInStreet()).map(s -> s.getId()).orElse(0),
                // a NaN equity is stored as 0
                Double.isNaN(playerSummary.getEquityPercentage()) ? 0 : playerSummary.getEquityPercentage(),
                playerSummary.getEquityValueDiffInCents(),
                playerSummary.getRakePaid(),
                runItTwice);
        // The packed fact columns follow the 34 fixed values, again filling the five factspacked
        // columns.
        for (long factColumn : factColumns) {
            params.add(factColumn);
        }

        params.add(true); // isVerified
        params.add(handAnalysis.isInvalid());
        params.add(handAnalysis.invalidReason());

        final PlayerRankInfo rankInfo = PlayerRankInfo.forPlayer(hand.getSeatPlayer(), seatPlayer.getPlayer(), handSummary.getBigBlindAmount());

        // As in the hero row, -1 and the empty string become SQL NULL through the NULLIF casts.
        params.add(Optional.ofNullable(rankInfo == null ? null : rankInfo.getRank()).orElse(-1));
        params.add(Optional.ofNullable(rankInfo == null ? null : rankInfo.getPlayerCount()).orElse(-1));
        params.add(Objects.requireNonNullElse(SiteNameExtractor.extractRoomName(hand.getPokerNetwork(),
                hand.getHandHistoryText()), ""));

        try {
            template.executeUpdate("insert into RingGamePlayerHand "
                            + "(gameid, sessionid, playerid, playername, seatnumber, stakelevelid, positionid, casinoid, gametypeid, "
                            + "tableid, tablename, dayid, weekid, monthid, weekdayid, hourid, isplaymoney, iszoompoker, heroid, startTime,"
                            + " tableSize, takeInCents, showdowntakeInCents, nonshowdowntakeInCents, takeInBigBlinds, downcards, board, "
                            + "handTypeId, number_of_seated_players, allInStreetId, equityPercentage, equityValueDiffInCents, rakePaid, isRunItTwice,"
                            + "factspacked1, factspacked2, factspacked3, factspacked4, factspacked5"
                            + ", isVerified, isInvalid, invalidReason, stackInHundredthsBB, effectiveStackInHundredthsBB, brand"
                            + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?, NULLIF(CAST(? AS INTEGER), -1), NULLIF(CAST(? AS INTEGER), -1), NULLIF(CAST(? AS VARCHAR(32)), '')"
                            + ")",
                    params.toArray(new Object[0])
            );
        } catch (Exception e) {
            Log.error("updateRingGamePlayerHand SQL error: " + e.getMessage());
            throw e;
        }

    }

    /**
     * Adds this hand to the player's running HUD totals for one combination of play money, fast
     * fold, table size and game type. It selects the matching row, then either inserts one with
     * this hand's amounts as the starting totals or updates it with the stored totals plus this
     * hand's.
     */
    private void upsertHudSummary(SeatPlayer seatPlayer, HandSummary handSummary, int playerId, Hand hand, JdbcTemplate template, HandPlayerFactSet facts) {
        final boolean isPlayMoney = hand.isPlayMoney();
        final boolean isZoom = hand.isFastFold();
        final long scoopChips = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
        final HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
        final int tableSize = hand.getTableDeclaration().getTableSize().maxPlayers();
        final int gameTypeId = hand.getTableDeclaration().getGameType().getId();
        final Timestamp startTime = toTimestamp(hand.getStartTime());
        final boolean wentToShowdown = facts.contains(HandPlayerFact.WENT_TO_SHOWDOWN);

        // lastSeen is aliased to startTime so PlayerStatsRowMapper reads the same column name as
        // from RingGameHeroSummary, whose select names startTime; getLastSeen then returns this
        // value.
        final String select =
                "SELECT lastSeen as startTime, takeincents, showdowntakeInCents, " +
                "nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + getColumnList()
                        + "  FROM RingGamePlayerHudSummary WHERE playerid=? AND isplaymoney=? AND iszoompoker=? AND tablesize=? and gametypeid=?";

        final Optional<PlayerStatsRow> playerStats = template.queryForOptional(select,
                new PlayerStatsRowMapper(), playerId, isPlayMoney, isZoom, tableSize, gameTypeId);
        if (!playerStats.isPresent()) {
            // The insert has 13 fixed placeholders and one more per fact column, so factCount()
            // must equal the number of HandPlayerFact values added below, in the order of
            // getColumnList.
            String insert = "INSERT INTO RingGamePlayerHudSummary (playerid, isplaymoney, iszoompoker, tablesize, gametypeid, playername, casinoid, lastSeen, takeincents, showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, "
                    + getColumnList()
                    + ")  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + StringUtils.repeat(", ?", factCount())
                    + ")";

            final ArrayList<Object> params = newList(
                    playerId,
                    isPlayMoney,
                    isZoom,
                    tableSize,
                    gameTypeId,
                    seatPlayer.getPlayer().getName(),
                    hand.getPokerNetwork().getId(),
                    startTime,
                    scoopChips,
                    wentToShowdown ? scoopChips : 0L,
                    wentToShowdown ? 0L : scoopChips,
                    (float) scoopChips / handSummary.getBigBlindAmount(),
                    // a sitting-out player pays no rake
                    seatPlayer.isSittingOut() ? 0L : playerSummary.getRakePaid()
            );

            // On the first hand for this key, each fact is stored as 1 or 0, in enum order.
            for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
                params.add(facts.contains(handPlayerFact) ? 1 : 0);
            }

            try {
                template.executeUpdate(insert, params.toArray(new Object[0]));
            } catch (Exception e) {
                Log.error("updateRingGamePlayerHudSummary insert SQL error: " + e.getMessage());
                throw e;
            }
        } else {
            final PlayerStatsRow playerStatsRow = playerStats.get();
            // packFactMask compares the stored row with this hand's facts; the same mask drives
            // both getUpdateClause and addFactValues, which keeps the fact assignments and their
            // values aligned.
            final int updateTypes = packFactMask(playerStatsRow, facts);

            String update = "update RingGamePlayerHudSummary set lastSeen=?, takeincents=?, showdowntakeInCents=?, nonshowdowntakeInCents=?, takeinbigblinds=?, rakePaid=?"
                    + getUpdateClause(updateTypes)
                    + " where playerid=? and isplaymoney=? and iszoompoker=? and tablesize=? and gametypeid=?";
            final Timestamp lastDate = playerStatsRow.getLastSeen();
            // lastSeen only moves forward: an older hand keeps the stored time, and on equal times
            // the stored one is kept.
            final Timestamp lastSeen = startTime.after(lastDate) ? startTime : lastDate;
            // Each total is the stored value plus this hand's share; a stored take of 1000 cents
            // and a showdown take of 250 give 1250, the showdown total rises by 250 and the
            // non-showdown total is unchanged. A sitting-out player adds no rake.
            final ArrayList<Object> params = newList(
                    lastSeen,
                    playerStatsRow.getTakeInCents() + scoopChips,
                    playerStatsRow.getShowdownTakeInCents() + (wentToShowdown ? scoopChips : 0L),
                    playerStatsRow.getNonShowdownTakeInCents() + (wentToShowdown ? 0L : scoopChips),
                    playerStatsRow.getTakeInBigBlinds() + (float) scoopChips / handSummary.getBigBlindAmount(),
                    playerStatsRow.getRakePaid() + (seatPlayer.isSittingOut() ? 0 : playerSummary.getRakePaid())
            );
            // Parameters must follow the placeholder order: the six totals, the fact values from
            // addFactValues, then the five key columns of the WHERE clause.
            addFactValues(params, playerStatsRow, facts, updateTypes);
            Collections.addAll(params, playerId, isPlayMoney, isZoom, tableSize, gameTypeId);
            try {
                template.executeUpdate(update, params.toArray(new Object[0]));
            } catch (Exception e) {
                Log.error("updateRingGamePlayerHudSummary update SQL error: " + e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Returns the later of two timestamps; on a tie the second is returned, and upsertHeroSummary
     * passes the stored value second.
     */
    private Timestamp laterTimestamp(Timestamp timestamp1, Timestamp timestamp2) {
        return timestamp1.after(timestamp2) ? timestamp1 : timestamp2;
    }

    /**
     * Adds the hero's hand to RingGameHeroSummary, whose rows are keyed by position, day, play
     * money, fast fold, table size, game type, stake level and network, so each position has one
     * row per day and stakes. Like upsertHudSummary it reads the row and then inserts or adds to
     * it; week, month and weekday ids are written only when the row is created and left as they
     * are on update.
     */
    private void upsertHeroSummary(SeatPlayer seatPlayer, HandSummary handSummary, Hand hand, int stakeLevelId, JdbcTemplate template, HandPlayerFactSet facts) {

        final int positionId = seatPlayer.getPosition().getId();
        final boolean isPlayMoney = hand.isPlayMoney();
        final boolean isZoom = hand.isFastFold();
        final int tableSize = hand.getTableDeclaration().getTableSize().maxPlayers();
        final int gameTypeId = hand.getTableDeclaration().getGameType().getId();
        final int casinoId = hand.getPokerNetwork().getId();
        final DateTime startTimeObj = hand.getStartTime();
        final int dayId = DateFormatter2.dayId(startTimeObj);
        final int monthId = DateFormatter2.monthId(startTimeObj);
        final int weekDayId = DateFormatter2.weekdayId(startTimeObj);
        final int weekId = DateFormatter2.weekId(startTimeObj);
        final long takeInCents = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
        final HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
        final boolean wentToShowdown = facts.contains(HandPlayerFact.WENT_TO_SHOWDOWN);

        final String select = "SELECT startTime, takeincents, showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, " + getColumnList()
                + " FROM RingGameHeroSummary WHERE positionid=? AND dayid=? AND isplaymoney=? AND iszoompoker=? AND tablesize=? AND gametypeid=? AND stakelevelid=? AND casinoid=?";

        final Optional<PlayerStatsRow> playerStats = template.queryForOptional(select,
                new PlayerStatsRowMapper(), positionId, dayId, isPlayMoney, isZoom, tableSize, gameTypeId, stakeLevelId, casinoId);
        // Seventeen fixed placeholders precede one per fact column, as factCount() must match
        // HandPlayerFact.values().
        if (playerStats.isEmpty()) {
            String insert = "insert into RingGameHeroSummary (positionid, dayid, weekid, monthid, weekdayid, isplaymoney, iszoompoker, tablesize, gametypeid, stakelevelid, casinoid, startTime, takeincents,showdowntakeInCents, nonshowdowntakeInCents, takeinbigblinds, rakePaid, "
                    + getColumnList()
                    + ")  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + StringUtils.repeat(", ?", factCount())
                    + ")";

            final ArrayList<Object> params = newList(
                    positionId,
                    dayId,
                    weekId,
                    monthId,
                    weekDayId,
                    isPlayMoney,
                    isZoom,
                    tableSize,
                    gameTypeId,
                    stakeLevelId,
                    hand.getPokerNetwork().getId(),
                    toTimestamp(hand.getStartTime()),
                    takeInCents,
                    wentToShowdown ? takeInCents : 0L,
                    wentToShowdown ? 0L : takeInCents,
                    (float) takeInCents / handSummary.getBigBlindAmount(),
                    // a sitting-out player pays no rake
                    seatPlayer.isSittingOut() ? 0L : playerSummary.getRakePaid());
            for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
                params.add(facts.contains(handPlayerFact) ? 1 : 0);
            }
            try {
                template.executeUpdate(insert, params.toArray(new Object[0]));
            } catch (Exception e) {
                Log.error("updateRingGameHeroSummary insert SQL error: " + e.getMessage());
                throw e;
            }
        } else {
            final PlayerStatsRow playerStatsRow = playerStats.get();
            final int updateTypes = packFactMask(playerStatsRow, facts);

            final String update = "UPDATE RingGameHeroSummary SET starttime=?, takeincents=?, showdowntakeInCents=?, nonshowdowntakeInCents=?, takeinbigblinds=?, rakePaid=?"
                    + getUpdateClause(updateTypes)
                    + " WHERE positionid=? AND dayid=? AND isplaymoney=? AND iszoompoker=? AND tablesize=? AND gametypeid=? AND stakelevelid=? AND casinoid=?";
            final Timestamp lastDate = playerStatsRow.getLastSeen();
            // The stored start time is replaced only when this hand starts later.
            final Timestamp lastSeen = laterTimestamp(toTimestamp(hand.getStartTime()), lastDate);

            final List<Object> params = newList(
                    lastSeen,
                    playerStatsRow.getTakeInCents() + takeInCents,
                    playerStatsRow.getShowdownTakeInCents() + (wentToShowdown ? takeInCents : 0L),
                    playerStatsRow.getNonShowdownTakeInCents() + (wentToShowdown ? 0L : takeInCents),
                    playerStatsRow.getTakeInBigBlinds() + (float) takeInCents / handSummary.getBigBlindAmount(),
                    playerStatsRow.getRakePaid() + (seatPlayer.isSittingOut() ? 0 : playerSummary.getRakePaid())
            );
            addFactValues(params, playerStatsRow, facts, updateTypes);
            // The eight key values close the list, in the order of the WHERE clause, after the six
            // totals and the fact values.
            Collections.addAll(params, positionId, dayId, isPlayMoney, isZoom, tableSize, gameTypeId, stakeLevelId, casinoId);
            try {
                template.executeUpdate(update, params.toArray(new Object[0]));
            } catch (Exception e) {
                Log.error("updateRingGameHeroSummary update SQL error: " + e.getMessage());
                throw e;
            }
        }
    }
}
