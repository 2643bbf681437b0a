/*
 * Exposes chart queries through one shared instance whose every method hands its arguments,
 * unchanged and in the same order, to the method of the same name on ChartQueries.getInstance()
 * and returns that result as is. The instance holds no state of its own. ChartQueries is looked up
 * on each call rather than kept in a field, so whatever getInstance returns at call time answers
 * the query.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.database.ChartQueries;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.model.ChartDataPoint;
import com.ixmemex.evlador.model.records.ChartSeries;
import com.evlador.parser.model.TableType;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.joda.time.Interval;

/**
 * Service interface for chart data queries.
 */
public interface ChartService {

    /**
     * Returns the INSTANCE constant below. Interface fields are implicitly static and final, so
     * every caller gets the same object.
     */
    static ChartService getInstance() {
        return INSTANCE;
    }

    List<ChartDataPoint> getCharts(ChartDomain domain, String category, TournamentFilter filter, TableType tableType);

    List<ChartDataPoint> getChartsByKey(ChartDomain domain, String category, String key, TournamentFilter filter, TableType tableType);

    /**
     * Takes the filter before the domain, unlike getCharts and getChartsForDomain, and the
     * implementation keeps that order when it forwards.
     */
    List<ChartDataPoint> getChartsForFilter(TournamentFilter filter, ChartDomain domain, TableType tableType);

    List<ChartDataPoint> getChartsForDomain(ChartDomain domain, TournamentFilter filter, TableType tableType);

    List<ChartDataPoint> getChartSummary(ChartDomain domain, TournamentFilter filter, TableType tableType);

    Interval getDateRange(TournamentFilter filter);

    /**
     * Takes no table type, unlike the list queries, and returns the FutureTask built by
     * ChartQueries.getChartTask without running or submitting it here.
     */
    FutureTask<List<ChartSeries>> getChartTask(TournamentFilter filter, ChartDomain domain);

    /**
     * Anonymous implementation built once, when the interface is initialized.
     */
    ChartService INSTANCE = new ChartService() {
        @Override
        public List<ChartDataPoint> getCharts(ChartDomain domain, String category, TournamentFilter filter, TableType tableType) {
            return ChartQueries.getInstance().getCharts(domain, category, filter, tableType);
        }

        @Override
        public List<ChartDataPoint> getChartsByKey(ChartDomain domain, String category, String key, TournamentFilter filter, TableType tableType) {
            return ChartQueries.getInstance().getChartsByKey(domain, category, key, filter, tableType);
        }

        @Override
        public List<ChartDataPoint> getChartsForFilter(TournamentFilter filter, ChartDomain domain, TableType tableType) {
            return ChartQueries.getInstance().getChartsForFilter(filter, domain, tableType);
        }

        @Override
        public List<ChartDataPoint> getChartsForDomain(ChartDomain domain, TournamentFilter filter, TableType tableType) {
            return ChartQueries.getInstance().getChartsForDomain(domain, filter, tableType);
        }

        @Override
        public List<ChartDataPoint> getChartSummary(ChartDomain domain, TournamentFilter filter, TableType tableType) {
            return ChartQueries.getInstance().getChartSummary(domain, filter, tableType);
        }

        @Override
        public Interval getDateRange(TournamentFilter filter) {
            return ChartQueries.getInstance().getDateRange(filter);
        }

        @Override
        public FutureTask<List<ChartSeries>> getChartTask(TournamentFilter filter, ChartDomain domain) {
            return ChartQueries.getInstance().getChartTask(filter, domain);
        }
    };

}
