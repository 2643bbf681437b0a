package com.ixmemex.evlador.database.dialect;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/// What each supported database engine provides:
/// its driver, its URLs, its SQL syntax and the maintenance of its tables.
public interface SqlDialect {

    /// The engine's spelling of the SQL that differs between engines.
    SqlSyntax getSyntax();

    /// e.g. `"org.apache.derby.jdbc.EmbeddedDriver"`
    String getDriverClassName();

    /// URL that opens the database `fileName` under `parent`, creating it if needed.
    ///
    /// @param parent   directory holding the database
    /// @param fileName database name
    String newDatabaseUrl(String parent, String fileName);

    /// URL of an in-memory database.
    String getMemoryDatabaseUrl();

    /// URL that shuts down every database of the engine.
    String getShutdownAllUrl();

    /// URL that opens an existing database.
    String getDatabaseUrl(String path);

    /// URL that shuts down the given database.
    String getShutdownUrl(String path);

    /// URL that creates a new database from a backup of another.
    String getCreateFromUrl(String path, String refreshConfig);

    /// Registers the JDBC driver with the [java.sql.DriverManager].
    void registerDriver();

    /// Reads the page size of a table's data.
    int getTablePageSize(Connection conn, String table) throws SQLException;

    /// Rebuilds the table in place with the given page size.
    void rebuildTableWithPageSize(Connection conn, String table, int pageSize) throws IOException, SQLException;
}
