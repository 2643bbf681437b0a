/*
 * Synchronises pending tournaments with SharkScope over HTTP: it posts tournament ID lists as a
 * form field and maps the JSON replies back onto PendingTournament keys. queryBareTournaments
 * sends one request covering every network and passes the reply's UserInfo to SharkScopeService.
 * fetchCompletedTournaments groups tournaments by network, resolves one hero name per network and
 * issues one player-scoped request per network, recording in failedNetworks each network it
 * skipped or got no player data for. buildTournamentIdParams formats the ID payload in two
 * layouts, and postTournamentIds performs every POST with credentials from SharkScopeService.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.database.PendingTournament;
import com.ixmemex.evlador.model.HeroNameMode;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.apache.hc.core5.http.message.BasicNameValuePair;

public class TournamentSync {

    /**
     * Maps a network's display name to true when fetchCompletedTournaments skipped it or got no
     * PlayerView for it in its latest run. Exposed through a Lombok getter that returns this field
     * itself.
     */
    @Getter private final Map<String,Boolean> failedNetworks = new HashMap<>();

    private TournamentInfo parseTournamentInfo(JsonObject bareTournament) {
        final String flags = bareTournament.has("@flags") ? bareTournament.getAsJsonPrimitive("@flags").getAsString() : "";
        final String gameClass = bareTournament.has("@gameClass") ? bareTournament.getAsJsonPrimitive("@gameClass").getAsString() : "";
        final boolean hasPlayedBefore = bareTournament.has("@playerResultCount");
        return new TournamentInfo(flags, gameClass, hasPlayedBefore);
    }

    private Map<PendingTournament, TournamentInfo> parseCompletedTournaments(String content) {
        JsonObject jsonObject = JsonParser.parseString(content).getAsJsonObject();
        // A missing "Response" member gives null here, and the next lookup then throws
        // NullPointerException.
        jsonObject = jsonObject.getAsJsonObject("Response");

        // Parse UserInfo (status information)
        final JsonObject userInfo = jsonObject.getAsJsonObject("UserInfo");
        // UserInfo is forwarded before the tournament section is checked, so account status
        // updates even when the reply holds no tournaments.
        SharkScopeService.getInstance().updateUserInfo(userInfo);

        JsonElement bareTournamentsResponse = jsonObject.get("BareTournamentsResponse");
        // A missing or non-object tournament section yields an empty map rather than an error.
        if (bareTournamentsResponse == null || !bareTournamentsResponse.isJsonObject()) {
            return new HashMap<>();
        }

        jsonObject = bareTournamentsResponse.getAsJsonObject();
        jsonObject = jsonObject.getAsJsonObject("BareTournaments");
        final JsonArray completedTournaments = JsonUtils.asArray(jsonObject.get("CompletedTournament"));

        final Map<PendingTournament, TournamentInfo> map = new HashMap<>();
        for (JsonElement completedTournamentElement : completedTournaments) {
            jsonObject = completedTournamentElement.getAsJsonObject();
            final String network = jsonObject.getAsJsonPrimitive("@network").getAsString();
            final String tournamentId = jsonObject.getAsJsonPrimitive("@id").getAsString();
            final PokerNetwork pokerNetwork = SharkScopeUtil.networkFromName(network);
            // Keys are new objects built from the reply's network and ID with -1 as the third
            // argument, not the caller's instances; a repeated network and ID pair overwrites the
            // earlier entry.
            map.put(new PendingTournament(pokerNetwork.getId(), tournamentId, -1), parseTournamentInfo(jsonObject));
        }

        return map;
    }

    /**
     * Makes one POST to the all-networks bareTournaments path using the network-prefixed ID
     * layout; the reply is logged and checked by SharkScopeService before it is parsed.
     */
    public Map<PendingTournament, TournamentInfo> queryBareTournaments(List<PendingTournament> allPendingTournaments) {
        final String url = SharkScopeService.getApiUrl() + "networks/*/bareTournaments";

        final String requestParams = buildTournamentIdParams(allPendingTournaments, true);

        Log.info("SharkScope query: " + url);
        Log.info("Params: tournamentIDs = " + requestParams);

        final String response = postTournamentIds(url, requestParams);
        SharkScopeService.logResponse(response, false);
        SharkScopeService.checkResponse(response);

        return parseCompletedTournaments(response);
    }

    /**
     * Results are keyed by the caller's own PendingTournament objects, found by tournament ID;
     * tournaments the server does not return are simply absent from the map.
     */
    public Map<PendingTournament, TournamentResult> fetchCompletedTournaments(List<PendingTournament> allPendingTournaments) {

        // Cleared on entry, so failedNetworks reflects only the current run.
        failedNetworks.clear();

        // This map will be keyed by PendingTournament (network id, tournament id)
        final Map<PendingTournament, TournamentResult> completedTournamentMap = new HashMap<>();

        // This is a map from tournament ID to PendingTournament (network id, tournament id)
        final Map<String, PendingTournament> tournamentMap = new HashMap<>();

        final Map<Integer, List<PendingTournament>> pendingTournamentsByNetwork = new HashMap<>();
        final Map<Integer, String> heroNameByNetwork = new HashMap<>();
        final String heroNameMode = Preferences.getString(UserDefaults.SHARKSCOPE_SYNC_HERONAME_SEARCH_MODE);
        // A stored mode equal to MOST_USED_NAME sets this true; any other stored value sets it
        // false. A null preference throws.
        final boolean heroNameIsMostUsed = heroNameMode.equals(HeroNameMode.MOST_USED_NAME.name());
        for (PendingTournament pendingTournament : allPendingTournaments) {

            // Keyed by tournament ID alone, so the same ID on two networks collides and the later
            // tournament wins.
            tournamentMap.put(pendingTournament.getTournamentId(), pendingTournament);

            List<PendingTournament> networkTournaments = pendingTournamentsByNetwork.get(pendingTournament.getNetworkId());
            if (networkTournaments == null) {
                networkTournaments = new ArrayList<>();
                pendingTournamentsByNetwork.put(pendingTournament.getNetworkId(), networkTournaments);
            }
            networkTournaments.add(pendingTournament);

            // The hero name is resolved once per network, from that network's first tournament in
            // list order.
            if (!heroNameByNetwork.containsKey(pendingTournament.getNetworkId())) {

                String mostUsedNetworkName = PokerNetwork.findById(pendingTournament.getNetworkId()).name();

                String heroName = HeroNameResolver.findHeroName(heroNameIsMostUsed, pendingTournament.getTournamentId(),
                        mostUsedNetworkName, pendingTournament.getNetworkId());

                Log.info("Hero for network id: " + pendingTournament.getNetworkId() +", name: " + heroName);
                heroNameByNetwork.put(pendingTournament.getNetworkId(), heroName);
            }
        }

        // Networks are visited in HashMap order, not input order.
        for (List<PendingTournament> pendingTournamentList : pendingTournamentsByNetwork.values()) {

            // false selects the per-network layout: comma-joined IDs with no network name.
            final String requestParams = buildTournamentIdParams(pendingTournamentList, false);

            String heroName = heroNameByNetwork.get(pendingTournamentList.get(0).getNetworkId());
            String networkName = PokerNetwork.findById(pendingTournamentList.get(0).getNetworkId()).toString();

            // null, "Unknown" and "Hero" (in any case) count as unresolved; the network is marked
            // failed and no request is sent for it.
            if (heroName == null || "Unknown".equalsIgnoreCase(heroName) || "Hero".equalsIgnoreCase(heroName)) {
                Log.error("Cannot find hero name for network " + networkName);
                Log.error("Skipping synching tournaments for network: " + networkName);
                Log.error("Skipping tournaments with ids: " + requestParams);
                failedNetworks.put(networkName, true);
                continue;
            }


            final String urlFriendlyNetwork = SharkScopeUtil.networkSearchPattern(PokerNetwork.findById(pendingTournamentList.get(0).getNetworkId()));

            // Encoded because the name becomes a URL path segment.
            heroName = SharkScopeService.urlEncode(heroName);

            final String url;
            // Apps whose name contains "evlador" use the user API path, which is built from
            // the app's own name; all others use the shared API path.
            if (AppConfig.getInstance().getAppName().contains("evlador")) {
                // Evlador
                url = MessageFormat.format(SharkScopeService.getUserApiUrl() + "networks/{0}/players/{1}/completedTournamentsById",
                        urlFriendlyNetwork,
                        heroName);
            } else {
                // SharkScope
                url = MessageFormat.format(SharkScopeService.getApiUrl() + "networks/{0}/players/{1}/completedTournamentsById",
                        urlFriendlyNetwork,
                        heroName);
            }

            Log.info("SharkScope query: " + url);
            Log.info("Params: tournamentIDs = " + requestParams);

            // One POST per network. An IOException surfaces as a RuntimeException, which ends the
            // loop and discards results already gathered for earlier networks.
            final String response = postTournamentIds(url, requestParams);
            SharkScopeService.logResponse(response, false);
            SharkScopeService.checkResponse(response);

            JsonElement jsonElement = JsonParser.parseString(response);
            // PlayerResponse may be absent or not an object; either way playerViewArray stays null
            // and the network is marked failed below.
            jsonElement = jsonElement.getAsJsonObject().getAsJsonObject("Response").get("PlayerResponse");

            JsonArray playerViewArray = null;
            if (jsonElement != null && jsonElement.isJsonObject()) {
                jsonElement = jsonElement.getAsJsonObject().get("PlayerView");
                if (jsonElement != null) {
                    // PlayerView comes either as an array or as a single object; a single object
                    // is wrapped so that one loop handles both.
                    if (jsonElement.isJsonArray()) {
                        playerViewArray = jsonElement.getAsJsonArray();
                    } else {
                        playerViewArray = new JsonArray();
                        playerViewArray.add(jsonElement.getAsJsonObject());
                    }
                }
            }

            if (playerViewArray != null) {
                JsonObject jsonObject;
                for (JsonElement playerView : playerViewArray) {
                    // A PlayerView without "Player" gives null here, and the next line then throws
                    // NullPointerException.
                    jsonObject = playerView.getAsJsonObject().getAsJsonObject("Player");
                    jsonObject = jsonObject.getAsJsonObject("CompletedTournaments");
                    // A missing CompletedTournaments member is not an error; that view just adds
                    // nothing.
                    if (jsonObject != null) {
                        jsonElement = jsonObject.get("Tournament");
                    } else {
                        jsonElement = null;
                    }

                    if (jsonElement != null) {
                        // Tournament also comes as an array or a single object; both branches map
                        // entries the same way.
                        if (jsonElement.isJsonArray()) {
                            for (JsonElement arrayElement : jsonElement.getAsJsonArray()) {
                                TournamentResult tournamentResult = SharkScopePlayerInfo.parseTournament(arrayElement.getAsJsonObject());

                                // Matched back by tournament ID only; IDs that were not requested
                                // are logged and dropped.
                                final PendingTournament pendingTournament1 = tournamentMap.get(tournamentResult.getTournamentId());
                                if (pendingTournament1 != null) {
                                    completedTournamentMap.put(pendingTournament1, tournamentResult);
                                } else {
                                    Log.error("Cannot get tournamentkey for tournament id: " + tournamentResult.getTournamentId());
                                }
                            }
                        } else {
                            TournamentResult tournamentResult = SharkScopePlayerInfo.parseTournament(jsonElement.getAsJsonObject());
                            final PendingTournament pendingTournament1 = tournamentMap.get(tournamentResult.getTournamentId());
                            if (pendingTournament1 != null) {
                                completedTournamentMap.put(pendingTournament1, tournamentResult);
                            } else {
                                Log.error("Cannot get tournamentkey for tournament id: " + tournamentResult.getTournamentId());
                            }
                        }
                    }
                }
            } else {
                // Reached only when no PlayerView came back; a view listing no tournaments does
                // not mark the network failed.
                Log.error("Cannot get tournament data for network: " + networkName + " with tournament ids: " + requestParams);
                failedNetworks.put(networkName, true);
            }
        }

        return completedTournamentMap;

    }

    /**
     * Groups IDs under networkSyncName. The LinkedListMultimap keeps networks in first-seen order
     * and IDs in input order. With the flag true each line is the name followed by comma-prefixed
     * IDs, e.g. "N,1,2\n"; with false it is just "1,2\n". Every line ends in a newline, including
     * the last, and an empty list gives "".
     */
    private String buildTournamentIdParams(List<PendingTournament> pendingTournaments, boolean forSearchCompletedTournamentsQuery) {
        // Build up the network/tournament ID pairs
        final Multimap<String, String> pendingTournamentIdsByNetwork = LinkedListMultimap.create();
        for (PendingTournament pendingTournament : pendingTournaments) {
            pendingTournamentIdsByNetwork.put(SharkScopeUtil.networkSyncName(PokerNetwork.findById(pendingTournament.getNetworkId())), pendingTournament.getTournamentId());
        }
        final StringBuilder allTournamentIds = new StringBuilder();
        for (String networkName : pendingTournamentIdsByNetwork.keySet()) {
            if (forSearchCompletedTournamentsQuery) {
                allTournamentIds.append(networkName);
            }

            StringBuilder tournamentIdsForNetwork = new StringBuilder();
            final Collection<String> ids = pendingTournamentIdsByNetwork.get(networkName);
            if (forSearchCompletedTournamentsQuery) {
                for (String tournamentId : ids) {
                    allTournamentIds.append(",");
                    allTournamentIds.append(tournamentId);
                }
            } else {
                for (String tournamentId : ids) {
                    tournamentIdsForNetwork.append(tournamentId).append(",");
                }
                String tmp = tournamentIdsForNetwork.toString();
                // Drops the comma the loop leaves after the last ID, e.g. "1,2," becomes "1,2".
                if (tmp.endsWith(",")) {
                    tmp = tmp.substring(0, tmp.length()-1);
                }
                allTournamentIds.append(tmp);
            }
            allTournamentIds.append("\n");
        }
        return allTournamentIds.toString();
    }

    /**
     * Sends the payload as the single form field tournamentIDs, with SharkScope credentials. Each
     * call creates its own HTTP client and closes it, and returns the String produced by
     * SharkScopeResponseHandler2.
     */
    private String postTournamentIds(String url, String postTournamentIds) {


        try {
            final ClassicRequestBuilder request = SharkScopeUtil.createRequest(url, SharkScopeService.getInstance().getCredentials());

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("tournamentIDs", postTournamentIds));
            request.setEntity(new UrlEncodedFormEntity(params));

            // Execute the method.
            final String response;
            try (CloseableHttpClient httpClient = SharkScopeUtil.createHttpClient()) {
                response = httpClient.execute(request.build(), new SharkScopeResponseHandler2());
            }

            return response;

        } catch (IOException e) {
            Log.error("Error performing SharkScope post");
            Log.error(e);
            // Any IOException is logged, then rethrown unchecked.
            throw new RuntimeException(e);
        }

    }

}
