package com.ixmemex.evlador.jna.mac;

import com.sun.jna.ptr.PointerByReference;

/**
 * A reference to a FSEventStream
 * FSEventStreamRef
 */
public class FSEventStreamRef extends PointerByReference {
}
