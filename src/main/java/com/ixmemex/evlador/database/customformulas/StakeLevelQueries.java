/*
 * Builds ring-game summaries per stake level, table size, game type and zoom flag, and reads the
 * list of non-tournament stake levels. loadSummaries reads either the summary table or the
 * per-hand table, depending on matchesFilter. It then either feeds raw rows into a FactAggregator
 * and turns its groups into statistics, or lets SQL group and sum the rows and maps each group
 * with StakeLevelSummaryMapper. Both paths return a FutureTask, and createTask chains a further
 * step onto such a task. findStakeLevels is a plain synchronous query.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.FactAggregator;
import com.ixmemex.evlador.database.HandStatisticsQuery;
import com.ixmemex.evlador.database.ringgame.RingGameFilters;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.BlindStakes;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.StakeLevel;
import com.ixmemex.evlador.statistics.DatedModelStatistic;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.database.RowMapper;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;
import lombok.SneakyThrows;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import org.joda.time.DateTime;

/**
 * Query methods for stake level summary and stake reference data.
 *
 */
public class StakeLevelQueries extends DatabaseSupport {

    // Ring game summaries per stake level, table size, game type and zoom flag.
    public static FutureTask<List<DatedModelStatistic>> loadSummaries(FilterSet filterSet) {
        // When matchesFilter returns true the query reads RingGameHeroSummary, otherwise
        // RingGameHeroHand; the where clause and parameters are built for that same choice.
        boolean saturated = matchesFilter(filterSet);
        String tableName = saturated ? "RingGameHeroSummary" : "RingGameHeroHand";
        String whereClause = RingGameFilters.ringGameClauseFiltered(filterSet, saturated);
        Object[] params = RingGameFilters.ringGameArrayFiltered(filterSet, saturated);
        // Aggregate the rows in memory
        if (AppConstants.AGGREGATE_IN_MEMORY) {
            // The first four columns are the group key and the next five are the stake amounts.
            // This matches the 4 and 5 passed to the aggregator and the getKeyInt 0 to 3 and
            // getValueInt 0 to 4 reads below; the remaining columns depend on the table.
            String selectClause = "SELECT f.stakelevelid, f.tableSize, f.gametypeid, f.iszoompoker, "
                    + "sl.bigblindamount, sl.SMALLBLINDAMOUNT, sl.BIGBETAMOUNT, sl.SMALLBETAMOUNT, sl.ANTE, "
                    + (saturated ? FactAggregator.COLUMN_LIST
                            : "startTime, factspacked1, factspacked2, factspacked3, factspacked4, factspacked5, takeincents, takeinbigblinds, rakepaid");
            String sql = selectClause
                    + " FROM " + tableName + " f "
                    + " JOIN STAKELEVEL sl ON f.stakelevelid = sl.STAKELEVELID"
                    + " WHERE " + whereClause;

            // Set up aggregator based on table type
            final FactAggregator aggregator;
            // Summary rows use createTotals and per-hand rows use createGrouped, both with the
            // same key and value widths.
            if (saturated) {
                aggregator = FactAggregator.createTotals(4, 5);
            } else {
                aggregator = FactAggregator.createGrouped(4, 5);
            }

            // The same aggregator object is handed to the call and read in the callback, which
            // builds one DatedModelStatistic per group.
            return getConnection().callAsync(sql, aggregator, () -> {
                List<DatedModelStatistic> summaries = new ArrayList<>();
                for (FactAggregator.Group group : aggregator.groups()) {
                    // Key index 1 is tableSize and index 2 is gametypeid, following the SELECT
                    // order, so the BlindStakes arguments take them out of key order.
                    final BlindStakes blindStakes = new BlindStakes(
                        group.getKeyInt(0),           // stakelevelid
                        group.getValueInt(0),         // bigblindamount
                        group.getValueInt(1),         // smallblindamount
                        group.getValueInt(2),         // bigbetamount
                        group.getValueInt(3),         // smallbetamount
                        group.getValueInt(4),         // ante
                        GameType.findById(group.getKeyInt(2)),  // gametypeid
                        TableSize.valueOf(group.getKeyInt(1)),  // tablesize
                        (Boolean) group.getKey(3)     // iszoompoker
                    );
                    HandFacts statistics = group.toStatistics();
                    DatedModelStatistic dstat = new DatedModelStatistic(blindStakes, group.getStartTime(), statistics);
                    summaries.add(dstat);
                }
                return summaries;
            }, params);
        }

        // Otherwise group and aggregate in SQL
        String sql = "select f.stakelevelid,  f.tableSize,f.gametypeid, f.iszoompoker, sl.bigblindamount, sl.SMALLBLINDAMOUNT, sl.BIGBETAMOUNT, sl.SMALLBETAMOUNT, sl.ANTE, max(startTime) as lastseen,  "
                + HandStatisticsQuery.buildSumColumns(saturated) + " from " + tableName
                + " f  join STAKELEVEL sl on f.stakelevelid = sl.STAKELEVELID where " + whereClause + (saturated ? ""
                : " AND factspacked1 IS NOT NULL AND factspacked2 IS NOT NULL AND factspacked3 IS NOT NULL AND factspacked4 IS NOT NULL AND factspacked5 IS NOT NULL")
                + " group by f.stakelevelid, f.tableSize, f.gameTypeid, f.iszoompoker,  sl.bigblindamount, sl.SMALLBLINDAMOUNT, sl.BIGBETAMOUNT, sl.SMALLBETAMOUNT, sl.ANTE ";
        // On the per-hand table, NOT NULL checks on the five packed fact columns leave out hands
        // missing any of them. max(startTime) becomes the lastseen column read by the mapper.
        return getConnection().queryListAsync("findStakeLevelSummaries",
                sql,
                new StakeLevelSummaryMapper(),
                params);
    }

