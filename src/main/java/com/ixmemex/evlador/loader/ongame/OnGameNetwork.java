/*
 * Finds a Java poker client's settings file and hand-history folders, and reports whether its
 * preferred seat is set up. Every lookup rebuilds its path under DefaultFolderPath.getHomeFolder()
 * and reads the disk again, so nothing is cached. getLayout ignores the table size: one
 * preferences.properties file, scanned line by line, supplies both the enable flag and the seat
 * number. getNames gathers folders from two roots, and getDiagnostics returns two tasks whose
 * results are held until runCheck runs again.
 */
package com.ixmemex.evlador.loader.ongame;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.DefaultFolderPath;
import com.ixmemex.evlador.util.DirectoryFilter;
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

public abstract class OnGameNetwork extends PokerRoomInfo {

    /**
     * Subfolder under P5JavaClientSettings that holds this network's preferences.properties, and
     * it is used only to build that path.
     */
    private final String clientFolder;

    /**
     * Every subclass gets PokerNetwork.ONGAME. The code argument goes to the superclass, while
     * getCode below returns the display name.
     */
    public OnGameNetwork(String displayName, String clientFolder, String code, PokerRoomClient... formats) {
        super(PokerNetwork.ONGAME, displayName, code, true, formats);
        this.clientFolder = clientFolder;
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        // The seat is read only when PREFERRED_SEAT_ENABLED is exactly true. A missing file, a
        // missing key or any other value gives NONE for every table size.
        return isPreferredSeatEnabled() ? readPreferredSeat() : PreferredSeat.NONE;
    }

    public boolean preferencesExist() {
        return preferencesFile().exists();
    }

    /**
     * The path is built on each call, so a settings folder created after startup is still found.
     * For example, clientFolder X gives <home>/P5JavaClientSettings/X/preferences.properties.
     */
    private File preferencesFile() {
        return new File(DefaultFolderPath.getHomeFolder() + "/P5JavaClientSettings/" + clientFolder + "/preferences.properties");
    }

    /**
     * The value of the first line starting with PREFERRED_SEAT_ENABLED= decides the result, and
     * the match is exact, so TRUE or "true " with a trailing space counts as disabled.
     */
    private boolean isPreferredSeatEnabled() {
        File file = preferencesFile();
        try {
            // Files.readLines loads the whole file in the platform default charset. Because the
            // loop returns on the first match, later lines with the same key are never seen.
            for (String line : Files.readLines(file, Charset.defaultCharset())) {
                if (line.startsWith("PREFERRED_SEAT_ENABLED=")) {
                    String found = StringUtils.substringAfter(line, "PREFERRED_SEAT_ENABLED=");
                    return found.equals("true");
                }
            }
        } catch (Exception e) {
            // The catch takes every Exception, so a missing or unreadable file gives false instead
            // of an exception for callers and the diagnostic.
            Log.warning("Unable to read preferences for " + getCode() + " in file " + file.getAbsolutePath());
            Log.warning(e.getMessage());
        }

        return false;
    }

