package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerTableInfo;
import com.ixmemex.evlador.loader.RoomClient;
import com.ixmemex.evlador.model.SeatRotation;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.List;

/**
 * 888 room found through its installed Windows executable, with settings read via
 * Poker888WinSettings for the given site folder name.
 */
public class Poker888ExecutableSite extends PokerTableInfo {
    private final Poker888WinSettings settings;

    public Poker888ExecutableSite(final String displayName,
                                  final String name,
                                  final String userDataFolder,
                                  final String applicationName,
                                  final String uninstallName,
                                  final String siteName) {
        // The process name is fixed, so the matcher must also compare the install folder to tell
        // these rooms apart.
        super(PokerNetwork._888_POKER, name, displayName, false, RoomClient.createWindows("poker.exe",
                applicationName,
                uninstallName,
                "",
                PokerNetwork._888_POKER,
                new Poker888ProcessMatcher()));
        // The display name is passed as the install folder, so it appears in diagnostic messages
        // and stands in as the player name in the seat task.
        this.settings = new Poker888WinSettings(siteName, getDisplayName2(), userDataFolder);
    }

    @Override
    public List<String> getHandHistoryPaths() {
        return settings.getHistoryPaths();
    }

    @Override
    public String getDisplayName() {
        return getDisplayName2();
    }

    @Override
    public String getAlternateName() {
        return "https://vendor.example/redir/888";
    }

    @Override
    public SeatRotation getPreferredSeat(final TableSize tableSize) {
        return settings.getPreferredSeat(tableSize);
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return settings.getDiagnostics();
    }

}
