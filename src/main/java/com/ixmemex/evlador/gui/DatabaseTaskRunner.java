/*
 * Only forwards the task and the completion function to DatabaseQueryRunner and inherits all its
 * behaviour; onComplete takes the task's T result and returns Void.
 */
package com.ixmemex.evlador.gui;

import java.util.concurrent.FutureTask;
import java.util.function.Function;

/**
 * The database query runner under the name the recent tournaments page uses.
 *
 * @param <T> the query's result
 * @param <V> what the completion function gives back (nothing)
 */
public class DatabaseTaskRunner<T, V> extends DatabaseQueryRunner<T> {

    public DatabaseTaskRunner(FutureTask<T> task, Function<T, Void> onComplete) {
        super(task, onComplete);
    }
}
