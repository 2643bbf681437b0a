/*
 * Describes a network client matched by process name only, whose hand history folders are found at
 * runtime under two roots in the user's home. Both roots go through HandHistoryFolders, and the
 * results are joined with the Downloads root first. Seating and diagnostics follow the same rules
 * as WinningNetworkIgsoftLoader.
 */
package com.ixmemex.evlador.loader.winningnetwork;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.preferences.Preferences;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

/**
 * Loader for a Winning network skin that scans its subfolder of Downloads and a home subfolder.
 */
public final class WinningNetworkLoader extends PokerRoomInfo {

  private final String name;
  private final String homeSubfolder;
  private final String shortName;

  public WinningNetworkLoader(String displayName,
                              String processName,
                              String homeSubfolder,
                              String programFilesFolder,
                              String sharkScopeName) {
    super(PokerNetwork.WINNING_NETWORK, displayName, sharkScopeName, false, PokerRoomClient.of(processName, PokerNetwork.WINNING_NETWORK));
    // The process name serves as both the code and the Downloads subfolder name. The program files
    // folder argument is kept only as the alternate name.
    this.name = processName;
    this.homeSubfolder = homeSubfolder;
    this.shortName = programFilesFolder;
  }

  @Override
  public List<String> getNames() {
    File defaultDownloadFolder = new File(SystemUtils.getUserHome(), "Downloads");
    // Example: process name P gives home/Downloads/P, whose subfolders are searched; if that
    // folder is missing, it adds nothing.
    File ggnDownloadFolder = new File(defaultDownloadFolder, this.name);

    List<String> handHistoryFolders = HandHistoryFolders.findHandHistoryFolders(ggnDownloadFolder);
    // The result is copied into an ArrayList because the helper can return an immutable empty
    // list, which would reject addAll.
    List<String> combinedNames = new ArrayList<>(handHistoryFolders);
    combinedNames.addAll(HandHistoryFolders.findHandHistoryFolders(new File(SystemUtils.getUserHome(), homeSubfolder)));
    return combinedNames;
  }

  @Override
  public PreferredSeat getLayout(TableSize tableSize) {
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