    /**
     * Takes the first PREFERRED_SEAT= line and passes its integer to PreferredSeat.of. A missing
     * key, an unreadable file or a bad number gives NONE.
     */
    private PreferredSeat readPreferredSeat() {
        File file = preferencesFile();
        try {
            for (String line : Files.readLines(file, Charset.defaultCharset())) {
                if (line.startsWith("PREFERRED_SEAT=")) {
                    String found = StringUtils.substringAfter(line, "PREFERRED_SEAT=");
                    // A non-numeric or padded value such as " 3" throws NumberFormatException,
                    // which the catch below also handles.
                    return PreferredSeat.of(Integer.parseInt(found));
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.warning("Unable to read preferences for " + getCode() + " in file " + file.getAbsolutePath());
            Log.warning(e.getMessage());
        }

        return PreferredSeat.NONE;
    }

    @Override
    public List<String> getNames() {
        List<String> names = new ArrayList<String>();
        names.addAll(getClientHistoryPaths());
        names.addAll(getDotPHistoryPaths());
        return names;
    }

    private List<String> getClientHistoryPaths() {
        File file = new File(DefaultFolderPath.getHomeFolder() + "/P5JavaClientSettings/handhistory");
        if (file.exists()) {
            return ImmutableList.of(file.getAbsolutePath());
        } else {
            return ImmutableList.of();
        }
    }

    private List<String> getDotPHistoryPaths() {
        List<File> files = findHandHistoryFiles(new File(DefaultFolderPath.getHomeFolder() + "/.P5"));
        // Lists.transform returns a lazy view, so getAbsolutePath runs whenever an element is
        // read. getNames copies the view right away with addAll.
        return Lists.transform(files, new Function<File, String>() {
            @Override
            public String apply(File file) {
                return file.getAbsolutePath();
            }
        });
    }

    /**
     * Depth-first search over whatever DirectoryFilter lets through. A folder named exactly
     * handhistory is collected and not searched further, and any other folder is descended into. A
     * missing root gives an empty list.
     */
    private List<File> findHandHistoryFiles(File file) {
        if (!file.exists()) {
            return ImmutableList.of();
        }

        List<File> handHistoryFiles = new ArrayList<File>();
        for (File f : file.listFiles(new DirectoryFilter())) {
            if (f.getName().equals("handhistory")) {
                handHistoryFiles.add(f);
            } else {
                handHistoryFiles.addAll(findHandHistoryFiles(f));
            }
        }
        return handHistoryFiles;
    }

    @Override
    public String getCode() {
        return this.getDisplayName();
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        DiagnosticTask preferredSeatDiagnostic = new DiagnosticTask() {

            // runCheck writes this flag and the text getters read it. It is false until runCheck
            // has run, so getValueText shows No before the first check.
            private final AtomicBoolean result = new AtomicBoolean();

            @Override
            public String getName() {
                return "OnGameNetwork - PreferredSeatSet";
            }

            @Override
            public boolean runCheck() {
                // isPreferredSeatEnabled already catches its own Exceptions, so this catch only
                // covers anything it lets through. On failure, result keeps its previous value.
                try {
                    result.set(isPreferredSeatEnabled());
                } catch (Exception e) {
                    Log.error(e);
                }
                // Status and return value come from the same stored flag, so they agree.
                setStatus(result.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
                return result.get();
            }

            @Override
            public String getDescription() {
                return "Preferred seat set";
            }

            @Override
            public String getValueText() {
                return result.get() ? "Yes" : "No";
            }

            @Override
            public String getDetailsHtml() {
                return "<table>" +
                        tableRow("Status:", "<b>" + (result.get() ? "Enabled" : "Disabled") + "</b>") +

                        tableRow("", "") +
                        tableRow("", "You need to set your preferred seat in " + getCode() + " for the HUD to work.") +

                        tableRow("", "") +
                        tableRow("", "Here's how set your preferred seat:") +
                        tableRow("", "<ol>" +
                                "<li>In " + getCode() + " click on Settings" + "</li>" +
                                "<li>Go to the \"Preferred seat\" panel" + "</li>" +
                                "<li>Make sure \"Enable preferred seating\" is set" + "</li>" +
                                "</ol>"
                        ) +

                        "</table>";
            }

            @Override
            public String getSummary() {
                return getCode() + " preferred seats not set.";
            }

        };

        // Checks only that the preferences file exists, not that it can be parsed, because the
        // seat task reads its contents.
        DiagnosticTask preferencesFoundDiagnostic = new DiagnosticTask() {

            private final AtomicBoolean result = new AtomicBoolean();

            @Override
            public boolean runCheck() {
                try {
                    result.set(preferencesExist());
                } catch (Exception e) {
                    Log.error(e);
                }
                setStatus(result.get() ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
                return result.get();
            }

            @Override
            public String getName() {
                return "OnGameNetwork - PreferencesReadableTask";
            }

            @Override
            public String getDescription() {
                return "Preferences found";
            }

            @Override
            public String getValueText() {
                return result.get() ? "Yes" : "No";
            }

            @Override
            public String getDetailsHtml() {
                // On success only the status is shown. On failure the resolved path appears along
                // with a fresh exists() call, which can differ from the stored result if the file
                // appeared after runCheck.
                if (result.get()) {
                    return "<table>" +
                            tableRow("Status:", "<b>Found</b>") +
                            "</table>";

                } else {
                    return "<table>" +
                            tableRow("Status:", "<b>Not found</b>") +

                            tableRow("", "") +
                            tableRow("", AppConstants.APP_NAME + " can't read the preferences for " + getCode() + ".") +
                            tableRow("", "file: " + preferencesFile().getPath()) +
                            tableRow("", "file exists: " + preferencesFile().exists()) +

                            tableRow("", "") +
                            tableRow("", "Please report this by selecting \"Help\" -> \"Report an Issue...\" from the menu") +

                            "</table>";

                }
            }

            @Override
            public String getSummary() {
                return getCode() + " preferences not readable.";
            }

        };

        // The file-existence task comes first, so running the list in order checks for the file
        // before the seat flag stored in it.
        return ImmutableList.of(preferencesFoundDiagnostic, preferredSeatDiagnostic);
    }

}
