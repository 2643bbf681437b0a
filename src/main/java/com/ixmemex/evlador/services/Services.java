/*
 * Holds one instance of each background service of the application and starts and stops them
 * together. The singleton builds every service when the class loads, in field order, and the
 * getters hand out those shared instances, including a bounded cache of untyped keys and values.
 * Start and stop are synchronized on the singleton, and the state field records whether a stop has
 * already completed, so a repeated stop call does nothing.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.RecentTableActivityCache;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.diagnostics.Diagnostics;
import com.ixmemex.evlador.gui.DatabaseUpdateNotifier;
import com.ixmemex.evlador.hud.HudService;
import com.ixmemex.evlador.loader.DataLoadService;
import com.ixmemex.evlador.loader.FileArchiver;
import com.ixmemex.evlador.positionfile.pokerstars.PositionWatchManager;
import com.ixmemex.evlador.positionfile.wpn.WPNPositionFileController;
import com.ixmemex.evlador.compliance.Watchtower;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.evlador.parser.logger.Log;

public class Services {

    private final DatabaseServer          database           = DatabaseServer.getInstance();

    private final DataLoadService loader   = new DataLoadService();
    /**
     * The notifier is built from the loader's consumer task, so the loader field must stay
     * declared above this one; instance field initializers run top to bottom.
     */
    private final DatabaseUpdateNotifier  gui                = new DatabaseUpdateNotifier(loader.getLoader().getConsumerTask());
    private final Diagnostics          diagnostics        = new Diagnostics();
    private final PositionWatchManager     positionFileCache  = new PositionWatchManager();
    private final WPNPositionFileController wpnPositionFile    = new WPNPositionFileController();
    private final RecentTableActivityCache appRegistry        = new RecentTableActivityCache();
    /**
     * Guava evicts entries once more than 20000 are held; keys and values are plain Object, so
     * readers must cast what they get back.
     */
    private final Cache<Object, Object>   cache              = CacheBuilder.newBuilder().maximumSize(20000).build();

    private static final Services INSTANCE = new Services();
    private       ServicesState  state  = ServicesState.NOT_STARTED;

    private final HudService hud = new HudService();
    private final Watchtower statsCollector = Watchtower.create();

    private Services() {
    }

    public static Services getInstance() {
        return INSTANCE;
    }

    public DataLoadService getLoader() {
        return loader;
    }

    public DatabaseServer getDatabase() {
        return database;
    }

    public DatabaseUpdateNotifier getGui() {
        return gui;
    }

    public Diagnostics getDiagnostics() {
        return diagnostics;
    }

    public RecentTableActivityCache getAppRegistry() {
        return appRegistry;
    }

    public PositionWatchManager getPositionFileCache() {
        return positionFileCache;
    }

    public WPNPositionFileController getWpnPositionFile() {
        return wpnPositionFile;
    }

    public Cache<Object, Object> getCache() {
        return cache;
    }

    public synchronized void startAllServices() {
        statsCollector.start();
        gui.start();
        loader.start();
        diagnostics.start();
        positionFileCache.start();
        wpnPositionFile.start();

        new ChipTypeDetectorService().start();
        hud.start();
        FileArchiver.getInstance().start();
        // The state becomes RUNNING only after every start call above has returned; if one throws,
        // the state stays as it was.
        state = ServicesState.RUNNING;
    }

    public synchronized void stopAllServices() {
        // Both NOT_STARTED and RUNNING pass this check, so stopping runs even when the services
        // were never started; only a second call after a completed stop is skipped.
        if (state != ServicesState.STOPPED) {
            Log.info("Services.stopAllServices");
            statsCollector.stop();
            loader.stop();
            hud.stop();
            diagnostics.stop();
            gui.stop();
            positionFileCache.stop();
            wpnPositionFile.stop();
            FileArchiver.getInstance().stop();
            state = ServicesState.STOPPED;
            Log.info("Completed stopping all services");
        }
    }
}
