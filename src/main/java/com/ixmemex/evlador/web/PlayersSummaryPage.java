package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.PlayersSummary;
import com.ixmemex.evlador.database.customformulas.HandsQuery;
import com.ixmemex.evlador.database.customformulas.PlayerQueries;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.PlayerCriterion;
import com.ixmemex.evlador.model.OpponentContext;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.translations.Translations;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.util.ArrayList;
import java.util.List;

/**
 * The <b>Players</b> summary page: a {@link PlayersSummary.Range date-range}
 * segmented control, a "has note" toggle and row paging controls.
 */
public final class PlayersSummaryPage extends StatsTablePage<OpponentContext> {

    /** Default row cap. */
    private static final int DEFAULT_MAX_ROWS = 50;

    /** The date window; defaults to today. */
    private volatile PlayersSummary.Range range = PlayersSummary.Range.TODAY;

    /** Whether only players with a related note are listed ({@code "notes"} toggle). */
    private volatile boolean withNotes = false;

    /** The row cap ({@code "rows"} spinner). */
    private volatile int maxRows = DEFAULT_MAX_ROWS;

    /** The row offset ({@code "offset"} spinner), paging past {@link #maxRows}. */
    private volatile int offset = 0;

    /**
     * Uses the same source-list translation key as getBackLabel, so the page title and browser
     * label stay in step.
     */
    public PlayersSummaryPage(MainWindow mainWindow, String pageKey, TableType opponentType) {
        super(mainWindow, pageKey, Translations.translate("sourcelist.summaries.players"),
                Translations.translate("summarytable.player"), opponentType);
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return new PlayersSummary(getMainWindow(), getName(), getTableType());
    }

    /**
     * The query pages by offset and maxRows before the note filter runs, so a page with notes on
     * can hold fewer than maxRows rows, or none.
     */
    @Override
    protected void fetchRows(
            FilterSet filters,
            java.util.function.Consumer<List<? extends PlayerStatistics<OpponentContext>>> callback) {
        // The "Has note" filter is applied to the loaded rows.
        runAsync(
                HandsQuery.withHands(
                        PlayerQueries.findAdversaryPage(filters, getTableType(), range, offset, maxRows),
                        rows -> HandsQuery.enrichWithHands(rows, filters, getTableType())),
                rows -> callback.accept(withNotes ? keepPlayersWithNotes(rows) : rows));
    }

    /** Keeps only the rows whose player has a note. */
    private static List<? extends PlayerStatistics<OpponentContext>> keepPlayersWithNotes(
            List<? extends PlayerStatistics<OpponentContext>> rows) {
        // A row is kept only when the player's name has a related note; the order of the loaded
        // rows is preserved.
        PlayerNotes notes = PlayerNotes.getInstance();
        List<PlayerStatistics<OpponentContext>> withNotesOnly = new ArrayList<>();
        for (PlayerStatistics<OpponentContext> row : rows) {
            if (notes.hasRelatedNote(row.getSubject().getPlayer().getName())) {
                withNotesOnly.add(row);
            }
        }
        return withNotesOnly;
    }

