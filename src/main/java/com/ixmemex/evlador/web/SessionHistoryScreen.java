/*
 * Backs the session history web page. It loads recent sessions and the count of hands outside any
 * session on database tasks, then sends the page a master table with totals, a notice and a chart,
 * followed by the hands of the selected session and a grade for it. handleMessage answers each
 * page message at once with a status and hands the real work to the Swing thread through
 * invokeLater. The volatile fields hold the state these steps share: selection, table type, loaded
 * rows, chart column and build counters. Edits and session builds run as chained database tasks
 * that end by calling reloadSessions.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.ContextHolder;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.database.customformulas.HandsQuery;
import com.ixmemex.evlador.database.customformulas.SessionDatabase;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.model.HandRecord2;
import com.ixmemex.evlador.model.SessionManager;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Window;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A web-only screen: createSwingScreen yields no Swing panel and isEnabled reports false, so the
 * page content comes from the JSON parts built here.
 */
public final class SessionHistoryScreen extends WebScreenHost {

    public static final String SESSION_HISTORY_ID = "sessionHistory";
    /**
     * Passed as the limit to SessionDatabase.loadRecentSessions, so the master table lists at most
     * this many sessions.
     */
    static final int HAND_LIMIT = 200;
    // display type of each SessionTableModel column, in order
    private static final String[] COLUMN_TYPES = {
        "date",
        "item",
        "item",
        "item",
        "number",
        "number",
        "signed",
        "signed",
        "decimal",
        "percent",
        "item",
        "item",
        "item",
        "item"
    };
    /**
     * Hands out a clone so that callers cannot alter the shared array, which every table, total
     * and chart builder here reads.
     */
    static String[] copyColumnTypes() {
        return COLUMN_TYPES.clone();
    }
    // column indices: the default chart columns (bb/100, ROI) and the master table's meter column
    static final int BASE_COLUMN_COUNT = 8;
    /**
     * Index 9 is the ROI column (its type is percent) and index 8 is bb/100; chartColumnCount
     * picks 9 when tournament hands dominate and 8 otherwise.
     */
    static final int EXTENDED_COLUMN_COUNT = 9;
    /**
     * Index 6 is the signed won column, as getColumnName shows.
     */
    static final int MASTER_COLUMN_COUNT = 6;

    private final SessionTableModel sessions = new SessionTableModel();
    /**
     * Null until the first hands load finishes; the ready message uses that null to know it must
     * start a reload instead of replying with a table.
     */
    private volatile List<HandRecord2> rows;
    /**
     * Null means not yet chosen: loadSelectedSession then picks it from the selected session's mix
     * of hands, and buildTablePayload falls back to ring games.
     */
    private volatile TableType tableType;
    /**
     * Null when no session is listed; reloadSessions, the group message and runEdit all change it,
     * and each async callback reads it to check whether its result is still current.
     */
    private volatile Integer selectedId;
    // the charted column, as a column index; null means its default
    private volatile Integer chartColumns;
    private volatile long unassignedCount;
    // progress of a session build, in items done of buildTotal; buildTotal 0 means no build is running
    private volatile int buildProgress;
    private volatile int buildTotal;
    // whether the group search of a build is still running, before buildTotal is known
    private volatile boolean buildSearching;

