/*
 * Adds named indexes and two tournament foreign keys to the four hand tables, then drops leftover
 * tables from the PUBLIC schema, and finally records the schema version. Every index, key and drop
 * statement goes through executeQuietly, so a failing statement is logged and the run continues.
 * Cleanup reads the current table list from INFORMATION_SCHEMA and keeps every name found in the
 * fixed whitelist held in knownTableNames.
 */
package com.ixmemex.evlador.database;

import com.evlador.database.DatabaseTemplate;
import com.evlador.database.JdbcTemplate;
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

public class IndexAndTableCleanupUpgrade extends SchemaUpgradeStep {

    private DatabaseTemplate session;
    private JdbcTemplate executor;
    private Connection connection;

    /**
     * These are the tables that dropUnnecessaryTables never drops, written in upper case.
     */
    final private String[] tableNames = {"CARD", "CASINO", "GAMETYPE", "HAND", "HANDHISTORYFILE", "HANDHISTORYTEXT",
            "HANDTYPE", "PLAYER", "POKERTABLE", "POSITION", "PROPERTY", "RINGGAMEHEROHAND", "RINGGAMEHEROSUMMARY",
            "RINGGAMEPLAYERDOWNCARDS", "RINGGAMEPLAYERHAND", "RINGGAMEPLAYERHUDSUMMARY", "SESSION", "SHARKSCOPESTATISTIC",
            "STAKELEVEL", "STREET", "TOURNAMENT", "TOURNAMENTBOUNTYWON", "TOURNAMENTHEROHAND", "TOURNAMENTHEROSUMMARY",
            "TOURNAMENTPLAYERDOWNCARDS", "TOURNAMENTPLAYERHAND", "TOURNAMENTPLAYERHUDSUMMARY", "TOURNAMENTSUMMARYTEXT"
    };

    /**
     * Only the keys matter: lookups use containsKey, so the Boolean value is never read.
     */
    final private Map<String, Boolean> knownTableNames = new HashMap<>();

    public IndexAndTableCleanupUpgrade() {
        super(45, 46, 5);

        // Keys are upper-cased with a fixed English locale, so matching does not change under
        // locales with different case rules, such as the Turkish dotted and dotless i.
        for (String tableName : tableNames) {
            knownTableNames.put(tableName.toUpperCase(Locale.ENGLISH), true);
        }
    }

    @Override
    public void applyUpgrade() {
        long startTime = System.currentTimeMillis();

        synchronized (DatabaseServer.getInstance()) {
            session = DatabaseServer.getInstance().getQueryRunner();
            executor = session.getJdbcTemplate();
            // The raw Connection is kept because findPublicTables and executeQuietly prepare their
            // statements on it directly instead of going through the template.
            connection = session.getJdbcTemplate().getConnection();
        }

        logStep("Creating database table RingGameHeroHand indexes.");
        createRingGameHeroHandIndexes();
        logStep("Creating database table RingGamePlayerHand indexes.");
        createRingGamePlayerHandIndexes();
        logStep("Creating database table TournamentHeroHand indexes.");
        createTournamentHeroHandIndexes();
        logStep("Creating database table TournamentPlayerHand indexes.");
        createTournamentPlayerHandIndexes();

        // Indexes are created before cleanup, and the table list is read just before dropping, so
        // only tables that exist at that moment are considered.
        logStep("Deleting unused and temporary tables.");
        List<String> tables = findPublicTables();
        dropUnnecessaryTables(tables);

        updateSchemaVersion(session);

        Log.info("Schema update completed in " + (System.currentTimeMillis() - startTime) / 1000 + " seconds");
    }

