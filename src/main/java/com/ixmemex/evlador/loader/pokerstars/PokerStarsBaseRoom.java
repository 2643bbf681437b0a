/*
 * Holds the preference key names shared by the rooms of this network and passes the room's
 * network, name, icon, primary flag and clients on to PokerRoomInfo. logPreferences reads a
 * preferences file on its own background thread and writes to the log only the lines that mention
 * one of those keys. The result is a short diagnostic record of the settings that matter, without
 * dumping the whole file.
 */
package com.ixmemex.evlador.loader.pokerstars;

import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.util.FileSizes;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PokerStarsBaseRoom extends PokerRoomInfo {
  /**
   * These names are matched here as plain substrings, while subclasses look them up as "key=" line
   * prefixes.
   */
  public static final String SaveMyHandsPathKey = "SaveMyHandsPath";

  protected static final String SaveMyHandsKey = "SaveMyHands";
  protected static final String SaveMyTournSummariesPathKey = "SaveMyTournSummariesPath";
  protected static final String SaveMyTournSummariesKey = "SaveMyTournSummaries";
  protected static final String HhLocaleKey = "HHLocale";
  public static final String LocaleKey = "Locale";
  protected static final String TsLocaleKey = "TSLocale";
  protected static final String SeatPrefKey = "SeatPref";

  public PokerStarsBaseRoom(final PokerNetwork network,
                            final String displayName,
                            final boolean isPrimary,
                            final String iconUrl,
                            final PokerRoomClient... clients) {
    // The superclass takes iconUrl before isPrimary, which is the reverse of this constructor's
    // parameter order.
    super(network, displayName, iconUrl, isPrimary, clients);
  }

  @Override
  public String getAlternateName() {
    return "https://hud-vendor.example/redir/pokerstars";
  }

  /**
   * Logs the key PokerStars preferences found in the given file, on a background thread.
   */
  public void logPreferences(File selectedPreferencesFile) {
    // A null or missing file only logs a warning and returns before any thread is created.
    if (selectedPreferencesFile == null || !selectedPreferencesFile.exists()) {
      Log.warning("PokerStars preference file is empty in logging important preferences.");
      return;
    }
    // Each call gets its own single-thread executor, so the caller never waits on file input.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    executor.execute(() -> {
      try {
        final String fileContents = FileSizes.readFully(new FileInputStream(selectedPreferencesFile));
        if (fileContents == null || fileContents.isEmpty()) {
          Log.error("PokerStars preferences file empty: " + selectedPreferencesFile.getAbsolutePath());
        } else {
          Log.info("PokerStars key preferences from file: " + selectedPreferencesFile.getAbsolutePath());
          // Matching is by substring, so one key can cover others: "Locale" is contained in
          // "HHLocale" and "TSLocale", and "SaveMyHands" is contained in "SaveMyHandsPath".
          // Because the || chain stops at the first hit, each matching line is logged once.
          String[] lines = fileContents.split("\n");
          for (String line : lines) {
            final String shortLine = line.trim();
            if (shortLine.contains(SaveMyHandsPathKey) ||
                shortLine.contains(LocaleKey) ||
                shortLine.contains(SaveMyHandsKey) ||
                shortLine.contains(SaveMyTournSummariesPathKey) ||
                shortLine.contains(SaveMyTournSummariesKey) ||
                shortLine.contains(HhLocaleKey) ||
                shortLine.contains(TsLocaleKey) ||
                shortLine.contains(SeatPrefKey)) {
              Log.info("PokerStars preference: " + shortLine);
            }
          }

        }
      } catch (IOException e) {
        // A read failure is only logged, and nothing is thrown out of the background task.
        Log.error("Cannot read PokerStars preferences file " + selectedPreferencesFile.getAbsolutePath() + ", error: " + e.getMessage());
      }
    });
    // shutdown does not wait; the queued task still runs to the end, and afterwards the executor's
    // thread can exit.
    executor.shutdown();
  }
}
