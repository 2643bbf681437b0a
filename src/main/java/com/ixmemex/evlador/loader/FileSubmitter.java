/*
 * Runnable that calls HandHistoryFileStore.deleteFile for one file and then puts that same file on
 * a shared queue.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.database.customformulas.HandHistoryFileStore;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.concurrent.BlockingQueue;

public class FileSubmitter implements Runnable {

    private final BlockingQueue<File> queue;
    private final File file;

    public FileSubmitter(File file, BlockingQueue<File> queue) {
        this.file = file;
        this.queue = queue;
    }

    @Override
    public void run() {
        new HandHistoryFileStore().deleteFile(file);
        try {
            // Runs after deleteFile; put waits while the queue is full, and any failure, including
            // interruption, is only logged.
            queue.put(file);
        } catch (Exception e) {
            Log.error("File queue submitter error", e);
        }
    }

}
