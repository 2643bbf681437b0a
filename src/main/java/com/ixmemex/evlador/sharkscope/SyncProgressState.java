/*
 * Whether a sync is still running or has finished.
 */
package com.ixmemex.evlador.sharkscope;

public enum SyncProgressState {
    RUNNING,
    FINISHED
}
