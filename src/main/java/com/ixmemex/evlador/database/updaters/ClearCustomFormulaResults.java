/*
 * Deletes every row from the ring game and tournament custom formula summary tables, skipping a
 * table that hasTable does not find. It logs one step and bumps the schema version. An
 * SQLException is logged and rethrown as a RuntimeException, so a failed clear leaves the version
 * unchanged.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.parser.logger.Log;
import org.intellij.lang.annotations.Language;

import java.sql.SQLException;

/**
 * Clear the stored custom formula results so that they are recomputed.
 */
public class ClearCustomFormulaResults extends SchemaUpdateStep {
    @Language("SQL")
    private static final String ringGameDeleteSql = "DELETE FROM CFRingGamePlayerSummary";
    @Language("SQL")
    private static final String tournamentDeleteSql = "DELETE FROM CFTournamentPlayerSummary";

    private JdbcTemplate database;

    public ClearCustomFormulaResults() {
        // The weight of 1 matches the single logStep after the clear.
        super(61, 62, 1);
    }

    @Override
    public void applyUpdate() {
        long startTime = System.currentTimeMillis();
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplateNoWait();
        }

        try {
            // The template is passed as an argument, so discardCustomResults can also run against
            // a template other than this step's field.
            discardCustomResults(database);
        } catch (SQLException e) {
            final String msg = "Could not clear the custom formula result tables.";
            Log.error(msg, e);
            throw new RuntimeException(msg, e);
        }
        // Logged even when neither table existed, so a run always logs exactly one step.
        logStep("Cleared stored custom formula results.");
        updateSchemaVersion(database);
        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    /**
     * Empty the per-player custom formula result tables, where they exist.
     */
    public void discardCustomResults(JdbcTemplate jdbcTemplate) throws SQLException {
        // A missing table is skipped, so a database that lacks one of the tables still updates.
        if (hasTable(jdbcTemplate, "CFRingGamePlayerSummary")) {
            // The count returned by executeUpdate is logged as the number of discarded rows.
            final int ringGameRows = jdbcTemplate.executeUpdate(ringGameDeleteSql);
            Log.info("Discarded " + ringGameRows + " ring game custom formula results; they will be recomputed.");
        }

        if (hasTable(jdbcTemplate, "CFTournamentPlayerSummary")) {
            final int tournamentRows = jdbcTemplate.executeUpdate(tournamentDeleteSql);
            Log.info("Discarded " + tournamentRows + " tournament custom formula results; they will be recomputed.");
        }
    }
}
