/*
 * Creates the TournamentBountyWon table with an index on tournament and game, adds bounty, total,
 * end-time and sync columns to tournament and fills the total, then drops TournamentSummary. The
 * runner is fetched once and passed to each helper in that fixed order, and the schema version is
 * recorded last.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.DatabaseTemplate;

public class TournamentBountyUpgrade extends SchemaUpgradeStep {

    public TournamentBountyUpgrade() {
        super(40, 41, 23);
    }

    @Override
    public void applyUpgrade() {
        DatabaseTemplate session;
        synchronized (DatabaseServer.getInstance()) {
            session = DatabaseServer.getInstance().getQueryRunner();
        }
        createBountyTable(session);
        addBountyColumns(session);
        dropTournamentSummary(session);
        updateSchemaVersion(session);
    }

    private void dropTournamentSummary(DatabaseTemplate session) {
        session.getJdbcTemplate().execute(
                "DROP TABLE IF EXISTS TournamentSummary");
    }

    /**
     * Both statements use IF NOT EXISTS, so a rerun neither recreates the table nor fails on the
     * existing index.
     */
    private void createBountyTable(DatabaseTemplate session) {
        session.getJdbcTemplate().execute(
                "CREATE TABLE IF NOT EXISTS TournamentBountyWon (\n" +
                        "     TournamentBountyWonID INTEGER AUTO_INCREMENT,\n" +
                        "     TournamentiD INTEGER,\n" +
                        "     GameID INTEGER,\n" +
                        "     BountyAmountWon INTEGER,\n" +
                        "     PRIMARY KEY (TournamentBountyWonID));");
        session.getJdbcTemplate().execute(
                "CREATE INDEX IF NOT EXISTS IDX_BOUNTY_TOURNAMENTID_GAMEID ON TournamentBountyWon(TournamentiD, GameID);");
    }

    private void addBountyColumns(DatabaseTemplate session) {
        // heroBountiesWon decides whether all five columns are added, and heroTotalWon is computed
        // only in the run that adds them. For example, heroWinnings 500 with heroBountiesWon
        // defaulting to 0 gives heroTotalWon 500.
        if (!columnExists(session, "tournament", "heroBountiesWon")) {
            // The SQL line comment after heroTotalWon ends at the embedded newline, so the
            // remaining column definitions are still parsed.
            session.getJdbcTemplate().execute(
                    "ALTER TABLE TOURNAMENT ADD (\n" +
                            "     heroBountiesWon               INTEGER DEFAULT 0 NOT NULL,\n" +
                            "     heroTotalWon                  INTEGER, -- heroWinnings + heroBountiesWon\n" +
                            "     endtime                       DATETIME NULL,\n" +
                            "     sharkScopeSyncAttemptCount    INT DEFAULT 0                  NOT NULL,\n" +
                            "     sharkScopeSyncNextAttemptTime TIMESTAMP DEFAULT NOW() NOT NULL\n" +
                            " );");
            session.getJdbcTemplate().execute(
                    "update tournament set heroTotalWon=heroBountiesWon + heroWinnings");
        }
    }


}
