/*
 * Detects the network's text by finding GGHandParser.HAND_START anywhere in it and parses hands
 * with GGHandParser. Summaries fall back to the base class, which parses none.
 */
package com.evlador.parser.filedetector;

import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.networks.ggpoker.GGHandParser;

import java.io.File;
import java.io.Reader;

/**
 * GGPoker hand histories.
 */
public class GGPokerFileDetector extends FileDetector {

    @Override
    public PokerNetwork getPokerNetwork() {
        return PokerNetwork.GGPOKER;
    }

    @Override
    boolean matches(String text) {
        return GGHandParser.HAND_START.matcher(text).find();
    }

    @Override
    public FileParser createFileParser(Reader reader, File file) {
        return new GGHandParser(reader, file);
    }
}
