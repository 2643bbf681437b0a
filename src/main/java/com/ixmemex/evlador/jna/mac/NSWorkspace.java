/*
 * Rococoa binding that reaches the shared workspace through the class object and lists running
 * applications as an NSArray, which callers wrap in EnhancedNSArray.
 */
package com.ixmemex.evlador.jna.mac;

import org.rococoa.ObjCClass;
import org.rococoa.ObjCObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSArray;

public interface NSWorkspace extends ObjCObject {

    _Class CLASS = Rococoa.createClass("NSWorkspace", _Class.class);

    interface _Class extends ObjCClass {

        NSWorkspace sharedWorkspace();

    }

    NSArray runningApplications();
}
