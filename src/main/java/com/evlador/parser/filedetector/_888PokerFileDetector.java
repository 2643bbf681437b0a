/*
 * Detects the network's hand histories and parses them with _888PokerHandParser. Summaries are
 * left to the base class, which parses none.
 */
package com.evlador.parser.filedetector;

import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.networks._888poker._888PokerHandParser;

import java.io.File;
import java.io.Reader;

/**
 * 888poker hand histories, of 888poker and its sister sites.
 */
public class _888PokerFileDetector extends FileDetector {

    @Override
    public PokerNetwork getPokerNetwork() {
        return PokerNetwork._888_POKER;
    }

    @Override
    boolean matches(String text) {
        // Both strings must appear, so text that has only the game header, or only " 888", is not
        // claimed.
        return text.contains(" 888") && text.contains("Hand History for Game");
    }

    @Override
    public FileParser createFileParser(Reader reader, File file) {
        return new _888PokerHandParser(reader, file);
    }
}
