/*
 * Parses table window titles in which an identifier precedes a comma and a table or match number
 * follows. extractTableId joins a table name taken before the last ", " with a match number, a
 * rush-game constant or the last word of the title. isTournament looks for a localized table word
 * standing alone, a match marker or a rush marker. isCandidateWindow filters windows by shape,
 * hyphens and a few title prefixes.
 */
package com.ixmemex.evlador.titleparser;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import static java.util.Locale.ENGLISH;
import static org.apache.commons.lang3.StringUtils.countMatches;
import static org.apache.commons.lang3.StringUtils.substringAfterLast;
import static org.apache.commons.lang3.StringUtils.substringBefore;
import static org.apache.commons.lang3.StringUtils.substringBeforeLast;

class GenericTitleParser extends TitleParser {

    private final String[] stripMarkers = new String[]{" 50BB min - ", " 50bb min", " 50BB min", " (", " - "};

    private final List<String> tableWords = ImmutableList.of("Table", "Tisch", "bord", "mesa", "tavolo", "Tafel", "Mesa",
            "стол", "pöytä", "Bord");

    private final List<String> entryWords = ImmutableList.of("Entry", "Eintritt", "tilmelding", "Adgang", "Entrada",
            "Ingresso", "Deelname", "Entrada", "Вход", "paikka", "Inträde");

    public String[] getStripMarkers() {
        return stripMarkers;
    }

    @Override
    public String extractName(String title) {
        // The first " - " segment, cut at " (", joined with "-" to the title's last word. Example:
        // "A, Table 6 - $1-$2" gives "A, Table 6" and "$1-$2", so "A, Table 6-$1-$2".
        String name = substringBefore(title, " - ");
        return substringBefore(name, " (") + "-" + substringAfterLast(title, " ");
    }

    @Override
    public String extractTableId(String title) {
        String prefix = getTableName(title);
        String number;
        // A title containing "), Match " takes its number from the match counter; otherwise the
        // number comes from getTableNumber.
        if (title.contains("), Match "))
            number = getMatchNumber(title);
        else
            number = getTableNumber(title);

        return prefix + "-" + number;
    }

    @Override
    public boolean isTournament(String title) {
        for (String tableWord : tableWords) {
            // Both sides are lowercased with the English locale and padded with spaces, so only
            // whole words match. For example, " Tables " does not match "table".
            if (title.toLowerCase(ENGLISH).contains(" " + tableWord.toLowerCase(ENGLISH) + " ")) {
                return true;
            }
        }
        return title.contains("), Match ") || isRushGame(title);
    }

    private boolean isRushGame(String title) {
        return title.contains("Rush Sit & Go")
                || title.contains("(Rush)")
                || title.contains("Rush On Demand")
                || title.contains("Multi-rush OD");
    }

    private String getTableNumber(String title) {
        // Rush titles carry no table number, so all rush windows share table "1".
        if (isRushGame(title))
            return "1";

        // e.g., RGW-IDHAB-6558272-6304023, Table 6 - $0.25-$0.50-$0.25
        return substringAfterLast(title, " ");
    }

    /**
     * Called only after the title is known to contain "), Match ", so the computed start index
     * always points past that marker.
     */
    private String getMatchNumber(String title) {
        // The number runs from after "), Match " to the next space, or to the end of the title if
        // there is none.
        int start = title.indexOf("), Match ") + ("), Match ".length());
        int end = title.indexOf(' ', start);
        if (end < 0) {
            end = title.length();
        }
        return title.substring(start, end);
    }

    private String getTableName(String title) {
        // e.g., RGW-IDHAB-6558272-6304023, Table 6 - $0.25-$0.50-$0.25
        // or RGW-IDHAB-4747773-6303772, Sunday 4333 - 1,245 Entry - NL Hold'em - 50BB min - No Ante - Table 78
        // the name is the last word before the last comma, or before an entry word if there is one
        title = substringBeforeLast(title, ", ");

        // The entry words are tried in list order, and the first separator found wins. Example:
        // the part "Big 4333 - Entry - X" contains " - Entry ", the text before it is "Big 4333",
        // and the name becomes "4333".
        for (String entryWord : entryWords) {
            String separator = " - " + entryWord + " ";
            if (StringUtils.contains(title, separator)) {
                String name = substringBeforeLast(title, separator);
                return substringAfterLast(name, " ");
            }
        }
        // Without an entry word, the name is the last space-separated word of the part before the
        // last ", ".
        return substringAfterLast(title, " ");
    }

    @Override
    public boolean isCandidateWindow(String title, WindowBounds bounds) {
        // The height must be at least half the width: 800x400 passes, while 800x399 fails.
        boolean someSquareness = bounds.getHeight() >= bounds.getWidth()/2.0;
        // At least two hyphens anywhere in the title are required.
        boolean hasHyphen = countMatches(title, "-") > 1;
        boolean isStupidFullTiltRushGame = isFullTiltRushGame(title);
        boolean isNotBuyIn = !title.startsWith("Tournament Buy-in"); // e.g., Tournament Buy-in: [ID:326820051]
        // True when the title does not start with "Chat:", and it must be true for the window to
        // count.
        boolean isChatWindow = !title.startsWith("Chat:");
        return someSquareness && hasHyphen && isNotBuyIn && isChatWindow && !isStupidFullTiltRushGame;
    }

    private boolean isFullTiltRushGame(String title) {
        return title.startsWith("FullTiltPoker") && title.contains("Rush");
    }
}
