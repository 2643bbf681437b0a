/*
 * Translates between PokerNetwork values and the strings SharkScope expects, and builds the HTTP
 * clients, requests and player links used to reach it. networkFromName turns a free-form site or
 * network name into a PokerNetwork, and three mapping methods turn a network back into its
 * display, search or sync string. playerUrl fills a template fixed at class load with a network's
 * search pattern and an encoded player name. createRequest and createXmlRequest share
 * buildRequest, which puts credential and identity headers on a POST builder, and createHttpClient
 * makes the client that can send it. Every member is static; the template is the only state.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.FeatureFlags;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.HttpUtil;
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
 * Mappings between PokerNetwork values and the names SharkScope uses in display, search, and sync
 * contexts.
 */
public class SharkScopeUtil {

    /**
     * Holds the literal placeholders ${network} and ${player}, which playerUrl fills with plain
     * text replacement.
     */
    private static final String playerUrlTemplate;

    static {
        // Built once at class load, so the base URL in use at that moment is fixed for the life of
        // the class.
        playerUrlTemplate = SharkScopeService.getBaseUrl() + "#Player-Statistics//networks/${network}/players/${player}";
    }

    /**
     * Each mapping below throws for any network it does not list, so a new PokerNetwork needs an
     * entry in every one.
     */
    public static String networkDisplayName(PokerNetwork network) {
        // A null network throws NullPointerException here, not the Unknown network error.
        // SharkScopeAccount upper-cases these names as authorisation keys for networks listed
        // without skins, so renaming one changes which keys it grants.
        if (network.equals(PokerNetwork.FULL_TILT_POKER)) {
            return "FullTilt";
        }
        if (network.equals(PokerNetwork.POKER_STARS)) {
            return "PokerStars";
        }
        if (network.equals(PokerNetwork.ONGAME)) {
            return "Ongame";
        }
        if (network.equals(PokerNetwork.CEREUS_NETWORK)) {
            return "Cereus";
        }
        if (network.equals(PokerNetwork.WINAMAX_POKER)) {
            // The ".fr" suffix is kept; networkFromName maps "winamax.fr" back to this network
            // through its exact-name switch.
            return "Winamax.fr";
        }
        if (network.equals(PokerNetwork.MERGE_NETWORK)) {
            return "Merge";
        }
        if (network.equals(PokerNetwork.PARTY_POKER)) {
            return "PartyPoker";
        }
        if (network.equals(PokerNetwork.BARRIERE_POKER)) {
            return "Barriere";
        }
        if (network.equals(PokerNetwork._888_POKER)) {
            // Lower-cased this starts with "888", so networkFromName maps it back through its
            // prefix check.
            return "888Poker";
        }
        if (network.equals(PokerNetwork.IPOKER)) {
            return "iPoker";
        }
        if (network.equals(PokerNetwork.REVOLUTION)) {
            return "Revolution";
        }
        if (network.equals(PokerNetwork.WINNING_NETWORK)) {
            // Lower-cased to "wpn", which networkFromName lists as an exact name.
            return "WPN";
        }
        if (network.equals(PokerNetwork.GGPOKER)) {
            // Display uses "GGPoker" while search uses "GGNetwork" and sync uses "gg";
            // networkFromName maps all three back.
            return "GGPoker";
        }
        if (network.equals(PokerNetwork.PAIWANGLUO)) {
            return "Bodog";
        }
        if (network.equals(PokerNetwork.COINPOKER)) {
            return "CoinPoker";
        }
        if (network.equals(PokerNetwork.BETCLIC)) {
            return "Betclic";
        }
        if (network.equals(PokerNetwork.GLOBAL_POKER)) {
            return "GlobalPoker";
        }
        if (network.equals(PokerNetwork.SHARKSCOPE_POKER_SIM)) {
            // Unlike the other entries, this name comes from the enum itself and follows
            // getInternalName.
            return network.getInternalName();
        }
        if (network.equals(PokerNetwork.UNIBET)) {
            // Display uses "UnibetPoker", but search and sync use the internal name.
            return "UnibetPoker";
        }
        if (network.equals(PokerNetwork.BETRIVERS)) {
            return "BetRivers";
        }

        // Reached only by a non-null network that matched none of the checks above.
        throw new RuntimeException("Unknown network " + network);
    }

