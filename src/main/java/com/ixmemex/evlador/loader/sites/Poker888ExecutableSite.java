/*
 * Describes one poker room installed on Windows whose client runs as poker.exe, and hands every
 * settings question to a Poker888WinSettings built in the constructor. History folders and
 * preferred seats are read from disk on each call. The diagnostics list is built once. The display
 * name is the superclass's room display name.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.model.PreferredSeat;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.List;

public class Poker888ExecutableSite extends PokerRoomInfo {
    private final Poker888WinSettings settings;

    public Poker888ExecutableSite(final String displayName,
                                  final String name,
                                  final String userDataFolder,
                                  final String applicationName,
                                  final String uninstallName,
                                  final String siteName) {
        super(PokerNetwork._888_POKER, name, displayName, false, PokerRoomClient.of("poker.exe",
                applicationName,
                uninstallName,
                "",
                PokerNetwork._888_POKER,
                new Poker888ProcessMatcher()));
        // This runs after super so that getRoomDisplayName is available. That name becomes the
        // settings' install folder, which the diagnostics insert into their messages.
        this.settings = new Poker888WinSettings(siteName, getRoomDisplayName(), userDataFolder);
    }

    @Override
    public List<String> getNames() {
        return settings.getHistoryPaths();
    }

    @Override
    public String getDisplayName() {
        return getRoomDisplayName();
    }

    @Override
    public String getAlternateName() {
        return "https://vendor.example/redir/888";
    }

    @Override
    public PreferredSeat getLayout(final TableSize tableSize) {
        return settings.getPreferredSeat(tableSize);
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return settings.getDiagnostics();
    }

}