    public SessionHistoryScreen() {
        // Registers under SESSION_HISTORY_ID with the translated title and the shared data-table
        // page.
        super(SESSION_HISTORY_ID, Translations.get("sessionhistory.title"), "data-table.html");
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void applyFilter(FilterSet filter) {
        // Without an attached page there is nothing to update; the next ready message loads the
        // data instead.
        if (isBrowserAttached()) {
            reloadSessions();
        }
    }

    private void reloadSessions() {
        // Both reads go in one task, so the session list and the unassigned count reach the
        // callback together as the two slots of the array.
        FutureTask<Object[]> ftask = new FutureTask<>(() -> new Object[] {
                SessionDatabase.loadRecentSessions(HAND_LIMIT),
                SessionDatabase.countHandsOutsideSessions()
        });
        new DatabaseQueryRunner<>(ftask, result -> {
            @SuppressWarnings("unchecked")
            List<SessionDatabase.SessionRecord> list = (List<SessionDatabase.SessionRecord>) result[0];
            unassignedCount = (long) result[1];
            // The list must be stored before the selection check, so that indexOfId looks at the
            // new sessions.
            sessions.setSessions(list);
            // keep the selection while it is still in the list
            if (selectedId == null || sessions.indexOfId(selectedId) < 0) {
                // Falls back to the first listed session, or to none when the list is empty; the
                // table type is cleared because it was chosen for the old selection.
                selectedId = list.isEmpty() ? null : list.get(0).getId();
                tableType = null;
            }
            // The master part goes out first, and only then the hands of the selected session,
            // which loadSelectedSession sends as its own part.
            sendToBrowser(buildMasterPayload().toString());
            loadSelectedSession();
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
    }

    private void loadSelectedSession() {
        // Read once into a local, so the query and the grade stay tied to this session even if the
        // selection changes while they run.
        Integer sessionId = selectedId;
        if (sessionId == null) {
            rows = List.of();
            // With nothing selected it still sends an empty table, so the page drops the hands of
            // a session that has vanished.
            sendToBrowser(buildTablePayload(List.of(), false));
            return;
        }
        if (tableType == null) {
            // Example: a session of 50 hands with 30 from tournaments gives 30 > 20 in
            // isWinningSession, so it opens on tournaments; 25 of 50 gives ring games.
            tableType = sessions.isWinningSession(sessionId) ? TableType.TOURNAMENTS : TableType.RING_GAMES;
        }
        boolean tournaments = tableType == TableType.TOURNAMENTS;
        FutureTask<List<HandRecord2>> ftask = new FutureTask<>(() ->
                HandsQuery.load(SessionDatabase.sessionHandsQuery(sessionId, tournaments)));
        new DatabaseQueryRunner<>(ftask, result -> {
            rows = result;
            sendToBrowser(buildTablePayload(result, false));
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
        // The grade task starts alongside the hands query and does not wait for it; each sends its
        // own part to the page.
        pushGrade(sessionId);
    }

    /**
     * Carries only id, hand count, tournament hand count and dollars won into the summary row that
     * SessionSummary grades.
     */
    static SessionSummary.SessionSummaryRow toSummary(SessionDatabase.SessionRecord r) {
        return new SessionSummary.SessionSummaryRow(r.getId(), r.getHandCount(), r.getTournamentHandCount(),
                r.getDollarsWon());
    }

    static List<SessionSummary.SessionSummaryRow> toSummaries(List<SessionDatabase.SessionRecord> records) {
        return records.stream().map(SessionHistoryScreen::toSummary).toList();
    }

    // grades the session against the ones listed after it, on a background thread
    private void pushGrade(Integer sessionId) {
        SessionDatabase.SessionRecord record = sessions.sessionAt(sessionId);
        int index = sessions.indexOfId(sessionId);
        if (record == null || index < 0) {
            return;
        }
        // Every session listed below the selected one in the current list serves as its baseline;
        // the last listed session gets an empty baseline.
        List<SessionDatabase.SessionRecord> earlier = sessions.sessions.subList(index + 1, sessions.sessions.size());
        // Runs at low priority, so the hands query started just before it takes precedence.
        new DatabaseQueryRunner<>(SessionSummary.gradeTask(toSummary(record), toSummaries(earlier)), grade -> {
            // the user may have moved on before it finished
            if (sessionId.equals(selectedId)) {
                JsonObject part = new JsonObject();
                part.addProperty("part", "grade");
                part.add("grade", grade);
                sendToBrowser(part.toString());
            }
            return null;
        }).execute(DatabaseTaskPriority.LOW);
    }

    private String buildTablePayload(List<HandRecord2> list, boolean includeMaster) {
        // The controls and columns need a concrete type, so an unchosen type is shown as ring
        // games.
        TableType type = tableType == null ? TableType.RING_GAMES : tableType;
        JsonObject payload = new JsonObject();
        payload.addProperty("part", "table");
        payload.addProperty("title", getTitle());
        payload.addProperty("hands", true);
        payload.add("columns", HandsTableJson.buildColumns(type, true));
        payload.add("rows", HandsTableJson.buildRows(list));
        payload.add("menu", HandsPageActions.buildActionLabels());
        payload.add("sort", HandsTableJson.defaultSort());
        payload.add("totals", new JsonObject());
        // The empty message tells the case of no sessions apart from a selected session with no
        // hands of this type.
        payload.addProperty("empty", Translations.get(selectedId == null
                ? "home.history.empty" : "webscreen.empty.hands"));
        payload.add("controls", buildControls(type));
        // Only the reply to the ready message sets includeMaster; the other callers send the
        // master part on its own or leave it unchanged.
        if (includeMaster) {
            payload.add("master", buildMasterPayload());
        }
        payload.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return payload.toString();
    }

    // the per-session table, its totals, the build notice and the chart
    private JsonObject buildMasterPayload() {
        JsonObject payload = new JsonObject();
        payload.addProperty("part", "master");
        payload.add("columns", TableJson.toColumnsWithMeter(sessions, COLUMN_TYPES, MASTER_COLUMN_COUNT));
        // Row keys are session ids as text; the page returns one as the key of a group message,
        // and parseSessionId turns it back into an id.
        payload.add("rows", TableJson.toRows(sessions, COLUMN_TYPES, value -> String.valueOf(sessions.getSessionIdAt(value))));
        payload.add("totals", TableJson.toRowObject(sessions, COLUMN_TYPES, sessions::getTotal));
        payload.add("notice", buildNotice());
        // The same column index drives both the chart and the outlier search, so the marked
        // outliers match the charted figure.
        int pickColumn = chartColumnCount();
        payload.add("chart", ChartJson2.columnJson(sessions, COLUMN_TYPES,
                pickColumn, "bars", true, SessionOutliers.findOutliers(sessions.sessions, sessions, COLUMN_TYPES, pickColumn, value -> String.valueOf(sessions.getSessionIdAt(value)))));
        return payload;
    }

    // only stores the progress of a session build
    void setBuildProgress(long unassigned, int done, int total) {
        unassignedCount = unassigned;
        buildProgress = done;
        buildTotal = total;
    }

    private static int countUnassignedHands() {
        return SessionDatabase.countUnassignedHands();
    }

    JsonObject buildNotice() {
        JsonObject notice = new JsonObject();
        // The three cases are exclusive, and a running build takes precedence over the unassigned
        // count. Example: 3 of 12 items done gives the text for 3 of 12 and a progress of 0.25.
        if (buildTotal > 0) {
            notice.addProperty("text", Translations.get("sessionhistory.building",
                    NumberFormats.getIntegerDashFormat().format(buildProgress),
                    NumberFormats.getIntegerDashFormat().format(buildTotal)));
            notice.addProperty("progress", (double) buildProgress / buildTotal);
        } else if (unassignedCount > 0) {
            notice.addProperty("text", Translations.get("sessionhistory.unassigned",
                    NumberFormats.getIntegerDashFormat().format(unassignedCount)));
            notice.addProperty("detail", Translations.get("sessionhistory.unassigned.detail",
                    countUnassignedHands()));
            // The action label makes the notice clickable; the page answers with a notice message,
            // which starts startBuild.
            notice.addProperty("action", Translations.get("sessionhistory.build"));
        } else {
            // An empty text rather than a missing notice, so the page clears any earlier notice.
            notice.addProperty("text", "");
        }
        return notice;
    }

    private void sendNotice() {
        JsonObject part = new JsonObject();
        // A bare notice part, sent while a build runs so the progress shows without rebuilding the
        // whole master table.
        part.add("notice", buildNotice());
        sendToBrowser(part.toString());
    }

    // builds sessions from the hands that are in no session
    void startBuild() {
        // A nonzero buildTotal or a pending group search marks a running build, so a second click
        // on the notice cannot start a parallel build over the same hands.
        if (buildTotal > 0 || buildSearching) {
            return; // already running
        }
        // Set before the search task is queued, so the guard above already holds while the search
        // runs.
        buildSearching = true;
        // The count is read on the calling thread and passed into the search task.
        int unassigned = countUnassignedHands();
        FutureTask<List<SessionDatabase.HandRecord>> ftask = new FutureTask<>(() -> SessionDatabase.findUnassignedGroups(unassigned));
        new DatabaseQueryRunner<>(ftask, hands -> {
            // Cleared before the empty check, so a search that finds nothing does not block later
            // builds.
            buildSearching = false;
            if (hands.isEmpty()) {
                reloadSessions();
                return null;
            }
            // buildTotal must be set before the first step, so the guard in startBuild and the
            // notice both see a running build.
            buildTotal = hands.size();
            buildProgress = 0;
            sendNotice();
            buildSessionsFrom(hands, 0);
            return null;
        }).execute(DatabaseTaskPriority.LOW);
    }

    private void buildSessionsFrom(List<SessionDatabase.HandRecord> hands, int from) {
        // Each task builds a single session and the callback queues the next one, so the notice
        // advances between items. Example: with 3 groups, the steps run 0 to 1, 1 to 2 and 2 to 3,
        // and the third callback finishes the build.
        int to = Math.min(hands.size(), from + 1); // one at a time
        FutureTask<Integer> ftask = new FutureTask<>(() -> {
            for (SessionDatabase.HandRecord hand : hands.subList(from, to)) {
                SessionDatabase.buildSession(hand);
            }
            // Returns the new position, which the callback stores as progress and uses as the
            // start of the next step.
            return to;
        });
        new DatabaseQueryRunner<>(ftask, done -> {
            buildProgress = done;
            if (done < hands.size()) {
                sendNotice();
                buildSessionsFrom(hands, done);
            } else {
                Log.info("Session History: made " + hands.size() + " sessions from hands in no session");
                // Resetting buildTotal ends the build for startBuild and buildNotice before the
                // reload rebuilds the master table.
                buildTotal = 0;
                reloadSessions();
            }
            return null;
        }).execute(DatabaseTaskPriority.LOW);
    }

    // whether the session is the one being played now
    private static boolean isLiveSession(Integer sessionId) {
        // False for no selection, so edits are still gated by the separate null checks on the
        // selection.
        return sessionId != null && sessionId == SessionManager.getInstance().getSessionId();
    }

    // one button of the control bar
    private static JsonObject buttonPayload(String key, String label, boolean enabled, String tooltip) {
        JsonObject button = new JsonObject();
        button.addProperty("key", key);
        button.addProperty("kind", "button");
        button.addProperty("label", label);
        // The page takes a disabled flag, so it is the inverse of enabled.
        button.addProperty("disabled", !enabled);
        if (tooltip != null) {
            // The title key is left out when there is no tooltip, instead of being sent empty.
            button.addProperty("title", tooltip);
        }
        return button;
    }

    /**
     * The control keys handleMessage sends to performEdit; they must match the cases of its
     * switch.
     */
    static final Set<String> EDIT_ACTIONS = Set.of("rename", "merge", "split", "clear");
    // split takes exactly one row
    static final int SINGLE_SELECTION = 1;

    // the edit buttons, disabled while nothing or the live session is selected
    JsonArray buildEditActions() {
        Integer selected = selectedId;
        boolean live = isLiveSession(selected);
        // Only the buttons that the live session disables carry this tooltip; rename stays enabled
        // and gets none.
        String liveTooltip = live ? Translations.get("sessionhistory.live") : null;

        JsonArray actions = new JsonArray();
        actions.add(buttonPayload("rename", Translations.get("sessionhistory.rename"),
                selected != null, null));
        actions.add(buttonPayload("merge", Translations.get("sessionhistory.merge"),
                selected != null && !live && sessions.nextSessionId(selected) != null, liveTooltip));
        JsonObject split = buttonPayload("split", Translations.get("sessionhistory.split"),
                selected != null && !live, liveTooltip);
        // Tells the page to send the ids of the picked rows with the click; performEdit needs
        // exactly one for a split.
        split.addProperty("withSelection", true);
        actions.add(split);
        actions.add(buttonPayload("clear", Translations.get("sessionhistory.clear"),
                selected != null && !live, liveTooltip));
        return actions;
    }

    // narrows the filter to the selected session
    void applyFilterTo() {
        Integer selected = selectedId;
        FilterState filter = getFilter();
        // Looked up in the current list, so a selection that has vanished does nothing.
        SessionDatabase.SessionRecord session = selected == null ? null : sessions.sessionAt(selected);
        if (filter != null && session != null) {
            // Applies a selection built from this one session to the screen's filter.
            filter.applySelection(FilterBar.sessionSelectionFrom(List.of(session)));
        }
    }

    void runCheckup() {
        Integer selected = selectedId;
        SessionDatabase.SessionRecord session = selected == null ? null : sessions.sessionAt(selected);
        MainWindow context = ContextHolder.getContext();
        if (session != null && context != null) {
            // whether most of the session's hands are tournament hands
            context.showHandTypesMatrixSelection(selected,
                    session.getTournamentHandCount() * 2 > session.getHandCount());
        }
    }

    void setSelectedId(Integer sessionId) {
        selectedId = sessionId;
    }

    SessionTableModel getSessions() {
        return sessions;
    }

    void performEdit(String actionName, List<Integer> selectedIds) {
        Integer selected = selectedId;
        if (selected == null) {
            return;
        }
        // Dialogs are owned by the window that holds this screen's content.
        Window window = SwingUtilities.getWindowAncestor(getContent());
        switch (actionName) {
            case "rename" -> {
                String current = sessions.nameAt(selected);
                Object name = JOptionPane.showInputDialog(window,
                        Translations.get("sessionhistory.rename.prompt"), getTitle(),
                        JOptionPane.PLAIN_MESSAGE, null, null, current == null ? "" : current);
                // A cancelled dialog returns null and nothing changes.
                if (name != null) {
                    runEdit(() -> SessionDatabase.renameSession(selected, name.toString()), selected);
                }
            }
            case "merge" -> {
                // the session listed after this one
                Integer previous = sessions.nextSessionId(selected);
                if (isLiveSession(selected) || previous == null) {
                    return;
                }
                if (MessageDialogs.confirmQuestion(window,
                        Translations.get("sessionhistory.merge.confirm"),
                        Translations.get("sessionhistory.merge.detail"),
                        Translations.get("sessionhistory.merge"), Translations.get("button.cancel"))) {
                    // After merging, the selection moves to the session that was listed after the
                    // old one.
                    runEdit(() -> SessionDatabase.mergeSessions(selected, previous), previous);
                }
            }
            case "split" -> {
                if (isLiveSession(selected)) {
                    return;
                }
                // The hand ids come from the rows picked on the page; anything but one row shows a
                // warning and stops.
                if (selectedIds.size() != SINGLE_SELECTION) {
                    MessageDialogs.showWarning(window,
                            Translations.get("sessionhistory.split.pick"), "",
                            Translations.get("button.ok"));
                    return;
                }
                int handId = selectedIds.get(0);
                // The hand's time is looked up inside the edit task; if it is null nothing is
                // split, but runEdit still reloads.
                runEdit(() -> {
                    Instant from = SessionDatabase.handTime(handId);
                    if (from != null) {
                        SessionDatabase.splitSession(selected, from);
                    }
                }, selected);
            }
            case "clear" -> {
                if (isLiveSession(selected)) {
                    return;
                }
                if (MessageDialogs.confirmQuestion(window,
                        Translations.get("sessionhistory.clear.confirm"),
                        Translations.get("sessionhistory.clear.detail"),
                        Translations.get("sessionhistory.clear"), Translations.get("button.cancel"))) {
                    // Passing null as the next selection makes reloadSessions pick the first
                    // listed session.
                    runEdit(() -> SessionDatabase.clearSession(selected), null);
                }
            }
            default -> Log.info("Session History was asked for an edit it does not know: " + actionName);
        }
    }

    // runs an edit off the Swing thread, then selects nextSelected and reloads
    private void runEdit(Runnable edit, Integer nextSelected) {
        // The Runnable is wrapped as a FutureTask so that it runs through DatabaseQueryRunner like
        // the queries.
        FutureTask<Void> ftask = new FutureTask<>(() -> {
            edit.run();
            return null;
        });
        new DatabaseQueryRunner<>(ftask, done -> {
            // The type is cleared along with the new selection, and reloadSessions keeps the
            // selection only if it is still listed.
            selectedId = nextSelected;
            tableType = null;
            reloadSessions();
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
    }

    /**
     * Returns a column index, not a count: the one the user picked, or the default from the
     * overall hand mix (9 or 8).
     */
    int chartColumnCount() {
        Integer chart = chartColumns;
        return chart != null ? chart : (sessions.isOverallWinning() ? EXTENDED_COLUMN_COUNT : BASE_COLUMN_COUNT);
    }

    private JsonArray buildControls(TableType type) {
        // The order here is the order of the control bar: game switch, chart picker, filter and
        // checkup buttons, then the edit buttons.
        JsonArray controls = buildSegmentedControl(type);
        controls.add(ChartJson2.selectJson(sessions, COLUMN_TYPES, chartColumnCount()));
        controls.add(buttonPayload(FILTER_TO_KEY, Translations.get("sessionhistory.filterto"),
                selectedId != null, null));
        controls.add(buttonPayload(CHECKUP_KEY, Translations.get("sessionhistory.checkup"),
                selectedId != null, Translations.get("sessionhistory.checkup.title")));
        controls.addAll(buildEditActions());
        return controls;
    }

    static final String FILTER_TO_KEY = "filterTo";
    static final String CHECKUP_KEY = "checkup";

    private static JsonArray buildSegmentedControl(TableType type) {
        JsonObject control = new JsonObject();
        control.addProperty("key", "game");
        control.addProperty("kind", "segmented");
        control.addProperty("value", type.name());
        JsonArray options = new JsonArray();
        // Only these two types are offered, and the value sent back is the enum name that the game
        // control handler compares against.
        for (TableType candidate : new TableType[] {TableType.RING_GAMES, TableType.TOURNAMENTS}) {
            JsonObject option = new JsonObject();
            option.addProperty("value", candidate.name());
            option.addProperty("label", candidate.toString());
            options.add(option);
        }
        control.add("options", options);
        JsonArray controls = new JsonArray();
        controls.add(control);
        return controls;
    }

    @Override
    protected String handleMessage(String message) {
        try {
            // A malformed message, a missing object or a non-text field throws a RuntimeException,
            // which the catch below logs before returning null.
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            String type = request.has("type") ? request.get("type").getAsString() : "";
            String key = request.has("key") ? request.get("key").getAsString() : null;
            return switch (type) {
                case "ready" -> {
                    // Before the first load it answers pending and starts a reload; the parts
                    // arrive later through sendToBrowser.
                    if (rows == null) {
                        SwingUtilities.invokeLater(this::reloadSessions);
                        yield "{\"status\":\"pending\"}";
                    }
                    yield buildTablePayload(rows, true);
                }
                case "control" -> {
                    // Each known key returns at once; the work is queued on the Swing thread with
                    // invokeLater.
                    if (FILTER_TO_KEY.equals(key)) {
                        SwingUtilities.invokeLater(this::applyFilterTo);
                        yield "{\"status\":\"ok\"}";
                    }
                    if (CHECKUP_KEY.equals(key)) {
                        SwingUtilities.invokeLater(this::runCheckup);
                        yield "{\"status\":\"ok\"}";
                    }
                    if (EDIT_ACTIONS.contains(key)) {
                        // the ids of the rows picked on the page
                        List<Integer> selectedIds = new ArrayList<>();
                        if (request.has("ids")) {
                            request.get("ids").getAsJsonArray()
                                    .forEach(each -> selectedIds.add(each.getAsInt()));
                        }
                        SwingUtilities.invokeLater(() -> performEdit(key, selectedIds));
                        yield "{\"status\":\"ok\"}";
                    }
                    // A missing value is read as blank, which the game handler treats as ring
                    // games.
                    String value = request.has("value") ? request.get("value").getAsString() : "";
                    if ("chart".equals(key)) {
                        SwingUtilities.invokeLater(() -> {
                            // The new index is worked out from the picked value and the current
                            // column, then only the master part is resent.
                            chartColumns = ChartJson2.parseColumnIndex(value, COLUMN_TYPES, chartColumnCount());
                            sendToBrowser(buildMasterPayload().toString());
                        });
                        yield "{\"status\":\"ok\"}";
                    }
                    // Any key not handled above, other than game, is answered as unknown and
                    // changes nothing.
                    if (!"game".equals(key)) {
                        yield "{\"status\":\"unknown\"}";
                    }
                    SwingUtilities.invokeLater(() -> {
                        // Any value other than the tournaments name selects ring games, then the
                        // selected session's hands are reloaded.
                        tableType = TableType.TOURNAMENTS.name().equals(value) ? TableType.TOURNAMENTS : TableType.RING_GAMES;
                        loadSelectedSession();
                    });
                    yield "{\"status\":\"ok\"}";
                }
                case "group" -> {
                    // select the session with this key, if it is still listed
                    Integer sessionId = parseSessionId(key);
                    SwingUtilities.invokeLater(() -> {
                        // The check runs on the Swing thread against the list as it is then, so a
                        // session removed in the meantime is ignored.
                        if (sessionId != null && sessions.indexOfId(sessionId) >= 0) {
                            selectedId = sessionId;
                            tableType = null;
                            loadSelectedSession();
                        }
                    });
                    yield "{\"status\":\"ok\"}";
                }
                case "notice" -> {
                    SwingUtilities.invokeLater(this::startBuild);
                    yield "{\"status\":\"ok\"}";
                }
                default -> {
                    // Other message types go to the shared hands page actions; a null answer from
                    // them means the type is unknown.
                    String shared = HandsPageActions.handleAction(type, request, callbacks);
                    yield shared != null ? shared : "{\"status\":\"unknown\"}";
                }
            };
        } catch (RuntimeException e) {
            Log.error("Bad request from the session history page: " + message, e);
            return null;
        }
    }

    // the key as a session id, or null if it is not a number
    private static Integer parseSessionId(String key) {
        try {
            // A null key gives null without parsing.
            return key == null ? null : Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private final HandsPageActions.HandsPageHost callbacks =
            new HandsPageActions.HandsPageHost() {

        @Override
        public List<HandRecord2> getHands() {
            // Before the first load this gives an empty list, so the shared actions never see
            // null.
            return rows == null ? List.of() : rows;
        }

        @Override
        public void refresh() {
            // Resends the hands table without the master part.
            sendToBrowser(buildTablePayload(getHands(), false));
        }

        @Override
        public Window getWindow() {
            return SwingUtilities.getWindowAncestor(getContent());
        }
    };

    /**
     * Session list behind the master table, indexed by row for the table helpers and looked up by
     * session id for selection and edits.
     */
    static final class SessionTableModel extends AbstractTableModel {

        // a copy, which is never changed once it is given over
        private volatile List<SessionDatabase.SessionRecord> sessions = List.of();

        void setSessions(List<SessionDatabase.SessionRecord> list) {
            // List.copyOf makes an unmodifiable copy, so later changes by the caller do not reach
            // the table; it throws if the list or an element is null.
            sessions = List.copyOf(list);
        }

        int getSessionIdAt(int row) {
            return sessions.get(row).getId();
        }

        Integer nextSessionId(int id) {
            int index = indexOfId(id);
            // Null when the id is not listed or belongs to the last listed session.
            return index >= 0 && index + 1 < sessions.size() ? sessions.get(index + 1).getId() : null;
        }

        SessionDatabase.SessionRecord sessionAt(int id) {
            int index = indexOfId(id);
            return index < 0 ? null : sessions.get(index);
        }

        String nameAt(int id) {
            int index = indexOfId(id);
            return index < 0 ? null : sessions.get(index).getName();
        }

        /**
         * Linear search by id; -1 means not listed, and the callers treat that as no session.
         */
        int indexOfId(int id) {
            for (int i = 0; i < sessions.size(); i++) {
                if (sessions.get(i).getId() == id) {
                    return i;
                }
            }
            return -1;
        }

        // whether more than half of all the hands are tournament hands
        boolean isOverallWinning() {
            // Compares summed hand counts, not sessions. Example: 600 tournament hands of 1000
            // gives 1200 > 1000, true.
            return sessions.stream().mapToLong(SessionDatabase.SessionRecord::getTournamentHandCount).sum() * 2
                    > sessions.stream().mapToLong(SessionDatabase.SessionRecord::getHandCount).sum();
        }

        // whether that session has more tournament hands than other hands
        boolean isWinningSession(int id) {
            int index = indexOfId(id);
            if (index < 0) {
                return false;
            }
            SessionDatabase.SessionRecord session = sessions.get(index);
            // Ties go to ring games: 25 tournament hands of 50 gives 25 > 25, false.
            return session.getTournamentHandCount() > session.getHandCount() - session.getTournamentHandCount();
        }

        @Override
        public int getRowCount() {
            return sessions.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMN_TYPES.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            // Read on each call, so a change of the currency preference shows on the next rebuild.
            String currency = Preferences.getString(UserDefaults.CURRENCY_SYMBOL);
            return switch (columnIndex) {
                case 0 -> Translations.get("sessionhistory.date");
                case 1 -> Translations.get("sessionhistory.name");
                case 2 -> Translations.get("sessionhistory.played");
                case 3 -> Translations.get("sessionhistory.length");
                case 4 -> Translations.get("summarytable.handcount");
                case 5 -> Translations.get("sessionoverview.tournamentsplayed");
                // Falls back to a dollar sign when no currency symbol is set.
                case 6 -> Translations.get("summarytable.dollarswon", currency != null ? currency : "$");
                case 7 -> SessionOverviewPage.replaceCurrencySymbol(
                        Translations.get("sessionoverview.dollarswonperhour"), currency);
                case 8 -> Translations.get("summarytable.avgwinbb100hands");
                case 9 -> Translations.get("summary.tournamentbyday.roi");
                case 10 -> Translations.get("home.checkin.sleep");
                case 11 -> Translations.get("home.checkin.mood");
                case 12 -> Translations.get("home.checkin.goal");
                // The default branch covers column 13, the last of COLUMN_TYPES.
                default -> Translations.get("home.checkin.location");
            };
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            SessionDatabase.SessionRecord r = sessions.get(rowIndex);
            Map<String, String> vitals = r.getCheckin();
            return switch (columnIndex) {
                // Uses the start time when there is one, otherwise the record's date, and stays
                // null when both are missing.
                case 0 -> startTime(r) == null ? null : new DateTime(startTime(r).getTime());
                case 1 -> r.getName() == null ? "" : r.getName();
                case 2 -> formatTimeRange(r);
                case 3 -> duration(r);
                case 4 -> r.getHandCount();
                case 5 -> r.getTournamentCount();
                case 6 -> r.getDollarsWon();
                case 7 -> hourlyRate(r);
                case 8 -> r.getBbPer100();
                case 9 -> r.getRoi();
                // Sleep goes through formatCheckinRating; the other check-in fields are shown as
                // given, blank when absent.
                case 10 -> formatCheckinRating(vitals.get("sleep"));
                case 11 -> vitals.getOrDefault("mood", "");
                case 12 -> vitals.getOrDefault("goal", "");
                default -> vitals.getOrDefault("location", "");
            };
        }

        Object getTotal(int columnIndex) {
            // An empty list has no totals row at all.
            if (sessions.isEmpty()) {
                return null;
            }
            return switch (columnIndex) {
                case 4 -> sessions.stream().mapToLong(SessionDatabase.SessionRecord::getHandCount).sum();
                case 5 -> sessions.stream().mapToLong(SessionDatabase.SessionRecord::getTournamentCount).sum();
                case 6 -> sessions.stream().mapToLong(SessionDatabase.SessionRecord::getDollarsWon).sum();
                // rates from the summed figures, not an average of the sessions' rates
                case 8 -> sumTotals().getBbPer100();
                case 9 -> sumTotals().getRoi();
                // Date, name, time range, length, hourly rate and check-in columns have no total.
                default -> null;
            };
        }

        // the figures that are sums, for the rates to be computed from
        private SessionDatabase.SessionRecord sumTotals() {
            // Counts are summed as longs and big blinds as a double, across every listed session.
            long hands = 0;
            long tournamentHands = 0;
            long tournamentProfit = 0;
            long tournamentCost = 0;
            double bigBlindsWon = 0;
            for (SessionDatabase.SessionRecord session : sessions) {
                hands += session.getHandCount();
                tournamentHands += session.getTournamentHandCount();
                bigBlindsWon += session.getBigBlindsWon();
                tournamentProfit += session.getTournamentProfit();
                tournamentCost += session.getTournamentCost();
            }
            // Builds a record with id 0 from the summed figures, only so that its bb/100 and ROI
            // getters can be read.
            return new SessionDatabase.SessionRecord(0, null, null, null, hands, tournamentHands,
                    0, 0, Map.of(), null, bigBlindsWon, tournamentProfit, tournamentCost);
        }

        private static Date startTime(SessionDatabase.SessionRecord r) {
            return r.getStart() != null ? r.getStart() : r.getDate();
        }

        private static String formatTimeRange(SessionDatabase.SessionRecord r) {
            if (r.getStart() == null || r.getEnd() == null) {
                return "";
            }
            DateTimeFormatter shortTime = DateTimeFormat.shortTime().withLocale(Locale.getDefault());
            // The live session's end is shown as the translated word for now instead of its last
            // hand's time.
            String end = r.getId() == SessionManager.getInstance().getSessionId()
                    ? Translations.get("home.history.now") : new DateTime(r.getEnd().getTime()).toString(shortTime);
            return new DateTime(r.getStart().getTime()).toString(shortTime) + " \u2013 " + end;
        }

        private static Duration duration(SessionDatabase.SessionRecord r) {
            // Without both ends the length is zero, and hourlyRate then yields null.
            if (r.getStart() == null || r.getEnd() == null) {
                return Duration.ZERO;
            }
            // The end is clamped to the start, so an end before the start gives zero length
            // instead of a negative one.
            return new Duration(r.getStart().getTime(), Math.max(r.getStart().getTime(), r.getEnd().getTime()));
        }

        private static Long hourlyRate(SessionDatabase.SessionRecord r) {
            long minutes = duration(r).getStandardMinutes();
            // Sessions under one minute have no rate, which also keeps the division away from
            // zero. Example: 150 won over 90 minutes gives 150 * 60 / 90 = 100.
            return minutes < 1 ? null : Math.round(r.getDollarsWon() * 60.0 / minutes);
        }

        static String formatCheckinRating(String value) {
            // Missing or blank ratings show as blank.
            if (value == null || value.isEmpty()) {
                return "";
            }
            // The values 5 and 9 get open-ended labels; every other value is shown as it is.
            return switch (value) {
                case "5" -> "\u22645";
                case "9" -> "9+";
                default -> value;
            };
        }

    }

}
