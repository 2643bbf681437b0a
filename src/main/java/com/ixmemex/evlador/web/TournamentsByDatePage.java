/*
 * Shows tournaments grouped by time period as a master table with a chart, with a detail table of
 * the tournaments in the selected period. loadRows starts the summary query through loadData, then
 * loads the detail for the selected row through runTask. loadData's callback replaces the master
 * rows and, if the selection is gone, picks the first row and reloads. The selection is kept as a
 * row key in selectedKey. Browser actions change the selection, the period or the charted column
 * on the Swing event thread, and then reload or resend the master.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.TournamentsByDateSummary;
import com.ixmemex.evlador.database.HandDatabase;
import com.ixmemex.evlador.database.QueryResults;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.TimePeriodAggregator;
import com.ixmemex.evlador.gui.tables.TournamentByDayTableModel;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.model.tournaments.Tournament;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * The tournaments by date page.
 */
public final class TournamentsByDatePage extends DataTablePage {

    /**
     * Owner window, passed to the Swing summary screen.
     */
    private final MainWindow source;
    /**
     * Master table of period summaries; the inherited table holds the tournaments of the selected
     * period.
     */
    private final TournamentByDayTableModel table = new TournamentByDayTableModel();

    /**
     * Grouping used by the summary query, the detail criterion and the chart.
     */
    private volatile TimePeriod period = TimePeriod.DAY;
    /**
     * Column plotted in the chart; it starts at the one firstNumericColumn picks from the shared
     * master kinds and is changed by the chart control.
     */
    private volatile int chartType = ChartJson2.firstNumericColumn(TournamentsByTypePage.columnKinds2);

    /**
     * The selection is the row's first-column value rather than a row index,
     * so it survives the rows changing underneath it.
     */
    private volatile String selectedKey;

    public TournamentsByDatePage(MainWindow source, String id) {
        super(id, Translations.get("summaries.tournamentsbydate"));
        this.source = source;
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new TournamentsByDateSummary(source);
    }

    @Override
    protected void loadRows(FilterSet filter, Consumer<List<Tournament>> callback) {
        // loadData only starts the summary query, so findRow below still searches the rows from
        // the previous summary load.
        loadData(filter);

        int summaryRow = findRow(selectedKey);
        // With no selection, or one that has gone, the detail table is empty and no tournament
        // query runs.
        if (summaryRow < 0) {
            callback.accept(List.of());
            return;
        }

        // The detail query keeps the page filter and adds a criterion for the selected period,
        // built from that row's key.
        FutureTask<List<Tournament>> task = HandDatabase.TournamentQueries.tournaments(
                filter.withCriterion(TimePeriodAggregator.createFilter(period, table.getRowKey(summaryRow))));

        runTask(task, callback);
    }

    /**
     * Run the summary query for the selected period and push the master
     * table to the browser.
     */
    private void loadData(FilterSet filter) {
        // Years are fetched as months and added up afterwards, so a YEAR selection queries and
        // converts by MONTH and then aggregates by year.
        boolean alsoAccumulate = period == TimePeriod.YEAR;
        TimePeriod fetchPeriod = alsoAccumulate ? TimePeriod.MONTH : period;

        FutureTask databaseTask;
        switch (period) {
            case WEEKDAY -> databaseTask = HandDatabase.TournamentQueries.byWeekday(filter);
            case HOUR -> databaseTask = HandDatabase.TournamentQueries.byHour(filter);
            case YEAR -> databaseTask = HandDatabase.TournamentQueries.byPeriod(filter, TimePeriod.MONTH);
            default -> databaseTask = HandDatabase.TournamentQueries.byPeriod(filter, period);
        }

        FutureTask task = QueryResults.HandsQuery.map(databaseTask,
                rows -> QueryResults.HandsQuery.toPeriodSummaries(rows, filter, fetchPeriod));

        Function<List, Void> callback = rows -> {
            table.load(period, alsoAccumulate ? TimePeriodAggregator.aggregateByYear(rows) : rows);
            int summaryRow = findRow(selectedKey);
            if (summaryRow < 0) {
                // A period that no longer has tournaments cannot stay selected.
                selectedKey = table.getRowCount() > 0 ? keyAt(0) : null;
                if (selectedKey != null) {
                    // The reload starts the summary query again; on that pass the new key is
                    // found, as long as the row is still there, so no further reload follows.
                    reloadTable();
                }
            }
            // The master is sent on its own after each summary load, apart from the table response
            // that reloads send.
            sendToBrowser(buildMaster().toString());
            return null;
        };

        new DatabaseQueryRunner<>(task, callback).execute(DatabaseTaskPriority.MEDIUM);
    }

