package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandsUpdatedEvent;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.hud.HUDStatistic;
import com.ixmemex.evlador.services.DatabaseQueryService;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Shared base of the leak detector web screens: the detector list, the filter
 * flow, the scan and the items a detector's result is built from.
 * <p>
 * A finished result is cached and sent again while the filter does not change.
 */
public abstract class LeakDetectorPage extends WebScreenHost {

    /** Fewer filtered hands than this get a low hand count warning. */
    private static final long HAND_COUNT_WARNING_LIMIT = 10_000;

    /** The last applied filter. */
    private volatile FilterSet filter;

    /** The last finished result, cleared when the filter changes. */
    private volatile String cachedResult;

    /** The table type of the current or last scan. */
    private volatile TableType tableType = TableType.RING_GAMES;

    /** The filter of the current or last scan. */
    private volatile FilterSet scanFilter;

    /**
     * Every constructed page adds its id and title to the shared static registry, so the detector
     * list any page sends includes all pages built so far, in construction order.
     */
    protected LeakDetectorPage(final String id, final String title) {
        super(id, title, "leak-detector.html");
        detectors.put(id, title);
    }

    @Override
    public final void applyFilter(final FilterSet filter) {
        // An unchanged filter sends the cached result again, unless a forced table
        // type differs from the one the result was computed for.
        if (isBrowserAttached() && filter != null && filter.equals(this.filter) && cachedResult != null
                && (!TableTypeOverride.isActive() || TableTypeOverride.getTableType() == tableType)) {
            // The early return leaves the stored filter and table type untouched, so the cached
            // result stays valid for the next identical filter.
            sendToBrowser(cachedResult);
            return;
        }
        // The filter is stored before the browser check, so a later cache comparison and a "ready"
        // message both see it even when the Swing screen handled it.
        this.filter = filter;
        if (!isBrowserAttached()) {
            // Without a browser the Swing screen takes the filter.
            final AbstractTabPanel swingPanel = getSwingScreen();
            if (swingPanel != null) {
                swingPanel.applyFilter(filter);
            }
            return;
        }
        // Clearing the cache here keeps a result for the old filter from being resent once the
        // filter has changed.
        cachedResult = null;
        if (TableTypeOverride.isActive()) {
            // A forced table type starts the scan right away.
            startRunning(TableTypeOverride.getTableType());
            return;
        }
        // Otherwise the page asks for a run itself.
        sendToBrowser(createState("idle", TableType.RING_GAMES).toString());
    }

