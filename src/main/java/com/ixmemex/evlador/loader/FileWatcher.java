/*
 * On each scheduled run, compares every tracked file with its snapshot and passes changed files to
 * the handler, then stores a fresh snapshot. Files that vanish, or whose snapshot is older than 30
 * minutes, are dropped; because each change replaces the snapshot, the 30 minutes count from the
 * last change. trackFile hands a new file over at once and then starts tracking it.
 */
package com.ixmemex.evlador.loader;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Watches tracked hand-history files for changes and hands any modified file to the
 * {@link FileHandler2} for import. Also expires files that stop changing, so they come off the
 * watch list after {@value #TRACK_MINUTES} minutes.
 */
public class FileWatcher implements Runnable {

    private static final int TRACK_MINUTES = 30;

    private final Map<File, FileSnapshot> trackedFiles = Maps.newConcurrentMap();
    private final FileHandler2 handler;
    private volatile boolean paused = false;

    public FileWatcher(FileHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Everything is caught and logged because a scheduled executor stops rerunning a task
        // whose run throws.
        try {
            if (paused) {
                return;
            }
            // iterate over a copy of the keys, the map is changed inside the loop
            for (final File file : ImmutableSet.copyOf(trackedFiles.keySet())) {
                // check for interruptions
                if (Thread.currentThread().isInterrupted()) {
                    // An interrupt ends the pass; files not yet checked wait for the next run.
                    return;
                }
                final FileSnapshot fileSnapshot = trackedFiles.get(file);
                boolean shouldRemoveFile = false;
                if (!file.exists()) {
                    Log.info("no longer tracking file " + file + " because it no longer exists.");
                    shouldRemoveFile = true;

                } else if (new DateTime(fileSnapshot.getTrackedAt()).plusMinutes(TRACK_MINUTES).isBeforeNow()) {
                    Log.info(file + " hasn't changed in " + TRACK_MINUTES + " minutes, no longer tracking file " + file);
                    shouldRemoveFile = true;
                }
                if (shouldRemoveFile) {
                    trackedFiles.remove(file);
                    continue;
                }
                // A size difference or a timestamp difference each counts as a change, so a file
                // rewritten to the same length is still picked up.
                boolean changed = fileSnapshot.getLength() != file.length();
                boolean timeStampChanged = fileSnapshot.getLastModified() != file.lastModified();
                changed = changed || timeStampChanged;
                if (changed) {
                    Log.info(file + " has changed, submitting for parsing. Was (filesize=" + fileSnapshot.getLength() + ", lastModified=" + new DateTime(fileSnapshot.getLastModified()) + "), is (filesize=" + file.length() + ", lastModified=" + new DateTime(file.lastModified()) + ")");
                    handler.handle(file);
                    // Captured after handling; the new snapshot also restarts the 30-minute
                    // tracking clock.
                    final FileSnapshot newFileSnapshot = FileSnapshot.capture(file);
                    trackedFiles.put(file, newFileSnapshot);
                }
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
    }

    boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void trackFile(File file) {
        // Files already tracked are ignored, so repeated folder scans do not resubmit them.
        if (!trackedFiles.containsKey(file)) {
            Log.info("Found new file " + file);
            handler.handle(file);
            trackedFiles.put(file, FileSnapshot.capture(file));
        }
    }

}
