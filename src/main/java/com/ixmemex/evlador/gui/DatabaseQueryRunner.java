/*
 * Runs a database FutureTask through DatabaseTaskService on a new named worker thread, and holds a
 * glass-pane lock on the main window while it runs. The worker queues the lock start on the Swing
 * event thread, submits the task at the given priority and blocks in get() until it finishes. It
 * then queues a completion step that passes a non-null result to onComplete and releases the lock.
 * Both steps are queued with invokeLater from the same thread, so the start step runs before the
 * completion step reads registration.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.ContextHolder;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.google.common.base.Throwables;
import com.evlador.db.errors.DatabaseConflictException;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public class DatabaseQueryRunner <T> {

    /**
     * Shared by all instances and changed only inside nextThreadNumber, so each worker name gets
     * its own number.
     */
    private static int threadCount = 0;
    final FutureTask<T> task;
    /**
     * Written by the start step and read by the completion step; volatile makes the value visible
     * across threads.
     */
    private volatile ModalLockManager.Lock registration;
    /**
     * Added to the glass pane while the lock is held; pressing it only logs a notice and leaves
     * the task running.
     */
    final ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Log.info("Cannot cancel database query in Derby.");
        }
    };
    private final Function<T, Void> onComplete;

    public DatabaseQueryRunner(FutureTask<T> task, Function<T, Void> onComplete) {
        this.task = task;
        this.onComplete = onComplete;
    }

    private static synchronized int nextThreadNumber() {
        return threadCount++;
    }

    public void execute(final DatabaseTaskPriority priority) {
        final Runnable runner = () -> {
            SwingUtilities.invokeLater(createStartRunnable());

            DatabaseTaskService.getInstance().submitCallable(Executors.callable(task), priority);
            try {
                // get() blocks this worker thread, not the event thread, until the service has run
                // the task.
                SwingUtilities.invokeLater(createCompletionRunnable(task.get()));
            } catch (InterruptedException e) {
                Log.warning(e.getMessage());
                SwingUtilities.invokeLater(createCompletionRunnable(null));
            } catch (CancellationException e) {
                SwingUtilities.invokeLater(createCompletionRunnable(null));
            } catch (ExecutionException e) {
                Throwable t = Throwables.getRootCause(e);
                // A conflict anywhere in the cause chain counts as a query that gave way: it is
                // logged as a warning, the lock is released and nothing is rethrown.
                if (Throwables.getCausalChain(e).stream().anyMatch(c -> c instanceof DatabaseConflictException)) {
                    Log.warning("Database query gave way to a concurrent operation and was not applied: " + t.getMessage());
                    SwingUtilities.invokeLater(createCompletionRunnable(null));
                    return;
                }
                Log.error(e);
                SwingUtilities.invokeLater(createCompletionRunnable(null));
                // Other failures release the lock first, then end the worker thread with the
                // wrapped exception.
                throw new RuntimeException(e);
            }

        };
        final Thread thread = new Thread(runner, "Database Worker-" + nextThreadNumber());
        thread.start();
    }

    private Runnable createCompletionRunnable(@Nullable final T queryResult) {
        return () -> {
            // A null result, from a failure or from a task that returned null, skips onComplete,
            // but the lock is still released.
            if (queryResult != null) onComplete.apply(queryResult);

            final MainWindow context = ContextHolder.getContext();
            if (context != null) {
                context.endGlassPaneLock(registration);
                context.removeGlassPaneListener(cancelListener);
            }
        };
    }

    private Runnable createStartRunnable() {
        return () -> {
            final MainWindow context = ContextHolder.getContext();
            if (context != null) {
                context.addGlassPaneListener(cancelListener);
                registration = context.beginGlassPaneLock();
            }
        };
    }
}
