/*
 * Tracks whether the main window must stay locked. It hands out Lock objects, each wrapping a
 * token of one shared ReferenceCounter; callers keep the Lock that acquire gave them and pass that
 * same Lock back to release.
 */
package com.ixmemex.evlador.gui;

/**
 * The modal locks of the main window, counted by a ReferenceCounter: the window stays locked
 * while any lock is held. Each acquire gives a new lock; releasing a lock twice counts once.
 */
public final class ModalLockManager {

    private final ReferenceCounter counter = new ReferenceCounter();

    /** A held lock. */
    public static final class Lock {
        private final ReferenceCounter.Token token;

        private Lock(ReferenceCounter.Token token) {
            this.token = token;
        }
    }

    public Lock acquire() {
        return new Lock(counter.acquire());
    }

    /** True when this release freed the last lock (the caller then unlocks the window). */
    public boolean release(Lock lock) {
        // A null lock is ignored and reports false, so it can never unlock the window.
        return lock != null && counter.release(lock.token);
    }
}
