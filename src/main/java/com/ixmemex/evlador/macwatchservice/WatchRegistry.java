/*
 * Owns one WatchService and a map from watch key to folder. FolderWatch.register fills the map,
 * and take turns the next signalled key back into a WatchBatch for its folder.
 */
package com.ixmemex.evlador.macwatchservice;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects the changes of the folders registered with it, one batch per folder.
 */
public final class WatchRegistry {

    private final WatchService watchService;
    /**
     * A concurrent map, so folders can be registered while another thread is blocked in take.
     */
    private final Map<WatchKey, File> folders = new ConcurrentHashMap<>();

    private WatchRegistry() throws IOException {
        watchService = FileSystems.getDefault().newWatchService();
    }

    public static WatchRegistry create() throws IOException {
        return new WatchRegistry();
    }

    /**
     * Does exactly what create does; each call opens a new WatchService.
     */
    public static WatchRegistry newInstance() throws IOException {
        return create();
    }

    WatchService getWatchService() {
        return watchService;
    }

    void add(WatchKey key, File folder) {
        folders.put(key, folder);
    }

    /**
     * Blocks until a registered folder has changes.
     */
    public WatchBatch take() throws InterruptedException {
        WatchKey key = watchService.take();
        // The folder is null for a key that was not added through FolderWatch.register.
        return new WatchBatch(key, folders.get(key));
    }
}
