/*
 * Access feature with a fixed display name and no added behavior.
 */
package com.ixmemex.evlador.sharkscope;

public class FullHudAccess extends AccessFeature {
    public FullHudAccess() {
        super("Full HUD Access");
    }
}
