/*
 * Maps each PokerNetwork value to the strings the SharkScope service expects, parses network names
 * back into PokerNetwork values, and builds the POST requests and HTTP clients used to call the
 * service. There are three outbound mappings, which differ per network: a display name, a search
 * code and a player code. For example, POKER_STARS becomes "PokerStars", an "any:" list of site
 * codes, or "allpokerstars". Requests and clients are built separately: a caller builds a request
 * with buildJsonRequest or buildXmlRequest, runs it on a client from createHttpClient, and closes
 * that client. All members are static, and the only state is constants fixed when the class loads.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.FeatureFlags;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.WebRequests;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

import java.util.Locale;

import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.apache.hc.core5.util.Timeout;
import org.jetbrains.annotations.NotNull;

/**
 * Static helpers only; instances hold no state.
 */
public class SharkScopeHttp {

    /**
     * Built once at class load from the controller's site URL, so a later change to that URL is
     * not picked up; buildPlayerUrl fills the two placeholders.
     */
    private static final String playerUrlTemplate = SharkScopeController.getSiteUrl() + "#Player-Statistics//networks/${network}/players/${player}";
    /**
     * System property that overrides the connect timeout in seconds; readIntProperty falls back to
     * the default below when it is absent, blank, non-numeric or not positive.
     */
    private static final String connectTimeoutProperty = "evlador.http.connectTimeoutSeconds";
    private static final int DEFAULT_CONNECT_TIMEOUT_SECONDS = 15;
    /**
     * System property that overrides the response timeout in seconds, validated the same way as
     * the connect timeout.
     */
    private static final String responseTimeoutProperty = "evlador.http.responseTimeoutSeconds";
    private static final int DEFAULT_RESPONSE_TIMEOUT_SECONDS = 30;

    /**
     * Display-style network name; each literal returned here parses back to the same network
     * through parseNetwork, for example "888Poker" through its "888" prefix and "Bodog" through
     * the exact case. A network with no branch throws RuntimeException, and a null argument throws
     * NullPointerException at the first equals call.
     */
    public static String networkName(PokerNetwork pokerNetwork) {
        if (pokerNetwork.equals(PokerNetwork.FULL_TILT_POKER)) {
            return "FullTilt";
        } else if (pokerNetwork.equals(PokerNetwork.POKER_STARS)) {
            return "PokerStars";
        } else if (pokerNetwork.equals(PokerNetwork.ONGAME)) {
            return "Ongame";
        } else if (pokerNetwork.equals(PokerNetwork.CEREUS_NETWORK)) {
            return "Cereus";
        } else if (pokerNetwork.equals(PokerNetwork.WINAMAX_POKER)) {
            return "Winamax.fr";
        } else if (pokerNetwork.equals(PokerNetwork.MERGE_NETWORK)) {
            return "Merge";
        } else if (pokerNetwork.equals(PokerNetwork.PARTY_POKER)) {
            return "PartyPoker";
        } else if (pokerNetwork.equals(PokerNetwork.BARRIERE_POKER)) {
            return "Barriere";
        } else if (pokerNetwork.equals(PokerNetwork._888_POKER)) {
            return "888Poker";
        } else if (pokerNetwork.equals(PokerNetwork.IPOKER)) {
            return "iPoker";
        } else if (pokerNetwork.equals(PokerNetwork.REVOLUTION)) {
            return "Revolution";
        } else if (pokerNetwork.equals(PokerNetwork.WINNING_NETWORK)) {
            return "WPN";
        } else if (pokerNetwork.equals(PokerNetwork.GGPOKER)) {
            return "GGPoker";
        } else if (pokerNetwork.equals(PokerNetwork.PAIWANGLUO)) {
            return "Bodog";
        } else if (pokerNetwork.equals(PokerNetwork.COINPOKER)) {
            return "CoinPoker";
        } else if (pokerNetwork.equals(PokerNetwork.BETCLIC)) {
            return "Betclic";
        } else if (pokerNetwork.equals(PokerNetwork.GLOBAL_POKER)) {
            return "GlobalPoker";
        } else if (pokerNetwork.equals(PokerNetwork.UNIBET)) {
            return "UnibetPoker";
        } else if (pokerNetwork.equals(PokerNetwork.SHARKSCOPE_POKER_SIM)) {
            return pokerNetwork.getInternalName();
        } else if (pokerNetwork.equals(PokerNetwork.BETRIVERS)) {
            return "BetRivers";
        } else {
            throw new RuntimeException("Unknown network " + pokerNetwork);
        }
    }

