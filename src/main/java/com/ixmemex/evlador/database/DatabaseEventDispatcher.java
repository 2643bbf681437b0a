/*
 * Fans database notifications out to registered listeners on one background thread. dispatch
 * queues one task per listener on a single-thread executor, so listeners run one at a time in
 * registration order, and notifications arrive in the order they were dispatched.
 */
package com.ixmemex.evlador.database;

import com.ixmemex.evlador.util.ThreadFactories;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class DatabaseEventDispatcher {

    private static final DatabaseEventDispatcher INSTANCE = new DatabaseEventDispatcher();

    private final List<Consumer<DatabaseNotification>> listeners = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.create("Database Event Thread"));

    public static DatabaseEventDispatcher getInstance() {
        return INSTANCE;
    }

    DatabaseEventDispatcher() {
    }

    public void addListener(Consumer<DatabaseNotification> listener) {
        listeners.add(listener);
    }

    public void removeListener(Consumer<DatabaseNotification> listener) {
        listeners.remove(listener);
    }

    public void dispatch(DatabaseNotification notification) {
        for (Consumer<DatabaseNotification> listener : listeners) {
            // submit keeps any exception a listener throws inside the returned Future, which is
            // dropped, so one failing listener does not stop the tasks queued after it.
            executor.submit(() -> listener.accept(notification));
        }
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }
}
