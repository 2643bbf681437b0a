/*
 * Keeps hand totals and the latest hand time, plus the same two figures restricted to the GGPOKER
 * network, loading all of them in one pass from the hero hand tables on first read. Every read
 * goes through getCounts, which fills a static record while holding the class lock. recordHand
 * bumps the loaded record for each newly stored hand, and invalidate drops the record so the next
 * read reloads it. The tournament summary count and the starred hand count bypass the record and
 * query the database on every call.
 */
package com.ixmemex.evlador.database.customformulas;

import com.evlador.parser.model.PokerNetwork;

import java.sql.Timestamp;

/**
 * Read-through cache for hand counts and latest hand times.
 *
 * The counts are computed from the database on first access and kept in a static
 * record until {@link #invalidate()} is called. {@link #recordHand(boolean, int, long)}
 * updates the cached numbers for a newly stored hand.
 */
public final class HandCountCache extends DatabaseSupport {

    /**
     * Mutable holder whose fields are written only inside synchronized methods. Times are epoch
     * milliseconds, with 0 meaning no hand was found.
     */
    private static final class HandCounts {
        long ringHands;
        long tournamentHands;
        long lastHandTime;
        long casinoHands;
        long casinoLastHandTime;
    }

    private static HandCounts cache;
    /**
     * Incremented once per database load and read through getLoadCount.
     */
    private static int loadCount;

    private HandCountCache() {
    }

    public static long totalHands() {
        // Sum of the two cached totals, e.g. 1200 ring and 300 tournament hands give 1500. The
        // casino figures are a subset of these totals, not an addition to them.
        return ringGameHands() + tournamentHands();
    }

    public static long ringGameHands() {
        return getCounts().ringHands;
    }

    public static long tournamentHands() {
        return getCounts().tournamentHands;
    }

    // Not cached.
    public static long tournamentSummaryCount() {
        return queryCount("SELECT COUNT(*) FROM TournamentSummaryText");
    }

    // Not cached.
    public static long starredHandCount() {
        // Each table is counted separately and the results added, e.g. 4 starred ring hands plus 2
        // starred tournament hands give 6.
        return queryCount("SELECT COUNT(*) FROM RingGameHeroHand WHERE star > 0")
                + queryCount("SELECT COUNT(*) FROM TournamentHeroHand WHERE star > 0");
    }

    public static long lastHandTime() {
        return getCounts().lastHandTime;
    }

    public static long casinoHandCount() {
        return getCounts().casinoHands;
    }

    public static long casinoLastHandTime() {
        return getCounts().casinoLastHandTime;
    }

    /**
     * Synchronized on the class, like recordHand and invalidate, so a load never interleaves with
     * an increment or a drop. A load issues eight queries.
     */
    private static synchronized HandCounts getCounts() {
        if (cache == null) {
            loadCount++;
            final int ggPokerId = PokerNetwork.GGPOKER.getId();
            final HandCounts counts = new HandCounts();
            counts.ringHands = queryCount("SELECT COUNT(*) FROM RingGameHeroHand");
            counts.tournamentHands = queryCount("SELECT COUNT(*) FROM TournamentHeroHand");
            // MAX over an empty table is NULL, which queryMaxTime turns into 0. With one table
            // empty the other table's time wins, and with both empty the result is 0.
            counts.lastHandTime = Math.max(
                    queryMaxTime("SELECT MAX(starttime) FROM RingGameHeroHand"),
                    queryMaxTime("SELECT MAX(starttime) FROM TournamentHeroHand"));
            // GGPOKER's id is bound as the casinoid value, so the casino figures cover only that
            // network.
            counts.casinoHands = queryCount("SELECT COUNT(*) FROM RingGameHeroHand WHERE casinoid = ?", ggPokerId)
                    + queryCount("SELECT COUNT(*) FROM TournamentHeroHand WHERE casinoid = ?", ggPokerId);
            counts.casinoLastHandTime = Math.max(
                    queryMaxTime("SELECT MAX(starttime) FROM RingGameHeroHand WHERE casinoid = ?", ggPokerId),
                    queryMaxTime("SELECT MAX(starttime) FROM TournamentHeroHand WHERE casinoid = ?", ggPokerId));
            // The record is published only after every field is filled, so a failing query leaves
            // cache null and the next read retries, although loadCount has already been
            // incremented.
            cache = counts;
        }
        return cache;
    }

    /**
     * Apply the increment for one stored hand. No-op if the cache hasn't been computed yet;
     * the next counter read recomputes from the database.
     */
    public static synchronized void recordHand(final boolean isTournament, final int casinoId, final long startTime) {
        if (cache == null) {
            return;
        }
        if (isTournament) {
            cache.tournamentHands++;
        } else {
            cache.ringHands++;
        }
        // startTime must use the same epoch-millisecond units as the loaded times; an older hand
        // never moves the latest time back.
        cache.lastHandTime = Math.max(cache.lastHandTime, startTime);
        // Only GGPOKER hands change the casino figures, matching the casinoid filter used when
        // loading.
        if (casinoId == PokerNetwork.GGPOKER.getId()) {
            cache.casinoHands++;
            cache.casinoLastHandTime = Math.max(cache.casinoLastHandTime, startTime);
        }
    }

    /** Drop the cached counts so the next read recomputes from the database. */
    public static synchronized void invalidate() {
        cache = null;
    }

    // Number of times the counts have been loaded from the database.
    static synchronized int getLoadCount() {
        return loadCount;
    }

    private static long queryCount(final String sql, final Object... params) {
        final Number count = getConnection().queryForObject(sql, Number.class, params);
        // The count is read as a Number so any numeric type returned for COUNT works; null maps to
        // 0.
        return count == null ? 0 : count.longValue();
    }

    private static long queryMaxTime(final String sql, final Object... params) {
        final Timestamp ts = getConnection().queryForObject(sql, Timestamp.class, params);
        // A NULL MAX, which occurs when no rows match, maps to 0.
        return ts == null ? 0 : ts.getTime();
    }
}
