/*
 * Forwards to PlistReader.readValue with the same arguments, so it returns the same text or null
 * and logs the same warnings.
 */
package com.ixmemex.evlador.macos.plist;

import com.ixmemex.evlador.mac.plist.PlistReader;

import java.io.File;

/**
 * The older callers' name for {@link PlistReader}.
 */
public final class PlistValueReader {

    private PlistValueReader() {
    }

    public static String read(File plist, String key) {
        return PlistReader.readValue(plist, key);
    }
}
