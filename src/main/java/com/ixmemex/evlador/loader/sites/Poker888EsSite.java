/*
 * Describes the 888 room shown as "888Poker.es", registered on the 888 network under the shared
 * lookup name "poker". History paths, seat layout and diagnostics all come from one
 * SiteSettingsReader, which reads UserSettings.xml from the "poker" application bundle.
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

/**
 * 888 room using the shared lookup name "poker"; the constant is public so other classes can refer
 * to it.
 */
public class Poker888EsSite extends PokerRoomInfo {

    public static final String LOOKUP_NAME = "poker";

    /**
     * The reader scans the application bundle named after the lookup name, "poker".
     */
    private final SiteSettingsReader helper = new SiteSettingsReader(LOOKUP_NAME);

    public Poker888EsSite() {
        super(PokerNetwork._888_POKER,
                LOOKUP_NAME,
                "888Poker.es",
                false,
                PokerRoomClient.of(LOOKUP_NAME, PokerNetwork._888_POKER));
    }

    public ImmutableList<String> getHistoryPaths() {
        return helper.getHistoryPaths();
    }

    @Override
    public String getDisplayName() {
        // Returns the lookup name "poker", not the "888Poker.es" passed to the superclass
        // constructor.
        return LOOKUP_NAME;
    }

    @Override
    public String getAlternateName() {
        return "https://handtracker.example/redir/888";
    }

    @Override
    public PreferredSeat getLayout(TableSize tableSize) {
        // Falls back to the middle seat when no positive preference is stored, for example seat 3
        // for six players.
        return helper.getPreferredSeat(tableSize);
    }

    @Override
    public List<DiagnosticTask> getDiagnostics() {
        return helper.getDiagnostics();
    }
    
    @Override
    public List getNames() {
        // Holds at most one entry, the configured history folder, and is empty when the settings
        // cannot be read.
        return getHistoryPaths();
    }

}
