/*
 * Builds the request URL from the player's network code and path-escaped name, the filter's
 * optional filter string and last update time, and a currency parameter matched from the preferred
 * currency symbol. The reply goes through AppContext's check and processing, and the shared
 * session's user info is refreshed from it before the player data is parsed. Two SharkScope error
 * codes become a success carrying NOT_FOUND_OR_OPTED_OUT_INFO. I/O failures become an error
 * response, and any other SharkScope error is rethrown wrapped in RuntimeException.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;
import com.google.common.net.UrlEscapers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Player;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;

/**
 * Queries SharkScope for one player's data and turns the reply or error into a SharkScopePlayerQueryResponse.
 */
public class SharkScopePlayerFetcher {

    public SharkScopePlayerQueryResponse fetchPlayer(final PlayerFilter playerFilter) {
        Player player = playerFilter.getPlayer();
        // Proceeds if either the session is enabled or the SHARK_SCOPE_ENABLED preference is on;
        // only when both are off is an error response returned, with no request sent.
        if (!AppContext.getSharkScopeSession().isEnabled() && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            return new SharkScopePlayerQueryErrorResponse("Sharkscope not enabled");
        }
        String networkCode = SharkScopeHttp.searchNetworkCode(player.getPokerNetwork());
        String host = AppContext.getSharkScopeHost();
        String playerName = player.getName();
        // Escaped as a path segment, so spaces or slashes in a player name cannot split or break
        // the path.
        String escapedPlayerName = UrlEscapers.urlPathSegmentEscaper().escape(playerName);
        String path = "/api/" + AppConstants.SHARKSCOPE_API_PATH + "/networks/" + networkCode + "/players/" + escapedPlayerName;
        String filterString = playerFilter.getFilterString();
        long lastUpdateTime = playerFilter.getLastUpdateTime();
        Map<String, String> queryStringParameters = new HashMap<>();
        if (filterString != null) {
            queryStringParameters.put("filter", filterString);
        }
        // A lastUpdateTime of 0 leaves the parameter out entirely.
        if (lastUpdateTime != 0L) {
            queryStringParameters.put("lastUpdateTime", String.valueOf(lastUpdateTime));
        }
        String urlString = buildUrl(host, path, queryStringParameters);
        String currencyParameter = currencyParameter();
        // Currency is appended after buildUrl, with & if buildUrl already added a query string and
        // ? otherwise; with no filter and a zero lastUpdateTime the URL ends in the player path
        // followed by ?Currency=.
        URI uri = toUri(toUrl(urlString + (urlString.contains("?") ? "&" : "?") + currencyParameter));
        Log.info("SharkScope query uri: " + uri);
        String responseBody = "";
        try {
            SharkScopeClient sharkScopeClient = new SharkScopeClient();
            responseBody = sharkScopeClient.query(uri, AppContext.getSharkScopeSession().getCredentials());
            // The SharkScopeException handled below may come from the query or from either
            // AppContext call.
            AppContext.checkResponse(responseBody);
            AppContext.processResponse(responseBody, false);
        } catch (SharkScopeException rx) {
            int rc = rx.getErrorCode();
            // Any error code other than 200003 and 200004 is wrapped in RuntimeException and
            // propagates to the caller.
            if (rc != SharkScopeException.ERROR_CODE_200004 && rc != SharkScopeException.ERROR_CODE_200003) {
                throw new RuntimeException(rx);
            }
            if (rc == SharkScopeException.ERROR_CODE_200003) {
                Log.info("SharkScope does not know network " + networkCode + "; no data for " + playerName);
            }
            // these error codes are answered with an empty player status
            long serverTimestamp = JsonParser.parseString(responseBody).getAsJsonObject().get("Response").getAsJsonObject()
                    .getAsJsonPrimitive("@timestamp").getAsLong();
            return new SharkScopePlayerQuerySuccessResponse(SharkScopePlayerInfo.NOT_FOUND_OR_OPTED_OUT_INFO, serverTimestamp);
        } catch (IOException e) {
            Log.error("Error retrieving SharkScope player " + player);
            Log.error(e);
            return new SharkScopePlayerQueryErrorResponse(e.getMessage());
        }
        JsonObject responseObject = JsonParser.parseString(responseBody).getAsJsonObject().get("Response").getAsJsonObject();
        JsonObject userInfoObject = responseObject.get("UserInfo").getAsJsonObject();
        // The shared session's user info is refreshed from every successful reply, even one that
        // carries no player data.
        AppContext.getSharkScopeSession().updateUserInfo(userInfoObject);
        SharkScopePlayerInfo playerStatus = SharkScopePlayerInfo.parseResponse(responseObject);
        // A null status from fromJson means the reply held no player data, which is reported as
        // SharkScopePlayerQueryFoundResponse.
        if (playerStatus == null) {
            return new SharkScopePlayerQueryFoundResponse();
        }
        long serverTimestamp = responseObject.getAsJsonPrimitive("@timestamp").getAsLong();
        return new SharkScopePlayerQuerySuccessResponse(playerStatus, serverTimestamp);
    }

    @NotNull
    private URI toUri(URL url) {
        try {
            return url.toURI();
        } catch (URISyntaxException e) {
            throw new RuntimeException("Unable to create URI from " + url, e);
        }
    }

    /**
     * Wraps MalformedURLException in RuntimeException, so a bad host or path fails the call
     * instead of yielding an error response.
     */
    @NotNull
    private URL toUrl(String urlString) {
        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Unable to create URL from " + urlString, e);
        }
    }

    /**
     * Joins host and path, then each parameter as name=value, the first after ? and the rest after
     * &, in HashMap iteration order, which is not fixed. Only values are escaped, with the
     * fragment escaper, and names are appended as given. Example: host h, path /p and filter x
     * give h/p?filter=x.
     */
    @NotNull
    private String buildUrl(String host, String path, Map<String, String> queryStringParameters) {
        StringBuilder sb = new StringBuilder();
        sb.append(host).append(path);
        if (!queryStringParameters.isEmpty()) {
            boolean isFirst = true;
            for (Map.Entry<String, String> entry : queryStringParameters.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                if (isFirst) {
                    sb.append("?");
                    isFirst = false;
                } else {
                    sb.append("&");
                }
                String escapedValue = UrlEscapers.urlFragmentEscaper().escape(value);
                sb.append(name).append("=").append(escapedValue);
            }
        }
        return sb.toString();
    }

    /**
     * Scans the session's currency metadata for the first key, in map iteration order, whose value
     * equals the preferred symbol. If an entry maps EUR to that symbol the result is Currency=EUR;
     * with no match it falls back to Currency=USD.
     */
    private String currencyParameter() {
        String symbol = Preferences.getString(UserDefaults.CURRENCY_SYMBOL);
        Map<String, String> currencies = AppContext.getSharkScopeSession().getMetadata().getMetadata();
        String currency = "";
        for (String c : currencies.keySet()) {
            String currencySign = currencies.get(c);
            if (currencySign.equals(symbol)) {
                currency = c;
                break;
            }
        }
        return StringUtils.isNotBlank(currency) ? "Currency=" + currency : "Currency=USD";
    }

}
