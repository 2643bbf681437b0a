/*
 * Builds SQL that classifies each Tournament row as sit-and-go, multi-table or unknown, and stores
 * or clears a per-tournament override of that result. buildKindExpression produces a CASE
 * expression that the database evaluates in priority order: an explicit override, then packed
 * format flags, then entrant count against table size, then keywords in the description.
 * tournamentIdByKindQuery embeds that expression in a parameterized select over the Tournament
 * table. updateKindOverride writes through a given connection, and setKindOverride does the same
 * through the connection supplied by DatabaseSupport.
 */
package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.database.customformulas.DatabaseSupport;
import com.ixmemex.evlador.model.tournaments.TournamentKeywords;
import com.ixmemex.evlador.model.tournaments.TournamentKind;
import com.evlador.db.JdbcTemplate;

import java.util.List;
import java.util.stream.Collectors;

public final class TournamentKindSql extends DatabaseSupport {

    /**
     * This is 2^32; adding it to a negative packed value reads the column as unsigned 32-bit, so
     * -1 becomes 4294967295.
     */
    private static final long UINT32_RANGE = 1L << 32;

    private TournamentKindSql() {
    }

    /**
     * alias is concatenated into the SQL as it is, so it must be a bare table alias such as k.
     */
    public static String buildKindExpression(final String alias) {
        final String tableAlias = alias + ".";
        final String packed = "COALESCE(" + tableAlias + "sharkscopeformatflagspacked, 0)";
        final String packedUnsigned = "(CASE WHEN " + packed + " < 0 THEN CAST(" + packed + " AS BIGINT) + " + UINT32_RANGE + " ELSE CAST(" + packed + " AS BIGINT) END)";
        // Integer division by 512 and then MOD 2 isolate the bit worth 512 in the unsigned value:
        // 512 gives 1, 1536 gives 3 and then 1, and 1024 gives 2 and then 0.
        final String bounty = "MOD(" + packedUnsigned + " / 512, 2)";
        // Requiring tableSize above 1 before the next branches keeps the MOD divisor from being
        // zero or one, and requiring entries above 0 excludes empty rows.
        final String hasSeating = tableAlias + "entries > 0 AND " + tableAlias + "tableSize > 1";

        // The first matching branch wins, and only the two listed codes count as an override, so
        // NULL or any other value falls through. For example, with no override and packed 0,
        // entries 6 at tableSize 9 is a sit-and-go, 20 at 9 leaves 2 and is multi-table, and 18 at
        // 9 leaves 0 and falls through to the keyword tests.
        return "CASE" +
                " WHEN " + tableAlias + "kindOverride IN (" + TournamentKind.SIT_AND_GO.code() + ", " + TournamentKind.MTT.code() + ") THEN " + tableAlias + "kindOverride" +
                " WHEN " + packed + " <> 0 THEN CASE WHEN " + bounty + " = 1 THEN " + TournamentKind.SIT_AND_GO.code() + " ELSE " + TournamentKind.MTT.code() + " END" +
                " WHEN " + hasSeating + " AND " + tableAlias + "entries <= " + tableAlias + "tableSize THEN " + TournamentKind.SIT_AND_GO.code() +
                " WHEN " + hasSeating + " AND MOD(" + tableAlias + "entries, " + tableAlias + "tableSize) <> 0 THEN " + TournamentKind.MTT.code() +
                " WHEN " + likeAnyDescription(tableAlias, TournamentKeywords.SIT_AND_GO_KEYWORDS) + " THEN " + TournamentKind.SIT_AND_GO.code() +
                " WHEN " + likeAnyDescription(tableAlias, TournamentKeywords.MTT_KEYWORDS) + " THEN " + TournamentKind.MTT.code() +
                " ELSE " + TournamentKind.UNKNOWN.code() +
                " END";
    }

    /**
     * Only the description is lowercased, so keywords match only if they are themselves lowercase;
     * single quotes are doubled for the SQL literal, while any % or _ in a keyword still acts as a
     * LIKE wildcard.
     */
    private static String likeAnyDescription(final String tableAlias, final List<String> patterns) {
        return patterns.stream()
                .map(pattern -> "LOWER(" + tableAlias + "description) LIKE '%" + pattern.replace("'", "''") + "%'")
                .collect(Collectors.joining(" OR ", "(", ")"));
    }

    public static String tournamentIdByKindQuery() {
        // The single ? must be bound to a TournamentKind code.
        return "SELECT k.tournamentid FROM Tournament k WHERE " + buildKindExpression("k") + " = ?";
    }

    public static void updateKindOverride(final JdbcTemplate connection, final long tournamentId, final TournamentKind kind) {
        // UNKNOWN is stored as NULL, so the CASE expression falls back to its derived
        // classification rather than being pinned to a fixed code.
        if (kind == TournamentKind.UNKNOWN) {
            connection.executeUpdate("UPDATE Tournament SET kindOverride = NULL WHERE tournamentid = ?", tournamentId);
        } else {
            connection.executeUpdate("UPDATE Tournament SET kindOverride = ? WHERE tournamentid = ?", kind.code(), tournamentId);
        }
    }

    public static void setKindOverride(final long tournamentId, final TournamentKind kind) {
        updateKindOverride(getConnection(), tournamentId, kind);
    }
}
