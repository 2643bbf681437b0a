/*
 * Owns the application's background services as one eagerly built singleton and starts and stops
 * them together. Fields are created in declaration order when the class loads, and the display
 * takes its settings from the loader's context. A size-bounded cache is shared through getCache.
 * startServices and stopServices are synchronized and record a ServicesState, which stopServices
 * checks so that a second stop with no start in between does nothing.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.AppCounters;
import com.ixmemex.evlador.compliance.Watchtower;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.diagnostics.DiagnosticsMonitor;
import com.ixmemex.evlador.gui.DisplayService;
import com.ixmemex.evlador.hud.HudService;
import com.ixmemex.evlador.loader.FileArchiver;
import com.ixmemex.evlador.loader.HandLoader;
import com.ixmemex.evlador.positionfile.common.PositionFileWatcher;
import com.ixmemex.evlador.positionfile.wpn.WPNPositionFileController;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.evlador.parser.logger.Log;

/**
 * Singleton facade for all background services.
 */
public class ServicesManager {

    /**
     * The same object that DatabaseServer.getInstance() returns. Nothing in this class starts or
     * stops it.
     */
    private final DatabaseServer database = DatabaseServer.getInstance();
    private final HandLoader loader = new HandLoader();
    /**
     * Must stay below loader, because field initializers run in declaration order and this one
     * reads the loader's context.
     */
    private final DisplayService display = new DisplayService(loader.getContext().getDisplaySettings());
    private final DiagnosticsMonitor diagnostics = new DiagnosticsMonitor();
    private final PositionFileWatcher positionFileStore = new PositionFileWatcher();
    private final WPNPositionFileController wpnPositionFiles = new WPNPositionFileController();
    private final AppCounters counters = new AppCounters();
    private final Cache<Object, Object> cache;

    /**
     * Built when the class initializes, which runs the constructor and, before its body, every
     * instance field initializer above.
     */
    private static final ServicesManager INSTANCE = new ServicesManager();

    private ServicesState state = ServicesState.NOT_STARTED;

    private final HudService hudState;
    private final Watchtower compliance;

    private ServicesManager() {
        this.hudState = new HudService();
        this.compliance = Watchtower.create();

        CacheBuilder<Object, Object> cacheBuilder = CacheBuilder.newBuilder();
        // Caps the cache at 20000 entries. Guava evicts entries as it nears that size.
        cacheBuilder.maximumSize(20000);
        this.cache = cacheBuilder.build();
    }

    public static ServicesManager getInstance() {
        return INSTANCE;
    }

    public HandLoader getLoader() {
        return loader;
    }

    public DatabaseServer getDatabase() {
        return database;
    }

    public DisplayService getDisplay() {
        return display;
    }

    public DiagnosticsMonitor getDiagnostics() {
        return diagnostics;
    }

    public AppCounters getCounters() {
        return counters;
    }

    public PositionFileWatcher getPositionFileStore() {
        return positionFileStore;
    }

    public WPNPositionFileController getWpnPositionFiles() {
        return wpnPositionFiles;
    }

    /**
     * Starts compliance first and the file archiver last, then marks RUNNING. There is no state
     * check here, so a repeat call invokes every start method again and builds another chip type
     * detector.
     */
    public synchronized void startServices() {
        compliance.start();
        display.start();
        loader.start();
        diagnostics.start();
        positionFileStore.start();
        wpnPositionFiles.start();
        new ChipTypeDetectionService().start();
        hudState.start();
        FileArchiver.getInstance().start();
        state = ServicesState.RUNNING;
    }

    public synchronized void stopServices() {
        // Skips all work once STOPPED. From NOT_STARTED or RUNNING, it still calls each stop
        // method.
        if (state != ServicesState.STOPPED) {
            Log.info("Services.stopAllServices");

            // Stops in a different order from startup. The chip type detector is not held in a
            // field, so nothing here stops it.
            compliance.stop();
            loader.stop();
            hudState.stop();
            diagnostics.stop();
            display.stop();
            positionFileStore.stop();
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
