/*
 * Runs the same watch loop as the WatchService variant, but on the project's watchservice package.
 * Each audit folder is registered for modify events on one shared queue. Batches are then taken,
 * and each modified .osf file goes to handlePositionFile.
 */
package com.ixmemex.evlador.positionfile.wpn;

import com.ixmemex.evlador.watchservice.AuditFolderRegistrar;
import com.ixmemex.evlador.watchservice.FileWatchEvent;
import com.ixmemex.evlador.watchservice.WatchBatch;
import com.ixmemex.evlador.watchservice.WatchEventKind;
import com.ixmemex.evlador.watchservice.WatchQueue;
import com.evlador.parser.logger.Log;

import java.io.File;

public class WPNMacFileWatcherTask extends WPNFileWatcherTask {

    @Override
    public void run() {
        try {
            WatchQueue queue = WatchQueue.create();
            for (File auditFolder : getAuditFolders()) {
                Log.info("Watching folder for WPN seat position file: " + auditFolder);
                AuditFolderRegistrar auditFolderRegistrator = new AuditFolderRegistrar(auditFolder);
                auditFolderRegistrator.register(queue, WatchEventKind.MODIFY);
            }
            while (true) {
                final WatchBatch batch;

                try {
                    // An interrupt from the executor's shutdownNow ends the task.
                    batch = queue.take();
                } catch (InterruptedException e) {
                    return;
                }

                for (final FileWatchEvent<?> event : batch.pollEvents()) {
                    final FileWatchEvent.Kind<?> kind = event.kind();

                    if (kind == WatchEventKind.OVERFLOW) {
                        continue;
                    } else if (kind.equals(WatchEventKind.MODIFY)) {
                        // The event context is cast directly to File, without being resolved
                        // against a folder as the other variant does.
                        File auditFile = (File) event.context();
                        if (auditFile.getName().endsWith(".osf")) {
                            handlePositionFile(auditFile);
                        }
                    }
                }

                // A failed reset ends the loop for every folder.
                if (!batch.reset()) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.error("Error in WPN seat position file watcher", e);
        }
    }
}
