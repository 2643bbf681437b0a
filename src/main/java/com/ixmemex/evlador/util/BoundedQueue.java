package com.ixmemex.evlador.util;

import java.util.LinkedList;
import java.util.Queue;

/**
 * BoundedQueue
 * currently will have capacity of 100 entries. Upon adding a new entry, the queue will be trimmed to keep just the 100 latest entries
 */
public class BoundedQueue<T> {

    private final Queue<T> items = new LinkedList<>();

    private static final int MAX_SIZE = 100;

    /**
     * Trimming happens before the add, so at most 99 entries are kept first and the size never
     * goes above 100 after it. The oldest entries are dropped first.
     */
    public void add(T item) {
        trimToMaxSize();
        items.add(item);
    }

    private void trimToMaxSize() {
        while (items.size() >= MAX_SIZE) {
            items.remove();
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Returns the oldest entry kept, or null when the queue is empty.
     */
    public T peek() {
        return items.peek();
    }

    /**
     * Takes out the oldest entry kept, or null when the queue is empty.
     */
    public T poll() {
        return items.poll();
    }


}
