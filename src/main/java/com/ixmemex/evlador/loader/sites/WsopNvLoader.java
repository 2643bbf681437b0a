/*
 * Describes the SITE_NAME site on the PokerNetwork._888_POKER network. The client is built from
 * only the site name and network. Hand-history paths, preferred seats and diagnostics are all
 * delegated to one UserSettingsReader keyed by SITE_NAME.
 */
package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.PreferredSeat;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.List;

public class WsopNvLoader extends PokerRoomInfo {

    private static final String SITE_NAME = "WSOP.com NV";
    private static final String SITE_CODE = "WSOP.NV";
    /**
     * One reader per loader instance, shared by every delegating method below.
     */
    private final UserSettingsReader settings = new UserSettingsReader(SITE_NAME);

    public WsopNvLoader() {
        // Unlike Poker888Loader, the client gets no jar paths, install folder or custom process
        // matcher.
        super(PokerNetwork._888_POKER, SITE_NAME, SITE_CODE, false, PokerRoomClient.of(SITE_NAME, PokerNetwork._888_POKER));
    }

    public ImmutableList<String> getImmutableHandHistoryPaths() {
        // The reader's result is returned as it stands, with no copy made here.
        return settings.findHistoryPaths();
    }

    @Override
    public String getCode() {
        // Returns the same text as SITE_NAME, not SITE_CODE.
        return "WSOP.com NV";
    }

    @Override
    public String getAlternateName() {
        return "https://www.wsop.com/";
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        return settings.getPreferredSeat(tableSize);
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return settings.getDiagnostics();
    }

    @Override
    public List getNames() {
        // Raw List type, and its elements are the path strings from findHistoryPaths.
        return getImmutableHandHistoryPaths();
    }

}
