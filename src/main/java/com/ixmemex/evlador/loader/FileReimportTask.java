/*
 * Asks a HandHistoryFileStore to delete the file, then puts the same file on the shared blocking
 * queue so it is read again.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.database.customformulas.HandHistoryFileStore;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.concurrent.BlockingQueue;

public class FileReimportTask implements Runnable {

    private final File file;
    private final BlockingQueue<File> queue;

    public FileReimportTask(File file, BlockingQueue<File> queue) {
        this.file = file;
        this.queue = queue;
    }

    @Override
    public void run() {
        final HandHistoryFileStore handHistoryFileStore = new HandHistoryFileStore();
        handHistoryFileStore.deleteFile(file);
        try {
            // The put can wait while a bounded queue is full; any exception here, including
            // interruption, is only logged.
            queue.put(file);
        } catch (Exception e) {
            Log.error("Hand history file remove error", e);
        }
    }
}
