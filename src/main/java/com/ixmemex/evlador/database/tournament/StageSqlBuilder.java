package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.model.tournaments.DescriptionKeywords;
import com.ixmemex.evlador.model.tournaments.TournamentKind;
import com.ixmemex.evlador.model.tournaments.TournamentStage;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds SQL predicates that restrict tournaments to a {@link TournamentStage}.
 */
public final class StageSqlBuilder {

    /**
     * Name of the stage column.
     */
    public static final String STAGE_COLUMN = "stage";

    private StageSqlBuilder() {
    }

    /**
     * Builds the predicate for the given stage. The final table is read from the stage column;
     * the other stages are derived from the tournament's structure and the number of seated players.
     *
     * @param targetTable alias of the outer query's table
     */
    public static String buildStageFilter(final String targetTable, final TournamentStage stage) {
        final String stageColumn = targetTable + "." + STAGE_COLUMN;
        final String finalTableCode = String.valueOf(TournamentStage.FINAL_TABLE.code());
        return switch (stage) {
            // A NULL stage counts as not final table. The row's tournament must also not qualify
            // as a sit-and-go.
            case UNKNOWN -> "(COALESCE(" + stageColumn + ", 0) <> " + finalTableCode + " AND " + buildDefaultStageFilter(targetTable + ".tournamentid") + ")";
            // Final-table rows still require a tournament whose stage can't be derived from its
            // structure.
            case FINAL_TABLE -> "(" + stageColumn + " = " + finalTableCode + " AND " + buildDefaultStageFilter(targetTable + ".tournamentid") + ")";
            // EARLY, BUBBLE and IN_THE_MONEY compare the row's number_of_seated_players with the
            // paid places.
            default -> buildStageExists(stage,
                    "SELECT 1 FROM Tournament stg_t WHERE stg_t.tournamentid = " + targetTable + ".tournamentid AND ",
                    TournamentKindSql.buildKindExpression("stg_t"),
                    "stg_t.entries",
                    "stg_t.tableSize",
                    "stg_t.description",
                    targetTable + ".number_of_seated_players");
        };
    }

    /**
     * Matches tournaments whose stage can't be worked out from their structure.
     */
    public static String buildDefaultStageFilter(final String targetTable) {
        // Here targetTable is the tournament id expression itself. Seated players are NULL because
        // the UNKNOWN condition doesn't use them.
        return buildStageExists(TournamentStage.UNKNOWN,
                "SELECT 1 FROM Tournament stg_t WHERE stg_t.tournamentid = " + targetTable + " AND ",
                TournamentKindSql.buildKindExpression("stg_t"),
                "stg_t.entries",
                "stg_t.tableSize",
                "stg_t.description",
                "CAST(NULL AS INTEGER)");
    }

    /**
     * Wraps a stage condition in an {@code EXISTS} subquery. Only sit-and-gos with a usable table size
     * qualify; the number of paid places comes from description keywords or the player count.
     */
    static String buildStageExists(final TournamentStage stage,
                                   final String from,
                                   final String kindExpression,
                                   final String entriesExpression,
                                   final String tableSizeExpression,
                                   final String descriptionExpression,
                                   final String seatedPlayersExpression) {
        final String winnerTakesAll = likeAnyDescription(descriptionExpression, DescriptionKeywords.WINNER_TAKES_ALL);
        final String twoPaid = likeAnyDescription(descriptionExpression, DescriptionKeywords.HALF_PAID);
        // Entries must lie in 1..tableSize. Unknown or non-positive entries qualify only for a
        // winner-takes-all description.
        final String isSitAndGo = "("
                + kindExpression + " = " + TournamentKind.SIT_AND_GO.code()
                + " AND " + tableSizeExpression + " > 1"
                + " AND ((" + entriesExpression + " > 0 AND " + entriesExpression + " <= " + tableSizeExpression + ")"
                + " OR (COALESCE(" + entriesExpression + ", 0) <= 0 AND " + winnerTakesAll + ")))";
        // entries, or the table size when entries are unknown
        final String playerCount =
                "(CASE WHEN " + entriesExpression + " > 0 THEN " + entriesExpression + " ELSE " + tableSizeExpression + " END)";
        // Examples: winner-takes-all pays 1; half-paid with 10 players pays 5, and with 1 player
        // pays 1. Otherwise 3 players pay 1, 6 pay 2, and 9 pay 3.
        final String paidPlaces =
                "(CASE WHEN " + winnerTakesAll + " THEN 1"
                        + " WHEN " + twoPaid + " THEN CASE WHEN " + playerCount + " / 2 < 1 THEN 1 ELSE " + playerCount + " / 2 END"
                        + " WHEN " + playerCount + " <= 3 THEN 1"
                        + " WHEN " + playerCount + " <= 6 THEN 2"
                        + " ELSE 3 END)";
        final String condition = switch (stage) {
            // The CASE form makes a NULL sit-and-go test count as "not a sit-and-go"; a plain NOT
            // would yield NULL and drop the row.
            case UNKNOWN -> "CASE WHEN " + isSitAndGo + " THEN 1 ELSE 0 END = 0";
            // Example with 6 players and 2 paid: early above 3 seated, bubble at exactly 3, in the
            // money at 2 or fewer.
            case EARLY -> isSitAndGo + " AND " + seatedPlayersExpression + " > " + paidPlaces + " + 1";
            case BUBBLE -> isSitAndGo + " AND " + seatedPlayersExpression + " = " + paidPlaces + " + 1";
            case IN_THE_MONEY -> isSitAndGo + " AND " + seatedPlayersExpression + " <= " + paidPlaces;
            // Callers must handle the final table themselves, as buildStageFilter does.
            case FINAL_TABLE -> throw new IllegalArgumentException("the final table is stored on the hand, not worked out here");
        };
        return "EXISTS (" + from + condition + ")";
    }

    /** ORs together a {@code LOWER(...) LIKE '%keyword%'} test per keyword, with quotes escaped. */
    private static String likeAnyDescription(final String descriptionExpression, final List<String> keywords) {
        // Only the description is lowered, so keywords must already be lower case to match; % and
        // _ in a keyword act as wildcards.
        return keywords.stream()
                .map(keyword -> "LOWER(" + descriptionExpression + ") LIKE '%" + keyword.replace("'", "''") + "%'")
                .collect(Collectors.joining(" OR ", "(", ")"));
    }

}
