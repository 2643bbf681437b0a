/*
 * Serves a web view of the day's tournament schedule. A ready or refresh request may start a
 * background fetch through refreshSchedule and is answered at once with buildPageState's JSON;
 * when the fetch thread finishes, it stores the snapshot and pushes a fresh state on the Swing
 * event thread. The three volatile fields are the state shared between the request path and that
 * thread. buildPageState reads the snapshot once into a local, so one build sees one snapshot, and
 * takes each row's edge columns from buildEdgeProperties, which shares the currency and percent
 * helpers below. Other request types open pages in the browser or hand an access action to
 * SharkScopeBlockActions.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.PageComponent;
import com.ixmemex.evlador.filter.TournamentFilter;
import com.ixmemex.evlador.schedule.EdgeEstimate;
import com.ixmemex.evlador.schedule.ScheduleEntry;
import com.ixmemex.evlador.schedule.ScheduleSource;
import com.ixmemex.evlador.sharkscope.SharkScopeAccess;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Browser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * The "Today's schedule" page: upcoming tournaments with their estimated hourly rate and edge.
 * <p>
 * The schedule is fetched in the background and handed to the page as JSON; the page's own
 * requests (ready, refresh, open, access, names) come back through {@link #handleRequest}.
 */
public final class SchedulePage extends WebPage {

    /**
     * Passed to the superclass as the page id; the same constructor call also supplies the
     * translated title and the HTML resource name.
     */
    public static final String pageId = "todaysSchedule";

    /**
     * Written only by the fetch thread. It is read under the lock in refreshSchedule and without
     * the lock in buildPageState, so volatile makes a new snapshot visible to the event thread.
     */
    private volatile ScheduleSource.Snapshot cachedSchedule; // the last fetch, or null
    /**
     * Set under the lock before the thread starts and cleared by the thread after it stores its
     * result, so a refresh request during a fetch returns at once instead of starting a second
     * thread.
     */
    private volatile boolean loading; // a fetch is running in the background
    /**
     * Compared with the current time in refreshSchedule: a fetch 45 seconds ago blocks even a
     * forced refresh, while one 61 seconds ago lets it through.
     */
    private volatile long lastFetchTime; // when cachedSchedule was fetched

    public SchedulePage() {
        super(pageId, Translations.translate("schedule.title"), "schedule.html");
    }

    /**
     * Returns null instead of a panel; the page's content is delivered as JSON through
     * buildPageState and handleRequest.
     */
    @Override
    protected PageComponent createPanel() {
        return null;
    }

    /**
     * Tournament filters have no effect on this page, matching isFilterable returning false.
     */
    @Override
    public void applyFilter(TournamentFilter filter) {
    }

    @Override
    public boolean isFilterable() {
        return false;
    }

    /**
     * Fetches the schedule in the background, unless a fetch is already running, then pushes the
     * new page state.
     * <p>
     * Without {@code refresh} a fetch only happens when nothing is cached yet. With
     * {@code refresh} it also happens when the cached schedule is at least a minute old.
     */
    private synchronized void refreshSchedule(boolean refresh) {
        // There are three early exits: a fetch is running; the refresh is not forced and something
        // is cached; or something is cached and was fetched less than 60 000 ms ago. With nothing
        // cached only the first exit applies, so the first ready request starts a fetch unless one
        // is already running.
        if (loading || (!refresh && cachedSchedule != null)
                || (cachedSchedule != null && System.currentTimeMillis() - lastFetchTime < 60_000)) {
            return;
        }
        // Set inside the synchronized method before the thread exists, so two concurrent calls
        // cannot both pass the check above.
        loading = true;
        Thread t = new Thread(() -> {
            // The snapshot is stored before loading is cleared. A state built between these steps
            // still reports loading instead of showing a snapshot whose flag is not yet settled.
            cachedSchedule = ScheduleSource.fetch();
            lastFetchTime = System.currentTimeMillis();
            loading = false;
            // The JSON is built on the event thread after loading is false, so the pushed state
            // carries the fetched rows.
            SwingUtilities.invokeLater(() -> pushState(buildPageState()));
        }, "todays-schedule");
        // Daemon, so a fetch still in progress does not keep the JVM from exiting.
        t.setDaemon(true);
        t.start();
    }

