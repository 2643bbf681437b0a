package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.util.AppConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Decides which statistics are shown according to the major version that introduced them.
 *
 * <p>A statistic introduced at or before {@link #PREVIOUS_MAJOR_VERSION} is always supported. A newer
 * one is supported on a dev build only when the {@code pcp.v9} system property is set, and on any other
 * build only when the licence enables major version 9.
 */
public final class MajorVersionGate {

    /** The current major version. */
    public static final int MAJOR_VERSION = 9;

    /** Statistics introduced at or before this major version are always supported. */
    public static final int PREVIOUS_MAJOR_VERSION = 8;

    /** System property that turns on version-9 statistics in a dev build. */
    static final String v9Property = "pcp.v9";

    /** The version tag of a dev build. */
    private static final String DEV_CHANNEL = "dev";

    private MajorVersionGate() {
    }

    /** True when the current build and licence may use this statistic. */
    public static boolean isSupported(VersionedStatistic statistic) {
        return isSupported(statistic, isVersion9Released(), isDevBuild(), Boolean.getBoolean(v9Property));
    }

    /**
     * Narrow a series of definitions to those this build and licence may use, preserving order.
     *
     * @param all the statistics
     * @return the supported subset, in the same order
     */
    public static <T extends VersionedStatistic> List<T> filterSupported(Collection<T> all) {
        return filterSupported(all, isVersion9Released(), isDevBuild(), Boolean.getBoolean(v9Property));
    }

    /** The decision with every input made explicit, so the gate can be exercised under any of them. */
    public static boolean isSupported(VersionedStatistic statistic,
                                      boolean binaryExceedsCurrentMajorVersion,
                                      boolean devBuild,
                                      boolean v9PropertySet) {
        // Statistics from version 8 or earlier pass regardless of build, licence or property.
        if (statistic.sinceMajorVersion() <= PREVIOUS_MAJOR_VERSION) {
            return true;
        }
        // A dev build follows only the system property; any other build follows the licence.
        if (devBuild) {
            // On a dev build the licence is ignored entirely, so a licensed dev build without the
            // property hides version-9 statistics.
            return v9PropertySet;
        }
        return binaryExceedsCurrentMajorVersion;
    }

    /** {@link #isSupported(VersionedStatistic)} over a series, with every input made explicit. */
    static <T extends VersionedStatistic> List<T> filterSupported(Collection<T> all,
                                                                  boolean binaryExceedsCurrentMajorVersion,
                                                                  boolean devBuild,
                                                                  boolean v9PropertySet) {
        // Returns a new mutable list; the input collection is not changed.
        List<T> supported = new ArrayList<>(all.size());
        for (T statistic : all) {
            if (isSupported(statistic, binaryExceedsCurrentMajorVersion, devBuild, v9PropertySet)) {
                supported.add(statistic);
            }
        }
        return supported;
    }

    /**
     * Whether version-9 statistics are on: on a dev build when the {@code pcp.v9} system property is
     * set, otherwise when the licence enables major version 9.
     */
    public static boolean isV9Enabled() {
        // Same rule as the gate applies to statistics newer than version 8.
        return isDevBuild() ? Boolean.getBoolean(v9Property) : isVersion9Released();
    }

    /** Whether the {@link LicenseManager} enables level 9. */
    private static boolean isVersion9Released() {
        return LicenseManager.isEnabledForLevel(9);
    }

    /** True for a {@code dev} build. */
    private static boolean isDevBuild() {
        return DEV_CHANNEL.equals(AppConstants.versionTag);
    }
}
