package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.util.AppConstants;

/**
 * Determines which look-and-feel to apply based on platform, build channel, and system properties.
 *
 * <h3>Selection rules (evaluated top-to-bottom):</h3>
 * <ol>
 *   <li>If {@code -Dpcp.laf=legacy}: use legacy LAF.</li>
 *   <li>If build channel is {@code dev}: use new LAF.</li>
 *   <li>Otherwise: use new LAF on Java 9 or later, legacy LAF before.</li>
 * </ol>
 */
public final class LookAndFeelSelector {

    static final String LEGACY_LAF = "legacy";

    /** System property used to override LAF selection. Values: "legacy" (force old LAF). */
    static final String LAF_PROPERTY = "pcp.laf";

    private static final String DEV_CHANNEL = "dev";

    private LookAndFeelSelector() {}

    /**
     * @return true if the new LAF should be used
     */
    public static boolean isNewLookAndFeel() {
        // Java version comes from a LicenseManager level check with argument 9.
        return resolveLookAndFeel(isJava9OrLater(), isDevChannel(), System.getProperty(LAF_PROPERTY));
    }

    /**
     * @return true if the new LAF should be used
     */
    static boolean resolveLookAndFeel(boolean java9OrLater, boolean devChannel, String lafProperty) {
        // The legacy override wins over everything. Any other property value, or none, falls
        // through to the channel and version rules.
        if (LEGACY_LAF.equals(lafProperty)) {
            return false;
        }
        if (devChannel) {
            return true;
        }
        return java9OrLater;
    }

    private static boolean isJava9OrLater() {
        return LicenseManager.isEnabledForLevel(9);
    }

    private static boolean isDevChannel() {
        return DEV_CHANNEL.equals(AppConstants.BUILD_CHANNEL);
    }
}
