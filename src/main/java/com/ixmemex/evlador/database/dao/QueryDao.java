/*
 * Builds the hero's hand summaries for one tournament filter by wrapping the filter in an
 * otherwise empty FilterSet and starting the matching query task. Both methods return tasks that
 * have not run yet, and the caller decides where and when they run.
 */
package com.ixmemex.evlador.database.dao;

import com.ixmemex.evlador.database.PlayerStats;
import com.ixmemex.evlador.database.customformulas.HandsQuery;
import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.evlador.parser.model.TableType;

import java.util.concurrent.FutureTask;

/**
 * The hero's summaries over the hands of the tournaments a tournament filter selects.
 */
public final class QueryDao {

    private QueryDao() {
    }

    /** The hero's hand summary; see {@link com.ixmemex.evlador.database.PlayerQueries#queryPlayerHandSummary}. */
    public static FutureTask<PlayerStats> loadPlayerSummary(TournamentFilter filter, TableType tableType) {
        // The fully qualified name picks the PlayerQueries of the database package, not the
        // customformulas PlayerQueries imported above, which loadStatsSummary uses.
        return com.ixmemex.evlador.database.PlayerQueries.queryPlayerHandSummary(FilterSet.empty().withCriterion(filter), tableType);
    }

    /** The hero's statistics with the time of the last hand; see {@link PlayerQueries#findLastSeenSummary}. */
    public static FutureTask<PlayerStatistics> loadStatsSummary(TournamentFilter filter, TableType tableType) {
        // The identity mapping passes the report through unchanged, so the task's result is
        // exactly what findLastSeenSummary produces.
        return HandsQuery.then(PlayerQueries.findLastSeenSummary(FilterSet.empty().withCriterion(filter), tableType),
                report -> report);
    }
}
