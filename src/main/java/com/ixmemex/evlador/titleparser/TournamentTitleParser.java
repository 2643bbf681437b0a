/*
 * Recognizes tournament tables by a localized word for tournament followed by a space. The id is
 * the numeric word after that word's last occurrence, joined to the fourth word or "1".
 * isCandidateWindow first filters by window shape, and it then rejects buy-in, chat, portrait and
 * some lobby windows. When the replayer preference is off, it also rejects titles without a
 * localized "logged in" phrase. Finally it requires hyphens. Names are produced by stripping
 * session or clock prefixes and then cutting at a suffix marker.
 */
package com.ixmemex.evlador.titleparser;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

import static java.util.Locale.ENGLISH;
import static org.apache.commons.lang3.StringUtils.isNumeric;
import static org.apache.commons.lang3.StringUtils.lastIndexOfIgnoreCase;
import static org.apache.commons.lang3.StringUtils.substringAfter;
import static org.apache.commons.lang3.StringUtils.substringAfterLast;
import org.jetbrains.annotations.NotNull;

class TournamentTitleParser extends TitleParser {

    /**
     * Markers are tried in array order, and the first one present anywhere wins, not the one that
     * occurs earliest in the title. For example, "Main Event, Table 3 - x" is cut at ", " before "
     * - " is tried, giving "Main Event".
     */
    private final String[] suffixMarkers = new String[]{
            " cap - ",
            " deep,",
            " ante - ",
            " short",
            " 50BB min - ",
            " (",
            " newvpp - ",
            " 5xvpp - ",
            " 50bb min",
            " 40-100 bb",
            " 20-50 bb",
            " 100-250 bb",
            " 20-100 bb",
            " 20bb cap",
            ", ",
            " fast ",
            " Réservé aux joueurs .FR",
            " - "};

    private final List<String> tournamentWords = ImmutableList.of(
            "Turnier",
            "Torneo",
            "Toernooi",
            "Turnaj",
            "Turnering",
            "Turniir",
            "Turnīrs",
            "Turnyras",
            "Verseny:",
            "Turniej",
            "Torneio",
            "Turneul",
            "Turnir",
            "Turnaus",
            "Турнир",
            "Турнір",
            "Τουρνουά",
            "Tournoi",
            "Tournament"
    );

    public String[] getSuffixMarkers() {
        return suffixMarkers;
    }

