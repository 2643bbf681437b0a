package com.ixmemex.evlador.model.tournaments;

import java.util.List;
import java.util.Locale;

/**
 * Classifies a finish into {@link TournamentStage} from the paid-place structure.
 */
public final class TournamentStageDetector {

    public static final List<String> WINNER_TAKES_ALL_KEYWORDS = List.of("spin", "twister", "expresso", "jackpot", "blast");
    public static final List<String> DOUBLE_UP_KEYWORDS = List.of("double or nothing", "double up", "quitte ou double");

    private TournamentStageDetector() {
    }

    /**
     * The stage of a finish in a single-table sit-and-go; {@link TournamentStage#UNKNOWN} for anything else.
     */
    public static TournamentStage stageOf(TournamentKind kind, Integer entrants, Integer tableSize,
                                          String title, int finishPlace) {
        if (!isStaged(kind, entrants, tableSize, title)) {
            return TournamentStage.UNKNOWN;
        }
        // When entrants is missing or 0, the table size stands in; isStaged has already ruled out
        // a null table size.
        int players = entrants != null && entrants > 0 ? entrants : tableSize;
        int paid = paidPlaces(players, title);
        // Example: 9 players pays 3, so place 3 is in the money, 4 is the bubble and 5 or worse is
        // early.
        if (finishPlace <= paid) {
            return TournamentStage.IN_THE_MONEY;
        }
        return finishPlace == paid + 1 ? TournamentStage.BUBBLE : TournamentStage.EARLY;
    }

    /**
     * A sit-and-go that fits one table. The field size is the primary signal; winner-takes-all is picked up from the
     * title only when no entrants figure is recorded.
     */
    static boolean isStaged(TournamentKind kind, Integer entrants, Integer tableSize,
                            String title) {
        // Only sit-and-gos with a real table of at least two seats can be staged.
        if (kind != TournamentKind.SIT_AND_GO || tableSize == null || tableSize <= 1) {
            return false;
        }
        if (entrants != null && entrants > 0) {
            // A recorded entrants figure decides alone; the title is then ignored.
            return entrants <= tableSize;
        }
        return containsAny(title, WINNER_TAKES_ALL_KEYWORDS);
    }

    /**
     * Paid places implied by the field size and title.
     */
    static int paidPlaces(int players, String title) {
        // Winner-takes-all is checked before double-up, so a title holding both pays one place.
        if (containsAny(title, WINNER_TAKES_ALL_KEYWORDS)) {
            return 1;
        }
        if (containsAny(title, DOUBLE_UP_KEYWORDS)) {
            // Half the field, rounded down, is paid but never fewer than one; for example 9
            // players pays 4 and 2 players pays 1.
            return Math.max(1, players / 2);
        }
        // Default scale: up to 3 players pays 1, up to 6 pays 2, more pays 3.
        if (players <= 3) {
            return 1;
        }
        if (players <= 6) {
            return 2;
        }
        return 3;
    }

    private static boolean containsAny(String title, List<String> keywords) {
        if (title == null) {
            return false;
        }
        // Lowercased with the root locale so matching stays independent of the user's locale.
        String t = title.toLowerCase(Locale.ROOT);
        return keywords.stream().anyMatch(t::contains);
    }
}
