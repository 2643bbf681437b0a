/*
 * Immutable record of a file's length and last-modified time, plus the wall-clock time the record
 * was taken, used to spot changes and to expire tracking.
 */
package com.ixmemex.evlador.loader;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class FileSnapshot {

    @NotNull
    private final File file;
    private final long length;
    private final long lastModified;
    private final long snapshotTime;

    /**
     * Reads both attributes at call time; for a missing file java.io.File reports 0 for each.
     */
    public static FileSnapshot of(File file) {
        return new FileSnapshot(file, file.lastModified(), file.length());
    }

    private FileSnapshot(@NotNull File file, long lastModified, long length) {
        this.file = file;
        this.lastModified = lastModified;
        this.length = length;
        this.snapshotTime = System.currentTimeMillis();
    }

    @NotNull
    public File getFile() {
        return file;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getLength() {
        return length;
    }

    public long getSnapshotTime() {
        return snapshotTime;
    }
}
