package com.ixmemex.evlador.web;

import com.ixmemex.evlador.database.customformulas.SessionDatabase;
import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.actions.ImportFilesAction;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.model.DateRange;
import com.ixmemex.evlador.model.tournaments.TournamentKind;
import com.ixmemex.evlador.model.tournaments.TournamentStage;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.SmartDateFormatter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableSize;

import java.awt.event.ActionEvent;
import java.sql.Timestamp;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;

/**
 * Translates filter-bar commands coming over the wire into changes of the shared
 * {@link FilterState}, and describes the bar's controls as JSON in {@link #toJson()}.
 */
final class FilterBar {

    /** Highest number of hours a recent window may span. */
    static final int MAX_RECENT_HOURS = 48;

    private final FilterState filter;
    private final BooleanSupplier sessionsOffered;
    private final BooleanSupplier tournamentKindOffered;
    private final BooleanSupplier tournamentStageOffered;
    // Set while a command is being applied.
    private boolean applying;

    /** Offers the sessions control only when the Session History screen is available. */
    FilterBar(FilterState filter) {
        this(filter, () -> WebScreenFlags.isEnabled(WebScreen.SESSION_HISTORY));
    }

    /**
     * @param sessionsOffered decides whether the "Sessions" and recent-window date-range choices are
     *                        offered; it is re-read each time it is needed
     */
    FilterBar(FilterState filter, BooleanSupplier sessionsOffered) {
        this(filter, sessionsOffered, () -> false);
    }

    /** @param tournamentKindOffered decides whether the tournament-kind control is offered */
    FilterBar(FilterState filter, BooleanSupplier sessionsOffered, BooleanSupplier tournamentKindOffered) {
        this(filter, sessionsOffered, tournamentKindOffered, () -> false);
    }

    /** @param tournamentStageOffered decides whether the tournament-stage control is offered */
    FilterBar(FilterState filter, BooleanSupplier sessionsOffered,
              BooleanSupplier tournamentKindOffered, BooleanSupplier tournamentStageOffered) {
        this.filter = filter;
        this.sessionsOffered = sessionsOffered;
        this.tournamentKindOffered = tournamentKindOffered;
        this.tournamentStageOffered = tournamentStageOffered;
    }

    FilterState getFilter() {
        return filter;
    }

    /** True while a command is being applied. */
    boolean isApplying() {
        return applying;
    }

