/*
 * Turns chart requests filtered by one tournament filter into calls on HandStatisticsQuery and
 * converts the returned period values into chart points. Every query first wraps the filter as the
 * only criterion of an otherwise empty FilterSet. The chart methods then copy each PeriodValue
 * into a ChartDataPoint in the same order. One shared instance serves all callers, and the player
 * and tournament lookups run SQL on the connection from DatabaseSupport directly.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.model.ChartDataPoint;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.PeriodValue;
import com.ixmemex.evlador.model.records.ChartSeries;
import com.ixmemex.evlador.model.ringgame.PeriodStats;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.joda.time.Interval;

/**
 * The chart and count queries of the chart and count services, over the hands of the tournaments
 * a tournament filter selects; each hands on to {@link HandStatisticsQuery}.
 */
public final class ChartQueries extends com.ixmemex.evlador.database.customformulas.DatabaseSupport {

    private static final ChartQueries INSTANCE = new ChartQueries();

    private ChartQueries() {
    }

    public static ChartQueries getInstance() {
        return INSTANCE;
    }

    private static FilterSet filterSet(TournamentFilter filter) {
        // The tournament filter is the only criterion, so no other filter applies to these
        // queries.
        return FilterSet.empty().withCriterion(filter);
    }

    /**
     * Keeps the order and count of the periods; an empty result gives an empty list.
     */
    private static List<ChartDataPoint> points(List<PeriodValue> values) {
        final List<ChartDataPoint> points = new ArrayList<>();
        for (PeriodValue v : values) {
            points.add(new ChartDataPoint(v.getPeriod(), v.getValue()));
        }
        return points;
    }

    /** The sum of the expression per period. */
    public List<ChartDataPoint> getCharts(ChartDomain domain, String sumExpression, TournamentFilter filter, TableType tableType) {
        return points(HandStatisticsQuery.getInstance().queryAggregateChart(domain, sumExpression, filterSet(filter), tableType));
    }

    /** The percentage of the numerator over the denominator per period. */
    public List<ChartDataPoint> getChartsByKey(ChartDomain domain, String numerator, String denominator, TournamentFilter filter, TableType tableType) {
        return points(HandStatisticsQuery.getInstance().queryRatioChart(domain, numerator, denominator, filterSet(filter), tableType));
    }

    /** The hands seen per period. */
    public List<ChartDataPoint> getChartsForFilter(TournamentFilter filter, ChartDomain domain, TableType tableType) {
        return points(HandStatisticsQuery.getInstance().queryHandsSeenChart(filterSet(filter), domain, tableType));
    }

    /** The big blinds won per 100 hands per period. */
    public List<ChartDataPoint> getChartsForDomain(ChartDomain domain, TournamentFilter filter, TableType tableType) {
        return points(HandStatisticsQuery.getInstance().queryBigBlindWinRateChart(domain, filterSet(filter), tableType));
    }

    /** The average winnings per period. */
    public List<ChartDataPoint> getChartSummary(ChartDomain domain, TournamentFilter filter, TableType tableType) {
        return points(HandStatisticsQuery.getInstance().queryAverageWinningsChart(domain, filterSet(filter), tableType));
    }

    public Interval getDateRange(TournamentFilter filter) {
        return HandStatisticsQuery.getInstance().findPlayedInterval(filterSet(filter));
    }

    /** The ring game take and hands per period of the chart domain. */
    public FutureTask<List<ChartSeries>> getChartTask(TournamentFilter filter, ChartDomain domain) {
        // The returned task runs this query task itself, on whichever thread runs the returned
        // task, and then reads the query's rows.
        final FutureTask<List<PeriodStats>> query = HandStatisticsQuery.getInstance().queryBankrollByDate(filterSet(filter), domain);
        return new FutureTask<>(() -> {
            // Because the query has run right here, get() below does not wait; if the query
            // failed, get() throws ExecutionException, and that fails the returned task.
            query.run();
            final List<ChartSeries> series = new ArrayList<>();
            // Each period's take in cents and hands played become one ChartSeries, in the query's
            // order.
            for (PeriodStats s : query.get()) {
                series.add(new ChartSeries(s.getPeriod(), s.getTakeInCents(), s.getHandsPlayed()));
            }
            return series;
        });
    }

    public int getHandCount() {
        return HandStatisticsQuery.getInstance().countHands();
    }

    public int getPlayerCount() {
        // Counts every stored player, whatever the filter.
        return getConnection().queryForInt("SELECT COUNT(*) FROM Player");
    }

    public int countByChipType(ChipType chipType) {
        return HandStatisticsQuery.getInstance().countRingGameHandsByType(chipType);
    }

    /** The hands seen; see {@link HandStatisticsQuery#countHandsSeen}. */
    public static FutureTask<Long> loadCount(TournamentFilter filter, TableType tableType, Integer playerId) {
        // This one is static, so it needs no instance; the filter set is built the same way as for
        // the instance queries.
        return HandStatisticsQuery.countHandsSeen(filterSet(filter), tableType, playerId);
    }

    /** The name of the player with this id, or null. */
    public String getNameById(int playerId) {
        final List<String> names = getConnection().queryForList("SELECT name FROM Player WHERE playerid = ?", (rs, i) -> rs.getString(1), playerId);
        // No row gives null; when several rows match, the first row returned wins.
        return names.isEmpty() ? null : names.get(0);
    }

    /** The number of the tournament with this id, or null. */
    public String getNameByKey(long tournamentId) {
        final List<String> numbers = getConnection().queryForList("SELECT tournamentNumber FROM Tournament WHERE tournamentid = ?",
                (rs, i) -> rs.getString(1), (int) tournamentId);
        // The tournament number is read as text; no row gives null.
        return numbers.isEmpty() ? null : numbers.get(0);
    }
}
