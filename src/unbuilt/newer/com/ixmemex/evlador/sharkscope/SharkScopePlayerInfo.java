/*
 * Holds the outcome of one player's SharkScope lookup: a status and, when found, statistics, a
 * by-game data set, timeline events, recent tournaments and a reset time. lookupForPlayer applies
 * preferences, access checks and the minimum-hands rule before lookupCached asks SharkScopeService
 * for a result and maps loading, success and error responses to an instance. parseResponse turns a
 * raw JSON reply into an instance, mapping the not-found and quota error ids to statuses and
 * throwing for other errors. Status-only instances, mostly shared constants, carry the outcomes
 * that have no data, and getStatisticText and getStatisticNumber give markers or NaN for them.
 */
package com.ixmemex.evlador.sharkscope;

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
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

public class SharkScopePlayerInfo implements Serializable {

    /**
     * Status-only instances built once and returned by lookupCached and lookupForPlayer, so these
     * outcomes need no new object; only notFoundInfo is public.
     */
    public static final SharkScopePlayerInfo notFoundInfo = new SharkScopePlayerInfo(SharkScopePlayerStatus.NOT_FOUND_OR_OPTED_OUT);
    private final static SharkScopePlayerInfo notAvailableInfo = new SharkScopePlayerInfo(SharkScopePlayerStatus.NOT_AVAILABLE);
    private final static SharkScopePlayerInfo errorInfo = new SharkScopePlayerInfo(SharkScopePlayerStatus.SHARKSCOPE_ERROR);
    private final static SharkScopePlayerInfo quotaExceededInfo = new SharkScopePlayerInfo(SharkScopePlayerStatus.DAILY_QUOTA_EXCEEDED);
    private final static SharkScopePlayerInfo loadingInfo = new SharkScopePlayerInfo(SharkScopePlayerStatus.LOADING);
    private final static SharkScopePlayerInfo passwordRefusedInfo = new SharkScopePlayerInfo(SharkScopePlayerStatus.PASSWORD_REFUSED);
    private final static SharkScopePlayerInfo minimumHandsInfo = new SharkScopePlayerInfo(SharkScopePlayerStatus.MINIMUM_HANDS_NOT_REACHED);
    private final static SharkScopePlayerInfo manualOnlyInfo = new SharkScopePlayerInfo(SharkScopePlayerStatus.MANUAL_ON_DEMAND_SEARCH_ONLY);

    /**
     * Error ids from the reply's Error object: parseResponse maps 200004 to NOT_FOUND_OR_OPTED_OUT
     * and 102002 to DAILY_QUOTA_EXCEEDED, and lookupCached checks 102002 as well.
     */
    private final static int notFoundCode = 200004;
    private final static int quotaExceededCode = 102002;

    private final SharkScopePlayerStatus status;
    private final SharkScopeStatistics statistics;
    private final SharkScopeGameGroup byGameStatistics;
    private final ImmutableList<TimelineEvent> timelineEvents;
    private final ImmutableList<SharkScopeTournamentResult> tournaments;
    /**
     * resetKnown is false exactly when parseResetTime found no reset icon and returned epoch 0;
     * status-only instances use false with epoch 0 too.
     */
    private final boolean resetKnown;
    private final DateTime resetTime;

    /**
     * Stores the given parts as they are, with no null checks or copying.
     */
    public SharkScopePlayerInfo(SharkScopePlayerStatus status, SharkScopeStatistics statistics, SharkScopeGameGroup byGameStatistics,
                                ImmutableList<TimelineEvent> timelineEvents, ImmutableList<SharkScopeTournamentResult> tournaments, boolean resetKnown, DateTime resetTime) {
        this.statistics = statistics;
        this.status = status;
        this.byGameStatistics = byGameStatistics;
        this.timelineEvents = timelineEvents;
        this.tournaments = tournaments;
        this.resetKnown = resetKnown;
        this.resetTime = resetTime;
    }

    /**
     * Builds a status-only instance: not opted in, blank display currency, no statistics, the
     * BY_GAME default group, no events or tournaments, and reset unknown at epoch 0.
     */
    public SharkScopePlayerInfo(SharkScopePlayerStatus status) {
        this(status,
             new SharkScopeStatistics(false, "", ImmutableMap.of()),
             SharkScopeGameGroup.BY_GAME,
             ImmutableList.of(),
             ImmutableList.of(),
             false,
             new DateTime(0));
    }

