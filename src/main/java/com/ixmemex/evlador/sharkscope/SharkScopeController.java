/*
 * Central singleton for talking to the SharkScope server. It builds request URLs from a host
 * chosen by locale, fetches metadata, user info, plan status, notes, filters, tournament results
 * and AI hand analyses, and turns error bodies into typed exceptions through throwOnError. Sign-in
 * runs on a daemon thread: performSignIn or adoptSignIn feed the user-metadata body into
 * applySignIn, which sets user info, saved filters, permissions and the static sign-in state, and
 * each change is posted on the AppEventBus. Metadata is loaded once under a lock and then drives
 * closed-network filtering. Plan status is fetched again after thirty minutes, or ten minutes
 * after a failure, and only for a signed-in user; any SettingsChangedEvent drops the cached user
 * info and permissions.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.AppRegistry;
import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.database.Database;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.SettingsChangedEvent;
import com.ixmemex.evlador.event.UserMessageEvent;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.model.tournaments.TournamentKey;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Digests;
import com.ixmemex.evlador.util.ThreadFactories;
import com.ixmemex.evlador.util.WebRequests;
import com.ixmemex.evlador.util.XmlDocuments;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Hand;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.HttpHostConnectException;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SharkScopeController {
    public static final int MAX_ANALYSIS_POLLS = 100;
    /**
     * Built during class initialisation, before host below is assigned, so any code run from the
     * constructor that reads host sees null.
     */
    private static final SharkScopeController INSTANCE = new SharkScopeController();
    private static final String host = resolveServerHost();
    /**
     * A single worker thread, so tasks handed out through getExecutor run one at a time in
     * submission order; shutdown stops it and waits up to ten seconds.
     */
    private final ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(ThreadFactories.named("SharkScope Controller")));
    /**
     * Set only by enableSharkScope; updatePlayerNote and getAllNotes also proceed when this is
     * false but the SHARK_SCOPE_ENABLED preference is on.
     */
    private boolean enabled = false;
    private ImmutableList<SavedFilter> filters = ImmutableList.of();
    /**
     * Replaced as a whole by withLogin, withToken and adoptSignIn, and reset to empty by the
     * sign-in worker; every fetch reads whatever value is current at the time of the call.
     */
    private SharkScopeCredentials credentials = SharkScopeCredentials.empty();
    /**
     * Volatile so the unlocked first check in getMetadata sees a value published by another
     * thread; it stays null while the server cannot be reached.
     */
    private volatile SharkScopeDataSet metadata = null;
    /**
     * Null until updateUserInfo parses a reply, and null again after onSignOut; getUserLevel and
     * getPlanName fall back to defaults when it is null.
     */
    @javax.annotation.Nullable
    private SharkScopeUserInfo userInfo = null;
    /**
     * Cached by refreshPlanStatus; ensurePlanStatus uses it together with lastPlanCheck to decide
     * whether to fetch again.
     */
    private PlanStatus planStatus = null;
    private boolean stale = false;
    /**
     * Rebuilt by buildPermissions on sign-in and cleared by onSignOut; hasPermission and
     * hasPermissionOfType read it.
     */
    private Set<SharkScopeNamedEntity> permissions = new HashSet<SharkScopeNamedEntity>();
    /**
     * Limits the logged-out warning dialog to the first three occurrences per process; it is
     * static, so the count survives sign-out.
     */
    private static volatile int loggedOutMessageCount = 0;

    /**
     * Limits the subscriber-only warning dialog to the first two occurrences per process.
     */
    private static volatile int subscriberOnlyMessageCount = 0;
    /**
     * Null means not loaded yet; loadClosedNetworks fills it with the ids of PokerNetworks whose
     * metadata entry is closed, and the value is always true.
     */
    private Map<Integer, Boolean> closedNetworkIds = null;
    /**
     * Two URL helpers that differ only in the boolean passed to SharkScopeUrlsImpl; the one built
     * with false is shared with the analysis service.
     */
    private final SharkScopeLabels lenientRequests;
    private final SharkScopeLabels strictRequests;
    private final SharkScopeAIAnalysisService analysisService;
    /**
     * Guards only the metadata load in getMetadata; refreshPlanStatus synchronises on the instance
     * instead.
     */
    private final Object lock = new Object();

    private SharkScopeController() {
        // Registering here ties both listeners to the single instance for the life of the process;
        // the anonymous subscriber treats every settings change as a sign-out.
        AppEventBus.getInstance().register(new TournamentUpdateListener());
        AppEventBus.getInstance().register(new Object() {
            @Subscribe
            public void onSettingsChanged(SettingsChangedEvent event) {
                onSignOut();
            }
        });
        lenientRequests = new SharkScopeUrlsImpl(false);
        strictRequests = new SharkScopeUrlsImpl(true);
        // The analysis service receives the credentials value held at construction time and the
        // helper built with false.
        analysisService = new SharkScopeAIAnalysisService(credentials, lenientRequests);
    }

    public void shutdown() {
        // Stops new tasks, then waits up to ten seconds for queued ones; an interrupt during the
        // wait is only logged.
        executor.shutdown();

        executor.shutdown();
        try {
            executor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.error("Error shutting down SharkScopeController executor service", e);
        }
    }

    @NotNull
    private static String resolveServerHost() {
        // A non-blank system property takes precedence over everything, so a run can point at
        // another server without the locale logic.
        final String serverOverride = System.getProperty("sharkscope.serveroverride");
        if (StringUtils.isNotBlank(serverOverride)) {
            return serverOverride;
        }
        // Otherwise the default locale's language code is used as a host-name prefix when the
        // translations support it; any other language falls back to the generic host.
        final String localeLanguage = Locale.getDefault().getLanguage();
        final String result;
        if (Translations.supportedLanguages.contains(localeLanguage)) {
            result = localeLanguage + ".sharkscope.com";
        } else {
            result = "www.sharkscope.com";
        }
        return result;
    }

    public static String getBaseUrl() {
        // Both builders end with a slash so callers can append relative paths; they differ in the
        // segment after /api/, which is a fixed constant here and the configured app name in
        // getApiUrl.
        return getServerUrl() + "/api/" + AppConstants.API_SEGMENT + "/";
    }

    public static String getApiUrl() {
        return getServerUrl() + "/api/" + AppConfig.getInstance().getAppName() + "/";
    }

    public static String getSiteUrl() {
        return getServerUrl() + "/";
    }

    /** The SharkScope server the configuration names ({@code sharkscope_url}), else the https host. */
    public static String getServerUrl() {
        final String configured = AppConfig.getProperty("sharkscope_url");
        return configured != null ? configured : "https://" + getHost();
    }

    public static String getHost() {
        return host;
    }

    public static String urlEncode(String s) {
        // URLEncoder does form encoding and turns spaces into '+'; replacing those gives path-safe
        // %20, so "John Doe" becomes "John%20Doe". A literal plus is already encoded as %2B, so
        // the replace does not affect it.
        return URLEncoder.encode(s, Charsets.UTF_8).replace("+", "%20");
    }

    public static SharkScopeController getInstance() {
        return INSTANCE;
    }

    public static String hashCredential(String password) {
        try {
            // Digests the password, lowercases that hex, appends the fixed salt and digests again;
            // createAccount instead sends a single digest with no salt. A missing algorithm is
            // turned into an unchecked exception.
            return Digests.md5HexLower(Digests.md5HexLower(password).toLowerCase() + AppConstants.HASH_SALT);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static int getMinHands() {
        // Only a user with full access gets the configured minimum; everyone else, including when
        // no user is signed in, is pinned to 1.
        if (getInstance().hasFullAccess()) {
            return Preferences.getInt(UserDefaults.SHARKSCOPE_MIN_HANDS);
        } else {
            return 1;
        }
    }

    public static void throwOnError(String responseString) {
        // The body must parse to an object that holds a Response object; both checks go through
        // SharkScopeJson.requireObject, with the raw text passed along.
        JsonObject response = SharkScopeJson.requireObject(
                SharkScopeJson.requireObject(SharkScopeJson.parseJson(responseString), responseString)
                        .get("Response"),
                responseString);
        boolean success = SharkScopeJson.isSuccess(response);
        if (!success) {
            JsonObject errorResponse =
                    SharkScopeJson.requireObject(response.get("ErrorResponse"), responseString);
            JsonObject error =
                    SharkScopeJson.requireObject(errorResponse.get("Error"), responseString);
            // The message and the code are read leniently, so a malformed Error still yields a
            // fallback text and the ERROR_CODE_NEG_30000 code instead of failing here.
            JsonElement textElement = error.get("$");
            final String text = SharkScopeJson.stringOr(textElement, "Unreadable SharkScope error response");
            JsonElement idNodeElement = error.get("@id");
            final int id = SharkScopeJson.intOr(idNodeElement, SharkScopeException.ERROR_CODE_NEG_30000);
            // Every error code is first mapped to a sign-in state, which is posted if it changed,
            // before any exception is thrown.
            SignInState updatedState = SignInState.fromErrorCode(id);
            setSignInState(updatedState);
            // The warning dialog appears for at most the first three logged-out errors; later ones
            // only throw.
            if (id == SharkScopeException.ERROR_CODE_101021 && loggedOutMessageCount < 3) {
                loggedOutMessageCount++;
                AppEventBus.getInstance().post(UserMessageEvent.warning(Translations.translate("signin.facebook.signing.error.loggedout"), "",
                        Translations.translate("button.ok")));
            }
            // The listed codes map to specific exception types. ERROR_CODE_102004 posts a warning
            // for its first two occurrences and then, like any unlisted code, ends in the plain
            // SharkScopeException below.
            if (id == SharkScopeException.ERROR_CODE_101002) {
                throw new SharkScopeRequestException(id, text);
            } else if (id == SharkScopeException.ERROR_CODE_101001) {
                throw new SharkScopeError(id, text);
            } else if (id == SharkScopeException.ERROR_CODE_101021) {
                throw new SharkScopeLoggedOutException(id, text);
            } else if (id == SharkScopeException.ERROR_CODE_200004) {
                throw new SharkScopeApiException(id, text);
            } else if (id == SharkScopeException.ERROR_CODE_200003) {
                throw new SharkScopeServerException(id, text);
            } else if (id == SharkScopeException.ERROR_CODE_102004 && subscriberOnlyMessageCount < 2) {
                subscriberOnlyMessageCount++;
                AppEventBus.getInstance().post(UserMessageEvent.warning(Translations.translate("sharkscope.code.op.only.for.subscr"), "",
                        Translations.translate("button.ok")));
            }
            throw new SharkScopeException(id, text);
        }
    }

    public static void logResponse(String text, boolean shouldLogAll) {
        // Logs at most the first 1000 characters unless shouldLogAll is set; a 2500-character body
        // logs characters 0 to 999, while a 300-character body is logged whole.
        Log.info("SharkScope response: " + text.substring(0, shouldLogAll ? text.length() : Math.min(1000, text.length())));
    }

    /**
     * Parses the raw SharkScope completed-tournament response, throwing a {@link SharkScopeException}
     * when SharkScope reports an error.
     */
    @NotNull
    private static SharkScopeTournamentResult parseCompletedTournament(String responseString) {
        // Unlike throwOnError, this reads every field strictly through Gson accessors and never
        // touches the sign-in state, so a body that lacks a field fails with a runtime exception
        // from the accessor.
        JsonObject json = JsonParser.parseString(responseString).getAsJsonObject();
        JsonObject response = json.getAsJsonObject("Response");
        String success = response.getAsJsonPrimitive("@success").getAsString();
        // The flag is compared against the exact string "false"; any other value takes the success
        // branch.
        if (success.equals("false")) {
            JsonObject errorResponse = response.getAsJsonObject("ErrorResponse");
            JsonObject error = errorResponse.getAsJsonObject("Error");
            String text = error.getAsJsonPrimitive("$").getAsString();
            int id = error.getAsJsonPrimitive("@id").getAsInt();
            throw new SharkScopeException(id, text);
        } else {
            JsonObject tournamentResponse = response.getAsJsonObject("TournamentResponse");
            JsonObject completedTournament = tournamentResponse.getAsJsonObject("CompletedTournament");
            return TournamentResultParser.parseTournament(completedTournament);
        }
    }

    public ListeningExecutorService getExecutor() {
        return executor;
    }

    public boolean isStale() {
        return stale;
    }

    /**
     * applySignIn resets this to false on every successful sign-in.
     */
    public void setStale(boolean stale) {
        this.stale = stale;
    }

    public SharkScopeController withLogin(String username, String password) {
        // Replaces the credentials used by later fetches; it returns this so the setup call can be
        // chained with enableSharkScope.
        this.credentials = SharkScopeCredentials.of(username, password);
        return this;
    }

    public SharkScopeController withToken(String token) {
        this.credentials = SharkScopeCredentials.of(token);
        return this;
    }

    public SharkScopeDataSet getMetadata() {
        // Double-checked load: the unlocked check skips the lock once metadata is loaded, and the
        // second check inside the lock stops two threads from fetching twice. A thread that finds
        // it already loaded inside the lock returns at once.
        if (metadata == null) {
            final boolean networkSuccess;
            synchronized (lock) {
                if (metadata == null) {
                    networkSuccess = loadMetadata();
                } else {
                    return metadata;
                }
            }
            // The dialog and the plan-status fetch run outside the lock, so a slow reply or an
            // open dialog does not block other callers. A failed load leaves metadata null, which
            // is returned below, and the next call tries again.
            if (!networkSuccess) {
                showConnectionError();
            }
            if (networkSuccess) {
                // ensurePlanStatus fetches only for a signed-in user, so before sign-in this call
                // fetches nothing.
                ensurePlanStatus();                // get the initial plan status

            }
        }
        return metadata;
    }

    private boolean loadMetadata() {
        try {
            metadata = fetchMetadata();
            return true;
        } catch (IOException e) {
            // Only transport failures (unreachable host, timeout, socket, TLS handshake or
            // connection errors) count as a soft failure that shows the dialog; any other
            // IOException is rethrown unchecked.
            if (e instanceof UnknownHostException
                    || e instanceof SocketTimeoutException
                    || e instanceof SocketException
                    || e instanceof SSLHandshakeException
                    || e instanceof HttpHostConnectException) {
                Log.warning("Could not reach SharkScope to load the metadata: " + e);
                return false;
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    private void showConnectionError() {
        // The dialog must run on the event dispatch thread; when it returns true, the whole
        // process exits with status 0.
        WindowHelper.runOnEdt(() -> {
            boolean result = MessageDialogs.confirmQuestion(Launcher.getInstance().getMainFrame(), Translations.translate("sharkscope.connection.error"),
                    Translations.translate("sharkscope.connection.recommendation"), Translations.translate("button.quit"), Translations.translate("button.close"));
            if (result) {
                System.exit(0);
            }
        });
    }

    private SharkScopeDataSet fetchMetadata() throws IOException {
        // The fetch goes through the singleton, which is this same object. A false @success throws
        // instead of returning null, so getMetadata's caller sees an exception rather than the
        // connection dialog.
        JsonObject metadataResponse = getInstance().fetchMetadataJson();
        boolean success = metadataResponse.get("@success").getAsBoolean();
        if (success) {
            JsonObject metadata = metadataResponse.getAsJsonObject("MetadataResponse");
            Map<String, StatisticDefinition> playerStatisticDefinitions = parseStatisticDefinitions(metadata);
            List<NetworkInfo> networks = parseNetworks(metadata);
            Map<String, String> currencyMap = parseCurrencies(metadata);
            // Immutable copies keep the shared data set from being changed by any of its readers.
            return new SharkScopeDataSet(ImmutableMap.copyOf(playerStatisticDefinitions), ImmutableList.copyOf(networks), ImmutableMap.copyOf(currencyMap));
        } else {
            throw new RuntimeException("Failed to getWindowBounds SharkScope metadata");
        }
    }

    /**
     * Synchronised on the instance so overlapping callers such as refreshUserInfo and
     * ensurePlanStatus do not fetch at the same time; it throws on failure rather than returning
     * null.
     */
    private synchronized PlanStatus refreshPlanStatus() throws IOException {
        JsonObject planStatusResponse = getInstance().fetchPlanStatusJson();
        boolean success = planStatusResponse.get("@success").getAsBoolean();
        if (!success) {
            // feed an error code reported in the body into the sign-in state
            if (planStatusResponse.has("ErrorResponse")) {
                try {
                    JsonObject error = planStatusResponse.getAsJsonObject("ErrorResponse").getAsJsonObject("Error");
                    setSignInState(SignInState.fromErrorCode(error.get("@id").getAsInt()));
                } catch (RuntimeException ignored) {
                    // unexpected error-body shape; fall through to the generic failure below
                }
            }
            // This is always unchecked, which is why ensurePlanStatus catches RuntimeException
            // alongside IOException.
            throw new RuntimeException("Failed to get SharkScope user subscription plan status");
        }
        // The name falls back to Guest when no user info or primary subscription is known;
        // refreshUserInfo updates the user info before calling here so that the real name is
        // available.
        String playerName = "Guest";
        if (userInfo != null && userInfo.getPrimarySubscription() != null) {
            playerName = userInfo.getPrimarySubscription().getName();
        }
        planStatus = parsePlanStatus(planStatusResponse, playerName);
        // Only a successful parse sets this timestamp, so a failed fetch leaves the old check time
        // and ensurePlanStatus keeps treating the status as due.
        lastPlanCheck = System.currentTimeMillis();
        return planStatus;
    }

    /**
     * Time of the last successful plan-status fetch.
     */
    private volatile long lastPlanCheck = 0L;

    /** Age after which a fetched plan status is fetched again. */
    static final long PLAN_RETRY_DURATION_MS = 1_800_000; // 30 minutes

    /**
     * True once at least thirty minutes have passed. With lastTimestamp 0, any now of 1,800,000 or
     * more passes, so the initial zero always counts as due; a clock that goes backwards gives a
     * negative gap and false.
     */
    static boolean isThirtyMinutesPassed(long lastTimestamp, long now) {
        return now - lastTimestamp >= PLAN_RETRY_DURATION_MS;
    }

    private static final long MS_PER_MINUTE = 60_000;

    /** Minimum time between refresh attempts when the plan-status fetch failed */
    static final long PLAN_ERROR_RETRY_MINUTES = 10;

    /**
     * Never throws for missing parts: without a PlanStatusResponse object, an EndingSoon entry, or
     * an object inside it, the result carries playerName, zero months and end date, empty reason
     * and id, and a null renewal id.
     */
    static PlanStatus parsePlanStatus(JsonObject planStatusResponse, String playerName) {
        final PlanStatus noData = new PlanStatus(playerName, 0, 0, "", "", null);
        final JsonObject endingSoonParent = planStatusResponse.has("PlanStatusResponse") && planStatusResponse.get("PlanStatusResponse").isJsonObject()
                ? planStatusResponse.getAsJsonObject("PlanStatusResponse") : null;
        if (endingSoonParent == null || !endingSoonParent.has("EndingSoon")) {
            return noData;
        }
        final JsonElement endingSoonElement = endingSoonParent.get("EndingSoon");
        // EndingSoon may be a single object or an array; from an array only the first entry is
        // used, and an empty array gives the fallback.
        final JsonElement planStatusElement = endingSoonElement.isJsonArray()
                ? (endingSoonElement.getAsJsonArray().size() > 0 ? endingSoonElement.getAsJsonArray().get(0) : null)   // only first element
                : endingSoonElement;
        if (planStatusElement == null || !planStatusElement.isJsonObject()) {
            return noData;
        }
        final JsonObject planStatusObject = planStatusElement.getAsJsonObject();
        String renewalSubId = "";
        // The renewal id comes from a nested KeepPlan object and stays empty when that object or
        // its @subID is absent. On this path the first constructor argument is @class, or null
        // when it is missing, not playerName.
        if (planStatusObject.has("KeepPlan")
                && planStatusObject.get("KeepPlan").isJsonObject()
                && planStatusObject.getAsJsonObject("KeepPlan").has("@subID")) {
            renewalSubId = planStatusObject.getAsJsonObject("KeepPlan").get("@subID").getAsString();
        }
        return new PlanStatus(
                planStatusObject.has("@class") ? planStatusObject.get("@class").getAsString() : null,
                planStatusObject.has("@months") ? planStatusObject.get("@months").getAsInt() : 0,
                planStatusObject.has("@endDate") ? planStatusObject.get("@endDate").getAsLong() : 0,
                planStatusObject.has("@reason") ? planStatusObject.get("@reason").getAsString() : "",
                planStatusObject.has("@subID") ? planStatusObject.get("@subID").getAsString() : "",
                renewalSubId);
    }

    private List<NetworkInfo> parseNetworks(JsonObject metadata) {
        // Every network entry must carry all five attributes; for a missing one, get returns null
        // and the accessor call on it throws, which aborts the whole metadata load.
        JsonObject networksObject = metadata.getAsJsonObject("Networks");
        JsonArray networkArray = networksObject.getAsJsonArray("Network");
        List<NetworkInfo> networks = new ArrayList<NetworkInfo>();
        for (JsonElement networkElement : networkArray) {
            JsonObject networkObject = networkElement.getAsJsonObject();
            String category = networkObject.get("@region").getAsString();
            String name = networkObject.get("@name").getAsString();
            String currency = networkObject.get("@code").getAsString();
            boolean closed = networkObject.get("@closed").getAsBoolean();
            boolean allowsReportMissing = networkObject.get("@allowsReportMissing").getAsBoolean();
            networks.add(new NetworkInfo(name, category, currency, closed, allowsReportMissing));
        }
        return networks;
    }

    public List<SavedFilter> getFilters() {
        return filters;
    }

    public String getFilterText(String filterName) {
        // The first filter whose name matches exactly wins; the result is null when none matches,
        // including before any filters have been parsed.
        for (SavedFilter filter : filters) {
            if (filter.getName().equals(filterName)) {
                return filter.getFilter();
            }
        }
        return null;
    }

    public SharkScopeAIAnalysis analyzeHand(Hand hand, Map<String, Boolean> original) throws IOException {
        // -1 means no player limit, so the analysis keeps its game id.
        return analyzeHandLimited(hand, original, -1);
    }

    public SharkScopeAIAnalysis analyzeHandLimited(Hand hand, Map<String, Boolean> original, int maxPlayers) throws IOException {
        // prepare produces the text sent for analysis, together with a mapping from the names in
        // that text back to the hand's players.
        final HandAnalysisPrep.Result prepared = HandAnalysisPrep.prepare(hand, new FeatureFlags(true));
        // When a map is passed, each prepared name that maps back to a real Player records that
        // player's real name with the value true, so the caller learns whose names went into the
        // request.
        if (original != null) {
            for (String maskedName : prepared.playerNames()) {
                final Player originalPlayer = prepared.playerFor(maskedName);
                if (originalPlayer != null) {
                    original.put(originalPlayer.getName(), true);
                }
            }
        }
        final String handText = prepared.handText();
        try {
            SharkScopeAIAnalysis result = runAiAnalysis(handText, hand.getPokerNetwork(), hand.getHandNumber());
            if (result != null) {
                // A positive maxPlayers is stored through setGameId before the result is attached
                // to the prepared hand and saved.
                if (maxPlayers > 0) {
                    result.setGameId(maxPlayers);
                }
                prepared.attach(result);
                try {
                    // A database failure becomes an IOException even though the analysis itself
                    // succeeded, so in that case the caller gets no result.
                    Database.handAnalyses.save(result);
                } catch (ExecutionException | InterruptedException e) {
                    throw new IOException("Error saving hand analysis to database: " + e.getMessage());
                }
            }
            return result;
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }

    private Map<String, StatisticDefinition> parseStatisticDefinitions(JsonObject metadata) {
        JsonObject playerStatisticsDefinitions = metadata.getAsJsonObject("PlayerStatisticsDefinitions");
        JsonArray playerStatisticDefinition = playerStatisticsDefinitions.getAsJsonArray("PlayerStatisticDefinition");
        Map<String, StatisticDefinition> definitions = new HashMap<String, StatisticDefinition>();
        for (JsonElement element : playerStatisticDefinition) {
            JsonObject object = element.getAsJsonObject();
            final String typeName = object.get("@type").getAsString();
            final String identifier = object.get("@id").getAsString();
            final String name = object.get("@name").getAsString();
            // Upper-casing with Locale.ENGLISH keeps valueOf independent of the default locale,
            // where the case mapping of some letters differs. A type with no matching enum
            // constant throws IllegalArgumentException, and a repeated id overwrites the earlier
            // definition.
            final SharkScopeStatisticType type = SharkScopeStatisticType.valueOf(typeName.toUpperCase(Locale.ENGLISH));
            final StatisticDefinition statisticDefinition = new StatisticDefinition(identifier, name, type);
            definitions.put(identifier, statisticDefinition);
        }
        return definitions;
    }

    private Map<String, String> parseCurrencies(JsonObject metadata) {
        Map<String, String> currencyMap = new HashMap<String, String>();
        // Currencies is optional; a missing block or an empty list leaves the map empty, and it
        // then gets the single USD entry, so lookups always have at least one currency.
        if (metadata.has("Currencies")) {
            JsonObject currencies = metadata.getAsJsonObject("Currencies");
            JsonArray currencyArray = currencies.getAsJsonArray("Currency");
            for (JsonElement element : currencyArray) {
                JsonObject object = element.getAsJsonObject();
                String isoCode = object.get("@iso").getAsString();
                String text = object.get("@symbol").getAsString();
                currencyMap.put(isoCode, text);
            }
        }
        if (currencyMap.isEmpty()) {
            currencyMap.put("USD", "$");
        }
        return currencyMap;
    }

    public String updatePlayerNote(Player player, String text) {
        // Proceeds when either the enable flag or the stored preference is on; it throws only when
        // both are off.
        if (!enabled && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            throw new RuntimeException("Sharkscope not enabled");
        }
        // The player's network code and URL-encoded name form the note path, and the note is sent
        // as a form field named notes.
        final String networkCode = SharkScopeHttp.searchNetworkCode(player.getPokerNetwork());
        final String urlPath = getBaseUrl() + "networks/" + networkCode + "/players/" + urlEncode(player.getName()) + "/usernote";
        String result;
        try {
            Log.info("SharkScope query: " + urlPath);
            ClassicRequestBuilder httpPost = SharkScopeHttp.buildJsonRequest(urlPath, getInstance().getCredentials());
            List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
            urlParameters.add(new BasicNameValuePair("notes", text));
            httpPost.setEntity(new UrlEncodedFormEntity(urlParameters));
            // A fresh client per request is closed by try-with-resources, and
            // StringResponseHandler supplies the body as the result. Transport errors are logged
            // and rethrown unchecked, and the body is not passed through throwOnError.
            try (CloseableHttpClient httpClient = SharkScopeHttp.createHttpClient()) {
                result = httpClient.execute(httpPost.build(), new StringResponseHandler());
            }
        } catch (IOException e) {
            Log.error("Error performing SharkScope notes request error", e);
            throw new RuntimeException(e);
        }
        logResponse(result, false);
        return result;
    }

    public JsonObject fetchMetadataJson() throws IOException {
        final String url = getBaseUrl() + "metadata/";
        final String json = new SharkScopeClient3().fetch(url, credentials);
        // Parsing happens before logging, so a body that is not a JSON object throws without being
        // logged; only the Response object is returned.
        final JsonObject parsed = JsonParser.parseString(json).getAsJsonObject();
        logResponse(json, false);
        return parsed.get("Response").getAsJsonObject();
    }

    public String fetchActiveTournaments(Collection<String> networkCodes) throws IOException {
        // The codes are joined with commas and then encoded as one path segment, so codes A and B
        // give A%2CB; the filter string is encoded as a query value.
        final String joinedCodes = String.join(",", networkCodes);
        final String enc = URLEncoder.encode(joinedCodes, StandardCharsets.UTF_8);
        final String url = getBaseUrl() + "networks/" + enc + "/activeTournaments?edge=true&filter="
                + URLEncoder.encode("Date:0S;Date!:1D", StandardCharsets.UTF_8);
        return new SharkScopeClient3().fetch(url, credentials);
    }

    public JsonObject fetchPlanStatusJson() throws IOException {
        final String url = getBaseUrl() + "user/plan/status";
        final String json = new SharkScopeClient3().fetch(url, credentials);
        final JsonObject parsed = JsonParser.parseString(json).getAsJsonObject();
        logResponse(json, false);
        return parsed.get("Response").getAsJsonObject();
    }


    private SharkScopeAIAnalysis runAiAnalysis(
            String hand,
            PokerNetwork pokerNetwork,
            long handNumber
    ) throws IOException, ParseException {
        // A fresh random id ties the submission and all status polls together; the result of the
        // immediate getStatus call is not used.
        UUID requestId = UUID.randomUUID();
        analysisService.submitAnalysis(requestId, hand, pokerNetwork, handNumber);
        analysisService.getStatus(requestId);

        // poll until finished or failed or timeout
        int pollCount = 0;
        SharkScopeAIAnalysisRequestStatus status;
        // Sleeps one second before each poll, so up to 180 polls take roughly three minutes; an
        // interrupt during the sleep is swallowed and polling continues.
        do {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            status = analysisService.getStatus(requestId);
            pollCount++;
        } while (pollCount < 180 &&
                (status != SharkScopeAIAnalysisRequestStatus.COMPLETED &&
                        status != SharkScopeAIAnalysisRequestStatus.FAILED));

        // Any outcome other than COMPLETED, whether a FAILED status or running out of polls, ends
        // in an IOException; takeAnalysis returns the result for the id.
        if (status == SharkScopeAIAnalysisRequestStatus.COMPLETED) {
            return analysisService.takeAnalysis(requestId);
        } else {
            throw new IOException("SharkScope AI Analysis request failed.");
        }
    }

    public boolean queueAnalysis(String handText,
                                 String username,
                                 String auth,
                                 String appname) {
        // Forwards to the analysis service's sendFeedback and returns its boolean unchanged.
        return analysisService.sendFeedback(handText, username, auth, appname);
    }

    public JsonObject fetchPreferencesJson() throws IOException {
        String url = getBaseUrl() + "user/preferences";
        String text = new SharkScopeClient3().fetch(url, credentials);
        // Returns the whole parsed body, Response wrapper included, without an error check.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Returns true if successful, otherwise throws exception back to caller
     *
     * @param username
     * @param password as entered by the user, will be md5'd before sending.
     * @return true if successful
     * @throws IOException if server returns login error or bad connection
     */
    public boolean createAccount(String username, String password) throws IOException, NoSuchAlgorithmException {
        // Named salt but holds a single digest of the password; unlike hashCredential, no salt is
        // appended. The account is created with these separate credentials, not the controller's.
        final String salt = Digests.md5HexLower(password);
        SharkScopeCredentials creds = SharkScopeCredentials.of(username, salt);
        final String url = getBaseUrl() + "user/create";
        String text = new SharkScopeClient3().fetch(url, creds);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        return checkSuccess(root);
    }

    /**
     * Activates a sign-up deal.
     *
     * @return true if successful
     * @throws IOException if server returns an error or bad connection
     */
    public boolean activateSignup(String id, String activationCode) throws IOException {
        // The id and the activation code go straight into the query string; the result is decided
        // by checkSuccess.
        final String url = getBaseUrl() + "deals/signup/activate" + "?id=" + id + "&activationCode=" + activationCode;
        String text = new SharkScopeClient3().fetch(url, credentials);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        return checkSuccess(root);
    }

    /**
     * Loads the personal player names saved in SharkScope.
     *
     * @return true
     * @throws IOException if server returns an error or bad connection
     */
    public boolean loadPersonalPlayerGroups() throws IOException {
        // Returns true whenever checkSuccess does not throw; a failed response throws IOException
        // through checkSuccess.
        final String url = getBaseUrl() + "/playergroups/personal";
        String text = new SharkScopeClient3().fetch(url, credentials);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        if (checkSuccess(root)) {
            parsePersonalPlayers(root);
        }
        return true;
    }

    /**
     * Activates an RTF deal.
     *
     * @return true if successful
     * @throws IOException if server returns an error or bad connection
     */
    public boolean activateRtf(String id, String fe) throws IOException {
        final String url = getBaseUrl() + "deals/rtf/activate" + "?id=" + id + "&fe=" + fe;
        String text = new SharkScopeClient3().fetch(url, credentials);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        return checkSuccess(root);
    }

    private boolean checkSuccess(JsonObject root) throws IOException {
        // @success is compared as a string ignoring case, so both true and TRUE pass. Otherwise
        // the error text is logged and thrown as an IOException, and a reply with no ErrorResponse
        // fails with a runtime exception instead.
        JsonObject response = root.get("Response").getAsJsonObject();
        if (response.get("@success") != null && "true".equalsIgnoreCase(response.get("@success").getAsString())) {
            return true;
        }
        final String responseText = response.get("ErrorResponse").getAsJsonObject().get("Error").getAsJsonObject().get("$").getAsString();
        Log.error("Error response: " + responseText);
        throw new IOException(responseText);
    }

    public JsonObject fetchUserMetadataJson() throws IOException {
        String url = getBaseUrl() + "user/metadata";
        String json = new SharkScopeClient3().fetch(url, credentials);
        JsonObject parsed = JsonParser.parseString(json).getAsJsonObject();
        // As a side effect, the saved filters are replaced and posted when the reply carries them.
        parseSavedFilters(parsed);
        return parsed;
    }

    /**
     * Public entry point for refreshing a user's SharkScope user info.
     * It does a request for user metadata, and calls {@link #updateUserInfo} if it receives a valid response,
     * and just logs a warning if it gets an unexpected response.
     */
    public void refreshUserInfo() throws IOException {
        String json = new SharkScopeClient3().fetch(getBaseUrl() + "user/metadata", credentials);
        // throwOnError runs first, so an error reply updates the sign-in state and throws before
        // any of the parsing below.
        throwOnError(json);       // may update the sign-in state
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonObject response = root.getAsJsonObject("Response");
        if (response == null) {
            Log.warning("No Response element in SharkScope user metadata; leaving user info unchanged");
            return;
        }
        JsonObject userInfo = response.getAsJsonObject("UserInfo");
        if (userInfo == null) {
            Log.warning("No UserInfo element in SharkScope user metadata; leaving user info unchanged");
            return;
        }
        // Order matters: updateUserInfo sets the user info that refreshPlanStatus reads for the
        // player name.
        updateUserInfo(userInfo);

        // also need to update the plan status
        refreshPlanStatus();
    }

    /**
     * The current SharkScope sign-in state. Starts {@link SignInState#UNKNOWN} and only changes via
     * {@link #setSignInState(SignInState)}.
     */
    private static volatile SignInState signInState = SignInState.UNKNOWN;

    public static SignInState getSignInState() {
        return signInState;
    }

    /**
     * Updates the sign-in state and announces a change on the {@link AppEventBus} only when it actually
     * changed, so subscribers refresh once per transition.
     */
    static void setSignInState(SignInState state) {
        // A null state is ignored as well, so neither case posts an event.
        if (state == null || state == signInState) {
            return;
        }
        signInState = state;
        AppEventBus.getInstance().post(new SignInState.StateChanged(state));
    }

    public void signIn(Runnable onCheckComplete) {
        // CHECKING is set on the calling thread so listeners see it before the worker starts.
        setSignInState(SignInState.CHECKING);
        final Thread checkThread = new Thread(() -> {
            // The worker resets the credentials to empty, drops the cached plan status and clears
            // the error timestamp before signing in, so the next ensurePlanStatus is not held back
            // by an earlier failure.
            credentials = SharkScopeCredentials.empty();
            planStatus = null;
            lastPlanError = 0L;
            try {
                performSignIn();
            } catch (RuntimeException e) {
                if (signInState == SignInState.CHECKING) {       // no other state was reached during this check
                    setSignInState(SignInState.UNREACHABLE);
                }
            }
            // The callback runs after both success and a RuntimeException, on the worker thread,
            // so UI code in it must move to the event thread itself.
            if (onCheckComplete != null) {
                onCheckComplete.run();
            }
        }, "sharkscope-sign-in");
        // A daemon thread, so a check still in flight never keeps the JVM alive.
        checkThread.setDaemon(true);
        checkThread.start();
    }

    /**
     * Calls SharkScope to check credentials, called from worker thread.
     *
     * @throws RuntimeException if sign-in fails
     */
    public void performSignIn() {
        // Falls back to a generic label when the credentials carry no username.
        Log.info("Signing in as " + (credentials.getUsername() != null ? credentials.getUsername() : "Facebook user."));
        final String url = getBaseUrl() + "user/metadata";
        try {
            applySignIn(new SharkScopeClient3().fetch(url, credentials));
        } catch (SharkScopeException ex) {
            Log.info("Sign in failed: " + ex.getMessage() + " (code = " + ex.getCode() + ")");
            throw new RuntimeException(ex);
        } catch (Exception ex) {
            // An UnknownHostException cause is rethrown inside a RuntimeException; every other
            // failure becomes a SharkScopeException with code -1 and a translated connection-error
            // message.
            Throwable cause = ex.getCause();
            if (cause instanceof UnknownHostException) {
                Log.info("Sign in failed: " + ex.getMessage());
                throw new RuntimeException(cause);
            } else {   // e.g. IOException or unchecked
                Log.error("Sign in failed: " + ex);
                Log.error(ex);
                throw new SharkScopeException(-1, Translations.translate("signin.connectionerror"));
            }
        }
    }

    /** Takes over a sign-in the SharkScope service made: its credentials and its user-metadata reply;
     *  the account is kept in the preferences for the next start. */
    void adoptSignIn(SharkScopeCredentials credentials, String json) {
        // The credentials are set before applySignIn so its log line and later fetches use them;
        // the preferences are written only after applySignIn returns, since it throws on an error
        // reply.
        this.credentials = credentials;
        applySignIn(json);
        Preferences.setString(UserDefaults.SHARK_SCOPE_USERNAME, credentials.getUsername());
        Preferences.setString(UserDefaults.SHARK_SCOPE_PASSWORD, credentials.getPassword());
    }

    /** Parses a fetched user-metadata body into the sign-in result: success, or the thrown SharkScope error. */
    private void applySignIn(String json) {
        // throwOnError must come first: it throws for an error reply and posts the matching
        // sign-in state, so nothing below runs on failure.
        throwOnError(json);
        JsonObject root = SharkScopeJson.requireObject(SharkScopeJson.parseJson(json), json);
        // updateUserInfo already rebuilds the permissions for a logged-in user; they are built
        // again at the end from the returned info.
        SharkScopeUserInfo info = updateUserInfo(SharkScopeJson.objectField(SharkScopeJson.objectField(root, "Response"), "UserInfo"));
        parseSavedFilters(root);
        Log.info("Signed in successfully as " + credentials.getUsername());
        setSignInState(SignInState.SIGNED_IN);

        List<SubscriptionPlan> subscriptions = info.getSubscriptions();
        if (subscriptions.isEmpty()) {
            Log.info("*** No SharkScope subscription found ***");
        } else {
            for (SubscriptionPlan plan : subscriptions) {
                // An auto-renewing plan is labelled primary in the log.
                if (plan.isAutoRenew()) {
                    Log.info("Subscription: " + plan.getName() + " (primary)");
                } else {
                    Log.info("Subscription: " + plan.getName());
                }
            }
        }

        permissions = buildPermissions(info);
        // A successful sign-in marks the data as current again.
        stale = false;
    }

    private ImmutableSet<SharkScopeNamedEntity> buildPermissions(SharkScopeUserInfo info) {
        Set<SharkScopeNamedEntity> permissions;
        permissions = new HashSet<SharkScopeNamedEntity>();
        // Two independent tiers come from the primary subscription's search limit. At 150 or more,
        // the sync and HUD permissions are granted outright; below that, one GenericAccess is
        // added for each PokerNetwork whose name the user info allows.
        if (info.getPrimarySubscription().getSearchLimit() >= 150) {
            permissions.add(new FullSyncPermission());
            permissions.add(new FullHudAccess());
        } else {
            for (PokerNetwork pokerNetwork : PokerNetwork.values()) {
                final String networkName = SharkScopeHttp.networkName(pokerNetwork);
                if (networkName != null && info.allowsNetwork(networkName)) {
                    permissions.add(new GenericAccess(networkName));
                }
            }
        }

        // The hand-tracker tier has its own threshold: 200 or more, or a stand-alone ticket,
        // grants full access; otherwise each registered loader whose network and skin the ticket
        // allows gets a BracketedAccess. A limit of 175, for example, gets sync and HUD but still
        // goes through the ticket checks here.
        if (info.getPrimarySubscription().getSearchLimit() >= 200) {
            permissions.add(new FullHandTrackerAccess());
        } else {
            if (info.hasStandAloneTicket()) {
                permissions.add(new FullHandTrackerAccess());    // stand-alone hand tracker ticket
            } else {
                for (PokerRoomInfo loader : AppRegistry.getInstance().getLoaders()) {
                    final String networkName = SharkScopeHttp.networkName(loader.getPokerNetwork());
                    final String sharkScopeName = loader.getSharkScopeName();
                    if (info.allowsNetworkSkinViaTicket(networkName, sharkScopeName)) {
                        permissions.add(new BracketedAccess(networkName, sharkScopeName));
                    }
                }
            }
        }
        // The result is immutable, so the field can be read without copying; onSignOut later swaps
        // in a fresh HashSet.
        return ImmutableSet.copyOf(permissions);
    }

    private void parseSavedFilters(JsonObject root) {
        // Every level is optional: a missing Response, UserMetadataResponse, UserFilters or
        // SavedFilter leaves the current filters untouched and posts nothing.
        JsonObject parent = SharkScopeJson.objectField(SharkScopeJson.objectField(root, "Response"), "UserMetadataResponse");
        if (parent == null) {
            return;
        }
        JsonObject userFilters = SharkScopeJson.objectField(parent, "UserFilters");
        if (userFilters == null) {
            return;
        }
        JsonArray savedFilterArray = SharkScopeJson.asArray(userFilters.get("SavedFilter"));
        if (savedFilterArray == null) {
            return;
        }
        List<SavedFilter> list = new ArrayList<SavedFilter>();
        for (JsonElement savedFilterElement : savedFilterArray) {
            // Non-object entries are skipped, and missing attributes default to empty strings and
            // canDelete to false, so one odd entry does not drop the rest.
            JsonObject savedFilter = SharkScopeJson.asObject(savedFilterElement);
            if (savedFilter == null) {
                continue;
            }
            String name = SharkScopeJson.stringOr(savedFilter.get("@name"), "");
            boolean canDelete = Boolean.parseBoolean(SharkScopeJson.stringOr(savedFilter.get("@canDelete"), "false"));
            String filter = SharkScopeJson.stringOr(savedFilter.get("Filter"), "");
            JsonObject types = SharkScopeJson.objectField(savedFilter, "Types");
            // A filter without Types gets an empty type list.
            JsonArray typeArray = types == null ? new JsonArray() : SharkScopeJson.asArray(types.get("Type"));

            final List<String> tmp = new ArrayList<String>();
            for (JsonElement element : typeArray) {

                final String typeString = element.getAsString();

                tmp.add(typeString);
            }
            list.add(new SavedFilter(name, canDelete, filter, ImmutableList.copyOf(tmp)));
        }
        // The whole list is replaced at once and posted as an ImmutableList, so subscribers
        // receive the new filters by that type.
        filters = ImmutableList.copyOf(list);
        AppEventBus.getInstance().post(filters);
    }

    private List<Player> parsePersonalPlayers(JsonObject root) {
        List<Player> list = new ArrayList<Player>();
        JsonArray playerArray = null;
        // A primitive PlayerGroupResponse means the account has no player groups; a single Player
        // object is wrapped in a one-element array so that both shapes share the loop below.
        if (root.getAsJsonObject("Response").get("PlayerGroupResponse") instanceof JsonPrimitive) {
            // no player accounts
        } else {
            try {
                JsonElement obj = root.getAsJsonObject("Response").getAsJsonObject("PlayerGroupResponse").getAsJsonObject("PlayerGroup").getAsJsonObject("Players").get("Player");
                if (obj instanceof JsonArray) {
                    playerArray = obj.getAsJsonArray();
                } else {
                    playerArray = new JsonArray();
                    playerArray.add(obj);
                }
            } catch (Exception e) {
                Log.warning("Cannot get personal player name saved from SharkScope: " + e.getMessage());
            }
        }
        if (playerArray != null) {
            for (int i = 0; i < playerArray.size(); i++) {
                JsonObject player = playerArray.get(i).getAsJsonObject();
                final String networkName = player.get("@network").getAsString();
                final String playerName = player.get("@name").getAsString();
                Log.info("Personal player name saved in SharkScope, network: " + networkName + ", name: " + playerName);
                // The network is matched by internal name, then by display text, then by a few
                // substring fallbacks for names the enum lookups miss; entries that are still
                // unmatched are logged and skipped.
                PokerNetwork pokerNetwork = PokerNetwork.findByInternalName(networkName);
                if (pokerNetwork == null) {
                    pokerNetwork = PokerNetwork.findByText(networkName);
                }
                if (pokerNetwork == null) {
                    if (networkName.equalsIgnoreCase("WPN")) {
                        pokerNetwork = PokerNetwork.WINNING_NETWORK;
                    } else if (networkName.contains("888Poker")) {
                        pokerNetwork = PokerNetwork._888_POKER;
                    } else if (networkName.contains("Winamax")) {
                        pokerNetwork = PokerNetwork.WINAMAX_POKER;
                    } else if (networkName.contains("GGNetwork")) {
                        pokerNetwork = PokerNetwork.GGPOKER;
                    } else if (networkName.contains("GlobalPoker")) {
                        pokerNetwork = PokerNetwork.GLOBAL_POKER;
                    }
                }
                if (pokerNetwork != null) {
                    list.add(new Player(pokerNetwork, playerName));
                } else {
                    Log.warning("Cannot recognize network: " + networkName + ", skipping name: " + playerName);
                }
            }
        } else {
            Log.info("No personal player names found in SharkScope.");
        }
        return list;
    }

    public SharkScopeCredentials getCredentials() {
        return credentials;
    }

    public boolean hasFullAccess() {
        // 200 is the same search-limit threshold that grants FullHandTrackerAccess in
        // buildPermissions; with no user info the level is 0, so there is no full access.
        return getUserLevel() >= 200;
    }

    private int getUserLevel() {
        return userInfo == null ? 0 : userInfo.getPrimarySubscription().getSearchLimit();
    }

    public String getPlanName() {
        // Falls back to Unknown when there is no user info; otherwise it returns the account's
        // username.
        return userInfo == null ? "Unknown" : userInfo.getUsername();
    }

    /**
     * Returns the user info for the currently signed in user, or null if there is none.
     */
    @Nullable
    public SharkScopeUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Updates the user info from newly fetched JSON and posts the result (null on failure).
     */
    public SharkScopeUserInfo updateUserInfo(JsonObject userInfo) {
        try {
            // If parse throws SharkScopeException, the assignment is skipped, so the previous user
            // info is kept, posted and returned; a null result is posted as null. Permissions, and
            // packs when REMEMBER_PACKS is set, are updated only for a logged-in user.
            this.userInfo = SharkScopeUserInfo.parse(userInfo);
            if (this.userInfo != null && this.userInfo.getLoggedIn()) {
                permissions = buildPermissions(this.userInfo);
                if (AppConstants.REMEMBER_PACKS) {
                    SharkScopePacks.remember(this.userInfo);
                }
            }
        } catch (SharkScopeException e) {
            Log.error("SharkScope user info request error", e);
        }
        AppEventBus.getInstance().post(this.userInfo);   // post null on failure
        return this.userInfo;
    }

    /**
     * Time of the last failed plan-status fetch, so {@link #ensurePlanStatus()} can wait
     * {@link #PLAN_ERROR_RETRY_MINUTES} between attempts.
     */
    private long lastPlanError = 0L;

    /**
     * Returns the plan status, fetching it from SharkScope for a signed-in user when it is missing or
     * older than {@link #PLAN_RETRY_DURATION_MS}. A failed fetch is logged, not thrown, and the last known
     * status (possibly null) is returned.
     */
    public PlanStatus ensurePlanStatus() {
        // Signed-in status comes from the cached user info, not from signInState.
        boolean isSignedIn = userInfo != null && userInfo.getLoggedIn();
        // Fetches only when the status is missing or older than thirty minutes, and then only if
        // shouldRetryPlan allows it; a status checked 40 minutes ago with no recent failure is
        // fetched again.
        if ((planStatus == null || isThirtyMinutesPassed(lastPlanCheck, System.currentTimeMillis()))) {
            if (shouldRetryPlan(isSignedIn, lastPlanError, System.currentTimeMillis())) {
                try {
                    refreshPlanStatus();
                } catch (IOException | RuntimeException e) {   // sign-in refused / server or transport error
                    // The failure time holds back retries for ten minutes, and the previous
                    // planStatus is kept and returned.
                    lastPlanError = System.currentTimeMillis();
                    Log.warning("SharkScope did not give the subscription status (signed out, a refused password, or no connection): " + e.getMessage());
                }
            }
        }
        return planStatus;
    }

    /**
     * Should the plan-status fetch be tried?  Only for a signed-in user, and after a failed fetch
     * only once {@link #PLAN_ERROR_RETRY_MINUTES} have passed.
     */
    static boolean shouldRetryPlan(boolean isSignedIn, long lastPlanError, long now) {
        // A lastPlanError of 0 means no failure yet. Ten minutes is 600,000 ms, so a failure at
        // 1,000,000 ms gives false at 1,500,000 and true from 1,600,000 on.
        return isSignedIn && (lastPlanError == 0
                || now - lastPlanError >= PLAN_ERROR_RETRY_MINUTES * MS_PER_MINUTE);
    }

    /**
     * Discards the cached user info and permissions.
     */
    private void onSignOut() {
        // Leaves the credentials and the static sign-in state as they are; it also clears the
        // separate SharkScopeService singleton.
        if (AppConstants.REMEMBER_PACKS)
            SharkScopePacks.forget();
        this.userInfo = null;
        this.permissions = new HashSet<>();
        SharkScopeService.getInstance().clear();
    }

    public SharkScopeController enableSharkScope() {
        // Returns this, so it chains after withLogin or withToken.
        this.enabled = true;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAllNotes() {
        // Uses the same gate as updatePlayerNote; the raw body is returned without throwOnError
        // and logged in truncated form.
        if (!enabled && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            throw new RuntimeException("Sharkscope not enabled");
        }
        final String allNotesUrl = getBaseUrl() + "user/notes";
        final String text;
        try {
            Log.info("SharkScope query: " + allNotesUrl);
            text = new SharkScopeClient3().fetch(allNotesUrl, credentials);
        } catch (IOException e) {
            Log.error("Error performing SharkScope getAllNotes", e);
            throw new RuntimeException(e);
        }
        logResponse(text, false);
        return text;
    }

    public boolean hasPermission(SharkScopeNamedEntity permission) {
        // A match relies on the permission types' equals and hashCode, since the field is a set.
        return permissions.contains(permission);
    }

    public boolean hasPermissionOfType(Class<? extends SharkScopeNamedEntity> clazz) {
        Log.info("Permission class: " + clazz.toString());
        for (SharkScopeNamedEntity permission : permissions) {
            Log.info("Permission: " + permission.toString());
            // isAssignableFrom also matches subclasses of the requested type; every permission
            // checked is logged along the way.
            if (clazz.isAssignableFrom(permission.getClass())) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    public SharkScopeTournamentResult getTournamentResults(PokerNetwork pokerNetwork, String tournamentId) throws IOException {
        final String network = SharkScopeHttp.searchNetworkCode(pokerNetwork);
        // MessageFormat fills {0} with the network code and {1} with the tournament id. Both are
        // strings, so no number formatting applies, but the base URL is part of the pattern, so
        // quotes or braces in it would be interpreted.
        final String urlPath = MessageFormat.format(getBaseUrl() + "networks/{0}/tournaments/{1}", network, tournamentId);
        Log.info("SharkScope query: " + urlPath);
        final String responseString = new SharkScopeClient3().fetch(urlPath, credentials);
        Log.info("Retrieved tournament results from SharkScope: " + tournamentId);
        // Error replies surface as a SharkScopeException from parseCompletedTournament, without a
        // sign-in state update.
        return parseCompletedTournament(responseString);
    }

    @NotNull
    public String getUserFilters() throws IOException {
        final String urlPath = getBaseUrl() + "user/filters";
        Log.info("SharkScope query: " + urlPath);
        final String responseString = new SharkScopeClient3().fetch(urlPath, credentials);
        // An error reply throws here and updates the sign-in state; on success the raw body is
        // returned for the caller to parse.
        throwOnError(responseString);
        Log.info("Retrieved user filters (if any).");
        return responseString;
    }

    /**
     * @param tournaments list of all tournament keys
     * @return the tournaments that are not on a closed network
     */
    public List<TournamentKey> filterClosedNetworks(List<TournamentKey> tournaments) {
        // Loaded lazily on first use. If metadata is unavailable, the field stays null, every
        // tournament passes, and the next call tries loading again.
        if (closedNetworkIds == null) {
            loadClosedNetworks();
        }
        List<TournamentKey> result = new ArrayList<TournamentKey>();
        for (TournamentKey tournament : tournaments) {
            // Tournaments are kept unless their network id was recorded as closed.
            if (closedNetworkIds == null || !closedNetworkIds.containsKey(tournament.getNetworkId())) {
                result.add(tournament);
            } else {
                Log.info("Filtering out from SharkScope sync request, a closed network tournament #" + tournament.getTournamentNumber());
            }
        }
        return result;
    }

    private void loadClosedNetworks() {
        final SharkScopeDataSet dataSet = getMetadata();
        // getMetadata can return null after a connection failure, in which case nothing is
        // recorded.
        if (dataSet == null) {
            return;
        }
        // Matching is by name: each metadata network is compared with the SharkScope name of every
        // PokerNetwork, and when networkName throws for a constant, only that constant is skipped.
        closedNetworkIds = new ConcurrentHashMap<Integer, Boolean>();
        for (NetworkInfo network : dataSet.getNetworks()) {
            for (PokerNetwork pokerNetwork : PokerNetwork.values()) {
                final String pokerNetworkName;
                try {
                    pokerNetworkName = SharkScopeHttp.networkName(pokerNetwork);
                } catch (RuntimeException e) {
                    Log.info("Skipping unsupported PokerNetwork while mapping SharkScope closed networks: " + pokerNetwork);
                    continue;
                }
                if (pokerNetworkName != null
                        && network.getName().equals(pokerNetworkName)
                        && network.isClosed()) {
                    Log.info("Closed network in SharkScope metadata: " + pokerNetwork.name());
                    closedNetworkIds.put(pokerNetwork.getId(), true);
                }
            }
        }
    }

    /**
     * Sends feedback on hand analysis quality received from SharkScope.
     *
     * @param id       id assigned to analysis by SharkScope AI
     * @param feedback the feedback
     * @param answer   the response already received
     * @param question the hand submitted
     * @return true if successful
     */
    public boolean sendAnalysisFeedback(int id, String feedback, String answer, String question) throws IOException {
        Log.info("Sending AI Hand Analysis feedback for id: " + id);
        // Uses a fixed desktop path rather than getBaseUrl, with the app name URL-encoded and the
        // id appended as the request id.
        String xmlUrl = getServerUrl() + "/api/desktop/handanalysis/feedback?appname=" + URLEncoder.encode(AppConstants.FEEDBACK_APP_NAME, StandardCharsets.UTF_8) + "&requestId=" + id;
        // Builds a small XML document holding the hand, the earlier answer and the feedback, with
        // the user agent as an attribute of the root.
        Document xml = XmlDocuments.newDocument();
        Element root = xml.createElement("HandAnalysisVoteCasterRequest");
        root.appendChild(XmlDocuments.textElement(xml, "hand", question));
        root.appendChild(XmlDocuments.textElement(xml, "originalResponse", answer));
        root.appendChild(XmlDocuments.textElement(xml, "feedback", feedback));
        root.setAttribute("useragent", WebRequests.getUserAgent());
        xml.appendChild(root);
        // The reply is read as JSON by throwOnError, so an error reply throws and updates the
        // sign-in state; reaching the end means success, so the method never returns false.
        throwOnError(SharkScopeXmlClient.postXml(XmlDocuments.toXmlString(xml), xmlUrl));
        Log.info("AI Hand Analysis Feedback sent OK for id: " + id);

        return true;
    }


}
