/*
 * Describes a second regional room that shares the network constant and differs from its sibling
 * only in its key and names. Each data method forwards to a SiteSettingsReader built with that
 * key: history paths go through getUsernameList to getNames, and preferred seats and diagnostics
 * come straight from the reader. getDisplayName repeats the room name passed to the superclass,
 * and getAlternateName returns a fixed web address.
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

public class WsopNvSite extends PokerRoomInfo {
    private static final String lookupName = "WSOP.com NV";
    private static final String domain = "WSOP.NV";
    /**
     * One reader per instance, keyed like the room name given to super.
     */
    private final SiteSettingsReader helper = new SiteSettingsReader("WSOP.com NV");

    public WsopNvSite() {
        super(PokerNetwork._888_POKER, "WSOP.com NV", "WSOP.NV", false, PokerRoomClient.of("WSOP.com NV", PokerNetwork._888_POKER));
    }

    public ImmutableList<String> getUsernameList() {
        return helper.getHistoryPaths();
    }

    @Override
    public String getDisplayName() {
        return "WSOP.com NV";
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
