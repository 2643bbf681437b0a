/*
 * Fetches tournament data from SharkScope by posting tournament ids as the form field
 * tournamentIDs and reading the JSON replies with Gson. fetchTournamentInfo sends every key in one
 * request to the wildcard bareTournaments endpoint and returns each tournament's flags, game class
 * and whether a player result count is present. fetchCompletedTournaments groups keys by network,
 * resolves one hero name per network, then sends one completedTournamentsById request per network
 * and matches each result back to its key by tournament id. Networks that are skipped for lack of
 * a hero name or of data are recorded in skippedNetworks.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.model.HeroNameMode;
import com.ixmemex.evlador.model.tournaments.TournamentKey;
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

import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.apache.hc.core5.http.message.BasicNameValuePair;

public class SharkScopeClient2 extends SharkScopeHttpClient {

    /**
     * Keyed by the network's toString form, and every value stored is true; it is cleared at the
     * start of each fetchCompletedTournaments call, so it only describes the latest run, and the
     * getter hands out this same map.
     */
    private final Map<String, Boolean> skippedNetworks = new HashMap<>();

    public Map<String, Boolean> getSkippedNetworks() {
        return skippedNetworks;
    }

    private TournamentInfo parseTournamentInfo(JsonObject json) {
        String flags = json.has("@flags") ? json.getAsJsonPrimitive("@flags").getAsString() : "";
        String gameClass = json.has("@gameClass") ? json.getAsJsonPrimitive("@gameClass").getAsString() : "";
        boolean hasPlayerResultCount = json.has("@playerResultCount");
        return new TournamentInfo(flags, gameClass, hasPlayerResultCount);
    }

    /**
     * The UserInfo is passed to the controller before the tournament section is checked, so it is
     * handed over even when the reply has no BareTournamentsResponse object; in that case an empty
     * map comes back.
     */
    private Map<TournamentKey, TournamentInfo> parseBareTournaments(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonObject responseObject = root.getAsJsonObject("Response");

        // Hand the UserInfo from the response to the controller
        JsonObject userInfoObject = responseObject.getAsJsonObject("UserInfo");
        SharkScopeController.getInstance().updateUserInfo(userInfoObject);

        JsonElement element = responseObject.get("BareTournamentsResponse");
        if (element == null || !element.isJsonObject()) {
            return new HashMap<>();
        }
        // CompletedTournament goes through SharkScopeJson.asArray so that the loop below can
        // iterate it as an array.
        JsonArray tournamentArray = SharkScopeJson.asArray(element.getAsJsonObject().getAsJsonObject("BareTournaments").get("CompletedTournament"));

        Map<TournamentKey, TournamentInfo> map = new HashMap<>();
        for (JsonElement tournamentElement : tournamentArray) {
            JsonObject tournamentObject = tournamentElement.getAsJsonObject();
            String networkTag = tournamentObject.getAsJsonPrimitive("@network").getAsString();
            String tournamentId = tournamentObject.getAsJsonPrimitive("@id").getAsString();

            PokerNetwork pokerNetwork = SharkScopeHttp.parseNetwork(networkTag);
            // Keys are built from the network id parsed from @network, the @id string and -1 as
            // the third argument; if two entries produce the same key, the later one overwrites
            // the earlier.
            TournamentKey key = new TournamentKey(pokerNetwork.getId(), tournamentId, -1);
            map.put(key, parseTournamentInfo(tournamentObject));
        }

        return map;
    }

    /**
     * Network codes are written into the ids parameter because the URL names no network; any error
     * in the reply is raised by throwOnError before parsing, and transport failures come out of
     * postTournamentIds as RuntimeException.
     */
    public Map<TournamentKey, TournamentInfo> fetchTournamentInfo(List<TournamentKey> tournamentKeys) {
        String url = SharkScopeController.getBaseUrl() + "networks/*/bareTournaments";
        String tournamentIds = buildTournamentIds(tournamentKeys, true);
        Log.info("SharkScope query: " + url);
        Log.info("Params: tournamentIDs = " + tournamentIds);

        String json = postTournamentIds(url, tournamentIds);
        SharkScopeController.logResponse(json, false);
        SharkScopeController.throwOnError(json);

        return parseBareTournaments(json);
    }

    public Map<TournamentKey, SharkScopeTournamentResult> fetchCompletedTournaments(List<TournamentKey> tournamentKeys) {
        // Cleared here so that networks skipped in an earlier call are not reported again.
        skippedNetworks.clear();

        Map<TournamentKey, SharkScopeTournamentResult> result = new HashMap<>();
        // Looked up by tournament id alone, so if two keys on different networks share an id, the
        // later key wins and both results map to it.
        Map<String, TournamentKey> tournamentKeyLookup = new HashMap<>();
        Map<Long, List<TournamentKey>> networks = new HashMap<>();
        Map<Long, String> userNames = new HashMap<>();
        // True only when the stored preference string equals the enum constant's name exactly.
        boolean mostUsedName = Preferences.getString(UserDefaults.SHARKSCOPE_SYNC_HERONAME_SEARCH_MODE).equals(HeroNameMode.MOST_USED_NAME.name());
        for (TournamentKey pcTournamentKey : tournamentKeys) {
            tournamentKeyLookup.put(pcTournamentKey.getTournamentId(), pcTournamentKey);
            List<TournamentKey> networkKeys = networks.get(pcTournamentKey.getNetworkId());
            if (networkKeys == null) {
                networkKeys = new ArrayList<>();
                networks.put(pcTournamentKey.getNetworkId(), networkKeys);
            }
            networkKeys.add(pcTournamentKey);

            // The hero name is resolved once per network, using the first tournament of that
            // network met in the input list.
            if (!userNames.containsKey(pcTournamentKey.getNetworkId())) {
                PokerNetwork network = PokerNetwork.findById(pcTournamentKey.getNetworkId());
                String networkName = network.name();
                String userName = HeroNameResolver.findHeroName(mostUsedName, pcTournamentKey.getTournamentId(), networkName, (int) pcTournamentKey.getNetworkId());
                Log.info("Hero for network id: " + pcTournamentKey.getNetworkId() + ", name: " + userName);
                userNames.put(pcTournamentKey.getNetworkId(), userName);
            }
        }

        // HashMap order is unspecified, so networks are queried in no fixed order; each list holds
        // at least one key, which makes get(0) valid.
        for (List<TournamentKey> pcTournamentKeys : networks.values()) {
            String tournamentIds = buildTournamentIds(pcTournamentKeys, false);
            String userName = userNames.get(pcTournamentKeys.get(0).getNetworkId());
            String networkName = PokerNetwork.findById(pcTournamentKeys.get(0).getNetworkId()).toString();
            // A null name, or "Unknown" or "Hero" in any case, counts as unresolved, and the whole
            // network is skipped rather than queried.
            if (userName == null || "Unknown".equalsIgnoreCase(userName) || "Hero".equalsIgnoreCase(userName)) {
                Log.error("Cannot find hero name for network " + networkName);
                Log.error("Skipping synching tournaments for network: " + networkName);
                Log.error("Skipping tournaments with ids: " + tournamentIds);
                skippedNetworks.put(networkName, true);
                continue;
            }
            // The URL uses searchNetworkCode, while buildTournamentIds uses playerNetworkCode for
            // the id lines.
            String networkCode = SharkScopeHttp.searchNetworkCode(PokerNetwork.findById(pcTournamentKeys.get(0).getNetworkId()));
            String encodedUserName = SharkScopeController.urlEncode(userName);
            String url;
            // Builds in whose app name contains evlador use the API url. All others use the
            // base url.
            if (AppConfig.getInstance().getAppName().contains("evlador")) {
                url = MessageFormat.format(SharkScopeController.getApiUrl() + "networks/{0}/players/{1}/completedTournamentsById", networkCode, encodedUserName);
            } else {
                url = MessageFormat.format(SharkScopeController.getBaseUrl() + "networks/{0}/players/{1}/completedTournamentsById", networkCode, encodedUserName);
            }
            Log.info("SharkScope query: " + url);
            Log.info("Params: tournamentIDs = " + tournamentIds);

            String json = postTournamentIds(url, tournamentIds);
            SharkScopeController.logResponse(json, false);
            // If this throws, the whole method aborts and results already gathered for earlier
            // networks are lost.
            SharkScopeController.throwOnError(json);

            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonObject responseObject = root.getAsJsonObject("Response");
            JsonElement element = responseObject.get("PlayerResponse");
            JsonArray playerViews = null;
            // PlayerView may be a single object or an array; a single object is wrapped so that
            // one loop handles both shapes.
            if (element != null && element.isJsonObject()) {
                JsonElement playerViewElement = element.getAsJsonObject().get("PlayerView");
                if (playerViewElement != null) {
                    if (playerViewElement.isJsonArray()) {
                        playerViews = playerViewElement.getAsJsonArray();
                    } else {
                        playerViews = new JsonArray();
                        playerViews.add(playerViewElement.getAsJsonObject());
                    }
                }
            }
            // Missing PlayerResponse or PlayerView marks the network as skipped, as with a missing
            // hero name.
            if (playerViews == null) {
                Log.error("Cannot get tournament data for network: " + networkName + " with tournament ids: " + tournamentIds);
                skippedNetworks.put(networkName, true);
                continue;
            }

            for (JsonElement playerViewElement : playerViews) {
                // CompletedTournaments and its Tournament entry can each be absent, and Tournament
                // can be one object or an array, so both shapes are handled below.
                JsonElement tournamentElement = playerViewElement.getAsJsonObject().getAsJsonObject("Player").getAsJsonObject("CompletedTournaments");
                if (tournamentElement != null) {
                    tournamentElement = tournamentElement.getAsJsonObject().get("Tournament");
                }
                if (tournamentElement != null) {
                    if (tournamentElement.isJsonArray()) {
                        for (JsonElement element2 : tournamentElement.getAsJsonArray()) {
                            SharkScopeTournamentResult tournamentResult = TournamentResultParser.parseTournament(element2.getAsJsonObject());
                            // Results whose id was not in the request are logged and dropped
                            // rather than added under a new key.
                            TournamentKey tournamentKey = tournamentKeyLookup.get(tournamentResult.getId());
                            if (tournamentKey != null) {
                                result.put(tournamentKey, tournamentResult);
                            } else {
                                Log.error("Cannot get tournamentkey for tournament id: " + tournamentResult.getId());
                            }
                        }
                    } else {
                        SharkScopeTournamentResult tournamentResult = TournamentResultParser.parseTournament(tournamentElement.getAsJsonObject());
                        TournamentKey tournamentKey = tournamentKeyLookup.get(tournamentResult.getId());
                        if (tournamentKey != null) {
                            result.put(tournamentKey, tournamentResult);
                        } else {
                            Log.error("Cannot get tournamentkey for tournament id: " + tournamentResult.getId());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes one line per network code in first-seen order, each ending in a newline. For example,
     * keys on networks A (ids 1, 2) and B (id 3) give "A,1,2\nB,3\n" with includeNetwork, and
     * "1,2\n3\n" without it.
     */
    private String buildTournamentIds(List<TournamentKey> pcTournamentKeys, boolean includeNetwork) {
        Multimap<String, String> multimap = LinkedListMultimap.create();
        for (TournamentKey pcTournamentKey : pcTournamentKeys) {
            PokerNetwork network = PokerNetwork.findById(pcTournamentKey.getNetworkId());
            String networkCode = SharkScopeHttp.playerNetworkCode(network);
            multimap.put(networkCode, pcTournamentKey.getTournamentId());
        }

        StringBuilder sb = new StringBuilder();
        for (String networkCode : multimap.keySet()) {
            if (includeNetwork) {
                sb.append(networkCode);
            }

            Collection<String> ids = multimap.get(networkCode);
            if (includeNetwork) {
                for (String id : ids) {
                    sb.append(",");
                    sb.append(id);
                }
            } else {
                // Without the network prefix, ids are joined and then the trailing comma is
                // removed, so ids 1 and 2 become "1,2".
                final StringBuilder sb2 = new StringBuilder();
                for (String id : ids) {
                    sb2.append(id);
                    sb2.append(",");
                }
                String joined = sb2.toString();
                if (joined.endsWith(",")) {
                    joined = joined.substring(0, joined.length() - 1);
                }
                sb.append(joined);
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Builds an authenticated request with the controller's credentials and posts the ids as a
     * URL-encoded form field. A fresh HTTP client is created for each call and closed afterwards.
     * The body is returned as StringResponseHandler produces it, and any IOException is logged and
     * rethrown as an unchecked RuntimeException.
     */
    private String postTournamentIds(String url, String tournamentIds) {
        try {
            ClassicRequestBuilder requestBuilder = SharkScopeHttp.buildJsonRequest(url, SharkScopeController.getInstance().getCredentials());
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("tournamentIDs", tournamentIds));
            requestBuilder.setEntity(new UrlEncodedFormEntity(params));

            try (CloseableHttpClient httpClient = SharkScopeHttp.createHttpClient()) {
                return httpClient.execute(requestBuilder.build(), new StringResponseHandler());
            }
        } catch (IOException ex) {
            Log.error("Error performing SharkScope post");
            Log.error(ex);
            throw new RuntimeException(ex);
        }
    }
}
