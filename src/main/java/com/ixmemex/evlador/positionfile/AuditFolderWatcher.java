/*
 * Base for watchers that find audit folders under a parent directory and read position files from
 * them. Subclasses supply findAuditFolders and the run loop; folders are looked up once, when the
 * object is built.
 */
package com.ixmemex.evlador.positionfile;

import com.ixmemex.evlador.util.AppSettings;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public abstract class AuditFolderWatcher implements Runnable {

    /**
     * volatile so a replaced list is seen by the thread running the watcher.
     */
    protected volatile List<File> auditFolders = null;

    private final static File POSITION_DATA_AUDIT_FILE = new File(AppSettings.LOG_DIR, AppSettings.APP_NAME + "_position_data_audit.log");

    static {
        // remove the audit log left by a previous run
        FileUtils.deleteQuietly(POSITION_DATA_AUDIT_FILE);
    }

    public AuditFolderWatcher(File parentDirectory, String folderName) {
        // findAuditFolders runs from this constructor before subclass fields are set, and it must
        // return a non-null list, since isEmpty is called on the result.
        auditFolders = findAuditFolders(parentDirectory);
        if (auditFolders.isEmpty()) {
            Log.info("Couldn't find " + folderName + " folders");
        }
    }

    public List<File> getAuditFolders() {
        return auditFolders;
    }

    public abstract List<File> findAuditFolders(File parentDirectory);

    /**
     * Returns null when reading fails or the file is empty, so callers must check for it.
     */
    protected String readFirstLine(File positionFile)
    {
        Log.info("Found new position file: " + positionFile);
        String contents = null;
        try
        {
            contents = Files.asCharSource(positionFile, Charsets.UTF_8).readFirstLine();
            Log.info("Position file contents: " + contents);
        }
        catch (IOException e)
        {
            Log.warning("Error parsing position file "+ positionFile +": "+e.getMessage());
        }

        return contents;
    }
    
}
