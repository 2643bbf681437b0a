/*
 * Runs one FutureTask on DatabaseTaskExecutor from its own thread while the main window is locked,
 * then hands a non-null result to resultHandler on the event thread. execute starts that thread.
 * The thread queues startCallback, which adds cancelListener and takes the modal lock, then
 * submits the task, waits on it and queues completionCallback, which calls the handler and
 * releases the lock. Both callbacks go through invokeLater in that order, so the lock is taken
 * before it is released.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.AppHolder;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.services.DatabaseTaskExecutor;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.base.Throwables;
import com.evlador.database.concurrency.ConflictException;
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

/**
 * A background task that is modally submitted to the app.
 * When it is submitted, the main window is locked until the task completes.
 * <p/>
 * The task cannot be cancelled by the user.
 */
public class DatabaseTask<T> {

    /**
     * Shared by all instances and changed only in the synchronized nextThreadId, so the first
     * worker is named "Database Worker-0" and the next "Database Worker-1".
     */
    private static int threadCounter = 0;

    final FutureTask<T> task;

    /**
     * Written by startCallback and read by completionCallback, both on the event thread; it stays
     * null when there is no main window.
     */
    private volatile ModalLockManager.Lock cancelHandle;

    @SuppressWarnings("FieldCanBeLocal")
    final ActionListener cancelListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            Log
                .info("Cannot cancel database query in Derby.");
        }
    };

    private final Function<T, Void> resultHandler;

    public DatabaseTask(FutureTask<T> task,
                        Function<T, Void> resultHandler) {
        this.task = task;
        this.resultHandler = resultHandler;
    }

    synchronized private static int nextThreadId() {
        return threadCounter++;
    }

    public void execute(final DatabaseTaskPriority priority) {
        Runnable run = () -> {
            SwingUtilities.invokeLater(startCallback());
            // The task is wrapped with Executors.callable, so its result is read from task.get()
            // below rather than from the future returned here.
            DatabaseTaskExecutor.getInstance().submitCallable(
                    Executors.callable(task), priority);
            try {
                final T result = task.get();
                SwingUtilities.invokeLater(completionCallback(result));
            } catch (InterruptedException e) {
                Log.warning(e.getMessage());
                SwingUtilities.invokeLater(completionCallback(null));
            } catch (CancellationException e) {
                SwingUtilities.invokeLater(completionCallback(null));
            } catch (ExecutionException e) {
                Throwable cause = Throwables.getRootCause(e);
                // A failure whose causal chain holds a ConflictException is logged as a warning
                // and handled like an empty result. Any other failure is logged, still queues the
                // lock release, and is then rethrown as a RuntimeException that ends this worker
                // thread.
                if (!Throwables.getCausalChain(e).stream().anyMatch(e1 -> (e1 instanceof ConflictException))) {
                    Log.error(e);
                    SwingUtilities.invokeLater(completionCallback(null));
                    throw new RuntimeException(e);
                } else {
                    Log.warning(
                            "Database query gave way to a concurrent operation and was not applied: "
                                    + cause.getMessage());
                    SwingUtilities.invokeLater(completionCallback(null));
                }
            }
        };
        Thread thread = new Thread(run, "Database Worker-" + nextThreadId());
        thread.start();
    }

    private Runnable completionCallback(@Nullable final T result) {
        return () -> {
            try {
                // A null result, which every failure path also passes, skips the handler. The
                // finally block releases the lock and removes the listener even when the handler
                // throws.
                if (result != null) {
                    resultHandler.apply(result);
                }
            } finally {
                MainWindow mainWindow = AppHolder.getMainWindow();
                if (mainWindow != null) {
                    mainWindow.releaseModalLock(cancelHandle);
                    mainWindow.removeGlassPaneListener(cancelListener);
                }
            }
        };
    }

    private Runnable startCallback() {
        return () -> {
            MainWindow mainWindow = AppHolder.getMainWindow();
            if (mainWindow != null) {
                mainWindow.addGlassPaneListener(cancelListener);
                cancelHandle = mainWindow.acquireModalLock();
            }
        };
    }

}
