/*
 * Loads player and table statistics for a filter set and table type through an interface whose
 * shared instance delegates to PlayerQueries. Both methods return a FutureTask, so callers obtain
 * the result by waiting on that task rather than from the call.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.evlador.parser.model.TableType;

import java.util.concurrent.FutureTask;

public interface TableStatsService {

    static TableStatsService getInstance() {
        return INSTANCE;
    }

    FutureTask<HandStatistics> loadPlayerStats(FilterSet filter, TableType tableType);
    FutureTask<PlayerStatisticsReport> loadTableStats(FilterSet filter, TableType tableType);

    TableStatsService INSTANCE = new TableStatsService() {

        @Override
        public FutureTask<HandStatistics> loadPlayerStats(FilterSet filter, TableType tableType) {
            return PlayerQueries.fetchPlayerStats(filter, tableType);
        }

        @Override
        public FutureTask<PlayerStatisticsReport> loadTableStats(FilterSet filter, TableType tableType) {
            // Table statistics are taken from the last-seen summary query.
            return PlayerQueries.findLastSeenSummary(filter, tableType);
        }
    };

}
