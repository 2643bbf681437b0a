package com.ixmemex.evlador.database.tournament;

import com.ixmemex.evlador.model.tournaments.TournamentKind;
import com.ixmemex.evlador.model.tournaments.TournamentStage;
import com.ixmemex.evlador.model.tournaments.TournamentStageDetector;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds the SQL fragment used to filter tournaments by {@link TournamentStage}.
 *
 * <p>The fragment is an {@code EXISTS} subquery over the {@code Tournament} table, comparing the
 * number of seated players against the number of paid places.
 */
public final class TournamentStageSql {

    private TournamentStageSql() {
    }

    /**
     * Build a SQL fragment matching tournament rows in the given stage.
     * {@link TournamentStage#UNKNOWN} matches rows that are not recognised as Sit&amp;Go.
     *
     * @param tableAlias     alias of the host query table carrying {@code tournamentid} and
     *                       {@code number_of_seated_players} (e.g. {@code "t"})
     */
    public static String stageCondition(String tableAlias,
                                        TournamentStage stage) {
        // Correlates the subquery to the host row by tournamentid; the caller's alias is pasted
        // into the SQL as is.
        String prefix = "SELECT 1 FROM Tournament stg_t WHERE stg_t.tournamentid = " + tableAlias + ".tournamentid AND ";
        String dbKind = TournamentKindSql.buildKindExpression("stg_t");
        String dbEntries = "stg_t.entries";
        String dbTableSize = "stg_t.tableSize";
        String dbDescription = "stg_t.description";
        String seatCountExpr = tableAlias + ".number_of_seated_players";

        return buildStageSql(stage, prefix, dbKind, dbEntries, dbTableSize, dbDescription, seatCountExpr);
    }

    static String buildStageSql(TournamentStage stage,
                                String connector,
                                String kindExpr,
                                String entriesExpr,
                                String tableSizeExpr,
                                String descriptionExpr,
                                String seatCountExpr) {
        // Keyword lists are embedded as literals, so each keyword must already be lower case to
        // match LOWER().
        String wta = likeAny(descriptionExpr, TournamentStageDetector.WINNER_TAKES_ALL_KEYWORDS);
        String du = likeAny(descriptionExpr, TournamentStageDetector.DOUBLE_UP_KEYWORDS);

        // Sit&Go rows with tableSize > 1 and either a known entries count not above tableSize,
        // or no entries count and a winner-takes-all description.
        String isSitAndGoSql = "(" + kindExpr + " = " + TournamentKind.SIT_AND_GO.code()
                + " AND " + tableSizeExpr + " > 1 AND ("
                + "(" + entriesExpr + " > 0 AND " + entriesExpr + " <= " + tableSizeExpr + ") "
                + "OR (COALESCE(" + entriesExpr + ", 0) <= 0 AND " + wta + ")"
                + "))";

        // Payout slots: entries when known, otherwise tableSize.
        String playersForPayoutSql = "(CASE WHEN " + entriesExpr + " > 0 THEN " + entriesExpr + " ELSE " + tableSizeExpr + " END)";
        String paysSql = "(CASE "
                + "WHEN " + wta + " THEN 1 "
                + "WHEN " + du + " THEN CASE WHEN " + playersForPayoutSql + " / 2 < 1 THEN 1 ELSE " + playersForPayoutSql + " / 2 END "
                + "WHEN " + playersForPayoutSql + " <= 3 THEN 1 "
                + "WHEN " + playersForPayoutSql + " <= 6 THEN 2 "
                + "ELSE 3 END)";

        String core = switch (stage) {
            case IN_THE_MONEY -> isSitAndGoSql + " AND " + seatCountExpr + " <= " + paysSql;
            // Bubble is one seat above the paid places, for example 4 seated with 3 paid.
            case BUBBLE -> isSitAndGoSql + " AND " + seatCountExpr + " = " + paysSql + " + 1";
            case EARLY -> isSitAndGoSql + " AND " + seatCountExpr + " > " + paysSql + " + 1";
            // UNKNOWN = every row that is not recognised as Sit&Go.
            case UNKNOWN -> "CASE WHEN " + isSitAndGoSql + " THEN 1 ELSE 0 END = 0";
            case FINAL_TABLE -> throw new IllegalArgumentException("the final table is stored on the hand, not worked out here");
        };

        return "EXISTS (" + connector + core + ")";
    }

    /**
     * Builds a parenthesised OR chain that is true when {@code expr} contains any
     * of {@code needles} (lower-cased LIKE match).
     */
    private static String likeAny(String expr, List<String> needles) {
        return needles.stream()
                .map(n -> "LOWER(" + expr + ") LIKE '%" + n.replace("'", "''") + "%'")
                .collect(Collectors.joining(" OR ", "(", ")"));
    }
}