    private String buildPageState() {
        JsonObject result = new JsonObject();
        result.addProperty("title", getTitle());
        ScheduleSource.Snapshot snapshot = cachedSchedule;
        String state = (snapshot == null || loading) ? "loading" : snapshot.state().name().toLowerCase(java.util.Locale.ROOT);
        result.addProperty("state", state);

        JsonArray rows = new JsonArray();
        // Edges are available for this schedule: rows without an estimate are then marked as
        // missing the player's name on their network.
        boolean noEdgeSources = snapshot != null && !loading
            && snapshot.noEdgeBlock() == SharkScopeAccess.Block.NONE;
        // A TreeSet keeps each network once and lists them in natural string order.
        java.util.Set<String> noNameNetworks = new java.util.TreeSet<>();
        if (snapshot != null && !loading) {
            // Times are shown in the machine's own time zone.
            DateTimeFormatter timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(java.util.Locale.getDefault());
            // Counts only entries with an hourly rate, so ranks run without gaps over those rows
            // in snapshot order: rates 5, none and -2 get ranks 1, blank and 2.
            int eligibleRank = 0;
            for (ScheduleEntry e : snapshot.entries()) {
                JsonObject row = new JsonObject();
                Double hr = e.hourlyRate(); // null = no estimate; such rows get no rank
                String rank = "";
                if (hr != null) {
                    eligibleRank++;
                    rank = String.valueOf(eligibleRank);
                }
                row.addProperty("rank", rank);
                // A zero epoch means no known start and gives an empty cell; the late-registration
                // end below follows the same rule.
                row.addProperty("start", e.startEpoch() == 0 ? "" :
                    timeFormatter.format(Instant.ofEpochSecond(e.startEpoch()).atZone(ZoneId.systemDefault())));
                row.addProperty("name", e.name());
                row.addProperty("network", e.network());
                row.addProperty("buyIn", formatCurrency(e.buyIn(), e.currency()));
                // A guarantee, field, overlay or entrant count of zero or less is shown blank.
                row.addProperty("guarantee", e.guarantee() > 0 ? formatCurrency(e.guarantee(), e.currency()) : "");
                row.addProperty("field", e.field() > 0 ? String.valueOf(e.field()) : "");
                // withPlusSign adds a plus only for positive values; negatives keep the
                // formatter's own negative form, and zero has no sign.
                row.addProperty("edge", e.edge() == null ? "" : withPlusSign(formatCurrency(e.edge(), e.currency()), e.edge()));
                row.addProperty("hourly", hr == null ? "" : withPlusSign(formatCurrency(hr, e.currency()), hr));
                // Tone is -1, 0 or 1 from the sign of the hourly rate; rows without a rate are
                // neutral.
                row.addProperty("tone", hr == null ? 0 : (int) Math.signum(hr));
                // Duration in hours with one decimal in the default locale: 5400 seconds gives
                // 1.5.
                row.addProperty("hours", e.durationSeconds() > 0 ? String.format(java.util.Locale.getDefault(), "%.1f", e.durationSeconds() / 3600.0) : "");
                row.addProperty("link", e.link());
                // Raw epoch seconds next to the formatted times.
                row.addProperty("startAt", e.startEpoch());
                row.addProperty("lateRegEndAt", e.lateRegEndEpoch());
                row.addProperty("lateRegEnd", e.lateRegEndEpoch() == 0 ? "" :
                    timeFormatter.format(Instant.ofEpochSecond(e.lateRegEndEpoch()).atZone(ZoneId.systemDefault())));
                // Unformatted values for sorting in the page.
                row.addProperty("buyInValue", e.buyIn());
                // A missing rate is stored as JSON null here, while the display field above holds
                // an empty string.
                row.addProperty("hourlyValue", hr);
                // Rounded to a whole number for display, so 47.6 shows as 48, while abilityValue
                // keeps the unrounded number.
                row.addProperty("ability", e.ability() == null ? "" : String.valueOf(Math.round(e.ability())));
                row.addProperty("abilityValue", e.ability());
                row.addProperty("withheld", e.isWithheld());
                // Field ability below the threshold.
                row.addProperty("softer", e.ability() != null && e.abilityThreshold() != null && e.ability() < e.abilityThreshold());
                row.addProperty("ratingValue", e.rating());
                row.addProperty("overlay", e.overlay() > 0 ? formatCurrency(e.overlay(), e.currency()) : "");
                row.addProperty("overlayValue", e.overlay());
                row.addProperty("entrants", e.entrants() > 0 ? String.valueOf(e.entrants()) : "");
                // Sit & Go or multi-table tournament.
                row.addProperty("kind", e.isSng() ? "sng" : "mtt");
                // The edge columns are copied into the row key by key, with the default locale.
                JsonObject edge = buildEdgeProperties(e, noEdgeSources, java.util.Locale.getDefault());
                for (String key : edge.keySet()) {
                    row.add(key, edge.get(key));
                }
                // buildEdgeProperties always sets noName, so this read never finds the key
                // missing.
                if (edge.get("noName").getAsBoolean()) {
                    noNameNetworks.add(e.network());
                }
                rows.add(row);
            }
        }
        result.add("rows", rows);
        JsonArray noNameArray = new JsonArray();
        noNameNetworks.forEach(noNameArray::add);
        result.add("noNameNetworks", noNameArray);
        // Access blocks for the schedule and for the edge estimates; none while loading.
        result.add("access", SharkScopeBlockActions.blockToJson(snapshot == null || loading ? SharkScopeAccess.Block.NONE : snapshot.accessBlock()));
        result.add("noEdge", SharkScopeBlockActions.blockToJson(snapshot == null || loading ? SharkScopeAccess.Block.NONE : snapshot.noEdgeBlock()));

        JsonObject labels = new JsonObject();
        labels.addProperty("intro", Translations.translate("schedule.intro"));
        labels.addProperty("start", Translations.translate("schedule.start"));
        labels.addProperty("name", Translations.translate("schedule.name"));
        labels.addProperty("network", Translations.translate("schedule.network"));
        labels.addProperty("buyin", Translations.translate("schedule.buyin"));
        labels.addProperty("guarantee", Translations.translate("schedule.guarantee"));
        labels.addProperty("field", Translations.translate("schedule.field"));
        labels.addProperty("edge", Translations.translate("schedule.edge"));
        labels.addProperty("hourly", Translations.translate("schedule.hourly"));
        labels.addProperty("hours", Translations.translate("schedule.hours"));
        labels.addProperty("refresh", Translations.translate("schedule.refresh"));
        labels.addProperty("loading", Translations.translate("schedule.loading"));
        labels.addProperty("signedout", Translations.translate("schedule.signedout"));
        labels.addProperty("nonetworks", Translations.translate("schedule.nonetworks"));
        labels.addProperty("failed", Translations.translate("schedule.failed"));
        labels.addProperty("empty", Translations.translate("schedule.empty"));
        labels.addProperty("caveat", Translations.translate("schedule.caveat"));
        labels.addProperty("ability", Translations.translate("schedule.ability"));
        labels.addProperty("overlay", Translations.translate("schedule.overlay"));
        labels.addProperty("entrants", Translations.translate("schedule.entrants"));
        labels.addProperty("open", Translations.translate("schedule.open"));
        labels.addProperty("openTitle", Translations.translate("schedule.open.title"));
        labels.addProperty("sortBy", Translations.translate("schedule.sortby"));
        labels.addProperty("sortForYou", Translations.translate("schedule.sort.foryou"));
        labels.addProperty("sortSoftest", Translations.translate("schedule.sort.softest"));
        labels.addProperty("sortOverlay", Translations.translate("schedule.sort.overlay"));
        labels.addProperty("sortSoonest", Translations.translate("schedule.sort.soonest"));
        labels.addProperty("stakes", Translations.translate("schedule.stakes"));
        labels.addProperty("allStakes", Translations.translate("schedule.stakes.all"));
        labels.addProperty("kinds", Translations.translate("schedule.kinds"));
        labels.addProperty("allKinds", Translations.translate("schedule.kinds.all"));
        labels.addProperty("sitAndGos", Translations.translate("schedule.kinds.sng"));
        labels.addProperty("mtts", Translations.translate("schedule.kinds.mtt"));
        labels.addProperty("allNetworks", Translations.translate("schedule.networks.all"));
        labels.addProperty("lateReg", Translations.translate("schedule.group.latereg"));
        labels.addProperty("withheld", Translations.translate("schedule.withheld"));
        labels.addProperty("withheldTitle", Translations.translate("schedule.withheld.title"));
        labels.addProperty("withheldNote", Translations.translate("schedule.withheld.note"));
        labels.addProperty("lateRegUntil", Translations.translate("schedule.latereg.until"));
        labels.addProperty("withinHour", Translations.translate("schedule.group.hour"));
        labels.addProperty("whenFull", Translations.translate("schedule.group.whenfull"));
        labels.addProperty("withinThree", Translations.translate("schedule.group.three"));
        labels.addProperty("later", Translations.translate("schedule.group.later"));
        labels.addProperty("showMore", Translations.translate("schedule.showmore"));
        labels.addProperty("noEdgeYet", Translations.translate("schedule.noedge"));
        labels.addProperty("noEdgeYetNoField", Translations.translate("schedule.noedge.nofield"));
        labels.addProperty("softerTitle", Translations.translate("schedule.softer.title"));
        labels.addProperty("none", Translations.translate("schedule.filtered.none"));
        labels.addProperty("yourEdge", Translations.translate("schedule.youredge"));
        labels.addProperty("sortEdge", Translations.translate("schedule.youredge"));
        labels.addProperty("noName", Translations.translate("schedule.edge.noname"));
        labels.addProperty("names", Translations.translate("schedule.edge.names"));
        result.add("labels", labels);
        // Read on every build, so a change to night view reaches the page with the next pushed or
        // requested state.
        result.addProperty("nightView", com.ixmemex.evlador.AppSettings.getInstance().isNightView());
        return result.toString();
    }

