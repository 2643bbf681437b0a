/*
 * Reads one client's UserSettings.xml from the user sub-folders of its application bundle and
 * answers three questions from it: whether hand history saving is on, where histories are saved,
 * and the preferred seat for a table size. getSettingsFile finds the file once and caches its
 * location, but every query rereads the content, converts it to JSON with org.json and walks down
 * from Settings/UserSettings/GameSettings. When the file is absent, lacks a Settings root or fails
 * to parse, the queries fall back to false, an empty list or the middle seat. Both diagnostics are
 * bound to this reader's own methods.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.DirectoryFilter;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.jetbrains.annotations.Nullable;

public class SiteSettingsReader {

    private final String siteName;
    private final List<DiagnosticTask> diagnostics;
    private boolean settingsLoaded = false;
    private File settingsFile;

    public SiteSettingsReader(String siteName) {
        this.siteName = siteName;
        // siteName must be assigned first, because the diagnostics are handed it at construction.
        // The method references call back into this reader only when a diagnostic is checked.
        this.diagnostics = createDiagnostics();
    }

    private List<DiagnosticTask> createDiagnostics() {
        return ImmutableList.of(
                new HandHistoryEnabledDiagnostic(siteName, this::isHandHistoryEnabled),
                new Poker888PreferredSeatTask(siteName, this::getPreferredSeat)
        );
    }

    private boolean isHandHistoryEnabled() {
        File file = getSettingsFile();
        if (file == null) {
            return false;
        }
        JSONObject xmlJSONObj;
        try {
            final String originalXml = Files.asCharSource(file, Charsets.UTF_8).read();
            xmlJSONObj = XML.toJSONObject(originalXml);
            // XML.toJSONObject keys the result by the root element name, so a file whose root
            // isn't Settings lands here and yields false.
            if (xmlJSONObj.opt("Settings") == null) {
                Log.warning("Can't read " + siteName + " user settings in file: " + file);
            } else {
                // Only the value 1 counts as enabled. A missing element anywhere along the path
                // throws JSONException, which the catch below turns into false.
                return xmlJSONObj.getJSONObject("Settings").getJSONObject("UserSettings").getJSONObject("GameSettings").getJSONObject("HandHistory").getInt("IsEnableHistory") == 1;
            }
        } catch (IOException | JSONException ex) {
            Log.error("Unable to load " + siteName + " settings: " + ex.getMessage() + " from " + file);
            Log.error(ex);
        }
        return false;
    }

    public List<DiagnosticTask> getDiagnostics() {
        return diagnostics;
    }

    public ImmutableList<String> getHistoryPaths() {
        final List<String> materialList = new ArrayList<>();
        File file = getSettingsFile();
        if (file == null) {
            return ImmutableList.of();
        }
        JSONObject xmlJSONObj;
        try {
            final String originalXml = Files.asCharSource(file, Charsets.UTF_8).read();
            xmlJSONObj = XML.toJSONObject(originalXml);
            if (xmlJSONObj.opt("Settings") == null) {
                Log.warning("Can't read " + siteName + " user settings in file: " + file);
            } else {
                // The list gets at most this one path.
                materialList.add(xmlJSONObj.getJSONObject("Settings").getJSONObject("UserSettings").getJSONObject("GameSettings").getJSONObject("HandHistory").getString("HistoryPath"));
            }
        } catch (IOException | JSONException ex) {
            Log.error("Unable to load " + siteName + " settings: " + ex.getMessage());
            Log.error(ex);
        }
        return ImmutableList.copyOf(materialList);
    }

    public PreferredSeat getPreferredSeat(TableSize tableSize) {
        File file = getSettingsFile();
        // Default seat is the middle of the table, rounding odd table sizes up
        final int adjustedSize = (tableSize.maxPlayers() % 2 == 0) ? tableSize.maxPlayers() : (tableSize.maxPlayers() + 1);
        // Worked example: a 9-seat table gives 10 / 2 = seat 5, and a 6-seat table gives 6 / 2 =
        // seat 3.
        final PreferredSeat defaultSeat = PreferredSeat.of(adjustedSize / 2);
        if (file == null) {
            Log.info("No preferred seat found, forcing to default seat.");
            return defaultSeat;
        }
        JSONObject xmlJSONObj;
        try {
            final String originalXml = Files.asCharSource(file, Charsets.UTF_8).read();
            xmlJSONObj = XML.toJSONObject(originalXml);
            if (xmlJSONObj.opt("Settings") == null) {
                Log.warning("Can't read " + siteName + " user settings in file: " + file);
            } else {
                // For a 6-seat table the key is Table6; if the key is missing, getInt throws and
                // the catch returns the default seat.
                String settingKey = "Table" + tableSize.maxPlayers();
                int seat = xmlJSONObj.getJSONObject("Settings").getJSONObject("UserSettings").getJSONObject("GameSettings").getJSONObject("PreferredSeat").getInt(settingKey);
                // Zero or a negative value means no stored choice, so the middle seat is used; any
                // positive number is returned as stored.
                if (seat <= 0) {
                    return defaultSeat;
                } else {
                    return PreferredSeat.of(seat);
                }
            }
        } catch (IOException | JSONException ex) {
            Log.error("Unable to load " + siteName + " settings: " + ex.getMessage() + " from " + file);
            Log.error(ex);
        }
        return defaultSeat;
    }

    // Looks for UserSettings.xml in the user sub-folders of the client's application bundle
    @Nullable
    private File findSettingsFile() {
        // Absolute macOS path built from the site name; if it doesn't exist, the lookup ends with
        // null and no warning.
        File file = new File("/Applications/" + siteName + ".app/Contents/Resources/Users");
        if (!file.exists()) {
            return null;
        }
        final List<File> matches = new ArrayList<>();
        // listFiles returns null when the path can't be listed as a directory, and the check below
        // treats that like having no sub-folders.
        final File[] files = file.listFiles(new DirectoryFilter());
        if (files != null) {
            for (File eachFile : files) {
                final File file2 = new File(eachFile, "UserSettings.xml");
                if (file2.exists()) {
                    matches.add(file2);
                }
            }
        }
        if (matches.isEmpty()) {
            Log.warning("No UserSettings.xml file found for " + siteName + " in sub-folders of " + file);
        } else if (matches.size() == 1) {
            return matches.get(0);
        } else {
            Log.warning("Found more than one UserSettings.xml file for " + siteName + "; Using most recently modified file.");
            for (File match : matches) {
                Log.warning("Detected file: " + match.toString());
            }
            // The strict > keeps the later file when timestamps are equal; for example, times 100
            // and 200 pick the second file. The list is non-empty here, so orElse never applies.
            return matches.stream().reduce((file1, file2) -> file1.lastModified() > file2.lastModified() ? file1 : file2).orElse(null);
        }
        return null;
    }

    // The settings file is looked up only once; later calls return the cached result
    private synchronized File getSettingsFile() {
        // A null lookup result is cached too, so a settings file created later is never found by
        // this reader.
        if (settingsLoaded) {
            return settingsFile;
        }
        this.settingsFile = findSettingsFile();
        if (this.settingsFile != null) {
            Log.info("Detected settings file for " + siteName + ": " + settingsFile);
        }
        this.settingsLoaded = true;
        return settingsFile;
    }

}