    /**
     * Search patterns can group several sites with an any: prefix; the 888 list includes aa twice.
     */
    public static String networkSearchPattern(PokerNetwork network) {
        if (network.equals(PokerNetwork.FULL_TILT_POKER)) {
            return "FullTilt";
        }
        if (network.equals(PokerNetwork.POKER_STARS)) {
            // The any: form lists the PokerStars regional sites plus the main one. Because the
            // whole string contains "pokerstars", networkFromName still maps it back to
            // POKER_STARS.
            return "any:pokerstarses,pokerstarsfr,pokerstarsin,pokerstarsit," +
                    "pokerstarsmi,pokerstarsnj,pokerstarson,pokerstarspa,pokerstarspt,pokerstars";
        }
        if (network.equals(PokerNetwork.ONGAME)) {
            return "Ongame";
        }
        if (network.equals(PokerNetwork.CEREUS_NETWORK)) {
            return "Cereus";
        }
        if (network.equals(PokerNetwork.WINAMAX_POKER)) {
            return "Winamax.fr";
        }
        if (network.equals(PokerNetwork.MERGE_NETWORK)) {
            return "Merge";
        }
        if (network.equals(PokerNetwork.PARTY_POKER)) {
            // The two-letter codes are passed through unchanged, and the whole list ends up
            // unencoded in player URLs.
            return "any:p3,pr,pa,pj,bp,bm,cp,oi";
        }
        if (network.equals(PokerNetwork.BARRIERE_POKER)) {
            return "Barriere";
        }
        if (network.equals(PokerNetwork.REVOLUTION)) {
            return "Revolution";
        }
        if (network.equals(PokerNetwork.WINNING_NETWORK)) {
            return "WPN";
        }
        if (network.equals(PokerNetwork.IPOKER)) {
            return "any:ip,ir,it,iu";
        }
        if (network.equals(PokerNetwork._888_POKER)) {
            return "any:pc,fe,p8,aa,8o,wm,wp,go,aa";
        }
        if (network.equals(PokerNetwork.GGPOKER)) {
            // The search form differs from the display name "GGPoker".
            return "GGNetwork";
        }
        if (network.equals(PokerNetwork.PAIWANGLUO)) {
            return "Bodog";
        }
        if (network.equals(PokerNetwork.COINPOKER)) {
            return "CoinPoker";
        }
        if (network.equals(PokerNetwork.BETCLIC)) {
            // Lower-case here, unlike the display name "Betclic".
            return "betclic";
        }
        if (network.equals(PokerNetwork.GLOBAL_POKER)) {
            return "globalpoker";
        }
        if (network.equals(PokerNetwork.SHARKSCOPE_POKER_SIM)) {
            return network.getInternalName();
        }
        if (network.equals(PokerNetwork.UNIBET)) {
            // Uses the internal name, unlike the display name "UnibetPoker".
            return network.getInternalName();
        }
        if (network.equals(PokerNetwork.BETRIVERS)) {
            return "BetRivers";
        }

        throw new RuntimeException("Unknown network " + network);
    }

