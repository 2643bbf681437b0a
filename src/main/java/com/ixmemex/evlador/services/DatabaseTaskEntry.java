/*
 * Wraps a FutureTask with a priority and a global creation number so entries can be ordered by
 * priority and then by arrival. execute runs the wrapped task on the calling thread.
 */
package com.ixmemex.evlador.services;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;
import org.jetbrains.annotations.NotNull;

public class DatabaseTaskEntry implements Comparable {

    /**
     * Shared by all entries; getAndIncrement gives each new entry a distinct, increasing number.
     */
    private static final AtomicLong sequence = new AtomicLong();

    private final long seqNum = sequence.getAndIncrement();
    private final FutureTask<?> task;
    private final DatabaseTaskPriority priority;

    public DatabaseTaskEntry(DatabaseTaskPriority priority, FutureTask<?> task) {
        this.priority = priority;
        this.task = task;
    }

    // Orders by priority first, then by submission order.
    public int compareEntries(@NotNull DatabaseTaskEntry other) {
        // Only entries wrapping the very same FutureTask compare as 0.
        if (other.task == this.task) {
            return 0;
        }
        // Enum compareTo uses declaration order, so LOW is less than MEDIUM, which is less than
        // HIGH.
        int result = this.priority.compareTo(other.priority);
        if (result != 0) {
            return result;
        }
        // Equal priorities fall back to creation order: entries numbered 5 and 7 give -1 for 5, so
        // the earlier one sorts first and two distinct entries never tie.
        return seqNum < other.seqNum ? -1 : 1;
    }

    @Override
    public String toString() {
        return "DatabaseTaskQueueEntry{" +
                "seqNum=" + seqNum +
                ", entry=" + task +
                ", priority=" + priority +
                '}';
    }

    public void execute() {
        task.run();
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Throws ClassCastException for anything other than a DatabaseTaskEntry, since the class
        // implements the raw Comparable.
        return compareEntries((DatabaseTaskEntry) o);
    }
}
