/*
 * Collects version updates from a HandConsumer into a queue and, on one scheduler thread, turns
 * each batch into at most one call to every integer listener with the latest version. Unflagged
 * pairs carrying a count set the current version; a batch whose last pair is flagged forces a call
 * even if the version has not moved. Nothing is drained until start is called, and listeners run
 * on the scheduler thread.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.loader.HandConsumer;
import com.ixmemex.evlador.loader.IntFlagPair;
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

public class StatsUpdateNotifier implements Runnable {

    /**
     * Delay between the end of one drain and the start of the next; the first drain starts at
     * once.
     */
    private final static int REFRESH_INTERVAL_MS = 5000;

    private final List<Consumer<Integer>> listeners = new ArrayList<>();
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Counts updates that set a version, not calls made to listeners.
     */
    private final AtomicInteger notificationCount = new AtomicInteger(0);
    private final AtomicInteger currentVersion = new AtomicInteger(0);
    private final AtomicInteger lastNotifiedVersion = new AtomicInteger(0);
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(ThreadFactories.create("Database Update Notifier Thread"));
    private final BlockingQueue<IntFlagPair> pendingUpdates = new LinkedBlockingQueue<>();

    public StatsUpdateNotifier(HandConsumer handConsumer) {
        handConsumer.addListener(new UpdateListener());
    }

    public StatsUpdateNotifier start() {
        QueueDrainer queueDrainer = new QueueDrainer();
        scheduler.scheduleWithFixedDelay(queueDrainer, 0L, REFRESH_INTERVAL_MS, TimeUnit.MILLISECONDS);
        return this;
    }

    public void stop() {
        scheduler.shutdownNow();
        // shutdownNow interrupts a drainer blocked on the queue; -1 makes the next check see a
        // change unless the current version is also -1.
        lastNotifiedVersion.set(-1);
    }

    @Override
    public void run() {
        // Forces a call to the listeners with the current version.
        notifyIfChanged(true);
    }

    private void onUpdates(Collection<IntFlagPair> list) {
        // Only the last pair's flag counts: a batch of [true, false] forces no call, [false, true]
        // does.
        boolean value = false;
        for (IntFlagPair pair : list) {
            value = pair.isFlag();
        }
        notifyIfChanged(value);
    }

    private void notifyIfChanged(boolean force) {
        if (stopped.get()) {
            return;
        }
        int actual = currentVersion.get();
        // E.g. last notified 3 and current 5 gives a call with 5; both at 5 gives one only when
        // forced.
        if (lastNotifiedVersion.get() != actual || force) {
            lastNotifiedVersion.set(actual);
            notifyListeners(actual);
        }
    }

    private void notifyListeners(int version) {
        for (Consumer<Integer> consumer : listeners) {
            consumer.accept(version);
        }
    }

    public void addListener(Consumer<Integer> listener) {
        this.listeners.add(listener);
    }

    public int getNotificationCount() {
        return notificationCount.get();
    }

    private class UpdateListener implements Consumer<IntFlagPair> {

        public void onUpdate(IntFlagPair t) {
            // Flagged pairs never change the version but are still queued, so they can force a
            // call.
            if (!t.isFlag()) {
                if (t.getCount() != null) {
                    currentVersion.set(t.getCount());
                    notificationCount.incrementAndGet();
                }
            }
            try {
                // An interrupt here drops the update.
                pendingUpdates.put(t);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void accept(IntFlagPair instance) {
            this.onUpdate(instance);
        }
    }

    private class QueueDrainer implements Runnable {

        @Override
        public void run() {
            try {
                // The delay counts from when this run returns, so a long wait here pushes the next
                // drain back.
                IntFlagPair requestedItem = pendingUpdates.take(); // blocks until an update is queued
                List<IntFlagPair> list = Lists.newArrayList(requestedItem);
                // Everything queued meanwhile joins the batch, so a burst of updates yields one
                // listener call.
                pendingUpdates.drainTo(list);
                onUpdates(list);
            } catch (InterruptedException e) {
            }
        }
    }
}
