/*
 * Callback interface with one method that receives each SyncEvent passed to it.
 */
package com.ixmemex.evlador.sharkscope;

public interface SyncEventListener {

    void onSyncEvent(SyncEvent syncEvent);

}
