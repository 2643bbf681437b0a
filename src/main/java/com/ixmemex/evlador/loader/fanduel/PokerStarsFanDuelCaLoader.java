/*
 * Locates the hand history folders of an iPoker-network client by walking a fixed folder tree
 * under the home folder. findDataRoot picks the first existing root of two candidates.
 * collectHistoryFolders then looks in that root's Data folder and takes at most one history folder
 * from each of its subfolders, and getNames exposes that list. The seat layout is fixed at seat 1
 * for every table size, and no diagnostics are offered.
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

public class PokerStarsFanDuelCaLoader extends PokerRoomInfo {

    /**
     * Returned by getLayout whatever the table size.
     */
    private final static PreferredSeat DEFAULT_TABLE_TYPE = PreferredSeat.of(1);

    private static final String siteName = "PokerStars on FanDuel CA";
    private static final String brandName = "FanDuel";

    public PokerStarsFanDuelCaLoader() {
        // The client is recognised only by an exact process name match.
        super(PokerNetwork.IPOKER, siteName, siteName, false, PokerRoomClient.builder()
                .withNetwork(PokerNetwork.IPOKER)
                .withDisplayName(siteName)
                .withProcessName("FanDuel")
                .matchExactProcessNames("PokerStars on FanDuel CA")
                .build());
    }

    public ImmutableList<String> collectHistoryFolders() {
        ImmutableList.Builder<String> list = ImmutableList.builder();

        File dataRoot = findDataRoot();
        if (dataRoot == null) {
            return ImmutableList.of();
        }

        File subRoot = new File(dataRoot, "Data");
        if (!subRoot.exists() || !subRoot.isDirectory()) {
            // A missing Data folder, or a plain file with that name, gives no folders, just as a
            // missing root does.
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
        return PokerStarsFanDuelCaLoader.siteName;
    }

    @Override
    public String getAlternateName() {
        return "https://links.example/redir/fanduel";
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        return PokerStarsFanDuelCaLoader.DEFAULT_TABLE_TYPE;
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return ImmutableList.of();
    }

    private File findDataRoot() {
        // The container folder is tried first, so when both candidates exist the legacy location
        // is never used.
        File root = new File(DefaultFolderPath.getHomeFolder() + "/Library/Containers/com.fanduelus.poker.mac");
        if (root.exists() && root.isDirectory()) {
            return root;
        }

        File legacyRoot = new File(DefaultFolderPath.getHomeFolder() + "/Library/Containers/PokerStars on FanDuel/Data/Library/Application Support/PokerStars on FanDuel");
        if (legacyRoot.exists() && legacyRoot.isDirectory()) {
            return legacyRoot;
        }

        // A null result makes collectHistoryFolders return an empty list.
        return null;
    }

    @Override
    public List getNames() {
        return collectHistoryFolders();
    }

}
