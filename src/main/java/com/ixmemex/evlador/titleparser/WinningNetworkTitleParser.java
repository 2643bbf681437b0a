/*
 * Reads this network client's window titles. isCandidateWindow accepts titles showing "Money in
 * play:" or containing at least two " - " separators. isTournament looks for " Table ", "Jackpot
 * Poker" or a "digits / digits" stakes pattern. extractTableId pairs the last parenthesised text
 * with a table number, and extractName trims game-type and limit suffixes off the title.
 */
package com.ixmemex.evlador.titleparser;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

class WinningNetworkTitleParser extends TitleParser {

    private final Pattern STAKES_PATTERN = Pattern.compile("\\d+ / \\d+");

    @Override
    public String extractTableId(String title) {
        // Takes the text between the last "(" and the ")" after it; for example, "... (10 / 20)"
        // gives "10 / 20".
        String stakes = StringUtils.substringBefore(StringUtils.substringAfterLast(title, "("), ")");
        String tableNumber;
        // With " Table " present, the word after it is the number. A jackpot or stakes title
        // without " Table " always gets "1". If neither holds, substringAfter finds nothing and
        // the number is empty.
        if (title.contains(" Table ") || !hasJackpotOrStakes(title)) {
            tableNumber = StringUtils.substringBefore(StringUtils.substringAfter(title, " Table "), " ");
        } else {
            tableNumber = "1";
        }
        return stakes + "-" + tableNumber;
    }

    @Override
    public boolean isTournament(String title) {
        return title.contains(" Table ") || hasJackpotOrStakes(title);
    }

    private boolean hasJackpotOrStakes(String title) {
        // The regex runs only when "Jackpot Poker" is absent.
        boolean found = title.contains("Jackpot Poker");
        if (!found) {
            found = STAKES_PATTERN.matcher(title).find();
        }
        return found;
    }

    @Override
    public boolean isCandidateWindow(String title, WindowBounds windowBounds) {
        boolean candidate = title.contains("Money in play:");
        if (!candidate) {
             candidate = StringUtils.countMatches(title, " - ") >= 2;
        }
        return candidate;
    }

    @Override
    public String extractName(String title) {
        // Cuts at " Hold'em", then at " Omaha", then at the first of the cap or limit markers in
        // the listed order. For example, "Main St - No Limit Hold'em" becomes "Main St - No Limit"
        // and then "Main St".
        String tableName = StringUtils.substringBefore(title, " Hold'em");
        tableName = StringUtils.substringBefore(tableName, " Omaha");

        if (StringUtils.contains(tableName, " (Cap) ")) {
            tableName = StringUtils.substringBefore(tableName, " (Cap) ");
        } else if (StringUtils.contains(tableName, " CAP ")) {
            tableName = StringUtils.substringBefore(tableName, " CAP ");
        } else if (StringUtils.contains(tableName, " - No Limit")) {
            tableName = StringUtils.substringBefore(tableName, " - No Limit");
        } else if (StringUtils.contains(tableName, " - Pot Limit")) {
            tableName = StringUtils.substringBefore(tableName, " - Pot Limit");
        } else if (StringUtils.contains(tableName, " - Limit")) {
            tableName = StringUtils.substringBefore(tableName, " - Limit");
        }

        return tableName;
    }
}