    @Override
    protected JsonArray extraControls() {
        JsonArray controls = new JsonArray();

        // The control's value is the enum name, and onControl maps it back with parseRange,
        // so option values must stay equal to Range names.
        JsonObject rangeControl = new JsonObject();
        rangeControl.addProperty("key", "range");
        rangeControl.addProperty("kind", "segmented");
        rangeControl.addProperty("value", range.name());
        JsonArray options = new JsonArray();
        // Options are listed in display order, shortest window first; ALL_TIME ends the list.
        addRangeOption(options, PlayersSummary.Range.TODAY, "playersummary.today");
        addRangeOption(options, PlayersSummary.Range.LAST_7_DAYS, "playersummary.last7days");
        addRangeOption(options, PlayersSummary.Range.LAST_30_DAYS, "playersummary.last30days");
        addRangeOption(options, PlayersSummary.Range.LAST_90_DAYS, "playersummary.last3months");
        addRangeOption(options, PlayersSummary.Range.LAST_365_DAYS, "playersummary.lastYear");
        addRangeOption(options, PlayersSummary.Range.ALL_TIME, "playersummary.allTime");
        rangeControl.add("options", options);
        controls.add(rangeControl);

        // "Has note" toggle.
        JsonObject notesControl = new JsonObject();
        notesControl.addProperty("key", "notes");
        notesControl.addProperty("kind", "toggle");
        // Sent as the string "true" or "false", which Boolean.parseBoolean in onControl reads
        // back; any other text reads as false.
        notesControl.addProperty("value", String.valueOf(withNotes));
        notesControl.addProperty("label", Translations.translate("playersummary.hasnotes"));
        controls.add(notesControl);

        // Max-rows / offset number spinners, paging the list.
        // A blank or non-numeric value falls back to the default.
        controls.add(numberControl("rows", maxRows, "playersummary.search.max.rows", "playersummary.search.max.rows.tooltip"));
        // Offset falls back to 0 on bad input, so a garbled entry returns to the first page.
        controls.add(numberControl("offset", offset, "playersummary.search.offset", "playersummary.search.offset.tooltip"));
        return controls;
    }

    private static void addRangeOption(JsonArray options, PlayersSummary.Range option, String labelKey) {
        JsonObject view = new JsonObject();
        view.addProperty("value", option.name());
        view.addProperty("label", Translations.translate(labelKey));
        options.add(view);
    }

    /** A labelled numeric control. */
    private static JsonObject numberControl(String key, int value, String labelKey, String titleKey) {
        JsonObject control = new JsonObject();
        control.addProperty("key", key);
        control.addProperty("kind", "number");
        control.addProperty("value", String.valueOf(value));
        control.addProperty("label", Translations.translate(labelKey));
        control.addProperty("title", Translations.translate(titleKey));
        return control;
    }

    @Override
    protected void onControl(String key, String value) {
        switch (key) {
            // An unknown range name falls back to TODAY rather than keeping the previous range.
            case "range" -> range = parseRange(value);
            case "notes" -> withNotes = Boolean.parseBoolean(value);
            case "rows" -> maxRows = parseIntOrDefault(value, DEFAULT_MAX_ROWS);
            case "offset" -> offset = parseIntOrDefault(value, 0);
            // An unknown key is logged and returns early, so it never triggers a refresh.
            default -> {
                Log.warning("Players page sent an unknown control: " + key);
                return;
            }
        }
        // Every recognised control refreshes the screen, so new state is fetched at once.
        getMainWindow().refreshSelectedScreen();
    }

    /**
     * Matches names exactly and case-sensitively; null or unmatched input gives TODAY.
     */
    private static PlayersSummary.Range parseRange(String value) {
        for (PlayersSummary.Range r : PlayersSummary.Range.values()) {
            if (r.name().equals(value)) {
                return r;
            }
        }
        return PlayersSummary.Range.TODAY;
    }

    /** Parses a number, clamping negatives to 0; a non-numeric value gives the default. */
    static int parseIntOrDefault(String value, int defaultValue) {
        try {
            // Trim lets " 20 " parse as 20; "-5" becomes 0. A null value would throw
            // NullPointerException here, which this catch does not handle.
            return Math.max(0, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    protected TableType opponentType() {
        return getTableType();
    }

    @Override
    protected boolean opensDetail() {
        return true;
    }

    @Override
    protected FilterSet withRowFilter(FilterSet filters, OpponentContext context) {
        // Narrows the filters to the clicked row's player for the drill-down.
        return filters.withCriterion(new PlayerCriterion(context.getPlayer()));
    }

    @Override
    protected String getBackLabel() {
        return Translations.translate("sourcelist.summaries.players");
    }
}
