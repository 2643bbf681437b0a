/*
 * Gives the Derby spelling of each engine-specific piece the application needs: JDBC URLs for
 * embedded, in-memory and shutdown use, optimizer hints, catalog queries against the APP schema,
 * and maintenance calls to Derby's system procedures. Table page-size work is passed on to
 * DerbyTableRebuilder. The class serves as both the dialect and its syntax, so getSyntax returns
 * the same single instance.
 */
package com.ixmemex.evlador.database.dialect;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import lombok.SneakyThrows;
import org.apache.derby.jdbc.EmbeddedDriver;

/// The Apache Derby dialect.
public final class DerbyDialect implements SqlDialect, SqlSyntax {

    /// The only instance.
    static final DerbyDialect INSTANCE = new DerbyDialect();

    /**
     * Ends with a space so that a following "AND ..." clause can be appended directly, as
     * countTablesQuery does.
     */
    private static final String TABLES_FROM_APP_SQL
            = "FROM SYS.SYSTABLES t"
            + ", SYS.SYSSCHEMAS s"
            + " WHERE t.SCHEMAID = s.SCHEMAID"
            + " AND s.SCHEMANAME = 'APP' ";

    private DerbyDialect() {
    }

    @Override
    public SqlSyntax getSyntax() {
        return this;
    }

    @Override
    public String getDriverClassName() {
        return "org.apache.derby.jdbc.EmbeddedDriver";
    }

    @Override
    public String newDatabaseUrl(String parent, String fileName) {
        // With parent "/data" and fileName "db" this gives "jdbc:derby:/data/db;create=true",
        // which opens the database and creates it if it is absent.
        return "jdbc:derby:" + parent + "/" + fileName + ";create=true";
    }

    @Override
    public String getMemoryDatabaseUrl() {
        return "jdbc:derby:memory:evlador;create=true";
    }

    @Override
    public String getShutdownAllUrl() {
        // Naming no database in the URL makes the shutdown apply to the whole embedded engine.
        return "jdbc:derby:;shutdown=true";
    }

    @Override
    public String getDatabaseUrl(String path) {
        return "jdbc:derby:" + path;
    }

    @Override
    public String getShutdownUrl(String path) {
        return "jdbc:derby:" + path + ";shutdown=true";
    }

    @Override
    public String getCreateFromUrl(String path, String refreshConfig) {
        // path becomes the new database and refreshConfig the backup location it is restored from,
        // both inserted as given.
        return String.format("jdbc:derby:%s;createFrom=%s", path, refreshConfig);
    }

    @Override
    @SneakyThrows
    public void registerDriver() {
        // SneakyThrows lets a SQLException from registration escape even though the method
        // declares no checked exceptions.
        DriverManager.registerDriver(new EmbeddedDriver());
    }

    @Override
    public int getTablePageSize(Connection conn, String table) throws SQLException {
        return DerbyTableRebuilder.getTablePageSize(conn, table);
    }

    @Override
    public void rebuildTableWithPageSize(Connection conn, String table, int pageSize) throws IOException, SQLException {
        DerbyTableRebuilder.rebuildTableWithPageSize(conn, table, pageSize);
    }

    @Override
    public String joinOrderHint() {
        // Derby reads optimizer overrides from a "--DERBY-PROPERTIES" comment. The trailing
        // newline ends that comment so the SQL after it still runs.
        return " --DERBY-PROPERTIES joinOrder=FIXED\n";
    }

    @Override
    public String indexHint(String indexName) {
        return " --DERBY-PROPERTIES index=" + indexName + "\n";
    }

    @Override
    public String nestedLoopHint() {
        return " --DERBY-PROPERTIES joinStrategy=NESTEDLOOP\n";
    }

    @Override
    public String bitGetExpression(String column, int index) {
        // column and index are written into the expression exactly as given.
        return "BITGET(" + column + ", " + index + ")";
    }

    @Override
    public String countTablesQuery() {
        // The table name is bound to the single "?" parameter, and only tables in the APP schema
        // are counted.
        return "SELECT COUNT(*) " + TABLES_FROM_APP_SQL + "AND t.TABLENAME = ?";
    }

    @Override
    public String countColumnsQuery() {
        return "SELECT COUNT(*)"
                + " FROM SYS.SYSCOLUMNS c"
                + " JOIN SYS.SYSTABLES t"
                + " ON c.REFERENCEID = t.TABLEID"
                + " JOIN SYS.SYSSCHEMAS s"
                + " ON t.SCHEMAID = s.SCHEMAID"
                + " WHERE s.SCHEMANAME = 'APP' "
                + "  AND t.TABLENAME = ? "
                + "  AND c.COLUMNNAME = ?";
    }

    @Override
    public String countIndexesQuery() {
        // Conglomerates hold both tables and indexes, so ISINDEX = TRUE limits the count to
        // indexes.
        return "SELECT COUNT(*)"
                + " FROM SYS.SYSCONGLOMERATES c"
                + " JOIN SYS.SYSSCHEMAS s ON c.SCHEMAID = s.SCHEMAID"
                + " WHERE s.SCHEMANAME = 'APP' "
                + "  AND c.ISINDEX = TRUE "
                + "  AND c.CONGLOMERATENAME = ?";
    }

    @Override
    public String countUserTablesQuery() {
        return "SELECT count(TABLENAME) FROM SYS.SYSTABLES WHERE TABLETYPE='T'";
    }

    @Override
    public String nextValue(String sequence) {
        return "values NEXT VALUE FOR " + sequence;
    }

    @Override
    public boolean isDuplicateKey(SQLException error) {
        // 23505 is the standard SQLState for a unique or primary key violation.
        return "23505".equals(error.getSQLState());
    }

    @Override
    public String ping() {
        return "VALUES 1";
    }

    @Override
    public String setClassPathSql(String newClassPath) {
        // The class path is placed between single quotes in the statement, not bound as a
        // parameter.
        return "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY( 'derby.database.classpath', '"
                + newClassPath + "')";
    }

    @Override
    public String installJarSql(String jarPath, String jarName) {
        // The trailing 0 is the deploy flag of sqlj.install_jar, so no deployment descriptor is
        // run when the jar is installed.
        return "CALL sqlj.install_jar('" + jarPath + "', '" + jarName + "', 0)";
    }

    @Override
    public String removeJarSql(String jarName) {
        return "CALL sqlj.remove_jar('" + jarName + "', 0)";
    }

    @Override
    public String backupSql() {
        // The single parameter is the directory the backup is written to.
        return "CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)";
    }

    @Override
    public String compressTableSql() {
        return "CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, ?)";
    }

    @Override
    public String tableSpaceQuery() {
        // Each row of SPACE_TABLE is one conglomerate of the table, so summing allocated pages
        // times page size gives a total per table that includes its indexes.
        return "SELECT t.tablename, SUM(s.numallocatedpages * s.pagesize)"
                + " FROM SYS.SYSSCHEMAS sc"
                + ", SYS.SYSTABLES t"
                + ", TABLE (SYSCS_DIAG.SPACE_TABLE(sc.schemaname, t.tablename)) s"
                + " WHERE sc.schemaid = t.schemaid"
                + " AND t.tabletype = 'T'"
                + " AND sc.schemaname = 'APP'"
                + " GROUP BY t.tablename";
    }
}
