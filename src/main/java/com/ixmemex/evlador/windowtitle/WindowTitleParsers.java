/*
 * Holds one shared parser instance per supported poker network, filled once in the static block,
 * and routes each title query to the parser for the given network. Every public method goes
 * through getParser, so an unsupported network makes any of them throw.
 */
package com.ixmemex.evlador.windowtitle;

import com.evlador.parser.model.PokerNetwork;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

public class WindowTitleParsers {
  static Map<PokerNetwork, TitleParser> parsersByNetwork = new HashMap<PokerNetwork, TitleParser>();

  static {
    parsersByNetwork.put(PokerNetwork.FULL_TILT_POKER, new FullTiltTitleParser());
    parsersByNetwork.put(PokerNetwork.POKER_STARS, new PokerStarsTitleParser());
    parsersByNetwork.put(PokerNetwork._888_POKER, new Poker888TitleParser());
    parsersByNetwork.put(PokerNetwork.IPOKER, new PipeTitleParser());
    parsersByNetwork.put(PokerNetwork.MERGE_NETWORK, new HashTableTitleParser());
    parsersByNetwork.put(PokerNetwork.PARTY_POKER, new PartyPokerTitleParser());
    parsersByNetwork.put(PokerNetwork.WINAMAX_POKER, new WinamaxTitleParser());
    parsersByNetwork.put(PokerNetwork.REVOLUTION, new RevolutionTitleParser());
    parsersByNetwork.put(PokerNetwork.WINNING_NETWORK, new WinningNetworkTitleParser());
  }

  /**
   * Throws IllegalArgumentException when no parser is registered, with a message that tells a
   * closed network apart from an unknown one.
   */
  public static TitleParser getParser(PokerNetwork network) {
    final TitleParser parser = parsersByNetwork.get(network);
    if (parser != null) {
      return parser;
    }
    if (network.isClosed()) {
      throw new IllegalArgumentException("No window title parser available for closed network " + network);
    }
    else {
      throw new IllegalArgumentException("Unknown poker network " + network);
    }
  }

  public static boolean isTournamentTitle(PokerNetwork network, String title) {
    return getParser(network).isTournamentTitle(title);
  }

  public static boolean isTableWindow(PokerNetwork network, String title, Rectangle bounds) {
    return getParser(network).isTableWindow(title, bounds);
  }

  public static String parseTitle(PokerNetwork network, String title) {
    return getParser(network).parseTitle(title);
  }

}
