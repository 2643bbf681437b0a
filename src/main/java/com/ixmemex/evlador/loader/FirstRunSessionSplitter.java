package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.customformulas.SessionDatabase;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.evlador.parser.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Cuts imported hands into sessions once an import has been seen running and the
 * remaining-hands count has then stayed at zero for fifteen seconds.
 */
public final class FirstRunSessionSplitter {

    /**
     * Decides whether the splitter may run; defaults to
     * {@link MajorVersionGate#isV9Enabled()}.
     */
    private static volatile BooleanSupplier firstRunCheck =
            MajorVersionGate::isV9Enabled;

    /**
     * Replaces the run/no-run decision with a fixed value; {@code null} restores
     * the default check.
     */
    static void setOverride(Boolean value) {
        // Each call replaces the volatile supplier, so the new setting takes effect on the next
        // check from any thread.
        firstRunCheck = (value == null) ? MajorVersionGate::isV9Enabled : () -> value;
    }

    public static final int STARTUP_MODE = 1;

    private FirstRunSessionSplitter() {}

    /**
     * Reports the moment an import has drained and the remaining-hands count has
     * then been quiet for fifteen seconds. Fires once per arming; a later running
     * import arms it again.
     */
    public static final class QuietPeriodTracker {
        private boolean armed;
        private long armedAt = -1;

        /**
         * Takes the hand count still to import and the current time in milliseconds; returns true
         * once per drained import.
         */
        boolean observe(final int handsRemaining, final long millis) {
            if (handsRemaining > 0) {
                // An import is running: arm and restart the quiet period.
                armed = true;
                armedAt = -1;
                return false;
            }
            if (!armed) {
                return false;
            }
            // The quiet period starts at the first zero reading after arming, not at the moment
            // the import finished.
            if (armedAt < 0) {
                // First quiet instant after the drain.
                armedAt = millis;
                return false;
            }
            // With a 5 s poll, readings at 0, 5, 10 and 15 s of quiet fire on the fourth zero
            // reading.
            if (millis - armedAt < 15_000L) {
                // Not quiet long enough yet.
                return false;
            }
            // Fired: disarm until the next running import is seen.
            armed = false;
            armedAt = -1;
            return true;
        }
    }

    /**
     * Call on every poll tick. Starts the cut when the tracker reports a settled
     * import and {@code importRunsWindowOpen} is true.
     */
    public static void runIfSettled(final QuietPeriodTracker tracker, final int handsRemaining, final boolean importRunsWindowOpen) {
        // The tracker is always updated first, so a fired signal is used up even when the window
        // is closed and no cut starts.
        if (tracker.observe(handsRemaining, System.currentTimeMillis()) && importRunsWindowOpen) {
            runWhenAllowed(FirstRunSessionSplitter::cutSessions);
        }
    }

    /**
     * Hands {@code task} to {@link FirstRunBackupGate} when the run check allows it;
     * otherwise does nothing.
     */
    static void runWhenAllowed(Runnable task) {
        if (!firstRunCheck.getAsBoolean()) {
            return;
        }
        FirstRunBackupGate.runWhenSettled(task);
    }

    private static final AtomicBoolean sessionCutRunning = new AtomicBoolean();

    /**
     * Splits {@code window} into single-element groups, each of which is later
     * processed as its own database task.
     */
    static <T> List<List<T>> splitIntoSingletons(final List<T> window) {
        final List<List<T>> groups = new ArrayList<>();
        for (int i = 0; i < window.size(); i++) {
            // Each subList is a view of the window, so the window must not change in structure
            // while the groups are in use.
            groups.add(window.subList(i, Math.min(window.size(), i + 1)));
        }
        return groups;
    }

    /**
     * Atomically claims the cut; returns false while another cut holds the claim.
     * The claim is released when the walk ends or a step fails.
     */
    static boolean tryAcquire() {
        return sessionCutRunning.compareAndSet(false, true);
    }

    static void release() {
        sessionCutRunning.set(false);
    }

    private static void cutSessions() {
        // The claim keeps a second cut from starting while the chained tasks of an earlier one are
        // still queued.
        if (!tryAcquire()) {
            return; // a cut is already running
        }
        DatabaseServer.getInstance().submitRunnable(() -> {
            try {
                List<SessionDatabase.ImportedHand> importedHands = SessionDatabase.orderHands(SessionDatabase.findImportedHands());
                // No imported hands means no walk is started, so the claim is released here.
                if (importedHands.isEmpty()) {
                    release();
                    return;
                }
                Log.info("Cutting imported hands into " + importedHands.size() + " sessions by breaks in play");
                cutSessionsFrom(splitIntoSingletons(importedHands), 0);
            } catch (final RuntimeException e) {
                // The walk releases for itself once started.
                release();
                Log.error("Could not find imported hands' sittings; they stay in no session", e);
            }
        }, DatabaseTaskPriority.LOW);
    }

    /**
     * Assigns the hands of window {@code start} and queues the next window as a
     * separate task. Releases the claim when the walk ends or a step fails.
     */
    private static void cutSessionsFrom(List<List<SessionDatabase.ImportedHand>> windows, int start) {
        // Past the last window the walk ends, and this is the only place a successful walk
        // releases the claim.
        if (start >= windows.size()) {
            release();
            return;
        }
        DatabaseServer.getInstance().submitRunnable(() -> {
            try {
                for (SessionDatabase.ImportedHand importedHand : windows.get(start)) {
                    SessionDatabase.assignToSession(importedHand);
                }
                // Queuing the next window as a new low-priority task lets other database work run
                // between hands.
                cutSessionsFrom(windows, start + 1);
            } catch (final RuntimeException e) {
                release();
                // A failure stops the walk; hands in later windows are left without a session.
                Log.error("Could not cut imported hands into sessions; the rest stay in no session", e);
            }
        }, DatabaseTaskPriority.LOW);
    }
}