    /**
     * The edge columns for one schedule row: the formatted edge with its value and tone, a
     * tooltip, and a short reason when no estimate can be shown.
     * <p>
     * {@code noNameCarries} marks rows without any estimate as missing the player's name.
     */
    static JsonObject buildEdgeProperties(ScheduleEntry entry, boolean noNameCarries, java.util.Locale locale) {
        // These defaults give an empty cell, null value, neutral tone and no texts whenever the
        // estimate is neither valid nor has a listed reason.
        JsonObject properties = new JsonObject();
        EdgeEstimate estimate = entry.edgeEstimate();
        String cell = ""; // empty = no data
        Double value = null;
        int tone = 0;
        String tooltip = "";
        String reason = "";
        // Only a valid estimate fills the cell. Its value is rounded to a tenth first, so cell,
        // tone and sort value agree: 2.46 becomes 2.5, shown as +2.5% with tone 1.
        if (estimate != null && estimate.isValid()) {
            value = roundToTenth(estimate.value());
            cell = formatPercent(value, locale);
            tone = (int) Math.signum(value);
            // Tooltip pieces keep a fixed order, and each optional piece appears only when its
            // data is present; the pieces are joined with a middle dot.
            List<String> parts = new ArrayList<>();
            parts.add(Translations.translate("schedule.edge.for", estimate.playerName() == null ? "" : estimate.playerName(), cell));
            if (estimate.rangeLow() != null && estimate.rangeHigh() != null) {
                parts.add(Translations.translate("schedule.edge.range", formatPercent(roundToTenth(estimate.rangeLow()), locale), formatPercent(roundToTenth(estimate.rangeHigh()), locale)));
            }
            if (estimate.margin() != null) {
                parts.add(Translations.translate("schedule.edge.about", withPlusSign(formatCurrency(estimate.margin(), entry.currency(), locale), estimate.margin())));
            }
            if (estimate.games() != null) {
                parts.add(Translations.translate("schedule.edge.games", java.text.NumberFormat.getIntegerInstance(locale).format(estimate.games())));
            }
            // Only these three values build a confidence key; any other confidence string is left
            // out of the tooltip.
            if (estimate.confidence() != null && Set.of("HIGH", "MEDIUM", "LOW").contains(estimate.confidence())) {
                parts.add(Translations.translate("schedule.edge.confidence." + estimate.confidence().toLowerCase(java.util.Locale.ROOT)));
            }
            // Boolean.FALSE.equals treats null as unknown, so only an explicit false adds the
            // no-field note.
            if (Boolean.FALSE.equals(estimate.hasField())) {
                parts.add(Translations.translate("schedule.edge.nofield"));
            }
            tooltip = String.join(" \u00b7 ", parts);
        } else if (estimate != null && noEdgeReasons.contains(estimate.reason())) {
            String key = estimate.reason().toLowerCase(java.util.Locale.ROOT);
            reason = Translations.translate("schedule.edge.short." + key);
            tooltip = Translations.translate("schedule.edge.why." + key);
        }
        // No estimate at all while edges are available: the player's name is unknown here.
        boolean noName = estimate == null && noNameCarries;
        if (noName) {
            tooltip = Translations.translate("schedule.edge.noname");
        }
        properties.addProperty("yourEdge", cell);
        // JSON null when there is no valid estimate, like hourlyValue in the row.
        properties.addProperty("yourEdgeValue", value);
        properties.addProperty("yourEdgeTone", tone);
        properties.addProperty("yourEdgeTitle", tooltip);
        properties.addProperty("yourEdgeWhy", reason);
        properties.addProperty("noName", noName);
        return properties;
    }

