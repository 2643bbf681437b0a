/*
 * Builds and runs aggregate SQL over the hand and summary tables: per-fact sums read back into
 * tallies, totals of hands seen, chart time series, bankroll per period, hand counts, a ring-game
 * date range and stored hand and tournament text. Most query methods follow the same path. They
 * ask allFiltersSupported whether the pre-computed table can serve, pick the table through
 * getSummaryTable or getPlayerHudTable, take the where clause and its bind values from the
 * ring-game or tournament filter helper for the same table type, and then sum either count columns
 * or bit-field columns. selectFactColumns and readStatistics share column aliases, so a row built
 * by one can be read by the other. Time series all pass through queryTimeSeries, and a few queries
 * are returned as FutureTask from the query runner's async calls.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.statistics.HandPlayerTally;
import com.ixmemex.evlador.util.DateMath;
import com.ixmemex.evlador.util.TemplateReplacer;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.evlador.db.ObjectRowMapper;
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
 * Singleton of aggregate statistic queries that pick a pre-computed summary table when filters
 * allow, else per-hand bit-field columns.
 */
public final class StatisticsQueries extends BaseQueries {

    /**
     * Created eagerly when the class loads, and the private constructor stops any other instance;
     * only the non-static series, count and lookup methods need it.
     */
    private static final StatisticsQueries instance = new StatisticsQueries();

    private StatisticsQueries() {
    }

    public static StatisticsQueries getInstance() {
        return instance;
    }

    /**
     * Reads one aggregated row produced by selectFactColumns; column names must match its aliases.
     */
    @SneakyThrows
    public static HandPlayerTally readStatistics(ResultSet rs) {
        long takeInCents = rs.getLong("takeincents");
        // Stores big blinds times 100, truncated, e.g. 12.345 big blinds becomes 1234.
        long takeInCentsBigBlinds = (long) (100 * rs.getDouble("takeinbigblinds"));
        // SQL SUM yields null when there are no rows or every rakePaid is null, so rake then stays
        // 0; longValue drops any fractional part.
        BigDecimal rakePaidAmount = rs.getBigDecimal("rakePaid");
        long rakePaid = 0;
        if (rakePaidAmount != null) {
            rakePaid = rakePaidAmount.longValue();
        }
        // Every fact is read by its plain column name, so the row must carry a column for each
        // fact, as selectFactColumns provides; JDBC getInt turns a SQL NULL into 0.
        EnumMap<HandPlayerFact, Integer> facts = Maps.newEnumMap(HandPlayerFact.class);
        for (HandPlayerFact fact : HandPlayerFact.values()) {
            facts.put(fact, rs.getInt(fact.getDatabaseColumn()));
        }
        return new HandPlayerTally(facts, takeInCents, rakePaid, takeInCentsBigBlinds);
    }

    /**
     * Aliases every summed column to the fact's plain column name, so readStatistics reads the
     * same names from either table kind.
     */
    public static String selectFactColumns(boolean usePrecomputedTable) {
        List<String> list = new ArrayList<String>();
        // One sum per fact, in enum order, each aliased to the fact's plain column whichever
        // source column is summed.
        for (HandPlayerFact handPlayerFact : HandPlayerFact.values()) {
            // pre-computed tables hold counts per fact, the others hold bit fields
            String column;
            if (!usePrecomputedTable) {
                column = handPlayerFact.toBitFieldDatabaseColumn();
            } else {
                column = handPlayerFact.getDatabaseColumn();
            }
            list.add("sum(" + column + ") as " + handPlayerFact.getDatabaseColumn());
        }
        // The money sums come first, and the trailing space lets callers append "from" directly,
        // as the position summary query does.
        return "sum(takeinbigblinds) as takeinbigblinds, sum(takeincents) as takeincents, sum(rakePaid)   AS rakePaid, " + Joiner.on(", ").join(list) + " ";
    }

