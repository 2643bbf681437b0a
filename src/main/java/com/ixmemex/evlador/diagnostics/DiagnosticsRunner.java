/*
 * Runs diagnostic checks on one background thread, every 20 seconds once startPeriodic is called,
 * or on demand, and tells listeners about each task right after it runs. Two lists are kept: the
 * base checks, and the active list, which also holds checks supplied by the detected poker room.
 * When the room task reports a different room, the active list is rebuilt and the new room's
 * checks run once at once. A result is logged when it is first seen, when it changes, or after
 * five quiet minutes.
 */
package com.ixmemex.evlador.diagnostics;

import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.util.ChangeNotifier;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.SystemUtils;

public class DiagnosticsRunner extends ChangeNotifier<DiagnosticTask>
{
    /**
     * A single thread means periodic and on-demand passes never overlap, so logResult's map is
     * touched by one pass at a time.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(ThreadFactories.create("Diagnostics Thread"));
    /**
     * Starts null, so a first pass that finds no room leaves the list unchanged.
     */
    private final AtomicReference<PokerRoomInfo> lastSnapshot = new AtomicReference<>(null);

    private static final int DEFAULT_LIMIT = 5;

    private final List<DiagnosticTask> allTasks;
    private final List<DiagnosticTask> activeTasks;
    private Long lastRunTime = 0L;
    private Map<String, Boolean> taskResults = new HashMap<>();

    public DiagnosticsRunner()
    {
        allTasks = new ArrayList<>();
        allTasks.add(new VersionCheckDiagnostic());
        allTasks.add(new DateCheckTask());
        allTasks.add(new TimeCheckDiagnostic());
        allTasks.add(new DiskSpaceCheckTask());
        allTasks.add(new PokerRoomRunningTask());
        allTasks.add(new SearchModeOnDemandCheckTask());
        allTasks.add(new HudDisabledTask());

        if (SystemUtils.IS_OS_MAC)
        {
            allTasks.add(new ScreenRecordingDiagnosticTask());
        }

        // Copy-on-write so Swing code can read the active list while the check thread clears and
        // refills it.
        activeTasks = new CopyOnWriteArrayList<>(allTasks);
    }

    private void runTask(final DiagnosticTask task)
    {
        try
        {
            if (task instanceof PokerRoomRunningTask)
            {
                runLoaderTask((PokerRoomRunningTask) task);
            }
            else
            {
                final boolean passed = task.runCheck();
                logResult(task, passed);
            }
        }
        catch (Exception e)
        {
            // Any exception from a check, including the base class's missing-check one, is logged
            // and the pass moves on.
            Log.error(e);
        }
    }

    private void runLoaderTask(final PokerRoomRunningTask task)
    {
        final boolean passed = task.runCheck();
        logResult(task, passed);
        final PokerRoomInfo newSnapshot = task.getRoom();
        // Same room as before (null-safe compare): the active list stays as it is.
        if (Objects.equal(newSnapshot, lastSnapshot.get()))
        {
            return;
        }

        // Rebuilt from the base list so the previous room's checks are dropped.
        activeTasks.clear();
        activeTasks.addAll(allTasks);

        if (newSnapshot != null)
        {
            for (DiagnosticTask diagnosticTask : newSnapshot.getDiagnostics())
            {
                try
                {
                    // Each new room check runs once here so its status is known at once. It is
                    // added even if it threw, and it runs with the others from the next pass on.
                    boolean thisPassed = diagnosticTask.runCheck();
                    logResult(diagnosticTask, thisPassed);
                }
                catch (Exception e)
                {
                    Log.error("Unable to perform diagnostic task: " + diagnosticTask.getDescription(), e);
                }

                activeTasks.add(diagnosticTask);
            }
        }

        lastSnapshot.set(newSnapshot);
    }

    /** Adds a check to those run on every pass, from the next pass on. */
    public void addTask(final DiagnosticTask task)
    {
        // Also going into the base list keeps the check when a room change rebuilds the active
        // list.
        allTasks.add(task);
        activeTasks.add(task);
    }

    public void runChecksNow()
    {
        // Queued on the same thread, so it waits for any pass already running.
        scheduler.submit(this::runAllChecks);
    }

    public void startPeriodic()
    {
        // The first pass runs at once. After that, 20 seconds pass from the end of one pass to the
        // start of the next. Each call schedules another series.
        scheduler.scheduleWithFixedDelay(this::runAllChecks, 0, 20, TimeUnit.SECONDS);
    }

    private void runAllChecks()
    {
        // A fixed copy means room checks added during this pass first run in the next one.
        final ImmutableList<DiagnosticTask> activeTasksCopy = ImmutableList.copyOf(activeTasks);
        for (DiagnosticTask task : activeTasksCopy)
        {
            runTask(task);

            publishResult(task);
        }

        // A DEFAULT_LIMIT of 5 gives 300,000 ms. The stamp is set when it is 0, then only once it
        // is more than 299 s old. For example, with the stamp at T, a pass at T+280 s keeps it,
        // while a pass at T+301 s logs every result and then moves it.
        if (lastRunTime == 0 || lastRunTime < System.currentTimeMillis() - (DEFAULT_LIMIT * 60 * 1000) + 1000)
        {
            lastRunTime = System.currentTimeMillis();
        }
    }

    public void stop()
    {
        scheduler.shutdown();

        try
        {
            scheduler.awaitTermination(1, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            // ignore
        }
    }

    private void publishResult(DiagnosticTask diagnosticTask)
    {
        // Listeners hear about each task in turn, right after it ran.
        super.enable();
        super.notifyListeners(diagnosticTask);
    }

    public List<DiagnosticTask> getAllTasks()
    {
        // Returns the active list, room checks included, as a copy whose order and size stay fixed
        // while callers index into it.
        return ImmutableList.copyOf(activeTasks);
    }

    public List<DiagnosticTask> getFailedTasks()
    {
        List<DiagnosticTask> failedTasks = new ArrayList<>();
        for (DiagnosticTask diagnosticTask : activeTasks)
        {
            // Only FAILED counts; UNSURE tasks are left out.
            if (diagnosticTask.getStatus() == DiagnosticStatus.FAILED)
            {
                failedTasks.add(diagnosticTask);
            }
        }

        return failedTasks;
    }

    private void logResult(DiagnosticTask task, boolean result)
    {
        // Keyed by simple class name, so two tasks of one class share an entry.
        Boolean lastResult = taskResults.get(task.getClass().getSimpleName());
        boolean changed = lastResult == null || lastResult != result;
        boolean pastLimit = lastRunTime < System.currentTimeMillis() - (DEFAULT_LIMIT * 60 * 1000);

        if (changed || pastLimit)
            Log.info("Diagnostic: " + task.getId() + ", description: " + task.getDescription() + ": " + (result ? "PASSED" : "FAILED"));

        taskResults.put(task.getClass().getSimpleName(), result);
    }
}
