package com.ixmemex.evlador.model.tournaments;

import java.util.List;
import java.util.Locale;

/**
 * Infers a tournament's kind from its recorded fields, trying the most specific signal first.
 */
public final class TournamentKindDetector {

    // matched against lowercased titles
    public static final List<String> SIT_AND_GO_KEYWORDS = List.of(
            "sit & go", "sit&go", "sit and go", "sit'n'go", "sit\u2019n\u2019go", "sit n go", "sit-n-go", "sitngo",
            "sng", "spin", "twister", "expresso", "jackpot", "blast", "double or nothing", "double up",
            "quitte ou double", "heads-up", "heads up", "roshambo", "on demand");
    /**
     * Matched as substrings, so short entries like "event" and "phase" also hit inside longer
     * words.
     */
    public static final List<String> MTT_KEYWORDS = List.of("gtd", "guarantee", "garanti", "freeroll", "rebuy",
            "re-buy", "re-entry", "reentry", "day 1", "day 2", "day1", "day2", "phase", "main event", "event",
            "series", "festival", "championship", "powerfest", "wsop", "mtt", "bounty hunters", "daily", "sunday",
            "monster stack", "flip & go");

    public static final int DEFAULT_PLAYERS = 9;

    private TournamentKindDetector() {
    }

    /**
     * The tournament's kind; {@link TournamentKind#UNKNOWN} when none of the fields, title included, gives a hint.
     */
    public static TournamentKind detect(Integer kindCode, Integer tournamentType,
                                        Integer entrants, Integer tableSize,
                                        String title) {
        // An explicit kind code wins over every inferred signal.
        TournamentKind byKindCode = TournamentKind.ofCode(kindCode);
        if (byKindCode != TournamentKind.UNKNOWN) {
            return byKindCode;
        }
        // bit 0x200 of the type flags marks a sit-and-go
        if (tournamentType != null && tournamentType != 0) {
            // Any nonzero flags decide the kind on their own; without the 0x200 bit the result is
            // MTT.
            return (tournamentType & 0x200) != 0 ? TournamentKind.SIT_AND_GO : TournamentKind.MTT;
        }
        if (entrants != null && entrants > 0 && tableSize != null && tableSize > 1) {
            // A field that fits one table is a sit-and-go; for example 6 entrants at a 9-seat
            // table.
            if (entrants <= tableSize) {
                return TournamentKind.SIT_AND_GO;
            }
            // A field that does not split evenly into tables is MTT, for example 20 entrants at 9
            // seats; an even split such as 18 at 9 stays undecided and falls through to the title.
            if (entrants % tableSize != 0) {
                return TournamentKind.MTT;
            }
        }
        // fall back to keywords in the title
        if (title != null) {
            String t = title.toLowerCase(Locale.ROOT);
            // Sit-and-go keywords are checked first, so a title holding both kinds of keyword, say
            // "spin" and "daily", is a sit-and-go.
            if (SIT_AND_GO_KEYWORDS.stream().anyMatch(t::contains)) {
                return TournamentKind.SIT_AND_GO;
            }
            if (MTT_KEYWORDS.stream().anyMatch(t::contains)) {
                return TournamentKind.MTT;
            }
        }
        return TournamentKind.UNKNOWN;
    }

}
