/*
 * Watches the audit folders under the user's Library/Application Support through the
 * macwatchservice registry and passes each modified .dat file to processPositionFile, until
 * interrupted or a batch reset fails.
 */
package com.ixmemex.evlador.positionfile.pokerstars;

import com.ixmemex.evlador.macwatchservice.EventKinds;
import com.ixmemex.evlador.macwatchservice.FolderWatch;
import com.ixmemex.evlador.macwatchservice.WatchBatch;
import com.ixmemex.evlador.macwatchservice.WatchEvent2;
import com.ixmemex.evlador.macwatchservice.WatchRegistry;
import com.evlador.parser.logger.Log;

import java.io.File;

public class MacPokerStarsWatcher extends PokerStarsWatcher {

    public MacPokerStarsWatcher() {
        super(new File(System.getProperty("user.home") + "/Library/Application Support"));
    }

    @Override
    public void run() {
        try {
            WatchRegistry registry = WatchRegistry.create();

            for (File auditFolder : getAuditFolders()) {
                Log.info("Watching folder for PokerStars seat positon file: " + auditFolder);
                FolderWatch fw = new FolderWatch(auditFolder);
                fw.register(registry, EventKinds.ENTRY_MODIFY);
            }
            while (true) {
                WatchBatch wb;
                try {
                    // An interrupt, such as the one from the manager's shutdownNow, ends the watch
                    // quietly.
                    wb = registry.take();
                } catch (InterruptedException ignore) {
                    return;
                }
                for (WatchEvent2 evt : wb.pollEvents()) {
                    WatchEvent2.Kind kind = evt.kind();
                    if (kind == EventKinds.OVERFLOW) continue;   // filter out OVERFLOW
                    else if (kind.equals(EventKinds.ENTRY_MODIFY)) {
                        // The event context is used as the File itself, with no resolving against
                        // the watched folder.
                        File file = (File) evt.context();
                        if (file.getName().endsWith(".dat")) {
                            processPositionFile(file);
                        }
                    }
                }
                // A failed reset stops watching every folder, not only the one in this batch.
                if (!wb.reset()) return;
            }
        } catch (Exception e) {
            // Any other exception is logged and ends run.
            Log.error("Error in PokerStars seat position file watcher", e);
        }
    }
}
