/*
 * Describes a site on the PokerNetwork._888_POKER network. The client it hands to the superclass
 * looks for a process named poker.exe and checks it with Poker888ProcessMatcher. Hand-history
 * folders, preferred seats and diagnostics all come from one Poker888SettingsReader, built from
 * the folder name, display name and install directory.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.List;

public class Poker888Loader extends PokerRoomInfo {

    private final Poker888SettingsReader settings;

    public Poker888Loader(String displayName, String code, String installDir, String loaderJar, String parserJar, String folderName) {
        super(PokerNetwork._888_POKER, code, displayName, false, PokerRoomClient.of("poker.exe", loaderJar, parserJar, "", PokerNetwork._888_POKER, new Poker888ProcessMatcher()));
        // Built after super(...) so that getDisplayName() already returns the superclass's stored
        // value, which the reader then uses as its site name.
        settings = new Poker888SettingsReader(folderName, getDisplayName(), installDir);
    }

    @Override
    public List<String> getNames()
    {
        // The settings files are searched again on each call. When no path is found the result is
        // an empty list.
        return settings.getHandHistoryPaths();
    }

    @Override
    public String getCode() {
        return getDisplayName();
    }

    @Override
    public String getAlternateName() {
        return "https://vendor.example/redir/888";
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        return settings.getPreferredSeat(tableSize);
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return settings.getDiagnostics();
    }
}
