/*
 * Tracks which hand history files have been imported, using the absolute path plus the File's hash
 * code as keys. A file counts as known only when its path, size and modification time all match a
 * stored row.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.services.Services;
import com.evlador.database.DatabaseTemplate;

import java.io.File;
import java.sql.Timestamp;

/**
 * A wrapper around our database, contains the SQL queries that deal with hand history files.
 */
public final class HandHistoryFiles {

    private DatabaseTemplate getDatabase() {
        return Services.getInstance().getDatabase().getQueryRunner();
    }

    public int deleteFileRecord(File file) {
        String filename = file.getAbsolutePath();
        // File.hashCode follows the pathname the File was built with, so delete and insert need
        // equivalent File objects for the hash column to match.
        int filenameHash = file.hashCode();
        return (getDatabase().executeUpdate("DELETE FROM HandHistoryFile WHERE filenameHash=? AND filename=?", filenameHash, filename));
    }

    public void insertFileRecord(File file) {
        String filename = file.getAbsolutePath();
        int filenameHash = file.hashCode();
        getDatabase().executeUpdate(
                "INSERT INTO HandHistoryFile (filename, filenameHash, lastModified, fileSize) VALUES (?, ?, ?, ?)",
                filename, filenameHash, new Timestamp(file.lastModified()), file.length());
    }

    /**
     * A changed size or modification time makes this false, so an edited file counts as new.
     * filenameHash must be File.hashCode to match stored rows.
     */
    public boolean containsFileRecord(long lastModified, String filename, long fileSize, int filenameHash) {
        // see if we know this file already
        return 0 < getDatabase().queryForInt("SELECT count(*) FROM HandHistoryFile WHERE filenamehash=? and lastModified=? AND fileSize=? AND filename=? ",
                filenameHash, new Timestamp(lastModified), fileSize, filename);
    }

}
