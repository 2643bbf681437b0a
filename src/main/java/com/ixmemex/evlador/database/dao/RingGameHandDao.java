/*
 * Reads and corrects one player's result in a ring game hand. findPlayerHand finds the hand by
 * network, hand number and player name and joins any correction row, falling back to the stored
 * take and rake where none exists. update writes the corrected figures into both player hand
 * tables and then replaces the correction row, so a later lookup returns the new values as the
 * corrected ones.
 */
package com.ixmemex.evlador.database.dao;

import com.ixmemex.evlador.model.hand.PlayerHandResult;
import com.ixmemex.evlador.services.Services;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.model.PokerNetwork;

import java.util.List;

/**
 * A player's stored result in a ring game hand and its manual correction, kept in
 * RingGamePlayerHandCorrection.
 */
public final class RingGameHandDao {

    private RingGameHandDao() {
    }

    /** The player's result in the numbered hand, or null when the hand or the player is not stored. */
    public static PlayerHandResult findPlayerHand(PokerNetwork network, long gameNumber, String playerName) {
        // The LEFT JOIN keeps players without a correction; their correction columns come back as
        // NULL.
        final List<PlayerHandResult> found = getDatabase().queryForList(
                "SELECT p.gameid, p.playerid, p.takeInCents, p.rakePaid, c.takeInCents, c.rakePaid, c.description"
                        + " FROM RingGamePlayerHand p JOIN Hand h ON h.gameid = p.gameid"
                        + " LEFT JOIN RingGamePlayerHandCorrection c ON c.gameId = p.gameid AND c.playerId = p.playerid"
                        + " WHERE h.casinoid = ? AND h.gamenumber = ? AND p.playername = ?",
                (rs, i) -> {
                    final long take = rs.getLong(3);
                    final long rake = rs.getLong(4);
                    // Without a correction the corrected figures are the stored ones.
                    long correctedTake = rs.getLong(5);
                    // getLong gives 0 for SQL NULL, so wasNull is the only way to tell a missing
                    // correction from a real correction of 0.
                    if (rs.wasNull()) {
                        correctedTake = take;
                    }
                    long correctedRake = rs.getLong(6);
                    if (rs.wasNull()) {
                        correctedRake = rake;
                    }
                    // The description is read as it comes back, so it is null when no correction
                    // row exists.
                    return new PlayerHandResult(rs.getInt(1), rs.getInt(2), take, rake, correctedTake, correctedRake, rs.getString(7));
                },
                network.getId(), gameNumber, playerName);
        // When several rows match, only the first is used.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Writes the corrected take and rake to the player's hand rows (the hero rows too, when the
     * player is the hero) and replaces the player's correction row.
     */
    public static void update(PlayerHandResult result) {
        final JdbcTemplate database = getDatabase();
        final long take = result.getTakeInCentsCorrected();
        final long rake = result.getRakePaidCorrected();
        // A row that does not exist in a table, such as a non-hero player in RingGameHeroHand,
        // simply updates nothing.
        for (String table : new String[]{"RingGamePlayerHand", "RingGameHeroHand"}) {
            // A hand with no showdown take counts the corrected take as taken without showdown.
            database.executeUpdate("UPDATE " + table + " SET takeInCents = ?,"
                            + " showdowntakeInCents = CASE WHEN showdowntakeInCents <> 0 THEN ? ELSE 0 END,"
                            + " nonshowdowntakeInCents = CASE WHEN showdowntakeInCents <> 0 THEN 0 ELSE ? END,"
                            + " rakePaid = ? WHERE gameid = ? AND playerid = ?",
                    take, take, take, rake, result.getGameId(), result.getPlayerId());
        }
        // The delete comes before the insert, so the player keeps at most one correction row per
        // hand.
        database.executeUpdate("DELETE FROM RingGamePlayerHandCorrection WHERE gameId = ? AND playerId = ?",
                result.getGameId(), result.getPlayerId());
        // The new row is copied from RingGamePlayerHand joined to Hand, so nothing is inserted
        // when the player's hand row is not found. The processed time is the database's current
        // timestamp, and a null description is stored as an empty string.
        database.executeUpdate("INSERT INTO RingGamePlayerHandCorrection"
                        + " (gameId, casinoId, playerId, gameNumber, playerName, takeInCents, rakePaid, description, processed)"
                        + " SELECT p.gameid, p.casinoid, p.playerid, h.gamenumber, p.playername, ?, ?, ?, CURRENT_TIMESTAMP"
                        + " FROM RingGamePlayerHand p JOIN Hand h ON h.gameid = p.gameid WHERE p.gameid = ? AND p.playerid = ?",
                take, rake, result.getDescription() == null ? "" : result.getDescription(),
                result.getGameId(), result.getPlayerId());
    }

    private static JdbcTemplate getDatabase() {
        return Services.getInstance().getDatabase().getJdbcTemplate();
    }
}
