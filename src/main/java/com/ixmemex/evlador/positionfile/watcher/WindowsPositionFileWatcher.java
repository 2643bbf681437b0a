/*
 * Watches the audit folders found under the user's AppData/Local directory with the standard
 * java.nio WatchService, and passes each modified .dat file to parseFile. One service serves all
 * folders. keyMap links each WatchKey back to the folder it was registered for, because events
 * carry only a path relative to that folder.
 */
package com.ixmemex.evlador.positionfile.watcher;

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

/**
 * @noinspection NioFileDescriptorLeak
 */
public class WindowsPositionFileWatcher extends PokerStarsFileWatcher {

    public WindowsPositionFileWatcher() {
        super(new File(System.getProperty("user.home") + "/AppData/Local"));
    }

    @Override
    public void run() {
        try {
            Map<WatchKey, Path> keyMap = new HashMap<>();
            WatchService watchService = FileSystems.getDefault().newWatchService();
            for (File auditFolder : getAuditFolders()) {
                Log.info("Watching folder for PokerStars seat position file: " + auditFolder);
                Path auditPathToWatch = auditFolder.toPath();
                WatchKey key = auditPathToWatch.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);
                keyMap.put(key, auditPathToWatch); // so we can correctly resolve relative path out of the watch event
            }
            while (true) {
                WatchKey key;
                try {
                    // Blocks until any registered folder has pending events. An interrupt, such as
                    // the one from the executor's shutdownNow, returns from run.
                    key = watchService.take();
                } catch (InterruptedException x) {
                    return;
                }
                for (WatchEvent<?> event : key.pollEvents()) {
                    WatchEvent.Kind<?> kind = event.kind();
                    // OVERFLOW reports lost events and names no file, so it is skipped.
                    if (kind == StandardWatchEventKinds.OVERFLOW) {
                        continue;
                    }
                    if (kind.equals(StandardWatchEventKinds.ENTRY_MODIFY)) {
                        // A context of pos.dat on the key registered for folder F resolves to
                        // F/pos.dat.
                        Path path = keyMap.get(key).resolve((Path) event.context());
                        File file = path.toFile();
                        if (file.getName().endsWith(".dat")) {
                            parseFile(file);
                        }
                    }
                }
                // reset must be called after each batch for the key to report further events. It
                // returns false once the key is no longer valid, for example when its folder is
                // deleted, and that ends watching of every folder.
                boolean valid = key.reset();
                if (!valid) {
                    break;
                }
            }
        } catch (Exception e) {
            // Registration and IO failures are logged, and then the task ends.
            Log.error("Error in PokerStars seat position file watcher", e);
        }
    }

}
