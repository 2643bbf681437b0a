/*
 * Describes a network client with an explicit install folder, matched as a process by name, module
 * and title through a case-insensitive matcher. getNames returns the install folder, plus a
 * TournamentSummary folder beside it when that exists as a directory, or nothing when the install
 * folder is missing. Seat layout comes from the user's network preferences except at three-handed
 * tables, and the preferred-seat diagnostic checks that layout.
 */
package com.ixmemex.evlador.loader.winningnetwork;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.CaseInsensitiveProcessMatcher;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.preferences.Preferences;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.util.List;

public final class WinningNetworkIgsoftLoader extends PokerRoomInfo {

  private final String name;
  private final String installPath;
  private final String shortName;

  public WinningNetworkIgsoftLoader(String displayName,
                                    String processName,
                                    String installFolder,
                                    String shortName,
                                    String sharkScopeName,
                                    String processModuleName,
                                    String processTitle) {
    super(PokerNetwork.WINNING_NETWORK, displayName, sharkScopeName, false,
          PokerRoomClient.of(processName, processModuleName, processTitle, "IGSoft", PokerNetwork.WINNING_NETWORK, new CaseInsensitiveProcessMatcher()));
    this.name = displayName;
    this.installPath = installFolder;
    this.shortName = shortName;
  }

  @Override
  public List<String> getNames() {
    File installFolder = new File(installPath);
    // Example: installPath C:\X\HH with a C:\X\TournamentSummary directory yields both paths;
    // without that directory, only C:\X\HH.
    if (installFolder.exists()) {
      final File sharkscopeFolder = installFolder.getParentFile();
      final File tournamentSummaryFolder = new File(sharkscopeFolder, "TournamentSummary");
      if (tournamentSummaryFolder.exists() && tournamentSummaryFolder.isDirectory()) {
        return ImmutableList.of(installFolder.getAbsolutePath(), tournamentSummaryFolder.getAbsolutePath());
      } else {
        return ImmutableList.of(installFolder.getAbsolutePath());
      }
    } else {
      return ImmutableList.of();
    }
  }

  @Override
  public PreferredSeat getLayout(TableSize tableSize) {
    // Three-handed tables skip the stored preference and always get seat 1.
    if (tableSize == TableSize.THREE_PLAYERS) {
      return PreferredSeat.of(1);
    }
    return Preferences.getInstance().getNetworkPreferredSeat(getPokerNetwork(), tableSize);
  }

  @Override
  public String getCode() {
    return this.name;
  }

  @Override
  public String getAlternateName() {
    return shortName;
  }

  @Override
  public List<DiagnosticTask> getDiagnostics() {
    return ImmutableList.of(new WinningNetworkPreferredSeatTask(this));
  }

}
