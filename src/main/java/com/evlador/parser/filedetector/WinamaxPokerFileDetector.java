/*
 * Detects the network by the fixed string WinamaxHandParser.HAND_START anywhere in the text and
 * parses hands with WinamaxHandParser. It keeps the base class's refusal of tournament summaries.
 */
package com.evlador.parser.filedetector;

import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.networks.winamax.WinamaxHandParser;

import java.io.File;
import java.io.Reader;

/**
 * Winamax hand histories.
 */
public class WinamaxPokerFileDetector extends FileDetector {

    @Override
    public PokerNetwork getPokerNetwork() {
        return PokerNetwork.WINAMAX_POKER;
    }

    @Override
    boolean matches(String text) {
        return text.contains(WinamaxHandParser.HAND_START);
    }

    @Override
    public FileParser createFileParser(Reader reader, File file) {
        return new WinamaxHandParser(reader, file);
    }
}
