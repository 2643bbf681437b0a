/*
 * Holds one shared event bus. notifyListeners submits a separate task for each registered listener
 * to a single-thread executor. Deliveries therefore run one at a time, in submission order, off
 * the caller's thread, and notifyListeners returns before any listener runs.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.model.DatabaseNotification;
import com.ixmemex.evlador.util.ThreadFactories;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Delivers {@link DatabaseNotification}s to the registered listeners asynchronously, on a single background thread.
 */
public class DatabaseEventBus {

    private static final DatabaseEventBus instance = new DatabaseEventBus();

    private final List<Consumer<DatabaseNotification>> listeners = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.named("Database Event Thread"));

    DatabaseEventBus() {
    }

    public static DatabaseEventBus getInstance() {
        return instance;
    }

    public void addListener(Consumer<DatabaseNotification> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer<DatabaseNotification> listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(DatabaseNotification message) {
        for (var listener : listeners) {
            // The message is captured by the lambda, so a listener removed after this loop still
            // receives it.
            executor.submit(() -> listener.accept(message));
        }
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }
}
