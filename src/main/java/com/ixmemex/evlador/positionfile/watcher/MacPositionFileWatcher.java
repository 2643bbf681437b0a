/*
 * Watches the audit folders found under the user's Library/Application Support directory for file
 * changes on macOS, and passes each modified .dat file to the shared parseFile step. run registers
 * every folder with one WatchRegistry for modify events, then loops: take blocks for the next
 * batch, its events are filtered, and reset re-arms the batch.
 */
package com.ixmemex.evlador.positionfile.watcher;

import com.ixmemex.evlador.macwatchservice.EventKinds;
import com.ixmemex.evlador.macwatchservice.FolderWatch;
import com.ixmemex.evlador.macwatchservice.WatchBatch;
import com.ixmemex.evlador.macwatchservice.WatchEvent2;
import com.ixmemex.evlador.macwatchservice.WatchRegistry;
import com.evlador.parser.logger.Log;

import java.io.File;

public class MacPositionFileWatcher extends PokerStarsFileWatcher {

    public MacPositionFileWatcher() {
        super(new File(System.getProperty("user.home") + "/Library/Application Support"));
    }

    @Override
    public void run() {
        try {
            WatchRegistry queue = WatchRegistry.create();
            for (File auditFolder : getAuditFolders()) {
                Log.info("Watching folder for PokerStars seat positon file: " + auditFolder);
                FolderWatch registrar = new FolderWatch(auditFolder);
                registrar.register(queue, EventKinds.ENTRY_MODIFY);
            }
            while (true) {
                WatchBatch batch;
                try {
                    batch = queue.take();
                } catch (InterruptedException x) {
                    // An interrupt, such as the one sent when the service's executor is shut down,
                    // ends the watcher quietly instead of logging an error.
                    return;
                }
                for (WatchEvent2 event : batch.pollEvents()) {
                    WatchEvent2.Kind kind = event.kind();
                    if (kind == EventKinds.OVERFLOW) {
                        continue;
                    }
                    if (kind.equals(EventKinds.ENTRY_MODIFY)) {
                        // The context is used as a File as it stands, with no resolution against
                        // the watched folder.
                        File file = (File) event.context();
                        if (file.getName().endsWith(".dat")) {
                            parseFile(file);
                        }
                    }
                }
                // A false reset ends the single loop, and with it the watching of every registered
                // folder.
                if (!batch.reset()) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any other failure, including one during registration, is logged and ends the task.
            Log.error("Error in PokerStars seat position file watcher", e);
        }
    }

}
