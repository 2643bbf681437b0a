/*
 * Configures a hand-type grid for pocket pairs: it names the category, asks for the total to be
 * shown, declares seven column headers, and turns each cell's statistics into seven matching JSON
 * items. The base page calls getColumns and buildCellJson separately, so the header at each index
 * must describe the item at the same index in every row.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.PocketPairsLeakDetector;
import com.ixmemex.evlador.gui.actions.leakdetectors.PocketPairsStats.HandTypeStats;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;

/**
 * Pocket-pairs leak detector page.
 */
public final class PocketPairsLeakPage extends HandTypeGridPage {

    public PocketPairsLeakPage(String sourceListTitle, String tableTitle) {
        super(sourceListTitle, tableTitle);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new PocketPairsLeakDetector(true, null, null, null);
    }

    @Override
    protected String getDescription() {
        return Translations.translate("leakdetectors.pocketpairs.description");
    }

    @Override
    protected HandTypeCategory getHandTypeCategory() {
        return HandTypeCategory.POCKET_PAIRS;
    }

    @Override
    protected boolean showTotal() {
        return true;
    }

    @Override
    protected JsonArray getColumns() {
        JsonArray columns = new JsonArray();
        columns.add(createLabelledItem("", "hand"));
        columns.add(statisticItem(HUDStatistic.TIMES_PLAYED, "text"));
        columns.add(statisticItem(HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT, "bar"));
        columns.add(createLabelledItem("", "verdict"));
        // The header joins the two statistics' abbreviations with a slash, matching the raise
        // ratio item built in buildCellJson.
        columns.add(createLabelledItem(
                statisticAbbreviation(HUDStatistic.PREFLOP_RAISED_PERCENTAGE)
                        + "/" + statisticAbbreviation(HUDStatistic.VOLUNTARILY_PUT_MONEY_IN_POT),
                "ratio"));
        columns.add(createLabelledItem("", "verdict"));
        columns.add(createLabelledItem(statisticText(HUDStatistic.AVERAGE_TAKE_IN_BIG_BLINDS), "diverging"));
        return columns;
    }

    /**
     * The percent format comes from the caller and is shared by the ratio and diverging items;
     * adding, removing or reordering an item here needs the same change in getColumns.
     */
    @Override
    protected JsonArray buildCellJson(HandTypeStats cell, java.text.NumberFormat percent) {
        JsonArray items = new JsonArray();
        items.add(handItem(cell.getHandType().toString()));
        // The hand count goes through the shared integer format rather than the percent one.
        items.add(textItem(NumberFormats.getIntegerDashFormat().format(cell.getHands())));
        items.add(barItem(cell.getVpipRate()));
        items.add(verdictItem(cell.getAdvice()));
        items.add(ratioItem(cell.getRaiseRatio(), percent));
        items.add(verdictItem(cell.getRaiseAdvice()));
        items.add(divergingItem(cell.getSampleRate(), percent));
        return items;
    }
}
