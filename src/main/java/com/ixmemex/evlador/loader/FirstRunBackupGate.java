package com.ixmemex.evlador.loader;

import com.evlador.parser.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/// On version 9's first run, holds database tasks back until the backup offer is answered.
public final class FirstRunBackupGate {

    /**
     * The flag is whether the decision is recorded as answered: NO_HANDS is recorded, so the offer
     * never comes once hands appear later.
     */
    public enum Decision {
        /// Version 9, never offered, with hands to back up: show the offer.
        OFFER(true),
        /// Offered before: no second offer.
        ALREADY_OFFERED(false),
        /// Not version 9: nothing to offer.
        NOT_VERSION_9(false),
        /// No hands to back up yet.
        NO_HANDS(true);
        private final boolean remembered;
        Decision(boolean remembered) {
            this.remembered = remembered;
        }
        public boolean remembered() {
            return remembered;
        }
    }

    @FunctionalInterface
    public interface BackupStarter extends Consumer<Runnable> {
        // starts a backup and runs the given callback when it ends, however it ends
    }

    /**
     * Guards pending and deferred together, and is also the monitor that awaitSettled waits on.
     */
    private static final Object lock = new Object();
    private static boolean pending;
    private static final List<Runnable> deferred = new ArrayList<>();

    private FirstRunBackupGate() { }

    /// Decides whether the backup offer is shown.
    public static Decision decide(boolean version9, boolean alreadyOffered, long hands) {
        if (!version9) return Decision.NOT_VERSION_9;
        if (alreadyOffered) return Decision.ALREADY_OFFERED;
        return hands > 0 ? Decision.OFFER : Decision.NO_HANDS;
    }

    /// Starts holding database tasks back when the offer is about to appear.
    ///
    /// @return true only when the offer is about to appear, so only then is work held back
    public static boolean beginOffer(boolean version9, boolean alreadyOffered) {
        // Unlike decide, this ignores the hand count, so with no hands it still holds tasks back
        // until settleOffer runs.
        if (!version9 || alreadyOffered) {
            // nothing to hold back
            return false;
        }
        synchronized (lock) {
            pending = true;
        }
        Log.info("Version 9 first run: its database changes wait for the backup offer");
        return true;
    }

    public static boolean isOfferPending() {
        synchronized (lock) {
            return pending;
        }
    }

    /// Called by whoever shows the offer, whatever the answer.
    public static void runOffer(boolean yes, BackupStarter backUp, Runnable remember) {
        // remember the answer first; a failure here must not keep the held-back tasks waiting
        try {
            remember.run();
        } catch (RuntimeException e) {
            Log.error("Could not remember the answer to the version 9 backup offer", e);
        }
        if (!yes) {
            Log.info("Version 9 backup offer: not now");
            settleOffer();
            return;
        }
        Log.info("Version 9 backup offer: backing up");
        try {
            // settleOffer is the callback the starter runs when the backup ends; it returns at
            // once if the offer has already settled.
            backUp.accept(FirstRunBackupGate::settleOffer);
        } catch (RuntimeException e) {
            // the backup did not start: release the held-back tasks anyway
            Log.error("Could not start the backup offered before version 9's first run", e);
            settleOffer();
        }
    }

    /// Stops holding tasks back and runs the held-back ones, in order.
    public static void settleOffer() {
        List<Runnable> waiting;
        synchronized (lock) {
            // A second call, including one from the backup callback after a failed start, is a
            // no-op, so held-back tasks never run twice.
            if (!pending) {
                return;
            }
            pending = false;
            // Copied and cleared under the lock but run outside it, so a task can call
            // runWhenSettled without deadlocking; pending is already false, so such a call runs at
            // once.
            waiting = new ArrayList<>(deferred);
            deferred.clear();
            lock.notifyAll();
        }
        Log.info("Version 9 backup offer settled; " + waiting.size() + " waiting database task(s) go now");
        for (Runnable task : waiting) {
            runTask(task);
        }
    }

    /// Runs the task now, or, while the offer is pending, holds it back until the offer
    /// settles; held-back tasks run in the order they came.
    public static void runWhenSettled(Runnable task) {
        synchronized (lock) {
            if (pending) {
                deferred.add(task);
                return;
            }
        }
        runTask(task);
    }

    /// Waits until the offer settles.
    ///
    /// @return true when the offer settled, false when `timeout` runs out first
    public static boolean awaitSettled(long timeout, TimeUnit unit) throws InterruptedException {
        // A deadline, not a fixed wait, so spurious or early wakeups shorten the remaining wait
        // instead of restarting it.
        final long limit = System.nanoTime() + unit.toNanos(timeout);
        synchronized (lock) {
            while (pending) {
                final long left = limit - System.nanoTime();
                if (left <= 0) {
                    return false;
                }
                TimeUnit.NANOSECONDS.timedWait(lock, left);
            }
            return true;
        }
    }

    private static void runTask(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            // one failing task does not stop the others
            Log.error("A version 9 database task waiting on the backup offer failed", e);
        }
    }

    /// Clears the pending offer and drops the held-back tasks without running them.
    static void reset() {
        // Waiters in awaitSettled are not notified and keep waiting until they time out.
        synchronized (lock) {
            pending = false;
            deferred.clear();
        }
    }

}
