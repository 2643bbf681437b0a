/*
 * Saves one tournament summary on the database server at low priority, waits for it, then passes
 * the new tournament id to the consumer.
 */
package com.ixmemex.evlador.loadtask;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.TournamentWriter;
import com.ixmemex.evlador.loader.HandConsumer;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TournamentSummary;

import java.util.Objects;
import java.util.concurrent.Executors;

public class TournamentInsertTask extends LoadTask
{

    private final TournamentSummary summary;

    public TournamentInsertTask(TournamentSummary summary)
    {
        this.summary = Objects.requireNonNull(summary);
    }

    @Override
    public void load(final HandConsumer executionContext)
    {
        try
        {
            // Both save and the consumer call run on the database thread; get() blocks until they
            // finish, and any failure, including an interrupt, is only logged.
            DatabaseServer.getInstance().submit(Executors.callable(() -> {
                TournamentWriter tournamentWriter = new TournamentWriter();
                int tournamentId = tournamentWriter.save(summary);
                executionContext.onTournamentSummary(tournamentId, summary);
            }), DatabaseTaskPriority.LOW).get();
        }
        catch (Exception e)
        {
            Log.error(e);
        }
    }

}
