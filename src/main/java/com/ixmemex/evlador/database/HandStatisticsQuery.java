/*
 * Builds and runs SQL over the hero or player fact tables for totals, hands-seen counts,
 * per-period charts, bankroll history, simple row counts and stored text. Chart, bankroll and
 * hands-seen queries share one pattern. The filter set decides whether a filter matches. That
 * result picks the table, the physical form of each fact column (compacted or bit-field), and the
 * matching WHERE fragment with its parameters, which must stay in step with one another. Chart
 * methods check the domain's grouping column with groupingFieldOf and map rows through
 * runChartQuery. The static column builders produce aliases equal to each fact's database column
 * so that readTotals can read any of their outputs by name.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.database.customformulas.DatabaseSupport;
import com.ixmemex.evlador.database.ringgame.RingGameFilters;
import com.ixmemex.evlador.database.tournament.TournamentResults;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.PeriodValue;
import com.ixmemex.evlador.model.ringgame.PeriodStats;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.util.DateFormatter2;
import com.ixmemex.evlador.util.TemplateReplacer;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.evlador.db.ObjectRowMapper;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;
import lombok.SneakyThrows;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.jfree.data.time.RegularTimePeriod;
import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Queries hand statistics and chart data from the database.
 *
 * <p>Use {@link #getInstance()} to get the singleton instance.</p>
 */
public final class HandStatisticsQuery extends DatabaseSupport {

    /**
     * Singleton instance.
     */
    private static final HandStatisticsQuery INSTANCE = new HandStatisticsQuery();

    /**
     * Gets the singleton instance.
     */
    public static HandStatisticsQuery getInstance() {
        // Created eagerly in a static field, so every caller shares one instance.
        return INSTANCE;
    }

    /**
     * Private constructor for singleton.
     */
    private HandStatisticsQuery() {
    }

    @SneakyThrows
    public static HandFacts readTotals(ResultSet resultSet) {
        // Reads a single row that is already aggregated; the column names match the aliases
        // produced by the sum builders below.
        long totalTakeInCents = resultSet.getLong("takeincents");
        // Scaled to hundredths and truncated by the cast: 12.345 big blinds gives 1234.
        long bigBlinds = (long) (100 * resultSet.getDouble("takeinbigblinds"));
        BigDecimal rakePaidBd = resultSet.getBigDecimal("rakePaid");
        // A null rake sum, for example one taken over no rows, is reported as 0.
        long rakePaidLong = rakePaidBd != null ? rakePaidBd.longValue() : 0;
        final EnumMap<HandPlayerFact, Integer> factTotals = Maps.newEnumMap(HandPlayerFact.class);
        for (final HandPlayerFact h : HandPlayerFact.values()) {
            // Each fact is read by its database column name, which is the alias used by
            // buildSumColumns whichever physical column was summed.
            factTotals.put(h, resultSet.getInt(h.getDatabaseColumn()));
        }
        return new HandFacts(factTotals, totalTakeInCents, rakePaidLong, bigBlinds);
    }

    public static String buildSumColumns(boolean raw) {
        var columns = new ArrayList<String>();
        for (final HandPlayerFact h : HandPlayerFact.values()) {
            // raw selects the compacted column and otherwise the bit-field form, but the alias is
            // always the compacted name, so result readers need not know which form was summed.
            var column = raw ? h.getDatabaseColumn() : h.toBitFieldDatabaseColumn();
            columns.add("sum(" + column + ") as " + h.getDatabaseColumn());
        }

        // The trailing space lets callers append a FROM clause directly.
        return "sum(takeinbigblinds) as takeinbigblinds, sum(takeincents) as takeincents, sum(rakePaid)   AS rakePaid, " + Joiner.on(", ").join(columns) + " ";
    }

    public static String buildColumnList() {
        var columns = new ArrayList<String>();
        for (HandPlayerFact h : HandPlayerFact.values()) {
            columns.add(h.getDatabaseColumn());
        }

        // Lists the columns without aggregation, in the same order and with the same names as the
        // sum builders.
        return "takeinbigblinds, takeincents, rakePaid, " + Joiner.on(", ").join(columns) + " ";
    }

    public static String buildDefaultSumColumns() {
        var columns = new ArrayList<String>();
        for (HandPlayerFact h : HandPlayerFact.values()) {
            var column = h.getDatabaseColumn();
            // Produces the same text as buildSumColumns(true).
            columns.add("sum(" + column + ") as " + column);
        }

        return "sum(takeinbigblinds) as takeinbigblinds, sum(takeincents) as takeincents, sum(rakePaid)   AS rakePaid, " + Joiner.on(", ").join(columns) + " ";
    }