    private JsonObject buildMaster() {
        JsonObject response = new JsonObject();

        response.addProperty("part", "master");
        response.add("columns", TableJson.toColumns(table, TournamentsByTypePage.columnKinds2));
        response.add("rows", TableJson.toRows(table, TournamentsByTypePage.columnKinds2, this::keyAt));
        response.add("totals", TableJson.toRowObject(table, TournamentsByTypePage.columnKinds2, table::getTotal));
        // The chart series depends on both the chosen column and the current period.
        response.add("chart", ChartJson2.seriesJson(table, TournamentsByTypePage.columnKinds2, chartType, period));

        return response;
    }

    @Override
    protected void addExtras(JsonObject response) {
        response.add("controls", buildControls());

        // The master is included only once there are summary rows to show.
        if (table.getRowCount() > 0) {
            response.add("master", buildMaster());
        }
    }

    private JsonArray buildControls() {
        JsonObject periodControl = new JsonObject();
        periodControl.addProperty("key", "period");
        periodControl.addProperty("kind", "segmented");
        periodControl.addProperty("value", period.name());

        JsonArray options = new JsonArray();
        // Every period is offered; value is the enum name that parsePeriod reads back, and label
        // is its display text.
        for (TimePeriod p : TimePeriod.values()) {
            JsonObject option = new JsonObject();
            option.addProperty("value", p.name());
            option.addProperty("label", p.toString());
            options.add(option);
        }
        periodControl.add("options", options);

        JsonArray controls = new JsonArray();
        controls.add(periodControl);
        controls.add(ChartJson2.selectJson(table, TournamentsByTypePage.columnKinds2, chartType));
        return controls;
    }

    @Override
    protected String handleAction(String type, JsonObject request) {
        // A missing key is null, so a control message without one matches neither chart nor period
        // and gets null back.
        String key = request.has("key") ? request.get("key").getAsString() : null;

        switch (type) {
            // State changes are queued on the Swing event thread, so the ok status goes back
            // before they take effect.
            case "group" -> SwingUtilities.invokeLater(() -> {
                selectedKey = key;
                reloadTable();
            });
            case "control" -> {
                String value = request.has("value") ? request.get("value").getAsString() : "";
                if ("chart".equals(key)) {
                    SwingUtilities.invokeLater(() -> {
                        // If the value cannot be parsed, the current chart column is passed as the
                        // fallback and stays.
                        chartType = ChartJson2.parseColumnIndex(value, TournamentsByTypePage.columnKinds2, chartType);
                        // Only the master is resent, because changing the chart leaves the detail
                        // rows as they are.
                        sendToBrowser(buildMaster().toString());
                    });
                    return "{\"status\":\"ok\"}";
                }
                if (!"period".equals(key)) {
                    return null;
                }

                SwingUtilities.invokeLater(() -> {
                    period = parsePeriod(value);
                    // Old keys belong to the previous period, so the selection is cleared;
                    // loadData's callback then selects the first row and reloads once more.
                    selectedKey = null;
                    reloadTable();
                });
            }
            default -> {
                return null;
            }
        }
        // Reached by group messages and by the period control.
        return "{\"status\":\"ok\"}";
    }

    /** Resolve a period from its name, defaulting to DAY. */
    private static TimePeriod parsePeriod(String name) {
        for (TimePeriod candidate : TimePeriod.values()) {
            if (candidate.name().equals(name)) {
                return candidate;
            }
        }
        // Unknown or empty names, including a missing value, fall back to DAY.
        return TimePeriod.DAY;
    }

    private String keyAt(int row) {
        // A null first-column cell becomes the text "null".
        return String.valueOf(table.getValueAt(row, 0));
    }

    /**
     * Returns the row the selection was found on, or -1.
     */
    private int findRow(String key) {
        if (key == null) {
            return -1;
        }
        for (int row = 0; row < table.getRowCount(); row++) {
            if (key.equals(keyAt(row))) {
                return row;
            }
        }
        // Only reached with a non-null key, so having no selection at all is not logged.
        Log.info("The selected period is no longer in the results: " + key);
        return -1;
    }

}
