/*
 * One shared instance records the absolute paths of unrecognised files so that each file produces
 * a single warning, even when several loader threads report it.
 */
package com.ixmemex.evlador.loader.unrecognised;

import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports hand history files whose poker network could not be recognised. Each file is reported
 * once; it is skipped by the loader.
 */
public final class UnrecognisedFileReporter {

    private static final UnrecognisedFileReporter instance = new UnrecognisedFileReporter();

    /**
     * A concurrent set keyed by absolute path, so the same file reached through different relative
     * paths counts once. Entries are never removed.
     */
    private final Set<String> reportedFiles = ConcurrentHashMap.newKeySet();

    private UnrecognisedFileReporter() {
    }

    public static UnrecognisedFileReporter getInstance() {
        return instance;
    }

    public void report(File file) {
        // add is true only for a path not seen before, so the warning appears once per path while
        // the program runs.
        if (reportedFiles.add(file.getAbsolutePath())) {
            Log.warning("Unrecognised hand history file, not imported: " + file.getAbsolutePath());
        }
    }
}
