/*
 * Settings the detector reads. Enabled, topmost and opacity must be supplied by each
 * implementation, while debug defaults to off.
 */
package com.ixmemex.evlador.hud.detection;

/** Minimal setting abstraction of the detector. */
public interface HudSettings {

    boolean isEnabled();

    default boolean isDebug() {
        return false;
    }

    boolean isTopmost();

    int getOpacity();

    /** A fixed, disabled setting. */
    static HudSettings disabled() {
        // Anonymous instance with every flag false and opacity 0; isDebug keeps its default.
        return new HudSettings() {
            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public boolean isTopmost() {
                return false;
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };
    }
}
