/*
 * Access feature whose display name is the caller's string, used unchanged.
 */
package com.ixmemex.evlador.sharkscope;

public class LabeledAccess extends AccessFeature {

    public LabeledAccess(String displayName) {
        super(displayName);
    }

}
