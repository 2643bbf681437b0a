/*
 * Describes a poker room on the OnGame network whose client keeps its settings in a per-site
 * folder under the user's home directory. Every preference method builds the same path from
 * siteCode. getLayout reads the preferred-seat flag first and reads the seat number only when that
 * flag is true; a missing key, a read failure or a parse failure all fall back to
 * SEAT_NEGATIVE_ONE. getNames collects hand history folders from one current location and from a
 * recursive search of a legacy folder. getDiagnostics builds two tasks that check the preferences
 * file and the preferred-seat flag and keep each result for later display.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.DirectoryFilter;
import com.ixmemex.evlador.util.SystemInfo;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public abstract class OnGameSite extends PokerRoomInfo {

    /**
     * Names the folder inside P5JavaClientSettings, so it selects the preferences file that every
     * preference read uses.
     */
    private final String siteCode;

    public OnGameSite(String name, String siteCode, String status, PokerRoomClient... rooms) {
        // Every subclass passes through this constructor, so the network is always ONGAME; rooms
        // may hold one or several clients.
        super(PokerNetwork.ONGAME, name, status, true, rooms);
        this.siteCode = siteCode;
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        // tableSize is not used, so every table size gets the same seat; when the flag is off,
        // missing or unreadable, the seat value is never read.
        if (!isPreferredSeatEnabled()) {
            return PreferredSeat.SEAT_NEGATIVE_ONE;
        }
        return readPreferredSeat();
    }

    public boolean preferencesExist() {
        // This only tests that the file exists, not that it can be read; the "Preferences found"
        // diagnostic relies on it.
        return preferencesFile().exists();
    }

    private File preferencesFile() {
        // Built with forward slashes; for site code R5CA it gives
        // <home>/P5JavaClientSettings/R5CA/preferences.properties, and each call makes a new File.
        return new File(SystemInfo.getUserHomeDir() + "/P5JavaClientSettings/" + siteCode + "/preferences.properties");
    }

    private boolean isPreferredSeatEnabled() {
        final File file = preferencesFile();
        try {
            // A missing file makes readLines throw IOException, which the catch turns into
            // warnings and a false result.
            final List<String> lines = Files.readLines(file, Charset.defaultCharset());
            for (String line : lines) {
                // The first matching line wins, and only the exact text "true" counts, so "TRUE"
                // or "true " with a trailing space yields false.
                if (line.startsWith("PREFERRED_SEAT_ENABLED=")) {
                    return StringUtils.substringAfter(line, "PREFERRED_SEAT_ENABLED=").equals("true");
                }
            }
        } catch (Exception e) {
            Log.warning("Unable to read preferences for " + getDisplayName() + " in file " + file.getAbsolutePath());
            Log.warning(e.getMessage());
        }
        // Reached both when the key is absent and after any exception.
        return false;
    }

    private PreferredSeat readPreferredSeat() {
        final File file = preferencesFile();
        try {
            // Only IOException and NumberFormatException are caught here; any other exception
            // reaches the caller, unlike in isPreferredSeatEnabled.
            final List<String> lines = Files.readLines(file, Charset.defaultCharset());
            for (String line : lines) {
                // The flag line does not match this prefix, because "PREFERRED_SEAT_" differs from
                // "PREFERRED_SEAT=" at the '=' position; "PREFERRED_SEAT=3" gives
                // PreferredSeat.of(3), while " 3" would fail to parse.
                if (line.startsWith("PREFERRED_SEAT=")) {
                    // A value that is not an integer throws NumberFormatException, which the
                    // catch below also handles.
                    return PreferredSeat.of(Integer.parseInt(StringUtils.substringAfter(line, "PREFERRED_SEAT=")));
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.warning("Unable to read preferences for " + getDisplayName() + " in file " + file.getAbsolutePath());
            Log.warning(e.getMessage());
        }
        // Returned when no PREFERRED_SEAT= line exists or reading or parsing failed.
        return PreferredSeat.SEAT_NEGATIVE_ONE;
    }

    @Override
    public List<String> getNames() {
        // A fresh mutable list on each call, with the current folder first and the legacy folders
        // after it.
        List<String> paths = new ArrayList<>();
        paths.addAll(getHandHistoryFilePath());
        paths.addAll(getLegacyHandHistoryPaths());
        return paths;
    }

    private List<String> getHandHistoryFilePath() {
        // This path has no siteCode in it, so every OnGame site reports the same folder, and only
        // when it exists.
        final File file = new File(SystemInfo.getUserHomeDir() + "/P5JavaClientSettings/handhistory");
        if (file.exists()) {
            return ImmutableList.of(file.getAbsolutePath());
        } else {
            return ImmutableList.of();
        }
    }

    private List<String> getLegacyHandHistoryPaths() {
        final List<File> handHistoryFiles = findHandHistoryFiles(new File(SystemInfo.getUserHomeDir() + "/.P5"));
        // Lists.transform returns a lazy view that maps each found folder to its absolute path
        // when read; getNames copies it into its own list.
        return Lists.transform(handHistoryFiles, new Function<File, String>() {
            @Override
            public String apply(File file) {
                return file.getAbsolutePath();
            }
        });
    }

    // Recursively collects every subfolder named "handhistory" below the given folder.
    private List<File> findHandHistoryFiles(File rootFolder) {
        // A missing root gives an empty list, which also ends the recursion.
        if (!rootFolder.exists()) {
            return ImmutableList.of();
        }
        List<File> handHistoryFiles = new ArrayList<>();
        for (File file : rootFolder.listFiles(new DirectoryFilter())) {
            // The search stops at a match, so folders inside a "handhistory" folder are not
            // searched; both .P5/a/handhistory and .P5/b/c/handhistory would be found.
            if (file.getName().equals("handhistory")) {
                handHistoryFiles.add(file);
            } else {
                handHistoryFiles.addAll(findHandHistoryFiles(file));
            }
        }
        return handHistoryFiles;
    }

    @Override
    public String getDisplayName() {
        // The name comes from the base class's room display name and is used in warnings and
        // diagnostic texts.
        return getRoomDisplayName();
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        DiagnosticTask preferredSeatTask = new DiagnosticTask() {

            // Holds the result of the last run so the text methods can report it; before any run
            // it is false, showing "No" and "Disabled".
            private final AtomicBoolean preferredSeatSet = new AtomicBoolean();

            @Override
            public String getId() {
                return "OnGameNetwork - PreferredSeatSet";
            }

            @Override
            public boolean run() {
                try {
                    // isPreferredSeatEnabled catches its own exceptions and returns false; if
                    // something still throws, the flag keeps its previous value.
                    preferredSeatSet.set(isPreferredSeatEnabled());
                } catch (Exception e) {
                    Log.error(e);
                }
                // The status and the return value come from the same stored flag.
                setStatus(preferredSeatSet.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
                return preferredSeatSet.get();
            }

            @Override
            public String getDescription() {
                return "Preferred seat set";
            }

            @Override
            public String getResultText() {
                return preferredSeatSet.get() ? "Yes" : "No";
            }

            @Override
            public String getDetails() {
                // Built as HTML rows through tableRow; the enclosing site's display name is
                // reached with OnGameSite.this.
                return "<table>" +
                        tableRow("Status:", "<b>" + (preferredSeatSet.get() ? "Enabled" : "Disabled") + "</b>") +
                        tableRow("", "") +
                        tableRow("", "You need to set your preferred seat in " + OnGameSite.this.getDisplayName() + " for the HUD to work.") +
                        tableRow("", "") +
                        tableRow("", "Here's how set your preferred seat:") +
                        tableRow("", "<ol><li>In " + OnGameSite.this.getDisplayName() + " click on Settings</li>" +
                                "<li>Go to the \"Preferred seat\" panel</li>" +
                                "<li>Make sure \"Enable preferred seating\" is set</li></ol>") +
                        "</table>";
            }

            @Override
            public String getShortMessage() {
                return OnGameSite.this.getDisplayName() + " preferred seats not set.";
            }
        };
        DiagnosticTask preferencesTask = new DiagnosticTask() {

            private final AtomicBoolean preferencesFound = new AtomicBoolean();

            @Override
            public boolean run() {
                try {
                    // Only existence is checked, so an unreadable file that exists still passes.
                    preferencesFound.set(preferencesExist());
                } catch (Exception e) {
                    Log.error(e);
                }
                setStatus(preferencesFound.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
                return preferencesFound.get();
            }

            @Override
            public String getId() {
                return "OnGameNetwork - PreferencesReadableTask";
            }

            @Override
            public String getDescription() {
                return "Preferences found";
            }

            @Override
            public String getResultText() {
                return preferencesFound.get() ? "Yes" : "No";
            }

            @Override
            public String getDetails() {
                // The not-found text shows the path and checks existence again while building the
                // text, so it can disagree with the stored result if the file appeared after run.
                if (preferencesFound.get()) {
                    return "<table>" + tableRow("Status:", "<b>Found</b>") + "</table>";
                } else {
                    return "<table>" +
                            tableRow("Status:", "<b>Not found</b>") +
                            tableRow("", "") +
                            tableRow("", AppSettings.APP_NAME + " can't read the preferences for " + OnGameSite.this.getDisplayName() + ".") +
                            tableRow("", "file: " + preferencesFile().getPath()) +
                            tableRow("", "file exists: " + preferencesFile().exists()) +
                            tableRow("", "") +
                            tableRow("", "Please report this by selecting \"Help\" -> \"Report an Issue...\" from the menu") +
                            "</table>";
                }
            }

            @Override
            public String getShortMessage() {
                return OnGameSite.this.getDisplayName() + " preferences not readable.";
            }
        };
        // The preferences check comes before the preferred-seat check in the returned immutable
        // list.
        return ImmutableList.of(preferencesTask, preferredSeatTask);
    }
}
