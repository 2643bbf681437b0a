/*
 * Finds the client's ini-style preferences file in the user's Library/Preferences folder and
 * answers room questions from it: hand and summary folders, locale checks, preferred seat, theme
 * and diagnostic checks. Every read goes through findPreferenceFile, which either takes the
 * configured file name or scans for other candidate files, and then re-reads the whole file. The
 * chosen file, a chosen flag and a selection counter are static, so all loader instances share one
 * chosen file. getLayout, getTheme and getDiagnostics turn the raw strings into model values.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.hud.Theme;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.SystemInfo;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.evlador.parser.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public final class PokerStarsLoader extends PokerStarsBaseRoom {
  /**
   * Static shared state: the flag records that some file has been chosen, the counter counts
   * selections and re-selections, and selectedFile is the current choice.
   */
  private static final AtomicBoolean preferencesFileChosen = new AtomicBoolean(false);
  private static final AtomicInteger selectionCount = new AtomicInteger(0);
  private static File selectedFile = null;
  private final String roomName;
  private final String preferencesFileName;
  /**
   * Monitor held by selectPreferenceFile while it compares selectedFile with a candidate and
   * replaces it.
   */
  private static final Object lock = new Object();

  public PokerStarsLoader(final String displayName,
                          final String roomName,
                          final String preferencesFileName,
                          final String iconUrl) {
    // Rooms built here are never primary, and they get a single client built from roomName.
    super(PokerNetwork.POKER_STARS,
          displayName,
          false, iconUrl,
          PokerRoomClient.of(roomName, PokerNetwork.POKER_STARS));
    this.roomName = roomName;
    this.preferencesFileName = preferencesFileName;
  }

  public boolean isLocaleDefault() {
    final String languageCode = readPreference(LocaleKey);
    // Only these two codes count as the default; a missing key gives null and so false.
    return "0".equals(languageCode) ||
           "33".equals(languageCode);
  }

  @Override
  public List<String> getNames() {
    // removeEnd strips one trailing slash and passes null through, so a missing key adds no entry.
    // For example, "/hands/" becomes "/hands", and the list is empty when neither key is set.
    final String handHistoryDir = StringUtils.removeEnd(readPreference(SaveMyHandsPathKey), "/");
    final String tournSummaryDir = StringUtils.removeEnd(readPreference(SaveMyTournSummariesPathKey), "/");
    final List<String> paths = new ArrayList<>();
    if (handHistoryDir != null) {
      paths.add(handHistoryDir);
    }
    if (tournSummaryDir != null) {
      paths.add(tournSummaryDir);
    }
    return ImmutableList.copyOf(paths);
  }

  @Override
  public PreferredSeat getLayout(TableSize tableSize) {
    // Three-handed tables always use seat 1, without reading the seat preference.
    if (tableSize == TableSize.THREE_PLAYERS) {
      return PreferredSeat.of(1);
    } else {
      int preferredSeat = getPreferredSeat(tableSize.maxPlayers());
      // -1 is returned by getPreferredSeat when no preference is stored. 0 maps to the table's
      // highest seat, for example 6 on a six-max table.
      if (preferredSeat == -1) {
        return PreferredSeat.SEAT_NEGATIVE_ONE;
      } else if (preferredSeat == 0) {
        return PreferredSeat.of(tableSize.maxPlayers());
      } else {
        return PreferredSeat.of(preferredSeat);
      }
    }
  }

  @Override
  public String getDisplayName() {
    // Returns roomName, not the displayName that was passed to the superclass.
    return roomName;
  }

  public boolean isHhLocaleDefault() {
    final String languageCode = readPreference(HhLocaleKey);
    // The general Locale check is used only when HHLocale is absent; a stored value counts as
    // default only if it is "0".
    if (languageCode == null) {
      return isLocaleDefault();
    } else {
      return "0".equals(languageCode);
    }
  }

  public boolean isTsLocaleDefault() {
    final String languageCode = readPreference(TsLocaleKey);
    // Same fallback rule as isHhLocaleDefault, applied to TSLocale.
    if (languageCode == null) {
      return isLocaleDefault();
    } else {
      return "0".equals(languageCode);
    }
  }

  private int getPreferredSeat(final int numOfSeats) {
    final String preferredSeat = getSeatPreference();
    if (preferredSeat == null) return -1;
    return SeatPreference.getPreferredSeat(numOfSeats, preferredSeat);
  }

  public String getSeatPreference() {
    // A value inside the PipeOption section takes precedence. Otherwise readPreference takes the
    // last SeatPref= line anywhere in the file.
    String seatPref = readSectionValue("PipeOption", SeatPrefKey);
    if (seatPref != null) return seatPref;
    return readPreference(SeatPrefKey);
  }

  private File findPreferenceFile() {
    File prefsFile = new File(SystemInfo.getUserHomeDir() + "/Library/Preferences/" + preferencesFileName);
    // The configured file is accepted only if it is an existing, non-empty regular file.
    if (prefsFile.exists() && prefsFile.isFile() && prefsFile.length() > 0) {
      selectPreferenceFile(prefsFile);
    } else {
      if (selectionCount.get() > 5) {
        return selectedFile; // enough selections made, skip rescanning the preferences folder
      }
      // Candidates are files whose lowercased name contains the network name and ends in "ini" (no
      // dot is required). listFiles returns null if the folder cannot be listed.
      final File[] otherPrefsFiles = new File(SystemInfo.getUserHomeDir() + "/Library/Preferences").listFiles(new FileFilter() {
        @Override
        public boolean accept(File file) {
          final String fileName = file.getName();
          return file.isFile() &&
                 fileName.toLowerCase(Locale.ENGLISH).contains("pokerstars") &&
                 fileName.endsWith("ini");
        }
      });
      if (otherPrefsFiles != null && otherPrefsFiles.length > 0) {
        Log.info("Found " + otherPrefsFiles.length + " possible PokerStars preference files");
        // Each non-empty candidate is offered in turn. Since selectPreferenceFile replaces the
        // choice only with a newer file, the most recently modified candidate wins unless an
        // earlier choice is newer still.
        for (final File otherPrefsFile: otherPrefsFiles) {
          if (otherPrefsFile.length() > 0) {
            selectPreferenceFile(otherPrefsFile);
          }
        }
      }
    }
    return selectedFile;
  }

  /**
   * Select preferences file. Detects a file not used before or with a more recent lastModified date.
   */
  private void selectPreferenceFile(File file) {
    synchronized (lock) {
      // quick check if file was already selected
      if (selectedFile != null && file.getAbsolutePath().equalsIgnoreCase(selectedFile.getAbsolutePath())) {
        selectionCount.incrementAndGet();
        return;
      }
      if (preferencesFileChosen.get()) {
        // For example, with a.ini current at time 100, offering b.ini at time 200 switches to
        // b.ini. Offering an older file changes nothing, and the counter is not bumped.
        if (file.lastModified() > selectedFile.lastModified()) {
          selectedFile = file;
          Log.info("Using this newer PokerStars preferences file found: " + file.getAbsolutePath() +
                   ", size: " + file.length() +
                   ", last modified: " + new Date(file.lastModified()));
          logPreferences(file);
          selectionCount.incrementAndGet();
        }
      } else {
        preferencesFileChosen.set(true);
        Log.info("Using this PokerStars preferences file found for now: " + file.getAbsolutePath() +
                 ", size: " + file.length() +
                 ", last modified: " + new Date(file.lastModified()));
        selectedFile = file;
        logPreferences(file);
        selectionCount.incrementAndGet();
      }
    }
  }

  public String readSectionValue(String section, String key) {
    final String prefix = key + "=";
    final File prefsFile = findPreferenceFile();
    if (prefsFile != null && prefsFile.exists()) {
      List<String> lines;
      try {
        lines = FileUtils.readLines(prefsFile);
      } catch (IOException e) {
        // Read failures surface as unchecked exceptions to every caller, including getTheme and
        // the diagnostics predicates.
        throw new UncheckedIOException(e);
      }
      // state 0 means still looking for the header and 1 means inside the section. The header must
      // equal "[section]" exactly, with no trimming.
      int state = 0;
      // the key is only looked up inside the named [section]
      for (final String line : lines) {
        if (state == 0 && line.equals("[" + section + "]")) {
          state = 1;
        } else if (state == 1) {
          if (line.startsWith("[")) {
            // Reaching the next header ends the search, so a key defined only in a later section
            // is not returned.
            return null; // not found, section is over
          } else if (line.startsWith(prefix)) {
            // For example, with key "0" the line "0=slick" yields "slick". The value is not
            // trimmed.
            return (line.substring(prefix.length()));
          }
        }
      }
    }
    return null;
  }

  public String readPreference(String key) {
    final String prefix = key + "=";
    final File prefsFile = findPreferenceFile();
    if (prefsFile != null && prefsFile.exists()) {
      List<String> lines;
      try {
        lines = FileUtils.readLines(prefsFile);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      // the key is matched anywhere in the file; the last occurrence wins
      String prefValue = null;
      for (final String line : lines) {
        // This matches lines inside any section too, so a SeatPref= line in PipeOption also counts
        // here.
        if (line.startsWith(prefix)) {
          prefValue = line.substring(prefix.length());
        }
      }
      return prefValue;
    }
    return null;
  }

  @Override
  public Theme getTheme() {
    // Known prefixes are checked before the "@" parsing. A missing entry, "default", a value
    // without "@", or a name that is not a Theme constant all fall back to PS_CLASSIC.
    final String themeAndScaling = readSectionValue("themes", "0");
    if (themeAndScaling == null) {
      return Theme.PS_CLASSIC;
    } else {
      if (themeAndScaling.startsWith("nova.red")) {
        return Theme.NOVA;
      } else if (themeAndScaling.startsWith("nova.P7")) {
        return Theme.MERCURY;
      } else if (themeAndScaling.startsWith("renaissance")) {
        return Theme.RENAISSANCE;
      } else if (themeAndScaling.startsWith("slick")) {
        return Theme.SLICK;
      } else if (themeAndScaling.equals("default")) {
        return Theme.PS_CLASSIC;
      } else {
        final int scaleAtPos = themeAndScaling.indexOf('@');
        if (scaleAtPos == -1) {
          return Theme.PS_CLASSIC;
        } else {
          final String theme = themeAndScaling.substring(0, scaleAtPos);
          try {
            // For example, "mercury@150" gives "mercury", which becomes "MERCURY" and resolves to
            // Theme.MERCURY.
            return Theme.valueOf(theme.toUpperCase(Locale.ENGLISH));
          } catch (IllegalArgumentException e) {
            return Theme.PS_CLASSIC;
          }
        }
      }
    }
  }

  public String getSaveHandsSetting() {
    // Returns the raw string; the diagnostics treat only "1" as enabled.
    return readPreference(SaveMyHandsKey);
  }

  public String getSaveTournSummariesSetting() {
    return readPreference(SaveMyTournSummariesKey);
  }

  public String getPreferencesFileName() {
    return preferencesFileName;
  }

  @Override
  public List<DiagnosticTask> getDiagnostics() {
    // Each task receives a predicate that re-reads the preferences file when it is evaluated. The
    // seat task also gets a function that returns the raw seat preference.
    return ImmutableList.of(
        new PokerStarsSaveHandsTask(unused -> "1".equals(getSaveHandsSetting())),
        new PokerStarsHandHistoryInEnglishCheck(unused -> isHhLocaleDefault()),
        new TournamentSummariesEnabledDiagnostic(unused -> "1".equals(getSaveTournSummariesSetting())),
        new TournamentSummariesInEnglishDiagnostic(unused -> isTsLocaleDefault()),
        new PokerStarsSeatPrefTask(unused -> {
          final String preference = getSeatPreference();
          if (preference == null) return false;
          // The preference is split on single spaces. For example, "1 2 -1 3 -1" has its index 4
          // replaced and still fails on index 2, while "1 2 3 5 -1" passes.
          final String[] parts = preference.split(" ");
          // an unset seat at index 4 is tolerated
          if (parts != null && parts.length > 4 && parts[4].equals("-1")) {
            parts[4] = "4";
          }
          return !ArrayUtils.contains(parts, "-1");
        }, val -> getSeatPreference()),
        new PokerStarsZoomHudTask()
    );
  }
}
