/*
 * Shared static helpers for the DAO classes in this package. Every subclass reaches the database
 * through getQueryRunner, which looks the runner up from the Services singleton on each call
 * instead of keeping it. allFiltersSupported tells callers whether a FilterSet can be served by
 * these queries. The two table helpers map the tournament or ring-game choice and the summary or
 * per-hand choice to fixed table names.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.DateRangeFilter;
import com.ixmemex.evlador.filter.FastFoldFilter;
import com.ixmemex.evlador.filter.Filter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.GameTypeFilter;
import com.ixmemex.evlador.filter.NetworkFilter;
import com.ixmemex.evlador.filter.PositionFilter;
import com.ixmemex.evlador.filter.StakeLevelFilter;
import com.ixmemex.evlador.filter.TableSizeFilter;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.services.Services;
import com.evlador.database.DatabaseTemplate;

public class BaseQueries {

    protected static DatabaseTemplate getQueryRunner() {
        return Services.getInstance().getDatabase().getQueryRunner();
    }

    /**
     * Returns true for an empty set. Chip-type filters are always accepted, and a date-range
     * filter is accepted unless its range is CURRENT_SESSION. The seven listed filter types are
     * accepted, and the first filter of any other type makes the result false.
     */
    protected static boolean allFiltersSupported(FilterSet filterSet) {
        for (Filter f : filterSet.getFilters()) {
            if (f instanceof ChipTypeFilter) {
                continue;
            }
            if (f instanceof DateRangeFilter) {
                DateRangeFilter dateRangeFilter = (DateRangeFilter) f;
                DateRange dateRange = dateRangeFilter.getDateRange();
                if (dateRange.equals(DateRange.CURRENT_SESSION)) {
                    return false;
                }
                continue;
            }
            if (!(f instanceof TableSizeFilter || f instanceof GameTypeFilter || f instanceof PositionFilter ||
                    f instanceof StakeLevelFilter || f instanceof NetworkFilter || f instanceof TournamentFilter ||
                    f instanceof FastFoldFilter)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Two booleans pick one of four names; for example, (true, true) gives TournamentHeroSummary
     * and (false, false) gives RingGameHeroHand.
     */
    protected static String getSummaryTable(boolean forTournament, boolean summary) {
        final String table;
        if (summary) {
            table = forTournament ? "TournamentHeroSummary" : "RingGameHeroSummary";
        } else {
            table = forTournament ? "TournamentHeroHand" : "RingGameHeroHand";
        }
        return table;
    }

    protected static String getPlayerHudTable(boolean forTournament, boolean summary) {
        final String table;
        if (summary) {
            table = forTournament ? "TournamentPlayerHudSummary" : "RingGamePlayerHudSummary";
        } else {
            table = forTournament ? "TournamentPlayerHand" : "RingGamePlayerHand";
        }
        return table;
    }
}
