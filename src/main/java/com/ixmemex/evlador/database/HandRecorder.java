/*
 * Writes parsed poker hands to the database and resolves the ids of their players, tables and
 * stake levels. recordHand picks a tournament or ring-game subclass from the hand's tournament
 * flag and calls that subclass's insertAndGetId; the protected methods here are helpers for that
 * code. Player, table and stake-level ids go through the shared service cache first, then a
 * database select, then an insert, so each cache key holds its id after first use. The SQL
 * fragments for hand-player facts and the cleanup timestamp are static and shared by all
 * instances.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.cardencoding.LongCardCodec;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.PokerTable;
import com.ixmemex.evlador.model.Stakes;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandPlayerFactSet;
import com.ixmemex.evlador.util.AppSettings;
import com.google.common.cache.Cache;
import com.google.common.collect.Lists;
import com.evlador.database.DatabaseTemplate;
import com.evlador.db.ObjectRowMapper;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.jetbrains.annotations.Nullable;

public abstract class HandRecorder {

    /**
     * Built once from HandPlayerFact.values() in enum order, e.g. columns a and b give "a, b".
     * Bound parameters must follow that same order.
     */
    private static final String factColumnNames = buildFactColumns();
    /**
     * Same enum order as the column list, e.g. "a=?, b=?", for use in UPDATE statements.
     */
    private static final String factUpdateClause = buildFactUpdateClause();

    protected abstract Integer insertAndGetId(Hand hand);

    /**
     * Synchronized on the class, so only one hand is recorded at a time across all threads.
     */
    public static synchronized Integer recordHand(Hand pokerHand) {
        HandRecorder handRecorder = forHand(pokerHand);
        return handRecorder.lookupId(pokerHand);
    }

    private static HandRecorder forHand(Hand hand) {
        if (hand.isTournament())
            return new TournamentHandRecorder();
        else
            return new RingGameHandWriter();
    }

    public int insertHandRow(Hand hand, DatabaseTemplate database) {
        // Takes the hand id from hand_sequence before the insert. The deferredStartup flag picks
        // between two SQL dialects for reading the next sequence value.
        int handId = AppSettings.deferredStartup ? database.queryForInt("values NEXT VALUE FOR hand_sequence") : database.queryForInt("CALL hand_sequence.nextval");
        int networkId = hand.getPokerNetwork().getId();
        long handNumber = hand.getHandNumber();
        Timestamp startTime = new Timestamp(hand.getStartTime().getMillis());
        database.executeUpdate("INSERT INTO hand (gameid, casinoid, gamenumber, starttime) VALUES (?, ?, ?, ?)",
                handId, networkId, handNumber, startTime);
        return handId;
    }

    /**
     * Returns the player's id from the cache if present, otherwise from a select on casino and
     * name, otherwise from a fresh insert. In every path lastSeen is moved forward when newer.
     */
    public int getOrInsertPlayer(Player player, DatabaseTemplate database, DateTime lastSeen, boolean isHero) {
        Callable<Integer> loader = () -> {
            int result;
            List<Integer> list = database.queryForList("SELECT playerid FROM player WHERE casinoid=? AND name=?",
                    ObjectRowMapper.INSTANCE, player.getPokerNetwork().getId(), player.getName());
            if (list.isEmpty()) {
                result = insertPlayer(player, database, lastSeen, isHero);
            } else {
                result = list.get(0);
                updatePlayerLastSeen(database, lastSeen, result, isHero);
            }
            return result;
        };

        // The cache's get(key, loader) runs the loader only on a miss and stores its result.
        // Checked loader failures arrive as ExecutionException and are rethrown unchecked.
        try {
            Cache cache = Services.getInstance().getCache();
            final String key = player.toString();
            // A cache hit skips the select but still refreshes lastSeen, since each hand may be
            // newer than what is stored.
            final Integer integer = (Integer) cache.getIfPresent(key);
            if (null != integer) {
                updatePlayerLastSeen(database, lastSeen, integer, isHero);
                return integer;
            }

            return (Integer) cache.get(key, loader);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    private int insertPlayer(Player player, DatabaseTemplate database, DateTime lastSeen, boolean isHero) {
        // The statement creator prepares the insert with RETURN_GENERATED_KEYS, so insertAndGetKey
        // can return the new playerid.
        int playerId = database.insertAndGetKey("INSERT INTO player (casinoid, name, lastSeen, hero) VALUES (?, ?, ?, ?)", connection -> {
            String sql = "INSERT INTO player (casinoid, name, lastSeen, hero) VALUES (?, ?, ?, ?)";
            PreparedStatement insertUser = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            insertUser.setInt(1, player.getPokerNetwork().getId());
            insertUser.setString(2, player.getName());
            insertUser.setTimestamp(3, new Timestamp(lastSeen.getMillis()));
            insertUser.setBoolean(4, isHero);
            return insertUser;
        });
        // Hero players are queued for follow-up work with their new id; this happens only on first
        // insert, not when an existing hero is found.
        if (isHero) TaskQueue.getInstance().add(new PlayerRef(player, playerId));
        return playerId;
    }

    private void updatePlayerLastSeen(DatabaseTemplate database, DateTime lastSeen, int playerId, boolean isHero) {
        Timestamp dbLastSeen = database.queryForMappedObject("select lastseen from player where playerid=?",
                new ObjectRowMapper<>(), playerId);
        // Only a newer timestamp triggers a write, so importing older hands never moves lastseen
        // backwards. "hero OR ?" means the hero flag can be set but never cleared.
        if (lastSeen.isAfter(new DateTime(dbLastSeen.getTime()))) {
            database.executeUpdate("UPDATE player SET lastseen=?, hero=(hero OR ?) WHERE playerid=?", new Timestamp(lastSeen.getMillis()), isHero, playerId);
        }
    }

    /**
     * A hand counts as existing when exactly one hand row has its casino and game number. Only
     * positive answers are cached, so each unknown hand still costs a query.
     */
    public boolean handExists(DatabaseTemplate database, Hand hand) {
        long handNumber = hand.getHandNumber();
        int casinoId = hand.getPokerNetwork().getId();
        final String key = "{casinoId=" + casinoId + ", gameNumber=" + handNumber + "}";
        Cache cache = Services.getInstance().getCache();
        // The cache key is a string built from casino id and game number, e.g. "{casinoId=3,
        // gameNumber=42}".
        if (cache.asMap().containsKey(key)) return true;

        String query = "SELECT gameid FROM hand WHERE casinoid=? AND gamenumber=?";
        boolean result = database.queryForList(query, new ObjectRowMapper(), casinoId, handNumber).size() == 1;

        if (result) {
            cache.put(key, hand);
            return true;
        } else {
            return false;
        }
    }

    protected void insertHandText(Hand pokerHand, DatabaseTemplate database, int id) {
        database.executeUpdate("INSERT INTO handhistorytext (gameid, text) VALUES (?, ?)", id, pokerHand.getHandHistoryText());
    }

    protected Timestamp toTimestamp(DateTime startTime) {
        return new Timestamp(startTime.getMillis());
    }

    /**
     * Produces the "col=?" pairs joined by commas that getFactUpdateClause returns.
     */
    private static String buildFactUpdateClause() {
        return Arrays.stream(HandPlayerFact.values())
                .map(f -> f.getDatabaseColumn() + "=?")
                .collect(Collectors.joining(", "));
    }

    private static String buildFactColumns() {
       return Arrays.stream(HandPlayerFact.values())
                .map(f -> f.getDatabaseColumn())
                .collect(Collectors.joining(", "));
    }

    protected String getFactUpdateClause() {
        return factUpdateClause;
    }

    protected String getFactColumns() {
        return factColumnNames;
    }

    /**
     * Number of fact parameters that the column list and update clause expect.
     */
    protected int getFactCount() {
        return HandPlayerFact.values().length;
    }

    private synchronized Integer lookupId(Hand hand) {
        return insertAndGetId(hand);
    }

    /**
     * Shared by all recorders; its start time means the first purge runs a day after class load,
     * at most once a day after that.
     */
    private static DateTime lastCleanup = new DateTime();

    /**
     * Stores a player's hole cards only when the player went to showdown, the hand started within
     * the last seven days, and the hand has cards for that player. It then purges rows older than
     * seven days at most once per day.
     */
    protected void insertPlayerDownCards(SeatPlayer player, HandSummary handSummary, int playerId,
                                         Hand hand, String tableName, DatabaseTemplate database, HandPlayerFactSet factSet) {
        if (!factSet.hasFact(HandPlayerFact.WENT_TO_SHOWDOWN)) return;

        if (hand.getStartTime().isBefore(new DateTime().minusDays(7))) return;

        Cards downCards = hand.getCardsMap().get(player.getPlayer());
        if (null == downCards) return;

        // The down cards are stored as one long bit array produced by LongCardCodec.
        long downCardsBitArray = LongCardCodec.encodeCards(downCards);
        boolean isTournament = handSummary.getHand().isTournament();

        // Tournament and ring-game cards go to separate tables; with deferredStartup the names
        // carry a "Session." qualifier.
        String tableNamePrefix = AppSettings.deferredStartup ?
                (isTournament ? "Session.TournamentPlayerDownCards" : "Session.RingGamePlayerDownCards") :
                (isTournament ? "TournamentPlayerDownCards" : "RingGamePlayerDownCards");

        String insertCards = "INSERT INTO " + tableNamePrefix + " (playerid, isplaymoney, iszoompoker, tableSize, gametypeid, tableName, startTime, downcards) " +
                " VALUES (?, ?, ?, ?, ?,   ?, ?, ?)";
        database.executeUpdate(insertCards,
                playerId,
                hand.isPlayMoney(),
                hand.isFastFold(),
                hand.getTableDeclaration().getTableSize().maxPlayers(),
                hand.getGameType().getId(),
                tableName,
                toTimestamp(hand.getStartTime()),
                downCardsBitArray);

        // Only the table chosen for this hand is purged before the timer resets. The two branches
        // express "seven days ago" in the two SQL dialects.
        if (lastCleanup.plusDays(1).isBefore(new DateTime())) {
            if (AppSettings.deferredStartup) {
                database.executeUpdate("delete from " + tableNamePrefix + " where starttime < {fn timestampadd(sql_tsi_day, -7, current_timestamp)}");
            } else {
                database.executeUpdate("delete from " + tableNamePrefix + " where starttime < sysdate-7");
            }
            lastCleanup = new DateTime();
        }
    }

    /**
     * Adds this hand's fact to the running count, e.g. a stored 4 becomes 5 when the fact is
     * present and stays 4 when absent.
     */
    protected int sumFactCount(HandSummaryRow handSummaryRow, HandPlayerFact fact, HandPlayerFactSet factSet) {
        int factCount = factSet.hasFact(fact) ? 1 : 0;
        return handSummaryRow.getFact(fact) + factCount;
    }

    /**
     * Wraps varargs in a mutable ArrayList.
     */
    protected ArrayList<Object> newList(Object... values) {
        return Lists.newArrayList(values);
    }

    /**
     * Resolves the table id through the cache, keyed by the PokerTable model's toString. On a miss
     * the loader matches only casino and table name, so attributes such as size or game type do
     * not affect which stored row is found.
     */
    protected int getOrInsertTable(final Hand hand, @Nullable final Integer tournamentId, DatabaseTemplate database) {
        Callable<Integer> loader = () -> {
            int idOfCasinoThisTableIsAt = hand.getPokerNetwork().getId();
            String tableName = hand.getTableName();

            Integer id;
            List<Integer> list = database.queryForList("SELECT tableid FROM PokerTable WHERE casinoid=? AND name=?",
                    ObjectRowMapper.INSTANCE, idOfCasinoThisTableIsAt, tableName);
            if (!list.isEmpty()) {
                id = list.get(0);
            } else {
                String sql = "INSERT INTO PokerTable (tournamentid, gametypeid, size, casinoid, name, isplaymoney, isZoomPoker)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)";

                id = database.insertAndGetKey(sql, connection -> {
                    PreparedStatement insertTable = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                    // A null tournamentId is written as SQL NULL for ring games, while the
                    // PokerTable model below uses -1 for the same case.
                    if (tournamentId == null) {
                        insertTable.setNull(1, Types.INTEGER);
                    } else {
                        insertTable.setInt(1, tournamentId);
                    }
                    insertTable.setInt(2, hand.getTableDeclaration().getGameType().getId());
                    insertTable.setInt(3, hand.getTableDeclaration().getTableSize().maxPlayers());
                    insertTable.setInt(4, idOfCasinoThisTableIsAt);
                    insertTable.setString(5, tableName);
                    insertTable.setBoolean(6, hand.isPlayMoney());
                    insertTable.setBoolean(7, hand.isFastFold());
                    return insertTable;
                });
            }
            return id;
        };

        PokerTable table = PokerTable.getOrCreate(hand.getTableName(), hand.getTableType(), hand.getTableDeclaration().getTableSize(),
                hand.getPokerNetwork(), hand.isPlayMoney() ? ChipType.PLAY_MONEY : ChipType.CASH,
                hand.isFastFold(), hand.getTableDeclaration().getGameType(), tournamentId == null ? -1 : tournamentId);

        try {
            return (Integer) Services.getInstance().getCache().get(table.toString(), loader);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

   /**
    * Resolves or creates a stake-level row for the hand's blinds, ante and flags. The values are
    * copied into finals so the loader lambda can capture them.
    */
   protected int getOrInsertStakeLevel(final Hand hand, DatabaseTemplate database) {
        TableDeclaration tableDeclaration = hand.getTableDeclaration();
        final long bigBlind = tableDeclaration.getBigBlind();
        final long smallBlind = tableDeclaration.getSmallBlind();
        final long bigBet = tableDeclaration.getBigBet();
        final long smallBet = tableDeclaration.getSmallBet();
        final long ante = tableDeclaration.getAnte();
        final boolean tournament = hand.isTournament();
        final boolean playMoney = hand.isPlayMoney();
        final boolean fastFold = hand.isFastFold();

        Callable<Integer> loader = () -> {
            Integer id;
            // Big bet and small bet are not part of the match, though they are written on insert.
            String select = "SELECT stakelevelid FROM stakelevel WHERE bigblindamount=? AND smallblindamount=? AND ante=?";
            select += " AND istournament=? AND isplaymoney=? AND iszoompoker=?";

            List<Integer> list = database.queryForList(select, ObjectRowMapper.INSTANCE,
                    bigBlind, smallBlind, ante, tournament, playMoney, fastFold);
            if (!list.isEmpty()) {
                id = list.get(0);
            } else {
                String sql = "INSERT INTO stakelevel (bigblindamount, smallblindamount, bigbetamount, smallbetamount, ante, istournament, isplaymoney, iszoompoker)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

                id = database.insertAndGetKey(sql, connection -> {
                    PreparedStatement insertStakeLevel = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                    insertStakeLevel.setLong(1, bigBlind);
                    insertStakeLevel.setLong(2, smallBlind);
                    insertStakeLevel.setLong(3, bigBet);
                    insertStakeLevel.setLong(4, smallBet);
                    insertStakeLevel.setLong(5, ante);
                    insertStakeLevel.setBoolean(6, tournament);
                    insertStakeLevel.setBoolean(7, playMoney);
                    insertStakeLevel.setBoolean(8, fastFold);
                    return insertStakeLevel;
                });
            }

            // add to cache
            ChipType chipType = playMoney ? ChipType.PLAY_MONEY : ChipType.CASH;
            // This registration runs only inside the loader, so each cache key adds a StakeLevel
            // to ChipTypeHandCache once, whether the row was found or inserted.
            StakeLevel stakeLevel = new StakeLevel(id, bigBlind, smallBlind, bigBet, smallBet, ante, tournament, fastFold);
            ChipTypeHandCache.getInstance().addHand(chipType, stakeLevel);
            return id;
        };

        // The cache key comes from Stakes.toString, which includes game type and table size, plus
        // the tournament and play-money flags. The database match above does not use game type or
        // table size, so different keys can map to the same stake-level id.
        Stakes stakes = new Stakes(null, bigBlind, smallBlind, bigBet, smallBet, ante,
                tableDeclaration.getGameType(), tableDeclaration.getTableSize(), fastFold);

        try {
            return (Integer) Services.getInstance().getCache().get(stakes.toString()
                    + ", tournament=" + tournament + ", playMoney=" + playMoney, loader);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }
}
