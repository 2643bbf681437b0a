package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.chart.ChartAxes;
import com.ixmemex.evlador.chart.ChartAxis;
import com.ixmemex.evlador.chart.ChartDefinition;
import com.ixmemex.evlador.chart.ChartDomain;
import com.ixmemex.evlador.chart.ChartFormulaException;
import com.ixmemex.evlador.chart.ChartLine;
import com.ixmemex.evlador.chart.ChartSeriesData;
import com.ixmemex.evlador.chart.ChartStatistic;
import com.ixmemex.evlador.chart.ChartStatisticFormula;
import com.ixmemex.evlador.chart.CustomChartPreferences;
import com.ixmemex.evlador.chart.CustomChartStore;
import com.ixmemex.evlador.chart.StatisticCatalog;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.CustomChartSaver;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import javax.swing.SwingUtilities;

import org.jfree.data.time.TimeSeries;

/**
 * The Custom Chart page.
 *
 * <p>The chart definition being edited is kept here in Java. The page draws
 * what this class describes and reports back what the user did.</p>
 */
public final class CustomChartPage extends WebScreenHost {

    /**
     * The builder holds the chart definition being edited. Every handler that changes it then
     * pushes a fresh state to the page.
     */
    private final TableType tableType;
    private final CustomChartPreferences builder;

    /**
     * The filter the chart is computed against. {@code null} until one has been
     * applied.
     */
    private volatile FilterSet filter;

    /** The JSON last sent to the page, replayed when it asks for a ready. */
    private volatile String cachedJson;

    /**
     * The builder and the Swing screen are both created for the same table type.
     */
    public CustomChartPage(String text, String concreteClassName, TableType tableType) {
        super(text, concreteClassName, "custom-chart.html");
        this.tableType = tableType;
        this.builder = new CustomChartPreferences(tableType);
    }

