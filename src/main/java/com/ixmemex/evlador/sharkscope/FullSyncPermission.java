/*
 * A fixed-name entity whose class is checked when deciding whether SharkScope sync is enabled.
 */
package com.ixmemex.evlador.sharkscope;

public class FullSyncPermission extends SharkScopeNamedEntity {

    public FullSyncPermission() {
        super("Full SharkScope Sync Permission");
    }

}
