package com.ixmemex.evlador.web;

import com.ixmemex.evlador.database.customformulas.PositionSummaryQuery;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.actions.leakdetectors.LeakRanking;
import com.ixmemex.evlador.statistics.PositionStatistics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.model.TableType;

import java.util.List;

/**
 * A leak-detector page rendered as a grid rather than as a {@code Table}: each
 * row has a label, a bar, and a verdict. Subclasses supply the bar column's
 * header and the ranking built from the position rows.
 */
public abstract class GridLeakPage extends LeakDetectorPage {

    /** @param sourceListTitle the source-list title */
    protected GridLeakPage(String sourceListTitle, String tableTitle) {
        super(sourceListTitle, tableTitle);
    }

    /** The header of the grid's bar column. */
    protected abstract String getBarColumnHeader();

    /** The {@link LeakRanking} built from the aggregated position rows. */
    protected abstract LeakRanking toGrid(List<PositionStatistics> rows);

    @Override
    protected final void addExtraProperties(JsonObject model) {
        // Three header columns, matching the three cells per row in gridToJson.
        JsonArray columns = new JsonArray();
        columns.add(createLabelledItem("", "hand"));
        columns.add(createLabelledItem(getBarColumnHeader(), "bar"));
        columns.add(createLabelledItem("", "verdict"));
        model.add("columns", columns);
    }

    @Override
    protected final void loadFindings(FilterSet filters, TableType opponent) {
        // Loads the position rows asynchronously, then sends the grid.
        runAsync(PositionSummaryQuery.loadPositionSummaries(filters, opponent, null),
                rows -> sendResult(gridToJson(toGrid(rows))));
    }

    /** Serializes a {@link LeakRanking} as a {@code grid} result (label/bar/verdict). */
    private JsonObject gridToJson(LeakRanking ranking) {
        JsonArray rows = new JsonArray();
        for (LeakRanking.Entry entry : ranking.getEntries()) {
            JsonArray items = new JsonArray();
            items.add(handItem(entry.getPosition().toString()));
            // Bars are scaled against the ranking's largest ratio, so the top entry fills the bar:
            // with ratios 0.2 and 0.4, the bars are half and full.
            items.add(barFractionItem(entry.getRatio(), ranking.getMaxRatio()));
            items.add(verdictItem(entry.getLabel()));
            rows.add(items);
        }
        JsonObject grid = new JsonObject();
        // The result object holds only "grid"; rows keep the ranking's entry order.
        grid.add("grid", rows);
        return grid;
    }
}
