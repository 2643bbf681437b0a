/*
 * Access feature with a fixed display name and no added behavior.
 */
package com.ixmemex.evlador.sharkscope;

public class FullHandTrackerAccess extends AccessFeature {
    public FullHandTrackerAccess() {
        super("Full Hand Tracker Access");
    }
}
