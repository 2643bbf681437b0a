/*
 * Handles titles of the form "Tournament: <id> : Table <n>". Its id is "<id>-<n>", and both
 * isTournament and isCandidateWindow accept it exactly when " : Table " is present. Other titles
 * become candidate windows only if they are not lobby, hand history or login windows and contain
 * two " - " separators. Names come from the first bracketed section.
 */
package com.ixmemex.evlador.titleparser;

import static java.util.Locale.ENGLISH;
import static org.apache.commons.lang3.StringUtils.contains;
import static org.apache.commons.lang3.StringUtils.countMatches;
import static org.apache.commons.lang3.StringUtils.startsWith;
import static org.apache.commons.lang3.StringUtils.substringAfter;
import static org.apache.commons.lang3.StringUtils.substringBefore;
import static org.apache.commons.lang3.StringUtils.substringBetween;

class TournamentTableTitleParser extends TitleParser {

    @Override
    public String extractTableId(String title) {
        // Tournament: 1330106827138 : Table 2/6
        String tableId = substringBetween(title, "Tournament: ", " ");
        // The table number may end the title or be followed by a space.
        String tableNumber = substringBefore(substringAfter(title, " : Table "), " ");
        // Example: "Tournament: 1330106827138 : Table 2/6" gives "1330106827138-2/6", because the
        // number keeps everything up to the next space.
        return tableId + "-" + tableNumber;
    }

    @Override
    public boolean isTournament(String title) {
        // The same two conditions that isCandidateWindow applies to titles starting with
        // "Tournament: ".
        if (!startsWith(title, "Tournament: ")) return false;
        if (!contains(title, " : Table ")) return false;
        return true;
    }

    @Override
    public boolean isCandidateWindow(String title, WindowBounds bounds) {
        // A "Tournament: " title is a candidate exactly when it has " : Table ".
        if (startsWith(title, "Tournament: "))
            return contains(title, " : Table ");

        // The lobby and hand history checks use the lowercased title, while the "login" ending is
        // case-sensitive.
        String lower = title.toLowerCase(ENGLISH);
        boolean isLobby = lower.startsWith("lobby") || lower.endsWith("lobby");
        if (isLobby) return false;
        boolean isHandHistory = lower.startsWith("hand history");
        if (isHandHistory) return false;
        boolean isLogin = title.endsWith("login");
        if (isLogin) return false;

        return countMatches(title, " - ") >= 2;
    }

    /**
     * The name is the text between the first "[" and the first "]" after it. For example, "Hard
     * Knox SnG [6t BTN, Tournament: 1329856868320]" gives "6t BTN, Tournament: 1329856868320".
     */
    @Override
    public String extractName(String tableName) {
        // e.g. Hard Knox SnG [6t BTN, Tournament: 1329856868320]
        return substringBetween(tableName, "[", "]");
    }
}
