/*
 * Serves a browser page with two linked parts: a master table and chart summarising hands per time
 * bucket, and a detail table of the hands in the selected bucket. applyFilter stores the filter
 * and, once a browser is attached, loadData starts the summary query and the detail query, each of
 * which pushes JSON through sendToBrowser when it finishes. handleMessage answers browser messages
 * and schedules changes to the selection, period or chart column on the Swing thread, which then
 * reload or resend. The filter, period, selection and loaded hands are volatile fields shared
 * between handleMessage and the query callbacks.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.HandsByDaySummary;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.customformulas.HandsQuery;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.YearlyAggregator;
import com.ixmemex.evlador.gui.tables.HandsByDayTableModel;
import com.ixmemex.evlador.model.GameDate;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.model.TimePeriod;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DateFormatter2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

public final class HandsByDatePage extends WebScreenHost {

    /**
     * One column kind per master column, six in all; index 0 holds the period label that rows are
     * matched by, and the rest are numeric.
     */
    static final String[] columnNames = { "item", "number", "signed", "signed", "signedDecimal", "signedDecimal" };

    private final MainWindow context;
    private final HandsByDayTableModel table = new HandsByDayTableModel();

    private volatile FilterSet filter;
    private volatile List<HandRecord2> hands; // hands in the selected bucket
    private volatile TimePeriod period = TimePeriod.DAY;
    /**
     * The chart starts on the first numeric column that ChartJson2 finds in columnNames.
     */
    private volatile int chartColumn = ChartJson2.firstNumericColumn(columnNames);
    /**
     * The first-column text of the selected master row, compared with valueAt; null means no row
     * is selected.
     */
    private volatile String selectedKey;

    public HandsByDatePage(MainWindow context, String id) {
        super(id, Translations.translate("summaries.handsbydate"), "data-table.html");
        this.context = context;
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new HandsByDaySummary(context);
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        filter = filterSet;
        // Without a browser the Swing screen, if it exists, gets the filter instead, and the
        // stored filter is used later when a "ready" message arrives.
        if (!isBrowserAttached()) {
            AbstractTabPanel screen = getSwingScreen();
            if (screen != null) {
                screen.applyFilter(filterSet);
            }
            return;
        }
        loadData();
    }

    private void loadData() {
        // The volatile field is read once so both loads use the same filter; before the first
        // applyFilter it is null and nothing loads.
        FilterSet current = filter;
        if (current == null) {
            return;
        }
        loadSummary(current);
        // This detail load runs at once against the current rows, and the summary callback reloads
        // the detail only if the selected key is missing from the new rows.
        loadHandsForKey(current);
    }

    private void loadSummary(FilterSet filterSet) {
        // The period is captured so the query and its summary step agree even if a message changes
        // the field meanwhile.
        TimePeriod period = this.period;
        FutureTask future = (switch (period) {
            case WEEKDAY -> AnalysisRepository.queryByWeekday(filterSet);
            case HOUR -> AnalysisRepository.queryByHour(filterSet);
            case YEAR -> AnalysisRepository.queryByPeriod(filterSet, TimePeriod.YEAR);
            default -> AnalysisRepository.queryByPeriod(filterSet, period);
        });
        FutureTask converted =
                HandsQuery.then(future, (List hands) -> HandsQuery.summarise(hands, filterSet, period));
        new DatabaseQueryRunner<List>(converted, hands -> {
            // For YEAR, rows are aggregated by YearlyAggregator before loading.
            table.loadRows(this.period, this.period == TimePeriod.YEAR ? YearlyAggregator.aggregateByYear(hands) : hands);
            // When the selection is gone, for example after a period change sets it to null, the
            // first row becomes selected and its hands are loaded; an empty table leaves it null,
            // so the detail is sent empty.
            if (rowIndexOf(selectedKey) < 0) {
                selectedKey = table.getRowCount() > 0 ? valueAt(0) : null;
                loadHandsForKey(filterSet);
            }
            // The master part is resent on every summary load, whether or not the selection
            // changed.
            sendToBrowser(buildMaster().toString());
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
    }

    private void loadHandsForKey(FilterSet filterSet) {
        int row = rowIndexOf(selectedKey);
        if (row < 0) {
            // An empty list rather than null marks the detail as loaded, so a later "ready"
            // replies at once instead of reloading.
            hands = List.of();
            sendToBrowser(toJson(List.of()));
            return;
        }
        Object key = table.getRowKey(row);
        // YEAR buckets are queried by the year number; other periods go through keyOf, so an HOUR
        // row queries with its own Integer key.
        FutureTask hands = HandsQuery.loadHands(period == TimePeriod.YEAR
                ? AnalysisRepository.queryYear(filterSet, yearOf(key))
                : AnalysisRepository.queryPeriod(filterSet, period, keyOf(period, key)));
        new DatabaseQueryRunner<List<HandRecord2>>(hands, list -> {
            this.hands = list;
            sendToBrowser(toJson(list));
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
    }

    private String toJson(List<HandRecord2> list) {
        return buildJson(list, false);
    }

    /**
     * The master part is added only when master is true and the table has rows; "ready" passes
     * true, while detail updates pass false.
     */
    private String buildJson(List<HandRecord2> list, boolean master) {
        JsonObject table = new JsonObject();
        table.addProperty("part", "table");
        table.addProperty("title", getTitle());
        table.addProperty("hands", true);
        // The hand columns are always built for ring games, whatever the hands are.
        table.add("columns", HandsTableJson.buildColumns(TableType.RING_GAMES, true));
        table.add("rows", HandsTableJson.buildRows(list));
        table.add("menu", HandsPageActions.buildActionLabels());
        table.add("sort", HandsTableJson.defaultSort());
        table.add("totals", new JsonObject());
        table.addProperty("empty", Translations.translate("webscreen.empty.hands"));
        table.add("controls", buildControls());
        if (master && this.table.getRowCount() > 0) {
            table.add("master", buildMaster());
        }
        table.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return table.toString();
    }

    /** The master part: the period summary table and its chart. */
    private JsonObject buildMaster() {
        JsonObject master = new JsonObject();
        master.addProperty("part", "master");
        master.add("columns", TableJson.toColumnsWithMeter(table, columnNames, 5));
        master.add("rows", TableJson.toRows(table, columnNames, this::valueAt));
        // Each total is taken from table.getTotal for the matching column.
        master.add("totals", TableJson.toRowObject(table, columnNames, table::getTotal));
        master.add("chart", ChartJson2.seriesJson(table, columnNames, chartColumn, period));
        return master;
    }

    /**
     * The controls are a segmented period picker listing every TimePeriod with the current one as
     * its value, followed by the chart-column select.
     */
    private JsonArray buildControls() {
        JsonObject periodControl = new JsonObject();
        periodControl.addProperty("key", "period");
        periodControl.addProperty("kind", "segmented");
        periodControl.addProperty("value", period.name());
        JsonArray options = new JsonArray();
        for (TimePeriod p : TimePeriod.values()) {
            JsonObject option = new JsonObject();
            option.addProperty("value", p.name());
            option.addProperty("label", p.toString());
            options.add(option);
        }
        periodControl.add("options", options);
        JsonArray controls = new JsonArray();
        controls.add(periodControl);
        controls.add(ChartJson2.selectJson(table, columnNames, chartColumn));
        return controls;
    }

    @Override
    protected String handleMessage(String raw) {
        // The returned string is the reply to the browser, and null is returned only when the
        // message cannot be parsed or read. A missing type becomes "" and falls through to the
        // action handler.
        try {
            JsonObject message = JsonParser.parseString(raw).getAsJsonObject();
            String type = message.has("type") ? message.get("type").getAsString() : "";
            String key = message.has("key") ? message.get("key").getAsString() : null;
            return switch (type) {
                case "ready" -> {
                    // Hands are null only until the first detail load, so the reply is "pending"
                    // and the data arrives later through sendToBrowser.
                    if (hands == null) {
                        SwingUtilities.invokeLater(this::loadData);
                        yield "{\"status\":\"pending\"}";
                    }
                    yield buildJson(hands, true);
                }
                case "group" -> {
                    SwingUtilities.invokeLater(() -> {
                        // A key that matches no row gives an empty detail table.
                        selectedKey = key;
                        loadHandsForKey(filter);
                    });
                    yield "{\"status\":\"ok\"}";
                }
                case "control" -> {
                    String value = message.has("value") ? message.get("value").getAsString() : "";
                    if ("chart".equals(key)) {
                        SwingUtilities.invokeLater(() -> {
                            // A value that cannot be parsed keeps the current column, and only the
                            // master part is resent, without running a query.
                            chartColumn = ChartJson2.parseColumnIndex(value, columnNames, chartColumn);
                            sendToBrowser(buildMaster().toString());
                        });
                    } else if ("period".equals(key)) {
                        SwingUtilities.invokeLater(() -> {
                            period = parsePeriod(value);
                            // Clearing the selection makes the summary callback select the first
                            // row of the new period.
                            selectedKey = null;
                            loadData();
                        });
                    } else {
                        // A control key other than "chart" or "period" changes nothing.
                        yield "{\"status\":\"unknown\"}";
                    }
                    yield "{\"status\":\"ok\"}";
                }
                default -> {
                    // Other message types go to the shared hand actions through dataSource, and a
                    // null result means no action matched.
                    String handled = HandsPageActions.handleAction(type, message, dataSource);
                    yield handled != null ? handled : "{\"status\":\"unknown\"}";
                }
            };
        } catch (RuntimeException e) {
            // Bad JSON, a message that is not an object, or fields of the wrong type end here; the
            // raw text is logged and null is returned.
            Log.error("Bad request from the hands by date page: " + raw, e);
            return null;
        }
    }

    /**
     * HandsPageActions works through this object: it reads the current detail hands, resends the
     * detail table after a change, and gets the owning window for dialogs.
     */
    private final HandsPageActions.HandsPageHost dataSource = new HandsPageActions.HandsPageHost() {
        @Override
        public List<HandRecord2> getHands() {
            // Before the first load the hands are null, and actions see an empty list instead.
            return hands == null ? List.of() : hands;
        }

        @Override
        public void refresh() {
            sendToBrowser(toJson(getHands()));
        }

        @Override
        public Window getWindow() {
            return SwingUtilities.getWindowAncestor(getContent());
        }
    };

    private static int yearOf(Object key) {
        // The rows of every period except HOUR have GameDate keys.
        return ((GameDate) key).getDate().getYear();
    }

    private static int keyOf(TimePeriod period, Object key) {
        // Turns a row key into the integer key queryPeriod expects for that period; HOUR keys are
        // already Integers.
        return switch (period) {
            case YEAR -> yearOf(key);
            case MONTH -> DateFormatter2.monthKey(((GameDate) key).getDate().toDateTimeAtStartOfDay());
            case WEEK -> DateFormatter2.weekKey(((GameDate) key).getDate().toDateTimeAtStartOfDay());
            case DAY -> DateFormatter2.dayKey(((GameDate) key).getDate());
            case WEEKDAY -> DateFormatter2.weekdayKey(((GameDate) key).getDate().toDateTimeAtStartOfDay());
            case HOUR -> (Integer) key;
        };
    }

    /**
     * Matches the enum constant name exactly, and an unknown or empty name gives DAY, which is
     * also the starting period.
     */
    private static TimePeriod parsePeriod(String name) {
        for (TimePeriod p : TimePeriod.values()) {
            if (p.name().equals(name)) {
                return p;
            }
        }
        return TimePeriod.DAY;
    }

    private String valueAt(int row) {
        // Rows are identified by the string form of column 0, which is what selectedKey stores.
        return String.valueOf(table.getValueAt(row, 0));
    }

    /**
     * Returns the first matching row, or -1 for null or no match.
     */
    private int rowIndexOf(String value) {
        if (value == null) {
            return -1;
        }
        for (int i = 0; i < table.getRowCount(); i++) {
            if (value.equals(valueAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
