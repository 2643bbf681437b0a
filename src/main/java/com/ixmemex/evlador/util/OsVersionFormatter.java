/*
 * Turns raw Windows registry and environment strings into display text without touching the system
 * itself. Architecture names are normalized through a first-non-blank fallback chain, and the
 * product name, release and build numbers are joined into one version label.
 */
package com.ixmemex.evlador.util;

public final class OsVersionFormatter {

    static final int windows11BuildNumber = 22000;

    private OsVersionFormatter() {
    }

    /**
     * Matching is case-insensitive after trimming: " amd64" maps to "x86_64", an unknown "IA64"
     * comes back as "ia64", and null or blank input gives "".
     */
    public static String normalizeArchitecture(String arch) {
        if (arch == null || arch.trim().isEmpty()) {
            return "";
        }
        switch (arch.trim().toUpperCase()) {
            case "AMD64":
                return "x86_64";
            case "ARM64":
                return "arm64";
            case "X86":
                return "x86";
            default:
                return arch.trim().toLowerCase();
        }
    }

    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static String resolveArchitecture(String wow64Architecture, String systemArchitecture, String javaOsArch) {
        return resolveArchitectureWithFallback(wow64Architecture, null, systemArchitecture, javaOsArch);
    }

    /**
     * Preference runs wow64, then system, then process, and only the chosen value is normalized.
     * javaOsArch is returned as given, or "" when it is null. resolveArchitecture fills the system
     * slot with null.
     */
    public static String resolveArchitectureWithFallback(String wow64Architecture, String systemArchitecture, String processArchitecture, String javaOsArch) {
        String effectiveArchitecture = firstNonBlank(wow64Architecture, systemArchitecture, processArchitecture);
        if (effectiveArchitecture == null) {
            return javaOsArch == null ? "" : javaOsArch;
        }
        return normalizeArchitecture(effectiveArchitecture);
    }

    private static String firstNonBlank(String... values) {
        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value;
            }
        }
        return null;
    }

    /**
     * Example: "Windows 10 Pro", build 22631, "23H2" and ubr 3007 give "Windows 11 Pro 23H2 (build
     * 22631.3007)", because builds from 22000 up are relabelled. A build of 0 or less drops the
     * whole parenthesised part.
     */
    public static String formatWindowsVersion(String productName, int buildNumber, String displayVersion, String releaseId, int ubr, String fallbackName) {
        String name = productName;
        if (buildNumber >= windows11BuildNumber && name != null && name.contains("Windows 10")) {
            name = name.replace("Windows 10", "Windows 11");
        }
        if (name == null || name.trim().isEmpty()) {
            name = buildNumber >= windows11BuildNumber ? "Windows 11" : fallbackName == null || fallbackName.trim().isEmpty() ? "Windows" : fallbackName;
        }

        String version = displayVersion;
        if (version == null || version.trim().isEmpty()) {
            version = releaseId;
        }

        StringBuilder result = new StringBuilder(name.trim());
        if (version != null && !version.trim().isEmpty()) {
            result.append(' ').append(version.trim());
        }
        if (buildNumber > 0) {
            result.append(" (build ").append(buildNumber);
            if (ubr > 0) {
                result.append('.').append(ubr);
            }
            result.append(')');
        }
        return result.toString();
    }
}
