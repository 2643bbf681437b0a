/*
 * Runs one seat-position watcher task on its own single-thread executor, picking the macOS task or
 * the WatchService-based task from the OS flag. start creates and submits the task,
 * getWatchingTask exposes it, and stop interrupts it through shutdownNow.
 */
package com.ixmemex.evlador.positionfile.wpn;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.positionfile.PositionInfo;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;
import com.evlador.parser.util.SystemUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WPNPositionFileController {

    /**
     * A single thread, so at most one watcher runs at a time, and shutdownNow interrupts that one.
     */
    private final ExecutorService fileWatcher = Executors.newSingleThreadExecutor(ThreadFactories.create("WPN Seat Position File Watcher"));

    /**
     * Null until start has been called.
     */
    private WPNFileWatcherTask watchingTask;

    public void start() {
        watchingTask = SystemUtils.IS_OS_MAC ? new WPNMacFileWatcherTask() : new WPNWindowsFileWatcherTask();
        fileWatcher.submit(watchingTask);
    }

    public WPNFileWatcherTask getWatchingTask() {
        return watchingTask;
    }

    public void stop() {
        // Both task variants return when their blocking take is interrupted, which is how this
        // ends the watch loop.
        fileWatcher.shutdownNow();
    }

    /**
     * Manual run: prints each PositionInfo posted to the bus until a byte arrives on standard
     * input, then stops the watcher and shuts down the bus.
     */
    public static void main(String[] args) throws IOException {

        AppEventBus.getInstance().register(new Object() {
            @Subscribe
            public void handlePositionInfo(PositionInfo info) {
                System.out.println("info = " + info);
            }
        });

        WPNPositionFileController controller = new WPNPositionFileController();
        controller.start();

        System.in.read();

        Log.info("Shutting down");

        Log.info("Finished");
        controller.stop();
        AppEventBus.getInstance().shutdown();
    }
}
