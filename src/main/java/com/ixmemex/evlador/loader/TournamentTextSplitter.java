package com.ixmemex.evlador.loader;

import com.evlador.parser.util.FileUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This class will split the tournament info from PokerStars clipboard into a List<List<String>>, one list of lines per tournament.
 * The clipboard text looks like:
 * PokerStars Tournament #193615167, $5.75 Events 7-9 + 0 + 0.75 Hold'em No Limit - Level I (1/2) - 2010/09/23 13:14:59 ET
 * Table '193615167 1' 6-max Seat #3 is the button
 * Seat 1: Player1 (900 in chips)
 * ...
 * <blank lines>
 * PokerStars Tournament #193615167, $5.75 Events 7-9 + 0 + 0.75 Hold'em No Limit - Level I (1/2) - 2010/09/23 13:14:59 ET
 * Table '193615167 2' 6-max Seat #4 is the button
 * ...
 * *** SUMMARY ***
 * Total chips in play 5400
 * Player1 wins $219 Holding: tt
 * ...
 */
public class TournamentTextSplitter {

    public List<List<String>> splitTournaments(String tournament) {
        final Reader reader = new StringReader(tournament);
        final List<String> lines;
        try {
            lines = FileUtils.readLines(reader);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        final List<List<String>> tournaments = new ArrayList<>();
        List<String> currentTournament = null;
        for (String line : lines) {
            // Blank lines separate hands, so dropping them keeps each hand's lines contiguous.
            if (StringUtils.isBlank(line)) {
                continue;
            }

            if (line.startsWith("PokerStars Tournament #")) {
                // found a new tournament, create a new List<String>
                currentTournament = new ArrayList<>();
                tournaments.add(currentTournament);
            }

            // Lines before the first tournament header belong to no tournament and are dropped.
            if (currentTournament != null) {
                currentTournament.add(line);
            }
        }

        return tournaments;
    }

}