    /**
     * With SHARKSCOPE_CACHE_HERO_STATS at 3 and background updates requested, no query is made and
     * NOT_AVAILABLE is returned. At 2, a successful result also schedules a background query
     * carrying that result's update time. The quota error id maps to quotaExceededInfo; every
     * other error is logged and mapped to errorInfo.
     */
    public static SharkScopePlayerInfo lookupCached(PlayerFilter query, boolean updateInBackground) {
        boolean noLookup = Preferences.getInt(UserDefaults.SHARKSCOPE_CACHE_HERO_STATS) == 3;
        if (updateInBackground && noLookup) {
            return notAvailableInfo;
        }

        SharkScopePlayerQueryResponse result = SharkScopeService.getInstance().queryAsync(query);
        if (result instanceof SharkScopeLoadingResponse) {
            return loadingInfo;
        }
        if (result instanceof SharkScopePlayerQuerySuccessResponse) {
            SharkScopePlayerQuerySuccessResponse response = (SharkScopePlayerQuerySuccessResponse) result;
            boolean staleness = Preferences.getInt(UserDefaults.SHARKSCOPE_CACHE_HERO_STATS) == 2;
            if (updateInBackground && staleness) {
                PlayerFilter filter = query.withLastUpdateTime(response.getUpdatedAt());
                SharkScopeService.getInstance().queryInBackground(filter);
            }
            return response.getInfo();
        }
        // Reaching this cast requires the response to be an error response; any other subclass
        // makes it throw ClassCastException.
        SharkScopePlayerQueryErrorResponse errorResponse = (SharkScopePlayerQueryErrorResponse) result;
        if (errorResponse.getCode() == quotaExceededCode) {
            return quotaExceededInfo;
        }
        Log.info("SharkScope query returned error: " + errorResponse.getCode() + ": " + errorResponse.getMessage());
        return errorInfo;
    }

