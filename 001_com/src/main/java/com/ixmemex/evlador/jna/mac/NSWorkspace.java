package com.ixmemex.evlador.jna.mac;

import org.rococoa.NSClass;
import org.rococoa.NSObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;

/**
 * Entry point for querying the running applications.
 */
public interface NSWorkspace extends NSObject {

    _Class CLASS = Rococoa.createClass("NSWorkspace", _Class.class);

    interface _Class extends NSClass {

        NSWorkspace sharedWorkspace();

    }

    /**
     * Autoreleased array; call inside an autorelease pool.
     */
    NSArray runningApplications();
}
