/*
 * Defines the suited-connectors page on top of HandTypeGridPage by supplying its Swing screen, its
 * hand category, its column headers and the cells for each hand type. getColumns and buildCellJson
 * must stay in step: both produce five entries in the same order, and each cell's item kind
 * matches its column's renderer kind (label, bar, ratio, bar, diverging).
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.SuitedConnectorsLeakDetector;
import com.ixmemex.evlador.gui.actions.leakdetectors.PocketPairsStats.HandTypeStats;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.google.gson.JsonArray;

import java.text.NumberFormat;

/**
 * The suited-connectors leak-detector table.
 */
public final class SuitedConnectorsTable extends HandTypeGridPage {

    public SuitedConnectorsTable(String camelId, String browserTitle) {
        super(camelId, browserTitle);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        // Each call builds a new leak-detector panel with the same fixed arguments.
        return new SuitedConnectorsLeakDetector(true, null, null, null);
    }

    @Override
    protected String getDescription() {
        // The page has no description text; an empty string is returned rather than null.
        return "";
    }

    @Override
    protected HandTypeCategory getHandTypeCategory() {
        return HandTypeCategory.SUITED_CONNECTORS;
    }

    @Override
    protected JsonArray getColumns() {
        JsonArray columns = new JsonArray();
        // The hand column has an empty header label and uses the "hand" renderer.
        columns.add(createLabelledItem("", "hand"));
        columns.add(statisticItem(HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT, "bar"));
        // The header is the raise abbreviation, a slash, then the VPIP abbreviation, matching the
        // raise ratio placed in the third cell.
        columns.add(createLabelledItem(statisticAbbreviation(HUDStatistic.PREFLOP_RAISED_PERCENTAGE) + "/" + statisticAbbreviation(HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT), "ratio"));
        columns.add(createLabelledItem(statisticText(HUDStatistic.PREFLOP_CALLED_PERCENTAGE), "bar"));
        columns.add(createLabelledItem(statisticText(HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS), "diverging"));
        return columns;
    }

    @Override
    protected JsonArray buildCellJson(HandTypeStats handTypeStats, NumberFormat format) {
        JsonArray cells = new JsonArray();
        // Cells follow the column order above; the first cell is the hand type's string form shown
        // as plain text.
        cells.add(textItem(handTypeStats.getHandType().toString()));
        cells.add(barItem(handTypeStats.getVpipRate()));
        cells.add(ratioItem(handTypeStats.getRaiseRatio(), format));
        cells.add(barItem(handTypeStats.getCalledRaiseRate()));
        // The fifth cell fills the diverging column and is formatted with the same NumberFormat as
        // the ratio cell.
        cells.add(divergingItem(handTypeStats.getSampleRate(), format));
        return cells;
    }
}
