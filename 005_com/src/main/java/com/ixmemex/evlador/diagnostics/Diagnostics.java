package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.ChangeObserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;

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
        return List.copyOf(getFailedTasks());
    }

    public void refresh() {
        runChecksNow();
    }

    /** The program and system facts an error report carries. */
    public static Map<String, String> collectAppProperties() {
        final Map<String, String> properties = new LinkedHashMap<>();
        properties.put("Application", AppConstants.APP_NAME + " " + AppConstants.VERSION);
        properties.put("Operating system", SystemUtils.OS_NAME + " " + SystemUtils.OS_VERSION + " " + SystemUtils.OS_ARCH);
        properties.put("Java", SystemUtils.JAVA_VERSION + " " + SystemUtils.JAVA_VENDOR);
        properties.put("Memory", Runtime.getRuntime().totalMemory() / (1024 * 1024) + " MB used of " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB");
        return properties;
    }
}
