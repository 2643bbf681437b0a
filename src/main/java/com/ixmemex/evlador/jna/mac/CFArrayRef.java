package com.ixmemex.evlador.jna.mac;

import com.sun.jna.ptr.PointerByReference;

/**
 * A reference to a CFArray
 * CFArrayRef
 */
public class CFArrayRef extends PointerByReference {
}
