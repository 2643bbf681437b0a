/*
 * Runs one OS-specific watcher on a single named background thread: start picks the Mac variant on
 * macOS and the Windows one everywhere else, and stop interrupts it.
 */
package com.ixmemex.evlador.positionfile.pokerstars;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.positionfile.PositionInfo;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.SystemUtils;

public class PositionWatchManager {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.named("PokerStars Seat Position File Watcher"));
    private PokerStarsWatcher watcher;

    public void start() {
        this.watcher = SystemUtils.IS_OS_MAC ? new MacPokerStarsWatcher() : new WindowsPokerStarsWatcher();
        // With a single thread, a second start queues its watcher behind the first, which runs
        // until it ends.
        executor.submit(watcher);
    }

    public PokerStarsWatcher getWatcher() {
        return watcher;
    }

    public void stop() {
        // Interrupts the running watcher so its take returns; after this the executor rejects any
        // further start.
        executor.shutdownNow();
    }

    @SuppressWarnings("UseOfSystemOutOrSystemErr")
    public static void main(String[] args) throws Throwable {
        AppEventBus.getInstance().register(new Object() {
            @Subscribe
            public void onPosition(PositionInfo p) {
                System.out.println("info = " + p);
            }
        });

        PositionWatchManager pfwm = new PositionWatchManager();
        pfwm.start();
        // Blocks until a byte arrives on standard input, then shuts everything down.
        System.in.read();
        Log.info("Shutting down");

        Log.info("Finished");
        pfwm.stop();
        AppEventBus.getInstance().shutdown();
    }
}
