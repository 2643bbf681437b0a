/*
 * Reads one poker client's window titles in English, Portuguese, Russian and Romanian.
 * isCandidateWindow decides whether a title counts as a table, isTournament recognises tournament
 * titles by a pair of ID and table markers, and extractTableId turns those markers into an
 * "id-tableNumber" key. extractName keeps the text before the game-type marker and strips a
 * trailing ID clause. The methods keep no state, and TitleParser.parseWindowTitle uses
 * isTournament to choose between extractTableId and extractName.
 */
package com.ixmemex.evlador.titleparser;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

class Poker888TitleParser extends TitleParser {

    /**
     * Matches a trailing clause at the end of the string: optional words of uppercase letters,
     * dots or hyphens around "ID", then a colon and one final token. For example, "Daily Freeroll
     * ID: 123" loses " ID: 123" and becomes "Daily Freeroll".
     */
    private static final Pattern ID_PATTERN = Pattern.compile("\\s+(?:[\\p{Lu}.\\-]+\\s+)*ID(?:\\s+[\\p{Lu}.\\-]+)*:\\s*\\S+$");

    @Override
    public String extractTableId(String title) {
        // The id is the word after " ID #" and the table number is the text between " Table #" and
        // the next space. For example, "Sunday ID #12345 Table #3 Hold'em" gives "12345-3".
        if (title.contains(" ID #") && title.contains(" Table #")) { // English
            String _888TableId = StringUtils.substringBefore(StringUtils.substringAfter(title, " ID #"), " ");
            String tableNumber = StringUtils.substringBetween(title, " Table #", " ");
            return _888TableId + "-" + tableNumber;
        } else if (title.contains("N\u00ba. de ID") && title.contains(" N\u00ba de mesa")) { // Portuguese
            // The presence check uses "Nº. de ID" without the colon, but extraction starts after
            // "Nº. de ID: ", so the id begins after the colon and space.
            String _888TableId = StringUtils.substringBetween(title, "N\u00ba. de ID: ", " ");
            // This marker includes the colon and the space after it, so the table number starts
            // right after "mesa: ".
            String tableNumber = StringUtils.substringBetween(title, " N\u00ba de mesa: ", " ");
            return _888TableId + "-" + tableNumber;
        } else if (title.contains("ID \u2116") && title.contains("\u0421\u0442\u043e\u043b #")) { // Russian
            String _888TableId = StringUtils.substringBetween(title, "ID \u2116", " ");
            String tableNumber = StringUtils.substringBetween(title, " \u0421\u0442\u043e\u043b #", " ");
            return _888TableId + "-" + tableNumber;
        } else if (title.contains("ID nr.") && title.contains("Masa nr.")) { // Romanian
            String _888TableId = StringUtils.substringBefore(StringUtils.substringAfter(title, "ID nr. "), " ");
            String tableNumber = StringUtils.substringBetween(title, "Masa nr. ", " ");
            return _888TableId + "-" + tableNumber;
        } else if (title.contains("Masa nr.") && title.contains("ID #")) {
            String _888TableId = StringUtils.substringBetween(title, "ID #", " ");
            String tableNumber = StringUtils.substringBetween(title, "Masa nr. ", " ");
            return _888TableId + "-" + tableNumber;
        } else if (title.contains("Masa nr.")) {
            String tableNumber = StringUtils.substringBetween(title, " Masa nr. ", " ");
            String titleBeforeTableNumber = StringUtils.substringBefore(title, " Masa nr.");
            String tableName = StringUtils.substringAfterLast(titleBeforeTableNumber, " ");
            return tableName + "-" + tableNumber;
        }
        // Null when no language's marker pair is found.
        return null;
    }

    @Override
    public boolean isTournament(String title) {
        // Accepts the same marker pairs as extractTableId, and the Romanian pair also accepts "Nr.
        // ID". A title with "Masa nr." and no ID marker is not a tournament, even though
        // extractTableId can build a key for it.
        if (title.contains(" ID #") && title.contains(" Table #")) { // English
            return true;
        } else if (title.contains("N\u00ba. de ID") && title.contains(" N\u00ba de mesa:")) { // Portuguese
            return true;
        } else if (title.contains("ID \u2116") && title.contains("\u0421\u0442\u043e\u043b #")) { // Russian
            return true;
        } else if ((title.contains("ID nr.") || title.contains("Nr. ID") || title.contains("ID #")) && title.contains("Masa nr.")) { // Romanian
            return true;
        }
        return false;
    }

    @Override
    public boolean isCandidateWindow(String title, WindowBounds windowBounds) {
        // Rejections run first, so settings and registration windows are excluded even if they
        // would match an acceptance rule below.
        if (StringUtils.isBlank(title)) {
            return false;
        }
        if (!StringUtils.contains(title, " ")) {
            // titles without a space are not treated as table windows
            return false;
        }
        if (title.startsWith("Tournament Registration:")) {
            return false;
        }
        if (title.equals("User Settings") || title.equals("Configuración del usario")) {
            return false;
        }
        if (title.contains("BLAST Sit & Go") && !title.startsWith("BLAST Sit & Go")) {
            // only a title starting with "BLAST Sit & Go" is accepted
            return false;
        }
        // A game-type marker together with a "/" (as in stakes) marks a cash table.
        if ((title.contains(" FLH ") || title.contains(" NLH ") || title.contains(" PLO ")) && title.contains(" ") && title.contains("/")) {
            return true;
        }
        if (title.contains(" ID #") && title.contains(" Table #")) {
            return true;
        }
        if (title.contains("N\u00ba. de ID") && title.contains("N\u00ba de mesa:")) {
            return true;
        }
        // Any title with "Masa nr." is accepted, whether or not an ID marker is present.
        if (title.contains("Masa nr.")) {
            return true;
        }

        // PLO8 games
        if (title.contains("PLO8") && title.contains("/") && title.contains(" ")) {
            return true;
        }
        return false;
    }

    @Override
    public String extractName(String title) {
        String tableName = null;
        // The markers are tried in this order, and the first one found cuts the title; the text
        // before it is the name.
        List<String> markers = ImmutableList.of(" FLH ", " NLH ", " PLO ");
        for (String marker : markers) {
            if (title.contains(marker)) {
                tableName = StringUtils.substringBefore(title, marker);
                break;
            }
        }
        // Without a marker, the first word is the name.
        if (tableName == null) {
            tableName = StringUtils.substringBefore(title, " ");
        }
        // For example, "Daily Freeroll ID: 123 NLH 1/2" cuts to "Daily Freeroll ID: 123" and then
        // becomes "Daily Freeroll".
        return ID_PATTERN.matcher(tableName).replaceFirst("");
    }
}