    /**
     * Search code for a network, also used as the network segment of player URLs. Several networks
     * map to an "any:" list of site codes instead of a single name. Both UNIBET and the sim
     * network return their internal name, while networkName returns "UnibetPoker" for UNIBET.
     * Networks with no branch throw RuntimeException.
     */
    public static String searchNetworkCode(PokerNetwork pokerNetwork) {
        if (pokerNetwork.equals(PokerNetwork.FULL_TILT_POKER)) {
            return "FullTilt";
        } else if (pokerNetwork.equals(PokerNetwork.POKER_STARS)) {
            return "any:pokerstarses,pokerstarsfr,pokerstarsin,pokerstarsit,pokerstarsmi,pokerstarsnj,pokerstarson,pokerstarspa,pokerstarspt,pokerstars";
        } else if (pokerNetwork.equals(PokerNetwork.ONGAME)) {
            return "Ongame";
        } else if (pokerNetwork.equals(PokerNetwork.CEREUS_NETWORK)) {
            return "Cereus";
        } else if (pokerNetwork.equals(PokerNetwork.WINAMAX_POKER)) {
            return "Winamax.fr";
        } else if (pokerNetwork.equals(PokerNetwork.MERGE_NETWORK)) {
            return "Merge";
        } else if (pokerNetwork.equals(PokerNetwork.PARTY_POKER)) {
            return "any:p3,pr,pa,pj,bp,bm,cp,oi";
        } else if (pokerNetwork.equals(PokerNetwork.BARRIERE_POKER)) {
            return "Barriere";
        } else if (pokerNetwork.equals(PokerNetwork.REVOLUTION)) {
            return "Revolution";
        } else if (pokerNetwork.equals(PokerNetwork.WINNING_NETWORK)) {
            return "WPN";
        } else if (pokerNetwork.equals(PokerNetwork.IPOKER)) {
            return "any:ip,ir,it,iu";
        } else if (pokerNetwork.equals(PokerNetwork._888_POKER)) {
            return "any:pc,fe,p8,aa,8o,wm,wp,go,aa";
        } else if (pokerNetwork.equals(PokerNetwork.GGPOKER)) {
            return "GGNetwork";
        } else if (pokerNetwork.equals(PokerNetwork.PAIWANGLUO)) {
            return "Bodog";
        } else if (pokerNetwork.equals(PokerNetwork.COINPOKER)) {
            return "CoinPoker";
        } else if (pokerNetwork.equals(PokerNetwork.BETCLIC)) {
            return "betclic";
        } else if (pokerNetwork.equals(PokerNetwork.GLOBAL_POKER)) {
            return "globalpoker";
        } else if (pokerNetwork.equals(PokerNetwork.UNIBET)) {
            return pokerNetwork.getInternalName();
        } else if (pokerNetwork.equals(PokerNetwork.SHARKSCOPE_POKER_SIM)) {
            return pokerNetwork.getInternalName();
        } else if (pokerNetwork.equals(PokerNetwork.BETRIVERS)) {
            return "BetRivers";
        } else {
            throw new RuntimeException("Unknown network " + pokerNetwork);
        }
    }

