package com.ixmemex.evlador.update;

import com.ixmemex.evlador.util.SystemInfo;
import com.evlador.parser.logger.Log;

import java.util.Locale;

/**
 * The platform an install updates on, as far as the update feed cares.
 */
public final class Platform2 {

    /**
     * {@code null} on a non-macOS platform. Note: it may still be present-but-empty when detection had no version to go on.
     */
    private final String macVersion;
    private final boolean windows;
    /** Whether the box is 64-bit Windows; only meaningful when {@link #windows}. */
    private final boolean windows64Bit;
    /** Whether this build of the app is itself 64-bit Windows. */
    private final boolean build64Bit;

    /**
     * Exactly one platform shape applies: macVersion is non-null only on macOS, and windows64Bit
     * and build64Bit only matter when windows is true.
     */
    private Platform2(String macVersion, boolean windows, boolean windows64Bit, boolean build64Bit) {
        this.macVersion = macVersion;
        this.windows = windows;
        this.windows64Bit = windows64Bit;
        this.build64Bit = build64Bit;
    }

    public static Platform2 ofMacOs(String version) {
        // A null version becomes "", so a macOS platform always has a non-null macVersion. This is
        // what toString and the selector rely on to tell macOS apart.
        return new Platform2(version == null ? "" : version, false, false, false);
    }

    public static Platform2 ofWindows(boolean windows64Bit) {
        return new Platform2(null, true, windows64Bit, false);
    }

    /** A 64-bit Windows build, on 64-bit Windows — satisfies an `x64` feed entry. */
    public static Platform2 ofWindows64BitBuild() {
        return new Platform2(null, true, true, true);
    }

    /** Any other platform (e.g. Linux). */
    public static Platform2 ofOther() {
        return new Platform2(null, false, false, false);
    }

    public static Platform2 detect() {
        // Lower-casing with a fixed locale keeps matching stable in locales with unusual case
        // rules.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("mac")) {
            return ofMacOs(System.getProperty("os.version", ""));
        }
        if (os.startsWith("windows")) {
            // A 64-bit JVM reports x86_64; otherwise ask whether the OS itself is 64-bit.
            if ("x86_64".equals(SystemInfo.arch())) {
                return ofWindows64BitBuild();
            }
            // A 32-bit JVM can still run on 64-bit Windows, so the OS itself is asked for its
            // bitness.
            return ofWindows(isWindowsX64Arch());
        }
        return ofOther();
    }

    /**
     * Any failure, including an Error, is logged and read as 32-bit, so the update check never
     * aborts here.
     */
    private static boolean isWindowsX64Arch() {
        try {
            return isX64Arch(SystemInfo.wow64Arch(), SystemInfo.arch());
        }
        catch (final Throwable t) {
            Log.error("Cannot determine Windows architecture for update selection: " + t);
            return false;
        }
    }

    /**
     * Either the WOW64-reported arch or the process arch can prove that the OS is x64.
     */
    static boolean isX64Arch(final String wow64Arch, final String arch) {
        return "x86_64".equals(wow64Arch) || "x86_64".equals(arch);
    }

    String getMacVersion() {
        return macVersion;
    }

    public boolean isWindows() {
        return windows;
    }

    boolean isWindows64Bit() {
        return windows64Bit;
    }

    boolean isBuild64Bit() {
        return build64Bit;
    }

    @Override
    public String toString() {
        if (macVersion != null) {
            return "macOS " + macVersion;
        }
        if (windows) {
            if (build64Bit) {
                return "Windows 64-bit, 64-bit build";
            }
            return windows64Bit ? "Windows 64-bit" : "Windows 32-bit";
        }
        return "other";
    }
}
