package com.ixmemex.evlador.sharkscope;

/**
 * Receives the SyncEvent once a sync finishes.
 */
public interface SyncCallback {

    void onComplete(SyncEvent progress);

}
