package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.ConfiguredPaths;
import com.ixmemex.evlador.services.Services;
import com.evlador.parser.logger.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Applies a change to the watched hand history folders.
 */
public final class HandHistoryFolders {

    private HandHistoryFolders() {
    }

    /**
     * Saves the given folders. When a folder watcher is available, the save runs on a
     * background thread while that watcher is paused; a failure there is logged.
     */
    public static void rescanFolders(Set<String> folders) {
        // Copied so later changes to the caller's set do not affect the save.
        Set<String> savedFolders = new LinkedHashSet<>(folders);
        Runnable rescan = () -> ConfiguredPaths.saveFolders(savedFolders);
        Services services = Services.getInstance();
        FileLoader loader = services != null && services.getLoader() != null ? services.getLoader().getLoader() : null;
        if (loader == null) {
            // With no loader the save runs synchronously, and any exception reaches the caller.
            rescan.run();
            return;
        }
        new Thread(() -> {
            try {
                runWithFolderLock(loader, rescan);
            } catch (RuntimeException e) {
                Log.error("Hand history folders saved but the rescan failed", e);
            }
        }, "Hand history folder change").start();
    }

    /**
     * Pauses the watcher, clears its queue, runs the given task, scans all folders again, and
     * always resumes the watcher afterwards.
     */
    static void runWithFolderLock(FolderWatcher watcher, Runnable rescan) {
        // The finally block resumes the watcher even if the save throws. If rescan throws,
        // the scan is skipped.
        watcher.setPaused(true);
        try {
            watcher.clearQueue();
            rescan.run();
            watcher.scanAllPaths();
        } finally {
            watcher.setPaused(false);
        }
    }

    interface FolderWatcher {
        void setPaused(boolean paused);

        void scanAllPaths();

        void clearQueue();
    }
}