    /**
     * Resolves to the total hands seen for the filters; a player id forces the per-player HUD
     * table and adds a playerid condition, as in the position summary query.
     */
    public static FutureTask<Long> sumTimesSeen(FilterSet filterSet, final TableType tableType, Integer playerId) {

        boolean canUsePreComputedTable = allFiltersSupported(filterSet);
        if (playerId != null) {
            canUsePreComputedTable = false;
        }
        final boolean tournaments = tableType == TableType.TOURNAMENTS;
        final String tableToQuery = playerId == null ? getSummaryTable(tournaments, canUsePreComputedTable) : getPlayerHudTable(tournaments, canUsePreComputedTable);
        String whereClause = tournaments ? TournamentFilterUtil.describeTournamentFilter(filterSet) : RingGameFilterUtil.getRingGameText(filterSet);
        if (playerId != null) {
            // The player id is concatenated into the SQL, not bound, so it must stay an Integer.
            whereClause += " AND f.playerid = " + playerId;
        }

        Object[] values = tournaments ? TournamentFilterUtil.toTournamentArray(filterSet) : RingGameFilterUtil.getRingGameValues(filterSet);
        // A player query always reads bit fields, matching the HUD table chosen above.
        String timesSeenColumn = null;
        if (playerId != null) {
            timesSeenColumn = factColumn(HandPlayerFact.TIMES_SEEN, false);
        } else {
            timesSeenColumn = factColumn(HandPlayerFact.TIMES_SEEN, canUsePreComputedTable);
        }
        // With no GROUP BY this yields a single row; when no rows match, the SQL sum is null
        // rather than 0.
        final String query = "select sum(" + timesSeenColumn + ") from " + tableToQuery + " f where " + whereClause;
        return getQueryRunner().queryObjectAsync(query, new ObjectRowMapper(), values);

    }

    /**
     * Pre-computed tables hold per-fact counts; hand tables hold bit fields that sum to counts.
     */
    private static String factColumn(HandPlayerFact handPlayerFact, boolean usePrecomputedTable) {
        if (usePrecomputedTable) {
            return handPlayerFact.getDatabaseColumn();
        } else {
            return handPlayerFact.toBitFieldDatabaseColumn();
        }
    }

    /**
     * Hands seen per chart period, over all players; the table and the column form both follow
     * whether every filter is supported.
     */
    public List<TimeValuePoint> queryHandsSeenSeries(FilterSet filterSet, ChartDomain domain, final TableType tableType) {

        boolean canUsePreComputedTable = allFiltersSupported(filterSet);
        final boolean tournaments = tableType == TableType.TOURNAMENTS;
        final String tableToQuery = getSummaryTable(tournaments, canUsePreComputedTable);
        String whereClause = tournaments ? TournamentFilterUtil.describeTournamentFilter(filterSet) : RingGameFilterUtil.getRingGameText(filterSet);
        Object[] values = tournaments ? TournamentFilterUtil.toTournamentArray(filterSet) : RingGameFilterUtil.getRingGameValues(filterSet);
        String groupingField = domain.getGroupingField();
        // Rows are grouped and ordered by the domain's grouping id, so the points come back in id
        // order.
        return queryTimeSeries(domain, groupingField, values,
                "select  " + groupingField + ", sum(" + (canUsePreComputedTable ? HandPlayerFact.TIMES_SEEN.getDatabaseColumn()
                        : HandPlayerFact.TIMES_SEEN.toBitFieldDatabaseColumn()) + ") as value  FROM " + tableToQuery + " f where " + whereClause
                        + " GROUP BY " + groupingField + " ORDER BY " + groupingField);
    }

