/*
 * Queues a record of one hand history file for insertion on the database server at low priority,
 * and does not wait for it to run.
 */
package com.ixmemex.evlador.loadtask;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.HandHistoryFiles;
import com.ixmemex.evlador.loader.HandConsumer;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Executors;

public class FileImportTask extends LoadTask {

    private final File file;

    public FileImportTask(File file) {
        this.file = Objects.requireNonNull(file);
    }

    @Override
    public void load(HandConsumer handConsumer) {

        try {
            // No get() is called, so load returns before the record is written, and the catch only
            // sees failures raised by submit itself.
            DatabaseServer.getInstance().submit(Executors.callable(() -> {
                HandHistoryFiles handHistoryFiles = new HandHistoryFiles();
                handHistoryFiles.insertFileRecord(file);
            }), DatabaseTaskPriority.LOW);

        } catch (Exception e) {
            Log.error(e);
        }
    }
}
