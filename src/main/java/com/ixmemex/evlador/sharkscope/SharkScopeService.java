/*
 * Acts as the one shared client for the SharkScope web API. It picks the server host once at class
 * load and builds every endpoint URL from it. It signs in with stored credentials and keeps the
 * resulting account, permission set and saved filters, lazily loads and caches server metadata,
 * and sends note, tournament, hand-analysis and feedback requests. Most JSON replies pass through
 * checkResponse or checkSuccess, which turn an error reply into an exception. Call withCredentials
 * (or withUsername) before signIn; until sign-in succeeds, permission checks fail and isPremium is
 * false. Each HandStartedEvent drops the account and the cached player queries.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.LoaderRegistry;
import com.ixmemex.evlador.database.PendingTournament;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandStartedEvent;
import com.ixmemex.evlador.gui.DialogUtils;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.translations.OverriddenLocale;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Hashes;
import com.ixmemex.evlador.util.HttpUtil;
import com.ixmemex.evlador.util.ThreadFactories;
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
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.HttpHostConnectException;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.util.Timeout;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SharkScopeService {

    /**
     * Static fields initialize in textual order, so serverHost is still null while this
     * constructor runs; the constructor must not read it.
     */
    private static final SharkScopeService INSTANCE = new SharkScopeService();
    /**
     * Resolved once when the class loads, so later changes to the override property or the default
     * locale do not move the host.
     */
    private static final String serverHost = resolveServerHost();

    /**
     * A single worker thread, so tasks handed out through getExecutor run one at a time in
     * submission order.
     */
    private final ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(ThreadFactories.create("SharkScope Controller")));
    /**
     * Set only by enable(); postUserNote and fetchUserNotes also accept the SHARK_SCOPE_ENABLED
     * preference as permission to run.
     */
    private boolean enabled = false;
    /**
     * Replaced as a whole by applyUserFilters and kept immutable, so the list returned by
     * getUserFilters cannot be changed by callers.
     */
    private ImmutableList<SharkScopeFilter> userFilters = ImmutableList.of();
    /**
     * Sent with every request this class makes. withCredentials and withUsername replace it, but
     * the account and permissions from an earlier sign-in stay until the next one.
     */
    private SharkScopeCredentials credentials = SharkScopeCredentials.empty();
    /**
     * Filled lazily by getMetadata under metadataLock; it stays null after a failed load, so the
     * next call tries again.
     */
    private PlayerStatsData metadata = null;
    @javax.annotation.Nullable
    private SharkScopeAccount userInfo = null;
    /**
     * Only set from outside, except that a successful sign-in resets it to false.
     */
    private boolean busy = false;
    /**
     * Empty until handleSignInResponse replaces it with the set from buildPermissions, so
     * hasPermission is false before any sign-in.
     */
    private Set<NamedValue> permissions = new HashSet<NamedValue>();
    /**
     * Static prompt counters that cap warning dialogs for the whole process: three for code 101021
     * and two for code 102004.
     */
    private static volatile int loginErrorPrompts = 0;
    private static volatile int subscriptionErrorPrompts = 0;
    /**
     * Null until loadClosedNetworks gets metadata. After that it holds only closed networks, keyed
     * by PokerNetwork id.
     */
    private Map<Integer, Boolean> closedNetworks = null;
    private final Object metadataLock = new Object();
    public static final int MAX_RETRY_LIMIT = 100;

    public static String getApiUrl() {
        return getServerUrl() + "/api/" + AppSettings.SHARKSCOPE_APP_NAME + "/";
    }

    public static String getUserApiUrl() {
        // Same shape as getApiUrl, but it uses the configured application name instead of the
        // fixed SharkScope one.
        return getServerUrl() + "/api/" + AppConfig.getInstance().getAppName() + "/";
    }

    public static String getBaseUrl() {
        return getServerUrl() + "/";
    }

    /** The SharkScope server the configuration names ({@code sharkscope_url}), else the https host. */
    public static String getServerUrl() {
        final String configured = AppConfig.getProperty("sharkscope_url");
        // A configured URL is used verbatim, so it must carry its own scheme and have no trailing
        // slash, because callers append "/api/..." or "/". Without it, the resolved host gets an
        // https scheme.
        return configured != null ? configured : "https://" + getServerHost();
    }

    public static String getServerHost() {
        return serverHost;
    }

    @NotNull
    private static String resolveServerHost() {
        // A non-blank system property wins. It is used as a bare host, so it should not include a
        // scheme.
        String override = System.getProperty("sharkscope.serveroverride");
        if (StringUtils.isNotBlank(override)) {
            return override;
        }
        String language = Locale.getDefault().getLanguage();
        return Messages2.BUNDLED_LANGUAGES.contains(language)
                ? language + ".sharkscope.com"
                : "www.sharkscope.com";
    }

    public static String urlEncode(String s) {
        // URLEncoder form-encodes spaces as '+', which is wrong inside a path segment. A literal
        // '+' in the input has already become %2B, so only spaces change, e.g. "John Doe" becomes
        // "John%20Doe".
        return URLEncoder.encode(s, Charsets.UTF_8).replace("+", "%20");
    }

    public static SharkScopeService getInstance() {
        return INSTANCE;
    }

    private SharkScopeService() {
        // Subscribers are registered once, when the singleton is built. The anonymous one drops
        // the account on every new hand, so getUserInfo returns null until updateUserInfo runs
        // again.
        AppEventBus.getInstance().register(new TournamentUpdateSubscriber());
        AppEventBus.getInstance().register(new Object() {
            @Subscribe
            public void onHandStarted(HandStartedEvent event) {
                clearUserInfo();
            }
        });
    }

    public static String hashKey(String password) {
        try {
            // Two MD5 rounds: the lowercase hex digest of the password has the application key
            // appended, and that string is hashed again to form the key.
            String md5a = Hashes.md5Hex(password).toLowerCase();
            String key = md5a + AppSettings.SHARKSCOPE_APP_KEY;
            return Hashes.md5Hex(key);
        } catch (NoSuchAlgorithmException e) {
            // The checked algorithm exception is rethrown unchecked, so callers of hashKey need
            // not handle it.
            throw new RuntimeException(e);
        }
    }

    public static int getMinHands() {
        // Only premium users get the preferred minimum hand count. Everyone else, including users
        // who are not signed in, gets 1.
        return getInstance().isPremium() ? Preferences.getInt(UserDefaults.SHARKSCOPE_MIN_HANDS) : 1;
    }

    public static void checkResponse(final String json) {
        // Expects Response.@success and, on failure, Response.ErrorResponse.Error with "$" as the
        // message and "@id" as the code. A body without "Response" fails here with a
        // NullPointerException.
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        obj = obj.get("Response").getAsJsonObject();
        // Checked with endsWith, so "true" passes and anything not ending in it is treated as an
        // error reply.
        if (!obj.get("@success").getAsString().endsWith("true")) {
            obj = obj.get("ErrorResponse").getAsJsonObject();
            obj = obj.get("Error").getAsJsonObject();
            String message = obj.get("$").getAsString();
            int code = obj.get("@id").getAsInt();
            if (code == SharkScopeException.ERROR_CODE_101021 && loginErrorPrompts < 3) { // show at most three login error prompts
                loginErrorPrompts++;

                // The dialog is queued on the Swing event thread, so this works from worker
                // threads. The exception below is still thrown without waiting for the user.
                SwingUtilities.invokeLater(
                        () -> DialogUtils.showWarningDialog(
                                Launcher.getInstance().getMainFrame(),
                                Messages2.getMessage("signin.facebook.signing.error.loggedout"),
                                "",
                                Messages2.getMessage("button.ok")));
            }
            // Codes are mapped to specific exception types in this order. Code 101021 reaches its
            // ExpiredSessionException after the optional login prompt above.
            if (code == SharkScopeException.ERROR_CODE_101002) {
                throw new InvalidCredentialsException(code, message);
            } else if (code == SharkScopeException.ERROR_CODE_101001) {
                throw new SharkScopeApiException(code, message);
            } else if (code == SharkScopeException.ERROR_CODE_101021) {
                throw new ExpiredSessionException(code, message);
            } else if (code == SharkScopeException.ERROR_CODE_200004) {
                throw new SharkScopeServerException(code, message);
            } else if (code == SharkScopeException.ERROR_CODE_200003) {
                throw new ServerErrorException(code, message);
            } else if (code == SharkScopeException.ERROR_CODE_102004 && subscriptionErrorPrompts < 2) { // show at most two subscription level error prompts
                subscriptionErrorPrompts++;
                SwingUtilities.invokeLater(
                        () -> DialogUtils.showWarningDialog(
                                Launcher.getInstance().getMainFrame(),
                                Messages2.getMessage("sharkscope.code.op.only.for.subscr"),
                                "",
                                Messages2.getMessage("button.ok")));
            }
            // Reached for every code not matched above, including 102004 after its optional
            // subscription prompt.
            throw new SharkScopeException(code, message);
        }
    }

    public static void logResponse(String json, boolean fullResponse) {
        // With fullResponse false, only the first 1000 characters are logged, e.g. a
        // 5000-character body logs characters 0 to 999; shorter bodies are logged whole.
        int length = (fullResponse) ? json.length() : Math.min(1000, json.length());
        Log.info("SharkScope response: " + json.substring(0, length));
    }

    @NotNull
    private static TournamentResult parseTournamentResults(String json) {
        // Unlike checkResponse, this tests for the exact string "false". Any other value is read
        // as a tournament reply and parsed from TournamentResponse.CompletedTournament.
        JsonObject responseObj = JsonParser.parseString(json).getAsJsonObject();
        JsonObject response = responseObj.getAsJsonObject("Response");
        String success = response.getAsJsonPrimitive("@success").getAsString();
        if (success.equals("false")) {
            JsonObject errorObject = response.getAsJsonObject("ErrorResponse").getAsJsonObject("Error");
            String errorBody = errorObject.getAsJsonPrimitive("$").getAsString();
            int errorId = errorObject.getAsJsonPrimitive("@id").getAsInt();
            throw new SharkScopeException(errorId, errorBody);
        }
        else {
            JsonObject tournamentResponse = response.getAsJsonObject("TournamentResponse");
            JsonObject completedTournament = tournamentResponse.getAsJsonObject("CompletedTournament");
            return SharkScopePlayerInfo.parseTournament(completedTournament);
        }
    }

    public ListeningExecutorService getExecutor() {
        return executor;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public SharkScopeService withCredentials(String username, String password) {
        // Returns this so calls can be chained, e.g. withCredentials(user, pass) followed by
        // signIn().
        this.credentials = SharkScopeCredentials.of(username, password);
        return this;
    }

    public SharkScopeService withUsername(String username) {
        this.credentials = SharkScopeCredentials.forUsername(username);
        return this;
    }

    public PlayerStatsData getMetadata() {
        // Double-checked lazy load: the unlocked null test skips the lock once metadata exists,
        // and the second test stops two threads from both fetching.
        if (metadata == null) {
            synchronized (metadataLock) {
                if (metadata == null) {
                    try {
                        metadata = fetchMetadata();
                    } catch (IOException e) {
                        // offer to quit if the server is not reachable
                        if ((e instanceof UnknownHostException) ||
                                (e instanceof SocketTimeoutException) ||
                                (e instanceof SocketException) ||
                                (e instanceof SSLHandshakeException) ||
                                (e instanceof HttpHostConnectException)) {
                            // The dialog runs while metadataLock is held, so other threads calling
                            // getMetadata wait until the user answers. Choosing close leaves
                            // metadata null, and this call returns null.
                            boolean shouldQuit = DialogUtils.showConfirmDialog(
                                    Launcher.getInstance().getMainFrame(),
                                    Messages2.getMessage("sharkscope.connection.error"),
                                    Messages2.getMessage("sharkscope.connection.recommendation"),
                                    Messages2.getMessage("button.quit"),
                                    Messages2.getMessage("button.close"));
                            if (shouldQuit) {
                                System.exit(0);
                            }
                        } else {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
        return metadata;
    }

    private PlayerStatsData fetchMetadata() throws IOException {
        // fetchMetadataJson has already unwrapped "Response", so "@success" is read at that level.
        // Gson parses a "true" string as true here.
        JsonObject json = getInstance().fetchMetadataJson();
        if (json.get("@success").getAsBoolean()) {
            JsonObject metadata = json.getAsJsonObject("MetadataResponse");
            Map<String, StatisticDefinition> statDefs = parseStatisticDefinitions(metadata);
            List<NetworkInfo> networks = parseNetworks(metadata);
            Map<String, String> currencies = parseCurrencies(metadata);

            // Copied into immutable collections so the shared metadata cannot be changed by later
            // readers.
            return new PlayerStatsData(ImmutableMap.copyOf(statDefs), ImmutableList.copyOf(networks), ImmutableMap.copyOf(currencies));
        } else {
            throw new RuntimeException("Failed to getWindowBounds SharkScope metadata");
        }
    }

    private List<NetworkInfo> parseNetworks(JsonObject metadata) {
        // "Network" must be an array, and each entry needs all five attributes; a missing one
        // throws and aborts the whole metadata load.
        JsonObject networks = metadata.getAsJsonObject("Networks");
        JsonArray networkElems = networks.getAsJsonArray("Network");
        List<NetworkInfo> networkList = new ArrayList<NetworkInfo>();
        for (JsonElement n : networkElems) {
            JsonObject network = n.getAsJsonObject();
            String region = network.get("@region").getAsString();
            String name = network.get("@name").getAsString();
            String code = network.get("@code").getAsString();
            boolean closed = network.get("@closed").getAsBoolean();
            boolean allowsReportMissing = network.get("@allowsReportMissing").getAsBoolean();
            networkList.add(new NetworkInfo(name, region, code, closed, allowsReportMissing));
        }
        return networkList;
    }

    public List<SharkScopeFilter> getUserFilters() {
        return userFilters;
    }

    public String findFilterDescription(String name) {
        // Returns the filter text of the first filter whose name matches exactly, or null when
        // none matches.
        for (SharkScopeFilter filter : userFilters) {
            if (filter.getName().equals(name)) {
                return filter.getFilter();
            }
        }
        return null;
    }

    @SneakyThrows
    public SharkScopeAIAnalysis analyseHand(String anonymisedHand) {
        // Blank or short input returns null without any network call. Parse errors become
        // IOException, which SneakyThrows lets escape without being declared.
        if (StringUtils.isBlank(anonymisedHand) || anonymisedHand.length() < 20) {
            return null; // hands shorter than 20 characters are not sent for analysis
        }
        try {
            return requestHandAnalysis(anonymisedHand);
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }


    private Map<String, StatisticDefinition> parseStatisticDefinitions(JsonObject metadata) {
        JsonObject statDefs = metadata.getAsJsonObject("PlayerStatisticsDefinitions");
        JsonArray stats = statDefs.getAsJsonArray("PlayerStatisticDefinition");
        Map<String, StatisticDefinition> statistics = new HashMap<String, StatisticDefinition>();
        for (JsonElement stat : stats) {
            JsonObject statObj = stat.getAsJsonObject();
            String type = statObj.get("@type").getAsString();
            String id = statObj.get("@id").getAsString();
            String name = statObj.get("@name").getAsString();
            // The type is upper-cased with the English locale so that locale-specific casing rules
            // cannot change the enum name. An unknown type makes valueOf throw
            // IllegalArgumentException, which fails the metadata load.
            SharkScopeStatisticType statType = SharkScopeStatisticType.valueOf(type.toUpperCase(Locale.ENGLISH));
            // A duplicate id overwrites the earlier definition, so the last one in the reply wins.
            statistics.put(id, new StatisticDefinition(id, name, statType));
        }
        return statistics;
    }


    private Map<String, String> parseCurrencies(JsonObject metadata) {
        Map<String, String> currencies = new HashMap<String, String>();

        if (metadata.has("Currencies")) {
            JsonObject currencyObj = metadata.getAsJsonObject("Currencies");
            JsonArray currs = currencyObj.getAsJsonArray("Currency");
            for (JsonElement stat : currs) {
                JsonObject statObj = stat.getAsJsonObject();
                // Maps each ISO code to its display symbol.
                String type = statObj.get("@iso").getAsString();
                String id = statObj.get("@symbol").getAsString();
                currencies.put(type, id);
            }
        }
        if ( currencies.isEmpty()) {
            currencies.put("USD","$"); // default value for no currencies map in metadata response from SharkScope
        }
        return currencies;
    }

    public String postUserNote(final Player player, final String note) {
        // Runs if either the in-memory flag or the stored preference is on, and throws only when
        // both are off.
        if (!enabled && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            throw new RuntimeException("Sharkscope not enabled");
        }
        final String networkCode = SharkScopeUtil.networkSearchPattern(player.getPokerNetwork());
        String apiUrl = getApiUrl();
        // The player name is percent-encoded as a path segment. The network code is inserted as
        // returned by networkSearchPattern.
        String query = apiUrl + "networks/" + networkCode + "/players/" + urlEncode(player.getName()) + "/usernote";
        String json;
        try {
            Log.info("SharkScope query: " + query);
            ClassicRequestBuilder requestBuilder = SharkScopeUtil.createRequest(query, getInstance().getCredentials());
            List<BasicNameValuePair> urlParameters = new ArrayList<BasicNameValuePair>();
            urlParameters.add(new BasicNameValuePair("notes", note));
            // The note travels as a form-encoded "notes" field in the request body.
            UrlEncodedFormEntity postParams = new UrlEncodedFormEntity(urlParameters);
            requestBuilder.setEntity(postParams);

            // A fresh client is built for each call and closed by try-with-resources once the
            // response handler has read the body.
            try (CloseableHttpClient httpClient = SharkScopeUtil.createHttpClient()) {
                json = httpClient.execute(requestBuilder.build(), new SharkScopeResponseHandler2());
            }
        } catch (IOException e) {
            // I/O failures are logged and rethrown unchecked, so callers see a RuntimeException
            // instead of a null reply.
            Log.error("Error performing SharkScope post");
            Log.error(e);
            throw new RuntimeException(e);
        }
        logResponse(json, false);
        return json;
    }

    public JsonObject fetchMetadataJson() {
        String query = getApiUrl() + "metadata/";
        String json = new SharkScopeClient3().get(query, credentials);
        // The body is parsed before it is logged, so a malformed body throws without being logged.
        // The returned object is the inner "Response" node.
        JsonObject jsonObj = JsonParser.parseString(json).getAsJsonObject();
        logResponse(json, false);
        return jsonObj.get("Response").getAsJsonObject();
    }

    private SharkScopeAIAnalysis requestHandAnalysis(String anonymisedHand) throws IOException, ParseException {
        SharkScopeAIAnalysis result = null;
        String languageCode = OverriddenLocale.getCurrentLanguageCode();
        // The AUTO language setting has no concrete language, so English is sent instead.
        if (languageCode.equals(OverriddenLocale.AUTO.getLocale())) {
            languageCode = "en";
        }
        // This sets only the timeout for getting a connection from the client, at 300 seconds.
        final RequestConfig config = RequestConfig.custom()
                .setConnectionRequestTimeout(Timeout.of(300L, TimeUnit.SECONDS)).build();

        try (CloseableHttpClient httpclient = HttpClients.custom().setDefaultRequestConfig(config).build()) {
            String uri = getServerUrl() + "/api/desktop/handanalysis?langCode=" + languageCode;
            final HttpPost request = new HttpPost(uri);
            request.setHeader("Accept", "application/json");
            // Credentials go in request headers here rather than through
            // SharkScopeUtil.createRequest, so this call uses its own HttpClient.
            request.setHeader("Username", credentials.getUsername());
            request.setHeader("Password", credentials.getPassword());
            request.setHeader("User-Agent", HttpUtil.userAgent());
            request.setHeader("iid", AppDiagnostics.getInstanceId());
            StringEntity entity = new StringEntity(anonymisedHand, ContentType.TEXT_PLAIN);
            request.setEntity(entity);
            Log.info("AI Analysis request anonymized hand: \n -------------------------------------------------- \n" + anonymisedHand + "\n -------------------------------------------------- \n");

            CloseableHttpResponse response = httpclient.execute(request);
            // Any status other than 200 becomes an IOException carrying the code and reason
            // phrase.
            if (response.getCode() == 200) {
                List<SharkScopeAIAction> actions = new ArrayList<SharkScopeAIAction>();
                String statusLine = EntityUtils.toString(response.getEntity(), "UTF-8");
                // The JSON error check runs before the org.json parse, so SharkScope error codes
                // surface as exceptions from checkResponse.
                checkResponse(statusLine);
                Log.info("AI Analysis response: \n -------------------------------------------------- \n" + statusLine + "\n -------------------------------------------------- \n");
                JSONObject jsonObject = new JSONObject(statusLine);
                String rating = null;
                Integer requestId = null;
                String handSummary = "";
                String gameType = "N/A";
                if (jsonObject.has("Response")) {
                    JSONObject jsonResponse = jsonObject.getJSONObject("Response");
                    if (jsonResponse.has("GenericResponse")) {
                        // A GenericResponse replaces the analysis, and its text is raised as an
                        // IOException.
                        throw new IOException(jsonResponse.getJSONObject("GenericResponse").getString("Response"));
                    }
                    JSONObject jsonHandAnalysisResponse = jsonResponse.getJSONObject("HandAnalysisResponse");
                    if (jsonHandAnalysisResponse.has("RequestId")) {
                        requestId = jsonHandAnalysisResponse.getInt("RequestId");
                    }
                    if (jsonHandAnalysisResponse.has("Rating")) {
                        rating = jsonHandAnalysisResponse.getString("Rating");
                    }
                    if (jsonHandAnalysisResponse.has("HandSummary")) {
                        handSummary = jsonHandAnalysisResponse.getString("HandSummary");
                    }
                    if (jsonHandAnalysisResponse.has("GameType")) {
                        gameType = jsonHandAnalysisResponse.getString("GameType");
                    }
                    if (jsonHandAnalysisResponse.has("Actions")) {
                        // A lone action comes as an object and several come as an array. Both
                        // shapes are handled; any other shape leaves the action list empty.
                        Object actionsObject = jsonHandAnalysisResponse.getJSONObject("Actions").get("Action");
                        if (actionsObject instanceof JSONArray) {
                            JSONArray actionsArray = (JSONArray) actionsObject;
                            for (int i = 0; i < actionsArray.length(); i++) {
                                SharkScopeAIAction action = new SharkScopeAIAction();
                                JSONObject jsonAction = actionsArray.getJSONObject(i);
                                action.setStep(jsonAction.getString("Step"));
                                action.setCritique(jsonAction.getString("Critique"));
                                actions.add(action);
                            }
                        }
                        else if (actionsObject instanceof JSONObject) {
                            JSONObject jsonAction = (JSONObject) actionsObject;
                            SharkScopeAIAction action = new SharkScopeAIAction();
                            action.setStep(jsonAction.getString("Step"));
                            action.setCritique(jsonAction.getString("Critique"));
                            actions.add(action);
                        }
                    }

                    // Fields the reply leaves out keep their defaults: rating and request id null,
                    // summary empty, game type "N/A".
                    result = new SharkScopeAIAnalysis(
                            rating,
                            actions,
                            requestId,
                            handSummary,
                            gameType,
                            anonymisedHand
                    );
                }
            } else {
                throw new IOException("HTTP error code: " + response.getCode() + ": " + response.getReasonPhrase());
            }
        }

        return result;
    }

    public JsonObject fetchUserPreferences() {
        final SharkScopeClient3 client = new SharkScopeClient3();
        final String url = getApiUrl() + "user/preferences";
        // Returns the parsed body as is, with no success check.
        return JsonParser.parseString(client.get(url, credentials)).getAsJsonObject();
    }

    @SneakyThrows
    public boolean createAccount(final String email, final String password) {
        // The password is sent as one plain MD5 hex digest, not through hashKey. These local
        // credentials are used for this call only and never stored.
        final SharkScopeCredentials credentials = SharkScopeCredentials.of(email, Hashes.md5Hex(password));
        final SharkScopeClient3 client = new SharkScopeClient3();
        final String url = getApiUrl() + "user/create";
        final String json = client.get(url, credentials);

        JsonElement obj = JsonParser.parseString(json).getAsJsonObject();
        // checkSuccess either returns true or throws, so this method never returns false.
        return checkSuccess((JsonObject) obj);
    }

    public boolean activateSignup(final String id, final String activationCode) {
        final SharkScopeClient3 client = new SharkScopeClient3();
        // The id and code are concatenated without encoding, so they must already be safe to use
        // in a query string.
        final String url = getApiUrl() + "deals/signup/activate?id=" + id + "&activationCode=" + activationCode;
        final String json = client.get(url, credentials);
        return checkSuccess(JsonParser.parseString(json).getAsJsonObject());
    }

    public boolean syncPersonalPlayers() {
        final SharkScopeClient3 client = new SharkScopeClient3();
        final String url = getApiUrl() + "/playergroups/personal";
        final String json = client.get(url, credentials);
        JsonElement obj = JsonParser.parseString(json).getAsJsonObject();
        // The parsed players are only logged by parsePersonalPlayers. The method returns true
        // whenever checkSuccess does not throw.
        if (checkSuccess((JsonObject) obj)) {
            parsePersonalPlayers((JsonObject) obj);
        }

        return true;
    }
    public boolean activateRtfDeal(final String id, final String fe) {
        final SharkScopeClient3 client = new SharkScopeClient3();
        // The id and fe values are appended unencoded, like the signup activation parameters.
        final String url = getApiUrl() + "deals/rtf/activate?id=" + id + "&fe=" + fe;
        final String json = client.get(url, credentials);
        return checkSuccess(JsonParser.parseString(json).getAsJsonObject());
    }

    @SneakyThrows
    private boolean checkSuccess(final JsonObject json) {
        final JsonObject response = json.get("Response").getAsJsonObject();
        final JsonElement success = response.get("@success");
        // Success is matched without regard to case, and a missing "@success" counts as failure.
        if (success != null && "true".equalsIgnoreCase(success.getAsString())) {
            return true; // success
        } else {
            final JsonObject errorResponse = response.get("ErrorResponse").getAsJsonObject();
            final JsonObject error = errorResponse.get("Error").getAsJsonObject();
            final String message = error.get("$").getAsString();
            Log.error("Error response: " + message);
            // SneakyThrows lets this checked IOException escape methods that do not declare it.
            throw new IOException(message);
        }
    }

    public JsonObject fetchUserMetadata() {
        final SharkScopeClient3 client = new SharkScopeClient3();
        final String url = getApiUrl() + "user/metadata";

        final JsonObject user = JsonParser.parseString(client.get(url, credentials)).getAsJsonObject();
        // Filters are refreshed as a side effect, and the whole parsed body is returned.
        applyUserFilters(user);
        return user;
    }

    public void signIn() {
        // A null username is logged as a Facebook sign-in.
        Log.info("Signing in as " + ((credentials.getUsername() != null) ? credentials.getUsername() : "Facebook user."));
        final String url = getApiUrl() + "user/metadata";
        try {
            final String json = new SharkScopeClient3().get(url, credentials);
            // SharkScopeException must be unchecked, since checkResponse throws it without
            // declaring it. It is caught first so that its code reaches the log.
            handleSignInResponse(json);
        } catch (SharkScopeException e) {
            Log.info("Sign in failed: " + e.getMessage() + " (code = " + e.getCode() + ")");
            throw new RuntimeException(e);
        } catch (Exception e) {
            // Other failures are told apart by their cause. An unknown host is rethrown wrapped,
            // and everything else, including parse errors, becomes a SharkScopeException with code
            // -1 and a localized connection message.
            Throwable throwable = e.getCause();
            if (throwable instanceof UnknownHostException) {
                Log.info("Sign in failed: " + e.getMessage());
                throw new RuntimeException(throwable);
            } else {
                Log.error("Sign in failed: " + e);
                Log.error(e);
                throw new SharkScopeException(-1, Messages2.getMessage("signin.connectionerror"));
            }
        }
    }

    private void handleSignInResponse(final String json) {
        // Checked first, so an error reply throws before any state changes.
        checkResponse(json);
        final JsonObject userJson = JsonParser.parseString(json).getAsJsonObject();
        final JsonObject userInfo = userJson.getAsJsonObject("Response").getAsJsonObject("UserInfo");
        // updateUserInfo posts the account on the event bus before filters and permissions are
        // updated.
        final SharkScopeAccount userAccount = updateUserInfo(userInfo);
        applyUserFilters(userJson);

        Log.info("Signed in successfully as " + credentials.getUsername());
        final List<SharkScopeSubscription> subscriptions = userAccount.getSubscriptions();
        if (subscriptions.isEmpty()) {
            Log.info("*** No SharkScope subscription found ***");
        } else {
            for (SharkScopeSubscription subscription : subscriptions) {
                // An active subscription is the one marked primary in the log.
                if (subscription.isActive()) {
                    Log.info("Subscription: " + subscription.getType() + " (primary)");
                } else {
                    Log.info("Subscription: " + subscription.getType());
                }
            }
        }
        // Permissions and the busy flag change only after a fully parsed reply, and only then is
        // the sign-in handed to SharkScopeController.
        permissions = buildPermissions(userAccount);
        busy = false;
        SharkScopeController.getInstance().adoptSignIn(credentials, json);
    }

    private ImmutableSet<NamedValue> buildPermissions(final SharkScopeAccount userAccount) {
        Set<NamedValue> perms = new HashSet<NamedValue>();
        // A primary subscription count of 150 or more grants full sync and HUD. Below that, access
        // is granted per network, one permission for each network with a SharkScope name that the
        // account allows.
        if (userAccount.getPrimarySubscription().getCount() >= 150) {
            perms.add(new FullSyncPermission());
            perms.add(new FullHudAccess());
        } else {
            for (PokerNetwork network : PokerNetwork.values()) {
                String sharkScopeName = SharkScopeUtil.networkDisplayName(network);
                if (sharkScopeName != null) {
                    if (userAccount.allowsNetwork(sharkScopeName)) {
                        perms.add(new ResponseException(sharkScopeName));
                    }
                }
            }
        }
        // A count of 200 or more, or a stand-alone account, grants the full hand tracker. E.g. a
        // count of 180 gets full sync and HUD but only per-room tracker permissions unless
        // stand-alone, while 250 gets all three.
        if (userAccount.getPrimarySubscription().getCount() >= 200) {
            perms.add(new FullHandTrackerAccess());
        } else {
            if (userAccount.isStandAlone()) {
              perms.add(new FullHandTrackerAccess());
            } else {
                // add a permission for each room the account allows
                final List<PokerRoomInfo> rooms = LoaderRegistry.getInstance().getRooms();
                for (PokerRoomInfo room : rooms) {
                    // Each loaded room is checked by its network display name and its own
                    // SharkScope skin name.
                    final String displayName = SharkScopeUtil.networkDisplayName(room.getPokerNetwork());
                    final String sharkScopeName = room.getSharkScopeName();
                    if (userAccount.allowsTicketNetworkSkin(displayName, sharkScopeName)) {
                        perms.add(new KeyedValidationException(displayName, sharkScopeName));
                    }
                }
            }
        }
        return ImmutableSet.copyOf(perms);
    }

    private void applyUserFilters(final JsonObject user) {
        // Each missing level of the path, or a null array from asArray, returns early and keeps
        // the previous filters. Only a missing "Response" throws.
        final JsonObject metaResponse = user.getAsJsonObject("Response").getAsJsonObject("UserMetadataResponse");
        if (metaResponse == null) {
            return;
        }
        final JsonObject jsonFilters = metaResponse.getAsJsonObject("UserFilters");
        if (jsonFilters == null) {
            return;
        }
        final JsonElement jsonElement = jsonFilters.get("SavedFilter");
        final JsonArray savedFilters = SharkScopeJson.asArray(jsonElement);
        if (savedFilters == null) {
            return;
        }
        final List<SharkScopeFilter> filters = new ArrayList<SharkScopeFilter>();
        for (JsonElement filterElem : savedFilters) {
            final JsonObject jsonFilter = filterElem.getAsJsonObject();
            String name = jsonFilter.getAsJsonPrimitive("@name").getAsString();
            boolean canDelete = jsonFilter.getAsJsonPrimitive("@canDelete").getAsBoolean();
            String filter = jsonFilter.getAsJsonPrimitive("Filter").getAsString();
            // Types.Type is normalized to an array as well, so a single type is handled like a
            // list. A filter without "Types" throws.
            final JsonArray jsonTypes = SharkScopeJson.asArray(jsonFilter.getAsJsonObject("Types").get("Type"));
            final List<String> types = new ArrayList<String>();
            for (JsonElement elem : jsonTypes) {
                types.add(elem.getAsString());
            }
            filters.add(new SharkScopeFilter(name, canDelete, filter, ImmutableList.copyOf(types)));
        }
        userFilters = ImmutableList.copyOf(filters);
        // The new list is posted on the event bus so that listeners can refresh their filter
        // views.
        AppEventBus.getInstance().post(userFilters);
    }

    private List<Player> parsePersonalPlayers(JsonObject json) {
        List<Player> personalPlayers = new ArrayList<Player>();
        JsonArray playersArray = null;
        // A primitive PlayerGroupResponse means there is no group. Otherwise a single Player
        // object is wrapped into an array so that both shapes share one loop.
        if (!(json.getAsJsonObject("Response").get("PlayerGroupResponse") instanceof JsonPrimitive)) {
            try {
                JsonElement players = json.getAsJsonObject("Response").getAsJsonObject("PlayerGroupResponse").getAsJsonObject("PlayerGroup").getAsJsonObject("Players").get("Player");
                if (players instanceof JsonArray) {
                    playersArray = (JsonArray) players;
                } else {
                    playersArray = new JsonArray();
                    playersArray.add(players);
                }
            }
            catch (Exception e) {
                Log.warning("Cannot get personal player name saved from SharkScope: " + e.getMessage());
            }
        }
        if (playersArray != null) {
            for (int i = 0; i < playersArray.size(); i++) {
                JsonObject playerObj = playersArray.get(i).getAsJsonObject();
                String networkName = playerObj.get("@network").getAsString();
                String playerName = playerObj.get("@name").getAsString();
                Log.info("Personal player name saved in SharkScope, network: " + networkName + ", name: " + playerName);
                // Lookup order: internal name, then display text, then fixed aliases. "WPN" must
                // match exactly, ignoring case, while the others match as substrings, e.g.
                // "GGNetwork Asia" maps to GGPOKER.
                PokerNetwork network = PokerNetwork.findByInternalName(networkName);
                if (network == null) {
                    network = PokerNetwork.findByText(networkName);
                }
                if (network == null) {
                    if (networkName.equalsIgnoreCase("WPN")) {
                        network = PokerNetwork.WINNING_NETWORK;
                    } else if (networkName.contains("888Poker")) {
                        network = PokerNetwork._888_POKER;
                    } else if (networkName.contains("Winamax")) {
                        network = PokerNetwork.WINAMAX_POKER;
                    } else if (networkName.contains("GGNetwork")) {
                        network = PokerNetwork.GGPOKER;
                    }
                }
                // Names on networks that cannot be resolved are logged and skipped, not returned.
                if (network != null) {
                    personalPlayers.add(new Player(network, playerName));
                }
                else {
                    Log.warning("Cannot recognize network: " + networkName + ", skipping name: " + playerName);
                }
            }
        }
        else {
            Log.info("No personal player names found in SharkScope.");
        }
        return personalPlayers;
    }

    public SharkScopeCredentials getCredentials() {
        return credentials;
    }

    public boolean isPremium() {
        // The same 200 threshold as the full hand tracker permission: a count of 200 is premium,
        // 199 is not, and no account counts as 0.
        return getSubscriptionLevel() >= 200;
    }

    /// ********* USER INFO **************
    private int getSubscriptionLevel() {
        return userInfo == null ? 0 : userInfo.getPrimarySubscription().getCount();
    }

    public String getUserName() {
        return userInfo == null ? "Unknown" : userInfo.getUsername();
    }

    @Nullable
    public SharkScopeAccount getUserInfo() {
        return userInfo;
    }

    public SharkScopeAccount updateUserInfo(final JsonObject jsonUserInfo) {
        // If parsing fails, the previous account stays in place and is the one posted and
        // returned.
        try {
            userInfo = SharkScopeAccount.fromJson(jsonUserInfo);
        } catch (SharkScopeException e) {
            Log.error("Failed to extract SharkScope user info", e);
        }
        AppEventBus.getInstance().post(userInfo);
        return userInfo;
    }

    private void clearUserInfo() {
        // The cached player queries in SharkScopeService2 are cleared as well, so stats are
        // fetched again after each hand starts.
        userInfo = null;
        SharkScopeService2.getInstance().clearCache();
    }

    public SharkScopeService enable() {
        this.enabled = true;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String fetchUserNotes() {
        // Uses the same enable check as postUserNote.
        if (!enabled && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            throw new RuntimeException("Sharkscope not enabled");
        }
        String json;
        String apiUrl = getApiUrl();
        final String query = apiUrl + "user/notes";
        try {
            Log.info("SharkScope query: " + query);
            // The request is built by SharkScopeUtil with the stored credentials and read by the
            // same response handler as note posting.
            ClassicRequestBuilder requestBuilder = SharkScopeUtil.createRequest(query, getInstance().getCredentials());

            try (CloseableHttpClient httpClient = SharkScopeUtil.createHttpClient()) {
                json = httpClient.execute(requestBuilder.build(), new SharkScopeResponseHandler2());
            }
        } catch (IOException e) {
            Log.error("Error performing SharkScope post", e);
            throw new RuntimeException(e);
        }
        logResponse(json, false);
        return json;
    }

    public boolean hasPermission(final NamedValue name) {
        // Membership relies on the equals and hashCode of the NamedValue passed in.
        return permissions.contains(name);
    }

    public boolean hasPermissionClass(Class<? extends NamedValue> clazz) {
        Log.info("Permission class: " + clazz.toString());
        for (NamedValue permission : permissions) {
            Log.info("Permission: " + permission.toString());
            // Matches subclasses too, and returns on the first match, logging each permission it
            // checks.
            if (clazz.isAssignableFrom(permission.getClass())) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    public TournamentResult fetchTournamentResults(PokerNetwork network, String tournamentId) {
        String networkCode = SharkScopeUtil.networkSearchPattern(network);
        // The network code and tournament id are inserted by MessageFormat without URL encoding.
        String query = MessageFormat.format(getApiUrl() + "networks/{0}/tournaments/{1}", networkCode, tournamentId);
        Log.info("SharkScope query: " + query);
        SharkScopeClient3 client = new SharkScopeClient3();
        String json = client.get(query, credentials);
        Log.info("Retrieved tournament results from SharkScope: " + tournamentId);
        // An error reply throws SharkScopeException from the parser, so the @NotNull result is
        // never null.
        return parseTournamentResults(json);
    }

    @NotNull
    public String fetchUserFilters() {
        final String query = getApiUrl() + "user/filters";
        Log.info("SharkScope query: " + query);
        final String json = new SharkScopeClient3().get(query, credentials);
        // The reply is validated but returned raw; unlike sign-in, this does not update
        // userFilters.
        checkResponse(json);
        Log.info("Retrieved user filters (if any).");
        return json;
    }

    public List<PendingTournament> filterClosedNetworks(List<PendingTournament> tournaments) {
        // Loaded on first use. If metadata is unavailable the map stays null, every tournament is
        // kept, and loading is tried again on the next call.
        if (closedNetworks == null) {
            loadClosedNetworks();
        }
        List<PendingTournament> newPendingTournaments = new ArrayList<PendingTournament>();
        for (PendingTournament pt : tournaments) {
            // E.g. when only the network with id 7 is closed, a tournament on network 7 is dropped
            // and all others pass.
            if (closedNetworks == null || closedNetworks.containsKey(pt.getNetworkId()) == false) {
                newPendingTournaments.add(pt);
            } else {
                Log.info("Filtering out from SharkScope sync request, a closed network tournament #" + pt.getTournamentId());
            }
        }
        return newPendingTournaments;
    }

    private void loadClosedNetworks() {
        final PlayerStatsData data = getMetadata();
        if (data == null) {
            return;
        }
        // The map is assigned before it is filled. Only closed networks are added, so presence
        // alone means closed.
        closedNetworks = new ConcurrentHashMap<Integer, Boolean>();
        List<NetworkInfo> networks = data.getFilters();
        for (NetworkInfo network : networks) {
            for (PokerNetwork pokerNetwork : PokerNetwork.values()) {
                String sharkscopeName = SharkScopeUtil.networkDisplayName(pokerNetwork);
                if (sharkscopeName != null) {
                    // Matched by the network's SharkScope display name. PokerNetwork values
                    // without a display name are ignored.
                    if (network.getName().equals(sharkscopeName) && network.isClosed()) {
                        Log.info("Closed network in SharkScope metadata: " + pokerNetwork.name());
                        closedNetworks.put(pokerNetwork.getId(), true);
                    }
                }
            }
        }
    }

    public boolean sendHandAnalysisFeedback(int requestId, String feedback, String originalResponse, String originalHand) {
        Log.info("Sending AI Hand Analysis feedback for id: " + requestId);
        // The app name is URL-encoded, but the numeric request id needs no encoding.
        final String url = getServerUrl() + "/api/desktop/handanalysis/feedback?appname=" + URLEncoder.encode(AppSettings.APP_NAME, StandardCharsets.UTF_8) + "&requestId=" + requestId;
        final Document doc = XmlDocuments.newDocument();
        final Element root = doc.createElement("HandAnalysisVoteCasterRequest");
        // The XML body carries the hand, the earlier analysis text and the feedback, plus the user
        // agent as an attribute on the root.
        root.appendChild(XmlDocuments.createTextElement(doc, "hand", originalHand));
        root.appendChild(XmlDocuments.createTextElement(doc, "originalResponse", originalResponse));
        root.appendChild(XmlDocuments.createTextElement(doc, "feedback", feedback));
        root.setAttribute("useragent", HttpUtil.userAgent());
        doc.appendChild(root);

        String requestXml = XmlDocuments.toXmlString(doc);
        String requestResponse = SharkScopeClient.post(requestXml, url);
        // The reply is checked as SharkScope JSON, so an error reply throws and true is returned
        // only on success.
        checkResponse(requestResponse);
        Log.info("AI Hand Analysis Feedback sent OK for id: " + requestId);
        return true;
    }

    /** Looks up a player in SharkScope through the cache of player queries. */
    public SharkScopePlayerQueryResponse query(PlayerFilter playerFilter) {
        // The key combines the filter string and the player, so the same player under different
        // filters is cached separately.
        return SharkScopeService2.getInstance().query(new FilterKey(playerFilter.getFilterString(), playerFilter.getPlayer()));
    }

    /** Forgets the cached player queries. */
    public void clear() {
        SharkScopeService2.getInstance().clearCache();
    }

    /** Fetches a completed tournament from SharkScope. */
    public SharkScopeTournament findTournament(PokerNetwork network, String tournamentId) {
        final TournamentResult result = fetchTournamentResults(network, tournamentId);
        final List<SharkScopeTournamentEntry> entries = new ArrayList<SharkScopeTournamentEntry>();
        // Each result entry is copied into a SharkScopeTournamentEntry, and the list is made
        // immutable before the tournament is built.
        for (TournamentEntry entry : result.getTournamentEntries()) {
            entries.add(new SharkScopeTournamentEntry(entry.getPlayerName(), entry.getPosition(), entry.getPrize(), entry.getMultientries()));
        }
        return new SharkScopeTournament(result.getNetwork(), result.getTournamentId(), result.getDate(), result.getDuration(),
                result.getStakeInCents(), result.getRakeInCents(), result.getName(), result.getPrizeInCents(), result.getCurrency(),
                result.getTotalEntrants(), result.getPosition(), ImmutableList.copyOf(entries));
    }
}
