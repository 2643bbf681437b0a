/*
 * Saves a tournament summary as a low-priority job submitted to the database server, where a new
 * DAO stores it and the consumer is called with the returned id. Failures from saving, from the
 * consumer or from waiting all end in the catch and are only logged.
 */
package com.ixmemex.evlador.importer;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.tournament.TournamentSummaryDao;
import com.ixmemex.evlador.loader.HandConsumer;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TournamentSummary;

import java.util.Objects;
import java.util.concurrent.Executors;

/**
 * Saves a tournament summary and passes its id to the consumer.
 */
public class TournamentSummaryTask extends ImportTask {
    private final TournamentSummary summary;

    public TournamentSummaryTask(TournamentSummary summary) {
        // A null summary fails here, at construction, rather than later inside the database job.
        this.summary = Objects.requireNonNull(summary);
    }

    public TournamentSummary getSummary() {
        return summary;
    }

    @Override
    public void execute(final HandConsumer handConsumer) {
        try {
            // Unlike file removal, this waits for the save, so the consumer is told before execute
            // returns.
            DatabaseServer.getInstance().submitCallableWithPriority(
                    Executors.callable(() -> {
                        final TournamentSummaryDao dao = new TournamentSummaryDao();
                        Integer tournamentSummaryId = dao.saveSummary(summary);
                        // The id goes to the consumer as returned; nothing here checks it for
                        // null.
                        handConsumer.onTournamentSummary(tournamentSummaryId, summary);
                    }), DatabaseTaskPriority.LOW).get();
        } catch (Exception e) {
            // If saving throws, onTournamentSummary is never called, so the consumer hears nothing
            // about that summary.
            Log.error(e);
        }
    }
}
