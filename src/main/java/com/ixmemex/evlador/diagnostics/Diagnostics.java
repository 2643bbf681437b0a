/*
 * Extends the checker with start-up wiring. The constructor hands an OptimizeDatabaseCheckTask to
 * addTask, start begins the runner's periodic runs, and refresh reruns the checks at once.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.util.ChangeObserver;

import java.util.List;

/**
 * The diagnostics service: runs the checks every 20 seconds while the program runs, tells the
 * listeners added to it after each check, and lists the checks that failed.
 */
public class Diagnostics extends DiagnosticChecker {

    public Diagnostics() {
        addTask(new OptimizeDatabaseCheckTask());
    }

    public void start() {
        startPeriodic();
    }

    /** Hears of every check's result from now on. */
    public void addTask(ChangeObserver<DiagnosticTask> listener) {
        addListener(listener);
    }

    /** The checks that failed on their last run. */
    public List<Diagnostic> getAll() {
        // List.copyOf gives an unmodifiable snapshot that later runs do not change; it throws if
        // any failed task is null.
        return List.copyOf(getFailedTasks());
    }

    public void refresh() {
        runChecksNow();
    }
}
