/*
 * Collects hand history and tournament summary folders one level below a base folder. Each
 * immediate subdirectory is checked for children named handHistory, HandHistory and
 * TournamentSummary. The absolute path of each one that exists is added, so a single subdirectory
 * can contribute up to three entries.
 */
package com.ixmemex.evlador.loader.winningnetwork;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.jetbrains.annotations.NotNull;

public class HandHistoryFolderScanner {

    @NotNull
    public static List<String> listHandHistoryFiles(File folder) {
        if (!folder.exists()) {
            return ImmutableList.of();
        }

        // listFiles returns null when the folder is not a directory or cannot be read, and that
        // case is handled below as an empty result.
        File[] files = folder.listFiles((FileFilter) FileFilterUtils.directoryFileFilter());

        if (files == null) {
            return ImmutableList.of();
        } else {
            List<String> result = new ArrayList<>();
            for (File file : files) {
                File handHistoryFolder = new File(file, "handHistory");
                // exists() also accepts plain files, so a file with one of these names is listed
                // too.
                if (handHistoryFolder.exists()) {
                    result.add(handHistoryFolder.getAbsolutePath());
                }

                File HandHistoryFolder = new File(file, "HandHistory");
                if (HandHistoryFolder.exists()) {
                    result.add(HandHistoryFolder.getAbsolutePath());
                }

                File tournamentSummary = new File(file, "TournamentSummary");
                if (tournamentSummary.exists()) {
                    result.add(tournamentSummary.getAbsolutePath());
                }
            }
            return result;
        }
    }

}
