/*
 * A non-instantiable holder of the three Kind constants. FolderWatch and WatchBatch compare kinds
 * by identity against these constants.
 */
package com.ixmemex.evlador.macwatchservice;

import java.io.File;

/**
 * The kinds of change a folder can be watched for.
 */
public final class EventKinds {

    /**
     * Created and modified events carry the changed File as their context.
     */
    public static final WatchEvent2.Kind<File> ENTRY_CREATE = new WatchEvent2.Kind<>("ENTRY_CREATE");
    public static final WatchEvent2.Kind<File> ENTRY_MODIFY = new WatchEvent2.Kind<>("ENTRY_MODIFY");
    /**
     * Events were lost; the context is null.
     */
    public static final WatchEvent2.Kind<Object> OVERFLOW = new WatchEvent2.Kind<>("OVERFLOW");

    private EventKinds() {
    }
}