    /**
     * The column goes into the SQL as given, with no fact translation, so it must exist in
     * whichever table the filters select.
     */
    public List<TimeValuePoint> querySumSeries(ChartDomain domain, String column, FilterSet filterSet, final TableType tableType) {

        boolean canUsePreComputedTable = allFiltersSupported(filterSet);
        final boolean tournaments = tableType == TableType.TOURNAMENTS;
        final String tableToQuery = getSummaryTable(tournaments, canUsePreComputedTable);
        String whereClause = tournaments ? TournamentFilterUtil.describeTournamentFilter(filterSet) : RingGameFilterUtil.getRingGameText(filterSet);
        Object[] values = tournaments ? TournamentFilterUtil.toTournamentArray(filterSet) : RingGameFilterUtil.getRingGameValues(filterSet);
        String groupingField = domain.getGroupingField();
        return queryTimeSeries(domain, groupingField, values,
                "select  " + groupingField + ", sum(" + column + ") as value  FROM " + tableToQuery + " f where " + whereClause + " GROUP BY "
                        + groupingField + " ORDER BY " + groupingField);
    }

    /**
     * Big blinds won per 100 hands; for example, 50 big blinds over 400 hands gives 50 * 100 / 400
     * = 12.5.
     */
    public List<TimeValuePoint> queryBigBlindsPer100Series(ChartDomain domain, FilterSet filterSet, final TableType tableType) {

        boolean canUsePreComputedTable = allFiltersSupported(filterSet);
        final boolean tournaments = tableType == TableType.TOURNAMENTS;
        final String tableToQuery = getSummaryTable(tournaments, canUsePreComputedTable);
        String whereClause = tournaments ? TournamentFilterUtil.describeTournamentFilter(filterSet) : RingGameFilterUtil.getRingGameText(filterSet);
        Object[] values = tournaments ? TournamentFilterUtil.toTournamentArray(filterSet) : RingGameFilterUtil.getRingGameValues(filterSet);
        String timesSeenColumn = canUsePreComputedTable ? HandPlayerFact.TIMES_SEEN.getDatabaseColumn()
                : HandPlayerFact.TIMES_SEEN.toBitFieldDatabaseColumn();
        String groupingField = domain.getGroupingField();
        // The cast to double avoids integer division, and CASEWHEN gives 0.0 for a period with no
        // hands.
        return queryTimeSeries(domain, groupingField, values,
                "select  " + groupingField + ",  CASEWHEN(sum(" + timesSeenColumn
                        + ") = 0, 0.0, cast(sum(takeInBigBlinds) as double) * 100/sum(" + timesSeenColumn + ")) as value  from " + tableToQuery
                        + " f  where " + whereClause + " GROUP BY " + groupingField + " ORDER BY " + groupingField);
    }

    public List<TimeValuePoint> queryCentsPerHandSeries(ChartDomain domain, FilterSet filterSet, final TableType tableType) {

        boolean canUsePreComputedTable = allFiltersSupported(filterSet);
        final boolean tournaments = tableType == TableType.TOURNAMENTS;
        final String tableToQuery = getSummaryTable(tournaments, canUsePreComputedTable);
        String whereClause = tournaments ? TournamentFilterUtil.describeTournamentFilter(filterSet) : RingGameFilterUtil.getRingGameText(filterSet);
        Object[] values = tournaments ? TournamentFilterUtil.toTournamentArray(filterSet) : RingGameFilterUtil.getRingGameValues(filterSet);
        String groupingField = domain.getGroupingField();
        String timesSeenColumn = canUsePreComputedTable ? HandPlayerFact.TIMES_SEEN.getDatabaseColumn()
                : HandPlayerFact.TIMES_SEEN.toBitFieldDatabaseColumn();
        // Cents per hand, with 0.0 where no hands were seen.
        return queryTimeSeries(domain, groupingField, values,
                "select  " + groupingField + ",  CASEWHEN(sum(" + timesSeenColumn
                        + ") = 0, 0.0, cast(sum(takeInCents) as double)/sum(" + timesSeenColumn + ")) as value from " + tableToQuery + " f  where " + whereClause
                        + " GROUP BY " + groupingField + " ORDER BY " + groupingField);
    }

