/*
 * Finds hand history folders for an iPoker network room on Windows. getNames checks a fixed folder
 * under C:\Poker named by pokerFolderName and then uses findHistoriesInFolder to search the local
 * application data folder and a program files folder chosen by Windows version, once per
 * configured client. The remaining overrides give fixed answers: the code is displayName24, the
 * seat layout is seat 1 for every table size, and there are no diagnostics.
 */
package com.ixmemex.evlador.loader;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.DirectoryFilter;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;
import com.sun.jna.platform.win32.Shell32Util;
import com.sun.jna.platform.win32.Win32Exception;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

public class IPokerHistoryLocator extends PokerRoomInfo {
  private final String displayName24;
  private final String pokerFolderName;
  private static final PreferredSeat defaultSeat = PreferredSeat.of(1);

  public IPokerHistoryLocator(final String displayName,
                              final boolean hudSupport,
                              final String displayName24,
                              final String obfuscatedName,
                              final String pokerFolderName,
                              final PokerRoomClient... pokerRoomClients) {
    super(PokerNetwork.IPOKER,
            displayName,
            obfuscatedName,
            hudSupport,
            pokerRoomClients);

    this.displayName24 = displayName24;
    this.pokerFolderName = pokerFolderName;
  }

  @Override
  public List<String> getNames() {
    final List<String> results = new ArrayList<>();

    // Example: with pokerFolderName set to Room the checked path is C:\Poker\Room\History, added
    // only if it exists.
    final String ipokerFolder = "C:\\Poker" + "\\" + pokerFolderName + "\\History";
    if ((new File(ipokerFolder)).exists()) {
      results.add(ipokerFolder);
    }

    results.addAll(findHistoriesInFolder(28));  //  CSIDL_LOCAL_APPDATA

    if (SystemUtils.IS_OS_WINDOWS_XP) {
      results.addAll(findHistoriesInFolder(38));  //  CSIDL_PROGRAM_FILES
    } else {
      results.addAll(findHistoriesInFolder(42));  //  CSIDL_PROGRAM_FILESX86
    }

    // Results keep their discovery order: fixed folder first, then application data, then program
    // files.
    return ImmutableList.copyOf(results);
  }

  private List<String> findHistoriesInFolder(int csidl) {
    final List<String> results = new ArrayList<>();
    final String myDocsPath;
    try {
      myDocsPath = Shell32Util.getFolderPath(csidl);
    } catch (Win32Exception e) {
      Log.warning("Unable to detect folder path: " + csidl);
      return ImmutableList.of();
    }
    final File myDocs = new File(myDocsPath);
    for (final PokerRoomClient pokerRoomClient : getClients()) {
      // Prefix match: an install folder named X selects both X and X2, so every entry sharing that
      // prefix is searched.
      final File[] filesInMyDocs = myDocs.listFiles((dir, name) -> name.startsWith(pokerRoomClient.getInstallFolder()));
      if (filesInMyDocs == null) {
        continue;
      }
      for (final File pokerFolder : filesInMyDocs) {
        // Each match is searched as data/<user>/History; entries without a data folder, or whose
        // listing returns null, are skipped.
        final File dataFolder = new File(pokerFolder, "data");
        if (dataFolder.exists()) {
          final File[] users = dataFolder.listFiles(new DirectoryFilter());
          if (users != null) {
            for (final File user : users) {
              final File historyFolder = new File(user, "History");
              if (historyFolder.exists()) {
                results.add(historyFolder.getAbsolutePath());
              }
            }
          }
        }
      }
    }
    return results;
  }

  @Override
  public String getCode() {
    return displayName24;
  }

  @Override
  public PreferredSeat getLayout(TableSize size) {
    // The same seat is returned whatever the table size.
    return defaultSeat;
  }

  @Override
  public List<DiagnosticTask> getDiagnostics() {
    return ImmutableList.of();
  }
}
