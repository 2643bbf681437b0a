/*
 * Upgrades the tournament schema for bounty tracking in a fixed order. It creates the
 * TournamentBountyWon table and its index, adds the bounty and sync columns to TOURNAMENT, drops
 * TournamentSummary, and only then records the schema version through the inherited
 * updateSchemaVersion.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;

public class BountyWonSchemaUpdate extends SchemaUpdateStep {

    public BountyWonSchemaUpdate() {
        super(40, 41, 23);
    }

    @Override
    public void applyUpdate() {
        JdbcTemplate database;
        // The lock on the DatabaseServer instance covers only fetching the JdbcTemplate; every
        // statement after it runs outside the lock.
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplate();
        }
        createBountyWonTable(database);
        addBountyWonColumns(database);
        dropTournamentSummary(database);
        updateSchemaVersion(database);
    }

    private void dropTournamentSummary(JdbcTemplate database) {
        database.getTransactionManager().execute("DROP TABLE IF EXISTS TournamentSummary");
    }

    private void createBountyWonTable(JdbcTemplate database) {
        database.getTransactionManager().execute("CREATE TABLE IF NOT EXISTS TournamentBountyWon (\n" +
                "     TournamentBountyWonID INTEGER AUTO_INCREMENT,\n" +
                "     TournamentiD INTEGER,\n" +
                "     GameID INTEGER,\n" +
                "     BountyAmountWon INTEGER,\n" +
                "     PRIMARY KEY (TournamentBountyWonID));");
        // The composite index on (TournamentiD, GameID) serves lookups by tournament alone or by
        // tournament and game together.
        database.getTransactionManager().execute("CREATE INDEX IF NOT EXISTS IDX_BOUNTY_TOURNAMENTID_GAMEID ON TournamentBountyWon(TournamentiD, GameID);");
    }

    private void addBountyWonColumns(JdbcTemplate database) {
        // The heroBountiesWon check guards the whole ALTER, so a table that already has that
        // column is assumed to have the other four too.
        if (!hasColumn(database, "tournament", "heroBountiesWon")) {
            database.getTransactionManager().execute("ALTER TABLE TOURNAMENT ADD (\n" +
                    "     heroBountiesWon               INTEGER DEFAULT 0 NOT NULL,\n" +
                    "     heroTotalWon                  INTEGER, -- heroWinnings + heroBountiesWon\n" +
                    "     endtime                       DATETIME NULL,\n" +
                    "     sharkScopeSyncAttemptCount    INT DEFAULT 0                  NOT NULL,\n" +
                    "     sharkScopeSyncNextAttemptTime TIMESTAMP DEFAULT NOW() NOT NULL\n" +
                    " );");

            // Backfills the total once, in the same branch as the ALTER: heroBountiesWon is 0 on
            // existing rows, so a row with heroWinnings 150 gets heroTotalWon 150.
            database.getTransactionManager().execute("update tournament set heroTotalWon=heroBountiesWon + heroWinnings");
        }
    }
}
