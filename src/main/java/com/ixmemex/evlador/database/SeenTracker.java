/*
 * Static, synchronized store of last-seen stamps in three layers: known (written), batch (ended
 * hands) and hand (the current hand). isUpToDate checks the latest of all three layers. While
 * tracking it buffers a newer stamp instead of asking for a write. The expected order is begin,
 * isUpToDate calls, end(keep), and flush once per batch. Every method locks the class, so all
 * threads share this single state.
 */
package com.ixmemex.evlador.database;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.evlador.db.JdbcTemplate;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Buffers the players' last-seen times and hero flags of the hands being imported, so they are
 * written once per batch rather than once per hand.
 *
 * <p>Between {@link #begin()} and {@link #end(boolean)} a stamp that moves a player's last-seen
 * time forward is kept for the current hand. A hand that ends well passes its stamps to the batch,
 * and {@link #flush(JdbcTemplate)} writes the batch. Stamps known to be written are remembered, so a
 * player seen again in an older hand needs no write at all.</p>
 */
public final class SeenTracker {

    /**
     * Past this size the cache may evict players. An evicted player is simply checked again and
     * may be written once more than needed.
     */
    private static final int MAX_KNOWN = 50_000;

    /** Stamps the database is known to hold. */
    private static final Cache<Integer, Stamp> known = CacheBuilder.newBuilder().maximumSize(MAX_KNOWN).build();
    /** Stamps of hands that ended well, not written yet. */
    private static final Map<Integer, Stamp> batch = new HashMap<>();
    /** Stamps of the hand being stored. */
    private static final Map<Integer, Stamp> hand = new HashMap<>();
    /**
     * true only between begin and end. Decides whether isUpToDate buffers a stamp or asks the
     * caller to write it.
     */
    private static boolean tracking;

    private SeenTracker() {
    }

    /** Starts collecting the stamps of one hand. */
    public static synchronized void begin() {
        hand.clear();
        tracking = true;
    }

    /**
     * Ends the hand: its stamps join the batch when {@code keep} is true, and are dropped otherwise.
     */
    public static synchronized void end(boolean keep) {
        if (keep) {
            // Merging with later keeps the newest time and either hero flag. Batch (100, false)
            // plus hand (90, true) gives (100, true).
            hand.forEach((playerId, stamp) -> batch.merge(playerId, stamp, Stamp::later));
        }
        hand.clear();
        tracking = false;
    }

    /** A player row was just inserted with this last-seen time and hero flag. */
    public static synchronized void record(int playerId, DateTime lastSeen, boolean hero) {
        // Overwrites any stamp already known for the player with this one.
        known.put(playerId, new Stamp(lastSeen.getMillis(), hero));
    }

    /**
     * Whether the player's stored last-seen time and hero flag need no write for a hand that started
     * at {@code handStartTime}. While a hand is being collected the stamp is kept for the batch and
     * true is returned; otherwise false means the caller must write it.
     */
    public static synchronized boolean isUpToDate(JdbcTemplate template, int playerId, DateTime handStartTime, boolean hero) {
        Stamp wanted = new Stamp(handStartTime.getMillis(), hero);
        Stamp current = latest(playerId);
        // covers needs a time no earlier and no missing hero flag. Known (200, false) covers a
        // wanted (150, false) but not a wanted (150, true).
        if (current != null && current.covers(wanted)) {
            return true;
        }
        if (tracking) {
            // Several sightings of a player within one hand fold into one stamp, the latest of
            // them.
            hand.merge(playerId, wanted, Stamp::later);
            return true;
        }
        // Outside begin and end nothing is buffered, so the caller has to write the value itself.
        return false;
    }

    /**
     * Writes the batch's stamps. A last-seen time only ever moves forward, and a hero flag once set
     * stays set.
     */
    public static synchronized void flush(JdbcTemplate template) {
        for (Map.Entry<Integer, Stamp> entry : batch.entrySet()) {
            Timestamp lastSeen = new Timestamp(entry.getValue().millis);
            // The lastseen<? condition stops an older stamp from moving a stored time backwards.
            // The IS NULL branch lets a first time be written.
            template.executeUpdate("UPDATE player SET lastseen=? WHERE playerid=? AND (lastseen IS NULL OR lastseen<?)",
                    lastSeen, entry.getKey(), lastSeen);
            if (entry.getValue().hero) {
                // The hero flag is only ever set to true here, never cleared.
                template.executeUpdate("UPDATE player SET hero=? WHERE playerid=?", true, entry.getKey());
            }
        }
        // Known is updated only after every update above has run. If an update throws, this code
        // is not reached, so the batch stays in place and known is left unchanged.
        batch.forEach((playerId, stamp) -> {
            Stamp previous = known.getIfPresent(playerId);
            known.put(playerId, previous == null ? stamp : previous.later(stamp));
        });
        batch.clear();
    }

    /** Drops the stamps not written yet. */
    public static synchronized void discard() {
        batch.clear();
        hand.clear();
    }

    private static Stamp latest(int playerId) {
        Stamp stamp = known.getIfPresent(playerId);
        // Folds known, batch and hand into one stamp, so a buffered stamp counts as present before
        // it has been written.
        for (Stamp pending : new Stamp[]{batch.get(playerId), hand.get(playerId)}) {
            if (pending != null) {
                stamp = stamp == null ? pending : stamp.later(pending);
            }
        }
        return stamp;
    }

    private static final class Stamp {
        private final long millis;
        private final boolean hero;

        Stamp(long millis, boolean hero) {
            this.millis = millis;
            this.hero = hero;
        }

        Stamp later(Stamp other) {
            // Takes the larger time and ORs the hero flags, so merging stamps in any order gives
            // the same result.
            return new Stamp(Math.max(millis, other.millis), hero || other.hero);
        }

        boolean covers(Stamp wanted) {
            return millis >= wanted.millis && (hero || !wanted.hero);
        }
    }
}
