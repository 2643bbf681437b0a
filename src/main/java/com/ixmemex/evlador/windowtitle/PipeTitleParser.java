/*
 * Handles two title layouts: one split by " | " and one split by " - " that ends in a number,
 * which may be followed by " Ante ". Three or more " | " select the pipe layout for tournament
 * checks. Table windows need only two " | " or two " - ".
 */
package com.ixmemex.evlador.windowtitle;

import java.awt.Rectangle;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

class PipeTitleParser extends TitleParser {

    @Override
    public String extractTournamentId(String windowTitle) {
        // For "Daily 500 | NLHE | 10/20 | Table 3", the first section "Daily 500" has "500" as its
        // last word, so the id is "500-1".
        if (StringUtils.countMatches(windowTitle, " | ") >= 3) {
            String shortTitle = StringUtils.substringBefore(windowTitle, " | ");
            return StringUtils.substringAfterLast(shortTitle, " ") + "-1";
        } else {
            // For "Cash - NLHE - 123 Ante 5" the text after the last " - " cut at " Ante " is
            // "123", which gives "123-1". Without " Ante " the whole last section is used.
            return StringUtils.substringBefore(StringUtils.substringAfterLast(windowTitle, " - "), " Ante ") + "-1";
        }
    }

    @Override
    public boolean isTournamentTitle(String windowTitle) {
        if (StringUtils.countMatches(windowTitle, " | ") >= 3) {
            return true;
        } else if (StringUtils.countMatches(windowTitle, " - ") >= 2) {
            // isNumeric is false for an empty string, so a title ending in " - " is not a
            // tournament.
            return StringUtils.isNumeric(StringUtils.substringBefore(StringUtils.substringAfterLast(windowTitle, " - "), " Ante "));
        }
        return false;
    }

    @Override
    public boolean isTableWindow(String windowTitle, Rectangle windowBounds) {
        String lowerCaseWindowTitle = windowTitle.toLowerCase(Locale.ENGLISH);
        // The lobby test ignores case, while the "login" test is case-sensitive.
        if (lowerCaseWindowTitle.startsWith("lobby") || lowerCaseWindowTitle.endsWith("lobby")) {
            return false;
        }
        if (windowTitle.endsWith("login")) {
            return false;
        }
        if (StringUtils.countMatches(windowTitle, " - ") >= 2) {
            return true;
        } else {
            return StringUtils.countMatches(windowTitle, " | ") >= 2;
        }
    }

    @Override
    public String extractTableName(String windowTitle) {
        // For "Daily 500 | ..." the trailing number is dropped, which gives "Daily". Otherwise the
        // name is the text between the first ':' and the next '-', trimmed, e.g. "Club: Main - x"
        // gives "Main". If there is no ':', the result is empty.
        if (StringUtils.countMatches(windowTitle, " | ") >= 2) {
            String firstSection = StringUtils.substringBefore(windowTitle, " | ");
            if (StringUtils.contains(firstSection, " ")) {
                // check for ending number
                String lastToken = StringUtils.substringAfterLast(firstSection, " ");
                if (StringUtils.isNumeric(lastToken)) {
                    firstSection = StringUtils.substringBefore(firstSection, " " + lastToken);
                }
                return firstSection;
            } else {
                return firstSection;
            }
        } else {
            String shortTitle = StringUtils.substringAfter(windowTitle, ":");
            return StringUtils.substringBefore(shortTitle, "-").trim();
        }
    }

}
