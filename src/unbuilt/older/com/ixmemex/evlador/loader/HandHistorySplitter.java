/*
 * Splits a text of hand histories into groups of lines, one group per tournament.
 */
package com.ixmemex.evlador.loader;

import com.evlador.parser.util.FileUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HandHistorySplitter {

    /**
     * Each group begins at a line starting with the tournament header prefix and collects the
     * non-blank lines that follow. Lines before the first header are discarded, an IOException
     * from reading is rethrown unchecked, and input with no header yields an empty list.
     */
    public List<List<String>> splitTournaments(String hands) {
        StringReader reader = new StringReader(hands);
        List<String> lines;
        try {
            lines = FileUtils.readLines(reader);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        List<List<String>> tournaments = new ArrayList<>();
        List<String> currentTournament = null;
        for (String line : lines) {
            if (StringUtils.isBlank(line)) {
                continue;
            }
            if (line.startsWith("PokerStars Tournament #")) {
                currentTournament = new ArrayList<>();
                tournaments.add(currentTournament);
            }
            if (currentTournament != null) {
                currentTournament.add(line);
            }
        }

        return tournaments;
    }
}