    public static SharkScopePlayerInfo parseResponse(JsonObject array) {
        if (!SharkScopeJson.isSuccess(array)) {
            String jsonForContext = String.valueOf(array);
            JsonObject errorResponse = SharkScopeJson.requireObject(
                    SharkScopeJson.requireObject(array.get("ErrorResponse"), jsonForContext).get("Error"),
                    jsonForContext);
            String errorMessage = SharkScopeJson.stringOr(errorResponse.get("$"), "Unreadable SharkScope error response");
            int errorCode = SharkScopeJson.intOr(errorResponse.get("@id"), -30000);

            // Not-found and quota replies return fresh status-only instances rather than the
            // shared constants.
            if (errorCode == notFoundCode) {
                // not an error really
                return new SharkScopePlayerInfo(SharkScopePlayerStatus.NOT_FOUND_OR_OPTED_OUT);
            } else if (errorCode == quotaExceededCode) {
                return new SharkScopePlayerInfo(SharkScopePlayerStatus.DAILY_QUOTA_EXCEEDED);
            }
            // Any other error id, including the -30000 fallback, is thrown with the error message.
            throw new SharkScopeException(errorCode, errorMessage);
        }

        if (array.has("GenericResponse")) {
            return null;
        }

        // Only the first PlayerView is used; a missing PlayerResponse makes get return null and
        // the chained getAsJsonObject throw NullPointerException.
        JsonObject player = SharkScopeJson.asArray(array
                .get("PlayerResponse")
                .getAsJsonObject()
                .get("PlayerView")).get(0)
                .getAsJsonObject()
                .get("Player")
                .getAsJsonObject();
        DateTime resetTime = parseResetTime(player);
        // Epoch 0 is parseResetTime's result when no reset icon exists, so it means the reset time
        // is unknown.
        boolean resetKnown = !resetTime.equals(new DateTime(0));

        JsonElement stats = player.get("Statistics");
        SharkScopeGameGroup gameGroup = SharkScopeGameGroup.BY_GAME;
        SharkScopeStatistics statistics;
        List<TimelineEvent> timelineEvents = new ArrayList<>();
        if (stats == null) {
            statistics = new SharkScopeStatistics(false, "", ImmutableMap.of());
        }
        else {
            JsonObject statisticsObject = stats.getAsJsonObject();
            String displayCurrency = statisticsObject.get("@displayCurrency").getAsString();
            JsonElement optedInElement = statisticsObject.get("@optedIn");
            // A missing @optedIn counts as opted in; only an explicit false marks the player as
            // opted out.
            boolean optedIn = optedInElement == null || optedInElement.getAsBoolean();
            // LinkedHashMap keeps the reply's statistic order; a repeated @id keeps its first
            // position but takes the last value.
            LinkedHashMap<String, String> stats2 = new LinkedHashMap<>();
            for (JsonElement statistic : statisticsObject.get("Statistic").getAsJsonArray()) {
                JsonObject ob2 = statistic.getAsJsonObject();
                // Statistics without a "$" value are left out, so getStatisticText shows "--" and
                // getStatisticNumber gives NaN for them.
                if (ob2.has("$")) {
                    String key2 = ob2.get("@id").getAsString();
                    String value2 = ob2.get("$").getAsString();
                    stats2.put(key2, value2);
                }
            }
            statistics = new SharkScopeStatistics(optedIn, displayCurrency, ImmutableMap.copyOf(stats2));
            if (statisticsObject.has("StatisticalDataSet")) {
                // Only the data set with @id ByGame is kept; if several appear, the last one wins.
                for (JsonElement statisticalDataSetElement : statisticsObject.getAsJsonArray("StatisticalDataSet")) {
                    JsonObject statisticalDataSet = statisticalDataSetElement.getAsJsonObject();
                    String dataSetId = statisticalDataSet.getAsJsonPrimitive("@id").getAsString();
                    if (dataSetId.equals("ByGame")) {
                        List<SharkScopeDataPoint> points = new ArrayList<>();
                        // A missing @authorized means authorized; an unauthorized set keeps its id
                        // and flag but gets no points.
                        boolean authorized = !statisticalDataSet.has("@authorized") || statisticalDataSet.getAsJsonPrimitive("@authorized").getAsBoolean();
                        if (authorized) {
                            for (JsonElement pointElement : SharkScopeJson.asArray(statisticalDataSet.get("Data"))) {
                                JsonObject jsonpoint = pointElement.getAsJsonObject();
                                // @x becomes the point's x value and the Y array holds its named
                                // fields.
                                SharkScopeDataPoint point = parseByGameData(jsonpoint.getAsJsonPrimitive("@x").getAsInt(), jsonpoint.getAsJsonArray("Y"));
                                points.add(point);
                            }
                        }
                        gameGroup =
                            new SharkScopeGameGroup(dataSetId, authorized, ImmutableList.copyOf(points));
                    }
                }
            }
            // Timeline events are read from inside Statistics, so a reply without Statistics has
            // none.
            timelineEvents.addAll(parseTimeline(statisticsObject));
        }

        // When objectField gives null for RecentTournaments, parseRecentTournaments returns an
        // empty list.
        ImmutableList<SharkScopeTournamentResult> recentTournaments = parseRecentTournaments(SharkScopeJson.objectField(player, "RecentTournaments"));
        SharkScopePlayerInfo info = new SharkScopePlayerInfo(SharkScopePlayerStatus.FOUND, statistics, gameGroup, ImmutableList.copyOf(timelineEvents), recentTournaments, resetKnown, resetTime);
        return info;
    }

    @NotNull
    private static ImmutableList<SharkScopeTournamentResult> parseRecentTournaments(JsonObject recentObject) {
        if (recentObject == null) {
            return ImmutableList.of();
        }
        List<SharkScopeTournamentResult> tours = new ArrayList<>();
        for (JsonElement jsonElement : SharkScopeJson.asArray(recentObject.get("Tournament"))) {
            JsonObject tournament = SharkScopeJson.asObject(jsonElement);
            if (tournament == null) {
                continue;
            }
            SharkScopeTournamentResult tournament1 = parseTournament(tournament);
            tours.add(tournament1);
        }
        return ImmutableList.copyOf(tours);
    }

    @NotNull
    public static SharkScopeTournamentResult parseTournament(JsonObject summary) {
        String network = summary.getAsJsonPrimitive("@network").getAsString();
        DateTime startTime = new DateTime(summary.getAsJsonPrimitive("@date").getAsLong() * 1000);
        int duration = 0;
        if (summary.has("@duration")) {
            duration = summary.getAsJsonPrimitive("@duration").getAsInt();
        }
        long buyIn = parseAmount(summary.getAsJsonPrimitive("@stake").getAsString());
        long rake = parseAmount(summary.getAsJsonPrimitive("@rake").getAsString());
        String name = "";
        if (summary.has("@name")) {
            name = summary.getAsJsonPrimitive("@name").getAsString();
        }
        String id = summary.getAsJsonPrimitive("@id").getAsString();
        String currency = summary.getAsJsonPrimitive("@currency").getAsString();
        int entrants = summary.getAsJsonPrimitive("@totalEntrants").getAsInt();
        List<SharkScopeTournamentEntry> entriesParsed = parseTournamentEntries(SharkScopeJson.asArray(summary.get("TournamentEntry")));
        long prize = totalPrize(entriesParsed);
        long position = bestPosition(entriesParsed);
        SharkScopeTournamentResult tournament = new SharkScopeTournamentResult(network, id, startTime, duration,
                buyIn, rake, name, prize, currency, entrants, position, ImmutableList.copyOf(entriesParsed));
        return tournament;
    }

