/*
 * Finds database files inside the server's database folder and removes them, logging a warning
 * instead of throwing when a delete fails.
 */
package com.ixmemex.evlador.database;

import com.evlador.parser.logger.Log;

import java.io.File;

/**
 * The files of the program's databases: the current database folder and the file of an old
 * database left in the database folder.
 */
public final class DatabaseFiles {

    private DatabaseFiles() {
    }

    /** The folder of the current database. */
    public static File getCurrent() {
        return new File(DatabaseServer.getInstance().getDatabaseDir(), DataSourceFactory.derbyDatabaseName());
    }

    /** The first old database file ("h2.db" in its name) in the database folder, or null. */
    public static File findOldDatabase() {
        // listFiles gives null when the folder cannot be listed, and it lists in no fixed order,
        // so with several matches the file returned is whichever one the file system lists first.
        final File[] found = new File(DatabaseServer.getInstance().getDatabaseDir()).listFiles((dir, name) -> name.contains("h2.db"));
        return found == null || found.length == 0 ? null : found[0];
    }

    /** Deletes the file; a null file is ignored. */
    public static void delete(File file) {
        if (file != null && file.exists() && !file.delete()) {
            Log.warning("Could not delete " + file);
        }
    }
}
