/*
 * A preflop aggression leak page on the grid page base: it supplies a Swing screen, a translated
 * description, a bar column header and a conversion from per-position statistics into a
 * LeakRanking.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.PreflopAggressionLeakDetector;
import com.ixmemex.evlador.gui.actions.leakdetectors.LeakRanking;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.ixmemex.evlador.translations.Translations;

import java.util.List;

/** Preflop aggression by position, as a grid. */
public final class PreflopAggressionPage extends GridLeakPage {

    public PreflopAggressionPage(String id, String label) {
        super(id, label);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new PreflopAggressionLeakDetector(true, null, null, null);
    }

    @Override
    protected String getDescription() {
        return Translations.translate("leakdetectors.preflopaggression.description");
    }

    @Override
    protected String getBarColumnHeader() {
        // The header is a fixed ratio label that is never translated, unlike the description
        // above.
        return "PFR/VPIP";
    }

    @Override
    protected LeakRanking toGrid(List<PositionStatistics> stats) {
        return LeakRanking.preflopAggression(stats);
    }
}
