/*
 * Reads PokerStars client settings from a user.ini file to supply the HUD with hand history and
 * summary folders, preferred seats, theme, language checks and a set of diagnostics. The
 * constructor that takes names scans app-data and program folders for PokerStars or FullTilt
 * directories and picks the most recently modified user.ini. It then rechecks every 30 seconds on
 * a background thread and swaps the volatile settingsFile when a different one wins. The other
 * constructor uses the given file as is. Every lookup rereads the current file from disk, and a
 * null settingsFile makes each lookup return its fallback.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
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

public final class PokerStarsRoom extends PokerStarsBaseRoom {

  /**
   * Shared by every instance; it limits the forced-seat log line in the seat diagnostic to the
   * first two forcings, though it keeps counting after that.
   */
  private static int forcedSeatLogCount = 0;

  /**
   * Folders searched for user.ini, in environment-variable order; empty for the single-file
   * constructor.
   */
  private final List<File> settingsDirs;

  /**
   * Written by the monitor thread and read by callers, so readers copy it into a local first and
   * the null check and later use see the same file. Null when no user.ini was found.
   */
  @javax.annotation.Nullable
  private volatile File settingsFile;

  /**
   * Uses the given file directly, with no directory scan and no periodic recheck.
   */
  public PokerStarsRoom(File preferencesFile) {
    super(PokerNetwork.POKER_STARS,
          "pokerstars",
          false,
          "PokerStars",
          PokerRoomClient.of("PokerStars.exe",
                                   "/bin/PokerStars",
                                   "test",
                                   "",
                                   PokerNetwork.POKER_STARS,
                                   new PokerClientProcessMatcher()));
    this.settingsFile = preferencesFile;
    this.settingsDirs = new ArrayList<File>();
  }

  /**
   * Scans for settings folders, logs the newest user.ini found, then starts the monitor.
   */
  public PokerStarsRoom(String roomName, String clientExecutableName, String processIdentificationFragment, String requiredDirectoryLocation, String clientDisplayName) {
    super(PokerNetwork.POKER_STARS,
          roomName,
          false,
          clientDisplayName,
          PokerRoomClient.of("PokerStars.exe",
                                   clientExecutableName,
                                   processIdentificationFragment,
                                   requiredDirectoryLocation,
                                   PokerNetwork.POKER_STARS,
                                   new PokerClientProcessMatcher()));
    this.settingsDirs = findSettingsDirs();
    // true logs each candidate file with its modification time, and only this first scan does so.
    this.settingsFile = findMostRecentSettingsFile(settingsDirs, true);
    if (settingsFile == null) {
      Log.warning("Most recently modified PokerStars settings file: None found");
    } else {
      Log.info("Most recently modified PokerStars settings file: " + settingsFile);
      logPreferences(settingsFile);
    }
    // Runs refreshSettingsFile 30 seconds after construction and then 30 seconds after each run
    // ends.
    Executors.newSingleThreadScheduledExecutor(ThreadFactories.create("PokerStars Client Monitor"))
             .scheduleWithFixedDelay(this::refreshSettingsFile, 30, 30, TimeUnit.SECONDS);
  }

  /**
   * Returns every value of keyName anywhere in the file, in file order and trimmed, ignoring
   * section headers; e.g. lines "Locale=0" and "Locale= 33 " give [0, 33]. A line must begin
   * exactly with key=, so indented keys are missed.
   */
  public static List<String> readSettingValues(File settingsFile, String keyName) {
    String prefix = keyName + "=";
    List<String> lines = readLines(settingsFile);
    return ImmutableList.copyOf(lines.stream().filter(t -> t.startsWith(prefix)).map(x -> x.substring(prefix.length()).trim()).collect(Collectors.toList()));
  }

  private static List<String> readLines(File settingsFile) {
    try {
      // Decodes as Cp1252; an IOException, for example from a file removed after an exists check,
      // reaches every caller as an unchecked RuntimeException.
      return Files.readLines(settingsFile, Charset.forName("Cp1252"));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Picks the newest user.ini again without per-file logging; if none remains the field becomes
   * null and lookups fall back to their no-file results.
   */
  private void refreshSettingsFile() {
    File updatedSettingsFile = findMostRecentSettingsFile(settingsDirs, false);
    // Objects.equals accepts null on either side, so only a real change is logged.
    if (!Objects.equals(settingsFile, updatedSettingsFile)) {
      settingsFile = updatedSettingsFile;
      Log.info("PokerStars client changed to " + updatedSettingsFile);
      logPreferences(updatedSettingsFile);
    }
  }

  @NotNull
  public List<File> getSettingsDirs() {
    return settingsDirs;
  }

  @NotNull
  public String getSettingsFolderName() {
    // Local copy so a concurrent refresh can't null the field between the check and its use.
    File file = settingsFile;
    if (file == null) {
      return "None";
    }
    // Name of the folder that holds user.ini, e.g. a file at .../PokerStars/user.ini gives
    // "PokerStars".
    return file.getParentFile().getName();
  }

  private boolean isLocaleEnglish() {
    // Only the last Locale value in the file counts; 0 or 33 mean English, and any other value or
    // no value means not English.
    List<String> values = readSettingList("Locale");
    if (values.isEmpty()) return false;
    String value = values.get(values.size() - 1);
    return "0".equals(value) || "33".equals(value);
  }

  @Override
  @NotNull
  public List<String> getNames() {
    // Hand history save folders come first, then tournament summary folders, each with one
    // trailing separator removed.
    List<String> result = new ArrayList<String>();
    for (String path : readSettingList("SaveMyHandsPath")) {
      String normalizedPath = StringUtils.removeEnd(path, File.separator);
      if (normalizedPath != null) {
        result.add(normalizedPath);
      }
    }
    for (String path : readSettingList("SaveMyTournSummariesPath")) {
      String normalizedPath = StringUtils.removeEnd(path, File.separator);
      if (normalizedPath != null) {
        result.add(normalizedPath);
      }
    }
    return ImmutableList.copyOf(result);
  }

  @Override
  public PreferredSeat getLayout(TableSize maxPlayers) {
    // A missing file gives SEAT_NEGATIVE_TWO; a file with no usable preference gives
    // SEAT_NEGATIVE_ONE below.
    File file = settingsFile;
    if (file == null) {
      Log.warning("No PokerStars preference file found; using fixed seating");
      return PreferredSeat.SEAT_NEGATIVE_TWO;
    }
    Log.info("Obtaining preferred seat for poker room=[" + getDisplayName() + "] for table size [" + maxPlayers.maxPlayers() + "] from " + file.getAbsolutePath());
    // Three-handed tables always get seat 1, and the preference is not read for them.
    if (maxPlayers == TableSize.THREE_PLAYERS) {
      return PreferredSeat.of(1);
    }
    // -1 covers no SeatPref, an unlisted size or a missing field. 0 maps to the highest seat: for
    // 9-max a field of 0 gives seat 9 and a field of 5 gives seat 5.
    int seatIndex = getSeatIndexForSize(maxPlayers.maxPlayers());
    if (seatIndex == -1) {
      return PreferredSeat.SEAT_NEGATIVE_ONE;
    } else if (seatIndex == 0) {
      return PreferredSeat.of(maxPlayers.maxPlayers());
    } else {
      return PreferredSeat.of(seatIndex);
    }
  }

  @Override
  public String getRoomDisplayName() {
    // E.g. "PokerStars (None)" when no settings file is known; getDisplayName returns the same
    // text, so log lines name the folder in use.
    return super.getRoomDisplayName() + " (" + getSettingsFolderName() + ")";
  }

  @Override
  public String getDisplayName() {
    return getRoomDisplayName();
  }

  private boolean isHandHistoryEnglish() {
    // An HHLocale found anywhere in the file decides on its own, with only "0" counting as
    // English; without it the general Locale decides.
    String language = readGlobalSetting("HHLocale");
    if (language == null) {
      return isLocaleEnglish();
    }
    return "0".equals(language);
  }

  private boolean isTournamentSummaryEnglish() {
    // Same rule as for hand histories, using TSLocale.
    String language = readGlobalSetting("TSLocale");
    if (language == null) {
      return isLocaleEnglish();
    }
    return "0".equals(language);
  }

  private int getSeatIndexForSize(int maxPlayers) {
    String seatPreference = getSeatPreferenceSetting();
    if (seatPreference == null) {
      return -1;
    }
    // Parsing throws NumberFormatException if the chosen field is not an integer.
    return SeatPreference.getPreferredSeat(maxPlayers, seatPreference);
  }

  private String getSeatPreferenceSetting() {
    // The [PipeOption] entry wins; otherwise the first SeatPref line anywhere in the file is used.
    String result = readSetting("PipeOption", "SeatPref");
    if (result != null) {
      return result;
    } else {
      return readGlobalSetting("SeatPref");
    }
  }

  private List<File> findSettingsDirs() {
    // LinkedHashSet drops a folder found under two variables and keeps first-seen order, which
    // also settles ties in findMostRecentSettingsFile.
    Set<File> results = new LinkedHashSet<File>();

    results.addAll(findDirsInEnvironment("LOCALAPPDATA"));
    results.addAll(findDirsInEnvironment("ProgramFiles(x86)"));
    results.addAll(findDirsInEnvironment("ProgramFiles"));

    return ImmutableList.copyOf(results);
  }

  private List<File> findDirsInEnvironment(String varName) {
    String directoryName = System.getenv(varName);
    if (directoryName == null) {
      return Collections.emptyList();
    }
    // listFiles returns null when the variable doesn't name a readable directory, which is handled
    // below.
    File[] files = new File(directoryName).listFiles(this::isPokerStarsDir);
    if (files == null) {
      return Collections.emptyList();
    }
    return Lists.newArrayList(files);
  }

  private boolean isPokerStarsDir(File dir) {
    if (!dir.isDirectory()) {
      return false;
    }
    // Folder names are matched by case-sensitive prefix.
    if (dir.getName().startsWith("PokerStars")) {
      return true;
    }
    if (dir.getName().startsWith("FullTilt")) {
      return true;
    }
    return false;
  }

  /**
   * Returns the user.ini with the latest modification time among the folders, or null if none
   * exists.
   */
  private @Nullable File findMostRecentSettingsFile(List<File> directories, boolean shouldLog) {
    File result = null;
    long lastModified = 0;

    for (File directory : directories) {
      File f = new File(directory, "user.ini");
      if (f.exists()) {
        long currentLastModified = f.lastModified();
        if (shouldLog) {
          LocalDateTime dt = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentLastModified), ZoneId.systemDefault());
          Log.info("Found PokerStars settings file " + f + " last modified " + dt);
        }
        // The comparison is strictly greater, so on equal times the earlier folder wins, and a
        // file that reports 0 is never chosen.
        if (currentLastModified > lastModified) {
          lastModified = currentLastModified;
          result = f;
        }
      }
    }

    return result;
  }

  /**
   * Minimal INI lookup that returns the raw, untrimmed text after key=, or null. With a section,
   * the header is matched case-insensitively; with a null section the first matching line anywhere
   * wins. Example: "[PipeOption]" followed by "SeatPref=0 2 0 0 -1" returns "0 2 0 0 -1".
   */
  private String readSetting(String sectionName, String keyName) {
    File file = settingsFile;
    if (file == null) {
      return null;
    }
    if (!file.exists()) {
      Log.info("Can't find preferences files " + file.getAbsolutePath() + " for " + getDisplayName());
      return null;
    }
    List<String> lines = readLines(file);
    String prefix = keyName + "=";
    boolean processingOurSection = false;
    boolean checkSections = (sectionName != null);
    for (String line : lines) {
      // Only the first matching section is searched; a key after the next header line is not found
      // even if the section appears again.
      if (processingOurSection && line.startsWith("[")) {
        break;
      }
      if ((processingOurSection || !checkSections) && line.startsWith(prefix)) {
        return line.substring(prefix.length());
      }
      if (checkSections && line.equalsIgnoreCase("[" + sectionName + "]")) {
        processingOurSection = true;
      }
    }
    return null;
  }

  private String readGlobalSetting(String key) {
    return readSetting(null, key);
  }

  private List<String> readSettingList(String key) {
    File file = settingsFile;
    // Returns an empty list without reading when there is no file or it no longer exists.
    if (file != null && file.exists()) {
      return readSettingValues(file, key);
    }
    return ImmutableList.of();
  }

  @Override
  public Theme getTheme() {
    // Reads key "0" in [themes]; a missing value, "default" and any value without @ give the
    // classic theme.
    String result = readSetting("themes", "0");
    if (result == null) {
      return Theme.PS_CLASSIC;
    }
    // The prefix checks run before the @ split, so e.g. "slick@2" maps straight to SLICK.
    if (result.startsWith("renaissance")) {
      return Theme.RENAISSANCE;
    }
    if (result.startsWith("slick")) {
      return Theme.SLICK;
    }
    if (result.startsWith("nova")) {
      return Theme.NOVA;
    }
    if (result.equals("default")) {
      return Theme.PS_CLASSIC;
    }
    int dotIndex = result.indexOf('@');
    if (dotIndex == -1) {
      return Theme.PS_CLASSIC;
    }
    // The text before the first @ is upper-cased and looked up as a Theme constant, e.g. "abc@1"
    // tries ABC.
    String resultChopped = result.substring(0, dotIndex);
    try {
      return Theme.valueOf(resultChopped.toUpperCase(Locale.ENGLISH));
    } catch (IllegalArgumentException ignored) {
      // cater for 1234@0.6.0.0
      return Theme.PS_CLASSIC;
    }
  }

  private boolean isSaveHandsEnabled() {
    // [PipeOption] is checked first, then [Option]; only the exact value 1 counts as on, and a key
    // missing from both counts as off.
    String result = readSetting("PipeOption", "SaveMyHands");
    if (result != null) {
      return "1".equals(result);
    } else {
      return "1".equals(readSetting("Option", "SaveMyHands"));
    }
  }

  private boolean isSaveTournSummariesEnabled() {
    // Same two-section lookup as for saved hands.
    String result = readSetting("PipeOption", "SaveMyTournSummaries");
    if (result != null) {
      return "1".equals(result);
    } else {
      return "1".equals(readSetting("Option", "SaveMyTournSummaries"));
    }
  }

  @Override
  public List<DiagnosticTask> getDiagnostics() {

    // Each task wraps a lambda that rereads the settings when checked, so results follow the
    // current settings file; the list is rebuilt on every call.
    DiagnosticTask saveHandsTask = new PokerStarsSaveHandsTask(input -> isSaveHandsEnabled());

    DiagnosticTask handHistoryEnglishTask = new PokerStarsHandHistoryInEnglishCheck(input -> {
      return isHandHistoryEnglish();
    });

    DiagnosticTask tournamentSummariesEnabledTask = new TournamentSummariesEnabledDiagnostic(x -> {
      return isSaveTournSummariesEnabled();
    });

    DiagnosticTask tournamentSummariesInEnglishTask = new TournamentSummariesInEnglishDiagnostic(x -> {
      return isTournamentSummaryEnglish();
    });

    DiagnosticTask seatPrefTask = new PokerStarsSeatPrefTask(x -> {
      String preference = getSeatPreferenceSetting();
      if (preference == null) {
        return false;
      }
      // Space-separated seat fields, one per table size, in the layout SeatPreference reads.
      String[] c = preference.split(" ");

      // PokerStars doesn't use the setting for 10-max tables in some country sites?
      if (c.length > 4 && c[4].equals("-1")) {
        if (forcedSeatLogCount < 2) {
          Log.info("Forcing PokerStars preferred seat for 10-seat table to seat #4");
        }
        forcedSeatLogCount++;
        c[4] = "4";
      }
      // Passes only when no field is -1: "0 0 0 0 -1" passes after forcing, while "0 -1 0 0 0"
      // fails.
      return !ArrayUtils.contains(c, "-1");
    }, new Function<Void, String>() {
      @Override @javax.annotation.Nullable
      public String apply(@javax.annotation.Nullable Void input) {
        return getSeatPreferenceSetting();
      }
    });

    // Checks the running client process rather than user.ini.
    DiagnosticTask zoomHudTask = new ZoomHudDiagnostic();

    return ImmutableList.of(saveHandsTask,
                            handHistoryEnglishTask,
                            tournamentSummariesEnabledTask,
                            tournamentSummariesInEnglishTask,
                            seatPrefTask,
                            zoomHudTask);
  }
}
