/*
 * Finds a PokerStars-family client among running processes and derives folder and display names
 * from its executable file name. The executable name is lowercased with Locale.ENGLISH and
 * compared against fixed names, and any unmatched or null process gets the defaults.
 * findPokerStarsClient returns the first process the shared matcher accepts. getAuditPath picks an
 * install subfolder by a prefix chosen from the executable and appends "Audit".
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.loader.PokerClientProcessMatcher;
import com.ixmemex.evlador.process.ProcessInfo2;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public final class PokerStarsUtils {

    private static final PokerClientProcessMatcher matcher = new PokerClientProcessMatcher();
    private static final String DEFAULT_NAME = "PokerStars";

    private PokerStarsUtils() {
    }

    /**
     * Processes are checked in iteration order and the first accepted one is returned; null means
     * none matched.
     */
    public static ProcessInfo2 findPokerStarsClient(final Iterable<ProcessInfo2> processes) {
        for (final ProcessInfo2 process : processes) {
            if (matcher.match(process, null)) {
                return process;
            }
        }
        return null;
    }

    /**
     * Example: "PaddyPowerPoker.exe" gives prefix "PaddyPower.", so the first subdirectory in File
     * sort order whose name starts with it, ignoring case, is used. Otherwise, or when listFiles
     * returns null, the result is installFolder/PokerStars/Audit.
     */
    public static Path getAuditPath(final ProcessInfo2 process, final File installFolder) {
        final String folderPrefix = getFolderPrefix(process);
        File folder = null;
        if (folderPrefix != null) {
            final File[] files = installFolder.listFiles(candidate -> {
                if (!candidate.isDirectory()) {
                    return false;
                } else {
                    final String name = candidate.getName();
                    return StringUtils.startsWithIgnoreCase(name, folderPrefix);
                }
            });
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                folder = files[0];
            }
        }
        if (folder == null) {
            folder = new File(installFolder, DEFAULT_NAME);
        }
        return new File(folder, "Audit").toPath();
    }

    public static String getClientDisplayName(final ProcessInfo2 process) {
        switch (getExecutableName(process)) {
            case "paddypowerpoker.exe":
                return "Paddy Power Poker";
            case "pokerstarsonbetfair.exe":
                return "PokerStars on Betfair";
            case "sisal.exe":
                return "Sisal";
            case "fulltilt.exe":
                return "Full Tilt";
            default:
                return DEFAULT_NAME;
        }
    }

    private static String getFolderPrefix(final ProcessInfo2 process) {
        final String executable = getExecutableName(process);
        switch (executable) {
            case "pokerstarsonbetfair.exe":
                return "Betfair.";
            case "paddypowerpoker.exe":
                return "PaddyPower.";
            // Sisal falls through to null, so it always uses the default folder.
            case "sisal.exe":
            default:
                return null;
        }
    }

    private static String getExecutableName(final ProcessInfo2 process) {
        // A null process yields "", which matches no switch case, so callers get their default
        // branch.
        return process == null ? "" : new File(process.getExecutablePath()).getName().toLowerCase(Locale.ENGLISH);
    }

}
