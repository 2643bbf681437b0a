/*
 * Gives callers hand, player and chip-type counts plus two name lookups through one shared
 * stateless instance. That instance forwards every argument to ChartQueries and returns its result
 * unchanged.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.database.ChartQueries;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.model.ChipType;
import com.evlador.parser.model.TableType;

import java.util.concurrent.FutureTask;

/**
 * Interface to query count operations on the database.
 */
public interface CountService {

    static CountService getInstance() {
        return INSTANCE;
    }

    int getHandCount();

    int getPlayerCount();

    int countByChipType(ChipType chipType);

    /**
     * The only method that calls a static ChartQueries method instead of going through
     * getInstance(). It returns that FutureTask without running it here, and a null rowId is
     * passed on as is.
     */
    FutureTask<Long> loadCount(TournamentFilter filter, TableType tableType, Integer rowId);

    String getNameById(int id);

    String getNameByKey(long idKey);

    /**
     * Built once, when the interface is initialized. Every other method looks up
     * ChartQueries.getInstance() on each call.
     */
    CountService INSTANCE = new CountService() {
        @Override
        public int getHandCount() {
            return ChartQueries.getInstance().getHandCount();
        }

        @Override
        public int getPlayerCount() {
            return ChartQueries.getInstance().getPlayerCount();
        }

        @Override
        public int countByChipType(ChipType chipType) {
            return ChartQueries.getInstance().countByChipType(chipType);
        }

        @Override
        public FutureTask<Long> loadCount(TournamentFilter filter, TableType tableType, Integer rowId) {
            return ChartQueries.loadCount(filter, tableType, rowId);
        }

        @Override
        public String getNameById(int id) {
            return ChartQueries.getInstance().getNameById(id);
        }

        @Override
        public String getNameByKey(long idKey) {
            return ChartQueries.getInstance().getNameByKey(idKey);
        }
    };
}
