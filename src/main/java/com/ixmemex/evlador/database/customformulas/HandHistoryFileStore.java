/*
 * Records imported hand-history files in the HandHistoryFile table, keyed by the File's hashCode
 * together with its absolute path, with its last-modified time and size. isUpToDate is true only
 * when a row matches all four values exactly, so a changed time or size makes the file count as
 * unseen.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.services.Services;
import com.evlador.db.JdbcTemplate;

import java.io.File;
import java.sql.Timestamp;

/**
 * Persistence for imported hand history files (the {@code handhistoryfile} table) -- the keying and
 * last-modified stamp that keep an import from re-reading a file it has already seen.
 */
public final class HandHistoryFileStore {

    private JdbcTemplate connection() {
        return Services.getInstance().getDatabase().getJdbcTemplate();
    }

    public int deleteFile(File handHistoryFile) {
        String filename = handHistoryFile.getAbsolutePath();
        // The key is File.hashCode, so isUpToDate callers must pass a hash computed the same way
        // or no row matches.
        int key = handHistoryFile.hashCode();
        return connection().executeUpdate("DELETE FROM HandHistoryFile WHERE filenameHash=? AND filename=?", key, filename);
    }

    public void insertFile(File handHistoryFile) {
        String filename = handHistoryFile.getAbsolutePath();
        int key = handHistoryFile.hashCode();
        connection().executeUpdate("INSERT INTO HandHistoryFile (filename, filenameHash, lastModified, fileSize) VALUES (?, ?, ?, ?)",
                filename, key, new Timestamp(handHistoryFile.lastModified()), handHistoryFile.length());
    }

    public boolean isUpToDate(long lastModified, String fullPath, long fileLength, int fullPathHash) {
        return connection().queryForInt(
                "SELECT count(*) FROM HandHistoryFile WHERE filenamehash=? and lastModified=? AND fileSize=? AND filename=? ",
                fullPathHash, new Timestamp(lastModified), fileLength, fullPath) > 0;
    }
}
