/*
 * Runs CompareToSelfDownloader.download and turns any Exception, including I/O errors and
 * interruption, into a warning, so the caller never sees the download fail.
 */
package com.ixmemex.evlador.comparetoself.statisticsreader;

import com.evlador.parser.logger.Log;

/**
 * Downloads the comparison statistics once, logging a failure instead of throwing it.
 */
public final class CompareToSelfDownloadTask {

    private CompareToSelfDownloadTask() {
    }

    public static void run() {
        try {
            CompareToSelfDownloader.getInstance().download();
        } catch (Exception e) {
            Log.warning("Unable to update statistics from server: " + e.getMessage());
        }
    }
}
