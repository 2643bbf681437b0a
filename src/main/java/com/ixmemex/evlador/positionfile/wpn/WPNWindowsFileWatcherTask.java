/*
 * Watches each audit folder with the JDK WatchService for modify events and passes each changed
 * .osf file to handlePositionFile. Folders are registered once at start. The loop then blocks on
 * take until an event arrives, an interrupt ends it, or a key becomes invalid.
 */
package com.ixmemex.evlador.positionfile.wpn;

import com.evlador.parser.logger.Log;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.Map;

public class WPNWindowsFileWatcherTask extends WPNFileWatcherTask {

    @Override
    public void run() {
        try {
            // Event contexts are paths relative to the registered folder, so each key maps back to
            // its folder for resolving.
            Map<WatchKey, Path> watchKeys = new HashMap<>();
            WatchService watchService = FileSystems.getDefault().newWatchService();

            for (File auditFolder : getAuditFolders()) {
                Log.info("Watching folder for WPN seat position file: " + auditFolder);
                Path auditFolderPath = auditFolder.toPath();


                WatchKey watchKey = auditFolderPath.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);
                watchKeys.put(watchKey, auditFolderPath);
            }

            WatchKey key;
            while (true) {
                try {
                    key = watchService.take();
                } catch (InterruptedException e) {
                    // An interrupt, as sent by the executor's shutdownNow, ends the watcher
                    // quietly.
                    return;
                }

                for (WatchEvent<?> event : key.pollEvents()) {
                    WatchEvent.Kind<?> kind = event.kind();

                    // OVERFLOW means events were lost; it names no file, so it is skipped.
                    if (kind == StandardWatchEventKinds.OVERFLOW) {
                        continue;
                    } else if (kind.equals(StandardWatchEventKinds.ENTRY_MODIFY)) {
                        WatchEvent<Path> watchEvent = (WatchEvent<Path>) event;
                        File auditFile = watchKeys.get(key).resolve(watchEvent.context()).toFile();
                        if (auditFile.getName().endsWith(".osf")) {
                            handlePositionFile(auditFile);
                        }
                    }
                }

                // reset re-arms the key for further events. If it fails because its folder is no
                // longer valid, the loop ends for all folders.
                if (!key.reset()) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.error("Error in WPN seat position file watcher", e);
        }
    }
}
