/*
 * Recognises the network's hand histories by any of several first-line prefixes and its tournament
 * summaries by a separate prefix. It creates a hand parser or a summary parser to match.
 */
package com.evlador.parser.filedetector;

import com.evlador.parser.TournamentSummaryParser;
import com.evlador.parser.model.PokerNetwork;
import com.evlador.parser.networks.pokerstars.PokerStarsHandParser;
import com.evlador.parser.networks.pokerstars.PokerStarsTournamentSummaryParser;

import java.io.File;
import java.io.Reader;
import java.util.List;

/**
 * PokerStars hand histories and tournament summaries.
 */
public class PokerStarsFileDetector extends FileDetector {

    /**
     * The beginnings of the first line of a PokerStars hand.
     */
    public static final List<String> HAND_HISTORY_FILE_STARTS = List.of("PokerStars Hand #", "PokerStars Zoom Hand #",
            "PokerStars Home Game Hand #", "PokerStars Game #", "PokerStars Home Game #");

    private static final String TOURNAMENT_SUMMARY_START = "PokerStars Tournament #";

    @Override
    public PokerNetwork getPokerNetwork() {
        return PokerNetwork.POKER_STARS;
    }

    @Override
    boolean matches(String text) {
        // matches accepts a prefix anywhere in the text, so a file qualifies even when other text
        // comes before the first hand.
        for (String start : HAND_HISTORY_FILE_STARTS) {
            if (text.contains(start)) {
                return true;
            }
        }
        return text.contains(TOURNAMENT_SUMMARY_START);
    }

    @Override
    public FileParser createFileParser(Reader reader, File file) {
        return new PokerStarsHandParser(reader, file);
    }

    @Override
    public boolean isTournamentSummaryText(String text) {
        // Unlike matches, this requires the summary prefix at the very start, after every byte
        // order mark character and the surrounding whitespace are removed. Text in which the
        // prefix appears only further down is not treated as a summary.
        return text.replace("\uFEFF", "").trim().startsWith(TOURNAMENT_SUMMARY_START);
    }

    @Override
    public TournamentSummaryParser createTournamentSummaryParser(File file, Reader reader) {
        return new PokerStarsTournamentSummaryParser(file, reader);
    }
}
