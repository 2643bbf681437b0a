/*
 * Builds a table id from the text inside the last parentheses plus a table number found after one
 * of several localized table markers. The number is resolved in a fixed order: a marker followed
 * by " -", then a title ending in "(digits)" giving "1", then the first word after the last marker
 * of each kind. If all of these fail, it warns and returns null. isTournament requires both a game
 * word and a table marker. The static concurrent set is shared by all instances and threads, and
 * it records titles already warned about.
 */
package com.ixmemex.evlador.titleparser;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evlador.parser.logger.Log;

import java.util.List;
import java.util.Set;

import static org.apache.commons.lang3.StringUtils.containsOnly;
import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;
import static org.apache.commons.lang3.StringUtils.substringAfterLast;
import static org.apache.commons.lang3.StringUtils.substringBefore;
import static org.apache.commons.lang3.StringUtils.substringBetween;
import org.jetbrains.annotations.Nullable;

class PartyPokerTitleParser extends TitleParser {

    private static final String TABLE_HASH = "Table #";
    private static final String TABLE_NUMBER_SIGN = "Table n°";
    private static final String TISCH_HASH = "Tisch #";
    private static final String MESA = " Mesa ";
    private static final String BORD_HASH = " Bord #";
    private static final String TRAPEZI = " Τραπέζι "; // Greek
    private static final String STOL_HASH = " Стол #";

    private static final List<String> GAME_WORDS = Lists.newArrayList("Turbo ", "Hyper Turbo ", "Speed ", "Table ", "Buy-in", "Τραπέζι ", "Бай-ин");

    private static final List<String> TABLE_MARKERS = Lists.newArrayList(
            TABLE_HASH,
            TABLE_NUMBER_SIGN,
            TISCH_HASH,
            MESA,
            BORD_HASH,
            TRAPEZI,
            STOL_HASH
    );

    @Override
    public String extractTableId(String title) {
        return extractPlace(title) + "-" + extractTableNumber(title);
    }

    private String extractPlace(String title) {
        // Example: "X (123) Table #5 - Y" gives "123", taken from after the last "(" and before
        // the next ")".
        return substringBefore(substringAfterLast(title, "("), ")");
    }

    @Nullable
    private String extractTableNumber(String title) {
        for (String marker : TABLE_MARKERS) {
            // Finds the first occurrence of the marker and takes everything up to the next " -".
            // For example, "Table #12 - NL" gives "12".
            String number = substringBetween(title, marker, " -");
            if (number != null) {
                return number;
            }
        }
        // A title ending in parentheses that hold only digits is a single-table game, so it is
        // numbered "1".
        if (endsWithNumber(title)) return "1";

        for (String marker : TABLE_MARKERS) {
            // When the marker is absent, the remainder is empty and therefore blank, so the loop
            // moves on to the next marker.
            String name = substringAfterLast(title, marker);
            name = substringBefore(name, " ");
            if (isNotBlank(name)) {
                return name;
            }
        }

        // Each distinct unparsed title is logged only once, however often it is polled.
        if (!unparsedTitles.contains(title)) {
            Log.warning("Failed to extract table number from PartyPoker window: " + title);
            unparsedTitles.add(title);
        }
        return null;
    }

    private final static Set<String> unparsedTitles = Sets.newConcurrentHashSet();

    @Override
    public boolean isTournament(String title) {
        return hasGameWord(title) && hasTableMarker(title);
    }

    private boolean hasTableMarker(String title) {
        for (String marker : TABLE_MARKERS) {
            String number = substringBetween(title, marker, " -");
            if (number != null) return true;
        }

        for (String marker : TABLE_MARKERS) {
            // Unlike extractTableNumber, any non-blank text after the marker is enough here.
            String name = substringAfterLast(title, marker);
            if (isNotBlank(name)) return true;
        }
        // As in extractTableNumber, a title ending in a parenthesized number counts as table 1.
        return endsWithNumber(title);
    }

    private boolean hasGameWord(String title) {
        for (String word : GAME_WORDS) {
            if (title.contains(word)) return true;
        }
        // A "(digits)" ending also satisfies hasTableMarker, so a title like "Name (12345)" counts
        // as a tournament on its own.
        return endsWithNumber(title);
    }

    @Override
    public boolean isCandidateWindow(String title, WindowBounds bounds) {
        String tclient1 = title;

        String[] split = tclient1.split(" - ");
        // A title with three or more " - " parts qualifies through a Hold'em part or a part that
        // contains both "PL" and "Omaha".
        if (split.length >= 3) {
            for (String part : split) {
                if (part.contains("Hold'em")) {
                    return true;
                }
                if (part.contains("PL") && part.contains("Omaha"))
                    return true;
            }
        }

        for (String s : TABLE_MARKERS) {
            if (tclient1.contains(s)) return true;
        }

        if (endsWithNumber(tclient1)) return true;

        return false;
    }

    private boolean endsWithNumber(String tclient) {
        if (!tclient.endsWith(")")) return false;

        String s = substringAfterLast(tclient, "(");
        s = substringBefore(s, ")");
        // Both conditions are needed: "()" and "(12a)" are rejected, while "(12)" is accepted.
        return isNotEmpty(s) && containsOnly(s, "0123456789");
    }

    @Override
    public String extractName(String title) {
        // The name is everything before the first " - ".
        return substringBefore(title, " - ");
    }
}
