/*
 * Builds the home page's whole state as one JSON object, sends it to an embedded web page, and
 * answers the page's JSON messages. Several sources feed the state: SessionView callbacks (clock
 * and totals), database reads started by applyFilter (hand counts, recent sessions and check-in,
 * cash game winner, 30/90 day comparison, session grade) and a background campaign load. Each
 * source stores its result in a volatile field and calls pushState, which rebuilds the full state
 * on the EDT from whatever is set. Unset fields are left out or marked not loaded, so the reads
 * may finish in any order.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.DemoMode;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.campaigns.Campaign;
import com.ixmemex.evlador.campaigns.Promotions;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.customformulas.SessionDatabase;
import com.ixmemex.evlador.database.customformulas.SessionTracking;
import com.ixmemex.evlador.database.tournament.TournamentQueries;
import com.ixmemex.evlador.filter.ChipTypeFilter;
import com.ixmemex.evlador.filter.DaySpanFilter;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.DatabaseQueryRunner;
import com.ixmemex.evlador.gui.DatabaseUpdateNotifier;
import com.ixmemex.evlador.gui.actions.ImportFilesAction;
import com.ixmemex.evlador.hud.HudController;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseQueryService;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.DatabaseTaskService;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.services.TableStatsService;
import com.ixmemex.evlador.session.SessionView;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeUserInfo;
import com.ixmemex.evlador.statistics.PlayerStatistics;
import com.ixmemex.evlador.statistics.PlayerStatisticsReport;
import com.ixmemex.evlador.statistics.StatsSummary;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.DateFormatter2;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * The home screen, rendered as a web page: the running session's clock and
 * totals with a check-in, the recent sessions, the cash game winner card, a
 * comparison of the last 30 days with the 90 days before them, the campaign
 * banner and popup, and shortcuts to other screens.
 */
public final class HomeScreen extends WebScreenHost implements SessionView
{
    /**
     * Passed to the superclass as this screen's id.
     */
    public static final String HOME_ID = "home";

    /**
     * Its screenIds decide which shortcuts, which schedule action and which history link the page
     * gets, and navigate requests are checked against it before showing a screen.
     */
    private final WebShell.Navigator navigator;

    // Latest values from the session view callbacks and the hand count reads.
    private volatile JsonObject totalsJson;
    /**
     * Null until the first setClock call; buildState adds it as is, so session.elapsed is JSON
     * null until then.
     */
    private volatile JsonObject elapsedJson;
    /**
     * -1 means not read yet. Both refreshes store DatabaseQueryService.getTournamentCount() here
     * and TournamentQueries.countHands() in tournamentCount, through setHandCounts.
     */
    private volatile long handCount = -1;
    /**
     * Also picks the shortcut list: buildState uses the tournament shortcuts only when this is
     * strictly greater than handCount, so while both are still -1 the ring shortcuts are shown.
     */
    private volatile long tournamentCount = -1;

    // Whether the schedule card is offered. Injectable so it can be replaced.
    private final BooleanSupplier premiumCheck;

    /**
     * Uses the live SharkScope subscription check as premiumCheck and then registers this view
     * with SessionTracking; the package-private constructor does not register.
     */
    public HomeScreen(WebShell.Navigator navigator)
    {
        // The delegating call must be the first statement, so the registration below can only run
        // after the fields are set.
        this(navigator, HomeScreen::isSharkScopeActive);
        SessionTracking.register(this);
    }

    /**
     * Takes any supplier for the schedule card gate, for example a fixed true or false, and skips
     * the SessionTracking registration.
     */
    HomeScreen(WebShell.Navigator navigator, BooleanSupplier premiumCheck)
    {
        // The page is loaded from "home.html" under the translated home title.
        super(HOME_ID, Translations.translate("home.title"), "home.html");
        this.navigator = navigator;
        this.premiumCheck = premiumCheck;
    }

    // ------ Promotions banner ---------------------------------------------

    /** Campaigns are loaded once per process, on a background thread. */
    private final AtomicBoolean campaignLoading = new AtomicBoolean();
    /** The campaign picked for the popup, or null if there is none. */
    private volatile Campaign activeCampaign;
    private volatile boolean campaignChecked;

    /**
     * Called from every buildState. Only the first call in this instance starts the thread; after
     * that the flag stays set, so a failed load is not retried.
     */
    private void loadCampaigns()
    {
        // compareAndSet lets exactly one caller through even if two pushes build the state at
        // once.
        if (!campaignLoading.compareAndSet(false, true))
        {
            return;
        }
        // If loadPromotions throws, the thread ends, campaigns stays null, and the banner and
        // popup stay absent.
        Thread thread = new Thread(() ->
        {
            campaigns = Promotions.loadPromotions();
            // The push comes after the assignment so that the rebuilt state sees the loaded list.
            pushState();
        }, "home-campaigns");
        // A daemon thread does not keep the JVM running if the load is still in progress at exit.
        thread.setDaemon(true);
        thread.start();
    }

    /** Whether any table HUD is currently showing. */
    private static boolean isTableHudShowing()
    {
        // A non-empty window-id-to-HUD map counts as a table HUD showing.
        return !HudController.getInstance().getWindowIdToTableHudMap().isEmpty();
    }

