/*
 * Describes a Winning Network room whose hand histories sit in per-account folders one level below
 * two roots: a named subfolder of the user's Downloads folder and a folder relative to the user
 * home. getNames scans both roots with HandHistoryFolderScanner and merges the paths, getLayout
 * supplies preferred seats, and getDiagnostics supplies a preferred-seat check.
 */
package com.ixmemex.evlador.loader.winningnetwork;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.preferences.Preferences;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

public final class WinningNetworkDirectoryLoader extends PokerRoomInfo {
    private final String downloadsFolderName;
    private final String homeFolderName;
    private final String alternateName;

    /**
     * downloadsFolder does three jobs: it identifies the client for PokerRoomClient.of, names the
     * Downloads subfolder and becomes the display name. appDataFolder is resolved against the user
     * home.
     */
    public WinningNetworkDirectoryLoader(String handHistoryName, String downloadsFolder, String appDataFolder, String alternateName, String sharkScopeName) {
        super(PokerNetwork.WINNING_NETWORK, handHistoryName, sharkScopeName, false, PokerRoomClient.of(downloadsFolder, PokerNetwork.WINNING_NETWORK));
        this.downloadsFolderName = downloadsFolder;
        this.homeFolderName = appDataFolder;
        this.alternateName = alternateName;
    }

    @Override
    public List<String> getNames() {
        // The configured subfolder of Downloads is scanned.
        File downloadsFolder = new File(SystemUtils.getUserHome(), "Downloads");

        // With downloadsFolderName "Room" this is <home>/Downloads/Room, and an account folder "A"
        // under it yields paths such as <home>/Downloads/Room/A/handHistory; a missing root gives
        // an empty list, so only the home-relative paths remain.
        File turboFolder = new File(downloadsFolder, downloadsFolderName);

        List<String> downloadsPaths = HandHistoryFolderScanner.listHandHistoryFiles(turboFolder);

        File appDataFolder = new File(SystemUtils.getUserHome(), homeFolderName);
        List<String> appDataPaths = HandHistoryFolderScanner.listHandHistoryFiles(appDataFolder);

        // Paths from Downloads come first, followed by those from the home-relative folder.
        List<String> result = new ArrayList<>(downloadsPaths);
        result.addAll(appDataPaths);
        return result;
    }

    @Override
    public PreferredSeat getLayout(final TableSize tableSize) {
        // Three-player tables are fixed at seat 1 instead of using the stored preference.
        if (tableSize == TableSize.THREE_PLAYERS) {
            return PreferredSeat.of(1);
        } else {
            return Preferences.getInstance().getNetworkPreferredSeat(getPokerNetwork(), tableSize);
        }
    }

    @Override
    public String getDisplayName() {
        // The display name is the downloads subfolder name, not the hand history name.
        return downloadsFolderName;
    }

    @Override
    public String getAlternateName() {
        return alternateName;
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        // Exactly one check is returned, in an immutable list that callers cannot extend.
        return ImmutableList.<DiagnosticTask>of(new WinningNetworkPreferredSeatTask(this));
    }
}
