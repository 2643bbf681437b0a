/*
 * Serves the Insights browser page: it gathers four statistic queries, builds a ranked findings
 * report from them, and sends it to the browser as JSON. The user's working-on list is stored in
 * preferences, and browser requests add to it or remove from it on the Swing event thread. After
 * each report the list is sent straight away without progress. Once a snapshot has been computed
 * for each distinct start date, the report is sent a second time, now with progress words for each
 * item. The static JSON builders do not depend on page state, so they can be called directly.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.customformulas.PositionSummaryQuery;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandRowEvent;
import com.ixmemex.evlador.event.HandsUpdatedEvent;
import com.ixmemex.evlador.filter.DaySpanFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.HandTypeCategoryFilter;
import com.ixmemex.evlador.model.HandStatistics;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.statistics.HandTypeCategory;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DateFormatter2;
import com.ixmemex.evlador.util.NumberFormats;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evlador.parser.model.TableType;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.joda.time.format.DateTimeFormat;

/**
 * The Insights browser page. It renders the ranked findings with their
 * evidence grade, and owns the user's persisted working-on list, which
 * it grades against historical snapshots of the same analysis.
 */
public class InsightsPage extends LeakDetectorPage {

    /**
     * Cap on the working-on list; workOn refuses a sixth item and the payload's canWork flag turns
     * false once five are held.
     */
    static final int MAX_WORKING = 5;
    public static final String INSIGHTS_ID = "insights";

    /**
     * Written by the findings callback and read by workOn on the Swing event thread; volatile lets
     * the event thread see the most recent report, and it is null until a first report has been
     * built.
     */
    private volatile Findings.Report latestFindings;

    public InsightsPage() {
        super(INSIGHTS_ID, Translations.get("insights.title"));
    }

    @Override
    protected AbstractTabPanel createSwingScreen() {
        return null;
    }

    @Override
    protected String getDescription() {
        return Translations.get("insights.description");
    }

    @Override
    protected void addExtraProperties(JsonObject properties) {
        properties.addProperty("insights", true);
        properties.addProperty("detectorsLabel", Translations.get("insights.detectors"));
        properties.addProperty("unpricedLabel", Translations.get("insights.unpriced"));
        properties.addProperty("seeHands", Translations.get("finding.seehands"));
    }

    @Override
    protected String handleUnknownRequest(String action, JsonObject body) {
        // Working-on changes are applied on the event thread, then the
        // page state is pushed again.
        if (("workOn".equals(action) || "stopWork".equals(action)) && body.has("id")) {
            var id = body.get("id").getAsString();
            // The list is changed and rescan is called inside one queued task, so the page is
            // rescanned only after the change has been saved.
            SwingUtilities.invokeLater(() -> {
                if ("workOn".equals(action)) {
                    workOn(id);
                } else {
                    stopWork(id);
                }
                rescan();
            });
            return "{\"status\":\"ok\"}";
        }
        if ("hands".equals(action) && body.has("row")) {
            // Opens the hand list for the clicked statistic row
            var tableType = body.has("tableType")
                    ? body.get("tableType").getAsString() : "";
            // A missing tableType is treated as the empty string, which maps to the ring-game
            // screen.
            var screenId = positionSummaryScreenId(tableType);
            var bus = AppEventBus.getInstance();
            // The row event is posted before the hands-updated event, so listeners know which row
            // is selected by the time they reload.
            bus.post(new HandRowEvent(screenId, body.get("row").getAsString()));
            bus.post(new HandsUpdatedEvent(screenId));
            return "{\"status\":\"ok\"}";
        }
        return null;
    }

    /** The position summary status id for the row's table type. */
    static String positionSummaryScreenId(String tableType) {
        return "tournaments".equals(tableType)
                ? "tournamentPositionSummary"
                : "ringGamePositionSummary";
    }

