package com.ixmemex.evlador.database.updaters;

import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Copies every row of the old database into the new database so the user's hand histories
 * survive a database migration. Column names are matched case-insensitively.
 */
final class TableCopier {

    /**
     * The tables to copy, in copy order. A table that the old database does not have is skipped.
     */
    static final List<String> tableNames = List.of(
            "STAKELEVEL",
            "HAND",
            "HANDHISTORYFILE",
            "SESSION",
            "TOURNAMENT",
            "TOURNAMENTBOUNTYWON",
            "HANDHISTORYTEXT",
            "POKERTABLE",
            "PLAYER",
            "TOURNAMENTSUMMARYTEXT",
            "RINGGAMEPLAYERHAND",
            "RINGGAMEHEROHAND",
            "RINGGAMEPLAYERHUDSUMMARY",
            "RINGGAMEHEROSUMMARY",
            "TOURNAMENTPLAYERHAND",
            "TOURNAMENTHEROHAND",
            "TOURNAMENTPLAYERHUDSUMMARY",
            "TOURNAMENTHEROSUMMARY",
            "RINGGAMEPLAYERHANDCORRECTION"
    );

    /** A commit (and a progress notification) after this many copied rows. */
    private static final int rowsPerCommit = 1000;

    /** At most this many row copy failures get logged in full. */
    private static final int maxLoggedErrors = 5;

    /**
     * Reads come only from this connection; it is also queried for the row counts, the column
     * types and the hand sequence value.
     */
    private final Connection source;
    private final Connection target;
    private final ProgressListener progressListener;

    /** The row count of every table to copy, in insertion order. */
    private final Map<String, Long> rowCountsByTable = new LinkedHashMap<>();

    /** For every copied table, how many rows did not make it over to the new database. */
    private final Map<String, Long> missingRowsByTable = new LinkedHashMap<>();

    private long totalRows;
    private long copiedRows;

    /** Reports how far the copy got. */
    @FunctionalInterface
    interface ProgressListener {
        void update(long copiedRows, long totalRows);
    }

    private TableCopier(Connection source, Connection target, ProgressListener progressListener) {
        this.source = source;
        this.target = target;
        this.progressListener = progressListener;
    }

    /**
     * Copies all rows from {@code source} into {@code target}, committing the target after every
     * {@link #rowsPerCommit} rows and after every table.
     *
     * @return the total number of rows to copy
     * @throws RowsNotCopiedException when some of the rows could not be copied
     */
    static long copy(Connection source, Connection target, ProgressListener progressListener) {
        // A fresh instance per call, so the row counts, missing rows and progress counters always
        // start empty.
        return new TableCopier(source, target, progressListener).copyAllTables();
    }

    @SneakyThrows
    private long copyAllTables() {
        // The counts go into a LinkedHashMap, so tables are copied in list order, and an absent
        // table is neither counted nor copied.
        for (final String tableName : tableNames) {
            if (tableExists(tableName)) {
                rowCountsByTable.put(tableName, countRows(tableName));
            } else {
                Log.info("The old database has no table " + tableName);
            }
        }
        // Counted with the same filter as the copy, so rows left out on purpose are not reported
        // as missing.
        totalRows = rowCountsByTable.values().stream().mapToLong(Long::longValue).sum();
        Log.info("Rows to copy: " + rowCountsByTable);

        // read the source rows lazily
        try (final Statement statement = source.createStatement()) {
            // Runs before any copy query on the source connection, so the large SELECTs in
            // copyTable are read as they go.
            statement.execute("SET LAZY_QUERY_EXECUTION 1");
        }

        // Kept so the finally block can restore the caller's mode whether the copy succeeds or
        // fails.
        final boolean originalAutocommitMode = target.getAutoCommit();
        // Commits then happen only every rowsPerCommit rows, after each table and at the end.
        target.setAutoCommit(false);
        try {
            for (final var entry : rowCountsByTable.entrySet()) {
                final long copied = copyTable(entry.getKey());
                // Rows whose insert failed count as missing: 1200 counted and 1195 copied gives 5.
                final long missing = entry.getValue() - copied;
                if (missing != 0) {
                    missingRowsByTable.put(entry.getKey(), missing);
                }
            }
            // Runs only after every table has been copied, so the HAND rows are already in the
            // target.
            resetHandIdSequence();
            target.commit();
        } catch (SQLException | RuntimeException exception) {
            // This discards only the rows since the last commit; batches and tables committed
            // earlier stay in the target.
            target.rollback();
            throw exception;
        } finally {
            target.setAutoCommit(originalAutocommitMode);
        }

        // Thrown only after the final commit and the autocommit restore, so the copied rows are
        // kept even then.
        if (!missingRowsByTable.isEmpty()) {
            throw new RowsNotCopiedException(missingRowsByTable, totalRows);
        }
        return totalRows;
    }