    /**
     * Returns the PUBLIC schema's base-table names in alphabetical order. On SQLException it logs
     * the message and returns whatever names were gathered so far, possibly none, in which case
     * nothing is dropped.
     */
    private List<String> findPublicTables() {
        List<String> tables = new ArrayList<>();
        String sql = "SELECT TABLE_CATALOG, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES where TABLE_TYPE='TABLE' and TABLE_SCHEMA='PUBLIC' ORDER BY TABLE_NAME";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                tables.add(resultSet.getString("TABLE_NAME"));
            }
        } catch (SQLException ex) {
            Log.error(ex.getMessage());
        }

        return tables;
    }

    /**
     * A table is dropped only if it is not whitelisted and its name contains an underscore or,
     * ignoring case, "tmp" or "copy". For example, HAND_OLD is dropped for its underscore and
     * PLAYERCOPY for "copy", while ERRORREPORT is kept because it matches none of the patterns.
     */
    private void dropUnnecessaryTables(List<String> tableNames) {

        List<String> unnecessaryTables = new ArrayList<>();

        for (String tableName : tableNames) {
            if (!knownTableNames.containsKey(tableName.toUpperCase(Locale.ENGLISH))) {
                if (tableName.contains("_") ||
                        tableName.toLowerCase(Locale.ENGLISH).contains("tmp") ||
                        tableName.toLowerCase(Locale.ENGLISH).contains("copy")) {
                    unnecessaryTables.add(tableName);
                }
            }
        }

        // Candidates are collected first and dropped afterwards. Each name is appended as
        // returned, and a failed drop is logged without stopping the remaining ones.
        String dropTableSqlStatement = "DROP TABLE ";
        for (String tableName : unnecessaryTables) {
            Log.info("Dropping unnecessary database table: " + tableName);
            executeQuietly(dropTableSqlStatement + tableName);
        }
    }

    /**
     * Every CREATE INDEX here uses IF NOT EXISTS, so running the step again leaves existing
     * indexes untouched.
     */
    private void createRingGameHeroHandIndexes() {
        executeQuietly("CREATE INDEX IF NOT EXISTS rghh_idx_1 ON RingGameHeroHand (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize)");
        executeQuietly("CREATE INDEX IF NOT EXISTS rghh_idx_2 ON RingGameHeroHand (casinoid, tablename, starttime)");
        executeQuietly("CREATE INDEX IF NOT EXISTS rghh_idx_3 ON RingGameHeroHand (ISPLAYMONEY, STARTTIME DESC)");
        executeQuietly("CREATE INDEX IF NOT EXISTS rghh_idx_4 ON RingGameHeroHand (PLAYERID, TABLESIZE, GAMETYPEID, ISZOOMPOKER, ISPLAYMONEY, STARTTIME DESC)");
        executeQuietly("CREATE INDEX IF NOT EXISTS rghh_idx_5 ON RingGameHeroHand (star)");
        executeQuietly("CREATE INDEX IF NOT EXISTS rghh_idx_6 ON RingGameHeroHand (dayid)");
    }

    private void createRingGamePlayerHandIndexes() {
        executeQuietly("CREATE INDEX IF NOT EXISTS rgph_idx_1 ON RingGamePlayerHand (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize)");
        executeQuietly("CREATE INDEX IF NOT EXISTS rgph_idx_2 ON RingGamePlayerHand (playerid, isplaymoney, tablesize, starttime, tablename)");
        executeQuietly("CREATE INDEX IF NOT EXISTS rgph_idx_3 ON RingGamePlayerHand (dayid)");
    }

    private void createTournamentHeroHandIndexes() {
        // The foreign-key statement has no existence check. Any error it raises is only logged,
        // and the index statements after it still run.
        executeQuietly("ALTER TABLE TournamentHeroHand ADD FOREIGN KEY (tournamentid) REFERENCES Tournament (tournamentid)");
        executeQuietly("CREATE INDEX IF NOT EXISTS thh_idx_1 ON TournamentHeroHand (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize)");
        executeQuietly("CREATE INDEX IF NOT EXISTS thh_idx_2 ON TournamentHeroHand (casinoid, tablename, starttime)");
        executeQuietly("CREATE INDEX IF NOT EXISTS THH_IDX_3 ON TournamentHeroHand (ISPLAYMONEY, STARTTIME DESC)");
        executeQuietly("CREATE INDEX IF NOT EXISTS thh_idx_4 ON TournamentHeroHand (playerId, tableSize, gametypeid, iszoompoker, isplaymoney, startTime DESC)");
        executeQuietly("CREATE INDEX IF NOT EXISTS thh_idx_5 ON TournamentHeroHand (star)");
        executeQuietly("CREATE INDEX IF NOT EXISTS thh_idx_6 ON TournamentHeroHand (dayid)");
    }

    private void createTournamentPlayerHandIndexes() {
        executeQuietly("ALTER TABLE TournamentPlayerHand ADD FOREIGN KEY (tournamentid) REFERENCES Tournament (tournamentid)");
        executeQuietly("CREATE INDEX IF NOT EXISTS tph_idx_1 ON TournamentPlayerHand (sessionid, isplaymoney, gametypeid, positionid, stakelevelid, tablesize)");
        executeQuietly("CREATE INDEX IF NOT EXISTS tph_idx_2 ON TournamentPlayerHand (playerid, isplaymoney, tablesize, starttime, tablename)");
        executeQuietly("CREATE INDEX IF NOT EXISTS tph_idx_3 ON TournamentPlayerHand (dayid)");
    }

    /**
     * Runs one statement on the shared connection and closes it. An SQLException is logged by its
     * message and not rethrown, so callers never see a failure.
     */
    private void executeQuietly(String sql) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            Log.error(e.getMessage());
        }
    }
}
