package com.ixmemex.evlador.loader.sites;

import com.ixmemex.evlador.diagnostics.DiagnosticTask;
import com.ixmemex.evlador.loader.PokerTableInfo;
import com.ixmemex.evlador.loader.RoomClient;
import com.ixmemex.evlador.model.SeatRotation;
import com.google.common.collect.ImmutableList;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.model.TableSize;

import java.util.List;

/**
 * Table info for the 888poker room; all settings lookups are delegated to a SiteSettingsReader
 * keyed by "poker".
 */
public class Poker888Site extends PokerTableInfo {
    public static final String lookupName = "poker";
    private final SiteSettingsReader helper = new SiteSettingsReader("poker");

    public Poker888Site() {
        super(PokerNetwork._888_POKER, "888poker", "888Poker", false, RoomClient.createSimple("poker", PokerNetwork._888_POKER));
    }

    /**
     * Despite its name, this returns the hand history folder paths the settings reader finds, not
     * user names.
     */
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
    public SeatRotation getPreferredSeat(TableSize tableSize) {
        return helper.getPreferredSeat(tableSize);
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return helper.getDiagnostics();
    }

    @Override
    public List getHandHistoryPaths() {
        return getUsernameList();
    }
}
