package com.ixmemex.evlador.windowtitle;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evlador.parser.logger.Log;

import java.awt.Rectangle;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

class PartyPokerTitleParser extends TitleParser {

    private static final String tableHashPrefix = "Table #";
    private static final String tableNumberPrefix = "Table n°";
    private static final String tischHashPrefix = "Tisch #";
    private static final String mesaPrefix = " Mesa ";
    private static final String bordHashPrefix = " Bord #";
    private static final String greekTablePrefix = " Τραπέζι ";
    private static final String russianTablePrefix = " Стол #";
    private static final List<String> prefixKeywords = Lists.newArrayList("Turbo ", "Hyper Turbo ", "Speed ", "Table ", "Buy-in",
            greekTablePrefix.substring(1),
            "Бай-ин"    // Russian - buy-in
    );

    private static final List<String> tableKeywords = Lists.newArrayList(tableHashPrefix, tableNumberPrefix, tischHashPrefix, mesaPrefix, bordHashPrefix, greekTablePrefix, russianTablePrefix);

    @Override
    public String extractTournamentId(String windowTitle) {
        // The id is the last parenthesized value plus the table number, e.g. "Fast (123) Table #4
        // -" gives "123-4".
        return getParenthesizedValue(windowTitle) + "-" + getTableNumber(windowTitle);
    }

    private String getParenthesizedValue(String title) {
        return StringUtils.substringBefore(StringUtils.substringAfterLast(title, "("), ")");
    }

    @Nullable
    private String getTableNumber(String title) {
        String tableValue;
        // try to read table number from front parts of string
        for (String tableKeyword : tableKeywords) {
            tableValue = StringUtils.substringBetween(title, tableKeyword, " -");
            if (tableValue != null) {
                return tableValue;
            }
        }
        // a title with a parenthesized suffix counts as table 1
        if (hasNumericSuffix(title)) {
            return "1";
        }
        // try to read table number from end parts of string
        for (String tableKeyword : tableKeywords) {
            tableValue = StringUtils.substringBefore(StringUtils.substringAfterLast(title, tableKeyword), " ");
            if (StringUtils.isNotBlank(tableValue)) {
                return tableValue;
            }
        }
        // Each unparsable title is logged only once; the set is static and concurrent, so it is
        // shared by all instances and threads.
        if (!unknownTitles.contains(title)) {
            Log.warning("Failed to extract table number from PartyPoker window: " + title);
            unknownTitles.add(title);
        }
        // Callers get null, which extractTournamentId turns into "...-null".
        return null;
    }

    private static final Set<String> unknownTitles = Sets.newConcurrentHashSet();

    @Override
    public boolean isTournamentTitle(String windowTitle) {
        return containsTableKeyword(windowTitle) && hasTableNumberPattern(windowTitle);
    }

    private boolean hasTableNumberPattern(String windowTitle) {
        for (String keyword : tableKeywords) {
            if (StringUtils.substringBetween(windowTitle, keyword, " -") != null) {
                return true;
            }
        }
        for (String keyword : tableKeywords) {
            // substringAfterLast returns "" rather than null when a keyword is missing, so the
            // value after the keyword must be non-blank.
            if (StringUtils.isNotBlank(StringUtils.substringAfterLast(windowTitle, keyword))) {
                return true;
            }
        }
        // As in getTableNumber, a title with a parenthesized number counts as table 1.
        return hasNumericSuffix(windowTitle);
    }

    /**
     * Returns true if <code>windowTitle</code> contains any of special tournament keywords.
     *
     * @param windowTitle poker client window title (poker table title)
     * @return true if this window is tournament poker table.
     */
    private boolean containsTableKeyword(String windowTitle) {
        for (String keyword : prefixKeywords) {
            if (windowTitle.contains(keyword)) {
                return true;
            }
        }
        // Titles ending in a parenthesized number also count as tournaments.
        return hasNumericSuffix(windowTitle);
    }

    @Override
    public boolean isTableWindow(String windowTitle, Rectangle windowBounds) {
        String[] sections = windowTitle.split(" - ");
        if (sections.length >= 3) {
            for (String section : sections) {
                if (section.contains("Hold'em")) {
                    return true;
                }
                if (section.contains("PL") && section.contains("Omaha")) {
                    return true;
                }
            }
        }
        for (String tableKeyword : tableKeywords) {
            if (windowTitle.contains(tableKeyword)) {
                return true;
            }
        }
        return hasNumericSuffix(windowTitle);
    }

    private boolean hasNumericSuffix(String windowTitle) {
        if (!windowTitle.endsWith(")")) {
            return false;
        }
        // Takes the text between the last '(' and the following ')'; it must be non-empty and
        // contain only digits.
        String parenthesizedValue = StringUtils.substringBefore(StringUtils.substringAfterLast(windowTitle, "("), ")");
        return StringUtils.isNotEmpty(parenthesizedValue) && StringUtils.containsOnly(parenthesizedValue, "0123456789");
    }

    @Override
    public String extractTableName(String windowTitle) {
        return StringUtils.substringBefore(windowTitle, " - ");
    }

}
