/*
 * Equal folder paths always give equal keys; a missing MD5 algorithm surfaces to the caller as
 * NoSuchAlgorithmException.
 */
package com.ixmemex.evlador.util;

import java.security.NoSuchAlgorithmException;

public class CommandKeys {

    /**
     * The action command of a database folder's button: the MD5 hex of its path.
     */
    public static String keyFor(String folder) throws NoSuchAlgorithmException {
        return Hashes.md5Hex(folder);
    }
}