    /** Applies a change made in one of the bar's controls, as named on the wire. */
    void applyControl(String control, String value, boolean checked) {
        // The flag is cleared in the finally block, so an exception thrown while parsing a value
        // still leaves isApplying() false afterwards.
        applying = true;
        try {
            switch (control) {
                // DateRange.valueOf throws on an unknown or null name. The exception leaves this
                // method once the flag is cleared.
                case "dateRange" -> filter.setDateRange(DateRange.valueOf(value));
                case "sessions" -> {
                    // The bar only renders what is offered, but a click must not reach behind a
                    // flag that turned the feature off since.
                    if (!sessionsOffered.getAsBoolean()) {
                        Log.warning("A filter bar asked for sessions where they are not offered");
                    } else {
                        // Sessions are looked up from the database off the calling thread.
                        loadSessions(Integer.parseInt(value));
                    }
                }
                case "recent" -> applyRecentWindow(value);
                case "chipType" -> filter.setChipType(ChipType.valueOf(value));
                case "starred" -> filter.setStarredOnly(checked);
                // An unchecked box clears the note filter. A checked box with an empty value means
                // "any note", and any other text means "contains this text".
                case "handNote" -> filter.setHandNote(checked ? value : null);
                case "tournamentKind" -> filter.setTournamentKind(parseTournamentKind(value));
                case "tournamentStage" -> filter.setTournamentStage(parseTournamentStage(value));
                case "tableSize" -> {
                    // An empty value stands for the "all" choice. In that case the checked flag is
                    // ignored.
                    if (value.isEmpty()) {
                        filter.selectAllTableSizes(); // "all"
                    } else if (checked) {
                        filter.addTableSize(TableSize.valueOf(value));
                    } else {
                        filter.removeTableSize(TableSize.valueOf(value));
                    }
                }
                case "reset" -> resetFilters();
                case "import" -> {
                    new ImportFilesAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "import"));
                    // This runs after the import action returns, whether the import was carried
                    // out or cancelled.
                    EmptyScreenHandCount.invalidate(); // an import (or cancel) may have changed the answer
                }
                default -> Log.warning("A filter bar sent an unknown control: " + control);
            }
        } finally {
            applying = false;
        }
    }

    /** True when any filter is actually narrowing the hands shown (drives the empty-filtered note). */
    boolean isNarrowed() {
        // A tournament filter only counts while its control is offered. A kind or stage left set
        // behind a hidden control therefore does not show the empty-filtered note.
        return filter.getDateRange() != DateRange.MAX
                || filter.getSessionSelection() != null
                || filter.getRecentWindow() != null
                || filter.isStarredOnly()
                || filter.getHandNote() != null
                || filter.isTableSizeFiltered()
                || (filter.getTournamentKind() != null && tournamentKindOffered.getAsBoolean())
                || (filter.getTournamentStage() != null && tournamentStageOffered.getAsBoolean());
    }

    /** Clears every narrowing filter; the chip type is left as it is. */
    private void resetFilters() {
        // Each setter is only called when its value would change, so a reset with nothing to clear
        // makes no changes to the filter.
        if (filter.isStarredOnly()) {
            filter.setStarredOnly(false);
        }
        if (filter.getHandNote() != null) {
            filter.setHandNote((String) null);
        }
        if (filter.getTournamentKind() != null) {
            filter.setTournamentKind((TournamentKind) null);
        }
        if (filter.getTournamentStage() != null) {
            filter.setTournamentStage((TournamentStage) null);
        }
        if (filter.isTableSizeFiltered()) {
            filter.selectAllTableSizes(); // "all" table sizes
        }
        // Setting the date range back to MAX is expected to clear any session selection or recent
        // window as well. No separate clear is called for them.
        if (filter.getDateRange() != DateRange.MAX || filter.getSessionSelection() != null
                || filter.getRecentWindow() != null) {
            filter.setDateRange(DateRange.MAX);
        }
    }

    /** Applies a recent window given in minutes; values that are not a number or out of range are refused. */
    private void applyRecentWindow(String value) {
        if (!sessionsOffered.getAsBoolean()) {
            // The recent window is offered by the same flag as the sessions.
            Log.warning("A filter bar asked for a recent window where it is not offered");
            return;
        }
        int minutes;
        try {
            // Surrounding whitespace is trimmed. An input of " 90 " is accepted as 90 minutes.
            minutes = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Log.warning("A filter bar asked for a recent window that is not a number: " + value);
            return;
        }
        // Valid values run from 1 to 48 * 60 = 2880 minutes. Zero, negative numbers and anything
        // above 2880 are refused.
        if (minutes < 1 || minutes > MAX_RECENT_HOURS * 60) {
            Log.warning("A filter bar asked for a recent window out of range: " + minutes + " minutes");
            return;
        }
        filter.setRecentWindow(new FilterState.RecentWindow(minutes, recentWindowLabel(minutes)));
    }

    /** The label shown for a recent window of the given number of minutes. */
    static String recentWindowLabel(int minutes) {
        // Sixty minutes uses its own singular label. Other whole hours use the hours label, so 120
        // becomes "2" hours, and everything else is shown in minutes, for example 90.
        if (minutes == 60) {
            return Translations.get("filter.recent.hour");
        }
        return minutes % 60 == 0
                ? Translations.get("filter.recent.hours", minutes / 60)
                : Translations.get("filter.recent.minutes", minutes);
    }

    /** The recent-window control: its preset choices and the custom-hours prompt. */
    private static JsonObject recentOptionsJson() {
        JsonObject recent = new JsonObject();
        recent.addProperty("label", Translations.get("filter.recent"));
        JsonArray options = new JsonArray();
        // These are the preset windows of 30 and 60 minutes. Longer windows are entered as custom
        // hours, up to maxHours.
        for (int minutes : new int[] {30, 60}) {
            JsonObject option = new JsonObject();
            option.addProperty("id", String.valueOf(minutes));
            option.addProperty("label", recentWindowLabel(minutes));
            options.add(option);
        }
        recent.add("options", options);
        recent.addProperty("hoursLabel", Translations.get("filter.recent.choosehours"));
        recent.addProperty("maxHours", MAX_RECENT_HOURS);
        recent.addProperty("go", Translations.get("button.ok"));
        return recent;
    }

    /** How many previous sessions the date range offers. */
    static final int[] sessionCounts = {1, 5, 10, 20};

    /** Finds the last {@code count} sessions and limits the filter to them, if any were found. */
    private void loadSessions(int count) {
        FutureTask<List<SessionDatabase.SessionRecord>> lookup =
                new FutureTask<>(() -> SessionDatabase.findLastSessions(count));
        // The callback receives the lookup's result. When nothing is found, any earlier selection
        // stays in place rather than being cleared.
        new DatabaseQueryRunner<>(lookup, loaded -> {
            if (!loaded.isEmpty()) { // an empty result keeps the filter as it was
                filter.setSessionSelection(sessionSelectionFrom(loaded));
            }
            return null;
        }).execute(DatabaseTaskPriority.HIGH);
    }

    /** The sessions control: one option per offered session count. */
    private static JsonObject sessionOptionsJson() {
        JsonObject sessions = new JsonObject();
        sessions.addProperty("label", Translations.get("filter.sessions"));
        JsonArray counts = new JsonArray();
        for (int count : sessionCounts) {
            JsonObject option = new JsonObject();
            option.addProperty("id", String.valueOf(count));
            option.addProperty("label", count == 1
                    ? Translations.get("filter.sessions.last")
                    : Translations.get("filter.sessions.lastn", count));
            counts.add(option);
        }
        sessions.add("options", counts);
        return sessions;
    }

    /** Builds a session selection, labelled by the time of the last session in the list. */
    static FilterState.SessionSelection sessionSelectionFrom(List<SessionDatabase.SessionRecord> sessions) {
        // Each record's id is collected into the selection. The list's size gives the count shown
        // in the label.
        var handIds = sessions.stream().map(SessionDatabase.SessionRecord::getId).toList();
        // The list is taken to be newest first, so its last element is the earliest session. An
        // empty list throws here, which is why loadSessions never passes one.
        SessionDatabase.SessionRecord earliest = sessions.get(sessions.size() - 1);
        // When the start time is missing the recorded time is used instead. If both are missing,
        // the label is built with an empty date.
        Timestamp started = earliest.getStartTime() != null ? earliest.getStartTime() : earliest.getRecordedTime();
        String when = started == null ? "" : SmartDateFormatter.getInstance().format(new DateTime(started.getTime()));
        String label = handIds.size() == 1
                ? Translations.get("filter.sessions.one", when)
                : Translations.get("filter.sessions.many", handIds.size(), when);
        return new FilterState.SessionSelection(handIds, label);
    }

    /** The hand-note mode: show every hand, hands with any note, or hands containing given text. */
    private JsonObject handNoteJson() {
        String note = filter.getHandNote();
        JsonObject handNote = new JsonObject();
        handNote.addProperty("label", Translations.get("filter.handnote"));
        handNote.addProperty("allLabel", Translations.get("filter.handnote.all"));
        handNote.addProperty("anyLabel", Translations.get("filter.handnote.any"));
        handNote.addProperty("containsLabel", Translations.get("filter.handnote.containing"));
        handNote.addProperty("go", Translations.get("button.ok"));
        handNote.addProperty("maxLength", 200);
        // A null note maps to "all", an empty note to "any" (hands with any note), and any other
        // text to "text".
        handNote.addProperty("mode", note == null ? "all" : note.isEmpty() ? "any" : "text");
        handNote.addProperty("text", note == null ? "" : note);
        String selectedLabel;
        if (note == null) {
            selectedLabel = "";
        } else if (note.isEmpty()) {
            selectedLabel = Translations.get("filter.handnote.any");
        } else {
            selectedLabel = Translations.get("filter.handnote.contains", note);
        }
        handNote.addProperty("selectedLabel", selectedLabel);
        return handNote;
    }

    /** Parses a tournament-kind id ("" or unknown = all tournaments). */
    static TournamentKind parseTournamentKind(String value) {
        for (TournamentKind kind : TournamentKind.values()) {
            // The match is exact and case-sensitive on the enum name. A null value matches nothing
            // and returns null without logging a warning.
            if (kind.name().equals(value)) {
                return kind;
            }
        }
        if (value != null && !value.isEmpty()) {
            Log.warning("A filter bar asked for a tournament kind that does not exist: " + value);
        }
        return null; // all tournaments
    }

    /** The tournament-kind dropdown: all tournaments, sit and go, MTT, unclassified. */
    private JsonObject tournamentKindJson() {
        TournamentKind selected = filter.getTournamentKind();
        JsonObject kind = new JsonObject();
        kind.addProperty("label", Translations.get("filter.tournamentkind"));
        kind.addProperty("selected", selected == null ? "" : selected.name());
        JsonArray options = new JsonArray();
        options.add(newOption("", Translations.get("filter.tournamentkind.all")));
        options.add(newOption(TournamentKind.SIT_AND_GO.name(), Translations.get("filter.tournamentkind.sng")));
        options.add(newOption(TournamentKind.MTT.name(), Translations.get("filter.tournamentkind.mtt")));
        options.add(newOption(TournamentKind.UNKNOWN.name(), Translations.get("filter.tournamentkind.unknown")));
        kind.add("options", options);
        String selectedLabel = "";
        // The selected label is looked up from the options just built, so it always matches the
        // text shown in the dropdown.
        for (JsonElement option : options) {
            JsonObject opt = option.getAsJsonObject();
            if (selected != null && opt.get("id").getAsString().equals(selected.name())) {
                selectedLabel = opt.get("label").getAsString();
            }
        }
        kind.addProperty("selectedLabel", selectedLabel);
        return kind;
    }

    /** Parses a tournament-stage id ("" or unknown = any stage). */
    static TournamentStage parseTournamentStage(String value) {
        for (TournamentStage stage : TournamentStage.values()) {
            // The match is exact on the enum name. Null or an empty string returns null (any
            // stage) without logging a warning.
            if (stage.name().equals(value)) {
                return stage;
            }
        }
        if (value != null && !value.isEmpty()) {
            Log.warning("A filter bar asked for a tournament stage that does not exist: " + value);
        }
        return null; // any stage
    }

    /** The tournament-stage dropdown: any stage, early stage, bubble, in the money, unknown. */
    private JsonObject tournamentStageJson() {
        TournamentStage selected = filter.getTournamentStage();
        JsonObject stage = new JsonObject();
        stage.addProperty("label", Translations.get("filter.tournamentstage"));
        stage.addProperty("selected", selected == null ? "" : selected.name());
        JsonArray options = new JsonArray();
        options.add(newOption("", Translations.get("filter.tournamentstage.all")));
        for (TournamentStage option : List.of(
                TournamentStage.EARLY, TournamentStage.BUBBLE, TournamentStage.IN_THE_MONEY, TournamentStage.UNKNOWN)) {
            options.add(newOption(option.name(), option.getDescription()));
        }
        stage.add("options", options);
        stage.addProperty("selectedLabel", selected == null ? "" : selected.getDescription());
        return stage;
    }

    private static JsonObject newOption(String id, String label) {
        JsonObject option = new JsonObject();
        option.addProperty("id", id);
        option.addProperty("label", label);
        return option;
    }

    /** Builds the bar's description from the current filter state. */
    JsonObject toJson() {
        JsonObject filters = new JsonObject();

        JsonObject dateRange = new JsonObject();
        dateRange.addProperty("label", Translations.get("filter.daterange"));
        FilterState.SessionSelection sessionSelection = filter.getSessionSelection();
        FilterState.RecentWindow recentWindow = filter.getRecentWindow();
        // A recent window takes precedence over a session selection, and both take precedence over
        // the plain date range. The label below follows the same order.
        dateRange.addProperty("selected",
                recentWindow != null ? "RECENT" : sessionSelection != null ? "SESSIONS" : filter.getDateRange().name());
        String selectedDateRange = recentWindow != null
                ? recentWindow.getLabel()
                : sessionSelection != null ? sessionSelection.getLabel() : filter.getDateRange().getText();
        dateRange.addProperty("selectedLabel", selectedDateRange);
        JsonArray dateOptions = new JsonArray();
        for (DateRange option : DateRange.values()) {
            JsonObject constant = new JsonObject();
            constant.addProperty("id", option.name());
            constant.addProperty("label", option.getText());
            dateOptions.add(constant);
        }
        dateRange.add("options", dateOptions);
        // The recent and sessions sub-controls are only sent while the flag allows them.
        // applyControl checks the same flag again.
        if (sessionsOffered.getAsBoolean()) {
            dateRange.add("recent", recentOptionsJson());
            dateRange.add("sessions", sessionOptionsJson());
        }
        filters.add("dateRange", dateRange);

        JsonObject chipType = new JsonObject();
        chipType.addProperty("selected", filter.getChipType().name());
        chipType.addProperty("realLabel", Translations.get("filter.chiptype.cash"));
        chipType.addProperty("playLabel", Translations.get("filter.chiptype.playmoney"));
        chipType.addProperty("realTitle", Translations.get("filter.chiptype.cash.description"));
        chipType.addProperty("playTitle", Translations.get("filter.chiptype.playmoney.description"));
        filters.add("chipType", chipType);

        JsonObject starred = new JsonObject();
        starred.addProperty("label", Translations.get("filter.starredhands"));
        starred.addProperty("selected", filter.isStarredOnly());
        filters.add("starred", starred);

        filters.add("handNote", handNoteJson());

        if (tournamentKindOffered.getAsBoolean()) {
            filters.add("tournamentKind", tournamentKindJson());
        }
        if (tournamentStageOffered.getAsBoolean()) {
            filters.add("tournamentStage", tournamentStageJson());
        }

        // Every table size except UNKNOWN, each with whether it is selected.
        JsonObject tableSizes = new JsonObject();
        tableSizes.addProperty("label", Translations.get("filter.tablesize"));
        tableSizes.addProperty("allLabel", Translations.get("filter.tablesize.alltablesizes"));
        tableSizes.addProperty("all", !filter.isTableSizeFiltered());
        JsonArray tableOptions = new JsonArray();
        EnumSet<TableSize> sizes = EnumSet.allOf(TableSize.class);
        // UNKNOWN is never offered as a choice, so it can only be selected through "all".
        sizes.remove(TableSize.UNKNOWN);
        for (TableSize size : sizes) {
            JsonObject option = new JsonObject();
            option.addProperty("id", size.name());
            option.addProperty("label", size.toString());
            option.addProperty("selected", filter.isTableSizeSelected(size));
            tableOptions.add(option);
        }
        tableSizes.add("options", tableOptions);
        filters.add("tableSize", tableSizes);

        filters.addProperty("playMoney", filter.getChipType() == ChipType.PLAY_MONEY);

        filters.addProperty("narrowed", isNarrowed());
        filters.addProperty("narrowedNote", Translations.get("webscreen.empty.filtered"));
        filters.addProperty("resetLabel", Translations.get("filter.reset"));
        filters.addProperty("noHands", EmptyScreenHandCount.isEmptyScreen());
        filters.addProperty("noHandsTitle", Translations.get("webscreen.empty.nohands"));
        filters.addProperty("noHandsNote", Translations.get("webscreen.empty.nohands.note"));
        filters.addProperty("importLabel", Translations.get("home.import"));
        return filters;
    }
}
