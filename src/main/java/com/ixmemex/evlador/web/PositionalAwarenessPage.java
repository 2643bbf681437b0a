/*
 * Plugs the positional-awareness ranking into the grid leak page: the inherited loader fetches
 * position rows, toGrid ranks them with LeakRanking.positionalAwareness, and GridLeakPage
 * serializes each entry as a label, a bar scaled to the ranking's highest ratio, and a verdict.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.PositionalAwarenessLeakDetector;
import com.ixmemex.evlador.gui.actions.leakdetectors.LeakRanking;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.ixmemex.evlador.translations.Translations;

import java.util.List;

/**
 * Positional-awareness leak detector page, rendered as a {@link GridLeakPage}.
 */
public final class PositionalAwarenessPage extends GridLeakPage {

    public PositionalAwarenessPage(String sourceListTitle, String tableTitle) {
        super(sourceListTitle, tableTitle);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new PositionalAwarenessLeakDetector(true, null, null, null);
    }

    @Override
    protected String getDescription() {
        return Translations.translate("leakdetectors.positionalawareness.description");
    }

    /**
     * Only the bar column has a header; GridLeakPage gives the label and verdict columns empty
     * headers.
     */
    @Override
    protected String getBarColumnHeader() {
        return HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT.getAbbreviation();
    }

    @Override
    protected LeakRanking toGrid(List<PositionStatistics> rows) {
        return LeakRanking.positionalAwareness(rows);
    }
}
