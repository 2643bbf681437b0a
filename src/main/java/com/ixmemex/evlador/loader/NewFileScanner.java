/*
 * Scan job that, each time it runs, walks the allowed hand history folders, plus the summaries
 * directory on macOS. It passes each hand history file modified in the last 60 minutes to a
 * FileHandler2. It skips ignored directory names and .DS_Store. Two caches persist across runs:
 * one records whether a path is a directory, the other holds files older than 30 days, which are
 * never reported again. While paused, run returns at once.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.HandHistoryFolders;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.StopWatch;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.SystemUtils;
import org.joda.time.DateTime;

public class NewFileScanner implements Runnable {

    private final FileHandler2 handler;
    private static final int maxAgeMinutes = 60;

    /**
     * Atomic so that a setPaused call from another thread is seen by the next run.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);

    public NewFileScanner(FileHandler2 handler) {
        this.handler = handler;
    }

    private void scanFolders(DateTime lookbackPoint, FileHandler2 fileHandler) {
        for (final String scanFolder : getScanFolders()) {
            try {
                File scanDir = new File(scanFolder);
                if (scanDir.exists()) {
                    scanFolder(scanDir, lookbackPoint, 0, fileHandler);
                }
            } catch (Exception e) {
                Log.error("Unable to scan folder " + scanFolder);
                Log.error(e);
            }
        }
    }

    private void scanFolder(File folder, DateTime lookbackPoint, int level, FileHandler2 fileHandler) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                if (isDirectory(file)) {
                    // Roots are level 0, so folders down to level 6 are listed, but recursion
                    // stops there.
                    if ((level <= 5) && !FileLoader.IGNORED_DIRECTORIES.contains(file.getName())) {
                        scanFolder(file, lookbackPoint, level + 1, fileHandler);
                    }
                } else {
                    if (!isIgnoredFile(file) && hasHandHistoryExtension(file)) {
                        if (isNewer(lookbackPoint, file)) {
                            fileHandler.handle(file);
                        }
                    }
                }
            } catch (Exception e) {
                Log.error("Error handling file: " + file);
                Log.error(e);
            }
        }
    }

    private boolean isIgnoredFile(File file) {
        return file.getName().equals(".DS_Store");
    }

    private boolean hasHandHistoryExtension(File file) {
        String extension = Files.getFileExtension(file.getName());
        // Any extension longer than five characters is accepted without checking the list, e.g.
        // "summary" passes while "txt" must be listed. A name without a dot gives an empty
        // extension.
        if (extension.length() > 5) {
            return true;
        }
        return FileLoader.SUPPORTED_EXTENSIONS.contains(extension.toLowerCase());
    }

    private boolean isNewer(DateTime lookbackPoint, File file) {
        // Once a file is found to be older than 30 days, it stays skipped for the life of this
        // scanner, even if it is modified later.
        if (oldFiles.contains(file)) {
            return false;
        }

        final long lastModified = file.lastModified();
        if (lastModified < DateTime.now().minusDays(30).getMillis()) {
            oldFiles.add(file);
        }
        // For example, a run at 12:00 looks back to 11:00, so a file modified at 11:30 is handled;
        // a missing file reports 0 and never is.
        return lastModified > lookbackPoint.getMillis();
    }

    private final Map<File, Boolean> directoryCache = new HashMap<>();
    private final Set<File> oldFiles = new HashSet<>();

    /**
     * Each path's directory status is read once and cached for the scanner's lifetime.
     */
    private boolean isDirectory(File file) {
        if (directoryCache.containsKey(file)) {
            return directoryCache.get(file);
        }
        boolean directory = file.isDirectory();
        directoryCache.put(file, directory);
        return directory;
    }

    private List<String> getScanFolders() {
        final List<String> folders = Lists.newArrayList(HandHistoryFolders.getAllowedHandHistoryFolders());
        if (SystemUtils.IS_OS_MAC) {
            folders.add(AppSettings.SUMMARIES_DIR);
        }
        return folders;
    }

    @Override
    public void run() {
        if (paused.get()) {
            return;
        }
        try {
            final StopWatch watch = StopWatch.start();
            // The window is recomputed on each run, so a file modified within the last hour
            // reaches the handler on every run until it ages out.
            scanFolders(new DateTime().minusMinutes(maxAgeMinutes), handler);
            long timeInMillis = watch.stop().getElapsedMillis();
            if (timeInMillis > 100) {
                Log.info(MessageFormat.format("Scanner for new files took {0} ms", timeInMillis));
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    public void setPaused(boolean paused) {
        this.paused.set(paused);
    }
}
