package com.ixmemex.evlador.database;

import com.ixmemex.evlador.database.dialect.DialectRegistry;
import com.ixmemex.evlador.database.dialect.SqlDialect;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Consumer;

/**
 * Inspects the poker-database folder: whether a path holds a current database, an old one, or
 * nothing; which schema version a database records; and what to do when the folder is missing.
 */
public final class DatabaseFolder {

    /** What kind of database, if any, a candidate poker folder holds. */
    public enum Contents {
        DATABASE,
        OLD_DATABASE_ONLY,
        NOTHING
    }

    /** What the user chose to do about a poker-database folder that doesn't exist. */
    public enum MissingChoice {
        TRY_AGAIN,
        CHOOSE_ANOTHER,
        USE_DEFAULT,
        QUIT
    }

    /**
     * The folder chooser consulted when a poker-database folder doesn't exist.
     */
    public interface MissingFolderPrompts {
        /** Shows the missing folder and asks what to do. */
        MissingChoice chooseMissingFolderAction(File missingFolder);

        /** The folder the user picked, after {@link #chooseMissingFolderAction} answered CHOOSE_ANOTHER. */
        File getChosenFolder();
    }

    private DatabaseFolder() {
        // utility class
    }

    /**
     * Returns the parent when {@code folder} is itself the database folder, so either level
     * can be given.
     */
    public static File resolveDatabaseFolder(File folder) {
        // A root or single-name path has no parent, so it comes back unchanged even when it is a
        // database.
        File parent = folder.getParentFile();
        // The name matches case-insensitively, and the folder must also look like a database, so a
        // plain folder that only has the database name is returned as given.
        if (parent != null
                && folder.getName().equalsIgnoreCase(DataSourceFactory.derbyDatabaseName())
                && DatabaseServer.isDatabaseFolder(folder)) {
            return parent;
        }
        return folder;
    }

    /** Reports whether {@code folder} holds a current database, an old database only, or nothing. */
    public static Contents detectContents(File folder) {
        if (DatabaseServer.isDatabaseFolder(new File(folder, DataSourceFactory.derbyDatabaseName()))) {
            return Contents.DATABASE;
        }
        // Older databases are recognised only by a file whose name contains "h2.db" anywhere. list
        // returns null when the path is not a readable directory, which gives NOTHING.
        String[] oldDatabaseFiles = folder.list((dir, name) -> name.contains("h2.db"));
        return oldDatabaseFiles != null && oldDatabaseFiles.length > 0
                ? Contents.OLD_DATABASE_ONLY : Contents.NOTHING;
    }

    /**
     * Reads the schema version recorded in the database found under {@code folder}, or
     * {@code null} when there is no such database, when it is locked, or when it can not be
     * read. The database is shut down again afterwards.
     */
    public static Integer readSchemaVersion(File folder) {
        File databaseFolder = new File(folder, DataSourceFactory.derbyDatabaseName());
        if (!DatabaseServer.isDatabaseFolder(databaseFolder)) {
            return null;
        }
        // A live embedded-Derby lock file means a running instance: not ours to inspect.
        if (new File(databaseFolder, "db.lck").exists()) {
            return null;
        }
        // The finally below runs only once this point is reached. The two early returns never
        // start the database, so they need no shutdown.
        SqlDialect dbInfo = DialectRegistry.getDefault();
        String dbPath = databaseFolder.getAbsolutePath();
        // Try-with-resources closes the result set, statement and connection before the finally
        // shuts the database down. A failed connection attempt still triggers the shutdown.
        try (Connection connection = DriverManager.getConnection(dbInfo.getDatabaseUrl(dbPath));
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT value FROM property WHERE name = 'schemaVersion'")) {
            // No row gives null. Text that is still not a number after normalizing throws
            // NumberFormatException, which the catch turns into null.
            return resultSet.next() ? Integer.valueOf(DatabaseServer.normalizeVersion(resultSet.getString(1))) : null;
        } catch (SQLException | NumberFormatException e) {
            Log.warning("Could not read the format of the database in " + folder + ": " + e.getMessage());
            return null;
        } finally {
            // Shut the database down again.
            shutdownDatabase(dbInfo.getShutdownUrl(dbPath));
        }
    }

    /**
     * Every SQLException is swallowed, so a failed shutdown looks the same as a successful one.
     */
    private static void shutdownDatabase(String url) {
        try {
            DriverManager.getConnection(url).close();
        } catch (SQLException e) {
            // Expected: Derby reports its successful shutdown through an exception.
        }
    }

    /**
     * Asks the player what to do for as long as {@code folder} is missing:
     * {@link MissingChoice#TRY_AGAIN} checks again, {@link MissingChoice#USE_DEFAULT} returns
     * {@code defaultFolder}, {@link MissingChoice#CHOOSE_ANOTHER} hands the chosen folder to
     * {@code setPokerDatabaseFolder}, and {@link MissingChoice#QUIT} quits.
     *
     * @return the folder to use, or {@code null} when the player chose another folder or quit.
     */
    public static File resolveMissingFolder(File folder, File defaultFolder,
                                            MissingFolderPrompts prompts,
                                            Consumer<File> setPokerDatabaseFolder) {
        // TRY_AGAIN, and CHOOSE_ANOTHER with nothing chosen, both loop and ask again. The loop
        // ends once the folder exists or equals the default.
        while (isMissingFolder(folder, defaultFolder)) {
            switch (prompts.chooseMissingFolderAction(folder)) {
                case TRY_AGAIN:
                    // check again
                    break;
                case USE_DEFAULT:
                    return defaultFolder;
                case CHOOSE_ANOTHER: {
                    File chosen = prompts.getChosenFolder();
                    if (chosen != null) {
                        // The chosen folder is not checked for existence here. The caller gets
                        // null and must pick up the new folder from wherever the consumer stores
                        // it.
                        setPokerDatabaseFolder.accept(chosen);
                        return null;
                    }
                    break;
                }
                case QUIT:
                    return null;
            }
        }
        // Also reached without any prompt when the folder was not missing on entry.
        return folder;
    }

    /** Whether {@code folder} is not the default folder and is not an existing directory. */
    public static boolean isMissingFolder(File folder, File defaultFolder) {
        // The default folder never counts as missing, even when it doesn't exist. File.equals
        // compares path strings, not resolved locations.
        return !folder.equals(defaultFolder) && !folder.isDirectory();
    }

}