    /**
     * Parses a free-form network or site name into a PokerNetwork. Prefix and substring rules run
     * before the exact-match switch, so order matters: "PokerStars.FR" is lowercased to
     * "pokerstars.fr" and matches the substring test, while "Winamax.fr" only matches the exact
     * case "winamax.fr". Unknown names throw RuntimeException with the original text, and null
     * input fails on toLowerCase.
     */
    public static PokerNetwork parseNetwork(String networkName) {
        // A fixed English locale keeps the lowercasing stable whatever the default locale is, so
        // the ASCII comparisons below behave the same everywhere.
        String nameLower = networkName.toLowerCase(Locale.ENGLISH);

        // A substring test, so any name that contains "pokerstars", such as a regional site, maps
        // to POKER_STARS.
        if (nameLower.contains("pokerstars")) {
            return PokerNetwork.POKER_STARS;
        }
        if (nameLower.startsWith("ipoker") || nameLower.contains("fanduel")) {
            return PokerNetwork.IPOKER;
        }
        if (nameLower.startsWith("888") || nameLower.startsWith("pacific")) {
            return PokerNetwork._888_POKER;
        }
        // "PartyPoker" lowercases to "partypoker" and is caught by this prefix, so it never
        // reaches the switch.
        if (nameLower.startsWith("party")) {
            return PokerNetwork.PARTY_POKER;
        }
        // Brands on the Party network
        if (nameLower.startsWith("betmgm") || nameLower.startsWith("playmgm") || nameLower.startsWith("bwin") || nameLower.startsWith("pmu") || nameLower.startsWith("borgata") || nameLower.startsWith("danskespil")  || nameLower.startsWith("gioco") || nameLower.startsWith("premium")) {
            return PokerNetwork.PARTY_POKER;
        }
        // Only exact lowercase matches reach a case here; for example "Global Poker" matches
        // "global poker" and "GG" matches "gg".
        switch (nameLower) {
            case "fulltilt": return PokerNetwork.FULL_TILT_POKER;
            case "ongame": return PokerNetwork.ONGAME;
            case "cereus": return PokerNetwork.CEREUS_NETWORK;
            case "winamax": return PokerNetwork.WINAMAX_POKER;
            case "winamax.fr": return PokerNetwork.WINAMAX_POKER;
            case "wx": return PokerNetwork.WINAMAX_POKER;
            case "merge": return PokerNetwork.MERGE_NETWORK;
            case "barriere": return PokerNetwork.BARRIERE_POKER;
            case "revolution": return PokerNetwork.REVOLUTION;
            case "winning": return PokerNetwork.WINNING_NETWORK;
            case "wpn": return PokerNetwork.WINNING_NETWORK;
            case "ggnetwork": return PokerNetwork.GGPOKER;
            case "ggpoker": return PokerNetwork.GGPOKER;
            case "gg": return PokerNetwork.GGPOKER;
            case "pwlpoker": return PokerNetwork.PAIWANGLUO;
            case "bodog": return PokerNetwork.PAIWANGLUO;
            case "coinpoker": return PokerNetwork.COINPOKER;
            case "betclic": return PokerNetwork.BETCLIC;
            case "globalpoker": return PokerNetwork.GLOBAL_POKER;
            case "global poker": return PokerNetwork.GLOBAL_POKER;
            case "unibet": return PokerNetwork.UNIBET;
            case "unibetpoker": return PokerNetwork.UNIBET;
            case "unibet poker": return PokerNetwork.UNIBET;
            case "sharkscopepokersim": return PokerNetwork.SHARKSCOPE_POKER_SIM;
            case "betrivers": return PokerNetwork.BETRIVERS;
            default:
                throw new RuntimeException("Unknown network " + networkName);
        }
    }

    /**
     * Player code for a network. Several networks get an "all" aggregate code here where
     * searchNetworkCode uses an "any:" list, for example "allipoker" against "any:ip,ir,it,iu".
     * UNIBET and the sim network fall back to their internal name. Networks with no branch throw
     * RuntimeException.
     */
    public static String playerNetworkCode(PokerNetwork pokerNetwork) {
        if (pokerNetwork.equals(PokerNetwork.FULL_TILT_POKER)) {
            return "FullTilt";
        } else if (pokerNetwork.equals(PokerNetwork.POKER_STARS)) {
            return "allpokerstars";
        } else if (pokerNetwork.equals(PokerNetwork.ONGAME)) {
            return "Ongame";
        } else if (pokerNetwork.equals(PokerNetwork.CEREUS_NETWORK)) {
            return "Cereus";
        } else if (pokerNetwork.equals(PokerNetwork.WINAMAX_POKER)) {
            return "Winamax.fr";
        } else if (pokerNetwork.equals(PokerNetwork.MERGE_NETWORK)) {
            return "Merge";
        } else if (pokerNetwork.equals(PokerNetwork.PARTY_POKER)) {
            return "allpartypoker";
        } else if (pokerNetwork.equals(PokerNetwork.WINNING_NETWORK)) {
            return "WPN";
        } else if (pokerNetwork.equals(PokerNetwork.BARRIERE_POKER)) {
            return "Barriere";
        } else if (pokerNetwork.equals(PokerNetwork._888_POKER)) {
            return "all888poker";
        } else if (pokerNetwork.equals(PokerNetwork.IPOKER)) {
            return "allipoker";
        } else if (pokerNetwork.equals(PokerNetwork.REVOLUTION)) {
            return "Revolution";
        } else if (pokerNetwork.equals(PokerNetwork.GGPOKER)) {
            return "gg";
        } else if (pokerNetwork.equals(PokerNetwork.PAIWANGLUO)) {
            return "pwlpoker";
        } else if (pokerNetwork.equals(PokerNetwork.COINPOKER)) {
            return "coinpoker";
        } else if (pokerNetwork.equals(PokerNetwork.BETCLIC)) {
            return "betclic";
        } else if (pokerNetwork.equals(PokerNetwork.GLOBAL_POKER)) {
            return "globalpoker";
        } else if (pokerNetwork.equals(PokerNetwork.UNIBET)) {
            return pokerNetwork.getInternalName();
        } else if (pokerNetwork.equals(PokerNetwork.SHARKSCOPE_POKER_SIM)) {
            return pokerNetwork.getInternalName();
        } else if (pokerNetwork.equals(PokerNetwork.BETRIVERS)) {
            return "BetRivers";
        } else {
            throw new RuntimeException("Unknown network " + pokerNetwork);
        }
    }

