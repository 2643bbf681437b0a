/*
 * Fetches per-hand values of one or two hero hand facts, in start-time order, for tournaments or
 * ring games. Each method chooses the filter clause and its parameter array by table type, from
 * TournamentResults or RingGameFilters. It resolves each fact name to a bitfield column
 * expression, concatenates the SELECT, and maps rows through the shared connection. The clause and
 * the array come from the same filter set, so the placeholders in the clause line up with the
 * bound values. Results come back as integer pairs, long arrays carrying a timestamp, or raw
 * column objects.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.ringgame.RingGameFilters;
import com.ixmemex.evlador.database.tournament.TournamentResults;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.util.Pair;
import com.evlador.db.ObjectRowMapper;
import com.evlador.parser.model.TableType;

import java.sql.Timestamp;
import java.util.List;

/**
 * Query methods for hand-player facts.
 *
 * Each method selects fact values from the hero's hand records:
 * <ul>
 *   <li>{@link #loadFactPairs} - pairs of facts per hand</li>
 *   <li>{@link #loadFactTimeSeries} - pairs of facts plus start time per hand</li>
 *   <li>{@link #loadFacts} - single fact values per hand</li>
 * </ul>
 *
 * All methods apply the given {@link com.ixmemex.evlador.filter.FilterSet}.
 * A name that matches a {@link HandPlayerFact} is replaced by that fact's bitfield
 * column expression; any other name is used as the column as given.
 */
public class FactQueries extends DatabaseSupport {

    /**
     * Two hand-player fact values per hand, ordered by start time.
     */
    public static List<Pair<Integer, Integer>> loadFactPairs(
            FilterSet filterSet, String factName1, String factName2, TableType tableType) {
        // Any table type other than TOURNAMENTS, null included, takes the ring-game path.
        boolean isTournament = tableType == TableType.TOURNAMENTS;
        String whereClause = isTournament
                ? TournamentResults.tournamentClause(filterSet)
                : RingGameFilters.ringGameClause(filterSet);
        Object[] params = isTournament
                ? TournamentResults.tournamentArray(filterSet)
                : RingGameFilters.ringGameArray(filterSet);
        // heroTableName is inherited and is called with false as its second argument here and in
        // loadFactTimeSeries.
        String table = heroTableName(isTournament, false);
        HandPlayerFact fact1 = HandPlayerFact.findByDatabaseColumnName(factName1);
        // A name that is not a known fact column goes into the SQL unchanged, so it must already
        // be a valid column or expression on the hero hand table.
        String col1 = fact1 != null ? fact1.toBitFieldDatabaseColumn() : factName1;
        HandPlayerFact fact2 = HandPlayerFact.findByDatabaseColumnName(factName2);
        String col2 = fact2 != null ? fact2.toBitFieldDatabaseColumn() : factName2;
        // The filter clause is concatenated into the text, while the values it needs are bound
        // from params.
        String sql = "select " + col1 + ", " + col2
                + " from " + table + " f"
                + " where " + whereClause
                + " order by startTime";
        // Columns are read by position, so col1 and col2 must stay first and second in the SELECT;
        // getInt yields 0 for a NULL fact value.
        return getConnection().queryForList(sql,
                (rs, rowNum) -> new Pair<>(rs.getInt(1), rs.getInt(2)), params);
    }

    /**
     * Two hand-player facts per hand, with the hand's start time.
     */
    public static List<long[]> loadFactTimeSeries(
            FilterSet filterSet, String factName1, String factName2, TableType tableType) {
        boolean isTournament = tableType == TableType.TOURNAMENTS;
        String whereClause = isTournament
                ? TournamentResults.tournamentClause(filterSet)
                : RingGameFilters.ringGameClause(filterSet);
        Object[] params = isTournament
                ? TournamentResults.tournamentArray(filterSet)
                : RingGameFilters.ringGameArray(filterSet);
        String table = heroTableName(isTournament, false);
        HandPlayerFact fact1 = HandPlayerFact.findByDatabaseColumnName(factName1);
        String col1 = fact1 != null ? fact1.toBitFieldDatabaseColumn() : factName1;
        HandPlayerFact fact2 = HandPlayerFact.findByDatabaseColumnName(factName2);
        String col2 = fact2 != null ? fact2.toBitFieldDatabaseColumn() : factName2;
        // startTime is selected as the third column so the mapper below can read it by index 3.
        String sql = "select " + col1 + ", " + col2 + ", startTime"
                + " from " + table + " f"
                + " where " + whereClause
                + " order by startTime";
        return getConnection().queryForList(sql,
                (rs, rowNum) -> {
                    Timestamp ts = rs.getTimestamp(3);
                    // A NULL start time becomes 0 instead of failing. The two int facts widen to
                    // long so all three values fit one array, e.g. facts 1 and 0 with a start time
                    // t give {1, 0, t in epoch milliseconds}.
                    return new long[]{rs.getInt(1), rs.getInt(2), ts == null ? 0 : ts.getTime()};
                }, params);
    }

    /**
     * Values of a single hand-player fact per hand, ordered by start time.
     */
    public static <T> List<T> loadFacts(
            String factName, FilterSet filterSet, TableType tableType) {
        boolean isTournament = tableType == TableType.TOURNAMENTS;
        String whereClause = isTournament
                ? TournamentResults.tournamentClause(filterSet)
                : RingGameFilters.ringGameClause(filterSet);
        Object[] params = isTournament
                ? TournamentResults.tournamentArray(filterSet)
                : RingGameFilters.ringGameArray(filterSet);
        // Unlike the other two methods, the table name is fixed here rather than taken from
        // heroTableName.
        String table = isTournament ? "TournamentHeroHand" : "RingGameHeroHand";
        HandPlayerFact fact = HandPlayerFact.findByDatabaseColumnName(factName);
        String col = fact != null ? fact.toBitFieldDatabaseColumn() : factName;
        String sql = "select " + col
                + " from " + table + " f"
                + " where " + whereClause
                + " order by starttime ";
        // The cast to List<T> is unchecked, so a caller that picks the wrong T gets a
        // ClassCastException only when it reads an element.
        return (List<T>) getConnection().queryForList(sql, new ObjectRowMapper(), params);
    }

}
