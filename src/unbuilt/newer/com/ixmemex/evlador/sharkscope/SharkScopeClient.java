/*
 * Converts between the application's PokerNetwork values and SharkScope's text codes, builds
 * authenticated POST requests and an HTTP client, and forms a player-statistics web URL.
 * Everything is static, and the only shared state is the URL template, fixed once when the class
 * loads. The three mapping methods and parseNetwork each handle the same sixteen networks, so
 * adding a network means updating all four. Otherwise the missing case throws a RuntimeException.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.DebugSettings;
import com.ixmemex.evlador.util.DeviceId;
import com.ixmemex.evlador.util.UserAgent;
import com.evlador.parser.model.Player;
import com.evlador.parser.model.PokerNetwork;

import java.util.Locale;

import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * Holds only static members; callers never need an instance.
 */
public class SharkScopeClient {

    /**
     * Each branch compares with equals on the argument, so a null network throws
     * NullPointerException. Every name returned here parses back to the same network through
     * parseNetwork; for example, "888Poker" lowercases to "888poker", which startsWith("888") maps
     * back to _888_POKER.
     */
    public static String getNetworkName(PokerNetwork pokerNetwork) {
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
            return "PWLPoker";
        } else if (pokerNetwork.equals(PokerNetwork.COINPOKER)) {
            return "CoinPoker";
        } else if (pokerNetwork.equals(PokerNetwork.BETCLIC)) {
            return "Betclic";
        } else {
            // Reached by any network not listed above, so a new PokerNetwork value fails here
            // until a branch is added.
            throw new RuntimeException("Unknown network " + pokerNetwork);
        }
    }

    /**
     * For PokerStars, PartyPoker, iPoker and 888 it returns an "any:" list of several codes. Every
     * other network returns the same string as getNetworkName.
     */
    public static String getNetworkFilter(PokerNetwork pokerNetwork) {
        if (pokerNetwork.equals(PokerNetwork.FULL_TILT_POKER)) {
            return "FullTilt";
        } else if (pokerNetwork.equals(PokerNetwork.POKER_STARS)) {
            return "any:pokerstars.fr,pokerstars.it,pokerstarsmi,pokerstarsnj,pokerstarspa,pokerstarson,pokerstars.in,pokerstars";
        } else if (pokerNetwork.equals(PokerNetwork.ONGAME)) {
            return "Ongame";
        } else if (pokerNetwork.equals(PokerNetwork.CEREUS_NETWORK)) {
            return "Cereus";
        } else if (pokerNetwork.equals(PokerNetwork.WINAMAX_POKER)) {
            return "Winamax.fr";
        } else if (pokerNetwork.equals(PokerNetwork.MERGE_NETWORK)) {
            return "Merge";
        } else if (pokerNetwork.equals(PokerNetwork.PARTY_POKER)) {
            return "any:p3,pr,pa,bp,bm,cp";
        } else if (pokerNetwork.equals(PokerNetwork.BARRIERE_POKER)) {
            return "Barriere";
        } else if (pokerNetwork.equals(PokerNetwork.REVOLUTION)) {
            return "Revolution";
        } else if (pokerNetwork.equals(PokerNetwork.WINNING_NETWORK)) {
            return "WPN";
        } else if (pokerNetwork.equals(PokerNetwork.IPOKER)) {
            return "any:ip,ir,it";
        } else if (pokerNetwork.equals(PokerNetwork._888_POKER)) {
            return "any:pc,fe,p8,aa,8o,wm,wp";
        } else if (pokerNetwork.equals(PokerNetwork.GGPOKER)) {
            return "GGPoker";
        } else if (pokerNetwork.equals(PokerNetwork.PAIWANGLUO)) {
            return "PWLPoker";
        } else if (pokerNetwork.equals(PokerNetwork.COINPOKER)) {
            return "CoinPoker";
        } else if (pokerNetwork.equals(PokerNetwork.BETCLIC)) {
            return "Betclic";
        } else {
            throw new RuntimeException("Unknown network " + pokerNetwork);
        }
    }

    /**
     * Lowercasing with Locale.ENGLISH keeps the result independent of the default locale, since a
     * Turkish locale would lowercase "I" differently. A null text throws NullPointerException.
     */
    public static PokerNetwork parseNetwork(String text) {
        String lc = text.toLowerCase(Locale.ENGLISH);
        // The contains and startsWith checks run before the exact-match switch, so variants such
        // as "PokerStars.fr" or "iPoker.it" still map to their network.
        if (lc.contains("pokerstars")) {
            return PokerNetwork.POKER_STARS;
        } else if (lc.startsWith("ipoker")) {
            return PokerNetwork.IPOKER;
        } else if (lc.startsWith("888")) {
            return PokerNetwork._888_POKER;
        } else if (lc.contains("partypoker")) {
            return PokerNetwork.PARTY_POKER;
        } else {
            switch (lc) {
                case "fulltilt":
                    return PokerNetwork.FULL_TILT_POKER;
                case "ongame":
                    return PokerNetwork.ONGAME;
                case "cereus":
                    return PokerNetwork.CEREUS_NETWORK;
                case "winamax.fr":
                    return PokerNetwork.WINAMAX_POKER;
                case "merge":
                    return PokerNetwork.MERGE_NETWORK;
                case "barriere":
                    return PokerNetwork.BARRIERE_POKER;
                case "revolution":
                    return PokerNetwork.REVOLUTION;
                case "wpn":
                    return PokerNetwork.WINNING_NETWORK;
                case "ggpoker":
                    return PokerNetwork.GGPOKER;
                case "pwlpoker":
                    return PokerNetwork.PAIWANGLUO;
                case "coinpoker":
                    return PokerNetwork.COINPOKER;
                case "betclic":
                    return PokerNetwork.BETCLIC;
                default: break;
            }
            // These prefixes are checked only after the switch fails, and each maps to
            // PARTY_POKER. For example, "bwin.es" reaches here and returns PARTY_POKER.
            if (lc.startsWith("betmgm") || lc.startsWith("playmgm") || lc.startsWith("bwin") || lc.startsWith("pmu") ||
                    lc.startsWith("borgata") || lc.startsWith("danskespil") || lc.startsWith("gioco") || lc.startsWith("premium")) {
                return PokerNetwork.PARTY_POKER;
            } else {
                // The original text, not the lowercased copy, appears in the message.
                throw new RuntimeException("Unknown network " + text);
            }
        }
    }

    /**
     * Like getNetworkFilter, this differs from getNetworkName only for PokerStars, PartyPoker, 888
     * and iPoker, which get an "all" code here.
     */
    public static String getNetworkAllCode(PokerNetwork pokerNetwork) {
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
            return "GGPoker";
        } else if (pokerNetwork.equals(PokerNetwork.PAIWANGLUO)) {
            return "PWLPoker";
        } else if (pokerNetwork.equals(PokerNetwork.COINPOKER)) {
            return "CoinPoker";
        } else if (pokerNetwork.equals(PokerNetwork.BETCLIC)) {
            return "Betclic";
        } else {
            throw new RuntimeException("Unknown network " + pokerNetwork);
        }
    }

    /**
     * JSON and XML requests share one builder; the flag only decides whether an XML Content-Type
     * header is added.
     */
    public static ClassicRequestBuilder createJsonRequest(String url, SharkScopeCredentials sharkScopeCredentials) {
        return buildRequest(url, sharkScopeCredentials, false);
    }

    public static ClassicRequestBuilder createXmlRequest(String url, SharkScopeCredentials sharkScopeCredentials) {
        return buildRequest(url, sharkScopeCredentials, true);
    }

    @NotNull
    private static ClassicRequestBuilder buildRequest(String url, SharkScopeCredentials sharkScopeCredentials, boolean xml) {
        ClassicRequestBuilder request = ClassicRequestBuilder.post(url)
                .addHeader("User-Agent", UserAgent.get())
                .addHeader("Accept", "application/json");
        if (xml) {
            request.addHeader("Content-Type", "application/xml; charset=UTF-8");
        }
        // A non-null username selects the username-and-password headers; otherwise the
        // access-token header is sent, even if the token is null.
        if (sharkScopeCredentials.getUsername() != null) {
            request.addHeader("Username", sharkScopeCredentials.getUsername()).addHeader("Password", sharkScopeCredentials.getPassword());
        } else {
            request.addHeader("Accesstoken", sharkScopeCredentials.getAccessToken());
        }
        // The install id header is added on every request, whichever credentials were used.
        request.addHeader("iid", DeviceId.getInstallId());
        return request;
    }

    /**
     * Builds a new client on each call, and the caller owns closing it.
     * DebugSettings.useDebugProxy is read at call time, so changing it affects only clients built
     * afterwards. A null proxy leaves the request config without a proxy.
     */
    public static CloseableHttpClient createHttpClient() {
        HttpHost proxy = new HttpHost("localhost", 8888);
        RequestConfig defaultRequestConfig = RequestConfig.custom()
                .setProxy(DebugSettings.useDebugProxy ? proxy : null)
                .build();
        return HttpClients.custom()
                .setDefaultRequestConfig(defaultRequestConfig)
                .build();
    }

    /**
     * Computed once in the static initializer, so later changes to the value from
     * SharkScopeUrls.getWebsiteUrl are not seen.
     */
    private static final String playerStatsUrlTemplate;

    static {
        playerStatsUrlTemplate =  SharkScopeUrls.getWebsiteUrl() + "#Player-Statistics//networks/${network}/players/${player}";
    }

    /**
     * Uses the network filter code rather than the display name. For example, for a Winamax
     * player, "${network}" becomes "Winamax.fr". String.replace substitutes literally, so
     * characters in the codes are not treated as regex syntax. An unknown network throws from
     * getNetworkFilter before any URL is formed.
     */
    public static String getPlayerUrl(Player player) {
        String networkCode = getNetworkFilter(player.getPokerNetwork());
        String encodedPlayerName = SharkScopeUrls.encodePlayerName(player.getName());

        return playerStatsUrlTemplate.replace("${network}", networkCode).replace("${player}", encodedPlayerName);
    }

}
