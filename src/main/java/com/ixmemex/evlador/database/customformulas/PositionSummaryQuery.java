/*
 * Builds one asynchronous SQL query that sums hand facts per table position and maps each grouped
 * row to a PositionStatistics. The table, the filter clause and the parameters are chosen by game
 * type and by whether a player id is given.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.HandStatisticsQuery;
import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.database.ringgame.RingGameFilters;
import com.ixmemex.evlador.database.tournament.TournamentResults;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.evlador.parser.model.Position;
import com.evlador.parser.model.TableType;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.joda.time.DateTime;

/**
 * The statistics per table position.
 */
public final class PositionSummaryQuery extends DatabaseSupport {

    private PositionSummaryQuery() {
    }

    /**
     * Sums the facts per position. Without a player id they are the hero's, read from the summary
     * table when the filter allows it; with one they are the player's and his aliases', read from
     * the player hand table.
     */
    public static FutureTask<List<PositionStatistics>> loadPositionSummaries(FilterSet filterSet, TableType tableType, Integer playerId) {
        final boolean tournament = tableType == TableType.TOURNAMENTS;
        // The summary table is used only for the hero, and only when matchesFilter accepts the
        // filter. The same flag tells the clause, parameter and sum-column builders which table's
        // columns to name, so all three stay consistent with the table chosen.
        final boolean summaryTable = playerId == null && matchesFilter(filterSet);
        final String table = playerId == null ? heroTableName(tournament, summaryTable) : playerTableName(tournament, false);
        String where = tournament
                ? TournamentResults.tournamentClauseFiltered(filterSet, summaryTable)
                : RingGameFilters.ringGameClauseFiltered(filterSet, summaryTable);
        Object[] parameters = tournament
                ? TournamentResults.tournamentArrayFiltered(filterSet, summaryTable)
                : RingGameFilters.ringGameArrayFiltered(filterSet, summaryTable);
        // The parameters grow by one per alias id, appended after the filter's own in alias order,
        // and must line up with the placeholders of the alias condition. E.g. 3 filter parameters
        // and aliases {7, 9} give an array of 5, with 7 at index 3 and 9 at index 4.
        if (playerId != null) {
            final int[] aliases = HeroGroupResolver.resolveAliasIds(playerId);
            where += " AND " + HeroGroupResolver.buildIdCondition("f.playerid = ?", "f.playerid", aliases).trim();
            final int filterParameters = parameters.length;
            parameters = Arrays.copyOf(parameters, filterParameters + aliases.length);
            for (int i = 0; i < aliases.length; i++) {
                parameters[filterParameters + i] = aliases[i];
            }
        }
        // Grouping by positionid gives one row per position, and MAX(startTime) is that position's
        // last-seen time, which the row mapper turns into a DateTime.
        final String sql = "SELECT positionid, MAX(startTime) AS lastseen, " + HandStatisticsQuery.buildSumColumns(summaryTable)
                + "FROM " + table + " f WHERE " + where + " GROUP BY f.positionid";
        return getConnection().queryListAsync("loadPositionSummaries", sql,
                (rs, i) -> new PositionStatistics(Position.findById(rs.getInt("positionid")),
                        new DateTime(rs.getTimestamp("lastseen").getTime()), tournament, HandStatisticsQuery.readTotals(rs)),
                parameters);
    }
}
