/*
 * Offers database work submission through an interface whose one shared instance forwards each
 * call to the DatabaseServer singleton, fetched anew on every call. The submit methods pass the
 * caller's priority through and hand back a FutureTask, while runCallable takes no priority and
 * returns the value from DatabaseServer.runAndWait itself.
 */
package com.ixmemex.evlador.services;

import com.ixmemex.evlador.database.DatabaseServer;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public interface DatabaseTaskService {

    static DatabaseTaskService getInstance() {
        return INSTANCE;
    }

    FutureTask<Void> submitRunnable(Runnable runnable, DatabaseTaskPriority priority);
    <T> FutureTask<T> submitCallable(Callable<T> callable, DatabaseTaskPriority priority);
    <T> T runCallable(Callable<T> callable);
    <T> void submitTask(FutureTask<T> task, DatabaseTaskPriority priority);

    DatabaseTaskService INSTANCE = new DatabaseTaskService() {
        @Override
        public FutureTask<Void> submitRunnable(Runnable runnable, DatabaseTaskPriority priority) {
            return DatabaseServer.getInstance().submitRunnable(runnable, priority);
        }

        @Override
        public <T> FutureTask<T> submitCallable(Callable<T> callable, DatabaseTaskPriority priority) {
            return DatabaseServer.getInstance().submitCallableWithPriority(callable, priority);
        }

        @Override
        public <T> T runCallable(Callable<T> callable) {
            return DatabaseServer.getInstance().runAndWait(callable);
        }

        @Override
        public <T> void submitTask(FutureTask<T> task, DatabaseTaskPriority priority) {
            // The caller builds the FutureTask and so already holds it to wait on, which is why
            // nothing is returned.
            DatabaseServer.getInstance().enqueueFuture(task, priority);
        }
    };
}
