package com.ixmemex.evlador.web;

import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.sharkscope.SharkScopePacks;
import com.ixmemex.evlador.util.AppConstants;

/**
 * Controls whether each migrated screen is rendered as its web page.
 * <p>
 * On a developer build the {@code pcp.v9} system property, or the screen's own property,
 * decides. On any other build the licence must cover major version 9 and the screen must be
 * released.
 */
public final class WebScreenFlags {

    public static final int MAJOR_VERSION = 9;

    /**
     * The developer switch that enables every screen on a developer build.
     */
    static final String V9_PROPERTY = "pcp.v9";

    /**
     * The channel of a developer build.
     */
    private static final String DEV_CHANNEL = "dev";

    private WebScreenFlags() {
    }

    /**
     * Whether the given screen should be shown as its web page.
     *
     * @param screen the screen to test.
     * @return whether the given screen is shown as a web page
     * @see #isEnabledFor
     */
    public static boolean isEnabled(WebScreen screen) {
        return isEnabledFor(screen, licenceCoversV9(), isDevChannel());
    }

    /**
     * The full decision, with the licence and build inputs injected so it can be tested.
     */
    static boolean isEnabledFor(WebScreen screen, boolean licenceCoversV9, boolean developerPropertyName) {
        // developerPropertyName carries the "is developer build" input, despite its name.
        return isEnabledWith(screen, licenceCoversV9, developerPropertyName, Boolean.getBoolean(V9_PROPERTY));
    }

    /** As {@link #isEnabledFor}, with the global switch injected too. */
    static boolean isEnabledWith(WebScreen screen, boolean licenceCoversV9, boolean developerPropertyName,
            boolean globalSwitchIsSet) {
        // On a developer build the licence and the release state are both ignored.
        if (developerPropertyName) {
            // On a developer build the licence does not matter: the global switch or the
            // screen's own property decides.
            return globalSwitchIsSet || Boolean.getBoolean(screen.propertyName());
        }
        // On other builds, an unreleased screen stays off even when the licence covers version 9.
        return licenceCoversV9 && screen.isReleased();
    }

    /**
     * On a developer build, whether the {@code pcp.v9} property is set; otherwise whether the
     * licence covers major version 9.
     */
    public static boolean isV9Enabled() {
        // Unlike isEnabled, this ignores each screen's own property and its release state.
        return isDevChannel() ? Boolean.getBoolean(V9_PROPERTY) : licenceCoversV9();
    }

    /**
     * A description of the build and what enables the web screens, for the diagnostics report.
     */
    public static String describeBuild() {
        if (isDevChannel()) {
            return "developer build, -D" + V9_PROPERTY
                    + (Boolean.getBoolean(V9_PROPERTY) ? " set" : " not set");
        }
        // The SharkScope edition reports its startup pack instead of the licence state.
        if (AppConstants.SHARKSCOPE_EDITION) {
            return "release build, " + SharkScopePacks.describePackStatus();
        }
        return "release build, licence " + (licenceCoversV9() ? "covers" : "does not cover")
                + " major version " + MAJOR_VERSION;
    }

    private static boolean licenceCoversV9() {
        return LicenseManager.isEnabledForLevel(MAJOR_VERSION);
    }

    /**
     * Whether this is a developer build.
     */
    public static boolean isDeveloperMode() {
        return isDevChannel();
    }

    /**
     * Whether this is a developer build.
     */
    static boolean isDevMode() {
        return isDevChannel();
    }

    /**
     * Whether the build's channel is the developer channel.
     */
    private static boolean isDevChannel() {
        return DEV_CHANNEL.equals(AppConstants.CHANNEL);
    }
}
