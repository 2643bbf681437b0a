package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.sql.SQLException;

public class CreateRingGamePlayerHandCorrectionTable extends SchemaUpdateStep {

    private TransactionalDataSource executor;
    private JdbcTemplate holder;
    private Connection connection;

    public CreateRingGamePlayerHandCorrectionTable() {
        super(55, 56, 1);
    }

    @Override
    public void applyUpdate() {
        final long start = System.currentTimeMillis();
        // Read the template and its transaction manager under the server lock
        synchronized (DatabaseServer.getInstance()) {
            holder = DatabaseServer.getInstance().getJdbcTemplate();
            executor = holder.getTransactionManager();
        }
        // The exception is wrapped in a RuntimeException because applyUpdate declares no checked
        // exceptions; this lets the failure leave the step before the version update.
        try {
            createCorrectionTable();
        } catch (SQLException e) {
            final String message = "Could not create RingGamePlayerHandCorrection table.";
            Log.error(message, e);
            throw new RuntimeException(message, e);
        }
        updateSchemaVersion(holder);
        // Integer division truncates the elapsed time, so 2500 ms is logged as 2 seconds.
        Log.info("Schema update completed in " + (System.currentTimeMillis() - start)/ 1000 + " seconds");
    }

    private void createCorrectionTable() throws SQLException {
        // When hasIndex reports this name, the method logs and returns without running the CREATE,
        // so a repeated run does not fail on an existing table, and applyUpdate still records the
        // version.
        if (hasIndex(holder, "RingGamePlayerHandCorrection")) {
            logStep("RingGamePlayerHandCorrection table already exists.");
            return;
        }

        final String createRingGamePlayerHandCorrection = "CREATE TABLE RingGamePlayerHandCorrection (" +
                "     gameId                   INTEGER," +
                "     casinoId                 INTEGER," +
                "     playerId                 INTEGER," +
                "     gameNumber               BIGINT," +
                "     playerName               VARCHAR(32) NOT NULL," +
                "     takeInCents              BIGINT," +
                "     showdownTakeInCents      BIGINT," +
                "     nonShowdownTakeInCents   BIGINT," +
                "     takeInBigBlinds          DOUBLE," +
                "     rakePaid                 BIGINT," +
                "     description              VARCHAR(500) DEFAULT ''," +
                "     created                  timestamp default CURRENT_TIMESTAMP," +
                "     processed                timestamp DEFAULT NULL," +
                "     PRIMARY KEY (gameId, casinoId, playerId)," +
                "     foreign key(gameId) references HAND(GAMEID)," +
                "     foreign key(casinoId) references CASINO(CASINOID)," +
                "     foreign key(playerId) references PLAYER(PLAYERID)" +
                ")";

        executor.execute(createRingGamePlayerHandCorrection);
        logStep("RingGamePlayerHandCorrection table created.");
    }
}
