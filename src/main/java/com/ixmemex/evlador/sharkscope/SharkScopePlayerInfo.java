/*
 * Turns a SharkScope player lookup into an immutable result holding a status, the player's
 * statistics map, a by-game profit series, timeline events, recent tournaments and an optional
 * reset time. lookup applies the user's preferences and the hand-count threshold in a fixed order,
 * then calls queryPlayer. queryPlayer asks SharkScopeService2 for a background response and maps
 * loading, success and error responses onto results. parseResponse builds a FOUND result from a
 * SharkScope JSON reply, with helper parsers for tournaments, timeline events, profit data points
 * and reset icons, and turns decimal money strings into whole cents. Placeholder results chosen
 * directly by lookup and queryPlayer are shared static instances with empty data, and getNumber
 * and getFormatted read the statistics map with status-specific fallbacks.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.gui.SharkScopePreferencesPanel;
import com.ixmemex.evlador.hud.HudDisabledSites;
import com.ixmemex.evlador.model.SearchMode;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Player;
import com.evlador.parser.util.CustomNumberParser;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.jetbrains.annotations.NotNull;

/**
 * One player's SharkScope result. All fields are final and set once in the constructor, and the
 * status decides whether the statistics map is read at all.
 */
public class SharkScopePlayerInfo implements Serializable {

    /**
     * Shared placeholders, one per non-FOUND status, built with the one-argument constructor so
     * their statistics map and lists are empty. Only the not-found one is public.
     */
    public static final SharkScopePlayerInfo NOT_FOUND_OR_OPTED_OUT_INFO = new SharkScopePlayerInfo(SharkScopePlayerStatus.NOT_FOUND_OR_OPTED_OUT);
    private static final SharkScopePlayerInfo NOT_AVAILABLE_INFO = new SharkScopePlayerInfo(SharkScopePlayerStatus.NOT_AVAILABLE);
    private static final SharkScopePlayerInfo SHARKSCOPE_ERROR_INFO = new SharkScopePlayerInfo(SharkScopePlayerStatus.SHARKSCOPE_ERROR);
    private static final SharkScopePlayerInfo DAILY_QUOTA_EXCEEDED_INFO = new SharkScopePlayerInfo(SharkScopePlayerStatus.DAILY_QUOTA_EXCEEDED);
    private static final SharkScopePlayerInfo LOADING_INFO = new SharkScopePlayerInfo(SharkScopePlayerStatus.LOADING);
    private static final SharkScopePlayerInfo MINIMUM_HANDS_NOT_REACHED_INFO = new SharkScopePlayerInfo(SharkScopePlayerStatus.MINIMUM_HANDS_NOT_REACHED);
    private static final SharkScopePlayerInfo MANUAL_ON_DEMAND_SEARCH_ONLY_INFO = new SharkScopePlayerInfo(SharkScopePlayerStatus.MANUAL_ON_DEMAND_SEARCH_ONLY);

    private static final int NOT_FOUND_ERROR_ID = 200004;
    private static final int DAILY_QUOTA_ERROR_ID = 102002;

    private final SharkScopePlayerStatus status;
    private final SharkScopeStatistics statistics;
    private final SharkScopeStatisticsGroup byGame;
    private final ImmutableList<TimelineEvent> events;
    private final ImmutableList<TournamentResult> tournaments;

    /**
     * hasResetTime is false exactly when resetTime is the epoch-zero sentinel, both in the
     * placeholder constructor and in parseResponse.
     */
    private final boolean hasResetTime;
    private final DateTime resetTime;

    /**
     * Stores the references as given. The lists are Guava immutable types, so they cannot be
     * modified through this object.
     */
    public SharkScopePlayerInfo(SharkScopePlayerStatus status, SharkScopeStatistics statistics, SharkScopeStatisticsGroup byGame, ImmutableList<TimelineEvent> events, ImmutableList<TournamentResult> tournaments, boolean hasResetTime, DateTime resetTime) {
        this.statistics = statistics;
        this.status = status;
        this.byGame = byGame;
        this.events = events;
        this.tournaments = tournaments;
        this.hasResetTime = hasResetTime;
        this.resetTime = resetTime;
    }

