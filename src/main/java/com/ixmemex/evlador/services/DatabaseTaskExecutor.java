/*
 * Offers four ways to hand work to the database server. A Runnable or Callable can be queued with
 * a priority and its FutureTask returned, a FutureTask the caller already built can be queued, or
 * a Callable can be run with its result returned directly. The shared instance holds no state.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.database.DatabaseServer;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Interface for submitting tasks to the database task executor.
 */
public interface DatabaseTaskExecutor {

    static DatabaseTaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * The FutureTask is typed Void, so its get() can only signal completion or failure, never
     * carry a value.
     */
    FutureTask<Void> submitRunnable(Runnable task, DatabaseTaskPriority priority);

    <T> FutureTask<T> submitCallable(Callable<T> task, DatabaseTaskPriority priority);

    <T> T invokeCallable(Callable<T> task);

    <T> void submitFuture(FutureTask<T> future, DatabaseTaskPriority priority);

    /**
     * Every method forwards to DatabaseServer.getInstance(), looked up on each call, and passes
     * the priority unchanged.
     */
    DatabaseTaskExecutor INSTANCE = new DatabaseTaskExecutor() {
        @Override
        public FutureTask<Void> submitRunnable(Runnable task, DatabaseTaskPriority priority) {
            return DatabaseServer.getInstance().submitRunnable(task, priority);
        }

        @Override
        public <T> FutureTask<T> submitCallable(Callable<T> task, DatabaseTaskPriority priority) {
            return DatabaseServer.getInstance().submitCallableWithPriority(task, priority);
        }

        @Override
        public <T> T invokeCallable(Callable<T> task) {
            return DatabaseServer.getInstance().runAndWait(task);
        }

        @Override
        public <T> void submitFuture(FutureTask<T> future, DatabaseTaskPriority priority) {
            DatabaseServer.getInstance().enqueueFuture(future, priority);
        }
    };
}