    // Reasons for a missing edge that have their own short text and explanation.
    private static final Set<String> noEdgeReasons = Set.of(
        "NO_PROFILE", "STALE", "BEYOND_RECORD", "DIFFERENT_GAME", "NO_STAKE");

    /**
     * Math.round rounds halves up, so 0.25 becomes 0.3 and -0.25 becomes -0.2; any result equal to
     * zero is returned as 0.0.
     */
    private static double roundToTenth(double rate) {
        double rounded = Math.round(rate * 10.0) / 10.0;
        return rounded == 0 ? 0.0 : rounded;
    }

    /**
     * Always one decimal, with a plus for positive values and the locale's own minus for
     * negatives; 3.0 in an English locale gives +3.0%.
     */
    private static String formatPercent(double rate, java.util.Locale locale) {
        java.text.NumberFormat f = java.text.NumberFormat.getNumberInstance(locale);
        f.setMinimumFractionDigits(1);
        f.setMaximumFractionDigits(1);
        return (rate > 0 ? "+" : "") + f.format(rate) + "%";
    }

    private static String withPlusSign(String formatted, double value) {
        return value > 0 ? "+" + formatted : formatted;
    }

    /**
     * Row cells use the machine's default locale; the edge tooltip passes its own locale to the
     * overload below.
     */
    private static String formatCurrency(double amount, String currencyCode) {
        return formatCurrency(amount, currencyCode, java.util.Locale.getDefault());
    }

