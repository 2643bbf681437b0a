package com.ixmemex.evlador.sharkscope;

/**
 * Receives the SyncProgress once a sync finishes.
 */
public interface SyncCallback {

    void onComplete(SyncProgress progress);

}
