package com.ixmemex.evlador.loader;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Point-in-time snapshot of a tracked hand-history file's size and modification time, captured
 * when the file is first tracked and re-captured after each detected change.
 * Immutable.
 */
public class FileSnapshot {

    @NotNull
    private final File file;
    private final long length;
    private final long lastModified;
    private final long trackedAt;

    public static FileSnapshot capture(File file) {
        // The factory passes lastModified before length to match the constructor. Swapping them
        // would silently mix up the two fields.
        return new FileSnapshot(file, file.lastModified(), file.length());
    }

    private FileSnapshot(@NotNull File file, long lastModified, long length) {
        this.file = file;
        this.lastModified = lastModified;
        this.length = length;
        // This records capture time, not file time. FileWatcher's expiry counts from it, so every
        // recapture restarts the tracking window.
        this.trackedAt = System.currentTimeMillis();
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

    public long getTrackedAt() {
        return trackedAt;
    }
}
