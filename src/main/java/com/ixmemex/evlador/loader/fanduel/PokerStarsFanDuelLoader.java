/*
 * Locates the hand history folders of an iPoker-network client under the home folder. findDataRoot
 * tries three candidate roots in a fixed order and returns the first directory found.
 * collectHistoryFolders then finds the root's Data child in any letter case and takes at most one
 * history folder from each of Data's subfolders. getNames returns that list. The seat layout is
 * always seat 1, and no diagnostics are offered.
 */
package com.ixmemex.evlador.loader.fanduel;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.util.DefaultFolderPath;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.util.List;

public class PokerStarsFanDuelLoader extends PokerRoomInfo {

    /**
     * Returned by getLayout for every table size.
     */
    private final static PreferredSeat DEFAULT_TABLE_TYPE = PreferredSeat.of(1);

    private static final String siteName = "PokerStars on FanDuel";
    private static final String brandName = "FanDuel";

    public PokerStarsFanDuelLoader() {
        // The client is recognised only by an exact process name match.
        super(PokerNetwork.IPOKER, siteName, siteName, false, PokerRoomClient.builder()
                .withNetwork(PokerNetwork.IPOKER)
                .withDisplayName(siteName)
                .withProcessName("FanDuel")
                .matchExactProcessNames("PokerStars on FanDuel")
                .build());
    }

    public ImmutableList<String> collectHistoryFolders() {
        ImmutableList.Builder<String> list = ImmutableList.builder();

        File dataRoot = findDataRoot();
        if (dataRoot == null) {
            return ImmutableList.of();
        }

        // The Data folder is found in any letter case; a null result, from a failed listing or no
        // match, gives an empty list.
        File subRoot = findChildDirectory(dataRoot, "Data");
        if (subRoot == null) {
            return list.build();
        }

        File[] subDirectories = subRoot.listFiles();
        if (subDirectories != null) {
            for (File directory : subDirectories) {
                if (!directory.isDirectory()) {
                    continue;
                }
                File[] files = directory.listFiles();
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    // The name match ignores case, and the break keeps at most one history folder
                    // per subfolder, the first in listing order.
                    if (file.isDirectory() && file.getName().equalsIgnoreCase("history")) {
                        list.add(file.getAbsolutePath());
                        Log.info("Found PokerStars on FanDuel iPoker hand history folder: " + file.getAbsolutePath());
                        break;
                    }
                }
            }
        }

        return list.build();
    }

    @Override
    public String getCode() {
        return PokerStarsFanDuelLoader.siteName;
    }

    @Override
    public String getAlternateName() {
        return "https://links.example/redir/fanduel";
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        return PokerStarsFanDuelLoader.DEFAULT_TABLE_TYPE;
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return ImmutableList.of();
    }

    private static File findChildDirectory(File parent, String name) {
        // Only directories are listed, and listFiles returns null when the parent is not a
        // directory or cannot be read.
        File[] childDirectories = parent.listFiles(File::isDirectory);
        if (childDirectories == null) {
            return null;
        }
        for (File child : childDirectories) {
            // If several children differ only in case, the first one in listing order is returned.
            if (child.getName().equalsIgnoreCase(name)) {
                return child;
            }
        }
        return null;
    }

    private File findDataRoot() {
        // The deepest path is tried first. isDirectory alone is enough here, since it is false for
        // a path that does not exist.
        File candidateRoot = new File(DefaultFolderPath.getHomeFolder() + "/Library/Containers/com.fanduelus.poker.mac/Data/Library/Application Support/PokerStars on FanDuel");
        if (candidateRoot.isDirectory()) {
            return candidateRoot;
        }

        // If the deeper path is missing, the container folder itself becomes the root, and the
        // search for Data starts from there.
        File root = new File(DefaultFolderPath.getHomeFolder() + "/Library/Containers/com.fanduelus.poker.mac");
        if (root.exists() && root.isDirectory()) {
            return root;
        }

        // The legacy location is only reached when neither container candidate exists.
        File legacyRoot = new File(DefaultFolderPath.getHomeFolder() + "/Library/Containers/PokerStars on FanDuel/Data/Library/Application Support/PokerStars on FanDuel");
        if (legacyRoot.exists() && legacyRoot.isDirectory()) {
            return legacyRoot;
        }

        return null;
    }

    @Override
    public List getNames() {
        // Raw List type, whose elements are the absolute folder paths as strings, in discovery
        // order.
        return collectHistoryFolders();
    }

}
