/*
 * Describes a regional room that is registered under the same network constant as the other rooms,
 * with its own client key. Every data question goes to a SiteSettingsReader built with that same
 * key: getNames and getUsernameList return its history paths, getLayout returns its preferred seat
 * for a table size, and getDiagnostics returns its tasks. The display name equals the room name
 * given to the superclass, and the alternate name is a fixed web address.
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

public class WsopMiSite extends PokerRoomInfo {
    private static final String lookupName = "WSOP.com MI";
    private static final String domain = "WSOP.MI";
    /**
     * Keyed with the same string as the room name given to super, and every data method below
     * delegates to it.
     */
    private final SiteSettingsReader helper = new SiteSettingsReader("WSOP.com MI");

    public WsopMiSite() {
        super(PokerNetwork._888_POKER, "WSOP.com MI", "WSOP.MI", false, PokerRoomClient.of("WSOP.com MI", PokerNetwork._888_POKER));
    }

    public ImmutableList<String> getUsernameList() {
        return helper.getHistoryPaths();
    }

    @Override
    public String getDisplayName() {
        return "WSOP.com MI";
    }

    @Override
    public String getAlternateName() {
        return "https://www.wsop.com/";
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
        return getUsernameList();
    }
}
