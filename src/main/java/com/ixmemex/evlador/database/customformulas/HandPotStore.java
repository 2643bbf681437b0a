package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.BaseTable;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.Hand;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Persistence for the pot-size backfill: reading a hand's total pot from its stored
 * hand-history text and writing it back to the Hand row.
 */
public final class HandPotStore extends DatabaseSupport {

    /** The progress marker before any hand has been backfilled. */
    public static final long START_ID = 0L;

    /**
     * Held in memory only, so each run starts again from START_ID.
     */
    private static final AtomicLong lastPotGameId = new AtomicLong();

    private HandPotStore() {
    }

    /** Restarts the backfill from the beginning. */
    static void resetProgress() {
        lastPotGameId.set(START_ID);
    }

    /**
     * Backfills pot sizes for at most {@code limit} hands after the progress marker that have no
     * pot recorded, parsing each hand's stored text. Returns the number of hands selected.
     */
    public static int fillPots(int limit) {
        JdbcTemplate conn = getConnection();
        List<Object[]> rows = new ArrayList<>();
        // Only hands with no pot above the marker are selected, lowest gameid first.
        conn.queryForList("SELECT h.gameid, h.gamenumber, t.text FROM Hand h"
                + " LEFT JOIN HandHistoryText t ON t.gameid = h.gameid"
                + " WHERE h.gameid > ? AND h.potInCents IS NULL"
                + " ORDER BY h.gameid FETCH FIRST " + limit + " ROWS ONLY",
                (rs, rowNum) -> rows.add(new Object[]{rs.getInt(1), rs.getLong(2), rs.getString(3)}),
                lastPotGameId.get());
        for (Object[] row : rows) {
            int gameId = (int) row[0];
            long pot = computePot((String) row[2], (long) row[1]);
            // A hand whose pot cannot be read gets 0, so it is not selected again.
            conn.executeUpdate("UPDATE Hand SET potInCents = ? WHERE gameid = ? AND potInCents IS NULL", pot, gameId);
            // The marker moves past every selected hand, so each hand is tried at most once per
            // run.
            lastPotGameId.accumulateAndGet(gameId, Math::max);
        }
        return rows.size();
    }

    /**
     * The total pot in cents parsed from the hand's stored text, or 0 when the text is missing,
     * blank, or the hand cannot be parsed or found in it.
     */
    static long computePot(String handHistoryText, long handNumber) {
        // Missing or blank text gives 0 without trying to parse.
        if (handHistoryText == null || handHistoryText.isBlank()) {
            return 0L;
        }
        try {
            FileDetector detector = FileDetector.findFileDetectorFor(handHistoryText);
            if (detector == null) {
                return 0L;
            }
            // Match by hand number; fall back to the only hand when the text holds just one.
            List<Hand> parsed = detector.parse(handHistoryText);
            Hand hand = null;
            // If several parsed hands share the number, the last one wins.
            for (Hand candidate : parsed) {
                if (candidate.getHandNumber() == handNumber) {
                    hand = candidate;
                }
            }
            if (hand == null && parsed.size() == 1) {
                hand = parsed.get(0);
            }
            // A zero pot from the parser is treated as no pot and stored as 0.
            Long pot = hand == null ? null : BaseTable.nullIfZero(hand.getTotalPotIncludingRake());
            return pot == null ? 0L : pot;
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
