package com.ixmemex.evlador.process;

import java.io.File;
import java.util.Locale;
import java.util.Set;

/**
 * Resolves a displayable process name from a process's command line and its short name.
 *
 * <p>The short name is used as-is unless it is only a generic runtime or host process (Electron,
 * Java, Python, Mono, Wine and the like). For those, the name of the surrounding macOS
 * application bundle is used when the command line shows one.</p>
 */
public final class ProcessNames {

    /** Path segment that precedes the bundle executable in a macOS app bundle's binary path. */
    private static final String MACOS_EXECUTABLE_MARKER = ".app/Contents/MacOS/";
    /**
     * Compared against the lower-cased name, so "Foo.APP" and "node.EXE" are stripped too; only
     * one suffix is removed.
     */
    private static final String APP_SUFFIX = ".app";
    private static final String EXE_SUFFIX = ".exe";

    /** Runtime and host process names that say nothing about the application they run. */
    private static final Set<String> KNOWN_RUNTIMES = Set.of(
            "electron", "chromium", "nwjs",      // Electron / Chromium shells
            "node",                               // Node.js
            "java", "javaw",                      // Java
            "python", "python3",                  // Python
            "mono", "wine", "wine64", "wine-preloader", "wine64-preloader" // Mono / Wine
    );

    private ProcessNames() {
    }

    /**
     * Returns the best displayable name for a process. Prefers the short process name; falls
     * back to the bundle name when the short name is only a generic runtime.
     *
     * @param processPath the executable path / command line (may be null)
     * @param processName the short process name (may be null)
     * @return a human-readable process name, or null if none could be determined
     */
    public static String resolveName(String processPath, String processName) {
        // With no short name the command line is parsed instead; a blank or null path as well
        // gives null.
        if (processName == null || processName.isBlank()) {
            return processPath == null || processPath.isBlank()
                    ? null
                    : nameFromPath(processPath);
        }
        String name = processName.trim();
        // A non-runtime short name wins even when the path points into a bundle.
        if (!isKnownRuntime(name)) {
            return name;
        }
        String bundleName = bundleNameOf(processPath);
        // Without a bundle path a runtime name such as "electron" is still returned rather than
        // null.
        return bundleName != null ? bundleName : name;
    }

    /** True when {@code name} (e.g. {@code electron}, {@code node.exe}) is a generic process type. */
    static boolean isKnownRuntime(String name) {
        if (name == null) {
            return false;
        }
        String normalized = name.trim().toLowerCase(Locale.ENGLISH);
        // Only one suffix is cut, so "node.exe.app" becomes "node.exe" and is not treated as a
        // runtime.
        if (normalized.endsWith(APP_SUFFIX)) {
            normalized = normalized.substring(0, normalized.length() - APP_SUFFIX.length());
        } else if (normalized.endsWith(EXE_SUFFIX)) {
            normalized = normalized.substring(0, normalized.length() - EXE_SUFFIX.length());
        }
        return KNOWN_RUNTIMES.contains(normalized);
    }

    /**
     * Extracts the bundle directory name ({@code X.app}) from a macOS app-bundle binary path of
     * the form {@code .../X.app/Contents/MacOS/Y}. Returns null when the path is not a macOS
     * bundle binary path.
     */
    static String bundleNameOf(String processPath) {
        if (processPath == null || processPath.isBlank()) {
            return null;
        }
        String path = processPath.trim();
        // The first occurrence is used, so "/A.app/Contents/MacOS/B.app/Contents/MacOS/C" yields
        // "A.app".
        int marker = path.indexOf(MACOS_EXECUTABLE_MARKER);
        if (marker < 0) {
            return null;
        }
        // The bundle name keeps its ".app" suffix: "/Applications/Foo.app/Contents/MacOS/Foo"
        // gives "Foo.app".
        return baseNameOrNull(path.substring(0, marker));
    }

    /**
     * Derives a name from a raw command line: the executable's base name, or the enclosing
     * bundle's name when the executable is a generic runtime.
     */
    private static String nameFromPath(String processPath) {
        String path = processPath.trim();
        String marker = MACOS_EXECUTABLE_MARKER;
        int markerIndex = path.indexOf(marker);
        if (markerIndex >= 0) {
            // .../<bundle>.app/Contents/MacOS/<binary> [args...]: the binary name is past the
            // marker, cut at the first argument separator. If the binary is a generic runtime,
            // prefer the surrounding bundle name; otherwise use the binary.
            int argSeparator = path.indexOf(" -", markerIndex + marker.length());
            String executablePath = argSeparator >= 0 ? path.substring(0, argSeparator) : path;
            String binaryName = new File(executablePath).getName();
            if (isKnownRuntime(binaryName)) {
                String bundleName = baseNameOrNull(executablePath.substring(0, markerIndex));
                if (bundleName != null) {
                    return bundleName;
                }
            }
            return binaryName;
        }
        // Outside a bundle, " -" is tried before the first space so that a path like "/opt/My
        // App/run -x" keeps its space.
        int argSeparator = path.indexOf(" -");
        if (argSeparator >= 0) {
            return new File(path.substring(0, argSeparator)).getName();
        }
        int firstSpace = path.indexOf(' ');
        if (firstSpace >= 0) {
            return new File(path.substring(0, firstSpace)).getName();
        }
        // A lone executable path with no spaces; "/usr/bin/node" gives "node".
        return new File(path).getName();
    }

    /** Returns the last path component of a bundle directory path, or null if blank. */
    private static String baseNameOrNull(String bundlePath) {
        String baseName = new File(bundlePath).getName();
        // A path ending in a separator or empty before the marker gives a blank base name, which
        // callers treat as no bundle.
        return baseName.isBlank() ? null : baseName;
    }
}
