/*
 * Reads a client's local settings to find where hand histories are written, whether saving is on,
 * and the preferred seat for each table size. It also exposes three diagnostics built on those
 * reads. Each query scans the subfolders of a Documents folder named by folderName, using
 * UserSettings.xml first and PlayersNotes.ini only when no valid XML exists. Nothing is cached, so
 * every call re-scans the folders and re-reads the file. The language check is separate and reads
 * a per-user registry value under the install directory.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.RegistryReader;
import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableSize;
import com.sun.jna.platform.win32.Shell32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.jetbrains.annotations.Nullable;

public class Poker888SettingsReader {

    /**
     * Fallback file, read line by line for its Destination=, ShouldSave= and REAL= entries.
     */
    public static final String PLAYERS_NOTES_INI_FILE = "PlayersNotes.ini";
    public static final String USER_SETTINGS_FILE = "UserSettings.xml";

    private final String folderName;
    private final String siteName;
    private final String installDir;
    /**
     * Built once in the constructor and returned as the same immutable list on every call.
     */
    private final List<DiagnosticTask> diagnostics;

    public Poker888SettingsReader(String folderName, String siteName, String installDir) {
        this.folderName = folderName;
        this.siteName = siteName;
        this.installDir = installDir;

        // Runs last, after siteName is set, because two of the tasks take siteName at
        // construction. The method references stay bound to this reader, so each run reads the
        // current files.
        diagnostics = createDiagnostics();
    }

    private List<DiagnosticTask> createDiagnostics() {
        final HandHistoryEnabledDiagnostic handHistoryEnabledTask = new HandHistoryEnabledDiagnostic(siteName, this::isHandHistoryEnabled);
        final PreferredSeatTask preferredSeatTask = new PreferredSeatTask(siteName, this::getPreferredSeat);
        final RunningInEnglishTask runningInEnglishTask = new RunningInEnglishTask();
        return ImmutableList.of(handHistoryEnabledTask, preferredSeatTask, runningInEnglishTask);
    }

    public List<DiagnosticTask> getDiagnostics() {
        return diagnostics;
    }

    /**
     * A valid XML decides alone even if its HistoryPath can't be read, which gives empty. The INI
     * is only read when no XML candidate exists.
     */
    private Optional<String> findHandHistoryPath() {
        Optional<File> settings = findSettingsFile(USER_SETTINGS_FILE);
        if (settings.isPresent()) {
            return readHistoryPathFromXml(settings.get());
        }
        settings = findSettingsFile(PLAYERS_NOTES_INI_FILE);
        if (settings.isPresent()) {
            return readDestinationFromIni(settings.get());
        }

        return Optional.empty();
    }

    private Optional<String> readDestinationFromIni(File file) {
        final List<String> lines;
        try {
            lines = Files.readLines(file, Charsets.UTF_8);
        } catch (IOException e) {
            Log.warning("Unable to read " + folderName + " settings");
            return Optional.empty();
        }

        for (final String line : lines) {
            // The first Destination= line wins. For example Destination=C:\HH gives C:\HH, and an
            // empty value gives an empty string rather than an empty Optional.
            if (line.startsWith("Destination=")) {
                return Optional.of(StringUtils.substringAfter(line, "Destination="));
            }
        }

        return Optional.empty();
    }

    private Optional<String> readHistoryPathFromXml(File file) {
        try {
            // The path is Settings, UserSettings, GameSettings, HandHistory, HistoryPath. A
            // missing element throws JSONException and the method returns empty. The file is read
            // with the platform default charset.
            return Optional.of(XML.toJSONObject(FileUtils.readFileToString(file, Charset.defaultCharset())).getJSONObject("Settings").getJSONObject("UserSettings").getJSONObject("GameSettings").getJSONObject("HandHistory").getString("HistoryPath"));
        } catch (IOException | JSONException e) {
            Log.warning("Unable to read " + file +  " settings", e);
        }

       return Optional.empty();
    }

    private Optional<File> findSettingsFile(String settingsFileName) {
        String appDataPath = "";
        try {
            // 5 = CSIDL_PERSONAL (the user's Documents folder)
            appDataPath = Shell32Util.getFolderPath(5) + "\\" + folderName;
        } catch (Exception | LinkageError ignore) {
            return Optional.empty();
        }

        File appDataFolder = new File(appDataPath);

        if (!appDataFolder.exists()) {
            return Optional.empty();
        }

        // Only direct child folders are searched, as in
        // Documents\<folderName>\<sub>\UserSettings.xml, so files in the root or deeper are never
        // found.
        final List<File> allFolders = listFilesNamed(appDataFolder, settingsFileName);
        List<File> possibleSettingsFiles = Lists.newArrayList();
        for (final File folder: allFolders) {
            // XML candidates must parse with a Settings/UserSettings element; a PlayersNotes.ini
            // is not held to this test.
            if (!USER_SETTINGS_FILE.equals(settingsFileName) || isValidSettingsFile(folder)) {
                possibleSettingsFiles.add(folder);
            }
        }

        if (possibleSettingsFiles.size() <= 0) {
            return Optional.empty();
        }
        if (possibleSettingsFiles.size() == 1) {
            return Optional.of(possibleSettingsFiles.get(0));
        }

        // newest file first
        Collections.sort(possibleSettingsFiles, (file, file2) -> ComparisonChain.start()
                .compare(file2.lastModified(), file.lastModified())
                .result());

        // After the sort the most recently modified candidate is first. Collections.sort is
        // stable, so files with equal times keep their listing order.
        return Optional.of(possibleSettingsFiles.get(0));
    }

    private List<File> listFilesNamed(File parentDir, String fileName) {
        // The cast picks the FileFilter overload so only directories come back. listFiles returns
        // null when a folder can't be listed, hence the null checks.
        File[] files = parentDir.listFiles((FileFilter) DirectoryFileFilter.INSTANCE);
        List<File> foundFiles = Lists.newArrayList();
        if (files != null) {
            for (File file : files) {
                // Exact, case-sensitive file-name match.
                File[] found = file.listFiles((dir, name) -> name.equals(fileName));
                if (found != null) {
                    Collections.addAll(foundFiles, found);
                }
            }
        }
        return foundFiles;
    }

    private boolean isRunningInEnglish() {
        // With no install directory there is no key to read, so the check passes.
        if (StringUtils.isBlank(installDir)) return true;
        final String subKey = installDir + "\\poker\\init";
        // The subkey is the install directory plus \poker\init under HKEY_CURRENT_USER, and the
        // check passes only when the returned value is 0.
        final int value = RegistryReader.readRegistryInt(WinReg.HKEY_CURRENT_USER, subKey, "CURRENT_LANG_ID", 0);
        return 0 == value;
    }

    public boolean isHandHistoryEnabled() {
        // Same precedence as findHandHistoryPath: once a valid XML exists, its flag alone decides
        // the result.
        final Optional<File> settings = findSettingsFile(USER_SETTINGS_FILE);

        if (settings.isPresent()) {
            return isHistoryEnabledInXml(settings.get());
        }
        final Optional<File> iniSettings = findSettingsFile(PLAYERS_NOTES_INI_FILE);
        if (iniSettings.isPresent()) {
            // null means the INI has no ShouldSave= line, which falls through to false.
            final Boolean enabled = readShouldSaveIni(iniSettings.get());
            if (enabled != null) {
                return enabled;
            }
        }

        return false;
    }

    private boolean isHistoryEnabledInXml(File file) {
        try {
            final JSONObject userSettings = XML.toJSONObject(FileUtils.readFileToString(file, Charset.defaultCharset()));
            // Only an IsEnableHistory of exactly 1 counts as enabled. A missing element is caught
            // below and also gives false.
            return 1 == userSettings.getJSONObject("Settings").getJSONObject("UserSettings").getJSONObject("GameSettings").getJSONObject("HandHistory").getInt("IsEnableHistory");
        } catch (IOException | JSONException e) {
            Log.warning("Unable to read " + file + " settings", e);
            return false;
        }
    }

    /**
     * Exception is caught broadly, so any read or parse problem just drops the file from the
     * candidates.
     */
    private boolean isValidSettingsFile(File file) {
        try {
            final JSONObject xml = XML.toJSONObject(FileUtils.readFileToString(file, Charset.defaultCharset()));
            xml.getJSONObject("Settings").getJSONObject("UserSettings");
        } catch (Exception ignore) {
            return false;
        }
        return true;
    }

    @Nullable
    private Boolean readShouldSaveIni(File file) {
        final List<String> lines;
        try {
            lines = Files.readLines(file, Charsets.UTF_8);
        } catch (IOException e1) {
            Log.warning("Unable to read " + folderName + " settings");
            return false;
        }

        for (final String line : lines) {
            if (line.startsWith("ShouldSave=")) {
                return StringUtils.substringAfter(line, "ShouldSave=").equals("1");
            }
        }
        return null;
    }

    public List<String> getHandHistoryPaths() {
        final Optional<String> historyPath = findHandHistoryPath();
        if (historyPath.isPresent()) {
            // A mutable one-element list when a path is found, otherwise an empty immutable list.
            return Lists.newArrayList(historyPath.get());
        } else {
            return ImmutableList.of();
        }
    }

    /**
     * NONE is returned only when neither file exists. Once a file is found, both readers fall back
     * to a computed middle seat instead.
     */
    public PreferredSeat getPreferredSeat(TableSize tableSize) {
        final Optional<File> settings = findSettingsFile(USER_SETTINGS_FILE);

        if (settings.isPresent()) {
            return readPreferredSeatFromXml(tableSize, settings.get());
        }
        final Optional<File> iniSettings = findSettingsFile(PLAYERS_NOTES_INI_FILE);
        if (iniSettings.isPresent()) {
            return readPreferredSeatFromIni(tableSize, iniSettings.get());
        }

        return PreferredSeat.NONE;
    }

    private PreferredSeat readPreferredSeatFromIni(TableSize tableSize, File file) {
        // The default is half the seat count rounded up. For example 6 players gives 3, 9 players
        // gives (9+1)/2 = 5, and 2 players gives 1.
        PreferredSeat preferredSeat = PreferredSeat.of((tableSize.maxPlayers() % 2 == 0 ? tableSize.maxPlayers() : tableSize.maxPlayers() + 1) / 2);

        final List<String> lines;
        try {
            lines = Files.readLines(file, Charsets.UTF_8);
        } catch (IOException e1) {
            Log.warning("Unable to read " + folderName + " settings");
            return preferredSeat;
        }

        String realLine = null;
        for (final String line : lines) {
            // Only the first REAL= line is used.
            if (line.startsWith("REAL=")) {
                realLine = line;
                break;
            }
        }

        if (realLine == null) {
            Log.warning("Can't find property REAL in " + file);
            return preferredSeat;
        }

        final Map<String, String> properties = parseRealLine(realLine);
        // keys in the REAL line start at 110 for a 2-player table
        final String field = String.valueOf(110 + tableSize.maxPlayers() - 2);
        if (!properties.containsKey(field)) {
            // This is only logged, because the lookup below then yields null and returns the
            // default seat.
            Log.warning("Can't find key [" + field + "] in REAL line in " + folderName);
        }
        final String value = properties.get(field);
        // null, "0" or a blank value keep the default seat. Any other value must be an integer, or
        // parseInt throws NumberFormatException to the caller.
        if (value == null || value.equals("0")) {
            return preferredSeat;
        } else if (StringUtils.isBlank(value)) {
            return preferredSeat;
        }

        return PreferredSeat.of(Integer.parseInt(value));
    }

    private PreferredSeat readPreferredSeatFromXml(TableSize tableSize, File file) {
        PreferredSeat preferredSeat = PreferredSeat.of((tableSize.maxPlayers() % 2 == 0 ? tableSize.maxPlayers() : tableSize.maxPlayers() + 1) / 2);
        try {
            final JSONObject userSettings = XML.toJSONObject(FileUtils.readFileToString(file, Charset.defaultCharset()));
            // Reads the element named Table plus the seat count, such as Table6 for six players. A
            // value of zero or below means no preference and keeps the default.
            int seat = userSettings.getJSONObject("Settings").getJSONObject("UserSettings").getJSONObject("GameSettings").getJSONObject("PreferredSeat").getInt("Table" + tableSize.maxPlayers());
            if (seat <= 0) {
                return preferredSeat;
            }
            return PreferredSeat.of(seat);
        } catch (IOException | JSONException e) {
            Log.warning("Unable to read " + file + " settings, forcing to default seat", e);
            return preferredSeat;
        }
    }

    private Map<String, String> parseRealLine(String realLine) {
        final HashMap<String, String> properties = new HashMap<>();
        // For example REAL=110=2;114=4 maps 110 to 2 and 114 to 4. A piece with no '=' maps to an
        // empty value, and a repeated key keeps its last value.
        final String realProperties = StringUtils.substringAfter(realLine, "REAL=");

        final Iterable<String> values = Splitter.on(';').split(realProperties);
        for (final String value : values) {
            final String key = StringUtils.substringBefore(value, "=");
            final String val = StringUtils.substringAfter(value, "=");
            properties.put(key, val);
        }
        return ImmutableMap.copyOf(properties);
    }

    /**
     * An inner class so that it can call isRunningInEnglish and read siteName from the enclosing
     * reader.
     */
    private class RunningInEnglishTask extends DiagnosticTask {
        @Override
        public boolean runCheck() {
            final boolean result = isRunningInEnglish();
            // The status is stored because getResultText and getDetailsHtml read it back through
            // getStatus.
            setStatus(result ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
            return result;
        }

        @Override
        public String getId() {
            return "888PokerWinHelper - RunningInEnglishDiagnosticTask";
        }

        @Override
        public String getDescription() {
            return Translations.translate("diagnostics.runninginenglish.description");
        }

        @Override
        public String getResultText() {
            return getStatus() == DiagnosticStatus.PASSED ? Translations.translate("diagnostics.yes") : Translations.translate("diagnostics.no");
        }

        @Override
        public String getDetailsHtml() {
            final String yes = Translations.translate("diagnostics.yes");
            final String no = Translations.translate("diagnostics.no");
            final String step1 = Translations.translate("diagnostics.888poker.runninginenglish.step1", siteName);
            final String step2 = Translations.translate("diagnostics.888poker.runninginenglish.step2");
            final String step3 = Translations.translate("diagnostics.888poker.runninginenglish.step3");
            final String step4 = Translations.translate("diagnostics.888poker.runninginenglish.step4", siteName);
            // Builds a table with a status row, a blank row, an advice row, then a numbered list
            // of four translated steps. Step 1 and step 4 include siteName.
            return "<table>" +
                    tableRow(Translations.translate("diagnostics.status"), "<b>" + (super.getStatus() == DiagnosticStatus.PASSED ? yes : no) + "</b>") +
                    tableRow("", "") +
                    tableRow("", Translations.translate("diagnostics.888poker.runninginenglish.advice", siteName)) +
                    tableRow("", "<ol>" +
                    "<li>" + step1 + "</li>" +
                    "<li>" + step2 + "</li>" +
                    "<li>" + step3 + "</li>" +
                    "<li>" + step4 + "</li>" +
                    "</ol>") +
                    "</table>";
        }

        @Override
        public String getShortMessage() {
            return Translations.translate("diagnostics.runninginenglish.shortmessage", siteName);
        }
    }
}