    /** The loaded campaigns, null until loaded. */
    private volatile List<Campaign> campaigns;

    /**
     * The popup campaign as JSON, or null. The campaign is picked once, on the
     * first call; it is left out once dismissed or while a table HUD is showing.
     */
    private JsonObject buildPopup()
    {
        // Reads the volatile field once, so the null check and the later use see the same list.
        List<Campaign> loaded = campaigns;
        if (loaded == null)
        {
            return null;
        }
        // Read on every call, so a dismissal made through dismissBanner hides the popup on the
        // very next push.
        Set<String> dismissed = com.ixmemex.evlador.campaigns.Promotions.loadDismissedIds();
        // The flag is set before the pick, so every later call reuses activeCampaign, even when
        // the pick returned null. For example, if a HUD was showing on the first build and
        // popupFor returned null, no popup is offered for the rest of this instance.
        if (!campaignChecked)
        {
            // Picked once; the day it was shown is recorded.
            campaignChecked = true;
            // Uses java.time for the popup dates, while the rest of the class uses Joda-Time.
            java.time.LocalDate today = java.time.LocalDate.now();
            activeCampaign = com.ixmemex.evlador.campaigns.Campaigns
                    .popupFor(
                            loaded,
                            dismissed,
                            com.ixmemex.evlador.campaigns.Promotions.loadPopupShownDate(),
                            today,
                            isTableHudShowing());
            // The shown date is saved only when a campaign was actually picked.
            if (activeCampaign != null)
            {
                com.ixmemex.evlador.campaigns.Promotions.savePopupShownDate(today);
            }
        }
        Campaign gated = activeCampaign;
        // The popup is checked again on every build: one dismissed since the pick stays hidden,
        // and one hidden by a showing HUD comes back once no HUD is showing, because
        // activeCampaign is kept.
        if (gated == null || dismissed.contains(gated.getId())
                || isTableHudShowing())
        {
            return null;
        }
        // Carries the same fields as the banner, plus the translated dismiss label.
        JsonObject object = new JsonObject();
        object.addProperty("id", gated.getId());
        object.addProperty("title", gated.getTitle());
        object.addProperty("text", gated.getText());
        object.addProperty("ctaLabel", gated.getCtaLabel());
        object.addProperty("ctaUrl", gated.getCtaUrl());
        object.addProperty("dismissLabel",
                com.ixmemex.evlador.translations.Translations.translate("home.banner.dismiss"));
        return object;
    }

    /** The banner campaign as JSON, or null when there is none. */
    private JsonObject buildBanner()
    {
        // Unlike the popup, the banner is chosen anew on each build from the loaded list and the
        // current dismissed ids.
        List<Campaign> loaded = campaigns;
        if (loaded == null)
        {
            return null;
        }
        Campaign banner = com.ixmemex.evlador.campaigns.Campaigns.bannerFor(
                loaded,
                com.ixmemex.evlador.campaigns.Promotions.loadDismissedIds());
        if (banner == null)
        {
            return null;
        }
        JsonObject object = new JsonObject();
        object.addProperty("id", banner.getId());
        object.addProperty("title", banner.getTitle());
        object.addProperty("text", banner.getText());
        object.addProperty("ctaLabel", banner.getCtaLabel());
        object.addProperty("ctaUrl", banner.getCtaUrl());
        object.addProperty("dismissLabel",
                com.ixmemex.evlador.translations.Translations.translate("home.banner.dismiss"));
        return object;
    }

    /** Stores the hand counts shown on the page. */
    void setHandCounts(long handCount, long tournamentCount)
    {
        // Both fields are volatile and written one after the other, so a concurrent buildState may
        // briefly see one new count and one old one.
        this.handCount = handCount;
        this.tournamentCount = tournamentCount;
    }