    /**
     * The prefix and contains checks run before the exact-name switch, so for example
     * pokerstars.fr maps to PokerStars.
     */
    public static PokerNetwork networkFromName(String name) {
        // An English locale keeps lower-casing stable regardless of the default locale.
        String normalized = name.toLowerCase(Locale.ENGLISH);
        // A null name has already thrown NullPointerException at toLowerCase. This check uses
        // contains, not a prefix, so "allpokerstars" and "pokerstars.fr" both land here. An empty
        // name fails every check and ends in the default branch's throw.
        if (normalized.contains("pokerstars")) {
            return PokerNetwork.POKER_STARS;
        }

        // The iPoker test is a prefix, but fanduel may appear anywhere; for example "FanDuel NJ"
        // becomes "fanduel nj" and maps here.
        if (normalized.startsWith("ipoker") || normalized.contains("fanduel")) {
            return PokerNetwork.IPOKER;
        }

        // "888Poker", the display name, becomes "888poker" and matches this prefix.
        if (normalized.startsWith("888") || normalized.startsWith("pacific")) {
            return PokerNetwork._888_POKER;
        }

        // Any name beginning with "party", such as "PartyPoker", maps here before the exact-name
        // switch is reached.
        if (normalized.startsWith("party")) {
            return PokerNetwork.PARTY_POKER;
        }

        // Cases are exact matches on the lower-cased name, so "GG" becomes "gg" and matches, but
        // "gg poker" with a space does not.
        switch (normalized) {
            case "fulltilt":
                return PokerNetwork.FULL_TILT_POKER;
            case "ongame":
                return PokerNetwork.ONGAME;
            case "cereus":
                return PokerNetwork.CEREUS_NETWORK;
            case "winamax.fr":
            case "winamax":
            case "wx":
                return PokerNetwork.WINAMAX_POKER;
            case "merge":
                return PokerNetwork.MERGE_NETWORK;
            case "barriere":
                return PokerNetwork.BARRIERE_POKER;
            case "revolution":
                return PokerNetwork.REVOLUTION;
            case "winning":
            case "wpn":
                return PokerNetwork.WINNING_NETWORK;
            case "gg":
            case "ggpoker":
            case "ggnetwork":
                return PokerNetwork.GGPOKER;
            case "coinpoker":
                return PokerNetwork.COINPOKER;
            case "bodog":
            case "pwlpoker":
                return PokerNetwork.PAIWANGLUO;
            case "betclic":
                return PokerNetwork.BETCLIC;
            // The spaced and unspaced forms are both accepted.
            case "global poker":
            case "globalpoker":
                return PokerNetwork.GLOBAL_POKER;
            case "sharkscopepokersim":
                return PokerNetwork.SHARKSCOPE_POKER_SIM;
            case "unibet":
            case "unibetpoker":
                return PokerNetwork.UNIBET;
            case "betrivers":
                return PokerNetwork.BETRIVERS;
            // Party brands are matched by prefix only when no exact name matched.
            default:
                // For example "BetMGM NJ" becomes "betmgm nj" and matches this prefix. Every
                // branch below returns the same network, so their order does not change the
                // result.
                if (normalized.startsWith("betmgm")) {
                    return PokerNetwork.PARTY_POKER;
                }
                if (normalized.startsWith("playmgm")) {
                    return PokerNetwork.PARTY_POKER;
                }
                if (normalized.startsWith("bwin")) {
                    return PokerNetwork.PARTY_POKER;
                }
                if (normalized.startsWith("pmu")) {
                    return PokerNetwork.PARTY_POKER;
                }
                if (normalized.startsWith("borgata")) {
                    return PokerNetwork.PARTY_POKER;
                }
                if (normalized.startsWith("danskespil")) {
                    return PokerNetwork.PARTY_POKER;
                }
                if (normalized.startsWith("gioco")) {
                    return PokerNetwork.PARTY_POKER;
                }
                if (normalized.startsWith("premium")) {
                    return PokerNetwork.PARTY_POKER;
                }
                // The message reports the name as given, not the lower-cased form.
                throw new RuntimeException("Unknown network " + name);
        }
    }

    /**
     * The sync name can differ from the search pattern; for example PokerStars syncs as
     * allpokerstars.
     */
    public static String networkSyncName(PokerNetwork network) {
        if (network.equals(PokerNetwork.FULL_TILT_POKER)) {
            return "FullTilt";
        }
        if (network.equals(PokerNetwork.POKER_STARS)) {
            // "allpokerstars" contains "pokerstars", so networkFromName maps this sync name back
            // to POKER_STARS.
            return "allpokerstars";
        }
        if (network.equals(PokerNetwork.ONGAME)) {
            return "Ongame";
        }
        if (network.equals(PokerNetwork.CEREUS_NETWORK)) {
            return "Cereus";
        }
        if (network.equals(PokerNetwork.WINAMAX_POKER)) {
            return "Winamax.fr";
        }
        if (network.equals(PokerNetwork.MERGE_NETWORK)) {
            return "Merge";
        }
        if (network.equals(PokerNetwork.PARTY_POKER)) {
            return "allpartypoker";
        }
        if (network.equals(PokerNetwork.WINNING_NETWORK)) {
            return "WPN";
        }
        if (network.equals(PokerNetwork.BARRIERE_POKER)) {
            return "Barriere";
        }
        if (network.equals(PokerNetwork._888_POKER)) {
            return "all888poker";
        }
        if (network.equals(PokerNetwork.IPOKER)) {
            return "allipoker";
        }
        if (network.equals(PokerNetwork.REVOLUTION)) {
            return "Revolution";
        }
        if (network.equals(PokerNetwork.GGPOKER)) {
            // The sync name "gg" is one of networkFromName's exact GGPOKER cases.
            return "gg";
        }
        if (network.equals(PokerNetwork.PAIWANGLUO)) {
            // "pwlpoker" maps back to PAIWANGLUO through networkFromName's exact-name switch.
            return "pwlpoker";
        }
        if (network.equals(PokerNetwork.COINPOKER)) {
            return "coinpoker";
        }
        if (network.equals(PokerNetwork.BETCLIC)) {
            return "betclic";
        }
        if (network.equals(PokerNetwork.GLOBAL_POKER)) {
            return "globalpoker";
        }
        if (network.equals(PokerNetwork.SHARKSCOPE_POKER_SIM)) {
            return network.getInternalName();
        }
        if (network.equals(PokerNetwork.UNIBET)) {
            return network.getInternalName();
        }
        if (network.equals(PokerNetwork.BETRIVERS)) {
            return "BetRivers";
        }

        throw new RuntimeException("Unknown network " + network);
    }

