/*
 * Parses titles where the table identifier sits between "#" and the next space, with the table
 * number always "1". A title is a tournament when it contains " - Table ". A candidate window has
 * at least three " - " parts and ends with neither "(Connected)" nor " - Hand History".
 */
package com.ixmemex.evlador.titleparser;

import static org.apache.commons.lang3.StringUtils.remove;
import static org.apache.commons.lang3.StringUtils.substringBefore;
import static org.apache.commons.lang3.StringUtils.substringBetween;

class HashTitleParser extends TitleParser {

    @Override
    public String extractTableId(String title) {
        // Example: "Game #4711 (x)" gives the name "4711" and the id "4711-1".
        String name = substringBetween(title, "#", " ");
        return name+"-" + "1";
    }

    @Override
    public boolean isTournament(String title) {
        return title.contains(" - Table ");
    }

    @Override
    public boolean isCandidateWindow(String title, WindowBounds bounds) {
        boolean isGame = title.split(" - ").length >= 3;
        boolean isConnecting = title.endsWith("(Connected)");
        boolean isHandHistory = title.endsWith(" - Hand History");
        return isGame && !isConnecting && !isHandHistory;
    }

    @Override
    public String extractName(String title) {
        // After "(Heads Up) " is removed, the name is everything before the first " (".
        String trimmed = remove(title, "(Heads Up) ");
        return substringBefore(trimmed, " (");
    }
}