    /**
     * -1 both marks "no best yet" in the loop and is what an empty list returns.
     */
    private static long bestPosition(List<SharkScopeTournamentEntry> entriesParsed) {
        int best = -1;
        for (SharkScopeTournamentEntry entry : entriesParsed) {
            int position = entry.getPosition();
            if (best == -1 || position < best) {
                best = position;
            }
        }
        return best;
    }

    /**
     * Sums entry prizes in hundredths; an empty list gives 0.
     */
    private static long totalPrize(List<SharkScopeTournamentEntry> entriesParsed) {
        long prize = 0;
        for (SharkScopeTournamentEntry entry : entriesParsed) {
            prize += entry.getPrize();
        }
        return prize;
    }

    @NotNull
    public static List<SharkScopeTournamentEntry> parseTournamentEntries(JsonArray entries){
        List<SharkScopeTournamentEntry> entriesParsed = new ArrayList<>();
        for (JsonElement jsonEntry1 : entries) {
            JsonObject jsonEntry = jsonEntry1.getAsJsonObject();
            String playerName = jsonEntry.getAsJsonPrimitive("@playerName").getAsString();
            long prize = 0;
            if (jsonEntry.has("@prize")) {
                prize = parseAmount(jsonEntry.getAsJsonPrimitive("@prize").getAsString());
            }
            int position = jsonEntry.getAsJsonPrimitive("@position").getAsInt();
            JsonPrimitive multientries = jsonEntry.getAsJsonPrimitive("@multientries");
            int multiEntry = multientries == null ? 0 : multientries.getAsInt();
            SharkScopeTournamentEntry entry = new SharkScopeTournamentEntry(playerName, position, prize, multiEntry);
            entriesParsed.add(entry);
        }
        return entriesParsed;
    }

    private static DateTime parseResetTime(JsonObject playerSummary) {
        JsonArray iconArray = SharkScopeJson.asArray(playerSummary.get("Icon"));
        for (JsonElement iconElement : iconArray) {
            JsonObject icon = iconElement.getAsJsonObject();
            String type = icon.get("@type").getAsString();
            if (type.equals("reset")) {
                long parameter = icon.getAsJsonPrimitive("@parameter").getAsLong();
                return new DateTime(1000L * parameter);
            }
        }
        return new DateTime(0);
    }

    /**
     * Accepts Event as either an array or a single object; when objectField gives null for
     * TimeLine or Event, no events are added.
     */
    private static List<TimelineEvent> parseTimeline(JsonObject statisticsObject) {
        List<TimelineEvent> timelineEvents = new ArrayList<>();
        if (statisticsObject.has("TimeLine")) {
            JsonObject timelineObject = SharkScopeJson.objectField(statisticsObject, "TimeLine");
            if (timelineObject == null) {
                return timelineEvents;
            }
            JsonElement eventsArray = timelineObject.get("Event");
            if (eventsArray instanceof JsonArray) {
                for (JsonElement eventElement : timelineObject.getAsJsonArray("Event")) {
                    timelineEvents.add(parseTimelineEvent(eventElement));
                }
            }
            else {
                // a single event comes as an object rather than an array
                JsonObject eventObject = SharkScopeJson.objectField(timelineObject, "Event");
                if (eventObject != null) {
                    timelineEvents.add(parseTimelineEvent(eventObject));
                }
            }
        }
        return timelineEvents;
    }

