package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.StatusEvent;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.logger.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class SharkScopeSync {

    // Start SharkScope sync 20 seconds after startup instead of immediately
    private static final int SYNC_START_DELAY_SECONDS = 20;

    // Perform sync every 185 seconds
    private static final int SYNC_PERIOD_SECONDS = 185;

    private SharkScopeSync() {
    }

    // Wraps the sync task so each run is skipped while the supplied access check reports a block.
    static Runnable guardRunnable(Runnable syncRunnable, Supplier<SharkScopeAccess.Block> blockSupplier) {
        // The block is checked again on every run, so access gained or lost after scheduling takes
        // effect on the next run.
        return () -> {
            SharkScopeAccess.Block block = blockSupplier.get();
            if (block != SharkScopeAccess.Block.NONE) {
                Log.info("SharkScope Sync skipped: " + block);
                return;
            }
            syncRunnable.run();
        };
    }

    /**
     * Enabled either by the full sync permission or by the user preference.
     */
    public static boolean isSharkScopeEnabled() {
        SharkScopeController controller = SharkScopeController.getInstance();
        return controller.hasPermissionOfType(FullSyncPermission.class) || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED);
    }

    /**
     * The first StatusEvent that arrives while sync is enabled creates the executor and schedule;
     * later events leave the running schedule in place.
     */
    public static void startSyncScheduler(Runnable syncRunnable) {
        AppEventBus.getInstance().register(new Object() {
            private ScheduledExecutorService scheduledExecutorService;

            @Subscribe
            public void onStatusEvent(StatusEvent statusEvent) {
                if (isSharkScopeEnabled() && scheduledExecutorService == null) {
                    Log.info("SharkScope sync enabled; scheduling every " + SYNC_PERIOD_SECONDS + "s");
                    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(ThreadFactories.named("SharkScope Sync Thread"));
                    Runnable guarded = guardRunnable(syncRunnable, () -> SharkScopeAccess.checkAccess(SharkScopeAccess.Need.SUBSCRIPTION));
                    // A fixed delay means the 185 seconds count from the end of one run to the
                    // start of the next, so slow runs never overlap.
                    scheduledExecutorService.scheduleWithFixedDelay(guarded, SYNC_START_DELAY_SECONDS, SYNC_PERIOD_SECONDS, TimeUnit.SECONDS);
                }
            }
        });
    }

}