    public SharkScopePlayerInfo(SharkScopePlayerStatus status) {
        // Placeholder form: not opted in, empty display currency and statistics map, the shared
        // BY_GAME group, no events or tournaments, and the epoch-zero reset time with hasResetTime
        // false.
        this(status, new SharkScopeStatistics(false, "", ImmutableMap.<String, String>of()), SharkScopeStatisticsGroup.BY_GAME, ImmutableList.<TimelineEvent>of(), ImmutableList.<TournamentResult>of(), false, new DateTime(0));
    }

    /**
     * Returns a placeholder or the player info from SharkScopeService2's background query for
     * filterKey. cacheable is the caller's flag that turns on the hero-stats cache preference
     * checks below; lookup passes forceRefresh here.
     */
    public static SharkScopePlayerInfo queryPlayer(FilterKey filterKey, boolean cacheable) {
        // When the cache preference equals CACHE_HERO_STATS_DONT_SHOW and the call is cacheable,
        // no query is made and NOT_AVAILABLE_INFO is returned.
        final boolean readCache = Preferences.getInt(UserDefaults.SHARKSCOPE_CACHE_HERO_STATS) == SharkScopePreferencesPanel.CACHE_HERO_STATS_DONT_SHOW;
        if (cacheable && readCache) {
            return NOT_AVAILABLE_INFO;
        } else {
            final SharkScopePlayerQueryResponse response = SharkScopeService2.getInstance().queryInBackground(filterKey);
            // A response that is neither loading nor success must be an error response, since the
            // final branch casts it without a check.
            if (response instanceof SharkScopePlayerQueryLoadingResponse) {
                return LOADING_INFO;
            } else if (response instanceof SharkScopePlayerQuerySuccessResponse) {
                final SharkScopePlayerQuerySuccessResponse success = (SharkScopePlayerQuerySuccessResponse) response;
                // With the preference at CACHE_HERO_STATS_DONT_CACHE, a cacheable success also
                // queues a second async query whose key carries the success timestamp as its last
                // update time. The current success is still returned at once.
                final boolean writeCache = Preferences.getInt(UserDefaults.SHARKSCOPE_CACHE_HERO_STATS) == SharkScopePreferencesPanel.CACHE_HERO_STATS_DONT_CACHE;
                if (cacheable && writeCache) {
                    filterKey = filterKey.withLastUpdateTime(success.getTimestamp());
                    SharkScopeService2.getInstance().queryAsync(filterKey);
                }
                return success.getPlayerInfo();
            } else {
                final SharkScopePlayerQueryErrorResponse error = (SharkScopePlayerQueryErrorResponse) response;
                // Only the daily-quota code gets its own placeholder. Every other error code is
                // logged with its message and reported as SHARKSCOPE_ERROR_INFO.
                if (error.getCode() == DAILY_QUOTA_ERROR_ID) {
                    return DAILY_QUOTA_EXCEEDED_INFO;
                } else {
                    Log.info("SharkScope query returned error: " + error.getCode() + ": " + error.getMessage());
                    return SHARKSCOPE_ERROR_INFO;
                }
            }
        }
    }

