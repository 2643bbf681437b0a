/*
 * Polls a set of tracked files and calls the handler when a file's length or modification time
 * differs from its stored snapshot, then stores a fresh snapshot. trackFile adds a file and
 * handles it at once. run, scheduled every second by FileLoader, drops files that have vanished or
 * gone 30 minutes without a change. Pausing stops the polling but not trackFile.
 */
package com.ixmemex.evlador.loader;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.Map;

import org.joda.time.DateTime;

public class FileWatcher implements Runnable {

    private static final int TRACK_MINUTES = 30;

    /**
     * A concurrent map, because trackFile and run may execute on different scheduler threads.
     */
    private final Map<File, FileSnapshot> trackedFiles = Maps.newConcurrentMap();
    private final FileHandler2 handler;
    private volatile boolean paused = false;

    public FileWatcher(FileHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            if (!paused) {
                // Iterates over a copy of the keys so entries can be removed inside the loop.
                for (File file : ImmutableSet.copyOf(trackedFiles.keySet())) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    FileSnapshot snapshot = trackedFiles.get(file);
                    boolean stopTracking = false;

                    if (!file.exists()) {
                        Log.info("no longer tracking file " + file + " because it no longer exists.");
                        stopTracking = true;
                    } else if (new DateTime(snapshot.getSnapshotTime()).plusMinutes(TRACK_MINUTES).isBeforeNow()) {
                        Log.info(file + " hasn't changed in " + TRACK_MINUTES + " minutes, no longer tracking file " + file);
                        stopTracking = true;
                    }

                    if (stopTracking) {
                        trackedFiles.remove(file);
                    } else {
                        boolean lengthChanged = snapshot.getLength() != file.length();
                        boolean lastModifiedChanged = snapshot.getLastModified() != file.lastModified();
                        if (lengthChanged || lastModifiedChanged) {
                            Log.info(file + " has changed, submitting for parsing. Was (filesize=" + snapshot.getLength() + ", lastModified=" + new DateTime(snapshot.getLastModified()) + "), is (filesize=" + file.length() + ", lastModified=" + new DateTime(file.lastModified()) + ")");

                            // The handler runs before the new snapshot is stored, so a handler
                            // exception leaves the old snapshot and the change is retried on the
                            // next run.
                            handler.handle(file);
                            FileSnapshot newSnapshot = FileSnapshot.of(file);
                            trackedFiles.put(file, newSnapshot);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Catching everything keeps the scheduled task alive, since a periodic task that
            // throws is not run again.
            Log.error(ex);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void trackFile(File file) {
        if (!trackedFiles.containsKey(file)) {
            Log.info("Found new file " + file);
            handler.handle(file);
            FileSnapshot snapshot = FileSnapshot.of(file);
            trackedFiles.put(file, snapshot);
        }
    }

}
