package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.services.Services;
import com.evlador.db.JdbcTemplate;

/**
 * Base class for the database queries: a JDBC connection override plus shared cacheability and
 * table-name helpers.
 */
public class DatabaseSupport {

    /**
     * The field is volatile so an override set on one thread is seen by queries on other threads.
     */
    private static volatile JdbcTemplate connectionOverride;

    /**
     * Set a connection to use instead of the default one. Setting null clears the override.
     */
    public static void setConnectionOverride(final JdbcTemplate connection) {
        DatabaseSupport.connectionOverride = connection;
    }

    protected static JdbcTemplate getConnection() {
        final JdbcTemplate override = connectionOverride;
        if (override != null) {
            return override;
        }
        // With no override, the template is fetched from the services database on every call.
        return Services.getInstance().getDatabase().getJdbcTemplate();
    }

    /**
     * Delegates to {@link FilterSet#isCacheable()}.
     */
    protected static boolean matchesFilter(final FilterSet filterSet) {
        // Only the filter set's cacheability is checked; its contents play no part.
        return filterSet.isCacheable();
    }

    /**
     * The first flag picks tournament over ring game tables, and the second picks summary tables
     * over per-hand tables.
     */
    protected static String heroTableName(final boolean tournamentTable, final boolean summaryTable) {
        return summaryTable
                ? (tournamentTable ? "TournamentHeroSummary" : "RingGameHeroSummary")
                : (tournamentTable ? "TournamentHeroHand" : "RingGameHeroHand");
    }

    protected static String playerTableName(final boolean tournamentTable, final boolean summaryTable) {
        return summaryTable
                ? (tournamentTable ? "TournamentPlayerHudSummary" : "RingGamePlayerHudSummary")
                : (tournamentTable ? "TournamentPlayerHand" : "RingGamePlayerHand");
    }

}
