/*
 * Routes window-title questions for a poker network to a parser chosen per network. A static map,
 * filled once at class load, holds one shared parser per network; each public helper fetches it
 * through getParser and delegates, so an unregistered network raises IllegalArgumentException
 * before any title is read.
 */
package com.ixmemex.evlador.titleparser;

import com.evlador.parser.model.PokerNetwork;

import java.util.HashMap;
import java.util.Map;

public class TitleParserRegistry {

    /**
     * Each network maps to a single shared parser instance, so parsers must not hold per-title
     * state.
     */
    static Map<PokerNetwork, TitleParser> PARSERS = new HashMap<PokerNetwork, TitleParser>();

    static {
        // Ten networks are registered here; any other network reaches the exceptions in getParser.
        PARSERS.put(PokerNetwork.FULL_TILT_POKER, new GenericTitleParser());
        PARSERS.put(PokerNetwork.POKER_STARS, new TournamentTitleParser());
        PARSERS.put(PokerNetwork._888_POKER, new Poker888TitleParser());
        PARSERS.put(PokerNetwork.IPOKER, new PipeTitleParser());
        PARSERS.put(PokerNetwork.MERGE_NETWORK, new HashTitleParser());
        PARSERS.put(PokerNetwork.PARTY_POKER, new PartyPokerTitleParser());
        PARSERS.put(PokerNetwork.WINAMAX_POKER, new WinamaxTitleParser());
        PARSERS.put(PokerNetwork.REVOLUTION, new TournamentTableTitleParser());
        PARSERS.put(PokerNetwork.WINNING_NETWORK, new WinningNetworkTitleParser());
        PARSERS.put(PokerNetwork.SHARKSCOPE_POKER_SIM, new SharkScopeTitleParser());
    }

    /**
     * Networks with no parser always throw; closed networks get their own message so the cause can
     * be told apart.
     */
    public static TitleParser getParser(PokerNetwork pokerNetwork) {
        // HashMap accepts a null key, so a null network yields null here and then fails with
        // NullPointerException at isClosed instead of IllegalArgumentException.
        TitleParser parser = PARSERS.get(pokerNetwork);
        if (parser != null) {
            return parser;
        }
        if (pokerNetwork.isClosed()) {
            throw new IllegalArgumentException("No window title parser available for closed network " + pokerNetwork);
        }
        throw new IllegalArgumentException("Unknown poker network " + pokerNetwork);
    }

    /**
     * The title is passed unchanged; how it is judged depends wholly on the network's parser.
     */
    public static boolean isTournament(PokerNetwork network, String title) {
        return getParser(network).isTournament(title);
    }

    public static boolean isCandidateWindow(PokerNetwork pokerNetwork, String title, WindowBounds windowBounds) {
        return getParser(pokerNetwork).isCandidateWindow(title, windowBounds);
    }

    /**
     * Returns the network parser's result as is.
     */
    public static String parseWindowTitle(PokerNetwork pokerNetwork, String title) {
        return getParser(pokerNetwork).parseWindowTitle(title);
    }
}