    // A task that runs the stake level query, then the next step on its rows.
    public static <A, B> FutureTask<B> createTask(FutureTask<A> query, Function<? super A, ? extends B> next) {
        // Delegates to HandsQuery.then, where A is the query result and B is what next returns.
        return HandsQuery.then(query, next);
    }

    // The summaries are grouped per stake level by the query already.
    public static List<DatedModelStatistic> groupByStake(List<DatedModelStatistic> summaries, FilterSet filterSet) {
        // Returns the same list unchanged and does not read filterSet.
        return summaries;
    }

    // Stake levels of non-tournament games for the given chip type.
    public static List<StakeLevel> findStakeLevels(final ChipType chipType) {
        // Play-money stakes are selected only for PLAY_MONEY. Rows are ordered by big blind
        // ascending, then by small blind descending.
        final String sql = "SELECT * FROM stakelevel WHERE istournament = FALSE AND isplaymoney=? ORDER BY bigblindamount, smallblindamount DESC";
        return getConnection().queryForList(sql, (rs, rowNum) ->
                new StakeLevel(rs.getInt("stakelevelid"), rs.getInt("bigblindamount"), rs.getInt("smallBlindAmount"),
                    rs.getInt("bigBetAmount"), rs.getInt("smallBetAmount"), rs.getInt("ante"),
                    rs.getBoolean("istournament"), rs.getBoolean("iszoompoker")),
                chipType == ChipType.PLAY_MONEY);
    }

    // Row mapper for stake level summary rows (uses org.joda.time.DateTime).
    private static class StakeLevelSummaryMapper implements RowMapper {
        /**
         * SneakyThrows lets the SQLException from the ResultSet getters escape without a throws
         * clause, so mapRow can call mapSummary directly.
         */
        @SneakyThrows
        public DatedModelStatistic mapSummary(final ResultSet resultSet, final int rowNum) {
            final int id = resultSet.getInt("stakeLevelId");
            final GameType gameType = GameType.findById(resultSet.getInt("gameTypeId"));
            final TableSize tableSize = TableSize.valueOf(resultSet.getInt("tableSize"));
            final boolean zoomPoker = resultSet.getBoolean("iszoompoker");
            // lastseen is the max(startTime) alias; it is converted through epoch milliseconds
            // into a Joda DateTime in the default time zone.
            final DateTime lastPlayed = new DateTime(resultSet.getTimestamp("lastseen").getTime());
            final int bigBlindAmount = resultSet.getInt("bigblindamount");
            final int smallBlindAmount = resultSet.getInt("smallblindamount");
            final int bigBetAmount = resultSet.getInt("bigBetAmount");
            final int smallBetAmount = resultSet.getInt("smallBetAmount");
            final int antes = resultSet.getInt("ante");

            final BlindStakes BlindStakes = new BlindStakes(id, bigBlindAmount, smallBlindAmount, bigBetAmount, smallBetAmount, antes, gameType, tableSize, zoomPoker);
            // readTotals reads the current row, whose sum columns come from
            // HandStatisticsQuery.buildSumColumns in the SQL.
            final HandFacts statistics = HandStatisticsQuery.readTotals(resultSet);
            return new DatedModelStatistic(BlindStakes, lastPlayed, statistics);
        }

        @Override
        public Object mapRow(ResultSet resultSet, int rowNum) {
            // The raw RowMapper type makes this return Object; each value is a
            // DatedModelStatistic.
            return mapSummary(resultSet, rowNum);
        }
    }
}
