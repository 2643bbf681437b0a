/*
 * Captures a file's modification time, absolute path, length and File hash code when the task is
 * constructed. When called, it asks HandHistoryFileStore whether those captured values are up to
 * date. Because the values are captured up front, changes made to the file after construction do
 * not affect the check.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.database.customformulas.HandHistoryFileStore;

import java.io.File;
import java.util.concurrent.Callable;

public class HandHistoryFileCurrentCheckTask implements Callable {

    private final File file;
    private final long lastModified;
    private final String absolutePath;
    private final long length;
    private final int fileHash;

    public HandHistoryFileCurrentCheckTask(File file) {
        this.file = file;
        this.lastModified = file.lastModified();
        this.absolutePath = file.getAbsolutePath();
        this.length = file.length();
        this.fileHash = file.hashCode();
    }

    public Boolean isUnchanged() {
        return new HandHistoryFileStore().isUpToDate(lastModified, absolutePath, length, fileHash);
    }

    @Override
    public String toString() {
        return "HandHistoryFileCurrentCheckTask{" +
                "file=" + file +
                '}';
    }

    @Override
    public Object call() {
        return isUnchanged();
    }
}
