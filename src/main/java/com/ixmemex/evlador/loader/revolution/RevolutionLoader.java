/*
 * Describes one client install whose settings live in a store file under the local app data
 * folder, chosen by a profile name. The constructor builds a RevolutionPreferences over that file,
 * and hand history paths, seat layout and the save flag are all answered by reading it. A
 * RevolutionProcessMatcher built from the file description identifies the running client, and
 * getDiagnostics pairs a save-enabled check with a preferred-seat check on the always-seat-me
 * flag.
 */
package com.ixmemex.evlador.loader.revolution;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class RevolutionLoader extends PokerRoomInfo {

  private final String profileName;
  private final RevolutionPreferences preferences;

  public RevolutionLoader(String displayName,
                          String sharkScopeName,
                          String folderName,
                          String fileDescription,
                          String profileName) {
    super(PokerNetwork.REVOLUTION, displayName, sharkScopeName, false,
          PokerRoomClient.of("PokerClient.exe", folderName, "", "", PokerNetwork.REVOLUTION, new RevolutionProcessMatcher(fileDescription)));
    this.profileName = profileName;
    // getStoreFile reads profileName, so that field has to be set before this line.
    this.preferences = new RevolutionPreferences(getStoreFile());
  }

  private File getStoreFile() {
    return new File(getAppDataPath() + "/CPN/" + profileName + "/e73c29c1f0e09aa2c7ca14bb59820ff66cea3506.store");
  }

  @Override
  public List<String> getNames() {
    try {
      // A folder recorded in the store file wins. The profile's default Hand History folder is
      // used only when no folder is recorded and that folder exists. Otherwise, or when reading
      // fails, the result is an empty list.
      final String handHistoryFolder = preferences.readHandHistoryFolder();
      if (handHistoryFolder != null) {
        return ImmutableList.of(handHistoryFolder);
      }

      final File handHistoriesFolder = new File(getAppDataPath() + "/CPN/" + profileName + "/Hand History");
      if (handHistoriesFolder.exists()) {
        return ImmutableList.of(handHistoriesFolder.getAbsolutePath());
      }
    } catch (IOException e) {
      Log.warning("Unable to read Revolution Poker preferences: " + e);
    }
    return ImmutableList.of();
  }

  private String getAppDataPath() {

    final Map<String, String> env = System.getenv();
    if (env.containsKey("LOCALAPPDATA")) {
      return env.get("LOCALAPPDATA");
    }
    // Used when LOCALAPPDATA is not set; the path is built from HOMEPATH instead.
    return env.get("HOMEPATH") + "/Local Settings/Application Data";
  }

  @Override
  public String getCode() {
    return getDisplayName();
  }

  private boolean isAlwaysSeatMe() {
    return preferences.isAlwaysSeatMe();
  }

  @Override
  public PreferredSeat getLayout(TableSize tableSize) {
    final int seatNumber = preferences.getSimpleSeatNumber(tableSize);
    // Seat numbers outside 1..maxPlayers yield no preferred seat, for example 0 or 7 at a six-max
    // table. When the key is absent, the preferences default to 1.
    if (seatNumber < 1 || seatNumber > tableSize.maxPlayers()) {
      return PreferredSeat.NONE;
    }
    return PreferredSeat.of(seatNumber);
  }

  @Override
  public List<DiagnosticTask> getDiagnostics() {
    return ImmutableList.of(
      new RevolutionHandHistoryEnabledTask(this),
      new RevolutionPreferredSeatSetTask(this, new Predicate<Void>() {
        @Override
        public boolean apply(@Nullable Void aVoid) {
          return isAlwaysSeatMe();
        }
      })
    );
  }

  public boolean isSavingHandHistories() {
    return preferences.isSaveEnabled();
  }

}
