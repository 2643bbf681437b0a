/*
 * Collects loader events from a HandConsumer and passes the latest value to registered listeners
 * from a single scheduled thread. The constructor subscribes an inner listener that records each
 * non-suppressed value, counts it and queues every event. After start, a drainer blocks until at
 * least one event is queued, takes every queued event and notifies listeners if the value changed
 * or the batch's last event was suppressed. run forces a notification of the current value; stop
 * shuts the thread down and sets the last notified value to -1.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.loader.HandConsumer;
import com.ixmemex.evlador.loader.LoaderEvent;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class DatabaseUpdateNotifier implements Runnable {

    /**
     * Delay between the end of one drain and the start of the next; because each drain blocks
     * until an event arrives, idle gaps are longer.
     */
    private static final int POLL_INTERVAL_MS = 5000;

    /**
     * Listeners are called on whichever thread notifies: the scheduler thread, or the caller of
     * run.
     */
    private final List<Consumer<Integer>> listeners = new ArrayList<>();
    private final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Counts accepted loader events plus calls to incrementUpdateCount.
     */
    private final AtomicInteger updateCount = new AtomicInteger(0);
    private final AtomicInteger latestValue = new AtomicInteger(0);
    /**
     * Starts at 0, so a first value of 0 notifies only when forced.
     */
    private final AtomicInteger lastNotifiedValue = new AtomicInteger(0);
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
            ThreadFactories.create("Database Update Notifier Thread"));
    private final BlockingQueue<LoaderEvent> pendingUpdates = new LinkedBlockingQueue<>();


    public DatabaseUpdateNotifier(HandConsumer loader) {
        loader.addConsumer(new UpdateListener());
    }

    public DatabaseUpdateNotifier start() {
        QueueDrainer drainer = new QueueDrainer();
        scheduler.scheduleWithFixedDelay(drainer, 0, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
        return this;
    }

    public void stop() {
        scheduler.shutdownNow();
        lastNotifiedValue.set(-1);
    }

    /**
     * Forces listeners to receive the current value even if it was already sent.
     */
    @Override
    public void run() {
        notifyIfChanged(true);
    }

    /**
     * Only the last event's suppressed flag counts: a batch [suppressed, not suppressed] gives
     * false, so listeners hear only of a changed value.
     */
    private void processUpdates(Collection<LoaderEvent> loaderEvents) {
        boolean isSuppressed = false;
        for (LoaderEvent loaderEvent : loaderEvents) {
            isSuppressed = loaderEvent.isSuppressed();
        }
        notifyIfChanged(isSuppressed);
    }

    /**
     * For example, with 12 last notified and 12 latest, suppress false does nothing, while
     * suppress true sends 12 again.
     */
    private void notifyIfChanged(boolean suppress) {
        if (paused.get()) {
            return;
        }
        int current = latestValue.get();
        if (lastNotifiedValue.get() != current || suppress) {
            lastNotifiedValue.set(current);
            notifyListeners(current);
        }
    }

    private void notifyListeners(int current) {
        for (Consumer<Integer> listener : listeners) {
            listener.accept(current);
        }
    }

    public void addListener(Consumer<Integer> listener) {
        listeners.add(listener);
    }

    public int getUpdateCount() {
        return updateCount.get();
    }

    public void incrementUpdateCount() {
        updateCount.incrementAndGet();
    }

    private class UpdateListener implements Consumer<LoaderEvent> {
        @Override
        public void accept(LoaderEvent loaderEvent) {
            // Suppressed or valueless events leave the value and count alone but are still queued,
            // so their flag reaches processUpdates.
            if (!loaderEvent.isSuppressed() && loaderEvent.getValue() != null) {
                latestValue.set(loaderEvent.getValue());
                updateCount.incrementAndGet();
            }
            try {
                // The queue is unbounded, so put does not wait for space; if interrupted, the
                // event is dropped.
                pendingUpdates.put(loaderEvent);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private class QueueDrainer implements Runnable {
        @Override
        public void run() {
            try {
                // Blocks the scheduler thread until an event arrives; shutdownNow interrupts this
                // wait and the drainer returns.
                LoaderEvent first = pendingUpdates.take();
                ArrayList<LoaderEvent> all = Lists.newArrayList(first);
                pendingUpdates.drainTo(all);
                processUpdates(all);
            } catch (InterruptedException ignored) {
            }
        }
    }

}