    /**
     * Builds a result from a SharkScope reply root. It returns new not-found or quota results,
     * throws SharkScopeException for other error ids, returns null for a GenericResponse, and
     * otherwise returns a FOUND result. A required member that is absent makes the chained get
     * calls throw a NullPointerException.
     */
    public static SharkScopePlayerInfo parseResponse(JsonObject rootObject) {
        // Success is judged only by the @success string ending in "true".
        boolean success = rootObject.get("@success").getAsString().endsWith("true");
        if (!success) {
            final JsonObject errorResponse = rootObject.get("ErrorResponse").getAsJsonObject();
            final JsonObject error = errorResponse.get("Error").getAsJsonObject();
            final String errorMessage = error.get("$").getAsString();
            int errorId = error.get("@id").getAsInt();
            if (errorId == NOT_FOUND_ERROR_ID) {
                return new SharkScopePlayerInfo(SharkScopePlayerStatus.NOT_FOUND_OR_OPTED_OUT);
            } else if (errorId == DAILY_QUOTA_ERROR_ID) {
                return new SharkScopePlayerInfo(SharkScopePlayerStatus.DAILY_QUOTA_EXCEEDED);
            } else {
                throw new SharkScopeException(errorId, errorMessage);
            }
        } else {
            // A successful GenericResponse carries no player data, so callers must handle a null
            // result.
            if (rootObject.has("GenericResponse")) {
                return null;
            }

            final JsonObject playerResponse = rootObject.get("PlayerResponse").getAsJsonObject();
            final JsonArray playerViews = JsonUtils.asArray(playerResponse.get("PlayerView"));
            // Only the first PlayerView is used; an empty array throws IndexOutOfBoundsException.
            final JsonObject playerObject = playerViews.get(0).getAsJsonObject();
            final JsonObject playerInfo = playerObject.get("Player").getAsJsonObject();

            DateTime resetTime = parseResetTime(playerInfo);

            boolean hasResetTime = true;
            // Epoch zero is the sentinel parseResetTime returns when no reset icon exists, so a
            // real reset exactly at the epoch would also read as absent.
            if (resetTime.equals(new DateTime(0))) {
                hasResetTime = false;
            }
            final JsonElement statisticsObject = playerInfo.get("Statistics");

            SharkScopeStatisticsGroup statisticsGroup = SharkScopeStatisticsGroup.BY_GAME;
            final List<TimelineEvent> events = new ArrayList<TimelineEvent>();
            SharkScopeStatistics statistics;
            // A player with no Statistics element still yields FOUND, with an empty map, the
            // default BY_GAME group and no timeline events.
            if (statisticsObject == null) {
                statistics = new SharkScopeStatistics(false, "", ImmutableMap.<String, String>of());
            } else {
                final JsonObject obj = statisticsObject.getAsJsonObject();
                final String displayCurrency = obj.get("@displayCurrency").getAsString();
                JsonElement optedIn = obj.get("@optedIn");
                // A missing @optedIn attribute counts as opted in.
                boolean optedInBoolean = (optedIn == null || optedIn.getAsBoolean());
                // LinkedHashMap keeps the order the statistics arrive in. Entries without a $
                // value are skipped, and a repeated @id keeps the later value.
                final Map<String, String> map = new LinkedHashMap<String, String>();
                for (JsonElement statistic: obj.get("Statistic").getAsJsonArray()) {
                    final JsonObject asJsonObject = statistic.getAsJsonObject();
                    if (asJsonObject.has("$")) {
                        map.put(asJsonObject.get("@id").getAsString(), asJsonObject.get("$").getAsString());
                    }
                }
                statistics = new SharkScopeStatistics(optedInBoolean, displayCurrency, ImmutableMap.copyOf(map));

                // Only the data set with id ByGame is kept, and if several appear the last one
                // wins. A group marked unauthorized keeps that flag but gets an empty point list.
                if (obj.has("StatisticalDataSet")) {
                    for (JsonElement statisticalDataSet : obj.getAsJsonArray("StatisticalDataSet")) {
                        final JsonObject dataSet = statisticalDataSet.getAsJsonObject();
                        final String dataSetId = dataSet.getAsJsonPrimitive("@id").getAsString();
                        if (dataSetId.equals("ByGame")) {
                            final List<ProfitDataPoint> profitDataPointList = new ArrayList<ProfitDataPoint>();
                            // An absent @authorized attribute means authorized.
                            final boolean authorized = !dataSet.has("@authorized") || dataSet.getAsJsonPrimitive("@authorized").getAsBoolean();
                            if (authorized) {
                                for (JsonElement dataElement : JsonUtils.asArray(dataSet.get("Data"))) {
                                    final JsonObject data = dataElement.getAsJsonObject();
                                    // @x becomes the data point's index, and points are added in
                                    // the order the Data elements appear.
                                    final int index = data.getAsJsonPrimitive("@x").getAsInt();

                                    final JsonArray array = data.getAsJsonArray("Y");
                                    final ProfitDataPoint dataPoint = parseDataPoint(index, array);
                                    profitDataPointList.add(dataPoint);
                                }
                            }
                            statisticsGroup = new SharkScopeStatisticsGroup(dataSetId, authorized, ImmutableList.copyOf(profitDataPointList));
                        }
                    }
                }
                events.addAll(parseTimeline(obj));
            }
            // RecentTournaments may be missing, in which case parseRecentTournaments returns an
            // empty list.
            final ImmutableList<TournamentResult> recentTournaments = parseRecentTournaments(playerInfo.getAsJsonObject("RecentTournaments"));

            return new SharkScopePlayerInfo(SharkScopePlayerStatus.FOUND, statistics, statisticsGroup, ImmutableList.copyOf(events), recentTournaments, hasResetTime, resetTime);

        }
    }

