/*
 * Runs a FutureTask on the database server at a chosen priority from a fresh named worker thread
 * and hands the result to a callback on the Swing event thread. While it runs, the main window is
 * locked with a glass pane whose cancel listener cancels the task with interruption. The start and
 * completion steps are both queued with invokeLater from the same worker, in that order, so the
 * lock is taken before the completion step releases it.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.google.common.base.Throwables;
import com.evlador.parser.logger.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.SwingUtilities;

import org.h2.jdbc.JdbcSQLException;
import org.jetbrains.annotations.Nullable;

public class DatabaseTask<T> {

    final FutureTask<T> task;
    /**
     * Cancelling with interruption makes task.get() throw CancellationException, which completes
     * without calling the callback.
     */
    final ActionListener cancelListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            task.cancel(true);
        }
    };
    private final Function<T, Void> callback;
    /**
     * Set by the start step and read by the completion step, both on the event thread.
     */
    private volatile ModalLockManager.Lock lock;
    private static int threadCounter;

    public DatabaseTask(final FutureTask<T> task, Function<T, Void> callback) {
        this.task = task;
        this.callback = callback;
    }

    /**
     * Each worker gets the next number in its name, starting at 0; synchronized keeps the numbers
     * unique across threads.
     */
    private static synchronized int nextThreadId() {
        return threadCounter++;
    }

    public void execute(final DatabaseTaskPriority priority) {
        Runnable r = () -> {
            SwingUtilities.invokeLater(createStartRunnable());
            DatabaseServer databaseServer = DatabaseServer.getInstance();
            // The FutureTask is wrapped as a Callable for the server; the worker then waits on the
            // FutureTask itself rather than on what submit returns.
            databaseServer.submit(Executors.callable(task), priority);
            try {
                SwingUtilities.invokeLater(createCompletionRunnable(task.get()));
            } catch (InterruptedException e) {
                Log.warning(e.getMessage());
                SwingUtilities.invokeLater(createCompletionRunnable(null));
            } catch (CancellationException ex) {
                SwingUtilities.invokeLater(createCompletionRunnable(null));
            } catch (ExecutionException ee) {
                // A cancel reported by H2 as an error is treated like any other cancel; every
                // other failure is logged, the lock is released, and then the worker thread ends
                // with a RuntimeException.
                if (Throwables.getRootCause(ee) instanceof JdbcSQLException se) {
                    // H2 error code for a cancelled statement
                    if (se.getErrorCode() == 57014) {
                        SwingUtilities.invokeLater(createCompletionRunnable(null));
                    } else {
                        Log.error(ee);
                        SwingUtilities.invokeLater(createCompletionRunnable(null));
                        throw new RuntimeException(ee);
                    }
                } else {
                    Log.error(ee);
                    SwingUtilities.invokeLater(createCompletionRunnable(null));
                    throw new RuntimeException(ee);
                }
            }
        };
        String name = "Database Worker-" + nextThreadId();
        Thread thread = new Thread(r, name);
        thread.start();
    }

    private Runnable createCompletionRunnable(@Nullable final T result) {
        return () -> {
            try {
                // A null result, from a failure, a cancel or a query that yields null, skips the
                // callback; finally still releases the lock and listener if the callback throws.
                if (result != null) {
                    callback.apply(result);
                }
            } finally {
                MainWindow panel = Launcher.getInstance().getMainFrameController();
                if (panel != null) {
                    panel.endGlassPaneLock(lock);
                    panel.removeGlassPaneListener(cancelListener);
                }
            }
        };
    }

    private Runnable createStartRunnable() {
        return () -> {
            MainWindow mainPanel = Launcher.getInstance().getMainFrameController();
            // Without a main window there is nothing to lock, and the completion step also skips
            // the release.
            if (mainPanel != null) {
                mainPanel.addGlassPaneListener(cancelListener);
                lock = mainPanel.beginGlassPaneLock();
            }
        };
    }

}
