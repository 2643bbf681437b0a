/*
 * A NamedValue carrying the fixed label for the full sync permission.
 */
package com.ixmemex.evlador.sharkscope;

public class FullSyncPermission extends NamedValue {

    public FullSyncPermission() {
        super("Full SharkScope Sync Permission");
    }

}
