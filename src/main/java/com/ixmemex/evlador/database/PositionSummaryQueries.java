/*
 * Builds an aggregate query that groups hand facts by position, over all players or for a single
 * player, for ring games or tournaments, and runs it asynchronously. The filter set supplies the
 * WHERE text and its bound values through the matching filter utility. Each result row becomes a
 * PositionStatistics holding the position, the latest start time and the totals read by
 * HandStatisticsQuery.readTotals.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.statistics.HandFacts;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.evlador.database.RowMapper;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableType;
import lombok.SneakyThrows;

import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.joda.time.DateTime;

public class PositionSummaryQueries extends BaseQueries {

    public static FutureTask<List<PositionStatistics>> queryPositionSummaries(FilterSet filterSet, final TableType tableType, SamplingSize samplingSize, Integer playerId) {

        // The pre-computed table is used only when every filter is supported and no single player
        // is requested; the same flag chooses the fact columns in the select list.
        boolean canUsePreComputedTable = allFiltersSupported(filterSet);
        if (playerId != null) {
            canUsePreComputedTable = false;
        }
        final boolean tournaments = tableType == TableType.TOURNAMENTS;
        String tableToQuery = playerId == null ? getSummaryTable(tournaments, canUsePreComputedTable) : getPlayerHudTable(tournaments, canUsePreComputedTable);

        String whereClause = tournaments ? TournamentFilterUtil.describeTournamentFilter(filterSet) : RingGameFilterUtil.getRingGameText(filterSet);
        // The player id is appended after the filter text as a literal rather than a placeholder,
        // so the values array still lines up with the filter's own placeholders.
        if (playerId != null) {
            whereClause += " AND f.playerid = " + playerId;
        }

        Object[] values = tournaments ? TournamentFilterUtil.toTournamentArray(filterSet) : RingGameFilterUtil.getRingGameValues(filterSet);
        String query = "select positionid,  max(startTime) as lastseen,  " +
                StatisticsQueries.selectFactColumns(canUsePreComputedTable) +
                "from " + tableToQuery +
                " f where " + whereClause +
                " group by f.positionid ";
        // Any sampling size other than ALL appends the sample-size clause after a LIMIT of
        // 2147483647, Integer.MAX_VALUE, so the number of grouped rows is not capped.
        if (samplingSize != SamplingSize.ALL) {
            query += " LIMIT 2147483647 SAMPLE_SIZE " + samplingSize.getSampleSize();
        }
        return getQueryRunner().queryListAsync("findPositionSummaries", query, new PositionSummaryRowMapper(tournaments), values);
    }

    private static class PositionSummaryRowMapper implements RowMapper {

        private final boolean tournament;

        public PositionSummaryRowMapper(boolean tournament) {
            this.tournament = tournament;
        }

        /**
         * SneakyThrows lets SQLException from the ResultSet escape through mapRow, which declares
         * no checked exception; a null lastseen fails on getTime.
         */
        @SneakyThrows
        public PositionStatistics toPositionSummary(ResultSet resultSet, int i) {
            Position position = Position.findById(resultSet.getInt("positionid"));
            DateTime dateTime = new DateTime(resultSet.getTimestamp("lastseen").getTime());
            final HandFacts handPlayerStats = HandStatisticsQuery.readTotals(resultSet);
            return new PositionStatistics(position, dateTime, tournament, handPlayerStats);
        }

        @Override
        public Object mapRow(ResultSet resultSet, int i) {
            return toPositionSummary(resultSet, i);
        }
    }

}
