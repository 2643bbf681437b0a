/*
 * Queues a low-priority database job that records the given file through
 * HandHistoryFileStore.insertFile, and returns at once without waiting for it. The hand consumer
 * passed to execute is not used, and only errors raised while submitting the job are caught and
 * logged here.
 */
package com.ixmemex.evlador.importer;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.customformulas.HandHistoryFileStore;
import com.ixmemex.evlador.loader.HandConsumer;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Executors;

public class FileRemovalTask extends ImportTask {
    private final File file;

    public FileRemovalTask(final File file) {
        // A null file is rejected here with NullPointerException.
        this.file = Objects.requireNonNull(file);
    }

    @Override
    public void execute(final HandConsumer handConsumer) {

        try {
            DatabaseServer.getInstance().submitCallableWithPriority(
                    Executors.callable(() -> {
                        final HandHistoryFileStore store = new HandHistoryFileStore();
                        store.insertFile(file);
                    }), DatabaseTaskPriority.LOW);
        } catch (Exception e) {
            Log.error(e);
        }
    }
}
