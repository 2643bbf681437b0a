/*
 * Carries a step number and message for readers of a schema update's progress. Callers must pass a
 * count and maximum, but only the step and message can be read back.
 */
package com.ixmemex.evlador.database.updaters;

/**
 * One progress report of a running schema update: the step and its message. The count and the
 * maximum it was worked out from are not kept.
 */
public class UpdateProgress {

    private final int step;
    private final String message;

    public UpdateProgress(int step, String message, long count, long max) {
        this.step = step;
        this.message = message;
    }

    public int getStep() {
        return step;
    }

    public String getMessage() {
        return message;
    }
}
