package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.sql.SQLException;

public class CreateSharkScopeAiAnalysisTables extends SchemaUpdateStep {

    private TransactionalDataSource executor;
    private JdbcTemplate holder;
    private Connection connection;

    public CreateSharkScopeAiAnalysisTables() {
        super(56, 57, 2);
    }

    @Override
    public void applyUpdate() {
        final long start = System.currentTimeMillis();
        // Read the template and its transaction manager under the server lock
        synchronized (DatabaseServer.getInstance()) {
            holder = DatabaseServer.getInstance().getJdbcTemplate();
            executor = holder.getTransactionManager();
        }
        try {
            createAnalysisTables();
        } catch (SQLException e) {
            final String message = "Could not create SharkScope AI Analysis tables.";
            Log.error(message, e);
            throw new RuntimeException(message, e);
        }
        updateSchemaVersion(holder);
        // Integer division truncates the elapsed time, so 999 ms is logged as 0 seconds.
        Log.info("Schema update completed in " + (System.currentTimeMillis() - start)/ 1000 + " seconds");
    }

    private void createAnalysisTables() throws SQLException {

        // Only the parent name is checked; when it is reported, neither table is created and the
        // method returns.
        if (hasIndex(holder, "SharkScopeAIAnalysis")) {
            logStep("SharkScopeAIAnalysis tables already exist.");
            return;
        }

        final String sharkScopeAIAnalysisQuery =  "CREATE TABLE SharkScopeAIAnalysis (\n" +
                "    requestId BIGINT NOT NULL PRIMARY KEY,\n" +
                "    gameId     INTEGER NOT NULL,\n" +
                "    casinoId   INTEGER NOT NULL,\n" +
                "    gameNumber BIGINT NOT NULL,\n" +
                "    rating VARCHAR(30),\n" +
                "    summary CLOB,\n" +
                "    originalAnalysisResponse CLOB,\n" +
                "    gameType VARCHAR(50),\n" +
                "    created timestamp default CURRENT_TIMESTAMP)";

        // The composite key (requestId, stepIndex) allows many steps per request but only one row
        // for each index.
        final String sharkScopeAIAnalysisActionQuery = "CREATE TABLE SharkScopeAIAnalysisAction (\n" +
                "    requestId BIGINT NOT NULL,\n" +
                "    stepIndex SMALLINT NOT NULL,\n" +
                "    step varchar(255) NOT NULL,\n" +
                "    critique CLOB NOT NULL,\n" +
                "    PRIMARY KEY (requestId, stepIndex),\n" +
                "    CONSTRAINT ai_analysis_fk FOREIGN KEY (requestId) REFERENCES SharkScopeAIAnalysis(requestId))";



        // The parent table must be created first because the child's foreign key references
        // SharkScopeAIAnalysis(requestId); swapping the two executes would make the second
        // statement refer to a table that does not exist yet.
        executor.execute(sharkScopeAIAnalysisQuery);
        logStep("SharkScopeAIAnalysis table created.");

        executor.execute(sharkScopeAIAnalysisActionQuery);
        logStep("SharkScopeAIAnalysisAction table created.");
    }
}
