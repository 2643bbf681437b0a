/*
 * Wraps the standard WatchKey of one folder. It turns that key's raw events into WatchEvent2
 * values with full File contexts, and passes reset through so the key can be queued again.
 */
package com.ixmemex.evlador.macwatchservice;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.util.ArrayList;
import java.util.List;

/**
 * The changes of one watched folder since it was last reset.
 */
public final class WatchBatch {

    private final WatchKey key;
    private final File folder;

    WatchBatch(WatchKey key, File folder) {
        this.key = key;
        this.folder = folder;
    }

    /**
     * Each event's context is the changed file in the watched folder.
     */
    public List<WatchEvent2<?>> pollEvents() {
        List<WatchEvent2<?>> events = new ArrayList<>();
        // key.pollEvents takes every pending event, so a second call before new changes returns an
        // empty list.
        for (WatchEvent<?> event : key.pollEvents()) {
            if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                events.add(new WatchEvent2<>(EventKinds.OVERFLOW, null));
            } else {
                // The context is a name relative to the watched folder; "a.txt" in folder /h
                // becomes /h/a.txt.
                File file = new File(folder, ((Path) event.context()).toString());
                // Every kind that is not create is reported as modify; FolderWatch registers only
                // create and modify.
                events.add(new WatchEvent2<>(event.kind() == StandardWatchEventKinds.ENTRY_CREATE ? EventKinds.ENTRY_CREATE : EventKinds.ENTRY_MODIFY, file));
            }
        }
        return events;
    }

    /**
     * False once the folder can no longer be watched.
     */
    public boolean reset() {
        // Until reset is called the key is not queued again, so take never returns this folder's
        // later changes.
        return key.reset();
    }
}
