/*
 * Rococoa binding for one status item, where retain and release let NSStatusItemController hold
 * the item between its setVisible calls.
 */
package com.ixmemex.evlador.jna.mac;

import org.rococoa.ObjCClass;
import org.rococoa.ObjCObject;
import org.rococoa.Rococoa;

public interface NSStatusItem extends ObjCObject {

    _Class CLASS = Rococoa.createClass("NSStatusItem", _Class.class);

    interface _Class extends ObjCClass {
    }

    void retain();
    void release();
    void setTitle(String title);
    String title();

}
