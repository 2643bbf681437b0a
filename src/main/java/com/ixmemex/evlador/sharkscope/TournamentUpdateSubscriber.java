/*
 * Handles tournament-result events from a Guava event bus. For a tournament number not yet
 * processed, it looks up the local tournament record on the database server at high priority and
 * blocks until that query returns. If the record exists and has no buy-in yet, it fetches the
 * results into it. A number is added to processedIds only after a successful fetch, so a missing
 * record, a failed query or a failed fetch lets a later event for the same number try again.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.TournamentQueries;
import com.ixmemex.evlador.database.TournamentRecord;
import com.ixmemex.evlador.gui.actions.FetchTournamentResultsAction;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TournamentUpdateSubscriber {

  /**
   * Tournament numbers whose results were already fetched; a repeated event for one of them
   * returns before any database work.
   */
  private final Set<String> processedIds = new HashSet<>();

  @Subscribe
  public void onTournamentData(CredentialsHolder event) {
    final TournamentResult result = event.getCredentials();
    String tournamentNumber = result.getTournamentId();
    final PokerNetwork network = SharkScopeUtil.networkFromName(result.getNetwork());
    if (processedIds.contains(tournamentNumber)) return;

    Callable<TournamentRecord> task = () -> {
      try {
        return TournamentQueries.findByTournamentNumber(tournamentNumber, network);
      } catch (Exception ex) {
        Log.error(ex.getMessage());
        throw new RuntimeException(ex);
      }
    };

    // The query runs on the database server's queue, but get() below makes this event thread wait
    // for it.
    FutureTask<TournamentRecord> futureTask = DatabaseServer.getInstance().submit(task, DatabaseTaskPriority.HIGH);

    TournamentRecord record = null;
    try {
      record = futureTask.get();
    } catch (InterruptedException | ExecutionException e) {
      Log.error("Failed to update tournament " + e);
      Log.error(e);
    }

    if (record == null) return;
    // A non-null buy-in is taken as results already present, so nothing is fetched.
    if (record.getBuyIn() != null) return;

    try {
      Log.info("Tournament " + tournamentNumber + " updated in db: " + FetchTournamentResultsAction.fetchResults(record, result));
      processedIds.add(tournamentNumber);
    } catch (SharkScopeException ex) {
      Log.error("Cannot update tournament: " + tournamentNumber + ", error: " + ex.getMessage());
    }
  }
}
