/*
 * Records a fee per tournament in a side table keyed by tournament id, creates that table lazily,
 * and fills it in batches by parsing stored tournament summary texts. Every public method calls
 * ensureTable first; it checks the catalog once and remembers the result in a volatile flag that
 * reset clears. fillFees takes tournaments with no fee row, parses each summary with its network's
 * parser, and writes one row per tournament. applyFees sums the recorded fees over a filter and
 * adds them to a snapshot.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.tournaments.Snapshot;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.TournamentSummaryParser;
import com.evlador.parser.filedetector.FileDetector;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TournamentSummary;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stores tournament fees (the rake of each tournament), keyed by the
 * existing tournament id, in a table that is created on first use.
 */
public final class TournamentFees extends DatabaseSupport {

    static final String TABLE = "TournamentFee";
    /**
     * volatile so a value set by one thread is seen by others; it is read and written without a
     * lock.
     */
    private static volatile boolean initialized;

    private TournamentFees() {}

    /** Create the TournamentFee table on first use (idempotent, and cached). */
    static void ensureTable() {
        if (initialized) {
            return;
        }
        final JdbcTemplate template = getConnection();
        // Locale.ROOT keeps the upper-casing independent of the default locale. The count query
        // comes from the active dialect, and the table is created only when the count is 0.
        if (template.queryForInt(DialectRegistry.getSyntax().countTablesQuery(), TABLE.toUpperCase(Locale.ROOT)) == 0) {
            template.getTransactionManager().execute(
                    "CREATE TABLE " + TABLE + " (tournamentid INTEGER NOT NULL, fee BIGINT, PRIMARY KEY (tournamentid))");
        }
        // Set whether the table already existed or was just created; an exception in either step
        // leaves it false, so the next call checks again.
        initialized = true;
    }

    public static void setFee(final int tournamentId, final long feeInCents) {
        ensureTable();
        // Deleting first keeps the primary key from rejecting the insert when a fee already
        // exists, so setFee overwrites.
        getConnection().executeUpdate("DELETE FROM " + TABLE + " WHERE tournamentid = ?", tournamentId);
        getConnection().executeUpdate("INSERT INTO " + TABLE + " (tournamentid, fee) VALUES (?, ?)",
                tournamentId, feeInCents);
    }

    /**
     * The stored fee for a tournament, or null if none present for the tournament.
     */
    public static Long getFee(final int tournamentId) {
        ensureTable();
        final List<Long> fee = new ArrayList<>();
        getConnection().queryForList("SELECT fee FROM " + TABLE + " WHERE tournamentid = ?",
                (resultSet, rowNum) -> {
                    final long value = resultSet.getLong(1);
                    // getLong gives 0 for NULL, so wasNull separates a recorded NULL fee, written
                    // when parsing found nothing, from a zero fee.
                    fee.add(resultSet.wasNull() ? null : value);
                    return null;
                }, tournamentId);
        // null is returned both when no row exists and when the row holds NULL, so callers cannot
        // tell these apart.
        return fee.isEmpty() ? null : fee.get(0);
    }

    /**
     * @return the number of tournaments without a fee record
     */
    public static int countTournamentsWithoutFee() {
        ensureTable();
        // Rows written by fillFees with a NULL fee count as having a record.
        return getConnection().queryForInt(
                "SELECT COUNT(*) FROM Tournament t WHERE NOT EXISTS (SELECT 1 FROM " + TABLE
                        + " x WHERE x.tournamentid = t.tournamentid)");
    }

