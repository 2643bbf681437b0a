/*
 * Reads a poker client's per-user settings files to find three things: where hand histories are
 * saved, whether saving is on, and which seat is preferred for each table size. Each lookup first
 * searches the subfolders of the Documents\siteName folder for the newest valid UserSettings.xml
 * and reads it through an XML-to-JSON conversion. Only when no such XML exists does it fall back
 * to the newest PlayersNotes.ini and its key=value lines. Nothing is cached, so every call rescans
 * the folders and rereads the file. The three diagnostic tasks are built once in the constructor
 * and call back into this object when checked.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticStatus;
import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.translations.Messages2;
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
import java.util.ArrayList;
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

public class Poker888WinSettings {
    public static final String playersNotesFileName = "PlayersNotes.ini";
    public static final String userSettingsFileName = "UserSettings.xml";
    private final String siteName;
    private final String installFolder;
    private final String userDataFolder;
    /**
     * Fixed at construction and immutable, because createDiagnostics copies it into an
     * ImmutableList.
     */
    private final List<DiagnosticTask> diagnostics;

    public Poker888WinSettings(final String siteName, final String installFolder, final String userDataFolder) {
        this.siteName = siteName;
        this.installFolder = installFolder;
        this.userDataFolder = userDataFolder;
        // This must run after the fields are set. The tasks receive installFolder by value here,
        // and the seat and history callbacks read siteName later.
        this.diagnostics = createDiagnostics();
    }

    private List<DiagnosticTask> createDiagnostics() {
        List<DiagnosticTask> tasks = new ArrayList<>();
        // The method references bind to this instance, so each check rereads the current files.
        tasks.add(new HandHistoryEnabledDiagnostic(installFolder, this::isHandHistoryEnabled));
        tasks.add(new Poker888PreferredSeatTask(installFolder, this::getPreferredSeat));
        tasks.add(new RunningInEnglishTask());
        return ImmutableList.copyOf(tasks);
    }

    public List<DiagnosticTask> getDiagnostics() {
        return diagnostics;
    }

    /**
     * An XML file that is found wins even if it holds no history path: its failure returns empty,
     * and the ini file is not tried.
     */
    private Optional<String> findHistoryPath() {
        Optional<File> settingsFile = findSettingsFile(userSettingsFileName);
        if (settingsFile.isPresent()) {
            return readUserSettingsPath(settingsFile.get());
        } else {
            settingsFile = findSettingsFile(playersNotesFileName);
            if (settingsFile.isPresent()) {
                return readPlayersNotesPath(settingsFile.get());
            } else {
                return Optional.empty();
            }
        }
    }

    /**
     * Takes the rest of the first line that starts with Destination=, so Destination=D:\Hands
     * gives D:\Hands. A read error or a missing line gives empty.
     */
    private Optional<String> readPlayersNotesPath(final File settings) {
        List<String> lines;
        try {
            lines = Files.readLines(settings, Charsets.UTF_8);
        } catch (IOException e) {
            Log.warning("Unable to read " + siteName + " settings");
            return Optional.empty();
        }
        for (String line : lines) {
            if (line.startsWith("Destination=")) {
                return Optional.of(StringUtils.substringAfter(line, "Destination="));
            }
        }
        return Optional.empty();
    }

    /**
     * A missing element anywhere on the Settings/UserSettings/GameSettings/HandHistory/HistoryPath
     * chain throws JSONException, which is logged and turned into empty. The XML is decoded with
     * the platform default charset, while the ini readers use UTF-8.
     */
    private Optional<String> readUserSettingsPath(final File file) {
        try {
            JSONObject jo = XML.toJSONObject(FileUtils.readFileToString(file, Charset.defaultCharset()));
            return Optional.of(jo.getJSONObject("Settings").getJSONObject("UserSettings").getJSONObject("GameSettings").getJSONObject("HandHistory").getString("HistoryPath"));
        } catch (IOException | JSONException e) {
            Log.warning("Unable to read " + file + " settings", e);
            return Optional.empty();
        }
    }

    /**
     * The parameter is the file name to look for, either of the two constants. The XML validity
     * filter applies only when it equals userSettingsFileName.
     */
    private Optional<File> findSettingsFile(final String playersNotesFileName) {
        String base;

        try {
            // CSIDL_PERSONAL: the user's Documents folder
            base = Shell32Util.getFolderPath(5) + '\\' + siteName;
        } catch (Exception ignored) {
            // Any exception while resolving the folder yields empty instead of propagating.
            return Optional.empty();
        }

        File baseFolder = new File(base);
        if (!baseFolder.exists()) {
            return Optional.empty();
        }

        // Only the immediate subfolders are searched, one level deep; files directly in baseFolder
        // are not considered.
        List<File> files = listSettingsFiles(baseFolder, playersNotesFileName);

        List<File> candidateFiles = new ArrayList<>();
        for (File candidateFile : files) {
            // XML candidates must parse as XML with Settings/UserSettings; a PlayersNotes.ini is
            // not held to this test.
            if (!userSettingsFileName.equals(playersNotesFileName) || isValidSettingsXml(candidateFile)) {
                candidateFiles.add(candidateFile);
            }
        }

        if (candidateFiles.size() > 0) {
            if (candidateFiles.size() == 1) {
                return Optional.of(candidateFiles.get(0));
            } else {
                // Sorts newest first because f2 is compared before f1. For example, files modified
                // at 100 and 200 are ordered 200, 100, so the file at 200 is returned.
                Collections.sort(candidateFiles, (f1, f2) -> ComparisonChain.start().compare(f2.lastModified(), f1.lastModified()).result());
                return Optional.of(candidateFiles.get(0));
            }
        } else {
            return Optional.empty();
        }
    }

    /**
     * listFiles returns null for a folder it cannot list, so both levels are null-checked, and
     * such a folder contributes no files.
     */
    private List<File> listSettingsFiles(final File baseFolder, final String fileName) {
        File[] folders = baseFolder.listFiles((FileFilter) DirectoryFileFilter.DIRECTORY);
        List<File> files = new ArrayList<>();
        if (folders != null) {
            for (File folder : folders) {
                // The name must match exactly, including case.
                File[] filesInFolder = folder.listFiles((dir, name) -> name.equals(fileName));
                if (filesInFolder != null) {
                    Collections.addAll(files, filesInFolder);
                }
            }
        }
        return files;
    }

    private boolean isRunningInEnglish() {
        // A blank user data folder skips the registry read and counts as passing.
        if (StringUtils.isBlank(userDataFolder)) {
            return true;
        }

        String name;
        int i;

        name = userDataFolder + '\\' + "poker" + '\\' + "init";
        // The key path is userDataFolder\poker\init, and 0 is passed as the default value.
        i = RegistryReader.readRegistryInt(WinReg.HKEY_CURRENT_USER, name, "CURRENT_LANG_ID", 0);
        return i == 0x00000000; // English

    }

    /**
     * As with the history path, an existing XML decides alone. With only an ini file, a missing
     * ShouldSave line counts as disabled, and so does finding neither file.
     */
    public boolean isHandHistoryEnabled() {
        Optional<File> settingsFile = findSettingsFile(userSettingsFileName);
        if (settingsFile.isPresent()) {
            return isHistoryEnabledInXml(settingsFile.get());
        } else {
            settingsFile = findSettingsFile(playersNotesFileName);
            if (settingsFile.isPresent()) {
                Boolean enabled = readShouldSave(settingsFile.get());
                if (enabled != null) {
                    return enabled;
                }
            }
            return false;
        }
    }

    private boolean isHistoryEnabledInXml(final File file) {
        try {
            JSONObject jo = XML.toJSONObject(FileUtils.readFileToString(file, Charset.defaultCharset()));
            // History counts as enabled only when IsEnableHistory reads as the integer 1. Any
            // other number, a missing element or a read error gives false.
            return jo.getJSONObject("Settings").getJSONObject("UserSettings").getJSONObject("GameSettings").getJSONObject("HandHistory").getInt("IsEnableHistory") == 1;
        } catch (IOException | JSONException e) {
            Log.warning("Unable to read " + file + " settings", e);
            return false;
        }
    }

    /**
     * A file is accepted only if it parses and contains Settings/UserSettings. Catching Exception
     * means any read or parse failure just drops the candidate.
     */
    private boolean isValidSettingsXml(final File file) {
        try {
            JSONObject jo = XML.toJSONObject(FileUtils.readFileToString(file, Charset.defaultCharset()));
            jo.getJSONObject("Settings").getJSONObject("UserSettings");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Nullable
    private Boolean readShouldSave(final File file) {
        List<String> lines;
        try {
            lines = Files.readLines(file, Charsets.UTF_8);
        } catch (IOException e) {
            Log.warning("Unable to read " + siteName + " settings");
            return false;
        }
        for (String line : lines) {
            if (line.startsWith("ShouldSave=")) {
                return StringUtils.substringAfter(line, "ShouldSave=").equals("1");
            }
        }
        return null;
    }

    /**
     * A found path gives a one-element mutable list. Otherwise the result is an immutable empty
     * list, so callers get different list kinds in the two cases.
     */
    public List<String> getHistoryPaths() {
        Optional<String> historyPath = findHistoryPath();
        if (historyPath.isPresent()) {
            return Lists.newArrayList(historyPath.get());
        } else {
            return ImmutableList.of();
        }
    }

    /**
     * SEAT_NEGATIVE_TWO is returned only when neither file exists. Once a file is found, the
     * readers fall back to the middle seat instead.
     */
    public PreferredSeat getPreferredSeat(TableSize tableSize) {
        Optional<File> settingsFile = findSettingsFile(userSettingsFileName);
        if (settingsFile.isPresent()) {
            return readSeatFromXml(tableSize, settingsFile.get());
        } else {
            settingsFile = findSettingsFile(playersNotesFileName);
            if (settingsFile.isPresent()) {
                return readSeatFromIni(tableSize, settingsFile.get());
            } else {
                return PreferredSeat.SEAT_NEGATIVE_TWO;
            }
        }
    }

    private PreferredSeat readSeatFromIni(TableSize tableSize, final File file) {
        // The default is the middle seat rounded up: maxPlayers 6 gives 6/2 = 3, and 9 gives
        // (9+1)/2 = 5.
        PreferredSeat defaultSeat = PreferredSeat.of((tableSize.maxPlayers() % 2 == 0 ? tableSize.maxPlayers() : tableSize.maxPlayers() + 1) / 2);
        List<String> lines;
        try {
            lines = Files.readLines(file, Charsets.UTF_8);
        } catch (IOException e) {
            Log.warning("Unable to read " + siteName + " settings");
            return defaultSeat;
        }
        // Only the first REAL= line is used.
        String real = null;
        for (String line : lines) {
            if (line.startsWith("REAL=")) {
                real = line;
                break;
            }
        }
        if (real == null) {
            Log.warning("Can't find property REAL in " + file);
            return defaultSeat;
        } else {
            Map<String, String> map = parseRealLine(real);
            // keys in the REAL line start at 110 for two-player tables
            String key = String.valueOf(110 + tableSize.maxPlayers() - 2);
            // For a six-player table the key is 110 + 6 - 2 = 114. A missing key is only logged;
            // map.get then returns null, and the blank check below returns the default seat.
            if (!map.containsKey(key)) {
                Log.warning("Can't find key [" + key + "] in REAL line in " + siteName);
            }
            String value = map.get(key);
            // A stored 0 means no seat was chosen, so it maps to the default.
            if ("0".equals(value)) {
                return defaultSeat;
            } else {
                if (StringUtils.isBlank(value)) {
                    return defaultSeat;
                } else {
                    return PreferredSeat.of(Integer.parseInt(value));
                }
            }
        }
    }

    private PreferredSeat readSeatFromXml(TableSize tableSize, final File file) {
        PreferredSeat defaultSeat = PreferredSeat.of((tableSize.maxPlayers() % 2 == 0 ? tableSize.maxPlayers() : tableSize.maxPlayers() + 1) / 2);
        try {
            JSONObject jo = XML.toJSONObject(FileUtils.readFileToString(file, Charset.defaultCharset()));
            // Reads the element Table followed by maxPlayers, for example Table6 for six players.
            // Zero or negative values mean unset and give the default seat, and a missing element
            // gives the default too, via JSONException.
            int anInt = jo.getJSONObject("Settings").getJSONObject("UserSettings").getJSONObject("GameSettings").getJSONObject("PreferredSeat").getInt("Table" + tableSize.maxPlayers());
            if (anInt <= 0) {
                return defaultSeat;
            }
            return PreferredSeat.of(anInt);
        } catch (IOException | JSONException e) {
            Log.warning("Unable to read " + file + " settings, forcing to default seat", e);
            return defaultSeat;
        }
    }

    /**
     * Splits the text after REAL= on semicolons into key=value pairs, so REAL=110=2;114=3 gives
     * {110: 2, 114: 3}. A token without = becomes a key with an empty value. A repeated key keeps
     * its last value, because HashMap.put overwrites.
     */
    private Map<String, String> parseRealLine(final String real) {
        Map<String, String> map = new HashMap<>();
        String remainder = StringUtils.substringAfter(real, "REAL=");
        for (String token : Splitter.on(';').split(remainder)) {
            map.put(StringUtils.substringBefore(token, "="), StringUtils.substringAfter(token, "="));
        }
        return ImmutableMap.copyOf(map);
    }

    /**
     * Checks the registry language value through isRunningInEnglish. getResult and the HTML status
     * read the status set by the last check().
     */
    private class RunningInEnglishTask extends DiagnosticTask {

        @Override
        public boolean check() {
            boolean passes = isRunningInEnglish();
            setStatus(passes ? DiagnosticStatus.PASSED : DiagnosticStatus.FAILED);
            return passes;
        }

        @Override
        public String getTaskId() {
            return "888PokerWinHelper - RunningInEnglishDiagnosticTask";
        }

        @Override
        public String getDescription() {
            return Messages2.getMessage("diagnostics.runninginenglish.description");
        }

        @Override
        public String getResult() {
            return getStatus() == DiagnosticStatus.PASSED ? Messages2.getMessage("diagnostics.yes") : Messages2.getMessage("diagnostics.no");
        }

        @Override
        public String getHtmlDetails() {
            String yes = Messages2.getMessage("diagnostics.yes");
            String no = Messages2.getMessage("diagnostics.no");
            String step1, step2, step3, step4;
            // The install folder is inserted into the first and fourth steps, the advice row and
            // the short message.
            step1 = Messages2.getMessage("diagnostics.888poker.runninginenglish.step1", installFolder);
            step2 = Messages2.getMessage("diagnostics.888poker.runninginenglish.step2");
            step3 = Messages2.getMessage("diagnostics.888poker.runninginenglish.step3");
            step4 = Messages2.getMessage("diagnostics.888poker.runninginenglish.step4", installFolder);

            return new StringBuilder().append("<table>")
                    .append(tableRow(Messages2.getMessage("diagnostics.status"), "<b>" + (super.getStatus() == DiagnosticStatus.PASSED ? yes : no) + "</b>"))
                    .append(tableRow("", ""))
                    .append(tableRow("", Messages2.getMessage("diagnostics.888poker.runninginenglish.advice", installFolder)))
                    .append(tableRow("", "<ol><li>" + step1 + "</li><li>" + step2 + "</li><li>" + step3 + "</li><li>" + step4 + "</li></ol>"))
                    .append("</table>")
                    .toString();
        }

        @Override
        public String getShortMessage() {
            return Messages2.getMessage("diagnostics.runninginenglish.shortmessage", installFolder);
        }
    }
}
