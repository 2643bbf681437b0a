package com.ixmemex.evlador.jna.mac;

import org.rococoa.ID;

/**
 * A reference to a CFDictionary
 * CFDictionaryRef
 */
public class CFDictionaryRef extends ID {
}