    /**
     * Appends one element to the end of an existing object array.
     */
    private static Object[] arrayConcatObject(Object[] array, Object value) {
        // Makes a new array on each call, leaving the input array unchanged.
        var result = new Object[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = value;
        return result;
    }

    // =========================================
    // Hands Seen
    // =========================================

    /**
     * Counts hands seen using the shared FilterSet and TableType.
     *
     * @param playerId null for the hero, otherwise restricts the count to this player and its aliases
     * @return a task computing the total count of hands seen
     */
    public static FutureTask<Long> countHandsSeen(FilterSet filterSet, TableType tableType, Integer playerId) {
        // Per-player counts ignore the filter, so they use the unfiltered table and its
        // parameters.
        boolean hasFilter = matchesFilter(filterSet);
        if (playerId != null) {
            hasFilter = false;
        }

        final boolean isTournament = tableType == TableType.TOURNAMENTS;
        // The table family depends on whether a player is given, and the filter flag picks the
        // table within it.
        final String tableName = (playerId == null) ? heroTableName(isTournament, hasFilter)
                : playerTableName(isTournament, hasFilter);

        // Fragment and params are built with the same flag so that each placeholder has its value.
        String fragment = isTournament
                ? TournamentResults.tournamentClauseFiltered(filterSet, hasFilter)
                : RingGameFilters.ringGameClauseFiltered(filterSet, hasFilter);
        Object[] params = isTournament
                ? TournamentResults.tournamentArrayFiltered(filterSet, hasFilter)
                : RingGameFilters.ringGameArrayFiltered(filterSet, hasFilter);

        if (playerId != null) {
            int[] aliases = HeroGroupResolver.resolveAliasIds(playerId);
            // Aliases come from the player id; their placeholders are appended after the filter
            // fragment.
            String placeholders = HeroGroupResolver.buildIdCondition("f.playerid = ?", "f.playerid", aliases).trim();
            fragment = fragment + " AND " + placeholders;
            for (int alias : aliases) {
                // Alias values are added after the filter parameters and in alias order, the same
                // order as their placeholders in the SQL.
                params = arrayConcatObject(params, alias);
            }
        }

        // With a player id hasFilter is already false, so both branches pick the bit-field column;
        // without one, a matching filter uses the compacted column.
        String column = (playerId != null) ? HandPlayerFact.TIMES_SEEN.toBitFieldDatabaseColumn()
                : (hasFilter ? HandPlayerFact.TIMES_SEEN.getDatabaseColumn() : HandPlayerFact.TIMES_SEEN.toBitFieldDatabaseColumn());
        // The cast makes the sum come back as a bigint.
        String expr = "cast(sum(" + column + ") as bigint) ";

        String sql = "select " + expr + "from " + tableName + " f where " + fragment;

        return getConnection().queryAsync(sql, new ObjectRowMapper(), params);
    }

    /**
     * Returns the column name for the given fact, using the compacted (raw) or bit-field form.
     */
    private static String columnFor(HandPlayerFact h, boolean raw) {
        // Passed hasFilter by callers, so a filtered query reads the compacted column and an
        // unfiltered one the bit-field column.
        return raw ? h.getDatabaseColumn() : h.toBitFieldDatabaseColumn();
    }

    /**
     * Queries hands seen per time period.
     */
    public List<PeriodValue> queryHandsSeenChart(FilterSet filterSet, ChartDomain domain, TableType tableType) {
        final boolean hasFilter = matchesFilter(filterSet);
        boolean isTournament = tableType == TableType.TOURNAMENTS;
        String tableName = heroTableName(isTournament, hasFilter);

        String fragment = isTournament
                ? TournamentResults.tournamentClauseFiltered(filterSet, hasFilter)
                : RingGameFilters.ringGameClauseFiltered(filterSet, hasFilter);
        Object[] params = isTournament
                ? TournamentResults.tournamentArrayFiltered(filterSet, hasFilter)
                : RingGameFilters.ringGameArrayFiltered(filterSet, hasFilter);

        String column = hasFilter ? HandPlayerFact.TIMES_SEEN.getDatabaseColumn()
                : HandPlayerFact.TIMES_SEEN.toBitFieldDatabaseColumn();
        String groupingCol = groupingFieldOf(domain);
        // Rows come back ordered by the grouping column, one per period that has data.
        String template = "select  "+groupingCol+", sum(" + column + ") as " + "value" + " FROM " + tableName + " f where " + fragment +
                " GROUP BY "+groupingCol+" ORDER BY "+groupingCol;
        return runChartQuery(domain, groupingCol, params, template);
    }

    public List<PeriodValue> queryAggregateChart(ChartDomain domain, String sumExpr, FilterSet filterSet,
            TableType tableType) {
        final boolean hasFilter = matchesFilter(filterSet);
        boolean isTournament = tableType == TableType.TOURNAMENTS;
        String tableName = heroTableName(isTournament, hasFilter);

        String fragment = isTournament
                ? TournamentResults.tournamentClauseFiltered(filterSet, hasFilter)
                : RingGameFilters.ringGameClauseFiltered(filterSet, hasFilter);
        Object[] params = isTournament
                ? TournamentResults.tournamentArrayFiltered(filterSet, hasFilter)
                : RingGameFilters.ringGameArrayFiltered(filterSet, hasFilter);

        String groupingCol = groupingFieldOf(domain);
        // sumExpr is placed inside sum() as given, so it must name columns valid for whichever
        // table the filter flag picked.
        String template = "select  "+groupingCol+", sum(" + sumExpr + ") as " + "value" + " FROM " + tableName + " f  where " + fragment +
                " GROUP BY "+groupingCol+" ORDER BY "+groupingCol;
        return runChartQuery(domain, groupingCol, params, template);
    }

    /**
     * Queries big-blind win rate per time period. Shared between cash and tournament.
     */
    public List<PeriodValue> queryBigBlindWinRateChart(ChartDomain domain, FilterSet filterSet, TableType tableType) {
        final boolean hasFilter = matchesFilter(filterSet);
        boolean isTournament = tableType == TableType.TOURNAMENTS;
        String tableName = heroTableName(isTournament, hasFilter);

        String fragment = isTournament
                ? TournamentResults.tournamentClauseFiltered(filterSet, hasFilter)
                : RingGameFilters.ringGameClauseFiltered(filterSet, hasFilter);
        Object[] params = isTournament
                ? TournamentResults.tournamentArrayFiltered(filterSet, hasFilter)
                : RingGameFilters.ringGameArrayFiltered(filterSet, hasFilter);

        // Summary tables always use compacted column names; raw tables use bit-field when unfiltered
        String timesSeenCol = hasFilter ? HandPlayerFact.TIMES_SEEN.getDatabaseColumn()
                : HandPlayerFact.TIMES_SEEN.toBitFieldDatabaseColumn();

        String groupingField = groupingFieldOf(domain);
        // Gives big blinds won per 100 hands, with 0 for a period with no hands: 30 big blinds
        // over 1000 hands yields 3.0.
        String template = "select  "+groupingField+", " +
                " CASE WHEN sum(" + timesSeenCol + ") = 0 THEN 0.0 ELSE cast(sum(takeInBigBlinds) as double) * 100/sum(" + timesSeenCol + ") END as " + "value" + "  from " + tableName + " f  where " + fragment +
                " GROUP BY "+groupingField+" ORDER BY "+groupingField;
        return runChartQuery(domain, groupingField, params, template);
    }

    /**
     * Queries average winnings per time period. Shared between cash and tournament.
     */
    public List<PeriodValue> queryAverageWinningsChart(ChartDomain domain, FilterSet filterSet, TableType tableType) {
        final boolean hasFilter = matchesFilter(filterSet);
        boolean isTournament = tableType == TableType.TOURNAMENTS;
        String tableName = heroTableName(isTournament, hasFilter);

        String fragment = isTournament
                ? TournamentResults.tournamentClauseFiltered(filterSet, hasFilter)
                : RingGameFilters.ringGameClauseFiltered(filterSet, hasFilter);
        Object[] params = isTournament
                ? TournamentResults.tournamentArrayFiltered(filterSet, hasFilter)
                : RingGameFilters.ringGameArrayFiltered(filterSet, hasFilter);

        String groupingField = groupingFieldOf(domain);
        String timesSeenCol = hasFilter ? HandPlayerFact.TIMES_SEEN.getDatabaseColumn()
                : HandPlayerFact.TIMES_SEEN.toBitFieldDatabaseColumn();
        // Gives average take-in in cents per hand, with 0 for a period with no hands: 5000 cents
        // over 200 hands yields 25.0.
        String template = "select  "+groupingField+",  CASE WHEN sum(" + timesSeenCol + ") = 0 THEN 0.0 ELSE cast(sum(takeInCents) as double)/sum(" + timesSeenCol + ") END as " + "value" + " from " + tableName + " f  where " + fragment +
                " GROUP BY "+groupingField+" ORDER BY "+groupingField;
        return runChartQuery(domain, groupingField, params, template);
    }

    /**
     * Queries any ratio statistic per time period: SUM(numerator) / SUM(denominator) * 100.
     * Names of known facts are mapped to their physical columns; other names are used as given.
     */
    public List<PeriodValue> queryRatioChart(ChartDomain domain,
                 String numeratorName, String denominatorName, FilterSet filterSet, TableType tableType) {
        final boolean hasFilter = matchesFilter(filterSet);
        boolean isTournament = tableType == TableType.TOURNAMENTS;
        String tableName = heroTableName(isTournament, hasFilter);

        String fragment = isTournament
                ? TournamentResults.tournamentClauseFiltered(filterSet, hasFilter)
                : RingGameFilters.ringGameClauseFiltered(filterSet, hasFilter);
        Object[] params = isTournament
                ? TournamentResults.tournamentArrayFiltered(filterSet, hasFilter)
                : RingGameFilters.ringGameArrayFiltered(filterSet, hasFilter);

        // Map fact names to physical columns: compacted when filtered, bit-field when unfiltered
        HandPlayerFact numFact = HandPlayerFact.findByDatabaseColumnName(numeratorName);
        // Names that are not facts, such as takeincents, are inserted into the SQL unchanged.
        String numCol = numFact != null ? columnFor(numFact, hasFilter) : numeratorName;
        HandPlayerFact denFact = HandPlayerFact.findByDatabaseColumnName(denominatorName);
        String denCol = denFact != null ? columnFor(denFact, hasFilter) : denominatorName;

        String groupingField = groupingFieldOf(domain);
        // NULLIF and HAVING together drop periods whose denominator sums to 0 instead of reporting
        // a value: 30 of 120 gives 25.0.
        String template = "select f.${groupingField}, sum(${numerator})*100.0 / NULLIF(sum(${denominator}), 0) as " + "value" + " from " + tableName + " f  where " + fragment +
                " GROUP BY f.${groupingField} HAVING sum(${denominator}) > 0 ORDER BY f.${groupingField}";
        // Fills the named placeholders; each placeholder may appear more than once in the
        // template.
        template = new TemplateReplacer(template).replace("groupingField", groupingField,"numerator", numCol,"denominator", denCol);
        return runChartQuery(domain, groupingField, params, template);
    }

    /**
     * Extracts the column name this chart domain groups by, or fails fast if the chart domain has
     * no grouping column.
     */
    private static String groupingFieldOf(ChartDomain domain) {
        String groupingField = domain.getGroupingField();
        if (groupingField == null) {
            // Thrown before any SQL is built, so no query runs for such a domain.
            throw new IllegalArgumentException("ChartDomain." + domain.name() + " has no grouping column and cannot be used for a grouped chart query");
        }
        return groupingField;
    }

    /**
     * Runs a single-entry chart query: maps the grouping column via {@code domain.fromIdToPeriod()}
     * and the aggregate via the {@code value} alias, producing one {@link PeriodValue} per row.
     */
    private List<PeriodValue> runChartQuery(ChartDomain domain, String groupingField, Object[] params, String sql) {
        return getConnection().queryForList(sql, (set, rowNum) -> {
            // The grouping column is read by name as an int, and the domain turns that id into its
            // time period.
            RegularTimePeriod period = domain.fromIdToPeriod(set.getInt(groupingField));
            double value = set.getDouble("value");
            return new PeriodValue(period, value);
        }, params);
    }

    // =========================================
    // Counts (hands, summaries, ring game)
    // =========================================

    public int countHands() {
        return getConnection().queryForInt("SELECT count(*) FROM hand");
    }

    public int countTournamentSummaries() {
        return getConnection().queryForInt("SELECT count(*) FROM TournamentSummaryText");
    }

    public int countRingGameHeroHands() {
        return getConnection().queryForInt("SELECT count(*) FROM RingGameHeroHand");
    }

    public int countRingGameHandsByType(ChipType chipType) {
        // Binds true for PLAY_MONEY and false for any other chip type.
        return getConnection().queryForInt("SELECT count(*) FROM RingGameHeroHand WHERE isplaymoney=?", chipType == ChipType.PLAY_MONEY);
    }

    // =========================================
    // Ring game stats and summaries
    // =========================================

    /**
     * Gets ring game bankroll statistics grouped by the chart domain's period.
     */
    public FutureTask<List<PeriodStats>> queryBankrollByDate(FilterSet filterSet, ChartDomain domain) {
        // Fragment and params must use the same flag as the table choice below; the flag is
        // evaluated separately each time.
        String fragment = RingGameFilters.ringGameClauseFiltered(filterSet, matchesFilter(filterSet));
        Object[] params = RingGameFilters.ringGameArrayFiltered(filterSet, matchesFilter(filterSet));
        String groupingField = groupingFieldOf(domain);
        String template;

        if (matchesFilter(filterSet)) {
            // A matching filter reads the RingGameHeroSummary table with compacted column names,
            // otherwise the RingGameHeroHand table with bit-field names.
            template = "select " + groupingField + ", sum(TAKEINCENTS) as TAKEINCENTS, sum(" + HandPlayerFact.TIMES_SEEN.getDatabaseColumn() + ") as handsPlayed FROM RingGameHeroSummary f  WHERE " + fragment + " GROUP BY " + groupingField + " ORDER BY " + groupingField;
        } else {
            template = "select " + groupingField + ", sum(TAKEINCENTS) as TAKEINCENTS, sum(" + HandPlayerFact.TIMES_SEEN.toBitFieldDatabaseColumn() + ") as handsPlayed FROM RingGameHeroHand f WHERE " + fragment + " GROUP BY " + groupingField + " ORDER BY " + groupingField;
        }

        // Runs asynchronously under the given label; each row becomes one period with its profit
        // in cents and its hand count.
        return getConnection().queryListAsync("get ring game bankroll by date", template, (rs, rowNum) -> {
            RegularTimePeriod period = domain.fromIdToPeriod(rs.getInt(groupingField));
            long profitLoss = rs.getLong("takeincents");
            long hands = rs.getLong("handsPlayed");
            return new PeriodStats(period, profitLoss, hands);
        }, params);
    }

    public Interval findPlayedInterval(FilterSet filterSet) {
        boolean isPlayMoney = filterSet.isPlayMoney();
        Interval interval = filterSet.getDateRange().getInterval();
        // The date range is converted to day ids so that it can be compared with the dayid column.
        int startDayId = DateFormatter2.toDayId(interval.getStart());
        int endDayId = DateFormatter2.toDayId(interval.getEnd());
        final String minimumSql =  "SELECT dayid as \"first\" FROM ringgameherosummary WHERE isplaymoney=? AND dayid >= ? AND dayid <= ? ORDER BY dayid ASC FETCH FIRST 1 ROWS ONLY";
        final String maximumSql =  "SELECT dayid as \"last\" FROM ringgameherosummary WHERE isplaymoney=? AND dayid >= ? AND dayid <= ? ORDER BY dayid DESC FETCH FIRST 1 ROWS ONLY";
        try {
            // The earliest and latest days with data inside the range come from two separate
            // ordered single-row queries.
            int minimum = getConnection().queryForInt(minimumSql, isPlayMoney, startDayId, endDayId);
            int maximum = getConnection().queryForInt(maximumSql, isPlayMoney, startDayId, endDayId);
            return new Interval(DateFormatter2.fromDayId(minimum), DateFormatter2.fromDayId(maximum));
        } catch (Exception e) {
            Log.error("Cannot get max interval for ring games: " + e.getMessage());
            // Any failure in either query or in converting the day ids is logged and gives a
            // zero-length interval at the current time.
            return new Interval(DateTime.now(), DateTime.now());
        }
    }

    // =========================================
    // Text getters
    // =========================================

    public String getHandHistoryText(int gameNumber) {
        // Looks up the stored hand history text by game id.
        return getConnection().queryForObject("SELECT text FROM HandHistoryText WHERE gameid=?", String.class, gameNumber);
    }

    public String getTournamentSummaryText(long tournamentId) {
        // Looks up the stored summary text by tournament id.
        return getConnection().queryForObject("SELECT text FROM TournamentSummaryText WHERE tournamentid=?", String.class, tournamentId);
    }
}
