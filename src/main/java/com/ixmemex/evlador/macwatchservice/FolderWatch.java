/*
 * Holds one folder and registers it for the chosen change kinds. Its own kinds are translated into
 * the standard WatchEvent kinds, and the resulting key is recorded in the registry together with
 * the folder.
 */
package com.ixmemex.evlador.macwatchservice;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;

/**
 * A folder to watch.
 */
public final class FolderWatch {

    private final File folder;

    public FolderWatch(File folder) {
        this.folder = folder;
    }

    public void register(WatchRegistry registry, WatchEvent2.Kind<?>... kinds) throws IOException {
        WatchEvent.Kind<?>[] watched = new WatchEvent.Kind<?>[kinds.length];
        for (int i = 0; i < kinds.length; i++) {
            // The kinds are matched by identity. Anything other than the create and modify
            // constants becomes the standard OVERFLOW, which the watch service delivers whether or
            // not it is registered.
            watched[i] = kinds[i] == EventKinds.ENTRY_CREATE ? StandardWatchEventKinds.ENTRY_CREATE
                    : kinds[i] == EventKinds.ENTRY_MODIFY ? StandardWatchEventKinds.ENTRY_MODIFY
                    : StandardWatchEventKinds.OVERFLOW;
        }
        WatchKey key = folder.toPath().register(registry.getWatchService(), watched);
        // Recording the folder lets WatchBatch turn each event's relative name into a full File.
        registry.add(key, folder);
    }
}
