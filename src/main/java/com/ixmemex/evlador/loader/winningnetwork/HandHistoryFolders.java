/*
 * Collects scan folders from the immediate subfolders of a given folder. For each subfolder, any
 * existing child named handHistory, HandHistory or TournamentSummary is added as an absolute path.
 * A missing folder, or one whose listing fails, gives an empty list.
 */
package com.ixmemex.evlador.loader.winningnetwork;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.jetbrains.annotations.NotNull;

public class HandHistoryFolders {

  @NotNull
  public static List<String> findHandHistoryFolders(File folder) {
    if (!folder.exists()) {
      return ImmutableList.of();
    }
    File[] subfolders = folder.listFiles((FileFilter) FileFilterUtils.directoryFileFilter());
    if (subfolders == null) {
      return ImmutableList.of();
    }
    List<String> handHistoryFolders = new ArrayList<>();
    for (File subfolder : subfolders) {
      File handHistory = new File(subfolder, "handHistory");
      // Both capitalisations are tested in turn, and each match is added, following the order of
      // the subfolders.
      if (handHistory.exists()) {
        handHistoryFolders.add(handHistory.getAbsolutePath());
      }
      handHistory = new File(subfolder, "HandHistory");
      if (handHistory.exists()) {
        handHistoryFolders.add(handHistory.getAbsolutePath());
      }
      File tournamentSummary = new File(subfolder, "TournamentSummary");
      if (tournamentSummary.exists()) {
        handHistoryFolders.add(tournamentSummary.getAbsolutePath());
      }
    }
    return handHistoryFolders;
  }

}
