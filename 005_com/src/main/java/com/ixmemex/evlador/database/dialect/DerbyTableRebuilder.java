package com.ixmemex.evlador.database.dialect;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.apache.derby.tools.dblook;

/**
 * Rebuilds a Derby table with a given page size.
 *
 * <p>The table's definition, as written by {@code dblook}, is used to create a scratch table with the
 * new page size; the data is copied into it, the old table is dropped and the scratch table takes its name.
 * Its constraints and indexes, its identity counter and the foreign keys of other tables that reference it
 * are restored afterwards.
 */
public final class DerbyTableRebuilder {

    private DerbyTableRebuilder() {
    }

    /**
     * The page size of the data (not index) storage of the {@code APP} table named.
     */
    static int getTablePageSize(Connection conn, String table) throws SQLException {
        // isindex = 0 restricts the result to the table's data conglomerate; its indexes have
        // their own page sizes.
        var sql = "SELECT t.pagesize FROM TABLE (SYSCS_DIAG.SPACE_TABLE('APP', ?)) t WHERE t.isindex = 0";
        try (var stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, table);
            try (var rs = stmt.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                }
                throw new SQLException("No table " + table);
            }
        }
    }

    static void rebuildTableWithPageSize(Connection conn, String table, int pageSizeInBytes) throws IOException, SQLException {
        var url = conn.getMetaData().getURL();
        // The scratch name is derived from the table, so a leftover from a failed run has the same
        // name and is dropped first.
        var temp = table + "_REBUILD";

        // Drop any scratch table left over from an earlier attempt.
        dropTableIfExists(conn, temp);

        // The definition is read before anything changes, since dblook inspects the database
        // through its own connection.
        var tableDefinition = runDblook(url, table);
        // Foreign keys of other tables that reference this one are dropped before the rebuild
        // and recreated after it.
        var foreignKeys = getForeignKeyConstraints(conn, table);
        var otherTableDefinitions = new ArrayList<String>();
        // The set removes duplicates when one table holds several foreign keys to this one, so
        // dblook runs once per referencing table.
        for (var referencer : new LinkedHashSet<>(foreignKeys.values())) {
            for (var statement : runDblook(url, referencer)) {
                // Keep only the statements that reference the table being rebuilt.
                if (statement.contains("REFERENCES \"APP\".\"" + table + "\"")) {
                    otherTableDefinitions.add(statement);
                }
            }
        }

        boolean defaultAutocommit = conn.getAutoCommit();
        // Autocommit is turned off so the drops, copy and rename commit or roll back as one unit.
        conn.setAutoCommit(false);
        try (var master = conn.createStatement()) {
            // Drop the foreign keys that reference the table.
            for (var fk : foreignKeys.entrySet()) {
                master.execute("ALTER TABLE " + fk.getValue() + " DROP CONSTRAINT \"" + fk.getKey() + "\"");
            }
            // Create the scratch table with the requested page size, then restore the default.
            master.execute("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.storage.pageSize', '" + pageSizeInBytes + "')");
            // Only the first dblook statement is the CREATE TABLE; renaming it there gives the
            // scratch table the same columns.
            master.execute(tableDefinition.get(0).replace("\"APP\".\"" + table + "\"", "\"APP\".\"" + temp + "\""));
            // The default is restored straight away so later tables and indexes are not created
            // with this page size.
            master.execute("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.storage.pageSize', NULL)");
            master.executeUpdate("INSERT INTO " + temp + " SELECT * FROM " + table);
            // The old table can only be dropped after the foreign keys that reference it are gone.
            master.execute("DROP TABLE " + table);
            master.execute("RENAME TABLE " + temp + " TO " + table);
            for (var s : tableDefinition.subList(1, tableDefinition.size())) {
                // Constraint names are removed so Derby generates new ones and the names left by
                // the dropped table cannot clash.
                master.execute(s.replaceAll("CONSTRAINT \"[^\"]*\" ", ""));
            }

            // A copied identity column would restart from its initial value,
            // so make it continue after the largest copied value.
            var identityColumn = getAutoIncrementColumn(conn, table);
            if (identityColumn != null) {
                long nextIdentity;
                // COALESCE makes an empty table restart its identity at 1.
                try (var rs = master.executeQuery("SELECT COALESCE(MAX(" + identityColumn + "), 0) + 1 FROM " + table)) {
                    rs.next();
                    nextIdentity = rs.getLong(1);
                }
                master.execute("ALTER TABLE " + table + " ALTER COLUMN " + identityColumn + " RESTART WITH " + nextIdentity);
            }

            // Foreign keys of other tables are restored last, when the renamed table and its keys
            // exist again.
            for (var definition : otherTableDefinitions) {
                master.execute(definition);
            }

            conn.commit();
        } catch (Exception e) {
            // The caught exception is rethrown unchanged, so callers see the original IOException
            // or SQLException.
            conn.rollback();
            throw e;
        } finally {
            // Reset the page size property even when the rebuild failed.
            try (var cleanup = conn.createStatement()) {
                // Runs in its own commit so the property is cleared even after a rollback.
                cleanup.execute("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.storage.pageSize', NULL)");
                conn.commit();
            }
            // Restores the caller's autocommit setting whether or not the rebuild succeeded.
            conn.setAutoCommit(defaultAutocommit);
        }
    }

    private static void dropTableIfExists(Connection conn, String table) throws SQLException {
        try (var rs = conn.getMetaData().getTables(null, "APP", table, null)) {
            if (!rs.next()) {
                return;
            }
        }
        try (var stmt = conn.createStatement()) {
            stmt.execute("DROP TABLE " + table);
        }
    }

    /**
     * Runs dblook on an {@code APP} table of the database at {@code url}.
     *
     * @return its one CREATE TABLE statement, followed by its ALTER TABLE statements and then its index statements
     */
    public static List<String> runDblook(String url, String table) throws IOException {
        var dir = File.createTempFile("dblook-" + table, ".sql");
        var log = File.createTempFile("dblook-" + table, ".log");
        try {
            runDblookWithLog(new String[]{"-d", url, "-z", "APP", "-t", table, "-o", dir.getPath()}, log);

            var text = Files.readString(dir.toPath(), StandardCharsets.UTF_8);
            var tables = new ArrayList<String>();
            var rest = new ArrayList<String>();
            // Comment lines are removed first so a semicolon inside a comment cannot split a
            // statement.
            for (var s : text.replaceAll("(?m)^--.*$", "").split(";")) {
                s = s.trim();
                if (s.startsWith("CREATE TABLE")) {
                    tables.add(s);
                } else if (s.startsWith("ALTER TABLE") || s.startsWith("CREATE INDEX") || s.startsWith("CREATE UNIQUE INDEX")) {
                    rest.add(s);
                }
            }
            // No match or several matches means the output cannot be used as a single definition.
            if (tables.size() != 1) {
                throw new IllegalStateException("dblook gave " + tables.size() + " CREATE TABLE for " + table);
            }
            // ALTER TABLE statements first, index statements after them.
            rest.sort(Comparator.comparing(s -> s.startsWith("CREATE") ? 1 : 0));
            tables.addAll(rest);
            return tables;
        } finally {
            Files.deleteIfExists(dir.toPath());
            Files.deleteIfExists(log.toPath());
        }
    }

    /**
     * Runs dblook with its log written to {@code log}, by setting its static log name for the run.
     */
    @SneakyThrows
    private static synchronized void runDblookWithLog(String[] args, File log) {
        var field = dblook.class.getDeclaredField("lookLogName");
        field.setAccessible(true);
        var previous = field.get(null);
        field.set(null, log.getAbsolutePath());
        try {
            new dblook(args);
        } finally {
            // The previous log name is put back even if dblook throws.
            field.set(null, previous);
        }
    }

    /**
     * Constraint name -> name of the table it belongs to, for every foreign key that references {@code table}.
     */
    static Map<String, String> getForeignKeyConstraints(Connection conn, String table) throws SQLException {
        var constraints = new LinkedHashMap<String, String>();
        var sql = "SELECT FC.CONSTRAINTNAME, FT.TABLENAME"
                + " FROM SYS.SYSFOREIGNKEYS F"
                + " JOIN SYS.SYSCONSTRAINTS FC ON F.CONSTRAINTID = FC.CONSTRAINTID"
                + " JOIN SYS.SYSTABLES FT ON FC.TABLEID = FT.TABLEID"
                + " JOIN SYS.SYSCONSTRAINTS PC ON F.KEYCONSTRAINTID = PC.CONSTRAINTID"
                + " JOIN SYS.SYSTABLES PT ON PC.TABLEID = PT.TABLEID"
                + " WHERE PT.TABLENAME = ?";
        try (var stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, table);
            try (var rs = stmt.executeQuery()) {
                while (rs.next()) {
                    constraints.put(rs.getString(1), rs.getString(2));
                }
            }
        }
        return constraints;
    }

    /**
     * The table's identity column, or null if it has none.
     */
    static String getAutoIncrementColumn(Connection conn, String table) throws SQLException {
        var sql = "SELECT C.COLUMNNAME FROM SYS.SYSCOLUMNS C JOIN SYS.SYSTABLES T"
                + " ON C.REFERENCEID = T.TABLEID"
                + " WHERE T.TABLENAME = ? AND C.AUTOINCREMENTINC IS NOT NULL";
        try (var stmt = conn.prepareStatement(sql)) {
            stmt.setString(1, table);
            try (var rs = stmt.executeQuery()) {
                // Only the first identity column is returned.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
