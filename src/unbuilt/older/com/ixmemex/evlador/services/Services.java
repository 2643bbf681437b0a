/*
 * Singleton that builds the application's long-running services once and starts and stops them as
 * a group. Fields initialize in declaration order when the single instance is constructed. start
 * launches each service plus a new ChipTypeDetector, then sets RUNNING. stop shuts down the listed
 * services once and sets STOPPED. A shared bounded cache is also handed out through getCache.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.RecentTableTracker;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.diagnostics.DiagnosticsService;
import com.ixmemex.evlador.gui.StatsUpdateNotifier;
import com.ixmemex.evlador.hud.HudService;
import com.ixmemex.evlador.loader.DataLoaderService;
import com.ixmemex.evlador.loader.FileArchiver;
import com.ixmemex.evlador.positionfile.watcher.PositionFileWatcherService;
import com.ixmemex.evlador.positionfile.wpn.WPNPositionFileController;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.evlador.parser.logger.Log;

public class Services {

    private final DatabaseServer database = DatabaseServer.getInstance();
    private final DataLoaderService loader = new DataLoaderService();
    /**
     * Depends on loader being initialized on the line above, since its loader's update listeners
     * are passed in.
     */
    private final StatsUpdateNotifier gui = new StatsUpdateNotifier(loader.getLoader().getUpdateListeners());
    private final DiagnosticsService diagnostics = new DiagnosticsService();
    private final PositionFileWatcherService positionFileCache = new PositionFileWatcherService();
    private final WPNPositionFileController wpnPositionFiles = new WPNPositionFileController();
    private final RecentTableTracker chipTypeDetector = new RecentTableTracker();
    private final Cache<Object, Object> cache;
    /**
     * Static, so the single instance is built during class initialization and getInstance returns
     * the same object every time.
     */
    private static final Services instance = new Services();
    private ServicesState state = ServicesState.NOT_STARTED;
    private final HudService hud = new HudService();

    private Services() {
        // Holds at most 10000 entries; beyond that Guava evicts entries.
        cache = CacheBuilder
                .newBuilder()
                .maximumSize(10000)
                .build();
    }

    public static Services getInstance() {
        return instance;
    }

    public DataLoaderService getLoader() {
        return loader;
    }

    public DatabaseServer getDatabase() {
        return database;
    }

    public StatsUpdateNotifier getGui() {
        return gui;
    }

    public DiagnosticsService getDiagnostics() {
        return diagnostics;
    }

    public RecentTableTracker getChipTypeDetector() {
        return chipTypeDetector;
    }

    public PositionFileWatcherService getPositionFileCache() {
        return positionFileCache;
    }

    public WPNPositionFileController getWpnPositionFiles() {
        return wpnPositionFiles;
    }

    /**
     * Synchronized with stop, so the two never interleave. Services start in the listed order, and
     * the state becomes RUNNING only after all start calls return.
     */
    public synchronized void start() {
        gui.start();
        loader.start();
        diagnostics.start();
        positionFileCache.start();
        wpnPositionFiles.start();
        // Created and started here without being kept in a field.
        new ChipTypeDetector().start();
        hud.start();
        FileArchiver.getInstance().start();
        state = ServicesState.RUNNING;
    }

    public synchronized void stop() {
        // Any state but STOPPED runs the shutdown, including NOT_STARTED, and a second call does
        // nothing. Services stop in a different order from start, beginning with the loader.
        if (state != ServicesState.STOPPED) {
            Log.info("Services.stopAllServices");
            loader.stop();
            hud.stop();
            diagnostics.stop();
            gui.stop();
            positionFileCache.stop();
            wpnPositionFiles.stop();
            FileArchiver.getInstance().stop();
            state = ServicesState.STOPPED;
            Log.info("Completed stopping all services");
        }
    }

    public Cache<Object, Object> getCache() {
        return cache;
    }

}
