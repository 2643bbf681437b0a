/*
 * Measures how much disk space each table takes and prints it to standard output. dumpDiskUsage
 * hands the printing to the database server's thread and waits for it to finish.
 * printTableDiskUsage opens its own connection from the server's data source, and queryDiskUsage
 * runs the dialect's space query, keyed by table name.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.util.NumberFormats;
import com.evlador.parser.logger.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.sql.DataSource;

/**
 * Queries and dumps per-table disk space usage.
 */
public final class TableDiskUsage {

    /**
     * Fetched once at class load from whichever dialect is in effect then. The query must return
     * the table name in column 1 and the byte count in column 2.
     */
    private static final String diskUsageSql = DialectRegistry.getSyntax().tableSpaceQuery();

    private TableDiskUsage() {
        // utility class
    }

    /** Prints each table's disk usage in a human-readable form. */
    public static void dumpDiskUsage() {
        // Executors.callable wraps the void method so that runAndWait can run it as a callable;
        // its result is null.
        DatabaseServer.getInstance().runAndWait(Executors.callable(TableDiskUsage::printTableDiskUsage));
    }

    /** @return the disk usage in bytes per table name. */
    static Map<String, Long> queryDiskUsage(Connection connection) throws SQLException {
        // A TreeMap sorts by table name, so the output is alphabetical; if a name repeats, its
        // last value wins.
        Map<String, Long> result = new TreeMap<>();
        try (PreparedStatement statement = connection.prepareStatement(diskUsageSql);
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                result.put(resultSet.getString(1), resultSet.getLong(2));
            }
        }
        return result;
    }

    private static void printTableDiskUsage() {
        DataSource dataSource = DatabaseServer.getInstance().getDataSource();
        try (Connection connection = dataSource.getConnection()) {
            for (Map.Entry<String, Long> entry : queryDiskUsage(connection).entrySet()) {
                System.out.println(entry.getKey() + " uses "
                        + NumberFormats.dashIntegerFormat().format(entry.getValue()));
            }
        } catch (SQLException e) {
            // SQL failures are only logged, so a failed dump never reaches the caller.
            Log.error("Dump table disk space used error", e);
        }
    }
}
