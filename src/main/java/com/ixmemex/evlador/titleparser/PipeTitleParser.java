/*
 * Handles titles whose fields are separated by " | " and titles whose fields are separated by " -
 * ". In both formats the table part of the id is always "1". The pipe form needs three separators
 * for an id or a tournament, and two for a name or a candidate window. The dash form takes its id
 * from the last " - " segment, cut before " Ante ".
 */
package com.ixmemex.evlador.titleparser;

import org.apache.commons.lang3.StringUtils;

import static java.util.Locale.ENGLISH;
import static org.apache.commons.lang3.StringUtils.contains;
import static org.apache.commons.lang3.StringUtils.countMatches;
import static org.apache.commons.lang3.StringUtils.isNumeric;
import static org.apache.commons.lang3.StringUtils.substringAfter;
import static org.apache.commons.lang3.StringUtils.substringAfterLast;
import static org.apache.commons.lang3.StringUtils.substringBefore;

class PipeTitleParser extends TitleParser {

    private static final int minIdLength = 6;

    @Override
    public String extractTableId(String title) {
        // With three or more pipes, the id is the first field whose last word is at least six
        // digits long. Example: "Big 2500 | NL | Id 123456789 | x" gives "123456789-1". If no
        // field qualifies, the last word of the first field is used, which here is "2500-1".
        if (countMatches(title, " | ") >= 3) {
            String name = "";
            String[] split = StringUtils.splitByWholeSeparator(title, " | ");
            for (String part : split) {
                name = substringAfterLast(part, " ");
                if (name.length() >= minIdLength && isNumeric(name)) return name + "-1";
            }
            String part = substringBefore(title, " | ");
            name = substringAfterLast(part, " ");
            return name + "-1";
        }
        // Example: "A - B - 4471 Ante 10" gives "4471-1".
        String name = substringBefore(substringAfterLast(title, " - "), " Ante ");
        return name + "-1";
    }

    @Override
    public boolean isTournament(String title) {
        if (countMatches(title, " | ") >= 3) {
            return true;
        }
        // The dash form is a tournament only when that last segment is numeric. "A - B - 4471 Ante
        // 10" passes, but an empty segment does not.
        if (countMatches(title, " - ") >= 2) {
            String stripedTitle = substringBefore(substringAfterLast(title, " - "), " Ante ");
            return isNumeric(stripedTitle);
        }
        return false;
    }

    @Override
    public boolean isCandidateWindow(String title, WindowBounds bounds) {
        String lower = title.toLowerCase(ENGLISH);
        // Lobby is tested on the lowercased title, whereas the "login" ending below is
        // case-sensitive.
        boolean isLobby = lower.startsWith("lobby") || lower.endsWith("lobby");
        if (isLobby) return false;
        boolean isLogin = title.endsWith("login");
        if (isLogin) return false;
        // Two " - " separators accept the window on their own, and failing that, two " | "
        // separators are needed.
        boolean isHandHistory = countMatches(title, " - ") >= 2;
        if (isHandHistory) return true;
        return countMatches(title, " | ") >= 2;
    }

    @Override
    public String extractName(String title) {
        if (countMatches(title, " | ") >= 2) {
                // A trailing numeric word is dropped from the first field, so "Big 2500 | ..." is
                // named "Big".
                String name = substringBefore(title, " | ");
            if (contains(name, " ")) {
                String lastPortion = substringAfterLast(name, " ");
                if (isNumeric(lastPortion)) {
                    name = substringBefore(name, " " + lastPortion);
                }
            }
            return name;
        }
        // Otherwise the name is the text between the first ":" and the next "-", trimmed. For
        // example, "T: Big Game - x" gives "Big Game".
        return substringBefore(substringAfter(title, ":"), "-").trim();

    }
}