    /**
     * Parses each Tournament under the RecentTournaments element in order; a null element gives an
     * empty list.
     */
    @NotNull
    private static ImmutableList<TournamentResult> parseRecentTournaments(JsonObject recentTournaments) {
        if (recentTournaments == null) {
            return ImmutableList.of();
        }
        final List<TournamentResult> result = new ArrayList<TournamentResult>();

        for (JsonElement tournament : JsonUtils.asArray(recentTournaments.get("Tournament"))) {
            final JsonObject object = tournament.getAsJsonObject();
            result.add(parseTournament(object));
        }

        return ImmutableList.copyOf(result);
    }

    @NotNull
    public static TournamentResult parseTournament(JsonObject object) {
        final String network = object.getAsJsonPrimitive("@network").getAsString();
        final DateTime date = new DateTime(object.getAsJsonPrimitive("@date").getAsLong() * 1000);
        final int duration = object.has("@duration") ? object.getAsJsonPrimitive("@duration").getAsInt() : 0;
        final long stake = parseCents(object.getAsJsonPrimitive("@stake").getAsString());
        final long rake = parseCents(object.getAsJsonPrimitive("@rake").getAsString());
        final String name = object.has("@name") ? object.getAsJsonPrimitive("@name").getAsString() : "";
        final String tournamentId = object.getAsJsonPrimitive("@id").getAsString();
        final String currency = object.getAsJsonPrimitive("@currency").getAsString();
        final int totalEntrants = object.getAsJsonPrimitive("@totalEntrants").getAsInt();

        final List<TournamentEntry> tournamentEntryList = parseTournamentEntries(JsonUtils.asArray(object.get("TournamentEntry")));

        final long totalPrize = totalPrize(tournamentEntryList);

        final long bestPosition = bestPosition(tournamentEntryList);

        return new TournamentResult(network, tournamentId, date, duration, stake, rake, name, totalPrize, currency, totalEntrants, bestPosition, ImmutableList.copyOf(tournamentEntryList));
    }

    /**
     * Smallest position among the entries. -1 is both the starting marker and the result for an
     * empty list.
     */
    private static long bestPosition(List<TournamentEntry> tournamentEntryList) {
        int result = -1;
        for (TournamentEntry entry : tournamentEntryList) {
            int pos = entry.getPosition();
            if (result == -1 || pos < result) {
                result = pos;
            }
        }
        return result;
    }

    /**
     * Sum of the entry prizes in cents; zero for no entries.
     */
    private static long totalPrize(List<TournamentEntry> tournamentEntryList) {
        long result = 0;
        for (TournamentEntry entry : tournamentEntryList) {
            result += entry.getPrize();
        }
        return result;
    }

