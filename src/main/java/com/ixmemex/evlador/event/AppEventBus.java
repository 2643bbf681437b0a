/*
 * Process-wide event bus: one shared instance wraps an asynchronous Guava bus whose subscribers
 * run on a single named thread, so post returns at once and handlers run one at a time.
 */
package com.ixmemex.evlador.event;

import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppEventBus {

    private static final AppEventBus instance = new AppEventBus();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.named("Event Bus"));
    private final EventBus bus = new AsyncEventBus(executor);

    private AppEventBus() {
    }

    public static AppEventBus getInstance() {
        return instance;
    }

    public void register(Object object) {
        bus.register(object);
    }

    public void post(Object object) {
        bus.post(object);
    }

    public void unregister(Object object) {
        bus.unregister(object);
    }

    /**
     * Stops the executor from taking new work; events already queued still run.
     */
    public void shutdown() {
        executor.shutdown();
    }

}
