/*
 * Template for re-deriving stored hand results. A subclass picks the rows (fetchHeroRows), parses
 * text (parseHands) and names the pass, while repair(kind) loads each row's stored text, finds the
 * hand with the row's number, and overwrites the take and fact columns. Every seated player's row
 * in the player table is written, plus the hero's row in the hero table. repair() runs the kinds
 * in enum order, and each kind ends with one progress line giving repaired and read counts.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandPlayerFactSet;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.SeatPlayer;
import com.evlador.parser.summary.HandPlayerSummary;
import com.evlador.parser.summary.HandSummary;

import java.sql.SQLException;
import java.util.List;
import java.util.function.Consumer;

/**
 * Rebuilds the stored results of hands from their stored hand history text: each selected hand is
 * parsed again, and the take and fact columns of its player rows and of its hero row are written
 * anew.
 */
abstract class StoredHandResultRepair {

    private final JdbcTemplate database;
    private final Consumer<String> progress;

    StoredHandResultRepair(JdbcTemplate database, Consumer<String> progress) {
        this.database = database;
        this.progress = progress;
    }

    /** The hands of this kind to repair, in the order they are repaired. */
    abstract List<HandRow> fetchHeroRows(JdbcTemplate database, Kind kind);

    /**
     * May return several hands for one text; findHand keeps the first whose hand number matches
     * the row.
     */
    abstract List<Hand> parseHands(String handHistoryText);

    abstract String getTitle();

    abstract String describeKind(Kind kind);

    /**
     * A subclass returning false makes repair(kind) read nothing, write nothing, send no progress
     * line and report 0 rows.
     */
    boolean isRepairEnabled() {
        return true;
    }

    /** Repairs both kinds of hands. */
    void repair() throws SQLException {
        // Kind.values() order, CASH then TOURNAMENT; the PassResult of each pass is dropped.
        for (Kind kind : Kind.values()) {
            repair(kind);
        }
    }

    PassResult repair(Kind kind) throws SQLException {
        if (!isRepairEnabled()) {
            return new PassResult(0);
        }
        // All rows are fetched once before any update runs.
        final List<HandRow> rows = fetchHeroRows(database, kind);
        int repaired = 0;
        for (HandRow row : rows) {
            final Hand hand = findHand(row);
            if (hand != null) {
                storeResults(kind, row.getGameId(), hand);
                repaired++;
            }
        }
        // repaired counts only hands found in their text. "(7/10)" means three rows had no text or
        // no matching hand.
        progress.accept(getTitle() + ": " + describeKind(kind) + " (" + repaired + "/" + rows.size() + ")");
        // Counts rows read, not rows repaired.
        return new PassResult(rows.size());
    }

    /** The hand of the row parsed from its stored text, or null when the text holds no such hand. */
    private Hand findHand(HandRow row) {
        // Only the first returned text row is used.
        final List<String> texts = database.queryForList("SELECT text FROM HandHistoryText WHERE gameid = ?",
                (rs, i) -> rs.getString(1), row.getGameId());
        // A hand with no text row, or a null text, is skipped and not counted as repaired.
        if (texts.isEmpty() || texts.get(0) == null) {
            return null;
        }
        for (Hand hand : parseHands(texts.get(0))) {
            if (hand.getHandNumber() == row.getGameNumber()) {
                return hand;
            }
        }
        return null;
    }

    private void storeResults(Kind kind, int gameId, Hand hand) {
        // One summary per hand supplies every player's summary, take and the big blind used below.
        final HandSummary handSummary = new HandSummary(hand);
        for (SeatPlayer seatPlayer : hand.getSeatPlayer()) {
            final HandPlayerSummary playerSummary = handSummary.getPlayerSummary(seatPlayer.getPlayer());
            final HandPlayerFactSet facts = HandPlayerFactSet.fromSummary(playerSummary);
            final long take = handSummary.getTakeForPlayer(seatPlayer.getPlayer());
            final boolean wentToShowdown = facts.contains(HandPlayerFact.WENT_TO_SHOWDOWN);
            final long[] packed = facts.toPackedColumns();
            // take goes to the showdown column when the player went to showdown and to the
            // non-showdown column otherwise, so the two always sum to take. A take of 350 with
            // showdown gives 350, 350, 0; with a big blind of 100, takeInBigBlinds is 3.5. The
            // five packed fact columns come from indexes 0 to 4 of the packed array, and gameId
            // stays last to fill the WHERE clause.
            final Object[] values = {take, wentToShowdown ? take : 0L, wentToShowdown ? 0L : take,
                    (double) take / handSummary.getBigBlindAmount(),
                    packed[0], packed[1], packed[2], packed[3], packed[4], gameId};
            // Shared SET clause ending in the gameid condition. The player update appends a name
            // condition and one more bound value, so each seat writes only its own row.
            final String columns = " SET takeInCents = ?, showdowntakeInCents = ?, nonshowdowntakeInCents = ?,"
                    + " takeInBigBlinds = ?, factspacked1 = ?, factspacked2 = ?, factspacked3 = ?,"
                    + " factspacked4 = ?, factspacked5 = ? WHERE gameid = ?";
            database.executeUpdate("UPDATE " + kind.playerTable + columns + " AND playername = ?",
                    append(values, seatPlayer.getPlayer().getName()));
            // Only the hero's seat writes the hero table, with the same values and only the gameid
            // condition.
            if (seatPlayer.getPlayer().equals(hand.getHero())) {
                database.executeUpdate("UPDATE " + kind.heroTable + columns, values);
            }
        }
    }

    /**
     * Copies the values one slot longer so the original array stays unchanged for the hero update.
     */
    private static Object[] append(Object[] values, Object last) {
        final Object[] all = java.util.Arrays.copyOf(values, values.length + 1);
        all[values.length] = last;
        return all;
    }
}