    @NotNull
    public static List<TournamentEntry> parseTournamentEntries(JsonArray tournamentEntriesArray) {
        final List<TournamentEntry> tournamentEntryList = new ArrayList<TournamentEntry>();
        for (JsonElement tournamentEntry : tournamentEntriesArray) {
            final JsonObject entry = tournamentEntry.getAsJsonObject();
            final String playerNameEntry = entry.getAsJsonPrimitive("@playerName").getAsString();
            final long prize;
            if (entry.has("@prize")) {
                prize = parseCents(entry.getAsJsonPrimitive("@prize").getAsString());
            } else {
                prize = 0;
            }
            final int position = entry.getAsJsonPrimitive("@position").getAsInt();
            JsonPrimitive multiplicityPrimitive = entry.getAsJsonPrimitive("@multientries");
            final int multiplicity = multiplicityPrimitive == null ? 0 : multiplicityPrimitive.getAsInt();

            tournamentEntryList.add(new TournamentEntry(playerNameEntry, position, prize, multiplicity));
        }
        return tournamentEntryList;
    }

    private static DateTime parseResetTime(JsonObject playerInfo) {
        for (JsonElement icon : JsonUtils.asArray(playerInfo.get("Icon"))) {
            final JsonObject entry = icon.getAsJsonObject();
            final String type = entry.get("@type").getAsString();
            if (type.equals("reset")) {
                long timestamp = entry.getAsJsonPrimitive("@parameter").getAsLong() * 1000;
                return new DateTime(timestamp);
            }
        }
        return new DateTime(0);
    }

    /**
     * Handles Event as either a JSON array of events or a single object. With no TimeLine the list
     * is empty.
     */
    private static List<TimelineEvent> parseTimeline(JsonObject obj) {
        final List<TimelineEvent> events = new ArrayList<TimelineEvent>();
        if (obj.has("TimeLine")) {
            final JsonObject timeline = obj.getAsJsonObject("TimeLine");
            final JsonElement eventElement = timeline.get("Event");
            if (eventElement instanceof JsonArray) {
                for (JsonElement timelineEvent : timeline.getAsJsonArray("Event")) {
                    TimelineEvent event = parseEvent(timelineEvent);
                    events.add(event);
                }
            } else { // single event
                TimelineEvent event = parseEvent(timeline.getAsJsonObject("Event"));
                events.add(event);

            }
        }
        return events;
    }

    private static TimelineEvent parseEvent(JsonElement timelineEvent) {
        final JsonObject timelineObject = timelineEvent.getAsJsonObject();
        final int entrants = timelineObject.getAsJsonPrimitive("@entrants").getAsInt();
        final String tournamentName = timelineObject.has("@tournamentName") ? timelineObject.getAsJsonPrimitive("@tournamentName").getAsString() : "";
        final long prize = CustomNumberParser.parse(timelineObject.getAsJsonPrimitive("@prize").getAsString());
        final int position = timelineObject.getAsJsonPrimitive("@position").getAsInt();
        final long gameID = timelineObject.getAsJsonPrimitive("@gameID").getAsLong();
        final String currency = timelineObject.getAsJsonPrimitive("@currency").getAsString();
        final String url = timelineObject.getAsJsonPrimitive("@url").getAsString();
        final DateTime date = new DateTime(timelineObject.getAsJsonPrimitive("@date").getAsLong() * 1000);
        final int priority = timelineObject.getAsJsonPrimitive("@priority").getAsInt();
        final String player = timelineObject.getAsJsonPrimitive("@player").getAsString();
        final String network = timelineObject.getAsJsonPrimitive("@network").getAsString();
        final boolean isNegative = timelineObject.getAsJsonPrimitive("@isNegative").getAsBoolean();
        final String id = timelineObject.getAsJsonPrimitive("@id").getAsString();
        final String categoryString = timelineObject.getAsJsonPrimitive("@category").getAsString();

        return new TimelineEvent(entrants, tournamentName, prize, position, gameID, currency, url, date, priority, player, network, isNegative, id, categoryString);
    }