    private static TimelineEvent parseTimelineEvent(JsonElement eventElement) {
        JsonObject eventObject = eventElement.getAsJsonObject();
        int entryCount = eventObject.getAsJsonPrimitive("@entrants").getAsInt();
        String tournamentName = "";
        if (eventObject.has("@tournamentName")) {
            tournamentName = eventObject.getAsJsonPrimitive("@tournamentName").getAsString();
        }
        long prize = CustomNumberParser.parse(eventObject.getAsJsonPrimitive("@prize").getAsString());
        int position = eventObject.getAsJsonPrimitive("@position").getAsInt();
        long gameID = eventObject.getAsJsonPrimitive("@gameID").getAsLong();
        String currency = eventObject.getAsJsonPrimitive("@currency").getAsString();
        String url = eventObject.getAsJsonPrimitive("@url").getAsString();
        DateTime dateTime = new DateTime(eventObject.getAsJsonPrimitive("@date").getAsLong() * 1000);
        int priority = eventObject.getAsJsonPrimitive("@priority").getAsInt();
        String playerName = eventObject.getAsJsonPrimitive("@player").getAsString();
        String network = eventObject.getAsJsonPrimitive("@network").getAsString();
        boolean isNegative = eventObject.getAsJsonPrimitive("@isNegative").getAsBoolean();
        String id = eventObject.getAsJsonPrimitive("@id").getAsString();
        String eventType = eventObject.getAsJsonPrimitive("@category").getAsString();
        return new TimelineEvent(entryCount, tournamentName, prize, position, gameID, currency, url, dateTime, priority, playerName, network, isNegative, id, eventType);
    }

    private static SharkScopeDataPoint parseByGameData(long x, JsonArray jsonArray) {
        DateTime firstDate = null;
        DateTime lastDate = null;
        long profit = 0;
        long cashes = 0;
        long rake = 0;
        long stake = 0;
        for (JsonElement element : jsonArray) {
            JsonObject object = element.getAsJsonObject();
            String key = object.get("@id").getAsString();
            String value = object.get("$").getAsString();
            switch (key) {
                case "FirstDate":
                    firstDate = new DateTime(Long.parseLong(value) * 1000);
                    break;
                case "Profit":
                    profit = parseAmount(value);
                    break;
                case "Cashes":
                    cashes = parseAmount(value);
                    break;
                case "Rake":
                    rake = parseAmount(value);
                    break;
                case "LastDate":
                    lastDate = new DateTime(Long.parseLong(value) * 1000);
                    break;
                case "Stake":
                    stake = parseAmount(value);
                    break;
                default:
                    Log.error("Unexpected key found in SharkScope datapoint: " + key);
                    break;

            }
        }
        // A point with only FirstDate gets it as its LastDate too; with neither, both stay null.
        if (lastDate == null) {
            lastDate = firstDate;
        }
        return new SharkScopeDataPoint(x, firstDate, lastDate, profit, cashes, rake, stake);
    }

    // converts a decimal amount into hundredths
    private static long parseAmount(String amount) {
        // longValue drops digits past the hundredths, so "12.345" gives 1234 and "-1.005" gives
        // -100; a non-numeric string throws NumberFormatException.
        return new BigDecimal(amount).multiply(BigDecimal.valueOf(100)).longValue();
    }

    /**
     * Name-plus-network keys already logged as below the minimum hands, so each such player is
     * logged only once; entries are only added, never removed.
     */
    private static final Map<String, Boolean> loggedSkipKeys = new ConcurrentHashMap<>();