    @Override
    protected void loadFindings(FilterSet filterSet, TableType tableType) {
        // The findings are built once all four inputs have arrived
        var summaries = new AtomicReference<List>();
        var pairs = new AtomicReference<List>();
        var playerAgg = new AtomicReference<HandStatistics>();
        var tableAgg = new AtomicReference<HandStatistics>();
        // Callbacks that arrive while any slot is still empty return early; the callback that
        // fills the last slot builds and publishes the report.
        Runnable tryFinish = () -> {
            if (summaries.get() == null || pairs.get() == null
                    || playerAgg.get() == null || tableAgg.get() == null) {
                return;
            }
            var findings = Findings.analyze(
                    summaries.get(), pairs.get(),
                    playerAgg.get(), tableAgg.get());
            // The findings are stored for this table type before latestFindings is set and the
            // result is sent.
            PreflopFindings.store(tableType, findings.findings());
            latestFindings = findings;
            // The working-on list is sent at once; its progress follows
            // when the historical snapshots are computed
            var working = loadWorkingList();
            // The first send passes null history, so the working cards show only id and title
            // until the snapshots arrive.
            sendResult(toJsonWithWork(findings, working, null));
            if (!working.isEmpty()) {
                // The snapshot task is started only when the list has items, and it captures the
                // same report and list, so the second send matches the first.
                runAsync(computeHistoricalFindings(filterSet, tableType, working),
                        historical -> sendResult(
                                toJsonWithWork(findings, working, historical)));
            }
        };
        runAsync(PositionSummaryQuery.loadPositionSummaries(filterSet, tableType, null), result -> {
            summaries.set(result);
            tryFinish.run();
        });
        // Second input: the same summaries limited to pocket-pair hands.
        runAsync(AnalysisRepository.loadSummaries(
                                filterSet.with(new HandTypeCategoryFilter(
                                        HandTypeCategory.POCKET_PAIRS)),
                        tableType, null),
                result -> {
                    pairs.set(result);
                    tryFinish.run();
                });
        runAsync(TableStatsService.getInstance().loadPlayerStats(filterSet, tableType), result -> {
            playerAgg.set(result);
            tryFinish.run();
        });
        // Fourth input: player statistics under the blind-steal criteria that BlindStealLeakPage
        // derives from the current filters.
        runAsync(TableStatsService.getInstance().loadPlayerStats(
                        filterSet.with(BlindStealLeakPage.criteriaFor(filterSet)),
                        tableType),
                result -> {
                    tableAgg.set(result);
                    tryFinish.run();
                });
    }

    /**
     * The browser text carries the number of findings in "broken". "notJudged" stays empty unless
     * some statistics were not judged, and the minimum sample is formatted as an integer.
     */
    static JsonObject findingsToJson(Findings.Report findings) {
        var ranked = new JsonArray();
        for (var finding : findings.findings()) {
            ranked.add(findingToJson(finding));
        }
        var c = new JsonObject();
        c.add("ranked", ranked);
        c.addProperty("broken", Translations.get("insights.broken",
                findings.findings().size()));
        c.addProperty("none", Translations.get("insights.none"));
        c.addProperty("notJudged", findings.notJudgedCount() == 0 ? ""
                : Translations.get("insights.notjudged",
                        findings.notJudgedCount(), NumberFormats.integerFormat().format(
                                Findings.MIN_SAMPLE)));
        return c;
    }

