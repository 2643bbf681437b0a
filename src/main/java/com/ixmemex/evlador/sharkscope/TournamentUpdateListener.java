/*
 * Event-bus subscriber that fills in a stored tournament from a SharkScope result when the
 * result's tournament is found. It parses the network, looks the tournament up on the database
 * server at high priority, and waits for the answer. Only a tournament whose table size is still
 * null is updated. Tournament numbers are remembered in memory after a successful update, so
 * repeated events for them are ignored.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.gui.actions.FetchTournamentResultsAction;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Holds state across events, so the same instance has to stay registered for the duplicate check
 * to work.
 */
public class TournamentUpdateListener {

    // Tournaments already updated, so each one is processed only once
    private final Set<String> processedNumbers = new HashSet<>();

    /**
     * Runs on whatever thread posts the event and blocks it until the database lookup finishes.
     */
    @Subscribe
    public void onTournamentFound(TournamentFoundEvent event) {
        SharkScopeTournamentResult result = event.getTournament();
        String tournamentNumber = result.getId();
        // Parsing happens before the duplicate check, so an unknown network name throws
        // RuntimeException even for a tournament that is already processed.
        PokerNetwork network = SharkScopeHttp.parseNetwork(result.getNetwork());

        // Keys by tournament number alone, so the same number on two networks is treated as one
        // tournament.
        if (processedNumbers.contains(tournamentNumber)) {
            return;
        }

        // Lookup failures are logged and wrapped; they reach get() below as an ExecutionException.
        Callable<Tournament> tournamentCallable = () -> {
            try {
                return TournamentQueries.findByNumber(tournamentNumber, network);
            } catch (Exception ex) {
                Log.error("Tournament number finding error", ex);
                throw new RuntimeException(ex);
            }
        };

        // High priority puts this lookup ahead of queued lower-priority database work.
        FutureTask<Tournament> futureTask = DatabaseServer.getInstance().submitCallableWithPriority(tournamentCallable, DatabaseTaskPriority.HIGH);

        Tournament tournament = null;
        try {
            // Blocks until the lookup finishes; interruption or a failed lookup is logged and
            // leaves tournament null.
            tournament = futureTask.get();
        } catch (InterruptedException | ExecutionException ex) {
            Log.error("Failed to update tournament", ex);
        }

        // A tournament not in the database, or a failed lookup, is skipped without being marked,
        // so a later event retries it.
        if (tournament == null) {
            return;
        }

        // A table size that is already set is taken to mean the tournament is complete. It is
        // skipped without being added to the set, so each later event repeats the database lookup.
        if (tournament.getTableSize() != null) {
            return;
        }

        // The fetch result is only logged. A SharkScopeException leaves the number unmarked, so
        // the next event for this tournament tries again.
        try {
            Log.info("Tournament " + tournamentNumber + " updated in db: " + FetchTournamentResultsAction.fetchTournamentResults(tournament, result));
            // The number is marked only after the fetch returns without throwing.
            processedNumbers.add(tournamentNumber);
        } catch (SharkScopeException ex) {
            Log.error("Cannot update tournament: " + tournamentNumber + ", error: " + ex.getMessage());
        }
    }

}
