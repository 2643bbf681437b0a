/*
 * Builds the SQL that export reads, covering either everything stored or the hero's hands or
 * tournaments that a filter set selects. A filtered query takes its WHERE text and its parameter
 * values from the same filter set, through the tournament or ring game filter helpers, so
 * placeholders and values stay in step. Results are ordered by id, except the per-tournament hand
 * query, which follows start time.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.database.ringgame.RingGameFilters;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.evlador.parser.model.TableType;

/**
 * The queries that read the stored hand history and tournament summary texts for export.
 */
public final class ExportQueries {

    private ExportQueries() {
    }

    /** A query with the values for its placeholders, in order. */
    public static final class SqlQuery {
        private final String sql;
        private final Object[] params;

        public SqlQuery(String sql, Object[] params) {
            this.sql = sql;
            this.params = params;
        }

        public String getSql() {
            return sql;
        }

        public Object[] getParams() {
            // The array is returned as stored, not copied.
            return params;
        }
    }

    /** The hero's hand histories of one tournament (the tournament id is the parameter), in the order played. */
    public static String tournamentHandsSql() {
        return "SELECT t.text FROM HandHistoryText t JOIN TournamentHeroHand f ON t.gameid = f.gameid"
                + " WHERE f.tournamentid = ? ORDER BY f.startTime";
    }

    /** Every stored hand history, or the filtered hands of the hero, by hand id. */
    public static SqlQuery handHistoriesQuery(boolean unfiltered, TableType tableType, FilterSet filterSet) {
        if (unfiltered) {
            return new SqlQuery("SELECT text FROM HandHistoryText ORDER BY gameid", new Object[0]);
        }
        // Any table type other than TOURNAMENTS is treated as ring game.
        final boolean tournament = tableType == TableType.TOURNAMENTS;
        // Joining the hero-hand table limits the export to hands the hero played. The filter's
        // condition is spliced in as SQL text, while its values travel as parameters.
        return new SqlQuery("SELECT t.text FROM HandHistoryText t JOIN " + (tournament ? "TournamentHeroHand" : "RingGameHeroHand")
                + " f ON t.gameid = f.gameid WHERE " + (tournament ? TournamentQueries.whereClause(filterSet) : RingGameFilters.ringGameClause(filterSet))
                + " ORDER BY t.gameid",
                tournament ? TournamentQueries.whereParameters(filterSet) : RingGameFilters.ringGameArray(filterSet));
    }

    /** Every stored tournament summary, or those of the filtered tournaments, by tournament id. */
    public static SqlQuery tournamentSummariesQuery(boolean unfiltered, FilterSet filterSet) {
        if (unfiltered) {
            return new SqlQuery("SELECT tournamentid, text FROM TournamentSummaryText ORDER BY tournamentid", new Object[0]);
        }
        // The summary text is joined to Tournament so that the tournament filter's condition can
        // select which summaries are exported.
        return new SqlQuery("SELECT t.tournamentid, t.text FROM TournamentSummaryText t JOIN Tournament f ON t.tournamentid = f.tournamentid"
                + " WHERE " + TournamentQueries.whereClause(filterSet) + " ORDER BY t.tournamentid",
                TournamentQueries.whereParameters(filterSet));
    }
}
