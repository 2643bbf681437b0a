package com.ixmemex.evlador.web;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Coalesces repeated trigger notifications into at most one queued runnable.
 * A trigger that arrives while a run is queued does nothing; the flag clears
 * when the queued run starts, so later triggers schedule a fresh run.
 */
final class RunOnceGuard {

    /** Where runnables are posted. */
    private final Consumer<Runnable> executor;

    /** The work to run, reading whatever state has accumulated when it starts. */
    private final Runnable task;

    /** True while a runnable is queued; new triggers coalesce into it. */
    private final AtomicBoolean running = new AtomicBoolean();

    RunOnceGuard(Consumer<Runnable> executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    /**
     * Ensures the task runs at least once after this call. The task executes
     * on whatever thread the executor posts onto. Triggers that land while
     * the runnable is queued are swallowed; the flag clears before the task
     * body runs so anything that accumulates meanwhile schedules a fresh run
     * behind it.
     */
    void trigger() {
        // Only the caller that flips the flag from false to true queues a run. Any trigger that
        // arrives while that run is still queued is absorbed into it.
        if (running.compareAndSet(false, true)) {
            executor.accept(() -> {
                // The flag is cleared before the task runs, so a trigger that arrives during the
                // task queues another run, which sees the state that triggered it.
                running.set(false);
                task.run();
            });
        }
    }
}