    /**
     * Columns naming a fact are translated to the queried table's form; any other column name goes
     * into the SQL as given.
     */
    public List<TimeValuePoint> queryPercentageSeries(ChartDomain domain, String numeratorColumn, String denominatorColumn, FilterSet filterSet,
            final TableType tableType) {

        boolean canUsePreComputedTable = allFiltersSupported(filterSet);
        final boolean tournaments = tableType == TableType.TOURNAMENTS;
        final String tableToQuery = getSummaryTable(tournaments, canUsePreComputedTable);
        String whereClause = tournaments ? TournamentFilterUtil.describeTournamentFilter(filterSet) : RingGameFilterUtil.getRingGameText(filterSet);
        Object[] values = tournaments ? TournamentFilterUtil.toTournamentArray(filterSet) : RingGameFilterUtil.getRingGameValues(filterSet);
        // columns naming a fact are mapped to the column of the queried table; others are used as given
        HandPlayerFact numeratorFact = HandPlayerFact.findByDatabaseColumnName(numeratorColumn);
        // For example, a fact's plain column becomes its bit-field column when the summary table
        // cannot be used.
        String numerator = numeratorFact != null ? factColumn(numeratorFact, canUsePreComputedTable) : numeratorColumn;
        HandPlayerFact denominatorFact = HandPlayerFact.findByDatabaseColumnName(denominatorColumn);
        String denominator = denominatorFact != null ? factColumn(denominatorFact, canUsePreComputedTable) : denominatorColumn;
        String groupingField = domain.getGroupingField();
        // HAVING drops periods with a zero denominator, so coalesce and NULLIF only guard the
        // division itself.
        String template = "select f.${groupingField}, coalesce(sum(${numerator})*100.0 / NULLIF(sum(${denominator}), 0), 0) as value  from "
                + tableToQuery + " f  where " + whereClause
                + " GROUP BY f.${groupingField} HAVING sum(${denominator}) > 0 ORDER BY f.${groupingField}";
        // The replace call is given name-value pairs for the ${...} placeholders; groupingField
        // fills three of them.
        return queryTimeSeries(domain, groupingField, values,
                new TemplateReplacer(template)
                        .replace("groupingField", groupingField, "numerator", numerator, "denominator", denominator));
    }

    /**
     * Each row's grouping id is turned into a chart period through the domain.
     */
    private List<TimeValuePoint> queryTimeSeries(ChartDomain domain, String groupingField, Object[] values, String query) {
        // The grouping column must hold an integer id that the domain can turn into a
        // RegularTimePeriod.
        return getQueryRunner().queryForList(query, (rs, i) -> {
            RegularTimePeriod period = domain.fromIdToPeriod(rs.getInt(groupingField));
            // Every series query aliases its result as value; JDBC getDouble turns a SQL NULL into
            // 0.0.
            double value = rs.getDouble("value");
            return new TimeValuePoint(period, value);
        }, values);
    }

    public int countHands() {
        return getQueryRunner().queryForInt("SELECT count(*) FROM hand");
    }

    public int countRingGameHeroHands() {
        return getQueryRunner().queryForInt("SELECT count(*) FROM RingGameHeroHand");
    }

    /**
     * Only PLAY_MONEY binds true; any other chip type counts the rows with isplaymoney false.
     */
    public int countRingGameHeroHandsByChipType(ChipType chipType) {
        return getQueryRunner()
                .queryForInt("SELECT count(*) FROM RingGameHeroHand WHERE isplaymoney=?",
                        Boolean.valueOf(chipType == ChipType.PLAY_MONEY));
    }

