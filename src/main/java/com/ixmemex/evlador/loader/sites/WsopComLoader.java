/*
 * Describes one poker room whose settings come from a SiteSettingsReader built for the room's
 * name: history folders, preferred seats and diagnostics are all forwarded to that reader, while
 * display, short and alternate names are fixed constants. getNames returns the same folders as
 * getHistoryDirs.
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

public class WsopComLoader extends PokerRoomInfo {

    private static final String NETWORK_NAME = "WSOP.com PA";
    private static final String SHORT_NAME = "WSOP.PA";
    /**
     * Built per instance from NETWORK_NAME, so settings are read for the same name the client is
     * registered under.
     */
    private final SiteSettingsReader delegate = new SiteSettingsReader(NETWORK_NAME);

    /**
     * Registers a single client named after the room itself, on the same network constant as the
     * room, and not hidden.
     */
    public WsopComLoader() {
        super(PokerNetwork._888_POKER, NETWORK_NAME, SHORT_NAME, false,
                PokerRoomClient.of(NETWORK_NAME, PokerNetwork._888_POKER));
    }

    public ImmutableList<String> getHistoryDirs() {
        return delegate.getHistoryPaths();
    }

    @Override
    public String getDisplayName() {
        return NETWORK_NAME;
    }

    @Override
    public String getAlternateName() {
        return "https://www.wsop.com/";
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        return delegate.getPreferredSeat(tableSize);
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return delegate.getDiagnostics();
    }

    /**
     * Declared with a raw List type; the value is the immutable list from getHistoryDirs.
     */
    @Override
    public List getNames() {
        return getHistoryDirs();
    }
}
