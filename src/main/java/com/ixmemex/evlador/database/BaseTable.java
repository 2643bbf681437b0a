/*
 * Writes parsed poker hands into the database: the hand row and its text, the stake level, table
 * and player rows, recent down cards and seat statistics. getOrInsertHand picks a tournament or
 * ring-game subclass and runs its computeHandId inside the batch importer, keyed by network id and
 * hand number. The find-or-insert methods share the services cache: each passes a Callable that
 * selects the row and inserts it only when absent, so the database is queried only on a cache
 * miss. For player statistics rows, column lists and SET fragments are built once from
 * HandPlayerFact and selected by a five-bit mask of packed fact columns, and addFactValues binds
 * values in the same fact order.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.ixmemex.evlador.customformulas.CustomFormulaProcessor;
import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.database.seatstats.VillainHeroHudSummaryWriter;
import com.ixmemex.evlador.database.ringgame.ChipCache;
import com.ixmemex.evlador.database.ringgame.HandInserter;
import com.ixmemex.evlador.model.BlindStakes;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.SeatedPlayer;
import com.ixmemex.evlador.model.StakeLevel;
import com.ixmemex.evlador.model.Table;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandPlayerFactSet;
import com.ixmemex.evlador.database.tournament.TournamentHandSaver;
import com.google.common.cache.Cache;
import com.google.common.collect.Lists;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.ObjectRowMapper;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Cards;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.model.TableDeclaration;
import com.evlador.parser.summary.HandSummary;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

@SuppressWarnings({"UnnecessaryLocalVariable"})
public abstract class BaseTable {

    // Built once at class load, in HandPlayerFact.values() order; getColumnList returns this same
    // string every time.
    private static final String columnNames = columnList();
    // Same fact order as columnNames, each column followed by "=?", joined with ", ".
    private static final String assignmentClause = assignmentList();
    protected CustomFormulaProcessor customFormulas = CustomFormulaProcessor.getInstance();

    // Five low bits set, one bit per packed fact column 1 to 5; also the highest valid index into
    // updateClauses.
    private static final int ALL_FACTS_MASK = 31;

    private static String assignmentList() {
        return Arrays.stream(HandPlayerFact.values())
                .map(fact -> fact.getDatabaseColumn() + "=?")
                .collect(Collectors.joining(", "));
    }

    private static String columnList() {
        return Arrays.stream(HandPlayerFact.values())
                .map(HandPlayerFact::getDatabaseColumn)
                .collect(Collectors.joining(", "));
    }

    protected String getAssignmentList() {
        return assignmentClause;
    }

    /**
     * SET clause fragments for updating a player statistics row, one per mask of packed fact columns. Each fragment
     * lists the columns of the facts whose packed column is in the mask.
     */
    private static final String[] updateClauses = buildClauseTable();

    private static String[] buildClauseTable() {
        // One entry per mask value 0 to 31. Mask 0 gives an empty string because no fact passes
        // the filter, and every non-empty fragment starts with ", " so it can be appended after an
        // existing assignment.
        String[] clauses = new String[32];
        for (int mask = 0; mask <= ALL_FACTS_MASK; mask++) {
            // The lambda below needs an effectively final copy of the loop variable.
            final int maskCopy = mask;
            clauses[mask] = Arrays.stream(HandPlayerFact.values())
                    .filter(fact -> isFactInMask(fact, maskCopy))
                    .map(fact -> ", " + fact.getDatabaseColumn() + "=?")
                    .collect(Collectors.joining());
        }
        return clauses;
    }

    private static boolean isFactInMask(HandPlayerFact fact, int mask) {
        // Packed column numbers are 1-based, so column 1 maps to bit 0; for example, a fact in
        // packed column 3 is selected by any mask with bit value 4 set.
        return (mask & (1 << (fact.getPackedFactColumnNumber() - 1))) != 0;
    }

    /**
     * The mask of packed fact columns a hand requires for one player. When the row requires all facts
     * ({@code isAllFacts()} true) every packed column is selected; otherwise a bit is set for each packed column
     * carrying a fact for the hand.
     */
    protected static int packFactMask(PlayerStatsRow row, HandPlayerFactSet facts) {
        // A row needing every fact skips the per-column scan entirely.
        if (row.isAllFacts()) {
            return ALL_FACTS_MASK;
        }
        long[] packed = facts.toPackedColumns();
        int mask = 0;
        // Packed array index 0 becomes bit 0, matching the minus-one offset in isFactInMask. For
        // example, packed values {0, 5, 0, 0, 9} give bits 1 and 4, so mask 18.
        for (int column = 0; column < packed.length; column++) {
            if (packed[column] != 0) {
                mask |= 1 << column;
            }
        }
        return mask;
    }

    // The mask indexes the prebuilt table directly, so it must lie between 0 and 31.
    protected static String getUpdateClause(int mask) {
        return updateClauses[mask];
    }

    /**
     * Bind the values of the facts selected by the mask, in the same order as getUpdateClause generates them.
     */
    protected void addFactValues(List<Object> values, PlayerStatsRow row, HandPlayerFactSet facts, int mask) {
        // Walking values() in the same order used by buildClauseTable keeps each bound value
        // aligned with its "=?" placeholder.
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            if (isFactInMask(fact, mask)) {
                values.add(factValue(row, fact, facts));
            }
        }
    }

    protected String getColumnList() {
        return columnNames;
    }

    protected int factCount() {
        return HandPlayerFact.values().length;
    }

    // Shared by all writer instances and set at class load, so the first cleanup of old down cards
    // happens no sooner than a day after startup.
    private static DateTime lastCleanup = new DateTime();

    protected void insertDownCards(SeatPlayer player, HandSummary summary, int playerId, Hand hand, String tableName, JdbcTemplate jdbcTemplate, HandPlayerFactSet facts) {
        // Down cards are only recorded for a player who reached showdown.
        if (!facts.contains(HandPlayerFact.WENT_TO_SHOWDOWN)) {
            return;
        }
        // Hands older than seven days are skipped, the same window the cleanup below deletes.
        if (hand.getStartTime().isBefore(new DateTime().minusDays(7))) {
            return;
        }

        // No entry means this player's cards were not shown in the hand.
        Cards downCards = hand.getCardsMap().get(player.getPlayer());
        if (downCards == null) {
            return;
        }
        // The cards are packed into a single long for the downcards column.
        final long handRank = LongCardCodec.encodeCards(downCards);
        final String tableNameFull;
        if (summary.getHand().isTournament()) {
            tableNameFull = "Session.TournamentPlayerDownCards";
        } else {
            tableNameFull = "Session.RingGamePlayerDownCards";
        }
        final String sql = "INSERT INTO " + tableNameFull + " (playerid, isplaymoney, iszoompoker, tableSize, gametypeid, tableName, startTime, downcards, positionid) " +
                " VALUES (?, ?, ?, ?, ?,   ?, ?, ?, ?)";
        // retried at most three times after the first failure
        boolean retry = true;
        // After a failed attempt, retry is allowed while attempt is at most 3, so the insert is
        // tried up to four times. After the fourth failure the loop ends without rethrowing and
        // the cleanup below still runs.
        int attempt = 1;
        while (retry) {
            try {
                jdbcTemplate.executeUpdate(sql, playerId, hand.isPlayMoney(), hand.isFastFold(), hand.getTableDeclaration().getTableSize().maxPlayers(), hand.getGameType().getId(),
                        tableName, toTimestamp(hand.getStartTime()), handRank, player.getPosition().getId());
                retry = false;
            } catch (Exception ex) {
                Log.warning("Memory table error: " + ex.getMessage());
                Log.info("Trying to create memory table again...");
                // Each failure recreates the memory tables before the next try and then pauses 1.5
                // seconds, including after the last failed try.
                DatabaseServer.getInstance().initMemoryTables();
                retry = attempt <= 3;
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            attempt++;
        }

        // Runs at most once a day across all instances, and only deletes from the table of the
        // hand kind being written in this call. Resetting lastCleanup therefore also delays the
        // cleanup of the other kind's table.
        if (lastCleanup.plusDays(1).isBefore(new DateTime())) {
            // delete old data
            final String deleteSql = "delete from " + tableNameFull + " where starttime < {fn timestampadd(sql_tsi_day, -7, current_timestamp)}";
            jdbcTemplate.executeUpdate(deleteSql);
            lastCleanup = new DateTime();
        }
    }

    // Static synchronized, so only one hand is stored at a time across all writers.
    // HandImportBatch.runInBatch wraps the work in a savepoint or its own seen-stamp scope, and a
    // fresh writer is created per call.
    public static synchronized Integer getOrInsertHand(Hand hand) {
        HandKey key = new HandKey(hand.getPokerNetwork().getId(), hand.getHandNumber());
        return DatabaseServer.getInstance().getBatchImporter().runInBatch(key, () -> {
            BaseTable table = writerFor(hand);
            return table.storeHand(hand);
        });
    }

    private synchronized Integer storeHand(Hand hand) {
        return computeHandId(hand);
    }

    /**
     * Compute and answer the database id for the hand (inserting the hand row as needed).
     */
    protected abstract Integer computeHandId(Hand hand);

    // Tournament hands go to TournamentHandSaver; all others go to HandInserter.
    private static BaseTable writerFor(Hand hand) {
        if (hand.isTournament()) {
            return new TournamentHandSaver();
        } else {
            return new HandInserter();
        }
    }

    public int insertHand(Hand hand, JdbcTemplate template) {
        // The id is drawn from the sequence before the insert, so it is known without reading a
        // generated key.
        final int handId = template.queryForInt(DialectRegistry.getSyntax().nextValue("hand_sequence"));
        final int casinoId = hand.getPokerNetwork().getId();
        final long gameNumber = hand.getHandNumber();
        final Timestamp startTime = new Timestamp(hand.getStartTime().getMillis());

        // A pot of zero or less is stored as NULL.
        template.executeUpdate("INSERT INTO hand (gameid, casinoid, gamenumber, starttime, potInCents) VALUES (?, ?, ?, ?, ?)",
                handId, casinoId, gameNumber, startTime, nullIfZero(hand.getTotalPotIncludingRake()));

        return handId;
    }

    // Returns null for zero and for negatives; for example, -5 gives null and 250 gives 250.
    public static Long nullIfZero(long num) {
        if (num > 0L) {
            return num;
        }
        return null;
    }

    protected void insertHandText(Hand hand, JdbcTemplate template, int handId) {
        template.executeUpdate("INSERT INTO handhistorytext (gameid, text) VALUES (?, ?)", handId, hand.getHandHistoryText());
    }

    public boolean isKnownHand(Hand hand) {
        return isCachedHand(hand);
    }

    // A hand counts as cached if its network-and-number key is in the services cache or in
    // HandSeenCache. A null hand or one without a network answers false.
    public static boolean isCachedHand(Hand hand) {
        if (hand == null) {
            return false;
        }
        if (hand.getPokerNetwork() == null) {
            return false;
        }
        HandKey key = new HandKey(hand.getPokerNetwork().getId(), hand.getHandNumber());
        return Services.getInstance().getCache().getIfPresent(key) != null
                || HandSeenCache.contains(key);
    }

    // Falls back to the database after a cache miss. Exactly one matching row is required, so zero
    // or several rows both answer false. A hit is put into the cache so later isCachedHand calls
    // succeed without a query.
    public boolean isStoredHand(JdbcTemplate template, Hand hand) {
        if (isKnownHand(hand)) {
            return true;
        }

        final long gameNumber = hand.getHandNumber();
        final int casinoId = hand.getPokerNetwork().getId();
        HandKey key = new HandKey(hand.getPokerNetwork().getId(), hand.getHandNumber());
        final boolean result = template.queryForList("SELECT gameid FROM hand WHERE casinoid=? AND gamenumber=?",
                new ObjectRowMapper<>(), casinoId, gameNumber).size() == 1;
        if (result) {
            Services.getInstance().getCache().put(key, hand);
        }
        return result;
    }

    // The loader runs only on a cache miss. Its select compares blinds, ante and the three flags
    // but not the bet amounts, so the first row equal on those fields is reused; otherwise a row
    // is inserted and its generated key returned.
    protected int findOrInsertStakeLevel(Hand hand, JdbcTemplate template) {
        TableDeclaration declaration = hand.getTableDeclaration();
        final long bigBlind = declaration.getBigBlind();
        final long smallBlind = declaration.getSmallBlind();
        final long bigBet = declaration.getBigBet();
        final long smallBet = declaration.getSmallBet();
        final long ante = declaration.getAnte();
        final boolean isTournament = hand.isTournament();
        final boolean playMoney = hand.isPlayMoney();
        final boolean fastFold = hand.isFastFold();

        Callable<Integer> stakeLevelInsert = () -> {
            Integer stakeLevelId;
            final List<Integer> ids = template.queryForList("SELECT stakelevelid FROM stakelevel WHERE bigblindamount=? AND smallblindamount=? AND ante=? AND istournament=? AND isplaymoney=? AND iszoompoker=?",
                    ObjectRowMapper.INSTANCE, bigBlind, smallBlind, ante, isTournament, playMoney, fastFold);
            if (!ids.isEmpty()) {
                stakeLevelId = ids.get(0);
            } else {
                final String insertSql = "INSERT INTO stakelevel (bigblindamount, smallblindamount, bigbetamount, smallbetamount, ante, istournament, isplaymoney, iszoompoker) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                stakeLevelId = template.updateAndGetKey(insertSql, connection -> {
                    final PreparedStatement ps = connection.prepareStatement(insertSql, Statement.RETURN_GENERATED_KEYS);
                    ps.setLong(1, bigBlind);
                    ps.setLong(2, smallBlind);
                    ps.setLong(3, bigBet);
                    ps.setLong(4, smallBet);
                    ps.setLong(5, ante);
                    ps.setBoolean(6, isTournament);
                    ps.setBoolean(7, playMoney);
                    ps.setBoolean(8, fastFold);
                    return ps;
                });
            }
            // The stake level is registered in ChipCache whether it was found or inserted, but
            // only when the loader runs.
            ChipType chipType = playMoney ? ChipType.PLAY_MONEY : ChipType.CASH;
            StakeLevel stakeLevel = new StakeLevel(stakeLevelId, bigBlind, smallBlind, bigBet, smallBet, ante, isTournament, fastFold);
            ChipCache.getInstance().addChip(chipType, stakeLevel);

            return stakeLevelId;
        };

        // The cache key is the stakes string followed by "|" and the tournament and play-money
        // flags. BlindStakes is built with a null id because the id is what is being looked up.
        BlindStakes stakes = new BlindStakes(null, bigBlind, smallBlind, bigBet, smallBet, ante, declaration.getGameType(), declaration.getTableSize(), fastFold);
        try {
            return (Integer) Services.getInstance().getCache().get(stakes.toString() + "|" + isTournament + "|" + playMoney, stakeLevelInsert);
        } catch (ExecutionException e) {
            // Cache.get wraps a failure thrown by the loader in ExecutionException; it is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    // Existing tables are matched by network and name only, and the cache key is the Table model's
    // string form. The tournament id is written as SQL NULL when absent and passed to
    // Table.getOrCreate as -1.
    protected int findOrInsertTable(Hand hand, @Nullable Integer tournamentId, JdbcTemplate template) {
        Callable<Integer> tableInsert = () -> {
            Integer tableId;
            final int casinoId = hand.getPokerNetwork().getId();
            final String tableName = hand.getTableName();
            final List<Integer> ids = template.queryForList("SELECT tableid FROM PokerTable WHERE casinoid=? AND name=?",
                    ObjectRowMapper.INSTANCE, casinoId, tableName);
            if (!ids.isEmpty()) {
                tableId = ids.get(0);
            } else {
                final String insertSql = "INSERT INTO PokerTable (tournamentid, gametypeid, size, casinoid, name, isplaymoney, isZoomPoker) VALUES (?, ?, ?, ?, ?, ?, ?)";
                tableId = template.updateAndGetKey(insertSql, connection -> {
                    final PreparedStatement ps1 = connection.prepareStatement(insertSql, Statement.RETURN_GENERATED_KEYS);
                    if (tournamentId == null) {
                        ps1.setNull(1, Types.INTEGER);
                    } else {
                        ps1.setInt(1, tournamentId);
                    }
                    ps1.setInt(2, hand.getTableDeclaration().getGameType().getId());
                    ps1.setInt(3, hand.getTableDeclaration().getTableSize().maxPlayers());
                    ps1.setInt(4, casinoId);
                    ps1.setString(5, tableName);
                    ps1.setBoolean(6, hand.isPlayMoney());
                    ps1.setBoolean(7, hand.isFastFold());
                    return ps1;
                });
            }
            return tableId;
        };

        Table table = Table.getOrCreate(hand.getTableName(), hand.getTableType(), hand.getTableDeclaration().getTableSize(), hand.getPokerNetwork(),
                hand.isPlayMoney() ? ChipType.PLAY_MONEY : ChipType.CASH, hand.isFastFold(), hand.getTableDeclaration().getGameType(), tournamentId == null ? -1 : tournamentId);
        try {
            return (Integer) Services.getInstance().getCache().get(table.toString(), tableInsert);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    // Returns the player id from the cache, the database or a new insert. In every path the
    // player's last-seen time is advanced when SeenTracker reports it is not current.
    public int findOrInsertPlayer(Player player, JdbcTemplate template, DateTime handStartTime, boolean updateLastSeen) {
        Callable<Integer> playerInsert = () -> {
            final List<Integer> ids = template.queryForList("SELECT playerid FROM player WHERE casinoid=? AND name=?",
                    ObjectRowMapper.INSTANCE, player.getPokerNetwork().getId(), player.getName());
            final Integer playerId;
            if (ids.isEmpty()) {
                playerId = insertPlayer(player, template, handStartTime, updateLastSeen);
            } else {
                playerId = ids.get(0);
                if (!SeenTracker.isUpToDate(template, playerId, handStartTime, updateLastSeen)) {
                    updatePlayerLastSeen(template, handStartTime, playerId, updateLastSeen);
                }
            }
            return playerId;
        };

        try {
            // A cached player still gets its last-seen time brought up to date.
            Cache<Object, Object> cache = Services.getInstance().getCache();
            final String key = player.toString();
            Integer hit = (Integer) cache.getIfPresent(key);
            if (hit != null) {
                // A cache hit skips the loader, so the last-seen check has to be repeated here.
                if (!SeenTracker.isUpToDate(template, hit, handStartTime, updateLastSeen)) {
                    updatePlayerLastSeen(template, handStartTime, hit, updateLastSeen);
                }
                return hit;
            }
            // On a miss the loader selects the player, inserting when absent or updating last-seen
            // when present.
            return (Integer) cache.get(key, playerInsert);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    // The hero column is set from updateLastSeen. The new stamp is recorded in SeenTracker so
    // later calls in the same scope need no update, and heroes are also queued in PlayerSeenQueue.
    private int insertPlayer(Player player, JdbcTemplate template, DateTime handStartTime, boolean updateLastSeen) {
        final String sql = "INSERT INTO player (casinoid, name, lastSeen, hero) VALUES (?, ?, ?, ?)";
        final int playerId = template.updateAndGetKey(sql, connection -> {
            final PreparedStatement ps1 = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            ps1.setInt(1, player.getPokerNetwork().getId());
            ps1.setString(2, player.getName());
            ps1.setTimestamp(3, new Timestamp(handStartTime.getMillis()));
            ps1.setBoolean(4, updateLastSeen);
            return ps1;
        });
        SeenTracker.record(playerId, handStartTime, updateLastSeen);
        if (updateLastSeen) {
            PlayerSeenQueue.getInstance().addSeen(new SeatedPlayer(player, playerId));
        }
        return playerId;
    }

    // Only moves lastSeen forward; an older or equal hand start time changes nothing.
    private void updatePlayerLastSeen(JdbcTemplate template, DateTime handStartTime, int playerId, boolean isHero) {
        // First, determine if existing lastSeen is older than new lastSeen
        final Timestamp lastSeen = template
                .queryForMappedObject("select lastseen from player where playerid=?", new ObjectRowMapper<>(), playerId);
        final DateTime currentLastSeen = new DateTime(lastSeen.getTime());
        if (handStartTime.isAfter(currentLastSeen)) {
            // Next, determine if player is a hero
            final boolean isAlreadyHero = template
                    .queryForMappedObject("select hero from player where playerid=?", new ObjectRowMapper<>(), playerId);
            // The hero flag is ORed with the stored value, so it is never cleared. For example,
            // stored true and incoming false stays true.
            isHero = isAlreadyHero | isHero;
            // Finally, update the player
            final String sql = "UPDATE player SET lastseen=?, hero=? WHERE playerid=?";
            template.executeUpdate(sql, new Timestamp(handStartTime.getMillis()), isHero, playerId);
        }
    }

    protected Timestamp toTimestamp(DateTime time) {
        return new Timestamp(time.getMillis());
    }

    // Adds one to the row's stored count when this hand carries the fact. For example, a count of
    // 7 with the fact present gives 8, and without it stays 7.
    protected int factValue(PlayerStatsRow row, HandPlayerFact fact, HandPlayerFactSet facts) {
        final int factValue = facts.contains(fact) ? 1 : 0;
        int rowFactValue = row.count(fact);
        return factValue + rowFactValue;
    }

    protected ArrayList<Object> newList(Object... items) {
        return Lists.newArrayList(items);
    }

    // Facts come from the given player's summary. The summary is then updated against every other
    // seated player, using that player's id from playerHandMap, so the map must hold an entry for
    // each of them or unboxing fails.
    protected void insertSeatStats(Map<Player, Integer> playerHandMap, Hand hand, Player player, HandSummary handSummary, JdbcTemplate template) {
        final HandPlayerFactSet facts = HandPlayerFactSet.fromSummary(handSummary.getPlayerSummary(player));
        VillainHeroHudSummaryWriter heroHudSummary = VillainHeroHudSummaryWriter.getInstance();
        for (final SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            if (seatPlayer.getPlayer().equals(player)) {
                continue;
            }
            final int playerHand = playerHandMap.get(seatPlayer.getPlayer());
            heroHudSummary.updateSummary(seatPlayer.getPlayer(), hand.getHero(), seatPlayer, handSummary, playerHand, hand, template, facts);
        }
    }
}