    /**
     * Copies the columns which both databases have, by column name. Old rows that do not carry
     * a value for a new column get its column default in the new database.
     */
    @SneakyThrows
    private long copyTable(String tableName) {
        final Map<String, Integer> targetColumnTypes = columnTypes(target, tableName);
        final List<String> copiedColumnNames = new ArrayList<>();
        // Keys are upper case on both sides, so names match case-insensitively. Columns only the
        // target has are left to their defaults.
        for (final String columnName : columnTypes(source, tableName).keySet()) {
            if (targetColumnTypes.containsKey(columnName)) {
                copiedColumnNames.add(columnName);
            } else {
                Log.warning("Not copied, this version has no such column: " + tableName + "." + columnName);
            }
        }
        final String columnList = String.join(", ", copiedColumnNames);
        final String insertSql = "INSERT INTO " + tableName + " (" + columnList + ") VALUES ("
                + String.join(", ", copiedColumnNames.stream().map(name -> "?").toList()) + ")";

        long rowsCopiedForTable = 0;
        long rowsFailedForTable = 0;
        // The SELECT and the INSERT are built from the same list, so position index names the same
        // column in both.
        try (
                Statement queryStatement = source.createStatement();
                ResultSet resultSet = queryStatement.executeQuery("SELECT " + columnList + fromClause(tableName));
                PreparedStatement insertStatement = target.prepareStatement(insertSql);
        ) {
            while (resultSet.next()) {
                try {
                    for (int index = 1; index <= copiedColumnNames.size(); index++) {
                        final int columnType = targetColumnTypes.get(copiedColumnNames.get(index - 1));
                        copyValue(insertStatement, index, resultSet, columnType);
                    }
                    insertStatement.executeUpdate();
                    rowsCopiedForTable++;
                } catch (SQLException exception) {
                    // Any other failure only skips this row, and the copy goes on with the next
                    // one.
                    if (target.isClosed()) {
                        // the target connection is gone, abort the whole copy
                        throw exception;
                    }
                    // Compared before the increment, so failures 1 to 5 are logged and later ones
                    // are only counted.
                    if (rowsFailedForTable++ < maxLoggedErrors) {
                        Log.error("A row of " + tableName + " could not be copied: " + exception.getMessage());
                    }
                }
                // Failed rows count too, so progress still reaches totalRows when some rows fail.
                copiedRows++;
                // copiedRows runs across all tables, so commits fall at 1000, 2000 and so on, not
                // per table.
                if (copiedRows % rowsPerCommit == 0) {
                    target.commit();
                    progressListener.update(copiedRows, totalRows);
                }
            }
        }
        // Commits the tail of the table, which can be short of rowsPerCommit.
        target.commit();
        progressListener.update(copiedRows, totalRows);
        Log.info("Copied " + rowsCopiedForTable + " rows of " + tableName
                + (rowsFailedForTable == 0 ? "" : ", " + rowsFailedForTable + " could not be copied"));
        return rowsCopiedForTable;
    }

