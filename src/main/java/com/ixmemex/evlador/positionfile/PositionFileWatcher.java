/*
 * Base for runnable position-file watchers: the constructor finds the folders to watch through the
 * subclass's findAuditFolders, and readFirstLine gives subclasses the first line of a changed
 * file.
 */
package com.ixmemex.evlador.positionfile;

import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.StreamUtils;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public abstract class PositionFileWatcher implements Runnable {

    protected volatile List<File> auditFolders = null;
    private static final File POSITION_DATA_AUDIT_FILE = new File(AppConstants.DATA_FOLDER, AppConstants.FILE_PREFIX + "_position_data_audit.log");

    // Clear any previous contents
    static {
        // Runs once when the class is first loaded, removing the audit file left from an earlier
        // run.
        FileUtils.deleteQuietly(POSITION_DATA_AUDIT_FILE);
    }

    public PositionFileWatcher(File patternMatchFolder, String networkName) {
        // Called before any subclass fields are set, so implementations must not depend on
        // subclass instance state, and must return non-null because isEmpty is called on the
        // result.
        auditFolders = findAuditFolders(patternMatchFolder);
        if (auditFolders.isEmpty()) {
            Log.info("Couldn't find " + networkName + " folders");
        }
    }

    public List<File> getAuditFolders() {
        return auditFolders;
    }

    public abstract List<File> findAuditFolders(File folder);

    protected String readFirstLine(File positionFile) {
        Log.info("Found new position file: " + positionFile);

        String firstLine = null;
        File localCopy = null;
        try {
            localCopy = StreamUtils.copyToTempFile(positionFile);
            // Reading a temporary copy leaves the watched file alone; the result is null for an
            // empty file or on an IOException, and the copy is deleted either way.
            firstLine = Files.asCharSource(localCopy, Charsets.UTF_8).readFirstLine();
            Log.info("Position file contents: " + firstLine);
        } catch (IOException e) {
            Log.warning("Error parsing position file " + positionFile + ": " + e.getMessage());
        }
        if (localCopy != null && localCopy.exists()) {
            localCopy.delete();
        }
        return firstLine;
    }
}