    /** The Swing screen used when no browser is attached. */
    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new com.ixmemex.evlador.CustomChartPage(tableType);
    }

    /**
     * Records the filter and, if the page is attached, rebuilds the chart.
     * Otherwise the filter goes to the Swing screen.
     */
    @Override
    public void applyFilter(FilterSet filterSet) {
        this.filter = filterSet;
        if (!isBrowserAttached()) {
            AbstractTabPanel swingScreen = getSwingScreen();
            if (swingScreen != null) {
                swingScreen.applyFilter(filterSet);
            }
            return;
        }
        loadChart();
    }

    @Override
    protected String handleMessage(String json) {
        try {
            JsonObject message = JsonParser.parseString(json).getAsJsonObject();
            String type = message.has("type") ? message.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    if (cachedJson == null) {
                        // loadChart only takes a snapshot and queues the work, so this
                        // returns at once. The pending reply already carries the controls, so the
                        // page can draw them before the chart arrives.
                        loadChart();
                        return buildPageState("pending").toString();
                    }
                    return cachedJson;
                case "choose":
                    return handlePicker(message);
                case "formula":
                    return handleSlotFormula(message);
                case "validate":
                    // Validation only parses the text and never changes the builder, so nothing is
                    // pushed.
                    return validateFormula(message.get("text").getAsString()).toString();
                case "save":
                    return saveChart();
                case "loadSaved": {
                    ChartDefinition definition =
                            CustomChartStore.findById(message.get("id").getAsString());
                    if (definition == null) {
                        return "{\"status\":\"unknown\"}"; // no saved chart with that id
                    }
                    builder.applyDefinition(definition);
                    loadChart();
                    return "{\"status\":\"ok\"}";
                }
                case "deleteSaved":
                    // The chart is pushed again after a delete so the page redraws the saved list.
                    CustomChartStore.remove(message.get("id").getAsString());
                    loadChart();
                    return "{\"status\":\"ok\"}";
                case "export":
                    saveChartPng(message.get("png").getAsString());
                    return "{\"status\":\"ok\"}";
                case "print":
                    SwingUtilities.invokeLater(this::printPage);
                    return "{\"status\":\"ok\"}";
            }
        } catch (RuntimeException e) {
            Log.error("Bad request from the custom chart page: " + json, e);
            // Malformed JSON, a missing field, or an unknown enum name all get a null reply.
            // ChartDomain.valueOf and ChartStatistic.valueOf throw IllegalArgumentException on an
            // unknown name, and that is caught here.
            return null;
        }
        return "{\"status\":\"unknown\"}";
    }

    /**
     * A picker was changed: either the chart's domain or the statistic of a
     * slot.
     */
    private String handlePicker(JsonObject message) {
        String which = message.get("what").getAsString();
        String value = message.get("value").getAsString();
        if ("domain".equals(which)) {
            // The value must be the exact constant name, which is the id that domainsJson sends.
            builder.setChartDomain(ChartDomain.valueOf(value));
        } else if ("slot".equals(which)) {
            // The slot number is passed on as the page sends it. The slots the page receives are
            // numbered from 1.
            builder.setStatistic(message.get("slot").getAsInt(), ChartStatistic.valueOf(value));
        } else {
            Log.warning("Custom chart page sent an unknown picker: " + which);
            return "{\"status\":\"unknown\"}";
        }
        loadChart();
        return "{\"status\":\"ok\"}";
    }

    /**
     * Sets the formula of a slot, or clears it when the text is blank. An
     * invalid formula is answered with its error message.
     */
    private String handleSlotFormula(JsonObject message) {
        int slot = message.get("slot").getAsInt();
        String text = message.get("text").getAsString();
        // Blank text clears the slot's formula instead of being parsed.
        if (text.isBlank()) {
            builder.clearFormula(slot);
            loadChart();
            return "{\"status\":\"ok\"}";
        }
        try {
            builder.setFormula(slot, text);
        } catch (ChartFormulaException e) {
            JsonObject invalid = new JsonObject();
            invalid.addProperty("status", "invalid");
            invalid.addProperty("message", e.getMessage());
            return invalid.toString();
        }
        loadChart();
        return "{\"status\":\"ok\"}";
    }

    /**
     * Parses a formula and describes the result: its axis and scale, or why it
     * is invalid.
     */
    private JsonObject validateFormula(String text) {
        JsonObject reply = new JsonObject();
        // A null or blank formula is reported as not valid, without an error message.
        if (text == null || text.isBlank()) {
            reply.addProperty("ok", false);
            return reply;
        }
        try {
            ChartStatisticFormula parsed = ChartStatisticFormula.parse(text);
            reply.addProperty("ok", true);
            reply.addProperty("axis", parsed.getChartAxis().name());
            reply.addProperty("measures",
                    Translations.translate("customchart.formula.measures", parsed.getScale().displayName()));
        } catch (ChartFormulaException e) {
            reply.addProperty("ok", false);
            reply.addProperty("message", e.getMessage());
        }
        return reply;
    }

    /** The saved charts, by id and title. */
    private JsonArray savedChartsJson() {
        JsonArray saved = new JsonArray();
        for (ChartDefinition definition : CustomChartStore.loadAll()) {
            JsonObject object = new JsonObject();
            object.addProperty("id", definition.getId());
            object.addProperty("title", definition.describe());
            saved.add(object);
        }
        return saved;
    }

    /** Asks the user to save the current chart definition. */
    private String saveChart() {
        ChartDefinition chart = builder.toChartDefinition();
        // The definition is taken when the request arrives. The save dialog then runs on the event
        // thread, and the page is redrawn only if the save succeeds.
        SwingUtilities.invokeLater(() -> {
            if (CustomChartSaver.saveCustomChart(getContent(), chart)) {
                loadChart(); // the saved list changed; redraw it
            }
        });
        return "{\"status\":\"ok\"}";
    }

    /**
     * Pushes the current builder state to the page — not only the chart but the
     * statistic choices, saved charts and formula text.
     */
    private void loadChart() {
        final FilterSet current = filter;
        if (current == null) {
            return;
        }
        // The lines and domain are read now, so the background task draws the state as it was at
        // the time of the request.
        final List<ChartLine> lines = builder.getVisibleLines();
        final ChartDomain domain = builder.getChartDomain();
        final long startTime = System.currentTimeMillis();
        FutureTask<JsonObject> task =
                new FutureTask<>(
                        () -> buildChartJson(lines, domain, current, startTime));
        Function<JsonObject, Void> callback = result -> {
            // The cache is set before sending, so a later ready replays this result.
            cachedJson = result.toString();
            sendToBrowser(cachedJson);
            return null;
        };
        new DatabaseQueryRunner<>(task, callback)
                .execute(DatabaseTaskPriority.MEDIUM);
    }

    // ----- Chart data ---------------------------------------------------------------

    /**
     * The JSON the page draws: the x positions, one entry per plotted line and
     * the axes they fall on.
     */
    private JsonObject buildChartJson(List<ChartLine> lines, ChartDomain domain,
                                      FilterSet filter, long startTime) {
        // A ready reply carries the same page state as a pending one, plus the chart data.
        JsonObject chart = buildPageState("ready");

        // Only the lines with something to plot.
        List<ChartLine> plotted = new ArrayList<>();
        for (ChartLine line : lines) {
            if (!line.isEmpty()) {
                plotted.add(line);
            }
        }

        // Fetch the series each statistic needs, once.
        Set<ChartStatistic> needed = new LinkedHashSet<>();
        for (ChartLine line : plotted) {
            needed.addAll(line.getStatistics());
        }
        Map<ChartStatistic, double[][]> seriesData = new LinkedHashMap<>();
        for (ChartStatistic statistic : needed) {
            // For time domains the loaded data may be null when there is no series.
            seriesData.put(statistic, loadSeriesData(statistic, domain, filter));
        }
        ChartSeriesData data = ChartSeriesData.fromStatisticMap(seriesData);

        // The axes the plotted lines fall on, from each line's scale.
        List<ChartAxis> scales = new ArrayList<>();
        for (ChartLine line : plotted) {
            scales.add(line.getChartAxis());
        }
        // The axes come from the plotted lines only, so a line that is skipped as empty adds no
        // axis.
        ChartAxes axes = ChartAxes.fromAxes(scales);

        JsonArray xs = new JsonArray();
        for (double x : data.getXValues()) {
            xs.add(x);
        }
        chart.add("xs", xs);

        JsonArray series = new JsonArray();
        for (ChartLine line : plotted) {
            series.add(seriesJson(line, data, axes));
        }
        chart.add("series", series);

        JsonArray axesJson = new JsonArray();
        for (ChartAxis axis : axes.getAxes()) {
            JsonObject object = new JsonObject();
            object.addProperty("kind", axis.name());
            axesJson.add(object);
        }
        chart.add("axes", axesJson);

        chart.addProperty("domainKind",
                domain == ChartDomain.HANDS ? "HANDS" : "TIME");
        chart.addProperty("xLabel",
                domain == ChartDomain.HANDS
                        ? Translations.translate("bankrollchart.handsplayed") : "");
        chart.addProperty("elapsed",
                (System.currentTimeMillis() - startTime) / 1000.0);
        return chart;
    }

    /**
     * One line for the page to draw. NaN and infinite values go out as
     * {@code null}.
     */
    private JsonObject seriesJson(ChartLine line, ChartSeriesData data, ChartAxes axes) {
        JsonObject object = new JsonObject();
        object.addProperty("label", line.getLabel());
        object.addProperty("formula", line.hasFormula());
        // A statistic line carries its reference help; a formula line has none.
        if (!line.hasFormula()) {
            StatisticsReferenceJson.addHelp(object,
                    StatisticsReferenceJson.referenceFor(line.getStatistic()));
        }
        // The axis is sent as an index into the axes array of the same reply.
        object.addProperty("axis", axes.indexOfScale(line.getChartAxis()));
        object.addProperty("axisKind", line.getChartAxis().name());

        JsonArray values = new JsonArray();
        for (double value : line.evaluate(data)) {
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                // The cast selects Gson's add(Number) overload, and a null Number is written as
                // JSON null.
                values.add((Number) null);
            } else {
                values.add(value);
            }
        }
        object.add("values", values);
        return object;
    }

    /**
     * One statistic's points as x and y rows, in the layout
     * {@link ChartSeriesData} reads. A time period's x is its start in
     * milliseconds.
     */
    private double[][] loadSeriesData(ChartStatistic statistic, ChartDomain domain,
                                      FilterSet filter) {
        // The hands domain takes its x and y rows straight from the statistic. Only time domains
        // are converted from a time series.
        if (domain == ChartDomain.HANDS) {
            return statistic.prepareXYDataset(filter, tableType);
        }
        TimeSeries series = statistic.prepareTimeSeries(filter, domain, tableType);
        if (series == null) {
            // A null series is passed on as null data.
            return null;
        }
        double[][] data = new double[2][series.getItemCount()];
        for (int i = 0; i < series.getItemCount(); i++) {
            // Each x is the start of its period in milliseconds since the epoch.
            data[0][i] = series.getTimePeriod(i).getStart().getTime();
            Number value = series.getValue(i);
            // A missing value becomes NaN, which seriesJson later sends as null.
            data[1][i] = value == null ? Double.NaN : value.doubleValue();
        }
        return data;
    }

    /** The page state common to the pending and ready replies. */
    private JsonObject buildPageState(String state) {
        JsonObject object = new JsonObject();
        object.addProperty("state", state);
        object.addProperty("title", getTitle());
        object.addProperty("empty", Translations.translate("webscreen.empty.chart"));
        object.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        object.addProperty("currency", Preferences.getString(UserDefaults.CURRENCY_SYMBOL));
        object.add("statistics", statisticsJson());
        object.add("domains", domainsJson());
        object.add("slots", slotsJson());
        object.addProperty("domain", builder.getChartDomain().name());
        object.add("saved", savedChartsJson());
        object.add("text", textLabelsJson());
        return object;
    }

    /** Translated labels for the page's controls. */
    private JsonObject textLabelsJson() {
        JsonObject text = new JsonObject();
        text.addProperty("save", Translations.translate("customchart.save"));
        text.addProperty("formula", Translations.translate("customchart.formula"));
        text.addProperty("useFormula", Translations.translate("customchart.formula.use"));
        text.addProperty("removeFormula", Translations.translate("customchart.formula.remove"));
        // The example expression is filled into the translated hint.
        text.addProperty("formulaHint", Translations.translate("customchart.formula.hint", "vpip - pfr"));
        text.addProperty("formulaNames", Translations.translate("customchart.formula.names"));
        text.addProperty("addLine", Translations.translate("customchart.formula.addline"));
        text.addProperty("saved", Translations.translate("customchart.saved"));
        text.addProperty("noSaved", Translations.translate("customchart.saved.none"));
        text.addProperty("delete", Translations.translate("customchart.delete"));
        return text;
    }

    // ----- State the page draws its controls from -----------------------------------

    /**
     * The statistic menu in catalog order: headings are marked, statistics carry
     * their id, axis and formula alias.
     */
    private JsonArray statisticsJson() {
        JsonArray statistics = new JsonArray();
        for (StatisticCatalog.Entry entry : StatisticCatalog.entries(true)) {
            JsonObject object = new JsonObject();
            object.addProperty("label", entry.getLabel());
            if (entry.isHeading()) {
                object.addProperty("heading", true);
            } else {
                object.addProperty("id", entry.getStatistic().name());
                object.addProperty("axis", entry.getStatistic().getChartAxis().name());
                // The statistic's name in formulas, if it has one.
                String alias = ChartStatisticFormula.getStatisticName(entry.getStatistic());
                if (alias != null) {
                    object.addProperty("alias", alias);
                }
            }
            statistics.add(object);
        }
        return statistics;
    }

    /**
     * Each domain's id is its constant name, which handlePicker reads back with valueOf.
     */
    private JsonArray domainsJson() {
        JsonArray domains = new JsonArray();
        for (ChartDomain domain : ChartDomain.values()) {
            JsonObject object = new JsonObject();
            object.addProperty("id", domain.name());
            object.addProperty("label", domain.toString());
            domains.add(object);
        }
        return domains;
    }

    private JsonArray slotsJson() {
        JsonArray slots = new JsonArray();
        List<ChartLine> lines = builder.getLines();
        for (int i = 0; i < lines.size(); i++) {
            // Slots are numbered from 1 for the page.
            slots.add(slotJson(i + 1, lines.get(i)));
        }
        return slots;
    }

    private JsonObject slotJson(int which, ChartLine line) {
        JsonObject object = new JsonObject();
        object.addProperty("which", which);
        object.addProperty("formula", line.hasFormula());
        object.addProperty("label", line.getLabel());
        object.addProperty("empty", line.isEmpty());
        if (line.hasFormula()) {
            // A formula slot sends its expression text; a statistic slot sends the statistic's id
            // instead.
            object.addProperty("text", line.getFormula().getExpression());
        } else {
            object.addProperty("id", line.getStatistic().name());
        }
        return object;
    }
}
