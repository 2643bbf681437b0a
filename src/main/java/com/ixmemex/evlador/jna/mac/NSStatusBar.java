/*
 * Rococoa binding for the status bar. The class object hands out the system bar, which creates and
 * removes status items.
 */
package com.ixmemex.evlador.jna.mac;

import org.rococoa.ObjCClass;
import org.rococoa.ObjCObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.CGFloat;

public interface NSStatusBar extends ObjCObject {

    _Class CLASS = Rococoa.createClass("NSStatusBar", _Class.class);

    /**
     * NSStatusItemController passes this width to statusItemWithLength.
     */
    CGFloat NS_VARIABLE_STATUS_ITEM_LENGTH = new CGFloat(-1.0);

    interface _Class extends ObjCClass {

        NSStatusBar systemStatusBar();

    }

    NSStatusItem statusItemWithLength(CGFloat width);
    void removeStatusItem(NSStatusItem statusItem);

}
