/*
 * Loads player and statistics summaries for a tournament filter and table type as FutureTasks,
 * through one shared stateless instance. That instance forwards both calls to the QueryDao static
 * methods of the same name and returns their tasks without running them here.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.database.dao.QueryDao;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.database.PlayerStats;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.evlador.parser.model.TableType;

import java.util.concurrent.FutureTask;

/**
 * Service interface for loading player and statistics summaries.
 */
public interface StatsLoader {

    static StatsLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The value is available only once the returned task has run, and its get() blocks until then.
     */
    FutureTask<PlayerStats> loadPlayerSummary(TournamentFilter filter, TableType tableType);

    FutureTask<PlayerStatistics> loadStatsSummary(TournamentFilter filter, TableType tableType);

    StatsLoader INSTANCE = new StatsLoader() {
        @Override
        public FutureTask<PlayerStats> loadPlayerSummary(TournamentFilter filter, TableType tableType) {
            return QueryDao.loadPlayerSummary(filter, tableType);
        }

        @Override
        public FutureTask<PlayerStatistics> loadStatsSummary(TournamentFilter filter, TableType tableType) {
            return QueryDao.loadStatsSummary(filter, tableType);
        }
    };
}
