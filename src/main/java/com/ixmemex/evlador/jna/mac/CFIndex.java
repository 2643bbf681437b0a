/*
 * Wraps a native long as a CFIndex, which valueOf builds from an int.
 */
package com.ixmemex.evlador.jna.mac;

import com.sun.jna.NativeLong;

public class CFIndex extends NativeLong {
    private static final long serialVersionUID = 0L;

    public static CFIndex valueOf(int value) {
        CFIndex result = new CFIndex();
        result.setValue(value);
        return result;
    }
}
