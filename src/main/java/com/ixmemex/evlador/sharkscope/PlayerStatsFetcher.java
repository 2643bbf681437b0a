/*
 * Queries the SharkScope players endpoint for one player, using the filter and last-update time
 * held by a FilterKey, and turns the JSON reply into one of several response objects.
 * fetchPlayerStats builds the path from the player's network pattern and escaped name.
 * buildQueryUrl adds the optional filter and lastUpdateTime parameters, a Currency parameter from
 * buildCurrencyParam is always appended, and toUrl then toUri turn the string into the URI for a
 * SharkScopeHttpClient GET. On success the reply's UserInfo block is pushed to both the service
 * and controller singletons before the player info is parsed. Error code 200004 becomes a
 * not-found-or-opted-out success rather than an exception.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppSettings;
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

public class PlayerStatsFetcher {

  public SharkScopePlayerQueryResponse fetchPlayerStats(FilterKey filterKey) {
    Player player = filterKey.getPlayer();
    // The query goes ahead if either the service is enabled or the preference is set; only both
    // being off short-circuits before any network work.
    if (!SharkScopeService.getInstance().isEnabled() && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
      return new SharkScopePlayerQueryErrorResponse("Sharkscope not enabled");
    }

    String network = SharkScopeUtil.networkSearchPattern(player.getPokerNetwork());
    String host = SharkScopeService.getServerUrl();
    String playerName = player.getName();
    // Path-segment escaping keeps the name inside one segment, so a name such as "a b/c" is sent
    // as "a%20b%2Fc".
    String escapedPlayerName = UrlEscapers.urlPathSegmentEscaper().escape(playerName);

    String url = "/api/" + AppSettings.SHARKSCOPE_APP_NAME + "/networks/" + network + "/players/" + escapedPlayerName;
    String filterString = filterKey.getFilterString();
    long lastUpdateTime = filterKey.getLastUpdateTime();

    Map<String, String> paramMap = new HashMap<>();

    if (filterString != null) {
      paramMap.put("filter", filterString);
    }
    // A last-update time of 0 is treated as absent, and the parameter is left out of the query.
    if (lastUpdateTime != 0) {
      paramMap.put("lastUpdateTime", String.valueOf(lastUpdateTime));
    }

    String queryUrl = buildQueryUrl(host, url, paramMap);
    String currencyParam = buildCurrencyParam();
    // buildQueryUrl adds "?" only when paramMap is non-empty, so the separator is chosen here:
    // with no filter and no time the URL ends "?Currency=USD", otherwise it ends "&Currency=...".
    queryUrl += queryUrl.contains("?") ? "&" : "?";
    queryUrl += currencyParam;
    // Passing through URL and then URI turns a malformed string into an unchecked RuntimeException
    // from one of the helpers below.
    URI uri = toUri(toUrl(queryUrl));
    Log.info("SharkScope query uri: " + uri);

    // Declared outside the try so the catch block can still parse the body that checkResponse
    // rejected.
    String jsonResponse = "";
    try {
      SharkScopeHttpClient client = new SharkScopeHttpClient();
      jsonResponse = client.requestJson(uri, SharkScopeService.getInstance().getCredentials());
      // checkResponse runs before logResponse, so a reply it rejects jumps to the catch without
      // being logged here.
      SharkScopeService.checkResponse(jsonResponse);
      SharkScopeService.logResponse(jsonResponse, false);
    } catch (SharkScopeException sharkScopeException) {
      // For 200004 the rejected body is still parsed for Response/@timestamp and paired with the
      // shared NOT_FOUND_OR_OPTED_OUT_INFO value, so callers see a success, not a failure.
      if (sharkScopeException.getCode() == SharkScopeException.ERROR_CODE_200004) {
        JsonObject jo = JsonParser.parseString(jsonResponse).getAsJsonObject();
        JsonObject responseObject = jo.get("Response").getAsJsonObject();
        long timestamp = responseObject.getAsJsonPrimitive("@timestamp").getAsLong();
        return new SharkScopePlayerQuerySuccessResponse(SharkScopePlayerInfo.NOT_FOUND_OR_OPTED_OUT_INFO, timestamp);
      }
      throw new RuntimeException(sharkScopeException);
    } catch (IOException e) {
      Log.error("Error retrieving SharkScope player " + player);
      Log.error(e);
      return new SharkScopePlayerQueryErrorResponse(e.getMessage());
    }

    JsonObject rootObject = JsonParser.parseString(jsonResponse).getAsJsonObject();
    JsonObject responseObject = rootObject.get("Response").getAsJsonObject();
    SharkScopeService.getInstance().updateUserInfo(responseObject.get("UserInfo").getAsJsonObject());
    SharkScopeController.getInstance().updateUserInfo(responseObject.get("UserInfo").getAsJsonObject());

    // A null from parseResponse gives an empty found response with no server time, which is
    // distinct from the 200004 case above.
    SharkScopePlayerInfo sharkScopePlayerInfo = SharkScopePlayerInfo.parseResponse(responseObject);
    if (sharkScopePlayerInfo == null) {
      return new SharkScopePlayerQueryFoundResponse();
    }

    long serverTime = responseObject.getAsJsonPrimitive("@timestamp").getAsLong();

    return new SharkScopePlayerQuerySuccessResponse(sharkScopePlayerInfo, serverTime);
  }

  @NotNull
  private URI toUri(URL url) {
    try {
      return url.toURI();
    } catch (URISyntaxException e) {
      throw new RuntimeException("Unable to create URI from " + url, e);
    }
  }

  @NotNull
  private URL toUrl(String urlString) {
    try {
      return new URL(urlString);
    } catch (MalformedURLException e) {
      throw new RuntimeException("Unable to create URL from " + urlString, e);
    }
  }

  @NotNull
  private String buildQueryUrl(String host, String url, Map<String, String> paramMap) {
    StringBuilder sb = new StringBuilder();
    sb.append(host);
    sb.append(url);
    if (!paramMap.isEmpty()) {
      sb.append("?");
      boolean isFirstEntry = true;
      for (Map.Entry<String, String> entry : paramMap.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        if (isFirstEntry) {
          isFirstEntry = false;
        } else {
          sb.append("&");
        }
        sb.append(key).append("=").append(UrlEscapers.urlFragmentEscaper().escape(value));
      }
    }
    return sb.toString();
  }

  private String buildCurrencyParam() {
    // Look up the SharkScope name of the user's currency symbol
    String userCurrSymbol = Preferences.getString(UserDefaults.CURRENCY_SYMBOL);
    Map<String, String> currenciesMap = SharkScopeService.getInstance().getMetadata().getCurrencySymbols();
    String scCurrencyName = "";
    // The metadata map is keyed by SharkScope currency name with symbols as values, so the first
    // key in iteration order whose symbol equals the preference wins. A null or unmatched
    // preference leaves the name blank, and USD is sent instead.
    for (String key : currenciesMap.keySet()) {
      String currSymbol = currenciesMap.get(key);
      if (currSymbol != null && currSymbol.equals(userCurrSymbol)) {
        scCurrencyName = key;
        break;
      }
    }
    String currencyParam;
    if (StringUtils.isNotBlank(scCurrencyName)) {
      currencyParam = "Currency=" + scCurrencyName;
    } else {
      currencyParam = "Currency=" + "USD"; // send USD by default
    }
    return currencyParam;
  }

}
