/*
 * Describes one Winning Poker Network room whose hand history location is a fixed path given at
 * construction. The constructor hands the network, names and client details to PokerRoomInfo.
 * getNames returns the hand history path, plus a sibling TournamentSummary directory when one
 * exists. getLayout picks a preferred seat per table size, and getDiagnostics supplies a single
 * preferred seat check.
 */
package com.ixmemex.evlador.loader.winningnetwork;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.ExeNameProcessMatcher;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.model.PreferredSeat;
import com.ixmemex.evlador.preferences.Preferences;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.io.File;
import java.util.List;

public final class WinningNetworkFileLoader extends PokerRoomInfo {

    private final String networkName;
    private final String handHistoryPath;
    private final String alternateName;

    public WinningNetworkFileLoader(
            String handHistoryName,
            String appName,
            String handHistoryPath,
            String alternateName,
            String sharkScopeName,
            String programFilesSubFolder,
            String amelco) {

        // The client description built from appName, programFilesSubFolder and amelco goes
        // unchanged to PokerRoomClient.of, with an ExeNameProcessMatcher for process detection.
        super(PokerNetwork.WINNING_NETWORK, handHistoryName, sharkScopeName, false, PokerRoomClient.of(appName, programFilesSubFolder, amelco, "IGSoft", PokerNetwork.WINNING_NETWORK, new ExeNameProcessMatcher()));
        this.networkName = handHistoryName;
        this.handHistoryPath = handHistoryPath;
        this.alternateName = alternateName;
    }

    @Override
    public List<String> getNames() {
        File handHistoryFile = new File(handHistoryPath);
        // A missing path gives an empty list, so this room contributes no locations.
        if (handHistoryFile.exists()) {
            File folder = handHistoryFile.getParentFile();
            File tournamentSummary = new File(folder, "TournamentSummary");
            // The summary folder must sit in the parent of the hand history path; it is listed
            // second, and only if it is a directory.
            if (tournamentSummary.exists() && tournamentSummary.isDirectory()) {
                return ImmutableList.of(handHistoryFile.getAbsolutePath(), tournamentSummary.getAbsolutePath());
            }

            return ImmutableList.of(handHistoryFile.getAbsolutePath());
        }
        return ImmutableList.of();
    }

    @Override
    public PreferredSeat getLayout(final TableSize tableSize) {
        // Three-player tables use seat 1 whatever the user prefers; every other size comes from
        // the stored per-network preference.
        if (tableSize == TableSize.THREE_PLAYERS) {
            return PreferredSeat.of(1);
        } else {
            return Preferences.getInstance().getNetworkPreferredSeat(getPokerNetwork(), tableSize);
        }
    }

    @Override
    public String getDisplayName() {
        return networkName;
    }

    @Override
    public String getAlternateName() {
        return alternateName;
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return ImmutableList.<DiagnosticTask>of(new WinningNetworkPreferredSeatTask(this));
    }
}
