/*
 * Supplies the recent tournaments screen with its list by starting the TournamentQueries lookup
 * for a filter set.
 */
package com.ixmemex.evlador.database.queries;

import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.model.tournaments.Tournament;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * The tournament list of the recent tournaments screen.
 */
public final class TournamentSummaryQuery {

    private TournamentSummaryQuery() {
    }

    /** The filtered tournaments, the latest first. */
    public static FutureTask<List<Tournament>> createTask(FilterSet filterSet) {
        // The task is returned unstarted, and its order and content are whatever
        // TournamentQueries.findTournaments produces.
        return TournamentQueries.findTournaments(filterSet);
    }
}
