package com.ixmemex.evlador.tips;

/**
 * Comparison of release-number version strings by numeric segment. The Tips engine compares
 * only the part after the first dot (e.g. for {@code "9.10"}, it compares {@code "10"}), but
 * this utility handles the general case.
 */
public final class VersionComparator {

    private VersionComparator() {
    }

    /**
     * Compares two dotted version strings segment-by-segment numerically.
     *
     * @return a negative number, zero, or a positive number if {@code version1} is less than,
     *         equal to, or greater than {@code version2}
     */
    public static int compareVersions(String version1, String version2) {
        String[] parts1 = splitVersion(version1);
        String[] parts2 = splitVersion(version2);
        // A missing segment counts as 0, so "10" equals "10.0" and "10.1" is greater than "10".
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int num1 = i < parts1.length ? parseLeadingInt(parts1[i]) : 0;
            int num2 = i < parts2.length ? parseLeadingInt(parts2[i]) : 0;
            if (num1 != num2) {
                return Integer.compare(num1, num2);
            }
        }
        return 0;
    }

    private static String[] splitVersion(String version) {
        return version == null || version.isBlank() ? new String[0] : version.trim().split("\\.");
    }

    /** Parses the digits at the start of a segment ({@code "10"} → 10, {@code "10b1"} → 10). */
    private static int parseLeadingInt(String segment) {
        // Removes everything from the first non-digit on; a segment starting with a non-digit
        // parses as 0.
        String leading = segment.replaceAll("[^0-9].*$", "");
        // A run of digits longer than int range makes parseInt throw NumberFormatException.
        return leading.isEmpty() ? 0 : Integer.parseInt(leading);
    }
}
