/*
 * Fetches raw per-hand values of one or two columns from the hero hand tables, limited by a
 * FilterSet and ordered by start time. Both methods turn the filter set into an SQL condition and
 * a matching array of bind values with the tournament or ring-game helper. They then resolve each
 * fact name to its bit-field column before running the query.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.statistics.HandPlayerFact;
import com.ixmemex.evlador.util.Pair;
import com.evlador.db.ObjectRowMapper;
import com.evlador.parser.model.TableType;

import java.util.List;

public class HandPlayerQueries extends BaseQueries {

    public static List<Pair<Integer, Integer>> queryFactPairs(FilterSet filterSet,
            String fact1, String fact2, TableType tableType) {
        // The condition text and the values come from the same helper, so the placeholders in the
        // text line up with the values array.
        final boolean tournament = tableType == TableType.TOURNAMENTS;

        final String filterText;
        final Object[] values;
        if (tournament) {
            filterText = TournamentFilterUtil.describeTournamentFilter(filterSet);
            values = TournamentFilterUtil.toTournamentArray(filterSet);
        } else {
            filterText = RingGameFilterUtil.getRingGameText(filterSet);
            values = RingGameFilterUtil.getRingGameValues(filterSet);
        }
        final String summaryTable = getSummaryTable(tournament, false);
        final HandPlayerFact handPlayerFact1 = HandPlayerFact.findByDatabaseColumnName(fact1);
        // A name that HandPlayerFact does not know is used as the column expression exactly as
        // given.
        final String dbColumn1 = handPlayerFact1 == null ? fact1 : handPlayerFact1.toBitFieldDatabaseColumn();
        final HandPlayerFact handPlayerFact2 = HandPlayerFact.findByDatabaseColumnName(fact2);
        final String dbColumn2 = handPlayerFact2 == null ? fact2 : handPlayerFact2.toBitFieldDatabaseColumn();
        final String query = "select " + dbColumn1 + ", " + dbColumn2 + " from " + summaryTable + " f where " + filterText + " order by startTime";
        // Each row gives a Pair of the two columns read as ints, in start-time order.
        return getQueryRunner().queryForList(query, (resultSet, i) -> new Pair<>(resultSet.getInt(1), resultSet.getInt(2)), values);
    }

    public static <T> List<T> queryFactValues(String factName, FilterSet filterSet, TableType tableType) {
        final boolean tournament = tableType == TableType.TOURNAMENTS;
        final String filterText;
        final Object[] values;
        if (tournament) {
            filterText = TournamentFilterUtil.describeTournamentFilter(filterSet);
            values = TournamentFilterUtil.toTournamentArray(filterSet);
        } else {
            filterText = RingGameFilterUtil.getRingGameText(filterSet);
            values = RingGameFilterUtil.getRingGameValues(filterSet);
        }
        // This is the same table that getSummaryTable(tournament, false) gives in queryFactPairs.
        final String summaryTable = tournament ? "TournamentHeroHand" : "RingGameHeroHand";
        final HandPlayerFact handPlayerFact = HandPlayerFact.findByDatabaseColumnName(factName);
        final String dbColumn = handPlayerFact == null ? factName : handPlayerFact.toBitFieldDatabaseColumn();
        final String query = "select " + dbColumn + " from " + summaryTable + " f where " + filterText + " order by starttime ";
        // ObjectRowMapper supplies each value; the element type T is whatever the caller expects
        // and is not checked here.
        return getQueryRunner().queryForList(query, new ObjectRowMapper(), values);
    }

}
