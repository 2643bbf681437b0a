/*
 * Splits combined export text into hands, one list of lines for each line starting with the
 * PokerStars tournament header, with the lines read through FileUtils.readLines.
 */
package com.ixmemex.evlador.loader;

import com.evlador.parser.util.FileUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Splits a concatenated PokerStars tournament export into its constituent hand-history blocks.
 * Each hand begins at a "PokerStars Tournament #" header line.
 */
public class HandHistorySplitter {

    public List<List<String>> splitIntoHands(String combined) {
        final StringReader reader = new StringReader(combined);
        final List<String> lineNumberReader;
        try {
            lineNumberReader = FileUtils.readLines(reader);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        final List<List<String>> hands = new ArrayList<>();
        List<String> currentHandLines = null;
        for (String str : lineNumberReader) {
            // Blank lines are dropped, so no hand keeps empty lines.
            if (StringUtils.isBlank(str)) {
                continue;
            }
            if (str.startsWith("PokerStars Tournament #")) {
                currentHandLines = new ArrayList<>();
                hands.add(currentHandLines);
            }
            // Lines before the first header have no hand to join and are discarded; text without
            // any header gives an empty list.
            if (currentHandLines != null) {
                currentHandLines.add(str);
            }
        }
        return hands;
    }
}