    /**
     * Checks run in order and the first that blocks decides the result: SharkScope disabled, HUD
     * disabled for the network, on-demand mode without activate or userRequested, tournament-only
     * mode at a non-tournament, zoom with zoom disabled, access refused for password or searches,
     * a stand-alone ticket not covering the network, then too few hands. Only when all pass is
     * lookupCached called, with backgroundUpdates passed through.
     */
    public static SharkScopePlayerInfo lookupForPlayer(Player player, boolean backgroundUpdates, long actions, boolean isTournament, boolean isZoom, String filter, boolean activate, boolean userRequested) {
        if (!Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            return notAvailableInfo;
        }
        if (HudDisabledSites.isDisabled(player.getPokerNetwork())) {
            Log.info("Not fetching SharkScope info for " + player + ", HUD disabled manually by user.");
            return notAvailableInfo;
        }
        int sharkScopeOption = Preferences.getInt(UserDefaults.SHARKSCOPE_SEARCH_MODE);
        if (sharkScopeOption == SearchMode.ON_DEMAND.getValue() && !activate && !userRequested ) {
            Log.info("Not fetching SharkScope info for " + player + ", manual on-demand search only enabled from HUD options->Sharkscope.");
            return manualOnlyInfo;
        }
        if (sharkScopeOption == SearchMode.TOURNAMENT_ONLY.getValue() && !isTournament) {
            return notAvailableInfo;
        }
        boolean zoomEnabled = Preferences.getBoolean(UserDefaults.SHARKSCOPE_ENABLED_FOR_ZOOM);
        if (isZoom && !zoomEnabled) {
            return notAvailableInfo;
        }
        SharkScopeAccess.Block accessCheck = SharkScopeAccess.checkAccess(SharkScopeAccess.Need.SEARCHES);
        if (accessCheck == SharkScopeAccess.Block.PASSWORD) {
            return passwordRefusedInfo;
        }
        if (accessCheck == SharkScopeAccess.Block.NO_SEARCHES) {
            return quotaExceededInfo;
        }
        SharkScopeUserInfo userInfo = SharkScopeController.getInstance().getUserInfo();
        // Network limits apply only to users with a stand-alone ticket; with no user info, the
        // check is skipped.
        if (userInfo != null && userInfo.hasStandAloneTicket()) {
            String poker = SharkScopeHttp.networkName(player.getPokerNetwork());
            if (!userInfo.allowsNetwork(poker)) {
                return notAvailableInfo;
            }
        }
        // a minimum of 1 means no minimum at all
        boolean minHandsMet = SharkScopeController.getMinHands() == 1 || actions >= SharkScopeController.getMinHands();
        if (!minHandsMet) {
            // Name and network name are joined without a separator to form the log-once key.
            String key = player.getName() + player.getPokerNetwork().name();
            if (!loggedSkipKeys.containsKey(key)) {
                Log.info("Not fetching SharkScope info for " + player + " as # of hands played (" + actions + ") is less than 'minimum hands before fetching info' setting (" + SharkScopeController.getMinHands() + ")");
                loggedSkipKeys.put(key, true);
            }
        }
        SharkScopePlayerInfo result;
        if (!minHandsMet) {
            result = minimumHandsInfo;
        }
        else {
            result = lookupCached(new PlayerFilter(filter, player), backgroundUpdates);
        }
        return result;
    }

    public ImmutableList<TimelineEvent> getTimelineEvents() {
        return timelineEvents;
    }

    /**
     * Gives NaN unless the status is FOUND, the key has a value and the type is NUMBER, CURRENCY
     * or PERCENTAGE. The value is parsed as BigDecimal, so "12.5" gives 12.5, while text such as
     * "1,234" fails, is logged with its bytes and gives NaN.
     */
    public double getStatisticNumber(String key, SharkScopeStatisticType statisticType) {
        if (status != SharkScopePlayerStatus.FOUND) {
            return Double.NaN;
        }
        String statValue = getStatistics().getStatistics().get(key);
        if (statValue == null) {
            return Double.NaN;
        }
        if (statisticType != SharkScopeStatisticType.NUMBER && statisticType != SharkScopeStatisticType.CURRENCY
                && statisticType != SharkScopeStatisticType.PERCENTAGE) {
            return Double.NaN;
        }
        try {
            return new BigDecimal(statValue).doubleValue();
        }
        catch (NumberFormatException e) {
            final byte[] bytes = statValue.getBytes();
            Log.warning("Unable to convert statistic " + key + " with value [" + statValue + "] of type [" + statisticType + "] to BigDecimal. Bytes: " + Arrays.toString(bytes));
            return Double.NaN;
        }

    }

    /**
     * NOT_FOUND_OR_OPTED_OUT, NOT_AVAILABLE, MINIMUM_HANDS_NOT_REACHED, SHARKSCOPE_ERROR and
     * LOADING get fixed markers; every other status, FOUND included, falls through to the lookup,
     * where a missing key shows "--".
     */
    public String getStatisticText(String key, SharkScopeStatisticType statisticType) {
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

        String statValue = getStatistics().getStatistics().get(key);
        if (statValue == null) {
            return "--";
        }
        return statisticType.format(statistics.getDisplayCurrency(), statValue);
    }

    public SharkScopePlayerStatus getStatus() {
        return status;
    }

    public SharkScopeStatistics getStatistics() {
        return statistics;
    }

    public SharkScopeGameGroup getByGameStatistics() {
        return byGameStatistics;
    }

    @Override
    public String toString() {
        return "SharkScopePlayerInfo{" +
                "status=" + status +
                ", statistics=" + statistics +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SharkScopePlayerInfo that = (SharkScopePlayerInfo) o;

        if (!statistics.equals(that.statistics)) return false;
        return status == that.status;

    }

    @Override
    public int hashCode() {
        int result = status.hashCode();
        result = 31 * result + statistics.hashCode();
        return result;
    }

    public ImmutableList<SharkScopeTournamentResult> getTournaments() {
        return tournaments;
    }

    public boolean isResetKnown() {
        return resetKnown;
    }

    public DateTime getResetTime() {
        return resetTime;
    }
}
