/*
 * Polls for poker-window sets on one scheduler thread, running each scan on a separate
 * single-thread executor so a hung scan cannot stall polling. At most one scan is pending at a
 * time. Each poll either starts a scan, keeps waiting for one, or passes a finished result to the
 * DetectionListener's refresh and starts the next. A scan that outlives the timeout is abandoned
 * by replacing its executor, and the timeout is counted. The volatile fields are shared between
 * the poll thread and the start/stop callers.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.hud.detection.DetectionListener;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.util.ThreadFactories;
import com.evlador.parser.logger.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class HudService {

    private static final long SCAN_INTERVAL_MS = 300;
    private static final long SCAN_TIMEOUT_MS = 2000;

    // A timed-out scanner thread stuck in native code can't be killed; it leaks as a daemon
    // until the JVM exits. Timeout counts at which a warning is logged.
    private static final long[] ESCALATION_THRESHOLDS = {1, 5, 25, 100};

    private final WindowSetDetector scanner;
    private final DetectionListener windowDetector;
    private final ScheduledExecutorService scheduler;
    private final long timeoutMs;

    /** Fresh per reset — a stuck scanner thread leaks but doesn't block the next cycle. */
    private volatile ExecutorService scanExecutor;
    /**
     * Null only before the first poll or between a reset and the next scheduleScan; otherwise
     * holds the scan in flight or not yet consumed.
     */
    private volatile Future<WindowSetMessage> pendingScan;
    /**
     * Wall-clock start of the pending scan, used to measure how long it has run.
     */
    private volatile long lastScanStart;
    /**
     * Counts timeouts only; incremented solely in pollScan's timeout branch.
     */
    private final AtomicLong scanCount = new AtomicLong();

    public HudService() {
        // Defaults to a new detector and the shared HudController as the listener.
        this(new WindowSetDetector(), HudController.getInstance());
    }

    public HudService(WindowSetDetector detector, DetectionListener windowDetector) {
        this(detector, windowDetector, SCAN_TIMEOUT_MS);
    }

    /**
     * Package-visible constructor that takes the timeout; the public ones pass 2000 ms.
     */
    HudService(WindowSetDetector detector, DetectionListener windowDetector, long timeoutMs) {
        scheduler = Executors.newSingleThreadScheduledExecutor(ThreadFactories.named("HUD Service"));
        scanExecutor = newScanExecutor();
        lastScanStart = 0;

        this.scanner = detector;
        this.windowDetector = windowDetector;
        this.timeoutMs = timeoutMs;
    }

    public synchronized void start() {
        Log.info("Starting HUD service");

        // The catch matters because scheduleWithFixedDelay suppresses all later runs once a task
        // throws, so one failing scan would otherwise stop polling.
        Runnable task = () -> {
            try {
                pollScan();
            } catch (Exception e) {
                Log.error("Error handling windows in HUD", e);
            }
        };

        // Runs at once, then waits 300 ms after each poll finishes before the next.
        scheduler.scheduleWithFixedDelay(task, 0, SCAN_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        // shutdown lets a running poll finish but schedules no more. The scan thread is then
        // interrupted, and every detected window is disposed.
        scheduler.shutdown();
        shutdownScanExecutor();
        windowDetector.disposeAll();
    }

    void pollScan() throws InterruptedException, ExecutionException {
        Future<WindowSetMessage> pending = pendingScan;
        // No scan in flight, as on the first poll, so one is started.
        if (pending == null) {
            scheduleScan();
        } else if (!pending.isDone()) {
            long elapsed = System.currentTimeMillis() - lastScanStart;
            // Example with the 2000 ms default: a scan started at t=0 is still awaited at t=1800
            // and is abandoned at the first poll after t=2000.
            if (elapsed > timeoutMs) {
                long count = scanCount.incrementAndGet();
                warnIfTimedOut(count, elapsed);
                // shutdownNow only interrupts; native-blocked threads continue. Replace the executor.
                resetScanner();
                scheduleScan();
            }
            // still in flight, nothing more to do this cycle
        } else {
            // Cleared before get so each result is consumed once. get rethrows a scan failure as
            // ExecutionException, which the task built in start logs.
            pendingScan = null;
            try {
                WindowSetMessage smsg = pending.get();
                windowDetector.refresh(smsg);
            } finally {
                // The next scan starts even if the scan or the refresh threw.
                scheduleScan();
            }
        }
    }

    public long getScanCount() {
        return scanCount.get();
    }

    private void warnIfTimedOut(long count, long elapsed) {
        // Logs only when the count equals a threshold, so timeouts 1, 5, 25 and 100 log while a
        // 3rd or 101st does not.
        for (long threshold : ESCALATION_THRESHOLDS) {
            if (count == threshold) {
                Log.warning("HUD window scan timed out after " + elapsed + "ms. "
                        + "Restarting scan executor. Presumed-leak count is now " + count
                        + " \u2014 orphaned scan threads can't be killed if blocked in native "
                        + "code; they remain as daemon threads until JVM exit.");
                return;
            }
        }
    }

    private void scheduleScan() {
        lastScanStart = System.currentTimeMillis();
        // The cast picks the Callable overload of submit, so the Future carries the detected
        // message.
        pendingScan = scanExecutor.submit((Callable<WindowSetMessage>) scanner::detectWindowSets);
    }

    private void resetScanner() {
        shutdownScanExecutor();
        scanExecutor = newScanExecutor();
        pendingScan = null;
        // Zeroed here, then set again by the scheduleScan that follows in pollScan.
        lastScanStart = 0;
    }

    private static ExecutorService newScanExecutor() {
        return Executors.newSingleThreadExecutor(ThreadFactories.named("HUD Window Scanner"));
    }

    private void shutdownScanExecutor() {
        ExecutorService svc = scanExecutor;
        if (svc != null) {
            // shutdownNow interrupts the running scan but does not wait for it to end.
            svc.shutdownNow();
        }
    }

    public static void main(String[] args) {
        Services.getInstance().startAllServices();
    }

}
