/*
 * Watches the audit folders under the user's AppData/Local with the standard NIO WatchService and
 * passes each modified .dat file to processPositionFile, running until interrupted, until a watch
 * key becomes invalid, or until an exception ends it.
 */
package com.ixmemex.evlador.positionfile.pokerstars;

import com.evlador.parser.logger.Log;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;
import static java.nio.file.StandardWatchEventKinds.OVERFLOW;

public class WindowsPokerStarsWatcher extends PokerStarsWatcher {

    public WindowsPokerStarsWatcher() {
        super(new File(System.getProperty("user.home") + "/AppData/Local"));
    }

    @Override
    public void run() {
        try {
            // Maps each watch key back to its folder, since event contexts are paths relative to
            // the registered directory.
            Map<WatchKey, Path> keys = new HashMap<>();
            WatchService watchService = FileSystems.getDefault().newWatchService();

            for (File auditFolder : getAuditFolders()) {
                Log.info("Watching folder for PokerStars seat position file: " + auditFolder);
                Path dir = auditFolder.toPath();
                WatchKey key = dir.register(watchService, ENTRY_MODIFY);
                keys.put(key, dir);
            }
            while (true) {
                final WatchKey watchKey;
                try {
                    // With no folders registered, take waits until the thread is interrupted.
                    watchKey = watchService.take();
                } catch (InterruptedException ignore) {
                    return;
                }
                List<WatchEvent<?>> events = watchKey.pollEvents();
                for (WatchEvent<?> evt : events) {
                    WatchEvent.Kind<?> kind = evt.kind();
                    // OVERFLOW means events were lost and carries no file, so it is skipped.
                    if (kind == OVERFLOW) continue;   // filter out OVERFLOW
                    else if (kind.equals(ENTRY_MODIFY)) {
                        Path appDir = keys.get(watchKey);
                        @SuppressWarnings("unchecked")
                        Path path = ((WatchEvent<Path>) evt).context();
                        // Resolving gives the full path, such as the Audit folder plus x.dat, so
                        // the file can be opened.
                        Path childPath = appDir.resolve(path);
                        File file = childPath.toFile();
                        if (file.getName().endsWith(".dat")) {
                            processPositionFile(file);
                        }
                    }
                }
                boolean valid = watchKey.reset();
                // A key turns invalid when its folder is deleted or the service closes; returning
                // then stops watching all folders.
                if (!valid) return;
            }
        } catch (Exception e) {
            Log.error("Error in PokerStars seat position file watcher", e);
        }
    }
}
