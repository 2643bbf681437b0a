/*
 * Reads titles with a "#number" and " - " sections. A title counts as a tournament when it
 * contains " - Table ", and as a table window when it has at least three sections and is not a
 * connection or hand-history window.
 */
package com.ixmemex.evlador.windowtitle;

import java.awt.Rectangle;

import org.apache.commons.lang3.StringUtils;

class HashTableTitleParser extends TitleParser {

    @Override
    public String extractTournamentId(String windowTitle) {
        // For "Event #42 - Table 1" the id is the text between the first '#' and the next space,
        // plus "-1", which gives "42-1".
        return StringUtils.substringBetween(windowTitle, "#", " ") + "-1";
    }

    @Override
    public boolean isTournamentTitle(String windowTitle) {
        return windowTitle.contains(" - Table ");
    }

    @Override
    public boolean isTableWindow(String windowTitle, Rectangle windowBounds) {
        return windowTitle.split(" - ").length >= 3
                && !windowTitle.endsWith("(Connected)")
                && !windowTitle.endsWith(" - Hand History");
    }

    @Override
    public String extractTableName(String windowTitle) {
        // The heads-up marker is removed first so that " (" can still cut the name, e.g. "Blue
        // (Heads Up) (6)" gives "Blue".
        String firstSection = StringUtils.substringBefore(StringUtils.remove(windowTitle, "(Heads Up) "), " (");
        return firstSection;
    }

}
