/*
 * Describes one site of the network passed to the superclass, with its settings supplied by a
 * SiteSettingsReader keyed by the lookup name; the reader uses that name to build the application
 * bundle path. History paths, the preferred seat for each table size and the diagnostics are all
 * delegated to that reader, and getNames returns the history paths.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.model.PreferredSeat;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.List;

public class Poker888CaOnSite extends PokerRoomInfo {

    private static final String LOOKUP_NAME = "888poker.ca-on";
    private static final String DISPLAY_NAME = "888poker.ca-on";

    /**
     * Each instance owns its reader, so the cached settings-file location belongs to this instance
     * alone.
     */
    private final SiteSettingsReader helper = new SiteSettingsReader(LOOKUP_NAME);

    public Poker888CaOnSite() {
        super(PokerNetwork._888_POKER,
                LOOKUP_NAME,
                DISPLAY_NAME,
                false,
                PokerRoomClient.of(LOOKUP_NAME, PokerNetwork._888_POKER));
    }

    public ImmutableList<String> getHistoryPaths() {
        return helper.getHistoryPaths();
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getAlternateName() {
        return "https://www.888poker.ca/";
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        return helper.getPreferredSeat(tableSize);
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return helper.getDiagnostics();
    }

    @Override
    public List getNames() {
        // Each call reparses the settings file through the reader, and the returned list holds at
        // most one path.
        return getHistoryPaths();
    }
}
