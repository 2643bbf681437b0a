/*
 * Holds two immutable lists of lower-case phrases. A description is tested against them by
 * substring, so a short entry such as sng or spin also matches inside longer words.
 */
package com.ixmemex.evlador.model.tournaments;

import java.util.List;

/**
 * Lower-case words in a tournament description that tell a sit-and-go from a multi-table
 * tournament when neither the flags nor the seat counts do.
 */
public final class TournamentKeywords {

    public static final List<String> SIT_AND_GO_KEYWORDS = List.of("sit & go", "sit and go", "sit&go", "sit'n'go", "sng", "spin", "jackpot", "twister", "expresso");

    public static final List<String> MTT_KEYWORDS = List.of("mtt", "multi-table", "multi table", "guaranteed", "gtd", "freezeout", "rebuy", "knockout");

    private TournamentKeywords() {
    }
}