    /**
     * For up to {@code limit} tournaments without a fee record, parse the stored
     * summary text to find the fee and record it.
     *
     * <p>One record is written per tournament, even when no fee could be found (a NULL
     * fee), so a tournament is not parsed again on a later run.
     *
     * @return the number of missing tournaments examined
     */
    public static int fillFees(final int limit) {
        ensureTable();
        final JdbcTemplate template = getConnection();
        final List<Object[]> missing = new ArrayList<>();
        // The LEFT JOIN keeps tournaments without summary text, whose null text makes parseFee
        // return null and leads to a NULL-fee row. limit is written into the SQL text rather than
        // bound, and ordering by id makes batches advance from the lowest id.
        template.queryForList(
                "SELECT t.tournamentid, t.casinoid, s.text "
                        + "FROM Tournament t LEFT JOIN TournamentSummaryText s ON s.tournamentid = t.tournamentid "
                        + "WHERE NOT EXISTS (SELECT 1 FROM " + TABLE + " x WHERE x.tournamentid = t.tournamentid) "
                        + "ORDER BY t.tournamentid FETCH FIRST " + limit + " ROWS ONLY",
                (resultSet, rowNum) -> missing.add(new Object[]{
                        resultSet.getInt(1), resultSet.getInt(2), resultSet.getString(3)}));
        // All candidates are read into memory first, so the inserts start only after the select
        // has finished.
        for (final Object[] row : missing) {
            try {
                // Casino id and text come from the select above, in column order.
                final Long fee = parseFee((int) row[1], (String) row[2]);
                if (fee == null) {
                    // mark as attempted so it is not parsed again
                    template.executeUpdate("INSERT INTO " + TABLE + " (tournamentid, fee) VALUES (?, NULL)", row[0]);
                } else {
                    template.executeUpdate("INSERT INTO " + TABLE + " (tournamentid, fee) VALUES (?, ?)",
                            row[0], fee);
                }
            } catch (final RuntimeException ignored) {
                // left un-attempted, so it is retried next run
            }
        }
        // Counts every row examined, including those whose insert failed. A result below limit
        // means fewer candidates than limit existed when the select ran.
        return missing.size();
    }

    /**
     * Parse the rake from a stored tournament summary. Tries the parser that
     * takes a file (with no file given) first, and falls back to the parser that
     * reads the text alone. Returns null when nothing can be parsed.
     */
    private static Long parseFee(final int casinoId, final String summary) {
        // Missing or blank text skips parsing.
        if (summary == null || summary.isBlank()) {
            return null;
        }
        final FileDetector detector;
        try {
            // If findById or getFileDetector throws for this casino id, the result is null, which
            // fillFees records as a NULL fee.
            detector = PokerNetwork.findById(casinoId).getFileDetector();
        } catch (final RuntimeException unknownCasino) {
            return null;
        }
        try {
            // The File cast selects the two-argument overload. Any Exception from it, checked or
            // not, switches to the reader-only parser.
            return rakeOf(detector.createTournamentSummaryParser(
                    (File) null, new StringReader(summary)));
        } catch (final Exception ignored) {
            try {
                // Only unchecked exceptions can come from this overload, since parseFee declares
                // none, so a failure here still ends as null.
                return rakeOf(detector.createTournamentSummaryParser(new StringReader(summary)));
            } catch (final RuntimeException stillUnparseable) {
                return null;
            }
        }
    }

    private static Long rakeOf(final TournamentSummaryParser parser) {
        // The first non-null summary decides, and its rake may itself be null. null is also
        // returned when the parser yields nothing.
        for (final TournamentSummary summary : parser.parseAll()) {
            if (summary != null) {
                return summary.getRake();
            }
        }
        return null;
    }

    /**
     * Add the recorded fees of the tournaments matching the filter to a
     * snapshot. Returns null for a null snapshot.
     */
    public static Snapshot<?> applyFees(final Snapshot<?> snapshot,
                                       final FilterSet filterSet) {
        if (snapshot == null) {
            return null;
        }
        ensureTable();
        // The parameters come from the same filter as the where clause, so placeholders and values
        // match; the alias f is the Tournament table.
        final List<Object> parameters = new ArrayList<>(List.of(TournamentQueries.whereParameters(filterSet)));
        final java.lang.Long fees = getConnection().queryForObject(
                "SELECT SUM(x.fee) FROM Tournament f JOIN " + TABLE + " x ON x.tournamentid = f.tournamentid WHERE "
                        + TournamentQueries.whereClause(filterSet),
                java.lang.Long.class, parameters.toArray());
        // SUM ignores NULL fees and is NULL when no rows match, so in that case 0 is added.
        return snapshot.withAdjustment(fees == null ? 0L : fees);
    }

    /**
     * Forces the table check to run again on next use.
     */
    static void reset() {
        // ensureTable checks the catalog again on its next call and recreates the table if it is
        // gone.
        initialized = false;
    }
}
