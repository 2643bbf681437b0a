/*
 * Holds one application-wide Guava AsyncEventBus whose events are delivered on a single dedicated
 * thread. post therefore returns at once, and subscribers run one at a time, off the posting
 * thread. shutdown stops that executor.
 */
package com.ixmemex.evlador.event;

import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppEventBus {

    private static final AppEventBus instance = new AppEventBus();
    private final ExecutorService executor;
    private final EventBus eventBus;

    private AppEventBus() {
        executor = Executors.newSingleThreadExecutor(ThreadFactories.create("Event Bus"));
        eventBus = new AsyncEventBus(executor);
    }

    public static AppEventBus getInstance() {
        return instance;
    }

    public void register(Object observer) {
        eventBus.register(observer);
    }

    public void post(Object event) {
        eventBus.post(event);
    }

    public void unregister(Object observer) {
        eventBus.unregister(observer);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
