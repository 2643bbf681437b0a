/*
 * Converts a Java string into a Core Foundation string through Carbon.
 */
package com.ixmemex.evlador.jna.mac;

import com.sun.jna.ptr.PointerByReference;

/**
 * A reference to a CFString
 * CFStringRef
 */
public class CFStringRef extends PointerByReference {

    /**
     * Passes the UTF-16 chars and their count, with a null allocator so the default one is used.
     */
    public static CFStringRef toCFString(String star) {
        final char[] chars = star.toCharArray();
        final int len = chars.length;
        return Carbon.INSTANCE.CFStringCreateWithCharacters(null, chars, CFIndex.valueOf(len));
    }
}
