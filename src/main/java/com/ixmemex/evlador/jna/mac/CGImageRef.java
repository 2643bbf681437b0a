package com.ixmemex.evlador.jna.mac;

import org.rococoa.ID;

/**
 * A reference to a CGImage
 * CGImageRef
 */
public class CGImageRef extends ID {
}
