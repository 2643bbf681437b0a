package com.ixmemex.evlador.update;

import com.install4j.api.update.UpdateDescriptorEntry;

import java.util.Locale;

/**
 * Picks which feed entry (if any) this platform should be offered.
 * <ul>
 *   <li>Windows: pick by architecture — a 64-bit entry only to a 64-bit Windows install, a 32-bit entry not to a 64-bit build.
 *       Entries without the arch attribute are allowed.</li>
 *   <li>Entries that pin a macOS range are checked against this mac's version.</li>
 *   <li>If nothing is compatible, nothing is offered.</li>
 * </ul>
 */
final class UpdateSelector {

    /** Descriptor attribute carrying the Windows installer arch: {@code x64} or {@code x86}. */
    static final String WINDOWS_ARCH_ATTRIBUTE = "windowsArch";

    /**
     * Attribute values are compared after being trimmed and lower-cased, so "X64 " matches.
     */
    static final String ARCH_X64 = "x64";
    static final String ARCH_X86 = "x86";

    /** A Windows entry on a non-Windows platform. */
    private static final int RANK_NONE = 0;
    /** An entry with no platform attributes. */
    private static final int RANK_GENERIC = 1;
    /** An entry pinned to a minimum macOS version. */
    private static final int RANK_OS_MATCH = 2;
    /** 32-bit Windows installer. */
    private static final int RANK_X86 = 3;
    /** 64-bit Windows installer. */
    private static final int RANK_X64 = 4;

    private UpdateSelector() {
    }

    /**
     * Returns the entry to offer for this version and platform, or {@code null} if none is compatible. Among several compatible
     * entries the higher rank wins; of equally-ranked entries the first is kept, except that a later generic entry replaces an
     * earlier one.
     */
    static UpdateDescriptorEntry selectEntry(final UpdateDescriptorEntry[] entries, final String currentVersion, final Platform2 platform) {
        UpdateDescriptorEntry best = null;
        int bestRank = -1;
        // Entries are scanned in feed order, which settles ties.
        for (final UpdateDescriptorEntry e : entries) {
            if (e.checkVersionCompatible(currentVersion) && isMacOsCompatible(e, platform) && isCompatibleArch(e, platform)) {
                final int rank = rankEntry(e, platform);
                // A later generic entry replaces an earlier one of the same rank; for other ranks
                // the first one wins. For example, generic A, then x86, then generic B gives x86
                // (rank 3).
                if (rank > bestRank || (rank == bestRank && rank == RANK_GENERIC)) {
                    best = e;
                    bestRank = rank;
                }
            }
        }
        return best;
    }

    /** Higher = better match for this platform/arch. */
    private static int rankEntry(final UpdateDescriptorEntry e, final Platform2 platform) {
        final String descriptorArch = getWindowsArch(e);
        if (descriptorArch != null) {
            if (!platform.isWindows()) {
                // This is unreachable from selectEntry, because isCompatibleArch lets such an
                // entry through only on a non-Windows platform, where it ranks 0 but still counts
                // if it is the sole candidate.
                return RANK_NONE;
            }
            return ARCH_X64.equals(descriptorArch) ? RANK_X64 : RANK_X86;
        }
        return hasMinMacOs(e) ? RANK_OS_MATCH : RANK_GENERIC;
    }

    static boolean isCompatibleArch(final UpdateDescriptorEntry e, final Platform2 platform) {
        if (!platform.isWindows()) {
            // Only a Windows install has a bitness to match.
            return true;
        }
        final String descriptorArch = getWindowsArch(e);
        if (descriptorArch == null) {
            return true;
        }
        if (ARCH_X86.equals(descriptorArch)) {
            // An x86 entry suits any Windows install except a 64-bit build, which must never be
            // downgraded to 32-bit.
            return !platform.isBuild64Bit();
        }
        if (ARCH_X64.equals(descriptorArch)) {
            return platform.isWindows64Bit();
        }
        // An unrecognized arch value on Windows excludes the entry.
        return false;
    }

    static String getWindowsArch(final UpdateDescriptorEntry e) {
        final String arch = e.getAdditionalAttribute(WINDOWS_ARCH_ATTRIBUTE, null);
        return arch == null || arch.trim().isEmpty() ? null : arch.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * {@code true} if the entry has no macOS range, or our version sits within it. With no version to parse, or an unparseable
     * range bound, that check imposes no constraint.
     */
    static boolean isMacOsCompatible(final UpdateDescriptorEntry e, final Platform2 platform) {
        // Off macOS, macVersion is null, so the range check is skipped entirely. An empty or
        // unparseable mac version skips it as well.
        final int[] current = parseVersion(platform.getMacVersion());
        if (current == null) {
            return true;
        }
        final int[] min = parseVersion(e.getAdditionalAttribute("minMacosVersion", null));
        final int[] max = parseVersion(e.getAdditionalAttribute("maxMacosVersion", null));
        // Bounds are inclusive and compare only major.minor, so 13.6.1 falls within min 13.6 and
        // max 13.6.
        if (min != null && compareVersions(current, min) < 0) {
            return false;
        }
        if (max != null && compareVersions(current, max) > 0) {
            return false;
        }
        return true;
    }

    private static boolean hasMinMacOs(final UpdateDescriptorEntry e) {
        // Any present value counts, even one that fails to parse, so such an entry still ranks as
        // an OS match.
        return e.getAdditionalAttribute("minMacosVersion", null) != null;
    }

    /**
     * The leading {@code major.minor} of a version string; a missing minor reads as {@code 0}. Returns {@code null} for a blank
     * or unparseable string.
     */
    private static int[] parseVersion(final String version) {
        if (version == null || version.trim().isEmpty()) {
            return null;
        }
        // Only the first two parts are read, so "14.2.1" gives [14, 2]. "14.x" is unparseable and
        // returns null, while "14." gives [14, 0].
        final String[] parts = version.trim().split("\\.");
        try {
            final int major = Integer.parseInt(parts[0]);
            final int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return new int[]{major, minor};
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    private static int compareVersions(final int[] a, final int[] b) {
        if (a[0] != b[0]) {
            return Integer.compare(a[0], b[0]);
        }
        return Integer.compare(a[1], b[1]);
    }
}
