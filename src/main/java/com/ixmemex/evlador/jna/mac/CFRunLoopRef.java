package com.ixmemex.evlador.jna.mac;

import com.sun.jna.ptr.PointerByReference;

/**
 * A reference to a CFRunLoop
 * CFRunLoopRef
 */
public class CFRunLoopRef extends PointerByReference {
}
