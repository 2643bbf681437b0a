/*
 * Describes a national room on the same network that forwards all data questions to a
 * SiteSettingsReader keyed poker. getNames and getUsernameList return the reader's history paths,
 * getLayout returns its preferred seat for a table size, and getDiagnostics returns its tasks.
 * getDisplayName returns the fixed name poker, not the display name passed to the superclass.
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

public class Poker888RoSite extends PokerRoomInfo {
    private static final String lookupName = "poker";
    private static final String domain = "888poker.ro";
    /**
     * Built per instance with the same key as the room name given to super, and every data method
     * below delegates to it.
     */
    private final SiteSettingsReader helper = new SiteSettingsReader("poker");

    public Poker888RoSite() {
        super(PokerNetwork._888_POKER, "poker", "888poker.ro", false, PokerRoomClient.of("poker", PokerNetwork._888_POKER));
    }

    public ImmutableList<String> getUsernameList() {
        return helper.getHistoryPaths();
    }

    @Override
    public String getDisplayName() {
        return "poker";
    }

    @Override
    public String getAlternateName() {
        return "https://vendor.example/redir/888";
    }

    @Override
    public PreferredSeat getLayout(final TableSize tableSize) {
        return helper.getPreferredSeat(tableSize);
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return helper.getDiagnostics();
    }

    @Override
    public List getNames() {
        // The raw List holds the history path strings from the reader.
        return getUsernameList();
    }
}