    /**
     * Returns a builder rather than a built request, so callers can still add a body or more
     * headers before building it.
     */
    public static ClassicRequestBuilder createRequest(String url, SharkScopeCredentials credentials) {
        return buildRequest(url, credentials, false);
    }

    /**
     * Same as createRequest, plus an XML Content-Type header for the body.
     */
    public static ClassicRequestBuilder createXmlRequest(String url, SharkScopeCredentials credentials) {
        return buildRequest(url, credentials, true);
    }

    /**
     * Never returns null; both public variants return this builder directly.
     */
    @NotNull
    private static ClassicRequestBuilder buildRequest(String url, SharkScopeCredentials credentials, boolean xml) {
        // Every request is a POST that asks for JSON back; the XML variant only changes the body
        // content type.
        final ClassicRequestBuilder requestBuilder = ClassicRequestBuilder.post(url)
                .addHeader("User-Agent", HttpUtil.userAgent())
                .addHeader("Accept", "application/json");
        // No Content-Type is set for the non-XML variant.
        if (xml) {
            requestBuilder.addHeader("Content-Type", "application/xml; charset=UTF-8");
        }

        // Username/password when available, otherwise fall back to an access token
        if (credentials.getUsername() != null) {
            // Only the username is checked: when it is set, the password header is added whatever
            // its value and the access token is not sent.
            requestBuilder
                    .addHeader("Username", credentials.getUsername())
                    .addHeader("Password", credentials.getPassword());
        } else {
            // Reached only when the username is null; the access token is then the only credential
            // header.
            requestBuilder
                    .addHeader("Accesstoken", credentials.getAccessToken());
        }
        // The instance id is added to every request whatever the credentials.
        requestBuilder.addHeader("iid", AppDiagnostics.getInstanceId());
        // Headers are added, not set, so a caller adding the same header again ends up sending
        // both values.
        return requestBuilder;
    }

    /**
     * Each call builds a new client that the caller owns and should close, since it is Closeable.
     */
    public static CloseableHttpClient createHttpClient() {
        // Built on every call, even when the feature flag leaves it unused.
        HttpHost proxy = new HttpHost("localhost", 8888);
        // With the flag off the proxy is null, so the client connects directly; with it on traffic
        // goes through localhost:8888.
        RequestConfig config = RequestConfig.custom()
                .setProxy(FeatureFlags.CHARLES_PROXY_ENABLED ? proxy : null)
                .build();

        // Only the default request config is customised; every other setting keeps the HttpClients
        // defaults.
        return HttpClients.custom()
                .setDefaultRequestConfig(config)
                .build();
    }

    /**
     * The network part is the search pattern, so it may be an any: list; only the player name is
     * URL-encoded.
     */
    public static String playerUrl(Player player) {

        // networkSearchPattern throws for unlisted networks, so playerUrl throws for them too. The
        // pattern goes in raw, so PARTY_POKER puts "any:p3,pr,pa,pj,bp,bm,cp,oi" in the path
        // unencoded.
        String network = networkSearchPattern(player.getPokerNetwork());
        String name = SharkScopeService.urlEncode(player.getName());

        // For GGPOKER and a player named Bob, the result is the base URL followed by
        // "#Player-Statistics//networks/GGNetwork/players/" and the encoded name.
        return playerUrlTemplate
                .replace("${network}", network)
                .replace("${player}", name);
    }

}
