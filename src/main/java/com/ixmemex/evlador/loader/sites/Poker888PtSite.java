/*
 * Describes a poker room on the same network that sends history folders, preferred seats and
 * diagnostics to a SiteSettingsReader built with the lookup name poker. getNames returns the
 * reader's history paths through getUsernameList. getDisplayName returns a fixed string that
 * differs from the display name given to the superclass.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.model.PreferredSeat;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.List;

public class Poker888PtSite extends PokerRoomInfo {
    public static final String lookupName = "poker";
    /**
     * One reader per instance, and every data method below delegates to it.
     */
    private final SiteSettingsReader helper = new SiteSettingsReader("poker");

    public Poker888PtSite() {
        super(PokerNetwork._888_POKER, "poker", "888Poker.pt", false, PokerRoomClient.of("poker", PokerNetwork._888_POKER));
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
    public List<com.ixmemex.evlador.diagnostics.DiagnosticTask> getDiagnostics() {
        return helper.getDiagnostics();
    }

    @Override
    public List getNames() {
        // Raw List type; its elements are the history path strings from getUsernameList.
        return getUsernameList();
    }
}
