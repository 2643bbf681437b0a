/*
 * Creates indexes on the four hand tables, adds foreign keys from the tournament hand tables to
 * Tournament, drops leftover tables and then records the schema version. applyUpdate stores the
 * template, its transaction manager and one JDBC connection in fields. Every later statement goes
 * through execute or listTableNames on that shared connection, so those fields must be set before
 * anything else runs. Each SQLException is printed and swallowed, so one failing statement does
 * not stop the steps after it.
 */
package com.ixmemex.evlador.database.updaters;

import com.ixmemex.evlador.database.DatabaseServer;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.TransactionalDataSource;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IndexesAndCleanupUpdate extends SchemaUpdateStep {

    public IndexesAndCleanupUpdate() {
        super(45, 46, 5);
    }

    private JdbcTemplate database;
    private TransactionalDataSource statements;
    private Connection connection;

    @Override
    public void applyUpdate() {

        long startTime = System.currentTimeMillis();
        synchronized (DatabaseServer.getInstance()) {
            database = DatabaseServer.getInstance().getJdbcTemplate();
            statements = database.getTransactionManager();
            connection = database.getTransactionManager().getConnection();
        }

        logStep("Creating database table RingGameHeroHand indexes.");
        createRingGameHeroHandIndexes();

        logStep("Creating database table RingGamePlayerHand indexes.");
        createRingGamePlayerHandIndexes();

        logStep("Creating database table TournamentHeroHand indexes.");
        createTournamentHeroHandIndexes();

        logStep("Creating database table TournamentPlayerHand indexes.");
        createTournamentPlayerHandIndexes();

        logStep("Deleting unused and temporary tables.");
        // Names are returned as stored in INFORMATION_SCHEMA and are upper-cased only when
        // compared against knownTables.
        List<String> listOfAllTables = listTableNames();
        dropUnnecessaryTables(listOfAllTables);

        updateSchemaVersion(database);

        Log.info("Schema update completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " seconds");
    }

    private List<String> listTableNames() {

        List<String> result = new ArrayList<>();
        // Lists base tables in the PUBLIC schema only, so views and tables in other schemas are
        // never candidates for dropping; rows come back sorted by name.
        String sql = "" +
                "SELECT TABLE_CATALOG, TABLE_NAME " +
                "FROM INFORMATION_SCHEMA.TABLES " +
                "where TABLE_TYPE='TABLE' and TABLE_SCHEMA='PUBLIC' " +
                "ORDER BY TABLE_NAME";

        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ResultSet resultSet = ps.executeQuery();
            while (resultSet.next()) {
                result.add(resultSet.getString("TABLE_NAME"));
            }
        } catch (SQLException e) {
            // On failure the exception is printed and the names read so far are returned. That
            // list can be empty, in which case nothing is dropped.
            e.printStackTrace();
        }

        return result;
    }

    // Drops tables outside the known schema whose names look like temporary tables or copies.
    private void dropUnnecessaryTables(List<String> allTables) {

        List<String> toDelete = new ArrayList<>();
        for (String tableName : allTables) {
            // A table is kept if its upper-cased name is in knownTables. Otherwise it is dropped
            // only if the name holds an underscore or, ignoring case, tmp or copy. For example,
            // HAND_COPY and TMPDATA are dropped, while ERRORREPORT, unknown but with none of those
            // markers, is kept.
            if (!knownTables.containsKey(tableName.toUpperCase(Locale.ENGLISH))) {
                if (tableName.contains("_") || tableName.toLowerCase(Locale.ENGLISH).contains("tmp") || tableName.toLowerCase(Locale.ENGLISH).contains("copy")) {
                    toDelete.add(tableName);
                }
            }
        }

        final String sql = "DROP TABLE ";
        for (String tableName : toDelete) {
            StringBuilder log = new StringBuilder();
            log.append("Dropping unnecessary database table: ")
                    .append(tableName);
            Log.info(log.toString());
            execute(sql + tableName);
        }
    }

    /**
     * Upper-case names of the tables this schema expects; a table on this list is never dropped,
     * whatever its name contains.
     */
    private final String[] knownTableNames = {
            "CARD",
            "CASINO",
            "GAMETYPE",
            "HAND",
            "HANDHISTORYFILE",
            "HANDHISTORYTEXT",
            "HANDTYPE",
            "PLAYER",
            "POKERTABLE",
            "POSITION",
            "PROPERTY",
            "RINGGAMEHEROHAND",
            "RINGGAMEHEROSUMMARY",
            "RINGGAMEPLAYERDOWNCARDS",
            "RINGGAMEPLAYERHAND",
            "RINGGAMEPLAYERHUDSUMMARY",
            "SESSION",
            "SHARKSCOPESTATISTIC",
            "STAKELEVEL",
            "STREET",
            "TOURNAMENT",
            "TOURNAMENTBOUNTYWON",
            "TOURNAMENTHEROHAND",
            "TOURNAMENTHEROSUMMARY",
            "TOURNAMENTPLAYERDOWNCARDS",
            "TOURNAMENTPLAYERHAND",
            "TOURNAMENTPLAYERHUDSUMMARY",
            "TOURNAMENTSUMMARYTEXT"
    };

    /**
     * Used as a set for membership tests on upper-cased names; every value put is true, and only
     * containsKey reads the map.
     */
    private final Map<String,Boolean> knownTables = new HashMap<>();

    {
        // This instance initializer runs in textual order after knownTableNames is assigned, so
        // moving it above that field would leave the array null when the loop runs.
        for (String s : knownTableNames) {
            knownTables.put(s.toUpperCase(Locale.ENGLISH), true);
        }
    }

    private void createRingGameHeroHandIndexes() {
        // Each index is created only when absent, so rerunning the step leaves existing indexes as
        // they are.
        execute("CREATE INDEX IF NOT EXISTS rghh_idx_1 ON RingGameHeroHand (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize)");
        execute("CREATE INDEX IF NOT EXISTS rghh_idx_2 ON RingGameHeroHand (casinoid, tablename, starttime)");
        execute("CREATE INDEX IF NOT EXISTS rghh_idx_3 ON RingGameHeroHand (ISPLAYMONEY, STARTTIME DESC)");
        execute("CREATE INDEX IF NOT EXISTS rghh_idx_4 ON RingGameHeroHand (PLAYERID, TABLESIZE, GAMETYPEID, ISZOOMPOKER, ISPLAYMONEY, STARTTIME DESC)");
        execute("CREATE INDEX IF NOT EXISTS rghh_idx_5 ON RingGameHeroHand (star)");
        execute("CREATE INDEX IF NOT EXISTS rghh_idx_6 ON RingGameHeroHand (dayid)");
    }

    private void createRingGamePlayerHandIndexes() {
        execute("CREATE INDEX IF NOT EXISTS rgph_idx_1 ON RingGamePlayerHand (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize)");
        execute("CREATE INDEX IF NOT EXISTS rgph_idx_2 ON RingGamePlayerHand (playerid, isplaymoney, tablesize, starttime, tablename)");
        execute("CREATE INDEX IF NOT EXISTS rgph_idx_3 ON RingGamePlayerHand (dayid)");
    }

    private void createTournamentHeroHandIndexes() {

        // This statement has no existence check; if the constraint cannot be added, execute prints
        // the error and the index creation below still proceeds.
        this.execute("ALTER TABLE TournamentHeroHand ADD FOREIGN KEY (tournamentid) REFERENCES Tournament (tournamentid)");

        execute("CREATE INDEX IF NOT EXISTS thh_idx_1 ON TournamentHeroHand (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize)");
        execute("CREATE INDEX IF NOT EXISTS thh_idx_2 ON TournamentHeroHand (casinoid, tablename, starttime)");
        execute("CREATE INDEX IF NOT EXISTS THH_IDX_3 ON TournamentHeroHand (ISPLAYMONEY, STARTTIME DESC)");
        execute("CREATE INDEX IF NOT EXISTS thh_idx_4 ON TournamentHeroHand (playerId, tableSize, gametypeid, iszoompoker, isplaymoney, startTime DESC)");
        execute("CREATE INDEX IF NOT EXISTS thh_idx_5 ON TournamentHeroHand (star)");
        execute("CREATE INDEX IF NOT EXISTS thh_idx_6 ON TournamentHeroHand (dayid)");
    }

    private void createTournamentPlayerHandIndexes() {

        this.execute("ALTER TABLE TournamentPlayerHand ADD FOREIGN KEY (tournamentid) REFERENCES Tournament (tournamentid)");

        execute("CREATE INDEX IF NOT EXISTS tph_idx_1 ON TournamentPlayerHand (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize)");
        execute("CREATE INDEX IF NOT EXISTS tph_idx_2 ON TournamentPlayerHand (playerid, isplaymoney, tablesize, starttime, tablename)");
        execute("CREATE INDEX IF NOT EXISTS tph_idx_3 ON TournamentPlayerHand (dayid)");
    }

    private void execute(String sql) {
        // Uses executeUpdate for DDL as well as data changes; an SQLException is printed and not
        // rethrown, so callers cannot tell whether the statement ran.
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
