/*
 * Loads settings for one PokerStars-family client by reading its user.ini file on each query. The
 * five-argument constructor scans install directories named by three environment variables and
 * picks the most recently modified user.ini. It then schedules a check every 30 seconds that
 * switches to a newer file when one appears. Seat layout, theme, hand-history folders and
 * diagnostics are all derived from the current file's lines. The file-only constructor skips
 * discovery and the scheduled refresh. Readers copy the volatile settingsFile into a local, so the
 * null check and the later use see the same file even if the monitor thread swaps it.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.gui.zoomhud.WindowsZoomHudDiagnostic;
import com.ixmemex.evlador.hud.Theme;
import com.ixmemex.evlador.loader.PokerClientProcessMatcher;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PokerStarsLoader extends BaseLoader {

    /**
     * Static, so it counts seat-preference rewrites across all instances; it only limits that log
     * message to the first two rewrites.
     */
    private static int seatCounter;
    /**
     * Fixed at construction; empty for the file-only constructor.
     */
    private final List<File> settingsCandidates;
    @javax.annotation.Nullable private volatile File settingsFile;

    /**
     * Matches lines starting exactly with "name=", case-sensitive and with no leading spaces, in
     * any section, keeping file order and duplicates. Example: "SaveMyHandsPath= C:\HH\ " yields
     * "C:\HH\".
     */
    public static List<String> findValues(final File in, final String name) {
        final String prefix = name + '=';
        return ImmutableList.copyOf(readLines(in).stream()
                .filter(line -> line.startsWith(prefix))
                .map(line -> line.substring(prefix.length()).trim())
                .collect(Collectors.toList()));
    }

    private static List<String> readLines(final File in) {
        try {
            return Files.readLines(in, Charset.forName("Cp1252"));
        } catch (final IOException e) {
            // IO failures become unchecked, so callers such as getNames fail instead of seeing an
            // empty list.
            throw new RuntimeException(e);
        }
    }

    public PokerStarsLoader(final File settingsFile) {
        super(PokerNetwork.POKER_STARS, "pokerstars", false, "PokerStars", buildLoaderConfig("/bin/PokerStars", "test", ""));
        this.settingsFile = settingsFile;
        settingsCandidates = new ArrayList<>();
    }

    /**
     * Candidates must be found before the newest file is chosen; debug=true logs every file found
     * here only.
     */
    public PokerStarsLoader(final String key, final String installDir, final String installDir2, final String installDir3, final String name) {
        super(PokerNetwork.POKER_STARS, key, false, name, buildLoaderConfig(installDir, installDir2, installDir3));
        settingsCandidates = findInstallations();
        settingsFile = findMostRecentSettingsFile(settingsCandidates, true);
        if (settingsFile == null) {
            Log.warning("Most recently modified PokerStars settings file: None found");
        } else {
            Log.info("Most recently modified PokerStars settings file: " + settingsFile);
            applySettingsFile(settingsFile);
        }
        // One thread per instance; the first check runs 30 seconds after construction, then 30
        // seconds after each check finishes.
        Executors.newSingleThreadScheduledExecutor(ThreadFactories.named("PokerStars Client Monitor"))
                .scheduleWithFixedDelay(this::refreshSettingsFile, 30, 30, TimeUnit.SECONDS);
    }

    private void refreshSettingsFile() {
        // Runs with debug off so the 30-second checks do not log every file; if all files
        // disappear, null is stored and passed on.
        final File newSettingsFile = findMostRecentSettingsFile(settingsCandidates, false);
        if (!Objects.equals(settingsFile, newSettingsFile)) {
            settingsFile = newSettingsFile;
            Log.info("PokerStars client changed to " + newSettingsFile);
            applySettingsFile(newSettingsFile);
        }
    }

    @NotNull
    public List<File> getSettingsCandidates() {
        return settingsCandidates;
    }

    @NotNull
    public String getClientFolderName() {
        final File file = settingsFile;
        if (file == null) {
            return "None";
        }
        // Example: ".../PokerStars.EU/user.ini" gives "PokerStars.EU", which also ends up in the
        // display name and code.
        return file.getParentFile().getName();
    }

    private boolean isEnglishLocale() {
        final List<String> values = readSettingValues("Locale");
        if (values.size() <= 0) {
            return false;
        }
        // The last Locale line wins; only "0" or "33" count as English, and a missing key counts
        // as not English.
        final String locale = values.get(values.size() - 1);
        return "0".equals(locale) || "33".equals(locale);
    }

    @Override
    @NotNull
    public List<String> getNames() {
        final List<String> results = new ArrayList<>();
        // Hand-history folders come first, then tournament-summary folders, each with one trailing
        // separator removed; duplicates are kept.
        for (String folder : readSettingValues("SaveMyHandsPath")) {
            folder = StringUtils.removeEnd(folder, File.separator);
            if (folder != null) {
                results.add(folder);
            }
        }
        for (String folder : readSettingValues("SaveMyTournSummariesPath")) {
            folder = StringUtils.removeEnd(folder, File.separator);
            if (folder != null) {
                results.add(folder);
            }
        }
        return ImmutableList.copyOf(results);
    }

    @Override
    public PreferredSeat getLayout(final TableSize size) {
        final File file = settingsFile;
        if (file == null) {
            Log.warning("No PokerStars preference file found; using fixed seating");
            return PreferredSeat.ANY;
        }
        Log.info("Obtaining preferred seat for poker room=[" + getCode() + "] for table size [" + size.maxPlayers() + "] from " + file.getAbsolutePath());
        // Three-player tables always map to seat 1 without consulting the preference.
        if (size == TableSize.THREE_PLAYERS) {
            return PreferredSeat.of(1);
        }
        final int seatIndex = findSeatIndex(size.maxPlayers());
        if (seatIndex == -1) {
            return PreferredSeat.NONE;
        }
        // Index 0 maps to the highest seat, e.g. 0 on a 9-max table gives seat 9; -1 (no
        // preference) gives NONE.
        if (seatIndex == 0) {
            return PreferredSeat.of(size.maxPlayers());
        }
        return PreferredSeat.of(seatIndex);
    }

    @Override
    public String getDisplayName() {
        return super.getDisplayName() + " (" + getClientFolderName() + ')';
    }

    @Override
    public String getCode() {
        // The code follows the display name, so it changes whenever the monitored file switches
        // folders.
        return getDisplayName();
    }

    private boolean isHandHistoryEnglish() {
        final String locale = readGlobalSetting("HHLocale");
        if (locale == null) {
            return isEnglishLocale();
        }
        // An explicit HHLocale accepts only "0", while the fallback also accepts "33".
        return "0".equals(locale);
    }

    private boolean isTournamentEnglish() {
        final String locale = readGlobalSetting("TSLocale");
        if (locale == null) {
            return isEnglishLocale();
        }
        return "0".equals(locale);
    }

    private int findSeatIndex(final int maxPlayers) {
        final String seatPref = getSeatPreference();
        if (seatPref == null) {
            return -1;
        }
        return SeatCalculator.findSeat(maxPlayers, seatPref);
    }

    private String getSeatPreference() {
        // The [PipeOption] value takes precedence; otherwise the first SeatPref line anywhere is
        // used.
        final String value = readSetting("PipeOption", "SeatPref");
        if (value != null) {
            return value;
        }
        return readGlobalSetting("SeatPref");
    }

    private List<File> findInstallations() {
        // The LinkedHashSet drops folders reached through more than one variable and keeps
        // LOCALAPPDATA results first, which decides ties in findMostRecentSettingsFile.
        final Set<File> sites = new LinkedHashSet<>();
        sites.addAll(findInstallDirsFromEnv("LOCALAPPDATA"));
        sites.addAll(findInstallDirsFromEnv("ProgramFiles(x86)"));
        sites.addAll(findInstallDirsFromEnv("ProgramFiles"));
        return ImmutableList.copyOf(sites);
    }

    private List<File> findInstallDirsFromEnv(final String name) {
        final String value = System.getenv(name);
        // An unset variable or an unreadable directory contributes nothing.
        if (value == null) {
            return Collections.emptyList();
        }
        final File[] entries = new File(value).listFiles(this::isPokerStarsDir);
        if (entries == null) {
            return Collections.emptyList();
        }
        return Lists.newArrayList(entries);
    }

    private boolean isPokerStarsDir(final File entry) {
        return entry.isDirectory() && isPokerStarsFolder(entry.getName());
    }

    /**
     * Prefixes compare case-insensitively, so "pokerstars.eu" and "FULLTILT" both match.
     */
    static boolean isPokerStarsFolder(final String name) {
        return StringUtils.startsWithIgnoreCase(name, "PokerStars") ||
                StringUtils.startsWithIgnoreCase(name, "FullTilt") ||
                StringUtils.startsWithIgnoreCase(name, "Betfair.") ||
                StringUtils.startsWithIgnoreCase(name, "PaddyPower.");
    }

    @Nullable
    private File findMostRecentSettingsFile(final List<File> installationDirs, final boolean debug) {
        long mostRecentLastModified = 0;
        File mostRecentFile = null;
        for (final File installationDir : installationDirs) {
            final File file = new File(installationDir, "user.ini");
            if (!file.exists()) {
                continue;
            }
            final long lastModified = file.lastModified();
            if (debug) {
                final LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(lastModified), ZoneId.systemDefault());
                Log.info("Found PokerStars settings file " + file + " last modified " + localDateTime);
            }
            // Strictly greater keeps the earlier folder on equal times; a lastModified of 0 is
            // never chosen because the search starts at 0.
            if (lastModified > mostRecentLastModified) {
                mostRecentLastModified = lastModified;
                mostRecentFile = file;
            }
        }
        return mostRecentFile;
    }

    // With a section, only keys inside that section match; without one, the first matching key anywhere wins.
    private String readSetting(final String section, final String name) {
        final File file = settingsFile;
        if (file == null) {
            return null;
        }
        // A vanished file is logged and treated like a missing key, so callers fall back to their
        // defaults.
        if (!file.exists()) {
            Log.info("Can't find preferences files " + file.getAbsolutePath() + " for " + getCode());
            return null;
        }
        final List<String> lines = readLines(file);
        final String prefix = name + '=';
        boolean inSection = false;
        final boolean sectionDefined = section != null;
        // The section-end test runs before the key test, and the header test after it, so leaving
        // the section returns null without searching a later section of the same name. Keys
        // compare case-sensitively, headers ignoring case, and values are not trimmed.
        for (final String line : lines) {
            if (inSection && line.startsWith("[")) {
                return null;
            }
            if ((inSection || !sectionDefined) && line.startsWith(prefix)) {
                return line.substring(prefix.length());
            }
            if (sectionDefined && line.equalsIgnoreCase("[" + section + ']')) {
                inSection = true;
            }
        }
        return null;
    }

    private String readGlobalSetting(final String name) {
        return readSetting(null, name);
    }

    /**
     * Unlike readSetting, this ignores sections and returns every occurrence, trimmed.
     */
    private List<String> readSettingValues(final String name) {
        final File file = settingsFile;
        if (file == null || !file.exists()) {
            return ImmutableList.of();
        }
        return findValues(file, name);
    }

    @Override
    public Theme getTheme() {
        // The prefix checks run before the '@' parse, so "slick@x" gives SLICK. Otherwise the text
        // before '@' is uppercased for Theme.valueOf, and unknown names or a missing '@' give
        // PS_CLASSIC.
        final String preferenceFilePath = readSetting("themes", "0");
        if (preferenceFilePath == null) {
            return Theme.PS_CLASSIC;
        } else if (preferenceFilePath.startsWith("renaissance")) {
            return Theme.RENAISSANCE;
        } else if (preferenceFilePath.startsWith("slick")) {
            return Theme.SLICK;
        } else if (preferenceFilePath.startsWith("nova")) {
            return Theme.NOVA;
        } else if (preferenceFilePath.equals("default")) {
            return Theme.PS_CLASSIC;
        }
        final int at = preferenceFilePath.indexOf('@');
        if (at == -1) {
            return Theme.PS_CLASSIC;
        }
        final String themeName = preferenceFilePath.substring(0, at);
        try {
            return Theme.valueOf(themeName.toUpperCase(Locale.ENGLISH));
        } catch (final IllegalArgumentException e) {
            return Theme.PS_CLASSIC;
        }
    }

    private boolean isSaveHandsEnabled() {
        // A [PipeOption] value decides even when it is not "1"; the [Option] section is read only
        // when that key is absent.
        final String saveMyHands = readSetting("PipeOption", "SaveMyHands");
        if (saveMyHands != null) {
            return "1".equals(saveMyHands);
        }
        return "1".equals(readSetting("Option", "SaveMyHands"));
    }

    private boolean isSaveTournSummariesEnabled() {
        final String saveMyTournSummaries = readSetting("PipeOption", "SaveMyTournSummaries");
        if (saveMyTournSummaries != null) {
            return "1".equals(saveMyTournSummaries);
        }
        return "1".equals(readSetting("Option", "SaveMyTournSummaries"));
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        // Each check ignores its input and rereads the current settings file when run, so results
        // follow file switches.
        return ImmutableList.of(
                new SaveHandsCheck(x -> isSaveHandsEnabled()),
                new HandLocaleCheck(x -> isHandHistoryEnglish()),
                new TournSummariesCheck(x -> isSaveTournSummariesEnabled()),
                new TournLocaleCheck(x -> isTournamentEnglish()),
                new SeatPreferenceCheck(x -> {
                    final String seatPreference = getSeatPreference();
                    if (seatPreference == null) {
                        return false;
                    }
                    // The preference is split on single spaces, and "-1" at position 4 is replaced
                    // with "4" in this local array only. The stored setting and getLayout are
                    // unaffected. Example: "1 2 3 4 -1 6" passes, while "1 -1 3" fails.
                    final String[] split = seatPreference.split(" ");
                    if (split.length > 4 && split[4].equals("-1")) {
                        if (seatCounter < 2) {
                            Log.info("Forcing PokerStars preferred seat for 10-seat table to seat #4");
                        }
                        ++seatCounter;
                        split[4] = "4";
                    }
                    return !ArrayUtils.contains(split, "-1");
                }, new Function<Void, String>() {
                    @Override
                    @javax.annotation.Nullable
                    public String apply(@javax.annotation.Nullable final Void input) {
                        return getSeatPreference();
                    }
                }),
                new WindowsZoomHudDiagnostic()
        );
    }

    /**
     * The first argument becomes the process title, the second the install folder and the third
     * the secondary install folder; each call builds a new matcher.
     */
    private static PokerRoomClient buildLoaderConfig(final String processName, final String processTitle, final String applicationName) {
        return PokerRoomClient.builder()
                .withNetwork(PokerNetwork.POKER_STARS)
                .withProcessName("PokerStars.exe")
                .withWindowTitle("no_application_name_field_in_windows")
                .matchExactProcessNames("no_application_name_field_in_windows")
                .withProcessTitle(processName)
                .withInstallFolder(processTitle)
                .withSecondaryInstallFolder(applicationName)
                .withProcessMatcher(new PokerClientProcessMatcher())
                .matchPrefixProcessNames(new String[]{"PokerStars"})
                .build();
    }

}
