/*
 * Access feature whose display name is the caller's string, used unchanged.
 */
package com.ixmemex.evlador.sharkscope;

public class NamedAccess extends AccessFeature {

    public NamedAccess(String displayName) {
        super(displayName);
    }

}
