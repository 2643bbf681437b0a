package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.model.HandRecord2;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Persistence for hand-history notes: the freeform text the user attaches to an imported hand,
 * stored in the {@code HandNote} table keyed by the hand's game id.
 */
public final class HandNoteStore extends DatabaseSupport {

    /** The longest note kept; longer input is rejected outright rather than truncated. */
    public static final int MAX_NOTE_LENGTH = 2000;

    private static final String TABLE = "HandNote";

    private HandNoteStore() {
    }

    /** The stored note for the hand, or null when there is none. */
    public static String getNote(int gameId) {
        List<String> result = new ArrayList<>();
        getConnection().queryForList("SELECT note FROM " + TABLE + " WHERE gameid = ?",
                (rs, rowNum) -> result.add(rs.getString(1)), gameId);
        return result.isEmpty() ? null : result.get(0);
    }

    /** Saves the note for the hand, replacing any previous one; a blank note removes it. */
    public static void setNote(int gameId, String note) {
        // The note is stripped first, so surrounding whitespace counts neither toward the limit
        // nor as content.
        String value = note == null ? "" : note.strip();
        // The length check comes before the blank check, so an over-long note is rejected rather
        // than stored.
        if (value.length() > MAX_NOTE_LENGTH) {
            throw new IllegalArgumentException(
                    "A hand note is at most " + MAX_NOTE_LENGTH + " characters, not " + value.length());
        }
        if (value.isEmpty()) {
            deleteNote(gameId);
            return;
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());
        int updated = getConnection().executeUpdate(
                "UPDATE " + TABLE + " SET note = ?, updated = ? WHERE gameid = ?", value, now, gameId);
        // No row was updated, so none exists yet and one is inserted.
        if (updated == 0) {
            getConnection().executeUpdate(
                    "INSERT INTO " + TABLE + " (gameid, note, updated) VALUES (?, ?, ?)", gameId, value, now);
        }
    }

    /** Removes the note for the hand. */
    public static void deleteNote(int gameId) {
        getConnection().executeUpdate("DELETE FROM " + TABLE + " WHERE gameid = ?", gameId);
    }

    /**
     * Wraps a hand-loading task so the loaded hands come back with their notes attached, on the
     * thread that runs the task.
     */
    public static FutureTask<List<HandRecord2>> withNotes(FutureTask<List<HandRecord2>> task) {
        // The returned task runs the inner task itself, then attaches notes on that same thread; a
        // failure in the inner task surfaces through get.
        return new FutureTask<>(() -> {
            task.run();
            return attachNotes(task.get());
        });
    }

    /** Sets the stored note on each loaded hand; one query fetches all notes. */
    public static List<HandRecord2> attachNotes(List<HandRecord2> hands) {
        // Null and empty input are returned as they are, with no query.
        if (hands == null || hands.isEmpty()) {
            return hands;
        }
        Map<Integer, String> notesByHand = new HashMap<>();
        // Every stored note is read in one query, not only those of these hands.
        getConnection().queryForList("SELECT gameid, note FROM " + TABLE, (rs, rowNum) -> {
            notesByHand.put(rs.getInt(1), rs.getString(2));
            return null;
        });
        for (HandRecord2 hand : hands) {
            // A hand with no note gets null, which clears any note it held.
            hand.setNote(notesByHand.get(hand.getHandNumber()));
        }
        return hands;
    }

    /**
     * The query selecting the game ids of noted hands. When {@code caseSensitive} is set, it keeps
     * only notes whose lowercased text matches a {@link #likePattern} parameter; otherwise it
     * selects every noted hand.
     */
    public static String searchQuery(boolean caseSensitive) {
        if (caseSensitive) {
            return "SELECT gameid FROM " + TABLE + " WHERE LOWER(note) LIKE ? ESCAPE '\\'";
        }
        return "SELECT gameid FROM " + TABLE;
    }

    /**
     * The pattern argument of the note search: the search text lowercased, with the escape
     * character and the LIKE wildcards escaped so the text matches literally anywhere in a note.
     */
    public static String likePattern(String searchText) {
        // The backslash is escaped first, so the escapes added for % and _ are not doubled; e.g.
        // "a_b%" gives "%a\_b\%%".
        return "%" + searchText.toLowerCase(java.util.Locale.ROOT).replace("\\", "\\\\")
                .replace("%", "\\%").replace("_", "\\_") + "%";
    }
}
