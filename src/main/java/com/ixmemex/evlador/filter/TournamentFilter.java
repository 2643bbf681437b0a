/*
 * Restricts tournament hands to a non-empty set of tournaments, matching f.tournamentid against
 * each tournament's id. appliesTo limits the filter to tournament tables. toJson returns null and
 * no fromJson is defined here. Equality compares the tournament arrays in order through
 * Tournament.equals.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.filter.sql.SqlClause;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.google.common.base.Preconditions;
import com.google.gson.JsonElement;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.NotNull;

public class TournamentFilter extends Criterion<Tournament[]> {

    public static final String TYPE = "tournament";

    private final Tournament[] tournaments;

    public TournamentFilter(Tournament... tournaments) {
        // An empty array throws IllegalArgumentException, so at least one tournament id always
        // reaches the query.
        Preconditions.checkArgument(tournaments.length > 0);
        // The array is kept as passed, so getTournaments returns that same array, and later
        // changes by the caller show up in the query and the hash.
        this.tournaments = tournaments;
    }

    @Override
    String jsonKey() {
        return TYPE;
    }

    @Override
    JsonElement toJson() {
        return null;
    }

    @Override
    @NotNull
    SqlClause toSql() {
        // Two tournaments with ids 11 and 12 give the list [11, 12] for inListOrCompare.
        List<Object> tournamentIds = new ArrayList<>();
        for (Tournament tournament : tournaments) {
            tournamentIds.add(tournament.getTournamentId());
        }
        return com.ixmemex.evlador.filter.sql.Criteria.inListOrCompare("f.tournamentid", tournamentIds, false, "in");
    }

    public Tournament[] getTournaments() {
        return tournaments;
    }

    @Override
    public boolean appliesTo(TableType tableType) {
        return tableType.equals(TableType.TOURNAMENTS);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TournamentFilter that = (TournamentFilter) o;
        // Element order counts, so the same tournaments given in a different order make unequal
        // filters.
        if (!Arrays.equals(tournaments, that.tournaments)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(tournaments);
    }

    @Override
    public boolean isRowFilter() {
        return true;
    }

    @Override
    public Object getValue() {
        return getTournaments();
    }
}
