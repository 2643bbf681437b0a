/*
 * Walks every GGPoker row of Hand in batches ordered by gameid and parses each hand's stored
 * history text again. Where the parsed start time differs from the stored starttime, it writes the
 * new time to Hand, and the new time plus its date keys to each of the four hand tables. redate
 * drives the loop, findStartTime picks the matching hand out of the text, and store runs the
 * updates. Progress goes to the progress callback after each batch as (done, total), and one
 * summary line goes to the status reporter at the end.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.util.DateFormatter2;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.PokerNetwork;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.joda.time.DateTime;

/**
 * Gives the stored GGPoker hands the start time their hand history text holds, with the day, week,
 * month, weekday and hour keys of every table that stores the hand.
 */
final class HandRedater {

    /**
     * Rows read per query, and so the step by which done grows for every batch but the last.
     */
    private static final int BATCH_SIZE = 500;
    /**
     * Every table here is updated by gameid. A table holding no row for the hand matches nothing
     * and is left unchanged.
     */
    private static final String[] HAND_TABLES = {
            "RingGameHeroHand", "RingGamePlayerHand", "TournamentHeroHand", "TournamentPlayerHand"};

    private final JdbcTemplate database;
    private final Consumer<String> statusReporter;
    private final BiConsumer<Integer, Integer> progress;

    HandRedater(JdbcTemplate database, Consumer<String> statusReporter, BiConsumer<Integer, Integer> progress) {
        this.database = database;
        this.statusReporter = statusReporter;
        this.progress = progress;
    }

    void redate() throws SQLException {
        final int casinoId = PokerNetwork.GGPOKER.getId();
        // Counted once before the loop and used only for progress and the final message.
        final int total = database.queryForInt("SELECT COUNT(*) FROM Hand WHERE casinoid = ?", casinoId);
        int done = 0;
        int redated = 0;
        // Keyset cursor: the highest gameid handled so far. Starting at 0 lets the first query
        // take every gameid above 0.
        int after = 0;
        while (true) {
            final List<Object[]> batch = new ArrayList<>();
            // Paging with gameid greater than the cursor, ordered by gameid, reads the next batch
            // without an offset, so rows updated in the loop never shift the window. The LEFT JOIN
            // keeps hands that have no stored text; their text comes back null and findStartTime
            // returns null for them.
            database.queryForList("SELECT h.gameid, h.gamenumber, h.starttime, t.text FROM Hand h"
                            + " LEFT JOIN HandHistoryText t ON t.gameid = h.gameid"
                            + " WHERE h.casinoid = ? AND h.gameid > ?"
                            + " ORDER BY h.gameid FETCH FIRST " + BATCH_SIZE + " ROWS ONLY",
                    (rs, i) -> batch.add(new Object[]{rs.getInt(1), rs.getLong(2), rs.getTimestamp(3), rs.getString(4)}),
                    casinoId, after);
            // An empty batch means no gameid above the cursor is left; this is the loop's only
            // exit.
            if (batch.isEmpty()) {
                break;
            }
            for (Object[] row : batch) {
                final int gameId = (Integer) row[0];
                final DateTime startTime = findStartTime((String) row[3], (Long) row[1]);
                // Stored and parsed times are compared as epoch milliseconds. A hand whose text
                // gives the same instant is neither written nor counted as re-dated.
                if (startTime != null && startTime.getMillis() != ((Timestamp) row[2]).getTime()) {
                    store(gameId, startTime);
                    redated++;
                }
                // The cursor advances for every row, re-dated or not. A batch holding gameids 10
                // to 509 makes the next query ask for gameid above 509.
                after = gameId;
            }
            // done counts rows read, not rows changed. With total 1200 the callback gets (500,
            // 1200), (1000, 1200), (1200, 1200).
            done += batch.size();
            progress.accept(done, total);
        }
        statusReporter.accept("Re-dated " + redated + " of " + total + " GGPoker hands");
    }

    /** The start time of the numbered hand in the text, or null when the text does not hold it. */
    private static DateTime findStartTime(String text, long gameNumber) {
        if (text == null) {
            return null;
        }
        // The detector is chosen from the text's content; null means no known format, and the hand
        // keeps its stored time.
        final FileDetector detector = FileDetector.findFileDetectorFor(text);
        if (detector == null) {
            return null;
        }
        // One text can hold several hands. The first whose hand number equals the stored
        // gamenumber wins.
        for (Hand hand : detector.parse(text)) {
            if (hand.getHandNumber() == gameNumber) {
                return hand.getStartTime();
            }
        }
        return null;
    }

    private void store(int gameId, DateTime startTime) {
        // One Timestamp is shared by the Hand update and all four table updates, so they store the
        // same instant.
        final Timestamp timestamp = new Timestamp(startTime.getMillis());
        database.executeUpdate("UPDATE Hand SET starttime = ? WHERE gameid = ?", timestamp, gameId);
        for (String table : HAND_TABLES) {
            // All date keys come from the same DateTime; hourid is its hour of day, 0 to 23, in
            // that DateTime's own zone.
            database.executeUpdate("UPDATE " + table + " SET startTime = ?, dayid = ?, weekid = ?, monthid = ?,"
                            + " weekdayid = ?, hourid = ? WHERE gameid = ?",
                    timestamp, DateFormatter2.dayId(startTime), DateFormatter2.weekId(startTime),
                    DateFormatter2.monthId(startTime), DateFormatter2.weekdayId(startTime),
                    startTime.getHourOfDay(), gameId);
        }
    }
}