    /**
     * Ring games only; each row gives the net cents won and the hands played for one chart period,
     * and the string argument labels the async task.
     */
    public FutureTask<List<PeriodStats>> queryRingGameBankroll(FilterSet filterSet, ChartDomain domain) {
        String whereClause = RingGameFilterUtil.getRingGameText(filterSet);
        Object[] values = RingGameFilterUtil.getRingGameValues(filterSet);
        String groupingField = domain.getGroupingField();
        String query;
        // Uses the pre-computed hero summary when every filter is supported, otherwise sums bit
        // fields per hand.
        if (allFiltersSupported(filterSet)) {
            query = "select " + groupingField + ", sum(TAKEINCENTS) as TAKEINCENTS, sum("
                    + HandPlayerFact.TIMES_SEEN.getDatabaseColumn()
                    + ") as handsPlayed FROM RingGameHeroSummary f  WHERE " + whereClause + " GROUP BY " + groupingField
                    + " ORDER BY " + groupingField;
        } else {
            // The per-hand table has the same TAKEINCENTS column, so both branches produce rows
            // the mapper below reads alike.
            query = "select " + groupingField + ", sum(TAKEINCENTS) as TAKEINCENTS, sum("
                    + HandPlayerFact.TIMES_SEEN.toBitFieldDatabaseColumn()
                    + ") as handsPlayed FROM RingGameHeroHand f WHERE " + whereClause + " GROUP BY " + groupingField
                    + " ORDER BY " + groupingField;
        }
        return getQueryRunner().queryListAsync("get ring game bankroll by date", query, (rs, i) -> {
            RegularTimePeriod period = domain.fromIdToPeriod(rs.getInt(groupingField));
            // JDBC column labels are case-insensitive, so this matches the TAKEINCENTS alias.
            long takeInCents = rs.getLong("takeincents");
            long handsPlayed = rs.getLong("handsPlayed");
            return new PeriodStats(period, takeInCents, handsPlayed);
        }, values);
    }

    /**
     * Bounds are exclusive: days equal to the start or end day ids are left out.
     */
    public Interval findRingGameDateRange(FilterSet filterSet) {
        boolean playMoney = filterSet.isPlayMoney();
        Interval interval = filterSet.getDateRange().getInterval();
        // For example, start day id 100 and end day id 110 search only days 101 to 109.
        int startDayId = DateMath.toDayId(interval.getStart());
        int endDayId = DateMath.toDayId(interval.getEnd());
        // The cross join gives no row when no day matches, which triggers the empty fallback
        // below.
        List<Interval> intervals = getQueryRunner()
                .queryForList("SELECT first, last FROM ( SELECT  TOP 1 dayid AS first FROM ringgameherosummary WHERE isplaymoney=? AND dayid > ? AND dayid < ? ORDER BY dayid ASC) CROSS JOIN ( SELECT  TOP 1 dayid AS last FROM ringgameherosummary WHERE isplaymoney=? AND dayid > ? AND dayid < ? ORDER BY dayid DESC)",
                        (rs, i) -> {
                            // first comes from the ascending TOP 1 and last from the descending
                            // one, so first is never after last; a single matching day gives a
                            // zero-length interval.
                            DateTime first = DateMath.fromDayId(rs.getInt("first"));
                            DateTime last = DateMath.fromDayId(rs.getInt("last"));
                            return new Interval(first, last);
                        }, playMoney, startDayId, endDayId, playMoney, startDayId, endDayId);
        if (intervals.isEmpty()) {
            // Empty fallback is a zero-length interval at the current time.
            return new Interval(DateTime.now(), DateTime.now());
        }
        // Each side of the cross join is TOP 1, so at most one row comes back.
        return intervals.get(0);
    }

    /**
     * Looks up the stored hand history text by game id; the result is whatever the query runner
     * returns for this single-column lookup.
     */
    public String findHandHistoryText(int gameId) {
        return getQueryRunner().queryForObject("SELECT text FROM HandHistoryText WHERE gameid=?", String.class, gameId);
    }

    /**
     * Same lookup for tournament summaries, keyed by a long tournament id.
     */
    public String findTournamentSummaryText(long tournamentId) {
        return getQueryRunner()
                .queryForObject("SELECT text FROM TournamentSummaryText WHERE tournamentid=?", String.class,
                        tournamentId);
    }
}
