package com.ixmemex.evlador.jna.mac;

import com.sun.jna.ptr.PointerByReference;

/**
 * A reference to a CFAllocator
 * CFAllocatorRef
 */
public class CFAllocatorRef extends PointerByReference {
}
