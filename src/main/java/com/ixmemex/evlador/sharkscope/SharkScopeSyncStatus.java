/*
 * Sync state of a SharkScope record: not synced, synced, or not found there.
 */
package com.ixmemex.evlador.sharkscope;

public enum SharkScopeSyncStatus {
    NOT_SYNCED,
    SYNCED,
    NOT_FOUND_IN_SHARKSCOPE_DATABASE
}
