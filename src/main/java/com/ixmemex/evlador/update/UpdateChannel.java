package com.ixmemex.evlador.update;

import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.util.AppConstants;

/**
 * Which update feed an install checks.
 * <p>
 * <ul>
 *   <li>{@link #RELEASE} — the stable feed at the feed root.</li>
 *   <li>{@link #BETA} — the beta feed, for entitled installs; developer builds only get it when asked for by system property.</li>
 * </ul>
 */
public enum UpdateChannel {
    RELEASE(""),
    BETA("beta/");

    /**
     * System property that selects the channel on a developer build ({@code beta} picks {@link #BETA}, anything else
     * {@link #RELEASE}); other builds leave the choice to the entitlement check.
     */
    static final String CHANNEL_PROPERTY = "pcp.update.channel";

    /** The build type that marks a developer build. */
    private static final String DEVELOPER_MEDIA = "dev";

    private final String pathSegment;

    UpdateChannel(String pathSegment) {
        this.pathSegment = pathSegment;
    }

    /** Appended to the feed base URL; empty for {@link #RELEASE}. */
    public String pathSegment() {
        return pathSegment;
    }

    /** The channel for this install. */
    public static UpdateChannel forThisInstall() {
        return forInstall(isEntitled(), isDeveloperBuild(), System.getProperty(CHANNEL_PROPERTY));
    }

    /**
     * Decides from the arguments alone, so it can be exercised without a license or build type. On
     * a developer build the property wins and entitlement is ignored; an unset or blank property
     * gives RELEASE.
     */
    static UpdateChannel forInstall(boolean entitled, boolean developerBuild, String channelProperty) {
        if (developerBuild) {
            // The match is case-insensitive and ignores surrounding spaces, so " Beta " selects
            // BETA; any other value, including null, falls back to RELEASE.
            return BETA.name().equalsIgnoreCase(trim(channelProperty)) ? BETA : RELEASE;
        }
        return entitled ? BETA : RELEASE;
    }

    /** The feed URL within a base — {@code beta/updates.xml} or {@code updates.xml}. */
    static String feedUrl(String updatesBaseUrl, UpdateChannel channel) {
        // The base must end with a slash, because segments are appended with no separator;
        // "…/pcp8/" with BETA gives "…/pcp8/beta/updates.xml".
        return updatesBaseUrl + channel.pathSegment() + "updates.xml";
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static boolean isEntitled() {
        // Entitlement means the license is enabled for level 9; the number is passed to
        // LicenseManager exactly as written.
        return LicenseManager.isEnabledForLevel(9);
    }

    private static boolean isDeveloperBuild() {
        return DEVELOPER_MEDIA.equals(AppConstants.buildType);
    }
}
