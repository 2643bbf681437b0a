/*
 * Refreshes SharkScope user info on one named background thread, first 30 minutes after start and
 * then 30 minutes after each run ends. start uses compare-and-set so that only the first call
 * registers on the event bus and schedules the task. Any SettingsChangedEvent stops the executor
 * at once, and because started stays true, a later start does nothing.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.SettingsChangedEvent;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserInfoRefresher {

    private static final int REFRESH_INTERVAL_MINUTES = 30;
    private final ScheduledExecutorService refreshExecutor = Executors.newSingleThreadScheduledExecutor(ThreadFactories.newNamedThreadFactory("SharkScope User Info Refresher"));
    private final AtomicBoolean started = new AtomicBoolean(false);

    public void start() {
        if (!started.compareAndSet(false, true)) return;

        AppEventBus.getInstance().register(this);
        refreshExecutor.scheduleWithFixedDelay(this::refreshUserInfo, REFRESH_INTERVAL_MINUTES, REFRESH_INTERVAL_MINUTES, TimeUnit.MINUTES);
    }

    @Subscribe
    public void onShutdownEvent(SettingsChangedEvent evt) {
        shutdown();
    }

    private void shutdown() {
        refreshExecutor.shutdownNow();
    }

    /**
     * Exceptions are caught and logged here because a scheduled task that throws would have all
     * its later runs cancelled.
     */
    private void refreshUserInfo() {
        try {
            SharkScopeController.getInstance().refreshUserInfo();
        }
        catch (Exception e) {
            Log.info("Unable to refresh SharkScope user info: " + e.getMessage());
        }
    }
}
