/*
 * Wraps a FutureTask with a priority and a creation number, so database work can be ordered by
 * priority first and by age within a priority. Entries made by createInternal are LOW priority and
 * flagged internal.
 */
package com.ixmemex.evlador.services;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

/**
 * Entry in the database task queue.
 */
public class DatabaseTaskQueueEntry implements Comparable {

    private static final AtomicLong sequenceCounter = new AtomicLong();
    /**
     * Taken from a static AtomicLong at construction, so every entry gets a distinct number in
     * creation order, even across threads.
     */
    private final long seqNum = sequenceCounter.getAndIncrement();
    private final FutureTask<?> entry;
    private final DatabaseTaskPriority priority;
    private final boolean internal;

    public DatabaseTaskQueueEntry(DatabaseTaskPriority priority, FutureTask<?> entry) {
        this(priority, entry, false);
    }

    private DatabaseTaskQueueEntry(DatabaseTaskPriority priority, FutureTask<?> entry, boolean internal) {
        this.priority = priority;
        this.entry = entry;
        this.internal = internal;
    }

    public static DatabaseTaskQueueEntry createInternal(FutureTask<?> entry) {
        return new DatabaseTaskQueueEntry(DatabaseTaskPriority.LOW, entry, true);
    }

    public boolean isInternal() {
        return internal;
    }

    public int compareEntries(@NotNull DatabaseTaskQueueEntry other) {
        // Identity of the wrapped task, not of the wrapper, gives 0: two entries around the same
        // FutureTask compare equal.
        if (other.entry == this.entry) {
            return 0;
        }

        int priorityCompare = this.priority.compareTo(other.priority);
        if (priorityCompare != 0) {
            return priorityCompare;
        }

        // A priority tie falls back to age, and two entries with distinct tasks never compare
        // equal. For example, LOW entries numbered 5 and 7 give -1 from the first, so the older
        // one sorts ahead.
        return this.seqNum < other.seqNum ? -1 : 1;
    }

    @Override
    public String toString() {
        return "DatabaseTaskQueueEntry{seqNum=" + seqNum + ", entry=" + entry + ", priority=" + priority + '}';
    }

    public void runTask() {
        entry.run();
    }

    public void cancel() {
        // Passing false means a task already running is not interrupted.
        entry.cancel(false);
    }

    @Override
    public int compareTo(@NotNull Object o) {
        return compareEntries((DatabaseTaskQueueEntry) o);
    }
}
