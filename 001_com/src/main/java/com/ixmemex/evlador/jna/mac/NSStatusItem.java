package com.ixmemex.evlador.jna.mac;

import org.rococoa.NSClass;
import org.rococoa.NSObject;
import org.rococoa.Rococoa;

/**
 * A menu bar status item whose title is set as text.
 */
public interface NSStatusItem extends NSObject {

    _Class CLASS = Rococoa.createClass("NSStatusItem", _Class.class);

    interface _Class extends NSClass {
    }

    void setTitle(String title);
    String title();

}
