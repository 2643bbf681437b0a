package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.model.HandCurrency;
import com.evlador.parser.model.PokerNetwork;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Persistence for the detected currency (an ISO-4217 code such as {@code USD}, or
 * {@link #UNKNOWN_CURRENCY}) of each hand and of each tournament.
 */
public final class CurrencyStore extends DatabaseSupport {

    /** The code stored when no currency can be detected. */
    public static final String UNKNOWN_CURRENCY = "XXX";

    static final String HAND_TABLE = "HandCurrency";
    static final String TOURNAMENT_TABLE = "TournamentCurrency";

    private static volatile boolean initialized;

    /** The distinct currencies known to be stored in each table. */
    private static final Map<String, Set<String>> tableCurrencies = new ConcurrentHashMap<>();

    /** The number of table loads performed. */
    private static final AtomicInteger loadCount = new AtomicInteger();

    private CurrencyStore() {
    }

    /**
     * Checks and creates both tables once per run; the flag is set only after both exist.
     */
    static synchronized void ensureTables() {
        if (initialized) {
            return;
        }
        JdbcTemplate conn = getConnection();
        if (!tableExists(conn, HAND_TABLE)) {
            conn.getTransactionManager().execute("CREATE TABLE " + HAND_TABLE
                    + " (gameid INTEGER NOT NULL, currency CHAR(3) NOT NULL, PRIMARY KEY (gameid))");
        }
        if (!tableExists(conn, TOURNAMENT_TABLE)) {
            conn.getTransactionManager().execute("CREATE TABLE " + TOURNAMENT_TABLE
                    + " (tournamentid INTEGER NOT NULL, currency CHAR(3) NOT NULL, PRIMARY KEY (tournamentid))");
        }
        initialized = true;
    }

    private static boolean tableExists(JdbcTemplate conn,  String table) {
        return conn.queryForInt(DialectRegistry.getSyntax().countTablesQuery(), table.toUpperCase(Locale.ROOT)) > 0;
    }

    /** Normalizes a value to a known ISO-4217 code, or {@link #UNKNOWN_CURRENCY} when there is none. */
    static String normalizeCurrency(String currency) {
        if (currency == null) {
            return UNKNOWN_CURRENCY;
        }
        String code = currency.trim().toUpperCase(Locale.ROOT);
        boolean known = Currency.getAvailableCurrencies().stream()
                .anyMatch(c -> c.getCurrencyCode().equals(code));
        return known && !UNKNOWN_CURRENCY.equals(code) ? code : UNKNOWN_CURRENCY;
    }

    /** Records the tournament's own currency (replacing any previous value) and updates the cache. */
    public static void setTournamentCurrency(int gameId, String currency) {
        ensureTables();
        // Delete then insert replaces any earlier row for the tournament without a primary-key
        // clash.
        getConnection().executeUpdate("DELETE FROM " + TOURNAMENT_TABLE + " WHERE tournamentid = ?", gameId);
        String normalized = normalizeCurrency(currency);
        getConnection().executeUpdate("INSERT INTO " + TOURNAMENT_TABLE + " (tournamentid, currency) VALUES (?, ?)", gameId, normalized);
        addCurrencyToCache(TOURNAMENT_TABLE, normalized);
    }

    /** Returns the stored currency for this tournament, or null if none was recorded. */
    public static String getTournamentCurrency(int gameId) {
        ensureTables();
        List<String> result = new ArrayList<>();
        getConnection().queryForList("SELECT currency FROM " + TOURNAMENT_TABLE + " WHERE tournamentid = ?",
                (rs, rowNum) -> result.add(rs.getString(1)), gameId);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Backfills at most {@code limit} tournaments that have no recorded currency, by detecting it
     * from the tournament description. Returns the number of tournaments selected.
     */
    public static int fillTournamentCurrencies(int limit) {
        ensureTables();
        JdbcTemplate conn = getConnection();
        List<Object[]> rows = new ArrayList<>();
        // The limit is placed in the SQL text, so it must be a plain int; the lowest unfilled ids
        // are taken first.
        conn.queryForList("SELECT t.tournamentid, t.casinoid, t.isplaymoney, t.description FROM Tournament t"
                + " WHERE NOT EXISTS (SELECT 1 FROM TournamentCurrency c WHERE c.tournamentid = t.tournamentid)"
                + " ORDER BY t.tournamentid FETCH FIRST " + limit + " ROWS ONLY",
                (rs, rowNum) -> rows.add(new Object[]{rs.getInt(1), rs.getInt(2), rs.getBoolean(3), rs.getString(4)}));
        for (Object[] row : rows) {
            // A failure affects only its own row; the others are still inserted.
            try {
                String currency = currencyFor(findNetwork((int) row[1]), (String) row[3],
                        (boolean) row[2]);
                conn.executeUpdate("INSERT INTO " + TOURNAMENT_TABLE + " (tournamentid, currency) VALUES (?, ?)",
                        row[0], currency);
                addCurrencyToCache(TOURNAMENT_TABLE, currency);
            } catch (RuntimeException e) {
                // Leave this tournament unfilled; a later pass selects it again.
            }
        }
        // Counts rows selected, not rows inserted, so a caller that loops until 0 stops only when
        // no unfilled tournament remains.
        return rows.size();
    }

    /** Clears the table check, the currency cache and the high-water mark, and bumps the generation. */
    static void reset() {
        initialized = false;
        tableCurrencies.clear();
        lastHandGameId.set(-1);
        generation.incrementAndGet();
    }

    /** The largest hand gameid with a HandCurrency row, or {@code -1} before it is first read. */
    private static final AtomicLong lastHandGameId = new AtomicLong(-1);

    /**
     * Bumped on a reset, on {@link #invalidateCache()}, and when a hand gameid at or below the
     * high-water mark, or before the mark is read, is recorded.
     */
    private static final AtomicLong generation = new AtomicLong();

    /** The largest hand gameid with a recorded currency, read from the table when not yet known. */
    static long maxHandGameId() {
        ensureTables();
        // -1 means not yet read. compareAndSet keeps a value that recordHandGameId set meanwhile.
        if (lastHandGameId.get() < 0) {
            // An empty table yields 0, so the mark is never left at -1 after this read.
            lastHandGameId.compareAndSet(-1, getConnection().queryForInt(
                    "SELECT COALESCE(MAX(gameid), 0) FROM " + HAND_TABLE));
        }
        return lastHandGameId.get();
    }

    /** The cache generation. */
    static long getGeneration() {
        return generation.get();
    }

    /** Bumps the generation so that caches tagged with it are rebuilt. */
    public static void invalidateCache() {
        generation.incrementAndGet();
    }

    /** Tracks the hand gameid high-water mark, bumping the generation if it moves backwards. */
    private static void recordHandGameId(int gameId) {
        long previous = lastHandGameId.get();
        // A gameid at or below the mark, or any gameid before the mark is read, may change data
        // that caches already cover, so they are invalidated; new ids above the mark do not bump
        // the generation.
        if (previous < 0 || gameId <= previous) {
            generation.incrementAndGet();
        }
        // The mark only moves up; while unread (-1) it stays so, and maxHandGameId reads the table.
        lastHandGameId.updateAndGet(v -> v < 0 ? v : Math.max(v, gameId));
    }

    /** Whether any currency other than {@code currency} (and not "unknown") is recorded in the table. */
    static boolean hasOtherCurrency(String table, String currency) {
        for (String known : currenciesOf(table)) {
            // UNKNOWN_CURRENCY is never counted as a different currency.
            if (!known.equals(currency) && !known.equals(UNKNOWN_CURRENCY)) {
                return true;
            }
        }
        return false;
    }

    /** The distinct currencies known to be stored in this table, loaded once and kept up to date. */
    private static Set<String> currenciesOf(String table) {
        ensureTables();
        // Loaded once per table; later inserts keep the set current through addCurrencyToCache
        // rather than a new query.
        return tableCurrencies.computeIfAbsent(table, t -> {
            loadCount.incrementAndGet();
            Set<String> distinct = ConcurrentHashMap.newKeySet();
            // The column is CHAR(3); trim the blank padding it is returned with.
            getConnection().queryForList("SELECT DISTINCT currency FROM " + t, (rs, rowNum) -> distinct.add(rs.getString(1).trim()));
            return distinct;
        });
    }

    /** Records a new currency for this table in the in-memory set, so no re-query is needed. */
    private static void addCurrencyToCache(String table, String currency) {
        // If the table's set was never loaded, nothing is added; the first load reads the new row
        // from the database.
        Set<String> known = tableCurrencies.get(table);
        if (known != null) {
            known.add(currency.trim());
        }
    }

    /** How many table loads have been performed. */
    static int getLoadCount() {
        return loadCount.get();
    }

    /** Records the currency for the hand; a null currency is stored as unknown. */
    public static void setHandCurrency(int gameId, String currency) {
        ensureTables();
        // Unlike tournaments, the hand currency is not normalized, and a second call for the same
        // gameid hits the primary key.
        String value = currency == null ? UNKNOWN_CURRENCY : currency;
        getConnection().executeUpdate("INSERT INTO " + HAND_TABLE + " (gameid, currency) VALUES (?, ?)", gameId, value);
        addCurrencyToCache(HAND_TABLE, value);
        recordHandGameId(gameId);
    }

    /** Returns the stored currency for this hand, or null if no row exists. */
    public static String getHandCurrency(int gameId) {
        ensureTables();
        List<String> result = new ArrayList<>();
        getConnection().queryForList("SELECT currency FROM " + HAND_TABLE + " WHERE gameid = ?",
                (rs, rowNum) -> result.add(rs.getString(1)), gameId);
        return result.isEmpty() ? null : result.get(0);
    }

    /** The number of imported hands with no currency recorded yet. */
    static long countUnfilledHands() {
        ensureTables();
        return getConnection().queryForInt("SELECT COUNT(*) FROM RingGameHeroHand h"
                + " WHERE NOT EXISTS (SELECT 1 FROM " + HAND_TABLE + " c WHERE c.gameid = h.gameid)");
    }

    /**
     * Backfills at most {@code limit} imported hands that have no currency recorded, detecting it
     * from the stored hand-history text. Returns the number of hands selected.
     */
    public static int fillHandCurrencies(int limit) {
        ensureTables();
        JdbcTemplate conn = getConnection();
        List<Object[]> rows = new ArrayList<>();
        // Hands at or below the saved marker are skipped, so failed hands are not retried by later
        // passes.
        long after = loadFilledAfter(conn);
        // The hand-history text is the source of the currency.
        conn.queryForList("SELECT h.gameid, h.casinoid, h.isplaymoney, t.text FROM RingGameHeroHand h"
                + " LEFT JOIN HandHistoryText t ON t.gameid = h.gameid"
                + " WHERE h.gameid > ? AND NOT EXISTS (SELECT 1 FROM " + HAND_TABLE + " c WHERE c.gameid = h.gameid)"
                + " ORDER BY h.gameid FETCH FIRST " + limit + " ROWS ONLY",
                (rs, rowNum) -> rows.add(new Object[]{rs.getInt(1), rs.getInt(2), rs.getBoolean(3), rs.getString(4)}),
                after);
        for (Object[] row : rows) {
            int gameId = (int) row[0];
            try {
                String currency = currencyFor(findNetwork((int) row[1]), (String) row[3],
                        (boolean) row[2]);
                conn.executeUpdate("INSERT INTO " + HAND_TABLE + " (gameid, currency) VALUES (?, ?)", gameId, currency);
                addCurrencyToCache(HAND_TABLE, currency);
                recordHandGameId(gameId);
            } catch (RuntimeException e) {
                // Leave this hand unfilled.
            }
        }
        // The marker advances past every selected hand, including those whose insert failed.
        if (!rows.isEmpty()) {
            // Rows arrive in ascending gameid order.
            saveFilledAfter(conn, (int) rows.get(rows.size() - 1)[0]);
        }
        return rows.size();
    }

    static final String PROPERTY_NAME = "handCurrencyFilledAfter";

    private static long loadFilledAfter(JdbcTemplate conn) {
        List<String> result = conn.queryForList("SELECT value FROM Property WHERE name = ?",
                (rs, rowNum) -> rs.getString(1), PROPERTY_NAME);
        // No property row means start from gameid 0.
        return result.isEmpty() ? 0 : Long.parseLong(result.get(0));
    }

    private static void saveFilledAfter(JdbcTemplate conn, long gameId) {
        // Update first, then insert only when no row matched, as an upsert.
        if (conn.executeUpdate("UPDATE Property SET value = ? WHERE name = ?", Long.toString(gameId), PROPERTY_NAME) == 0) {
            conn.executeUpdate("INSERT INTO Property (name, value) VALUES (?, ?)", PROPERTY_NAME, Long.toString(gameId));
        }
    }

    private static String currencyFor(PokerNetwork network, String handHistoryText, boolean isPlayMoney) {
        // An unrecognised casino id gives a null network and so UNKNOWN_CURRENCY.
        String currency = network == null ? null : HandCurrency.of(network, handHistoryText, isPlayMoney, false);
        return currency == null ? UNKNOWN_CURRENCY : currency;
    }

    private static PokerNetwork findNetwork(int id) {
        try {
            return PokerNetwork.findById(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
