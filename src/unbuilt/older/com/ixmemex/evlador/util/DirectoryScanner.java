/*
 * Walks a folder tree once to count its regular files and to find the newest modification time
 * among them. The scanner is single-use: scan may run only once per object, and both getters throw
 * until scan has returned. The walk runs on the caller's thread.
 */
package com.ixmemex.evlador.util;

import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.atomic.AtomicBoolean;

public class DirectoryScanner {

    private static final int MAX_DEPTH = 5; // directories are scanned at depths 0 to 4 only

    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean finished = new AtomicBoolean(false);

    private long fileCount = 0;
    private long mostRecentModified = 0;
    private final Path root;

    public DirectoryScanner(Path root) {
        this.root = root;
    }

    public void scan() {
        // The compare-and-set lets exactly one scan call proceed, even when two threads race.
        if (!started.compareAndSet(false, true)) {
            throw new RuntimeException("Scan already started; can't scan twice with the same object");
        }

        try {
            scanDirectory(root, 0);
        } catch (IOException e) {
            Log.error("Error while scanning HH folder '" + root + "' : " + e.getMessage());
        }
        // The scan is marked finished even after an I/O error, so the getters then return the
        // partial totals gathered before the error.
        finished.set(true);
    }

    private void scanDirectory(Path dir, int depth) throws IOException {
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path entry : stream) {
                if (Files.isDirectory(entry)) {
                    // Subdirectories are entered only while the child depth stays below MAX_DEPTH,
                    // and files inside a skipped folder are not counted.
                    if (depth + 1 < MAX_DEPTH) {
                        scanDirectory(entry, depth + 1);
                    }
                } else {
                    fileCount += 1;
                    FileTime fileTime = Files.getLastModifiedTime(entry);
                    // Stays 0 when no file was seen.
                    mostRecentModified = Math.max(mostRecentModified, fileTime.toMillis());
                }
            }
        }
    }

    public long getFileCount() {
        if (!finished.get()) {
            throw new RuntimeException("Scan not finished; count not ready");
        }
        return fileCount;
    }

    public long getMostRecentlyModified() {
        if (!finished.get()) {
            throw new RuntimeException("Scan not finished; mostRecentlyModified not ready");
        }
        return mostRecentModified;
    }
}
