/*
 * Snapshots a file's modification time, absolute path, length and hash code at construction. When
 * called, it asks HandHistoryFileStore whether that snapshot is up to date, so the check uses the
 * file's state when the task was created, not when it runs.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.database.customformulas.HandHistoryFileStore;

import java.io.File;
import java.util.concurrent.Callable;

public class HandHistoryFileCheckTask implements Callable {

    private final int hash;
    private final File file;
    private final long lastModified;
    private final String absolutePath;
    private final long length;

    public HandHistoryFileCheckTask(File file) {
        this.file = file;
        this.lastModified = file.lastModified();
        this.absolutePath = file.getAbsolutePath();
        this.length = file.length();
        // File.hashCode is computed from the path, not the contents.
        this.hash = file.hashCode();
    }

    public Boolean checkUnchanged() {
        return new HandHistoryFileStore().isUpToDate(lastModified, absolutePath, length, hash);
    }

    @Override
    public String toString() {
        return "HandHistoryFileCurrentCheckTask{" +
                "file=" + file +
                '}';
    }

    @Override
    public Object call() {
        return checkUnchanged();
    }

}
