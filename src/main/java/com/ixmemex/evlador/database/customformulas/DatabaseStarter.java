/*
 * Calls the object cache's instance accessor once and discards the result, so whatever that call
 * sets up happens at this point of start-up.
 */
package com.ixmemex.evlador.database.customformulas;

import com.ixmemex.evlador.database.ObjectCache;

/**
 * Opens the process's object cache once the main database is running, so it is ready before the
 * caches and views that follow in the start-up use it.
 */
public final class DatabaseStarter {

    private DatabaseStarter() {
    }

    public static void start() {
        ObjectCache.getInstance();
    }
}