    @Override
    protected final String handleMessage(final String message) {
        // Any runtime failure, such as a missing field or non-object JSON, is logged and answered
        // with null instead of propagating.
        try {
            final JsonObject object = JsonParser.parseString(message).getAsJsonObject();
            final String type = object.has("type") ? object.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    // A filter applied before the page was ready is scanned now when the
                    // table type is forced.
                    if (cachedResult == null && TableTypeOverride.isActive() && filter != null) {
                        final TableType runAs = TableTypeOverride.getTableType();
                        // The scan is started later on the event thread, while the running state
                        // goes straight back as this message's reply, so the page sees running
                        // before any counting or done message.
                        SwingUtilities.invokeLater(() -> startRunning(runAs));
                        return createState("running", runAs).toString();
                    }
                    return cachedResult == null
                            ? createState("idle", TableType.RING_GAMES).toString()
                            : cachedResult;
                case "run":
                    // Any table type other than exactly "tournaments" runs as ring games; a
                    // missing "tableType" field throws and ends in the catch below.
                    startRunning("tournaments".equals(object.get("tableType").getAsString())
                            ? TableType.TOURNAMENTS : TableType.RING_GAMES);
                    return "{\"status\":\"ok\"}";
                case "detector":
                    // A switch to another registered detector is posted on the event bus.
                    final String detector = object.get("id").getAsString();
                    // Unregistered ids are ignored, so only ids of constructed pages reach the
                    // event bus.
                    if (detectors.containsKey(detector)) {
                        AppEventBus.getInstance().post(new HandsUpdatedEvent(detector));
                    }
                    return "{\"status\":\"ok\"}";
                default:
                    final String result = handleUnknownRequest(type, object);
                    return result != null ? result : "{\"status\":\"unknown\"}";
            }
        } catch (final RuntimeException e) {
            Log.error("Bad request from the " + getName() + " page: " + message, e);
            return null;
        }
    }

    /**
     * Sends the running state, counts the filtered hands in the background and
     * starts the detector. Does nothing before a filter has been applied.
     */
    private void startRunning(final TableType tableType) {
        // The filter is read once into a local so that the count and the detection use the same
        // filter even if applyFilter replaces it meanwhile.
        final FilterSet scanned = filter;
        if (scanned == null) {
            return;
        }
        // The table type is recorded before the result arrives, so sendResult and
        // rescan use the type of the latest scan.
        this.tableType = tableType;
        scanFilter = scanned;
        sendToBrowser(createState("running", tableType).toString());
        runAsync(DatabaseQueryService.getInstance().countMatching(scanned, tableType, null), count -> {
            // A null count is shown as 0, which always triggers the low hand count warning.
            final long hands = count == null ? 0 : count;
            final JsonObject counting = createState("counting", tableType);
            counting.addProperty("handCount",
                    Translations.translate("leakdetectors.handcount",
                            NumberFormats.getIntegerDashFormat().format(hands)));
            if (hands < HAND_COUNT_WARNING_LIMIT) {
                counting.addProperty("warning",
                        Translations.translate("leakdetectors.lowhandcount",
                                NumberFormats.getIntegerDashFormat().format(HAND_COUNT_WARNING_LIMIT)));
            }
            sendToBrowser(counting.toString());
        });
        // Detection starts at once and is not ordered against the count, so the counting message
        // may arrive after the done message.
        loadFindings(scanned, tableType);
    }

    /** Runs the scan again for the current table type, on the event thread. */
    protected final void rescan() {
        SwingUtilities.invokeLater(() -> startRunning(tableType));
    }

    /**
     * Answers a message type the shell does not handle itself. {@code null} sends
     * an unknown status back.
     */
    protected String handleUnknownRequest(final String type, final JsonObject object) {
        return null;
    }

    /** Runs the detector for a filter and table type. */
    protected abstract void loadFindings(final FilterSet filter, final TableType tableType);

    /** Adds a detector's own properties to the state object. */
    protected void addExtraProperties(final JsonObject object) {
    }

    /**
     * Runs a database task in the background and hands a non-null result to the
     * consumer.
     */
    protected final <T> void runAsync(final FutureTask<T> task, final Consumer<T> after) {
        new DatabaseQueryRunner<>(task, result -> {
            // A null result never reaches the consumer, so callers need no null check but also get
            // no call on failure.
            if (result != null) {
                after.accept(result);
            }
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Sends the detector's result merged into the done state, and caches it for an
     * unchanged filter.
     */
    protected final void sendResult(final JsonObject result) {
        // A result of a scan whose filter has since been replaced is dropped.
        if (!Objects.equals(scanFilter, filter)) {
            return;
        }
        final JsonObject state = createState("done", tableType);
        for (final String key : result.keySet()) {
            state.add(key, result.get(key));
        }
        // The cache holds the full done state, so a resend carries the same labels and table type
        // as the first send.
        cachedResult = state.toString();
        sendToBrowser(cachedResult);
    }

    /** The item types the page draws. */
    private static final String BAR_TYPE = "bar";
    private static final String RATIO_TYPE = "ratio";
    private static final String DIVERGING_TYPE = "diverging";
    private static final String TEXT_TYPE = "text";
    private static final String HAND_TYPE = "hand";
    private static final String VERDICT_TYPE = "verdict";

    /** A labelled row of the given type. */
    protected static JsonObject createLabelledItem(final String label, final String type) {
        final JsonObject object = new JsonObject();
        object.addProperty("label", label);
        object.addProperty("type", type);
        return object;
    }

    /** A statistic's row, labelled by its abbreviation, with the statistic's help attached. */
    protected static JsonObject statisticItem(final HUDStatistic statistic, final String type) {
        final JsonObject item = createLabelledItem(statisticAbbreviation(statistic), type);
        StatisticsReferenceJson.addHelp(item, StatisticsReferenceJson.referenceFor(statistic));
        return item;
    }

    /** A hand item. */
    protected static JsonObject handItem(final String text) {
        return buildItem(HAND_TYPE, null, text);
    }

    /** A text item. */
    protected static JsonObject textItem(final String text) {
        return buildItem(TEXT_TYPE, null, text);
    }

    /** A bar of a fraction, shown as a percentage. */
    protected static JsonObject barItem(final double value) {
        return buildItem(BAR_TYPE, value, NumberFormats.getIntegerPercentFormat(true).format(value * 100));
    }

    /**
     * A bar of a value's share of a total; a total of zero or less has no value.
     * The text is the value as a percentage.
     */
    protected static JsonObject barFractionItem(final double value, final double total) {
        // For example a value of 3 out of 12 gives a bar value of 0.25, while the text is
        // formatted from value * 100, which is 300, not from the fraction.
        return buildItem(BAR_TYPE, total > 0 ? value / total : null,
                NumberFormats.getIntegerPercentFormat(true).format(value * 100));
    }

    /** A ratio item. */
    protected static JsonObject ratioItem(final double value, final NumberFormat format) {
        return buildItem(RATIO_TYPE, value, format.format(value));
    }

    /** A diverging item. */
    protected static JsonObject divergingItem(final double value, final NumberFormat format) {
        return buildItem(DIVERGING_TYPE, value, format.format(value));
    }

    /** A verdict, marked good when it is the translated "good" verdict. */
    protected static JsonObject verdictItem(final String verdict) {
        final JsonObject item = buildItem(VERDICT_TYPE, null, verdict);
        item.addProperty("good",
                !verdict.isEmpty() && verdict.equals(Translations.translate("leakdetectors.pocketpairs.good")));
        return item;
    }

    /** An item of a type; a missing or non-finite value is sent as null. */
    private static JsonObject buildItem(final String type, final Double value, final String text) {
        final JsonObject item = new JsonObject();
        item.addProperty("type", type);
        // JSON numbers cannot hold NaN or infinity, so such values are sent as null.
        if (value == null || Double.isNaN(value) || Double.isInfinite(value)) {
            item.add("value", JsonNull.INSTANCE);
        } else {
            item.addProperty("value", value);
        }
        item.addProperty("text", text == null ? "" : text);
        return item;
    }

    /** A statistic's abbreviation. */
    protected static String statisticAbbreviation(final HUDStatistic statistic) {
        return statistic.getAbbreviation();
    }

    /** A statistic's text. */
    protected static String statisticText(final HUDStatistic statistic) {
        return statistic.getText();
    }

    /**
     * The state object every message carries: state, labels, table type, the
     * detector list, plus a detector's own properties.
     */
    protected final JsonObject createState(final String state, final TableType tableType) {
        final JsonObject object = new JsonObject();
        object.addProperty("state", state);
        object.addProperty("title", getTitle());
        object.addProperty("empty", Translations.translate("webscreen.empty.leaks"));
        object.addProperty("disclaimer", Translations.translate("leakdetectors.disclaimer"));
        object.addProperty("description", getDescription());
        object.addProperty("ringGamesLabel", Translations.translate("leakdetectors.startringgames"));
        object.addProperty("tournamentsLabel", Translations.translate("leakdetectors.starttournaments"));
        object.addProperty("tableType", tableType == TableType.TOURNAMENTS ? "tournaments" : "ringgames");
        object.addProperty("auto", TableTypeOverride.isActive());
        object.addProperty("gameLabel", tableType.toString());
        object.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        object.add("detectors", buildDetectors());
        addExtraProperties(object);
        return object;
    }

    /** The registered detectors in registration order, marking this page's own. */
    private JsonArray buildDetectors() {
        final JsonArray array = new JsonArray();
        // Iterating a synchronized map needs the map's own lock; without it a page constructed
        // concurrently could cause a concurrent modification.
        synchronized (detectors) {
            for (final Map.Entry<String, String> entry : detectors.entrySet()) {
                final JsonObject mark = new JsonObject();
                mark.addProperty("id", entry.getKey());
                mark.addProperty("label", entry.getValue());
                // The current flag compares ids with getName(), so a page's name must equal the id
                // it registered with.
                mark.addProperty("current", entry.getKey().equals(getName()));
                array.add(mark);
            }
        }
        return array;
    }

    /** Registered detector ids and labels, in registration order. */
    private static final Map<String, String> detectors = Collections.synchronizedMap(new LinkedHashMap<>());

    /** A registered detector's label, or the id itself when it is not registered. */
    protected static String labelFor(final String id) {
        final String label = detectors.get(id);
        return label == null ? id : label;
    }

    /** The detector's description. */
    protected abstract String getDescription();

}
