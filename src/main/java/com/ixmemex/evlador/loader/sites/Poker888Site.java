/*
 * Describes the main room on this network. It hands history folders, preferred seats and
 * diagnostics to a SiteSettingsReader built with the lookup name poker. getDisplayName returns the
 * same room name that the constructor passes to the superclass. getNames exposes the reader's
 * history paths through getUsernameList.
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

public class Poker888Site extends PokerRoomInfo {
    public static final String lookupName = "poker";
    /**
     * The reader is keyed poker, not with the room name given to super.
     */
    private final SiteSettingsReader helper = new SiteSettingsReader("poker");

    public Poker888Site() {
        super(PokerNetwork._888_POKER, "888poker", "888Poker", false, PokerRoomClient.of("poker", PokerNetwork._888_POKER));
    }

    public ImmutableList<String> getUsernameList() {
        return helper.getHistoryPaths();
    }

    @Override
    public String getDisplayName() {
        return "888poker";
    }

    @Override
    public String getAlternateName() {
        return "https://vendor.example/redir/888";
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
        // The raw List holds the history path strings from getUsernameList.
        return getUsernameList();
    }
}