    @Override
    public String extractTableId(String title) {
        for (String word : tournamentWords) {
            // The trailing space makes the word match whole, so "Tournaments" does not match
            // "Tournament ".
            String tournamentWord = word + " ";
            if (StringUtils.containsIgnoreCase(title, tournamentWord)) {
                // the word after the tournament word is the tournament id, the fourth word (if any) the table number
                String[] split = title.substring(lastIndexOfIgnoreCase(title, tournamentWord)).split(" ");
                String tournamentId = split[1];
                String tableId = split.length > 3 ? split[3] : "1";
                if (isNumeric(tournamentId)) {
                    return tournamentId + "-" + tableId;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isTournament(String title) {
        for (String word : tournamentWords) {
            if (StringUtils.containsIgnoreCase(title, word + " ")) return true;
        }
        return false;
    }

    private boolean isExcludedWindow(String title, WindowBounds bounds) {
        boolean isPokerStarsLobby = title.startsWith("PokerStars") && title.contains("Lobby");
        // PokerStars Lobby - Register No Limit Hold'em 180 man Guaranteed (640)]
        // PokerStars.de Lobby - NL Hold'em No Limit - Max Players: 9

        boolean isChatOrPortraitWindow = title.startsWith("Chat:") || bounds.getWidth() < bounds.getHeight();

        // The preference is read on every call, so changing it takes effect at the next window
        // check.
        boolean showHudOnPokerStarsReplayer = Preferences.getBoolean(UserDefaults.SHOW_HUD_ON_POKERSTARS_REPLAYER);

        boolean loggedIn = isLoggedInTitle(title);
        // With the replayer preference on, the logged-in test no longer matters; with it off, a
        // title lacking every logged-in phrase is excluded.
        if (title.startsWith("Tournament Buy-in") || isChatOrPortraitWindow || isPokerStarsLobby
        || (!showHudOnPokerStarsReplayer && !loggedIn))
            return true;

        return false;
    }

    private boolean isLoggedInTitle(String title) {
        // Only the English phrase is compared case-insensitively; all the other phrases must match
        // exactly.
        return title.toLowerCase(ENGLISH).contains("logged in as") //en
                || title.contains("Hráč přihlášen jako") // cz
                || title.contains("Logget ind som") // da-DK
                || title.contains("Eingeloggt als") // de
                || title.contains("Σύνδεση ως") // el-GR
                || title.contains("Sesión iniciada con el nombre de usuario") // es
                || title.contains("Iniciaste sesión como") // es
                || title.contains("Sisselogitud") // et
                || title.contains("Connecté en tant que") // fr
                || title.contains("Prijavljeni ste kao") // hr
                || title.contains("Accesso effettuato") // it
                || title.contains("Ienācis kā") // lv
                || title.contains("Prisijungta kaip") // lt
                || title.contains("néven bejelentkezve") // hu
                || title.contains("Ingelogd als") // nl-NL
                || title.contains("Logget på som") // no
                || title.contains("Zalogowany jako") // pl
                || title.contains("Logado como") // pt-BR
                || title.contains("Logado como") // pt-PT
                || title.contains("Autentificat ca") // ro
                || title.contains("Prijavljen kot") // sl
                || title.contains("Inloggad som") // sv
                || title.contains("Kirjautunut nimellä") // fi
                || title.contains("Влязъл като") // bg
                || title.contains("Пользователь:") // ru
                || title.contains("Користувач:") // uk
                ;
    }

    @Override
    public boolean isCandidateWindow(String title, WindowBounds bounds) {
        // Windows of exactly 160x28, or on Windows placed at x or y -8 and larger than 1000x750,
        // skip the aspect-ratio check.
        boolean isTable = bounds.getWidth() == 160 && bounds.getHeight() == 28;
        boolean isAutopoped = SystemUtils.IS_OS_WINDOWS && (bounds.getX() == -8 || bounds.getY() == -8) && bounds.getWidth() > 1000 && bounds.getHeight() > 750;
        if (!isTable && !isAutopoped) {
            double width = bounds.getWidth();
            double height = bounds.getHeight();
            double ratio = width / height;
            // The accepted width-to-height ratio is 1.2 to 2: 800x600 (1.33) passes, 600x800
            // (0.75) fails and 1000x400 (2.5) fails.
            if (ratio < 1.2 || ratio > 2)
                return false;
        }

        boolean isExcluded = isExcludedWindow(title, bounds);

        // More than one hyphen passes, as does one hyphen together with a slash: "A - 1/2"
        // qualifies.
        boolean isHyphened = StringUtils.countMatches(title, "-") > 1;

        if (!isHyphened) {
            isHyphened = title.contains("-") && title.contains("/");
        }

        return !isExcluded && isHyphened;
    }

    @Override
    public String extractName(String tableName) {
        tableName = stripTimeInfo(tableName);
        String tNameUpper = tableName.toUpperCase(ENGLISH);
        String[] suffixMarkers = getSuffixMarkers();
        for (String suffix : suffixMarkers) {
            // Markers are compared in English-locale uppercase, so the match is case-insensitive,
            // and the cut is made at the matched position in the original name.
            if (tNameUpper.contains(suffix.toUpperCase(ENGLISH))) {
                return tableName.substring(0, tNameUpper.indexOf(suffix.toUpperCase(ENGLISH))).trim();
            }
        }
        return tableName;
    }

    @NotNull
    private String stripTimeInfo(String title) {
        // session windows: the table name follows the session clock
        if (title.startsWith("Session: ")) {
            // Everything through the first " - " is dropped, and the same is done for the "Sessão:
            // " prefix below.
            return substringAfter(title, " - ");
        }

        if (title.startsWith("Sessão: ")) {
            return substringAfter(title, " - ");
        }

        // 0h:32m: Bounty In1.50 DE   Rebuy In3.00: Stb In 0.00DE: 5xvpp - 13000 #212
        if (title.indexOf("h:") > 0 && title.indexOf(" -") > 0) {
            title = title.substring(0, title.indexOf(" -")).trim();
            int indexOfH = title.indexOf("h:");
            int indexOfM = indexOfH > 0 ? title.indexOf("m", indexOfH + 2) : -1;
            if (indexOfM >= 0) {
                title = title.substring(indexOfM + 1).trim();
            }
        } else if (title.contains("Temps") && title.contains("restant")) {
            // French countdown before the start: skip past the minutes (or hours) mark
            int beginIndex = 22;
            // The search for "m", and failing that "h", starts at index 22, and the title stays
            // unchanged when neither is found there or later.
            int indexM = title.indexOf("m", beginIndex);
            int indexH = indexM < 0 ? title.indexOf("h", beginIndex) : indexM;
            if (indexH > 0)
                title = title.substring(indexH + 1).trim();
        } else if (title.contains("ID:") && title.contains("]")) {
            // Titles carrying "ID:" and "]" keep only the text after the last "]".
            title = substringAfterLast(title, "]");
        }
        return title;
    }
}
