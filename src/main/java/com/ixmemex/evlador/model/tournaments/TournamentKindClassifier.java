/*
 * Each step returns as soon as one rule settles the kind, so a later rule is reached only when
 * every earlier one is silent. classify returns UNKNOWN when none applies.
 */
package com.ixmemex.evlador.model.tournaments;

import java.util.List;
import java.util.Locale;

/**
 * Works out a tournament's kind from one row, by the same rules, in the same order, as the SQL
 * expression of TournamentKindSql: an explicit override, the format flags, the seat counts, then
 * description keywords.
 */
public final class TournamentKindClassifier {

    /** Bit 9 of the unsigned format flags marks a sit-and-go. */
    private static final long SIT_AND_GO_FLAG = 512L;

    private TournamentKindClassifier() {
    }

    public static TournamentKind classify(Integer kindOverride, Integer formatFlags, int entries, Integer tableSize,
                                          String description) {
        // Only the two known codes count as an override; any other value falls through to the
        // flags.
        if (kindOverride != null && (kindOverride == TournamentKind.SIT_AND_GO.code() || kindOverride == TournamentKind.MTT.code())) {
            return kindOverride == TournamentKind.SIT_AND_GO.code() ? TournamentKind.SIT_AND_GO : TournamentKind.MTT;
        }
        int flags = formatFlags == null ? 0 : formatFlags;
        if (flags != 0) {
            // e.g. flags -1 widen to 4294967295, which has bit 9 set, giving SIT_AND_GO; any other
            // non-zero flags without that bit give MTT.
            long unsigned = Integer.toUnsignedLong(flags);
            return (unsigned & SIT_AND_GO_FLAG) != 0 ? TournamentKind.SIT_AND_GO : TournamentKind.MTT;
        }
        // tableSize > 1 also keeps the modulo below from dividing by zero. e.g. 6 entries at 9
        // seats gives SIT_AND_GO. 20 at 9 leaves 2 and gives MTT, and 18 at 9 falls through to the
        // keywords.
        boolean hasSeating = entries > 0 && tableSize != null && tableSize > 1;
        if (hasSeating && entries <= tableSize) {
            return TournamentKind.SIT_AND_GO;
        }
        if (hasSeating && entries % tableSize != 0) {
            return TournamentKind.MTT;
        }
        // Sit-and-go words are tried first, so a description reading SNG Rebuy gives SIT_AND_GO.
        if (containsAny(description, TournamentKeywords.SIT_AND_GO_KEYWORDS)) {
            return TournamentKind.SIT_AND_GO;
        }
        if (containsAny(description, TournamentKeywords.MTT_KEYWORDS)) {
            return TournamentKind.MTT;
        }
        return TournamentKind.UNKNOWN;
    }

    private static boolean containsAny(String description, List<String> keywords) {
        if (description == null) {
            return false;
        }
        String text = description.toLowerCase(Locale.ROOT);
        return keywords.stream().anyMatch(text::contains);
    }
}