    private static String formatCurrency(double amount, String currencyCode, java.util.Locale locale) {
        java.text.NumberFormat fmt = java.text.NumberFormat.getCurrencyInstance(locale);
        try {
            // A null or unknown currency code falls back to US dollars instead of failing the
            // whole row.
            fmt.setCurrency(java.util.Currency.getInstance(currencyCode));
        } catch (IllegalArgumentException | NullPointerException e) {
            fmt.setCurrency(java.util.Currency.getInstance("USD"));
        }
        // Whole units for amounts of a thousand or more.
        fmt.setMaximumFractionDigits(Math.abs(amount) >= 1000 ? 0 : 2);
        return fmt.format(amount);
    }

    /**
     * Requests are JSON objects with a type; a missing type falls through to the default and gets
     * status unknown. A body that is not a JSON object is logged with the raw request and answered
     * with null.
     */
    @Override
    protected String handleRequest(String json) {
        try {
            JsonObject message = JsonParser.parseString(json).getAsJsonObject();
            String type = message.has("type") ? message.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    refreshSchedule(false);
                    return buildPageState(); // render whatever we have; the fetch pushes the rest
                case "refresh":
                    // A forced refresh still returns the current state at once; new rows arrive
                    // later by push, and only if the checks in refreshSchedule let a fetch start.
                    refreshSchedule(true);
                    return buildPageState();
                case "open":
                    String link = message.has("link") ? message.get("link").getAsString() : "";
                    // Only links under this SharkScope network-statistics prefix are opened; any
                    // other link is still answered with ok.
                    if (link.startsWith("https://www.sharkscope.com/poker-statistics/networks/")) {
                        // Browser calls run later on the Swing event thread, and the reply does
                        // not wait for them.
                        SwingUtilities.invokeLater(() -> Browser.open(link));
                    }
                    return "{\"status\":\"ok\"}";
                case "access":
                    String action = message.has("action") ? message.get("action").getAsString() : "";
                    // An absent action is passed on as the empty string.
                    SwingUtilities.invokeLater(() -> SharkScopeBlockActions.performAction(action));
                    return "{\"status\":\"ok\"}";
                case "names":
                    SwingUtilities.invokeLater(() -> Browser.open("https://www.sharkscope.com/personal-names"));
                    return "{\"status\":\"ok\"}";
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException e) {
            Log.error("Bad request from the schedule page: " + json, e);
            return null;
        }
    }

    static final String personalNamesUrl = "https://www.sharkscope.com/personal-names";

}
