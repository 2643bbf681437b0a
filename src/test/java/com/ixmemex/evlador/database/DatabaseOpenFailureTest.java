/*
 * Tells apart the two ways the first start-up query can fail to open a database. For a lock, a
 * separate JVM runs a small source program that opens an embedded Derby database and keeps it
 * open. A pooled JdbcTemplate in this JVM must then fail on the same database with
 * ConnectionLimitException. For damage, the test builds a folder that looks like a Derby database
 * but has a bogus service.properties. It expects a ConnectionFailureException that is not the lock
 * subtype.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.evlador.db.JdbcTemplate;
import com.evlador.db.errors.ConnectionFailureException;
import com.evlador.db.errors.ConnectionLimitException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The first query of the start-up opens the database; the exception it fails with decides whether
 * the start-up check treats the database as locked (ConnectionLimitException) or corrupt.
 */
class DatabaseOpenFailureTest {

    /**
     * Prints "open" only after getConnection succeeds, then blocks on System.in.read, so the
     * database stays open until the process is ended.
     */
    private static final String HOLDER = String.join("\n",
            "public class Holder {",
            "    public static void main(String[] args) throws Exception {",
            "        java.sql.Connection c = java.sql.DriverManager.getConnection(args[0]);",
            "        System.out.println(\"open\");",
            "        System.in.read();",
            "        c.close();",
            "    }",
            "}");

    @TempDir
    Path folder;

    @Test
    void aDatabaseOpenInAnotherProgramIsLocked() throws Exception {
        String url = DialectRegistry.getDefault().newDatabaseUrl(folder.toString(), "held");
        Path source = Files.writeString(folder.resolve("Holder.java"), HOLDER);
        // The child's class path is built from the jars holding two Derby classes, the driver and
        // the shared API, which is enough for DriverManager to find the driver.
        String classPath = jarOf(org.apache.derby.iapi.jdbc.AutoloadedDriver.class) + File.pathSeparator
                + jarOf(org.apache.derby.shared.api.DerbyModuleAPI.class);
        // The java launcher is given a .java file, so it compiles and runs Holder directly from
        // source; the database URL is passed as args[0].
        Process holder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classPath, source.toString(), url).redirectErrorStream(true).start();
        try {
            BufferedReader output = new BufferedReader(new InputStreamReader(holder.getInputStream(), StandardCharsets.UTF_8));
            // Blocks until the child has printed "open", meaning its connection is open before
            // this JVM tries the same database.
            assertEquals("open", output.readLine());

            JdbcTemplate template = new JdbcTemplate(DataSourceFactory.createPooledDataSource(url), "test");
            // The same user-table count query that the start-up runs first is used here to trigger
            // the open.
            assertThrows(ConnectionLimitException.class,
                    () -> template.queryForIntUnchecked(DialectRegistry.getSyntax().countUserTablesQuery()));
        } finally {
            // The child is always ended and waited for, so its hold on the database is released
            // before @TempDir removes the folder.
            holder.destroy();
            holder.waitFor();
        }
    }

    @Test
    void aDatabaseWithDamagedFilesIsCorruptNotLocked() throws Exception {
        // The folder has Derby's layout (seg0, log, service.properties), but the service protocol
        // names a module that does not exist, so the database cannot boot.
        Path database = Files.createDirectories(folder.resolve("damaged"));
        Files.createDirectories(database.resolve("seg0"));
        Files.createDirectories(database.resolve("log"));
        Files.writeString(database.resolve("service.properties"), "derby.serviceProtocol=not.a.Derby.Module\n");
        String url = DialectRegistry.getDefault().getDatabaseUrl(database.toString());

        JdbcTemplate template = new JdbcTemplate(DataSourceFactory.createPooledDataSource(url), "test");
        ConnectionFailureException failure = assertThrows(ConnectionFailureException.class,
                () -> template.queryForIntUnchecked(DialectRegistry.getSyntax().countUserTablesQuery()));
        // Checked separately because ConnectionLimitException is a ConnectionFailureException too;
        // a locked database would also pass the assertThrows above.
        assertFalse(failure instanceof ConnectionLimitException);
    }

    private static String jarOf(Class<?> type) throws Exception {
        // Turns the class's code source location into a file path: a jar for packaged classes, or
        // a directory when classes are loaded from a folder.
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