    /**
     * JSON request: the same headers as the XML variant but without a Content-Type header.
     */
    public static ClassicRequestBuilder buildJsonRequest(String url, SharkScopeCredentials creds) {
        return buildRequest(url, creds, false);
    }

    /**
     * Same as the JSON request plus an XML UTF-8 Content-Type header; the caller still has to set
     * the body, as postXml does.
     */
    public static ClassicRequestBuilder buildXmlRequest(String url, SharkScopeCredentials creds) {
        return buildRequest(url, creds, true);
    }

    /**
     * Always builds a POST that asks for a JSON response, even when the body is XML. It
     * authenticates either with a username and password or with an access token, and adds the app
     * instance id. The returned builder is not yet built, so callers can still add an entity
     * before calling build().
     */
    @NotNull
    private static ClassicRequestBuilder buildRequest(String url, SharkScopeCredentials creds, boolean xml) {
        ClassicRequestBuilder request = ClassicRequestBuilder.post(url)
            .addHeader("User-Agent", WebRequests.getUserAgent())
            .addHeader("Accept", "application/json");

        // Only the XML variant declares a body type; JSON callers set their own entity type if
        // they need one.
        if (xml) {
            request.addHeader("Content-Type", "application/xml; charset=UTF-8");
        }

        // A non-null username selects password headers, and then no Accesstoken header is sent.
        // Otherwise the token alone is sent, whatever its value.
        if (creds.getUsername() != null) {
            request.addHeader("Username", creds.getUsername()).addHeader("Password", creds.getPassword());
        } else {
            request.addHeader("Accesstoken", creds.getAccessToken());
        }

        // Every request carries the app instance id, whichever credentials are used.
        request.addHeader("iid", AppDiagnostics.getInstanceId());

        return request;
    }

    /**
     * Returns a new client on each call, which the caller owns and must close; postXml does this
     * with try-with-resources.
     */
    public static CloseableHttpClient createHttpClient() {
        // A local proxy on port 8888, applied only when the feature flag is on; otherwise setProxy
        // receives null and no proxy is configured.
        HttpHost proxy = new HttpHost("localhost", 8888);
        // Properties are read on each call, so changing them at runtime affects clients created
        // afterwards. With neither property set, connects time out after 15 seconds and responses
        // after 30.
        int connectTimeoutSeconds = readIntProperty(connectTimeoutProperty, DEFAULT_CONNECT_TIMEOUT_SECONDS);
        int responseTimeoutSeconds = readIntProperty(responseTimeoutProperty, DEFAULT_RESPONSE_TIMEOUT_SECONDS);
        RequestConfig config = RequestConfig.custom()
            .setProxy(FeatureFlags.CHARLES_PROXY_ENABLED ? proxy : null)
            .setConnectTimeout(Timeout.ofSeconds(connectTimeoutSeconds))
            .setResponseTimeout(Timeout.ofSeconds(responseTimeoutSeconds))
            .build();
        // The config becomes the default for every request this client executes, unless a request
        // carries its own config.
        return HttpClients.custom().setDefaultRequestConfig(config).build();
    }

    /**
     * Reads a positive integer from a system property and never throws. A missing or blank value
     * returns the default silently. Surrounding spaces are trimmed, so " 20 " gives 20. Values
     * such as "0", "-5" or "abc" log a warning and return the default.
     */
    private static int readIntProperty(String name, int defaultValue) {
        String raw = System.getProperty(name);
        if (raw == null || raw.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            int value = Integer.parseInt(raw.trim());
            // Zero is rejected too, since a zero timeout would not be a usable positive number of
            // seconds.
            if (value <= 0) {
                Log.warning("Ignoring non-positive value '" + raw + "' for " + name + "; using default of " + defaultValue + "s");
                return defaultValue;
            }
            return value;
        } catch (NumberFormatException e) {
            Log.warning("Ignoring non-numeric value '" + raw + "' for " + name + "; using default of " + defaultValue + "s");
            return defaultValue;
        }
    }

    /**
     * Builds a player page link from the player's network search code and the URL-encoded player
     * name. For a PokerStars player the network segment is the whole "any:" list, and the player
     * name is encoded before substitution.
     */
    public static String buildPlayerUrl(Player player) {
        String networkCode = searchNetworkCode(player.getPokerNetwork());
        String name = SharkScopeController.urlEncode(player.getName());

        // Plain string replacement. The network code is inserted unencoded, and only the first
        // occurrence of each placeholder matters here because the template has one of each.
        return playerUrlTemplate.replace("${network}", networkCode).replace("${player}", name);
    }
}
