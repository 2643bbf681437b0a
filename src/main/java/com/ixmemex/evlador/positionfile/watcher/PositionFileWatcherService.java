/*
 * Starts the seat position watcher for the current operating system on its own named single
 * thread, and stops it by shutting that executor down. main runs the service from the console and
 * prints every PositionInfo posted to the bus until standard input yields a byte or ends.
 */
package com.ixmemex.evlador.positionfile.watcher;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.positionfile.PositionInfo;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.SystemUtils;

public class PositionFileWatcherService {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.create("PokerStars Seat Position File Watcher"));
    private PokerStarsFileWatcher watcher;

    public void start() {
        // Any system that is not macOS gets the Windows watcher.
        watcher = SystemUtils.IS_OS_MAC ? new MacPositionFileWatcher() : new WindowsPositionFileWatcher();
        executor.submit(watcher);
    }

    /**
     * Returns null before start has been called.
     */
    public PokerStarsFileWatcher getWatcher() {
        return watcher;
    }

    public void stop() {
        // shutdownNow interrupts the running watcher. Its blocking take then throws
        // InterruptedException, and run returns.
        executor.shutdownNow();
    }

    @SneakyThrows
    public static void main(String[] args) {
        AppEventBus eventBus = AppEventBus.getInstance();
        eventBus.register(new Object() {
            @Subscribe
            public void onPositionInfo(PositionInfo info) {
                System.out.println("info = " + info);
            }
        });

        final PositionFileWatcherService watcherService = new PositionFileWatcherService();
        watcherService.start();
        //noinspection ResultOfMethodCallIgnored
        System.in.read();
        Log.info("Shutting down");
        Log.info("Finished");
        watcherService.stop();
        eventBus.shutdown();

    }

}
