/*
 * Reads stake-level data from the database. summarizeStakeLevels builds a grouped SQL query over
 * ring-game rows joined to STAKELEVEL and runs it asynchronously. It maps each group to a
 * ModelStatistics of stakes, last hand time and fact tally. findStakeLevels runs a plain
 * synchronous query for non-tournament stake levels of one chip type. The filter text and its
 * parameter values both come from RingGameFilterUtil, so their placeholders and values must stay
 * in step.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.Stakes;
import com.ixmemex.evlador.statistics.HandPlayerTally;
import com.ixmemex.evlador.statistics.ModelStatistics;
import com.evlador.database.RowMapper;
import com.evlador.parser.model.GameType;
import com.evlador.parser.model.TableSize;

import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.joda.time.DateTime;

public class StakeLevelQueries extends BaseQueries {

    /**
     * Turns one grouped summary row into a ModelStatistics. The labels it reads must match the
     * columns and aliases of the select built in summarizeStakeLevels.
     */
    private static class StakeLevelSummaryMapper implements RowMapper {

        @Override
        public Object mapRow(ResultSet resultSet, int rowNum) {
            try {
                int stakeLevelId = resultSet.getInt("stakeLevelId");
                GameType gameType = GameType.findById(resultSet.getInt("gameTypeId"));
                TableSize tableSize = TableSize.valueOf(resultSet.getInt("tableSize"));
                boolean zoom = resultSet.getBoolean("iszoompoker");
                // lastseen is the group's max(startTime), converted to a Joda DateTime through its
                // epoch milliseconds.
                DateTime lastHandTime = new DateTime(resultSet.getTimestamp("lastseen").getTime());
                Stakes stakeLevel = new Stakes(stakeLevelId,
                        resultSet.getInt("bigblindamount"),
                        resultSet.getInt("smallblindamount"),
                        resultSet.getInt("bigBetAmount"),
                        resultSet.getInt("smallBetAmount"),
                        resultSet.getInt("ante"),
                        gameType,
                        tableSize,
                        zoom);
                // The remaining fact columns of the same row are read by StatisticsQueries.
                HandPlayerTally tally = StatisticsQueries.readStatistics(resultSet);
                return new ModelStatistics(stakeLevel, lastHandTime, tally);
            } catch (Throwable throwable) {
                // mapRow cannot declare SQLException, so JDBC failures are rethrown unchanged
                // through sneakyThrow.
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows any throwable unchanged without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }

    }

    public static FutureTask<List<ModelStatistics>> summarizeStakeLevels(FilterSet filters, SamplingSize sampleSize) {
        boolean allFiltersSupported = allFiltersSupported(filters);
        // When every filter can be answered from the pre-summed summary table, that table is
        // queried; otherwise the per-hand table is read. selectFactColumns is told which of the
        // two shapes it must aggregate.
        String tablename = (allFiltersSupported ? "RingGameHeroSummary" : "RingGameHeroHand");

        String whereText = RingGameFilterUtil.getRingGameText(filters);
        Object[] params = RingGameFilterUtil.getRingGameValues(filters);

        String sql = "select " +
                "f.stakelevelid, " +
                " f.tableSize," +
                "f.gametypeid, " +
                "f.iszoompoker, " +
                "sl.bigblindamount, " +
                "sl.SMALLBLINDAMOUNT, " +
                "sl.BIGBETAMOUNT, " +
                "sl.SMALLBETAMOUNT, " +
                "sl.ANTE, " +
                "max(startTime) as lastseen,  " +
                StatisticsQueries.selectFactColumns(allFiltersSupported) + " " +
                "from " + tablename + " f " +
                " join STAKELEVEL sl on f.stakelevelid = sl.STAKELEVELID " +
                "where " + whereText + " " +
                "group by f.stakelevelid, f.tableSize, f.gameTypeid ";

        if (sampleSize != SamplingSize.ALL) {
            // With sampling, the limit is Integer.MAX_VALUE, so the row count is not capped, and
            // the SAMPLE_SIZE value from the chosen sampling size is appended. SamplingSize.ALL
            // adds no clause.
            sql += " LIMIT 2147483647 SAMPLE_SIZE " + sampleSize.getSampleSize();
        }

        return getQueryRunner().queryListAsync("findStakeLevelSummaries", sql, new StakeLevelSummaryMapper(), params);
    }

    public static List<StakeLevel> findStakeLevels(ChipType chipType) {
        // The single parameter sets isplaymoney to true only for PLAY_MONEY. Rows come back sorted
        // by big blind ascending, then by small blind descending.
        return getQueryRunner().queryForList("SELECT * FROM stakelevel WHERE istournament = FALSE AND isplaymoney=? ORDER BY bigblindamount, smallblindamount DESC",
                (resultSet, rowNum) -> new StakeLevel(
                        resultSet.getInt("stakelevelid"),
                        resultSet.getInt("bigblindamount"),
                        resultSet.getInt("smallBlindAmount"),
                        resultSet.getInt("bigBetAmount"),
                        resultSet.getInt("smallBetAmount"),
                        resultSet.getInt("ante"),
                        resultSet.getBoolean("istournament"),
                        resultSet.getBoolean("iszoompoker")),
                chipType == ChipType.PLAY_MONEY);
    }

}