    /** Reads both hand counts from the database, then pushes the page. */
    private void refreshHandCounts()
    {
        // Both counts are read in one task, giving index 0 = getTournamentCount(), index 1 =
        // countHands(); the callback passes them in that order.
        FutureTask<long[]> task = new FutureTask<>(
                () -> new long[]{
                        DatabaseQueryService.getInstance().getTournamentCount(),
                        TournamentQueries.countHands() });
        // Runs the task at MEDIUM priority and hands the array to the callback, which stores the
        // counts and pushes; the callback's return value is unused.
        new DatabaseQueryRunner<long[]>(task, counts ->
        {
            setHandCounts(counts[0], counts[1]);
            pushState();
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
    }

    /** Re-reads the hand counts as a low-priority database task. */
    private void refreshHandCountsLater()
    {
        // Used by the debounced update path at LOW priority. The counts are read on the database
        // task thread and only the writes and the push go to the EDT.
        DatabaseTaskService.getInstance().submitRunnable(() ->
        {
            try
            {
                long tournaments = DatabaseQueryService.getInstance().getTournamentCount();
                long hands = TournamentQueries.countHands();
                SwingUtilities.invokeLater(() ->
                {
                    setHandCounts(tournaments, hands);
                    pushState();
                });
            }
            catch (RuntimeException broken)
            {
                // On failure the previous counts stay and only the message is logged, not the
                // stack trace.
                Log.warning("Home: hand count not re-read: " + broken.getMessage());
            }
        }, DatabaseTaskPriority.LOW);
    }

    // Schedules a hand count re-read 5 seconds after a database update.
    private final RunOnceGuard refreshDebouncer = new RunOnceGuard(
            runnable -> CompletableFuture.runAsync(runnable, CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS)),
            this::refreshHandCountsLater);
    /**
     * Keeps subscribe from adding listeners again, since applyFilter calls it every time the
     * screen is shown.
     */
    private final AtomicBoolean hudListening = new AtomicBoolean();

    // Registers, once, for database updates and status bar hand count changes.
    private void subscribe()
    {
        // If there is no GUI notifier yet, nothing is registered and the flag stays false, so a
        // later applyFilter tries again.
        DatabaseUpdateNotifier notifier = Services.getInstance().getGui();
        if (notifier != null && hudListening.compareAndSet(false, true))
        {
            // Each database update only triggers the guard, which runs refreshHandCountsLater on
            // the 5-second delayed executor instead of reading counts on every update.
            notifier.addListener(rows -> refreshDebouncer.trigger());
            // This listener ignores the count it receives and just pushes; buildState reads
            // StatusBar.getHandCount itself, which takes precedence over the database counts.
            com.ixmemex.evlador.gui.StatusBar.addHandCountListener(
                    count -> SwingUtilities.invokeLater(this::pushState));
        }
    }

    // ------ Last few sessions --------------------------------------------

    private volatile List<SessionDatabase.SessionRecord> sessions;

    /**
     * Null until the first history read; buildHistoryJson then reports loaded as false and sends
     * an empty session list.
     */
    void setSessions(List<SessionDatabase.SessionRecord> sessions)
    {
        this.sessions = sessions;
    }

    // ------ Check-in --------------------------------------------------------

    /** The check-in answers saved for the current session; absent = not answered. */
    private volatile java.util.Map<String, String> checkins = java.util.Map.of();

    /**
     * Map.copyOf stores an immutable copy and throws NullPointerException on a null map, key or
     * value.
     */
    void setCheckins(java.util.Map<String, String> checkins)
    {
        this.checkins = java.util.Map.copyOf(checkins);
    }

    private static int currentSessionId()
    {
        // The id of the session current at the time of the call; callers read it once and reuse it
        // across their async steps.
        return com.ixmemex.evlador.model.SessionManager.getInstance().getSessionId();
    }

    @Override
    protected AbstractTabPanel createSwingScreen()
    {
        return null;
    }

    @Override
    public boolean isEnabled()
    {
        return false;
    }

    /** Reloads everything the page shows each time the screen is shown. */
    @Override
    public void applyFilter(FilterSet filter)
    {
        // The filter argument is ignored. Each call re-subscribes (a no-op after the first
        // success) and starts the hand count, winner, comparison and history reads, which push
        // independently as they finish.
        subscribe();
        refreshHandCounts();
        loadWinner();
        loadChanges();
        // The session history and the current session's check-in are read
        // together, then the whole page is pushed once.
        int sessionId = currentSessionId();
        // If either read throws, the task returns an empty list and map instead, so the page shows
        // a loaded, empty history rather than staying unloaded.
        FutureTask<Object[]> task = new FutureTask<>(
                () ->
                {
                    try
                    {
                        return new Object[]{
                                SessionDatabase.recentSessions(HISTORY_LIMIT),
                                SessionDatabase.loadCheckins(sessionId) };
                    }
                    catch (RuntimeException broken)
                    {
                        Log.error("Home: could not read the session history", broken);
                        return new Object[]{ java.util.List.of(), java.util.Map.of() };
                    }
                });
        // The casts match the order of the array built above: history first, check-in answers
        // second.
        new DatabaseQueryRunner<Object[]>(task, results ->
        {
            @SuppressWarnings("unchecked")
            java.util.List<SessionDatabase.SessionRecord> history =
                    (java.util.List<SessionDatabase.SessionRecord>) results[0];
            @SuppressWarnings("unchecked")
            java.util.Map<String, String> savedCheckin = (java.util.Map<String, String>) results[1];
            setSessions(history);
            setCheckins(savedCheckin);
            pushState();
            // Grading starts only after the history has been pushed, so the history card appears
            // first and the grade arrives with a later push.
            loadGrade(history, sessionId);
            return null;
        }).execute(DatabaseTaskPriority.MEDIUM);
    }

    /** Grades the newest session that is not the current one against the
     *  sessions before it, then pushes the page again. */
    private void loadGrade(java.util.List<SessionDatabase.SessionRecord> history, int sessionId)
    {
        // The history list is newest first, so this picks the newest session that is not current
        // and grades it against the older ones after it. With ids [42 (current), 41, 40], session
        // 41 is graded against [40]. If no session qualifies, nothing runs and gradeJson keeps its
        // earlier value.
        for (int i = 0; i < history.size(); i++)
        {
            if (history.get(i).id() != sessionId)
            {
                new DatabaseQueryRunner<>(SessionSummary
                        .gradeTask(
                                SessionHistoryScreen.toSummary(history.get(i)),
                                SessionHistoryScreen.toSummaries(history.subList(i + 1, history.size()))),
                        grade ->
                        {
                            gradeJson = grade;
                            pushState();
                            return null;
                        }).execute(DatabaseTaskPriority.LOW);
                // Only one session is graded per call.
                return;
            }
        }
    }

    /**
     * Updates the local answers and pushes first, so the page reflects the change before the
     * database write finishes. Locally a blank value removes the key and other values are trimmed,
     * but the write receives the value as given: "  Home " is shown as "Home" and written as "
     * Home ".
     */
    private void saveCheckin(String key, String value)
    {
        // Read at save time, so an answer given after the session changes goes to the new session.
        int sessionId = currentSessionId();
        java.util.Map<String, String> updated = new java.util.LinkedHashMap<>(checkins);
        if (value == null || value.isBlank())
        {
            updated.remove(key);
        }
        else
        {
            updated.put(key, value.trim());
        }
        setCheckins(updated);
        pushState();
        FutureTask<Void> task = new FutureTask<>(() ->
        {
            SessionDatabase.saveCheckin(sessionId, key, value);
            return null;
        });
        // The write's result is ignored; the callback does nothing.
        new DatabaseQueryRunner<>(task, result -> null).execute(DatabaseTaskPriority.MEDIUM);
    }

    // ------ SessionView (stats and clock) ---------------------------------

    @Override
    public void setSessionStats(
            String hands,
            String tournaments,
            String handsPerHour,
            String won,
            String wonPerHour)
    {
        // The values arrive as already formatted strings and are stored as is.
        JsonObject json = new JsonObject();
        json.addProperty("hands", hands);
        json.addProperty("tournaments", tournaments);
        json.addProperty("handsPerHour", handsPerHour);
        json.addProperty("won", won);
        json.addProperty("wonPerHour", wonPerHour);
        this.totalsJson = json;
        pushState();
    }

    @Override
    public void setClock(int hours, int minutes, int seconds, boolean stopped)
    {
        // The clock parts are sent as separate numbers; the page formats them.
        JsonObject json = new JsonObject();
        json.addProperty("hours", hours);
        json.addProperty("minutes", minutes);
        json.addProperty("seconds", seconds);
        json.addProperty("stopped", stopped);
        this.elapsedJson = json;
        pushState();
    }

    @Override
    public void setStatus(String status)
    {
        // intentionally empty
    }

    @Override
    public void onPlayMoneyToggled(java.util.function.Consumer<Boolean> listener)
    {
        // intentionally empty
    }

    // ------ The state of the page -----------------------------------------

    /** Whether the SharkScope subscription is active at the given time. */
    static boolean isSharkScopeCurrent(SharkScopeUserInfo cb, DateTime time)
    {
        // Package-private so the subscription test can be run with any user info and time.
        return SubscriptionLabels.isSubscriptionActive(cb, time);
    }

    private static boolean isSharkScopeActive()
    {
        // Evaluated on each buildState through premiumCheck, so the schedule card appears or
        // disappears as the subscription state changes.
        return isSharkScopeCurrent(SharkScopeController.getInstance().getUserInfo(), DateTime.now());
    }

    /** The shortcuts for players with mostly ring game or mostly tournament hands. */
    private static final java.util.List<String> ringShortcuts = java.util.List.of(
            "ringGameRecentHandsSummary",
            "ringGameDashboard",
            "combinedBankroll");
    /**
     * Both lists end with combinedBankroll, so it is offered whichever list is chosen.
     */
    private static final java.util.List<String> tournamentShortcuts = java.util.List.of(
            "tournamentRecentHandsSummary",
            "tournamentDashboard",
            "combinedBankroll");

    /** The insights screens; the first one available gets a single shortcut. */
    private static final java.util.List<String> insightKeys = java.util.List.of(
            "insights",
            "preflopAggressionLeakDetector",
            "positionalAwarenessLeakDetector",
            "blindStealingLeakDetector",
            "pocketPairsLeakDetector",
            "suitedConnectorsLeakDetector");

    /** The whole page state as JSON. */
    JsonObject buildState()
    {
        // Runs on the EDT through pushState and reads each volatile field once, so every push
        // reflects the latest values from every source.
        JsonObject json = new JsonObject();
        json.addProperty("title", getTitle());
        json.addProperty(
                "today",
                DateTime.now().toString(DateTimeFormat.fullDate().withLocale(Locale.getDefault())));
        // The local copies keep the check and the sum below consistent if a refresh writes in
        // between.
        long handCount = this.handCount;
        long tournamentCount = this.tournamentCount;
        // The status bar's count wins; -1 means it is not known.
        int liveCount = com.ixmemex.evlador.gui.StatusBar.getHandCount();
        // Since && binds tighter than ||, the count is shown when the live count is known or when
        // both stored counts are. Live -1 with stored 10 and 200 shows "210"; live 5000 shows
        // "5,000" regardless of the stored counts; live -1 with either stored count -1 leaves
        // handCount out.
        if (liveCount >= 0 || handCount >= 0 && tournamentCount >= 0)
        {
            json.addProperty(
                    "handCount",
                    Translations.translate("home.handsindatabase", String.format(
                            Locale.getDefault(),
                            "%,d", liveCount >= 0
                                    ? liveCount
                                    : handCount + tournamentCount)));
        }
        JsonObject session = new JsonObject();
        session.addProperty("title", Translations.translate("home.session.title"));
        session.add("elapsed", elapsedJson);
        session.add("totals", totalsJson);
        // The session shows as paused while SessionTracking has a pending save.
        session.addProperty("paused", SessionTracking.hasPendingSave());
        JsonObject labels = new JsonObject();
        labels.addProperty("hands", Translations.translate("sessionoverview.handsplayed"));
        labels.addProperty("tournaments", Translations.translate("sessionoverview.tournamentsplayed"));
        labels.addProperty("handsPerHour", Translations.translate("sessionoverview.handsplayedperhour"));
        // The money labels have the user's currency symbol put into the translated text.
        labels.addProperty("won",
                SessionOverviewPage.replaceCurrencySymbol(
                        Translations.translate("sessionoverview.dollarswon"), currencySymbol()));
        labels.addProperty("wonPerHour",
                SessionOverviewPage.replaceCurrencySymbol(
                        Translations.translate("sessionoverview.dollarswonperhour"), currencySymbol()));
        labels.addProperty("stopped", Translations.translate("sessionoverview.stopped"));
        labels.addProperty("pause", Translations.translate("home.session.pause"));
        labels.addProperty("resume", Translations.translate("home.session.resume"));
        labels.addProperty("paused", Translations.translate("home.session.paused"));
        session.add("labels", labels);
        // Built from the current snapshot of the saved answers, so unanswered questions get an
        // empty value.
        session.add("checkin", buildCheckin(checkins));
        json.add("session", session);
        // When the navigator does not offer the history screen, "screen" is JSON null, which
        // leaves the card with nothing to open.
        JsonObject historyCard = buildHistoryJson(sessions, currentSessionId());
        historyCard.addProperty(
                "screen",
                offeredScreen("sessionHistory"));
        historyCard.addProperty("open", Translations.translate("sessionhistory.title"));
        // The grade is added only once a grade read has delivered.
        JsonObject grade = gradeJson;
        if (grade != null)
        {
            historyCard.add("grade", grade);
        }
        json.add("history", historyCard);
        JsonObject winnerCard = winnerJson;
        if (winnerCard != null)
        {
            json.add("winner", winnerCard);
        }
        JsonObject changedCard = changedJson;
        if (changedCard != null)
        {
            json.add("changed", changedCard);
        }
        // The digest card always shows its placeholder body and no note or action.
        json.add("digest", buildCard(
                "home.digest.title",
                "home.digest.placeholder",
                null));
        // The schedule card is only for premium or demo users; it opens the
        // schedule screen when the navigator offers it.
        if (premiumCheck.getAsBoolean() || DemoMode.isDemoAccount())
        {
            // When the schedule screen is offered, the card shows its real body and an open
            // button; otherwise it shows the placeholder and no button.
            boolean open = navigator.screenIds().contains("todaysSchedule");
            json.add("schedule", buildCardWithAction(
                    "home.schedule.title",
                    open
                            ? "home.schedule.body"
                            : "home.schedule.placeholder",
                    "home.schedule.subscribers",
                    open
                            ? "todaysSchedule"
                            : null,
                    "home.schedule.open"));
        }
        // Starts the campaign load on first use; until then no banner or popup.
        loadCampaigns();
        JsonObject banner = buildBanner();
        if (banner != null)
        {
            json.add("banner", banner);
        }
        JsonObject popup = buildPopup();
        if (popup != null)
        {
            json.add("popup", popup);
        }
        // A strict greater-than means equal counts, including both still unknown at -1, give the
        // ring shortcuts.
        json.add("shortcuts", buildShortcuts(tournamentCount > handCount
                ? tournamentShortcuts
                : ringShortcuts));
        json.addProperty("importLabel", Translations.translate("home.import"));
        json.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        return json;
    }

    // ------ The check-in's questions --------------------------------------

    static final java.util.List<String> sleepOptions = java.util.List.of("5", "6", "7", "8", "9");
    /**
     * Each answer is stored as the option string itself, for example "3".
     */
    static final java.util.List<String> moodOptions = java.util.List.of("1", "2", "3", "4", "5");

    /** The check-in card with its four questions and the saved answers. */
    static JsonObject buildCheckin(java.util.Map<String, String> checkins)
    {
        // Always four questions in a fixed order: sleep and mood as choices, goal and location as
        // free text.
        JsonObject json = new JsonObject();
        json.addProperty("title", Translations.translate("home.checkin.title"));
        json.addProperty("note", Translations.translate("home.checkin.note"));
        com.google.gson.JsonArray questions = new com.google.gson.JsonArray();
        // Only the wording changes: "5" is shown as ≤5 and "9" as 9+, while the stored values stay
        // "5" and "9".
        questions.add(buildCheckinQuestion("sleep",
                Translations.translate("home.checkin.sleep"), sleepOptions, checkins,
                value -> value.equals("5")
                        ? "\u22645"
                        : value.equals("9")
                                ? "9+"
                                : value));
        questions.add(buildCheckinQuestion("mood",
                Translations.translate("home.checkin.mood"), moodOptions, checkins,
                value -> value));
        questions.add(buildCheckinText("goal",
                Translations.translate("home.checkin.goal"),
                Translations.translate("home.checkin.goal.placeholder"),
                checkins));
        questions.add(buildCheckinText("location",
                Translations.translate("home.checkin.location"),
                Translations.translate("home.checkin.location.placeholder"),
                checkins));
        json.add("questions", questions);
        return json;
    }

    /**
     * The saved answer, or an empty string when none, is the preselected value; each option
     * carries its stored value and its display text.
     */
    private static JsonObject buildCheckinQuestion(
            String key,
            String label,
            java.util.List<String> options,
            java.util.Map<String, String> checkins,
            java.util.function.Function<String, String> wording)
    {
        JsonObject question = new JsonObject();
        question.addProperty("key", key);
        question.addProperty("label", label);
        question.addProperty("value", checkins.getOrDefault(key, ""));
        com.google.gson.JsonArray choices = new com.google.gson.JsonArray();
        for (String option : options)
        {
            JsonObject choice = new JsonObject();
            choice.addProperty("value", option);
            choice.addProperty("text", wording.apply(option));
            choices.add(choice);
        }
        question.add("options", choices);
        return question;
    }

    /**
     * A free text question carries its saved answer or an empty string, plus a translated
     * placeholder.
     */
    private static JsonObject buildCheckinText(
            String key,
            String label,
            String placeholder,
            java.util.Map<String, String> checkins)
    {
        JsonObject question = new JsonObject();
        question.addProperty("key", key);
        question.addProperty("label", label);
        question.addProperty("value", checkins.getOrDefault(key, ""));
        question.addProperty("placeholder", placeholder);
        return question;
    }

    // ------ Session history -----------------------------------------------

    /** How many recent sessions are read for the history. */
    static final int HISTORY_LIMIT = 12;
    /** The session grade, null until computed. */
    private volatile JsonObject gradeJson;

    /** The recent sessions, oldest first, with the current one marked. */
    static JsonObject buildHistoryJson(java.util.List<SessionDatabase.SessionRecord> sessions, int currentId)
    {
        JsonObject json = new JsonObject();
        json.addProperty("title", Translations.translate("home.history.title"));
        json.addProperty("caption", Translations.translate("home.history.caption"));
        json.addProperty("empty", Translations.translate("home.history.empty"));
        // Lets the page tell "not read yet" (null) from "read, no sessions" (empty list).
        json.addProperty("loaded", sessions != null);
        com.google.gson.JsonArray columns = new com.google.gson.JsonArray();
        if (sessions != null)
        {
            java.text.NumberFormat symbols = com.ixmemex.evlador.util.NumberFormats
                    .getSymbolCurrencyFormat(false);
            // The list arrives newest first, so walking it backwards gives columns oldest first.
            for (int i = sessions.size() - 1;
                    i >= 0;
                    i--)
            {
                SessionDatabase.SessionRecord record = sessions.get(i);
                JsonObject column = new JsonObject();
                column.addProperty("id", record.id());
                // The end time is preferred and the start time is used for a session still open;
                // when both are null the date is an empty string.
                java.sql.Timestamp started = record.endTime() != null
                        ? record.endTime()
                        : record.startTime();
                column.addProperty(
                        "date",
                        started == null
                                ? ""
                                : new DateTime(started.getTime()).toString(
                                        DateTimeFormat.forPattern("EEE d MMM").withLocale(Locale.getDefault())));
                // The raw cents are kept for the page, and the display text divides by 100.0, so
                // 12345 cents is formatted as 123.45 with the currency format.
                column.addProperty("cents", record.netCents());
                column.addProperty("won", symbols.format(record.netCents() / 100.0));
                column.addProperty(
                        "hands",
                        Translations.translate(
                                "home.history.hands",
                                String.format(Locale.getDefault(), "%,d", record.handCount())));
                // Marks the column whose id equals the session id read at build time.
                column.addProperty("current", record.id() == currentId);
                columns.add(column);
            }
        }
        json.add("sessions", columns);
        json.addProperty("currentLabel", Translations.translate("home.history.now"));
        return json;
    }

    /** A card with a translated title and body; a null note key leaves out the note. */
    private static JsonObject buildCard(String titleKey, String bodyKey, String noteKey)
    {
        // A card without an action: no target id and no action key.
        return buildCardWithAction(titleKey, bodyKey, noteKey, null, null);
    }

    /** Like buildCard, with an open button when a target screen id is given. */
    private static JsonObject buildCardWithAction(
            String titleKey,
            String bodyKey,
            String noteKey,
            String targetId,
            String actionKey)
    {
        JsonObject card = new JsonObject();
        card.addProperty("title", Translations.translate(titleKey));
        card.addProperty("body", Translations.translate(bodyKey));
        if (noteKey != null)
        {
            card.addProperty("note", Translations.translate(noteKey));
        }
        // The action key is translated only when a target is given, so it may be null otherwise.
        if (targetId != null)
        {
            card.addProperty("open", targetId);
            card.addProperty("openLabel", Translations.translate(actionKey));
        }
        return card;
    }

    /** Shortcuts to the listed screens the navigator offers, plus one to the
     *  first insights screen it offers. */
    private JsonArray buildShortcuts(java.util.List<String> target)
    {
        // Adds the listed screens the navigator offers in list order, labelled by the navigator,
        // then at most one insights shortcut, labelled with the insights group name.
        JsonArray shortcuts = new JsonArray();
        for (String id : target)
        {
            if (navigator.screenIds().contains(id))
            {
                shortcuts.add(buildShortcut(id, navigator.labelOf(id)));
            }
        }
        for (String id : insightKeys)
        {
            if (navigator.screenIds().contains(id))
            {
                shortcuts.add(buildShortcut(id, Translations.translate("shell.group.insights")));
                break;
            }
        }
        return shortcuts;
    }

    private static JsonObject buildShortcut(String id, String label)
    {
        JsonObject shortcut = new JsonObject();
        shortcut.addProperty("id", id);
        shortcut.addProperty("label", label);
        return shortcut;
    }

    // The screen id if the navigator offers that screen, else null.
    private String offeredScreen(String screenId)
    {
        // Returning null makes the JSON property null, which leaves the card without a link.
        return navigator.screenIds().contains(screenId) ? screenId : null;
    }

    private static String currencySymbol()
    {
        return Preferences.getString(UserDefaults.CURRENCY_SYMBOL);
    }

    // ------ Winner card and monthly comparison -----------------------------

    /** The winner card's lookback choices in months, and their lengths in days. */
    static final java.util.List<Integer> lookbackMonths = java.util.List.of(1, 3, 6, 12);
    /**
     * Maps each month choice to a day count used in the translation key, for example 3 →
     * "matrix.lookback.90".
     */
    private static final java.util.Map<Integer, Integer> lookbackDays =
            java.util.Map.of(1, 30, 3, 90, 6, 180, 12, 365);

    /** The winner card, null until the first read delivers. */
    private volatile JsonObject winnerJson;
    /** The comparison card, null until both reads deliver. */
    private volatile JsonObject changedJson;

    /** The saved winner lookback in months; 3 when the saved value is not a choice. */
    static int winnerMonths()
    {
        // Any saved value not in the choices falls back to 3: a saved 2 or 0 both give 3.
        int months = Preferences.getInt(UserDefaults.HOME_WINNER_MONTHS);
        return lookbackMonths.contains(months)
                ? months
                : 3;
    }

    /** Reads the cash game stats over the chosen lookback and builds the winner card. */
    private void loadWinner()
    {
        // The span runs from today minus the chosen months to today, limited to cash games.
        int months = winnerMonths();
        org.joda.time.LocalDate today = org.joda.time.LocalDate.now();
        FilterSet filter = FilterSet.empty()
                .withCriterion(new ChipTypeFilter(ChipType.CASH))
                .withCriterion(new DaySpanFilter(
                        DateFormatter2.toDate(today.minusMonths(months)),
                        DateFormatter2.toDate(today)));
        new DatabaseQueryRunner<java.util.List<StatsSummary>>(
                AnalysisRepository.queryStats(filter),
                result ->
                {
                    // An empty result becomes a zero summary, so the card is still built and falls
                    // back to the unclear headline when winnerJson gives none.
                    StatsSummary stats = result.isEmpty()
                            ? new StatsSummary(0L, 0.0, 0.0)
                            : result.get(0);
                    winnerJson = buildWinnerJson(stats, months);
                    pushState();
                    return null;
                }).execute(DatabaseTaskPriority.LOW);
    }

    /** Compares the cash game stats of the last 30 days with the 90 days before them. */
    private void loadChanges()
    {
        // The two spans are adjacent and do not overlap: today-29 to today, and today-119 to
        // today-30, which is 90 dates when both ends count.
        org.joda.time.LocalDate today = org.joda.time.LocalDate.now();
        FilterSet base = FilterSet.empty().withCriterion(new ChipTypeFilter(ChipType.CASH));
        FilterSet latest = base.withCriterion(new DaySpanFilter(
                DateFormatter2.toDate(today.minusDays(29)), DateFormatter2.toDate(today)));
        FilterSet previous = base.withCriterion(new DaySpanFilter(
                DateFormatter2.toDate(today.minusDays(119)),
                DateFormatter2.toDate(today.minusDays(30))));
        // The two reads run one after the other.
        FutureTask<JsonObject> task = new FutureTask<>(() ->
        {
            // Each report task is run synchronously inside this task, the earlier period first, so
            // the later get calls return at once; sumStats receives the earlier report first and
            // the recent one second.
            FutureTask<PlayerStatisticsReport> firstRead =
                    TableStatsService.getInstance().loadTableStats(previous, TableType.RING_GAMES);
            firstRead.run();
            FutureTask<PlayerStatisticsReport> secondRead =
                    TableStatsService.getInstance().loadTableStats(latest, TableType.RING_GAMES);
            secondRead.run();
            return DashboardPage.sumStats(firstRead.get(), secondRead.get());
        });
        new DatabaseQueryRunner<JsonObject>(task, changes ->
        {
            changedJson = changes;
            pushState();
            return null;
        }).execute(com.ixmemex.evlador.services.DatabaseTaskPriority.LOW);
    }

    /** The winner card with a fallback headline, its scope and the lookback choices. */
    static JsonObject buildWinnerJson(StatsSummary stats, int months)
    {
        // DashboardPage produces a JSON string; only its "winner" object is kept and extended
        // here.
        JsonObject json = JsonParser.parseString(DashboardPage.winnerJson(stats)).getAsJsonObject()
                .getAsJsonObject("winner");
        // Without a headline the card gets a generic title and the translated "unclear" headline.
        if (!json.has("headline"))
        {
            json.addProperty("title", Translations.translate("winner.title"));
            json.addProperty("headline", Translations.translate("winner.unclear"));
        }
        // For example with months 3 the scope is the ring games label, a dot, and the translation
        // of "matrix.lookback.90".
        json.addProperty(
                "scope",
                TableType.RING_GAMES.toString()
                        + " · " + Translations.translate("matrix.lookback." + lookbackDays.get(months)));
        // The chosen months let the page mark the selected lookback among the choices.
        json.addProperty("months", months);
        com.google.gson.JsonArray choices = new com.google.gson.JsonArray();
        // The choices always follow the lookbackMonths order 1, 3, 6, 12.
        for (int value : lookbackMonths)
        {
            JsonObject option = new JsonObject();
            option.addProperty("value", value);
            option.addProperty("label", Translations.translate("matrix.lookback." + lookbackDays.get(value)));
            choices.add(option);
        }
        json.add("choices", choices);
        return json;
    }

    // ------ Messages to and from the page ----------------------------------

    /** Sends the page state to the page, on the EDT. */
    private void pushState()
    {
        // The whole state is rebuilt for every push, so callers on any thread only need to set
        // their field and then push; building and sending both happen on the EDT.
        SwingUtilities.invokeLater(() -> sendToBrowser(buildState().toString()));
    }

    @Override
    protected String handleMessage(String message)
    {
        try
        {
            // A message without a type gets "unknown". Malformed JSON, a missing id/key/value
            // where required, or a wrong value type throws and is handled by the catch below.
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            String type = request.has("type")
                    ? request.get("type").getAsString()
                    : "";
            switch (type)
            {
                case "ready":
                    // The page sends this once it has loaded, and gets the current state at once
                    // instead of waiting for the next data change.
                    pushState();
                    return "{\"status\":\"ok\"}";
                case "dismissBanner":
                    // A missing id dismisses the empty id; the push then rebuilds the banner and
                    // popup without the dismissed campaign.
                    com.ixmemex.evlador.campaigns.Promotions.dismiss(
                            request.has("id")
                                    ? request.get("id").getAsString()
                                    : "");
                    pushState();
                    return "{\"status\":\"ok\"}";
                case "navigate":
                    // The id is required here; the check and the screen change are deferred to the
                    // EDT, and an id the navigator does not offer is silently ignored while the
                    // reply is still ok.
                    String target = request.get("id").getAsString();
                    SwingUtilities.invokeLater(() ->
                    {
                        if (navigator.screenIds().contains(target))
                        {
                            navigator.show(target);
                        }
                    });
                    return "{\"status\":\"ok\"}";
                case "checkin":
                    // Only the known check-in keys are saved.
                    String key = request.get("key").getAsString();
                    // Only keys listed in SessionDatabase.CHECKIN_KEYS are accepted; any other key
                    // gets "unknown" and nothing is saved.
                    if (!SessionDatabase.CHECKIN_KEYS.contains(key))
                    {
                        return "{\"status\":\"unknown\"}";
                    }
                    // A missing or JSON-null value becomes an empty string, which saveCheckin
                    // treats as clearing the answer.
                    String value = request.has("value") && !request.get("value").isJsonNull()
                            ? request.get("value").getAsString()
                            : "";
                    SwingUtilities.invokeLater(() -> saveCheckin(key, value));
                    return "{\"status\":\"ok\"}";
                case "pause":
                    // A missing or false "paused" resumes the session; only a true value pauses
                    // it.
                    if (request.has("paused") && request.get("paused").getAsBoolean())
                    {
                        SessionTracking.pause();
                    }
                    else
                    {
                        SessionTracking.resume();
                    }
                    pushState();
                    return "{\"status\":\"ok\"}";
                case "winnerMonths":
                    // Only an offered lookback is saved and reloaded.
                    int months = request.get("value").getAsInt();
                    // A month count outside the choices is ignored, but the reply is still ok.
                    if (lookbackMonths.contains(months))
                    {
                        Preferences.setInt(UserDefaults.HOME_WINNER_MONTHS, months);
                        // Reloading the winner replaces the card when the new read delivers; the
                        // saved preference is what winnerMonths reads next time.
                        loadWinner();
                    }
                    return "{\"status\":\"ok\"}";
                case "import":
                    // The import dialog runs on the EDT, with this screen as the event source.
                    SwingUtilities.invokeLater(() -> new ImportFilesAction().actionPerformed(
                            new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "import")));
                    return "{\"status\":\"ok\"}";
                default:
                    return "{\"status\":\"unknown\"}";
            }
        }
        catch (RuntimeException broken)
        {
            // The whole raw message is logged, and a null reply is returned to the page.
            Log.error("Bad request from the home screen: " + message, broken);
            return null;
        }
    }
}