    /**
     * Flattens one finding into a browser card: its values, its detector label, its help
     * reference, and an evidence grade with its hints.
     */
    static JsonObject findingToJson(Findings.Finding f) {
        var o = new JsonObject();
        o.addProperty("id", f.id());
        o.addProperty("stat", f.statistic().name());
        o.addProperty("title", f.title());
        o.addProperty("rule", f.rule());
        o.addProperty("you", f.you());
        o.addProperty("sample", f.sample());
        o.addProperty("cost", f.cost());
        // costShort carries the unit; costValue is the bare number
        o.addProperty("costed", f.costKind() == Findings.Cost.MEASURED);
        o.addProperty("costValue", f.costValue());
        // The value is prefixed with a Unicode minus sign, so a costValue of 2.5 reads as minus
        // 2.5 bb/100, with the digits as the decimal format prints them.
        o.addProperty("costShort", "\u2212"
                + NumberFormats.decimalFormat().format(f.costValue()) + " bb/100");
        // Both values are added only when both exist and are finite, so the browser never receives
        // one value without the other, or NaN or infinity.
        if (f.youValue() != null && f.ruleValue() != null
                && Double.isFinite(f.youValue())
                && Double.isFinite(f.ruleValue())) {
            o.addProperty("youValue", f.youValue());
            o.addProperty("ruleValue", f.ruleValue());
        }
        // The statistic's own row, used to open its hands
        if (f.row() != null) {
            o.addProperty("row", f.row());
        }
        o.addProperty("detector", f.detector());
        o.addProperty("detectorLabel", labelFor(f.detector()));
        StatisticsReferenceJson.addHelp(o,
                StatisticsReferenceJson.referenceFor(f.statistic()));
        // The evidence grade of the finding against its own sample
        var grade = LeakGrade.grade(f);
        o.addProperty("grade", grade.name());
        o.addProperty("gradeLabel",
                Translations.get("insights.grade." + grade.name().toLowerCase(java.util.Locale.ROOT)));
        // A hands-to-confirm count is requested only for POSSIBLE grades; any other grade, or a
        // count of zero or less, leaves out toConfirm.
        long needed = grade == LeakGrade.Grade.POSSIBLE
                ? LeakGrade.handsToConfirm(f) : 0L;
        if (needed > 0) {
            o.addProperty("toConfirm", Translations.get(
                    "insights.toconfirm", NumberFormats.formatCount(needed)));
        }
        // A null range omits costRange; otherwise its first and second entries fill the translated
        // text in that order.
        var range = LeakGrade.costRange(f);
        if (range != null) {
            o.addProperty("costRange", Translations.get("insights.costrange",
                    NumberFormats.decimalFormat().format(range[0]),
                    NumberFormats.decimalFormat().format(range[1])));
        }
        return o;
    }

    // ─── The working-on list ────────────────────────────────

    /** Loads the persisted working-on list. */
    private static List<LeakGrade.WorkingItem> loadWorkingList() {
        // Parses the preference string; LeakGrade decides the result for an empty or unset
        // preference.
        return LeakGrade.parseWorkingList(
                Preferences.getString(UserDefaults.INSIGHTS_WORKING_ON));
    }

    private static void saveWorkingList(List<LeakGrade.WorkingItem> list) {
        Preferences.setString(UserDefaults.INSIGHTS_WORKING_ON,
                LeakGrade.formatWorkingList(list));
    }

    /** Adds a displayed finding to the working-on list, unless the list
     *  is full or already holds it. */
    private void workOn(String findingId) {
        // The report is read once, so a report published at the same moment cannot change between
        // the check and the loop.
        var findings = latestFindings;
        var list = new ArrayList<>(loadWorkingList());
        // Nothing changes when no report exists yet, when five items are already held, or when the
        // id is already listed.
        if (findings == null || list.size() >= MAX_WORKING
                || list.stream().anyMatch(
                        item -> item.id().equals(findingId))) {
            return;
        }
        for (var f : findings.findings()) {
            if (f.id().equals(findingId)) {
                // The item records today's epoch day as its start date along with the current
                // values; a missing you or rule value is stored as 0.0.
                list.add(new LeakGrade.WorkingItem(findingId, f.title(),
                                LocalDate.now().toEpochDay(),
                                f.youValue() == null ? 0.0 : f.youValue(),
                                f.ruleValue() == null ? 0.0 : f.ruleValue(),
                        f.direction()));
                saveWorkingList(list);
                // An id that is not among the latest findings falls through the loop and saves
                // nothing.
                return;
            }
        }
    }

    /** Removes an item from the working-on list. */
    private void stopWork(String itemId) {
        var list = new ArrayList<>(loadWorkingList());
        // The preference is rewritten only when an item was actually removed.
        if (list.removeIf(item -> item.id().equals(itemId))) {
            saveWorkingList(list);
        }
    }

