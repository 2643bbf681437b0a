package com.ixmemex.evlador.services;

import com.ixmemex.evlador.database.DatabaseManager;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Interface for submitting tasks to the database task executor.
 */
public interface DatabaseTaskExecutor {

    static DatabaseTaskExecutor getInstance() {
        return INSTANCE;
    }

    FutureTask<Void> submitRunnable(Runnable task, DatabaseTaskPriority priority);

    <T> FutureTask<T> submitCallable(Callable<T> task, DatabaseTaskPriority priority);

    <T> T invokeCallable(Callable<T> task);

    <T> void submitFuture(FutureTask<T> future, DatabaseTaskPriority priority);

    /**
     * Every method forwards to DatabaseManager.getInstance(), looked up on each call, and passes
     * the priority unchanged.
     */
    DatabaseTaskExecutor INSTANCE = new DatabaseTaskExecutor() {
        @Override
        public FutureTask<Void> submitRunnable(Runnable task, DatabaseTaskPriority priority) {
            return DatabaseManager.getInstance().submitRunnable(task, priority);
        }

        @Override
        public <T> FutureTask<T> submitCallable(Callable<T> task, DatabaseTaskPriority priority) {
            return DatabaseManager.getInstance().submitCallable(task, priority);
        }

        @Override
        public <T> T invokeCallable(Callable<T> task) {
            // No priority is given here, and the result comes back as a value instead of a
            // FutureTask.
            return DatabaseManager.getInstance().invokeCallable(task);
        }

        @Override
        public <T> void submitFuture(FutureTask<T> future, DatabaseTaskPriority priority) {
            DatabaseManager.getInstance().submitFuture(future, priority);
        }
    };
}
