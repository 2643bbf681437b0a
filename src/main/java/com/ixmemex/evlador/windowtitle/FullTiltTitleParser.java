/*
 * Reads window titles that use " - " and " (" sections with localized table and entry words. From
 * these it decides whether a window is a table and whether it is a tournament, and it builds table
 * names and tournament ids from the words in the title. extractTournamentId joins a level name
 * with either a match number or the last word of the title. Rush titles carry no such number and
 * get "1".
 */
package com.ixmemex.evlador.windowtitle;

import com.google.common.collect.ImmutableList;

import java.awt.Rectangle;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

class FullTiltTitleParser extends TitleParser {

    /**
     * These are exposed through getSeparators; the parsing methods here do not read them.
     */
    private final String[] separators = new String[]{" 50BB min - ", " 50bb min", " 50BB min", " (", " - "};

    /**
     * isTournamentTitle matches these case-insensitively, and only as whole words with a space on
     * each side.
     */
    private final List<String> tableKeywords = ImmutableList.of("Table", "Tisch", "bord", "mesa", "tavolo", "Tafel", "Mesa", "стол", "pöytä", "Bord");
    /**
     * getLevelName looks for each of these as " - <word> ". A repeated entry only repeats the same
     * check.
     */
    private final List<String> entryKeywords = ImmutableList.of("Entry",
            "Eintritt",     // German
            "tilmelding",   // Danish
            "Adgang",       // Norwegian
            "Entrada",      // Spanish
            "Ingresso",     // Italian
            "Deelname",     // Dutch
            "Entrada",      // Portuguese
            "Вход",         // Russian
            "paikka",       // Finnish
            "Inträde"       // Swedish
    );

    public String[] getSeparators() {
        return separators;
    }

    @Override
    public String extractTableName(String windowTitle) {
        // For "Alpha (6 max) - 10/20 - Table 3", the first cut gives "Alpha (6 max)", the second
        // gives "Alpha", and the last word gives "Alpha-3".
        return StringUtils.substringBefore(StringUtils.substringBefore(windowTitle, " - "), " (") + "-" + StringUtils.substringAfterLast(windowTitle, " ");
    }

    @Override
    public String extractTournamentId(String windowTitle) {
        // For "Big Game - Entry 5, Level 3 - Table 2" the level name is "Game" and the last word
        // is "2", so the id is "Game-2".
        String levelName = getLevelName(windowTitle);
        String tournamentNumber;
        if (windowTitle.contains("), Match ")) {
            tournamentNumber = getMatchNumber(windowTitle);
        } else {
            tournamentNumber = getTournamentNumber(windowTitle);
        }
        return levelName + "-" + tournamentNumber;
    }

    @Override
    public boolean isTournamentTitle(String windowTitle) {
        for (String keyword : tableKeywords) {
            // The keyword needs spaces on both sides, so a keyword at the very start or end of the
            // title does not count.
            if (windowTitle.toLowerCase(Locale.ENGLISH).contains(" " + keyword.toLowerCase(Locale.ENGLISH) + " ")) {
                return true;
            }
        }
        if (windowTitle.contains("), Match ")) {
            return true;
        }
        if (isRushTournament(windowTitle)) {
            return true;
        }

        return false;
    }

    /**
     * These titles show no tournament number, which is why getTournamentNumber falls back to "1".
     */
    private boolean isRushTournament(String windowTitle) {
        return (windowTitle.contains("Rush Sit & Go")
                || windowTitle.contains("(Rush)")
                || windowTitle.contains("Rush On Demand")
                || windowTitle.contains("Multi-rush OD"));
    }

    private String getTournamentNumber(String windowTitle) {
        if (isRushTournament(windowTitle)) {
            return "1";
        } else {
            return StringUtils.substringAfterLast(windowTitle, " ");
        }
    }

    private String getMatchNumber(String windowTitle) {
        // The match number runs to the next space, or to the end of the title if there is none.
        int beginIndex = windowTitle.indexOf("), Match ") + "), Match ".length();
        // For "Cup (9), Match 12 - Table" the number starts after "Match " and ends at the next
        // space, which gives "12".
        int spaceIndex = windowTitle.indexOf(' ', beginIndex);
        if (spaceIndex < 0) {
            spaceIndex = windowTitle.length();
        }
        return windowTitle.substring(beginIndex, spaceIndex);
    }

    private String getLevelName(String windowTitle) {
        // If there is an entry separator then return the last word before it
        String shortTitle = StringUtils.substringBeforeLast(windowTitle, ", ");
        for (String entryKeyword : entryKeywords) {
            String separator = " - " + entryKeyword + " ";
            if (StringUtils.contains(shortTitle, separator)) {
                return StringUtils.substringAfterLast(StringUtils.substringBeforeLast(shortTitle, separator), " ");
            }
        }
        return StringUtils.substringAfterLast(shortTitle, " ");
    }

    @Override
    public boolean isTableWindow(String windowTitle, Rectangle windowBounds) {
        // The height must be at least half the width: 800x400 passes, 800x399 fails. The title
        // also needs two or more '-' characters anywhere in it, not only inside " - ".
        return windowBounds.getHeight() >= (windowBounds.getWidth() / 2.0)
                && StringUtils.countMatches(windowTitle, "-") > 1
                && !windowTitle.startsWith("Tournament Buy-in")
                && !windowTitle.startsWith("Chat:")
                && !isFullTiltRush(windowTitle);
    }

    private boolean isFullTiltRush(String windowTitle) {
        return windowTitle.startsWith("FullTiltPoker") && windowTitle.contains("Rush");
    }

}
