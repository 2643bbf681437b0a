/*
 * Recognises simulator windows whose title starts with "SharkScope Poker Sim - ". isTournament is
 * always false here, so TitleParser.parseWindowTitle always goes to extractName, and
 * extractTableId yields null.
 */
package com.ixmemex.evlador.titleparser;

import org.apache.commons.lang3.StringUtils;

class SharkScopeTitleParser extends TitleParser {

    private static final String TITLE_PREFIX = "SharkScope Poker Sim";
    private static final String SEPARATOR = " - ";

    @Override
    public boolean isTournament(String title) {
        return false;
    }

    @Override
    public boolean isCandidateWindow(String title, WindowBounds windowBounds) {
        if (title == null) {
            return false;
        }
        if (!title.startsWith(TITLE_PREFIX + SEPARATOR)) {
            return false;
        }
        // Bounds are optional. When given, windows narrower than 200 or shorter than 100 are
        // rejected; null bounds skip the size check.
        if (windowBounds != null) {
            if (windowBounds.getWidth() < 200 || windowBounds.getHeight() < 100) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String extractName(String title) {
        if (title != null && title.startsWith(TITLE_PREFIX + SEPARATOR)) {
            // substringAfter splits at the first " - ", which is the one right after the prefix.
            // For example, "SharkScope Poker Sim - Table A - 2" gives "Table A - 2".
            String tail = StringUtils.substringAfter(title, SEPARATOR);
            return tail.trim();
        }
        return title;
    }

    @Override
    public String extractTableId(String title) {
        return null;
    }
}
