/*
 * Describes one site of the network passed to the superclass, with history paths, the preferred
 * seat per table size and diagnostics delegated to a SiteSettingsReader. The reader is keyed by
 * the lookup name, and that same lookup name is returned as the display name.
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

public class Poker888DkSite extends PokerRoomInfo {

    private static final String LOOKUP_NAME = "poker";
    private static final String DISPLAY_NAME = "888poker.dk";

    /**
     * The reader is keyed by "poker", so it searches the same application bundle as every other
     * descriptor built with that lookup name.
     */
    private final SiteSettingsReader helper = new SiteSettingsReader(LOOKUP_NAME);

    public Poker888DkSite() {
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
        return LOOKUP_NAME;
    }

    @Override
    public String getAlternateName() {
        return "https://handtracker.example/redir/888";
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