    /**
     * Copies one value between the two databases. Doubles that are null or not finite go in
     * as nulls.
     */
    private static void copyValue(PreparedStatement insertStatement, int index,
                                  ResultSet resultSet, int columnType) throws SQLException {
        switch (columnType) {
            case Types.DOUBLE -> {
                final double value = resultSet.getDouble(index);
                // wasNull must follow getDouble, which gives 0 for SQL NULL; NaN and infinities
                // also become NULL.
                if (resultSet.wasNull() || !Double.isFinite(value)) {
                    insertStatement.setNull(index, columnType);
                } else {
                    insertStatement.setDouble(index, value);
                }
            }
            // Read and written as text, so the string form of the value carries over.
            case Types.VARCHAR, Types.TIMESTAMP, Types.CLOB ->
                    insertStatement.setString(index, resultSet.getString(index));
            // Uses the target column's type, not the source's.
            default -> insertStatement.setObject(index, resultSet.getObject(index), columnType);
        }
    }

    /**
     * The hand ids are copied along with the hands, so the hand sequence has to move on
     * from the greatest copied id as well as from the old sequence's current value.
     */
    @SneakyThrows
    private void resetHandIdSequence() {
        // queryLong gives 0 when no row comes back, so a missing sequence counts as 0.
        final long identityCurrent = queryLong(source,
                "SELECT CURRENT_VALUE FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_NAME = 'HAND_SEQUENCE'");
        final long maxCopiedGameId = queryLong(source,
                "SELECT COALESCE(MAX(gameid), 0) FROM Hand");
        // Current value 500 and greatest copied id 480 give 501, so the next id is above both.
        final long nextGameId = Math.max(identityCurrent, maxCopiedGameId) + 1;
        try (final Statement statement = target.createStatement()) {
            // Dropping and recreating the sequence is how its start value is set here.
            statement.execute("DROP SEQUENCE HAND_SEQUENCE RESTRICT");
            statement.execute("CREATE SEQUENCE HAND_SEQUENCE START WITH " + nextGameId);
        }
        Log.info("The next hand id is " + nextGameId);
    }

    private boolean tableExists(String tableName) throws SQLException {
        // Only upper-case names in the PUBLIC schema are matched, as the names in tableNames are
        // written.
        return queryLong(source,
                "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES "
                        + "WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = '" + tableName + "'") > 0;
    }

    private long countRows(String tableName) throws SQLException {
        // Same filter as the copy, so the count and the copied rows compare.
        return queryLong(source, "SELECT COUNT(*)" + fromClause(tableName));
    }

    /**
     * Leaves out the "HANDHISTORYFILE" rows whose filename is longer than 300 characters, both
     * from the row counts and from the copy itself.
     */
    private static String fromClause(String tableName) {
        // Rows with a null filename are kept.
        return " FROM " + tableName + (tableName.equals("HANDHISTORYFILE")
                ? " WHERE filename IS NULL OR LENGTH(filename) <= 300" : "");
    }

    /**
     * The table's columns with their java.sql types, keyed by upper-case column name.
     */
    private static Map<String, Integer> columnTypes(Connection connection, String tableName) throws SQLException {
        final Map<String, Integer> columnTypes = new LinkedHashMap<>();
        try (
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 0");
        ) {
            final ResultSetMetaData metaData = resultSet.getMetaData();
            for (int index = 1; index <= metaData.getColumnCount(); index++) {
                // Locale.ENGLISH keeps the upper-casing independent of the default locale.
                columnTypes.put(metaData.getColumnName(index).toUpperCase(Locale.ENGLISH),
                        metaData.getColumnType(index));
            }
        }
        return columnTypes;
    }

    private static long queryLong(Connection connection, String sql) throws SQLException {
        // Stays 0 when the query returns no row.
        final long[] result = new long[1];
        try (
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql);
        ) {
            if (resultSet.next()) {
                result[0] = resultSet.getLong(1);
            }
        }
        return result[0];
    }
}
