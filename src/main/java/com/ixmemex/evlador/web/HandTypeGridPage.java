package com.ixmemex.evlador.web;

import com.ixmemex.evlador.database.Database;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.HandTypeCategoryFilter;
import com.ixmemex.evlador.gui.actions.leakdetectors.PocketPairsStats;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.model.TableType;

import java.text.NumberFormat;

/**
 * Shared behaviour of the hand-type grid pages: subclasses supply a
 * {@link HandTypeCategory}, the columns and the cell rendering; this class loads the
 * statistics and builds the grid JSON.
 */
public abstract class HandTypeGridPage extends LeakDetectorPage {

    protected HandTypeGridPage(final String templatePath, final String title) {
        super(templatePath, title);
    }

    /** The hand-type category this page's grid is about. */
    protected abstract HandTypeCategory getHandTypeCategory();

    /** The column definitions of the grid. */
    protected abstract JsonArray getColumns();

    /** Whether a total is shown below the grid; off by default. */
    protected boolean showTotal() {
        // When this is true, the total's label comes from the pocket-pairs translation for every
        // subclass.
        return false;
    }

    @Override
    protected final void addExtraProperties(final JsonObject target) {
        // The columns are fixed when the page properties are built, not with each grid result.
        target.add("columns", getColumns());
    }

    @Override
    protected final void loadFindings(final FilterSet filter, final TableType tableType) {
        // The page's filter is narrowed to the page's hand-type category.
        runAsync(
            Database.AnalysisRepository.analyzeAsync(
                filter.withCriterion(new HandTypeCategoryFilter(getHandTypeCategory())), tableType, null),
            analytics -> sendResult(buildGridJson(PocketPairsStats.fromStatistics(analytics))));
    }

    /**
     * The grid JSON: one entry per cell, the diverging-axis bounds and, when shown, the
     * total with its verdict.
     */
    private JsonObject buildGridJson(final PocketPairsStats stats) {
        final NumberFormat twoDecimals = NumberFormats.getTwoDecimalNumberFormat();
        final JsonArray grid = new JsonArray();

        for (final PocketPairsStats.HandTypeStats cell : stats.getStatistics()) {
            grid.add(buildCellJson(cell, twoDecimals));
        }

        final JsonObject payload = new JsonObject();
        payload.add("grid", grid);
        // The bounds come from the whole statistics set, so every cell shares one colour scale.
        payload.addProperty("divergingMin", stats.getMinAdvantage());
        payload.addProperty("divergingMax", stats.getMaxAdvantage());

        if (showTotal()) {
            final JsonObject total = new JsonObject();
            total.addProperty("label", Translations.translate("leakdetectors.pocketpairs.total"));
            total.addProperty("value", stats.getOverallRatio());
            total.addProperty("text", twoDecimals.format(stats.getOverallRatio()));
            total.addProperty("verdict", stats.getAdvice());
            payload.add("total", total);
        }

        return payload;
    }

    /** The JSON of one grid cell. */
    protected abstract JsonArray buildCellJson(PocketPairsStats.HandTypeStats cell, NumberFormat twoDecimals);
}
