/*
 * Walks a directory tree once, counting every non-directory entry and recording the newest
 * last-modified time in epoch milliseconds. scan may run only once per object, and the getters
 * throw until it has returned. An IOException anywhere stops the whole walk and is only logged, so
 * the results cover what was seen before it.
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

    /**
     * The root is listed at depth 0 and a subdirectory is entered only while depth + 1 < 5, so
     * directories down to four levels below the root are scanned and deeper ones are skipped.
     */
    private static final int MAX_DEPTH = 5;

    private final Path rootPath;
    private final AtomicBoolean scanStarted = new AtomicBoolean(false);
    private final AtomicBoolean scanFinished = new AtomicBoolean(false);
    private long fileCount = 0L;
    /**
     * Stays 0 when no file is found.
     */
    private long mostRecentlyModified = 0L;

    public DirectoryScanner(Path path) {
        rootPath = path;
    }

    public void scan() {
        // compareAndSet makes a second call throw even when two threads call scan at once.
        if (!scanStarted.compareAndSet(false, true)) {
            throw new RuntimeException("Scan already started; can't scan twice with the same object");
        }

        try {
            scanDirectory(rootPath, 0);
        } catch (IOException e) {
            String msg = "Error while scanning HH folder '" + rootPath + "' : " + e.getMessage();
            Log.error(msg);
        }
        // Set even after an IOException, so the getters then return partial results instead of
        // throwing.
        scanFinished.set(true);
    }

    private void scanDirectory(Path dir, int depth) throws IOException {
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path path : stream) {
                if (Files.isDirectory(path)) {
                    if (depth + 1 < MAX_DEPTH) {
                        scanDirectory(path, depth + 1);
                    }
                } else {
                    // Anything that is not a directory counts, including special files.
                    fileCount++;
                    FileTime lastModifiedTime = Files.getLastModifiedTime(path);
                    mostRecentlyModified = Math.max(mostRecentlyModified, lastModifiedTime.toMillis());
                }
            }
        }
    }

    public long getFileCount() {
        if (!scanFinished.get()) {
            throw new RuntimeException("Scan not finished; count not ready");
        }
        return fileCount;
    }

    public long getMostRecentlyModified() {
        if (!scanFinished.get()) {
            throw new RuntimeException("Scan not finished; mostRecentlyModified not ready");
        }
        return mostRecentlyModified;
    }
}