    /**
     * One historical snapshot per distinct start date in the list: the
     * same findings analysis over the hands from that date until today.
     */
    private static FutureTask<java.util.Map<Long, Findings.Report>>
            computeHistoricalFindings(
                    FilterSet filterSet, TableType tableType,
                    List<LeakGrade.WorkingItem> working) {
        // Each query is run synchronously with run() and then read with get() inside this single
        // task, so the snapshots are built one after another on whichever thread runs the task.
        return new FutureTask<>(() -> {
            var out = new java.util.HashMap<Long, Findings.Report>();
            var today = org.joda.time.LocalDate.now();
            for (var item : working) {
                // Items that share a start date reuse one snapshot; three items started on the
                // same day cost one analysis, not three.
                if (out.containsKey(item.epochDay())) {
                    continue;
                }
                var date = LocalDate.ofEpochDay(item.epochDay());
                // The window runs from the item's start date to today. The java.time date is
                // rebuilt as a Joda date from year, month and day so that DateFormatter2 can
                // convert it.
                var windowed = filterSet.with(new DaySpanFilter(
                        DateFormatter2.toDate(new org.joda.time.LocalDate(
                                date.getYear(), date.getMonthValue(),
                                date.getDayOfMonth())),
                        DateFormatter2.toDate(today)));
                var summaries = PositionSummaryQuery.loadPositionSummaries(windowed, tableType, null);
                summaries.run();
                var pairs = AnalysisRepository.loadSummaries(
                                windowed.with(
                                        new HandTypeCategoryFilter(
                                                HandTypeCategory.POCKET_PAIRS)),
                                tableType, null);
                pairs.run();
                var playerAgg = TableStatsService.getInstance().loadPlayerStats(windowed,
                        tableType);
                playerAgg.run();
                var tableAgg = TableStatsService.getInstance().loadPlayerStats(
                                windowed.with(BlindStealLeakPage.criteriaFor(windowed)),
                                tableType);
                tableAgg.run();
                // The snapshot is keyed by epoch day, which is the same key toJsonWithWork uses to
                // look it up.
                out.put(item.epochDay(), Findings.analyze(
                        summaries.get(), pairs.get(),
                        playerAgg.get(), tableAgg.get()));
            }
            return out;
        });
    }

    /**
     * The findings plus the working-on list: ranked findings are marked
     * when they are being worked on, and each working item gets its
     * progress words once its historical snapshot is known.
     */
    static JsonObject toJsonWithWork(Findings.Report findings, List<LeakGrade.WorkingItem> working,
            Map<Long, Findings.Report> historical) {
        // Every ranked card gets a working flag that is true when its id appears in the list.
        var c = findingsToJson(findings);
        var ids = new java.util.HashSet<String>();
        working.forEach(item -> ids.add(item.id()));
        c.getAsJsonArray("ranked").forEach(el ->
                el.getAsJsonObject().addProperty("working",
                        ids.contains(el.getAsJsonObject()
                                .get("id").getAsString())));
        var workingJson = new JsonArray();
        for (var item : working) {
            var card = new JsonObject();
            card.addProperty("id", item.id());
            card.addProperty("title", item.title());
            // With null history, or no snapshot for the item's start date, the card has only id
            // and title.
            var snapshot = historical == null ? null
                    : historical.get(item.epochDay());
            if (snapshot != null) {
                // The start date is passed to Joda as an ISO string and printed as a medium date
                // for the progress words.
                String when = DateTimeFormat.mediumDate().print(
                        new org.joda.time.LocalDate(LocalDate.ofEpochDay(item.epochDay()).toString()));
                var progress = LeakGrade.progress(item, snapshot);
                card.addProperty("progress", progress.name());
                // When the finding no longer appears in the snapshot, the current-value word is
                // empty while progress is still reported.
                var now = snapshot.findings().stream()
                        .filter(f -> f.id().equals(item.id()))
                        .findFirst().orElse(null);
                var then = Findings.formatValue(item.startValue());
                var nowWord = now != null && now.youValue() != null
                        ? Findings.formatValue(now.youValue()) : "";
                // The translation key comes from the lower-case progress name, and the text is
                // filled with the start date, the starting value and the current value, in that
                // order.
                card.addProperty("words", Translations.get(
                        "insights.progress." + progress.name().toLowerCase(
                                java.util.Locale.ROOT),
                        when, then, nowWord));
            }
            workingJson.add(card);
        }
        c.add("working", workingJson);
        c.addProperty("workLabel", Translations.get("insights.work"));
        c.addProperty("workingLabel", Translations.get("insights.working"));
        c.addProperty("stopLabel", Translations.get("insights.stopwork"));
        c.addProperty("workingTitle", Translations.get("insights.workingtitle"));
        c.addProperty("confirmedLabel", Translations.get("insights.confirmed"));
        c.addProperty("possibleLabel", Translations.get("insights.possible"));
        // The browser uses this flag to offer work-on only while the list holds fewer than five
        // items.
        c.addProperty("canWork", working.size() < MAX_WORKING);
        return c;
    }
}