    private static ProfitDataPoint parseDataPoint(long index, JsonArray array) {
        DateTime firstDateTime = null;
        DateTime lastDateTime = null;
        long profit = 0;
        long cashes = 0;
        long rake = 0;
        long stake = 0;
        for (JsonElement dataPoint : array) {
            JsonObject point = dataPoint.getAsJsonObject();
            final String id = point.get("@id").getAsString();
            final String text = point.get("$").getAsString();
            switch (id) {
                case "Profit":
                    // Profit, Stake, Rake and Cashes all pass through parseCents.
                    profit = parseCents(text);
                    break;
                case "FirstDate":
                    firstDateTime = new DateTime(Long.parseLong(text) * 1000);
                    break;
                case "LastDate":
                    lastDateTime = new DateTime(Long.parseLong(text) * 1000);
                    break;
                case "Stake":
                    stake = parseCents(text);
                    break;
                case "Rake":
                    rake = parseCents(text);
                    break;
                case "Cashes":
                    cashes = parseCents(text);
                    break;
                default:
                    Log.error("Unexpected key found in SharkScope datapoint: " + id);
            }
        }
        // A point with only FirstDate uses it as its last date too; with neither date, both stay
        // null.
        if (lastDateTime == null) {
            lastDateTime = firstDateTime;
        }
        return new ProfitDataPoint(index, firstDateTime, lastDateTime, profit, cashes, rake, stake);
    }

    /**
     * Scales a decimal string by 100 and truncates toward zero, so "12.345" gives 1234 and
     * "-0.005" gives 0. A non-numeric string throws NumberFormatException.
     */
    private static long parseCents(String str) {
        return new BigDecimal(str).multiply(BigDecimal.valueOf(100)).longValue();
    }

    /**
     * Checks run before any query, in this order: SharkScope is enabled, the player's network is
     * not disabled in the HUD, the search mode allows this lookup, Zoom lookups are enabled when
     * needed, a stand-alone account covers the network, and the hand threshold is met. Each failed
     * check returns a shared placeholder without contacting the service.
     */
    public static SharkScopePlayerInfo lookup(Player player, boolean forceRefresh, long totalHandsForPlayer, boolean isMouseOverTournament, boolean isZoom, String userParameters, boolean mouseOver, boolean forceLookup) {
        if (!Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            return NOT_AVAILABLE_INFO;
        }
        if (HudDisabledSites.isDisabled(player.getPokerNetwork())) {
            Log.info("Not fetching SharkScope info for " + player + ", HUD disabled manually by user.");
            return NOT_AVAILABLE_INFO;
        }
        final int searchMode = Preferences.getInt(UserDefaults.SHARKSCOPE_SEARCH_MODE);
        // In on-demand mode a lookup goes ahead only on mouse-over or when forced.
        if (searchMode == SearchMode.ON_DEMAND.getValue() && !mouseOver && !forceLookup) {
            Log.info("Not fetching SharkScope info for " + player + ", manual on-demand search only enabled from HUD options->Sharkscope.");
            return MANUAL_ON_DEMAND_SEARCH_ONLY_INFO;
        }
        // Tournament-only mode needs the mouse to be over a tournament.
        if (searchMode == SearchMode.TOURNAMENT_ONLY.getValue() && !isMouseOverTournament) {
            return NOT_AVAILABLE_INFO;
        }

        final boolean zoomEnabled = Preferences.getBoolean(UserDefaults.SHARKSCOPE_ENABLED_FOR_ZOOM);
        if (isZoom && !zoomEnabled) {
            return NOT_AVAILABLE_INFO;
        }
        final SharkScopeAccount info = SharkScopeService.getInstance().getUserInfo();
        // The network restriction applies only to a stand-alone account; a null account skips it.
        if (info != null && info.isStandAlone()) {
            if (!info.allowsNetwork(SharkScopeUtil.networkDisplayName(player.getPokerNetwork()))) {
                return NOT_AVAILABLE_INFO;
            }
        }

        // A minimum of 1 always passes; otherwise the count must reach the minimum. A minimum of
        // 50 with 30 hands gives MINIMUM_HANDS_NOT_REACHED_INFO, while 50 hands goes on to query.
        final boolean sharkScopeMinimumHandsReached = SharkScopeService.getMinHands() == 1 || totalHandsForPlayer >= SharkScopeService.getMinHands();
        if (sharkScopeMinimumHandsReached) {
            // forceRefresh is passed as queryPlayer's cacheable flag.
            return queryPlayer(new FilterKey(userParameters, player), forceRefresh);
        } else {
            Log.info("Not fetching SharkScope info for " + player + " as # of hands played (" + totalHandsForPlayer + ") is less than 'minimum hands before fetching info' setting (" + SharkScopeService.getMinHands() + ")");
            return MINIMUM_HANDS_NOT_REACHED_INFO;
        }
    }

