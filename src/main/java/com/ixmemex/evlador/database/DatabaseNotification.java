/*
 * Immutable notification value carrying a type, a name, and a count with its maximum, handed to
 * DatabaseEventDispatcher listeners.
 */
package com.ixmemex.evlador.database;

import com.google.common.base.MoreObjects;

public class DatabaseNotification {

    private final DatabaseNotificationType type;
    private final String name;
    private final long count;
    private final long max;

    public DatabaseNotification(DatabaseNotificationType type, String name, long count, long max) {
        this.type = type;
        this.name = name;
        this.count = count;
        this.max = max;
    }

    public long getCount() {
        return count;
    }

    public long getMax() {
        return max;
    }

    public String getName() {
        return name;
    }

    public DatabaseNotificationType getType() {
        return type;
    }

    /**
     * Guava's helper renders all four fields, for example DatabaseNotification{type=X, name=abc,
     * count=3, max=10}.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("name", name)
                .add("count", count)
                .add("max", max)
                .toString();
    }

}
