/*
 * Thin facade over DiagnosticsRunner: getTasks returns getAllTasks, recheck calls runChecksNow,
 * and no state is added.
 */
package com.ixmemex.evlador.diagnostics;

import java.util.List;

/**
 * The diagnostics runner as the diagnostics window uses it: the checks with their last results,
 * and a way to run them all again now.
 */
public class DiagnosticChecker extends DiagnosticsRunner {

    public List<DiagnosticTask> getTasks() {
        return getAllTasks();
    }

    public void recheck() {
        runChecksNow();
    }
}