    public ImmutableList<TimelineEvent> getEvents() {
        return events;
    }

    /**
     * Returns NaN unless the status is FOUND, the key is present, the type is NUMBER, CURRENCY or
     * PERCENTAGE, and the value parses as a BigDecimal. For example, "12.5" gives 12.5.
     */
    public double getNumber(String key, SharkScopeStatisticType type) {
        if (status != SharkScopePlayerStatus.FOUND) {
            return Double.NaN;
        }
        final String value = getStatistics().getStatistics().get(key);

        if (value == null) {
            return Double.NaN;
        }

        if (type == SharkScopeStatisticType.NUMBER || type == SharkScopeStatisticType.CURRENCY || (type == SharkScopeStatisticType.PERCENTAGE)) {
            try {
                return new BigDecimal(value).doubleValue();
            } catch (NumberFormatException e) {
                // The value's bytes in the platform charset are logged beside it, which shows
                // characters the plain string would hide.
                final byte[] bytes = value.getBytes();
                Log.warning("Unable to convert statistic " + key + " with value [" + value + "] of type [" + type + "] to BigDecimal. Bytes: " + Arrays.toString(bytes));
                return Double.NaN;
            }

        } else {
            return Double.NaN;
        }
    }

    /**
     * Placeholder statuses map to short markers. FOUND and the unlisted statuses fall through to
     * the map lookup, where a placeholder instance's empty map gives "--".
     */
    public String getFormatted(String key, SharkScopeStatisticType type) {
        switch (status) {
            case NOT_FOUND_OR_OPTED_OUT:
                return "??";
            case NOT_AVAILABLE:
            case MINIMUM_HANDS_NOT_REACHED:
                return "XX";
            case SHARKSCOPE_ERROR:
                return "**";
            case LOADING:
                return "--";
        }

        final String value = getStatistics().getStatistics().get(key);
        if (value == null) {
            return "--";
        }
        // Formatting is delegated to the statistic type, using the reply's display currency.
        return type.format(statistics.getDisplayCurrency(), value);
    }

    public SharkScopePlayerStatus getStatus() {
        return status;
    }

    public SharkScopeStatistics getStatistics() {
        return statistics;
    }

    public SharkScopeStatisticsGroup getByGame() {
        return byGame;
    }

    @Override
    public String toString() {
        return "SharkScopePlayerInfo{" +
                "status=" + status +
                ", statistics=" + statistics +
                '}';
    }

    /**
     * Equality and hashCode use only status and statistics, so results that differ only in events,
     * tournaments, by-game data or reset time compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SharkScopePlayerInfo that = (SharkScopePlayerInfo) o;

        return statistics.equals(that.statistics) && status == that.status;
    }

    @Override
    public int hashCode() {
        int result = status.hashCode();
        result = 31 * result + statistics.hashCode();
        return result;
    }

    public ImmutableList<TournamentResult> getTournaments() {
        return tournaments;
    }

    /** The tournaments as the newer SharkScope classes hold them. */
    public ImmutableList<SharkScopeTournamentResult> getTournamentResults() {
        // Converts through TournamentResultParser on every call, returning a new immutable list in
        // the same order.
        final List<SharkScopeTournamentResult> results = new ArrayList<SharkScopeTournamentResult>();
        for (TournamentResult tournament : getTournaments()) {
            results.add(TournamentResultParser.toResult(tournament));
        }
        return ImmutableList.copyOf(results);
    }

    /**
     * Gives the same value as hasResetTime.
     */
    public boolean isResetKnown() {
        return hasResetTime();
    }

    public boolean hasResetTime() {
        return hasResetTime;
    }

    /**
     * Epoch zero when hasResetTime is false.
     */
    public DateTime getResetTime() {
        return resetTime;
    }
}
