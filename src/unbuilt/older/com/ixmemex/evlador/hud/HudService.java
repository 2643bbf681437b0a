/*
 * Runs the HUD refresh loop on one scheduled background thread. start schedules a task that reads
 * the current window set and hands it to the HUD controller; stop shuts the scheduler down and
 * disposes every HUD.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.util.ThreadFactories;
import com.evlador.parser.logger.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HudService {
    private static final long refreshIntervalMillis = 300;
    private final HudWindowSelector windowSource = new HudWindowSelector();
    private final ScheduledExecutorService scheduler;

    public HudService() {
        scheduler = Executors.newSingleThreadScheduledExecutor(ThreadFactories.create("HUD Service"));
    }

    public synchronized void start() {
        Log.info("Starting HUD service");

        // Exceptions are caught and logged because one escaping a scheduleWithFixedDelay task
        // would cancel all later runs.
        final Runnable runnable = () -> {
            try {
                final WindowSet windows = windowSource.getWindowSet();
                HudController.getInstance().refresh(windows);
            }
            catch (Exception e) {
                Log.error("Error handling windows in HUD", e);
            }
        };
        // The first run is immediate; each later run starts 300 ms after the previous one ends, so
        // refreshes never overlap.
        scheduler.scheduleWithFixedDelay(runnable, 0, refreshIntervalMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        // After shutdown the executor cannot be reused, so calling start again is rejected.
        scheduler.shutdown();
        HudController.getInstance().disposeAll();
    }

    public static void main(String[] args) {
        Services.getInstance().start();
    }
}
