package com.ixmemex.evlador.loader.language;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Recognises text that starts like a hand history of a known site and guesses the language it is
 * written in, using simple heuristics on the text itself.
 */
public final class LanguageDetector {

    /** Site names a hand history may start with. */
    private static final List<String> SITE_PREFIXES = List.of(
            "PokerStars", "Full Tilt", "Sisal", "Snai", "Betfair", "888poker",
            "Winamax", "Unibet", "PartyPoker");

    /** Sites whose hand histories are taken to be Italian. */
    private static final List<String> ITALIAN_SITES = List.of("Sisal", "Snai");

    /**
     * A hand number marker followed by at least six digits.
     */
    private static final Pattern HAND_ID_PATTERN = Pattern.compile(
            "(#|n\u00b0|n\u00ba|n\\.\u00ba|n\\.|nr\\.?|\u2116)\\s*\\d{6,}",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    private static final Pattern CYRILLIC_PATTERN   = Pattern.compile("\\p{IsCyrillic}");
    private static final Pattern KANA_PATTERN       = Pattern.compile("[\\p{IsHiragana}\\p{IsKatakana}]");
    private static final Pattern HAN_PATTERN        = Pattern.compile("\\p{IsHan}");
    private static final Pattern FRENCH_PATTERN     = Pattern.compile("\\b(Main|Tournoi|Partie)\\b");
    private static final Pattern PORTUGUESE_PATTERN = Pattern.compile("(M\u00e3o|\\bTorneio\\b)");
    private static final Pattern SPANISH_PATTERN    = Pattern.compile("\\b(Mano|Torneo)\\b");
    private static final Pattern GERMAN_PATTERN     = Pattern.compile("\\b(Hand Nr|Turnier)\\b");

    private LanguageDetector() {
    }

    /**
     * Returns the site and guessed language when the text starts with a known site name followed by
     * a space and contains a hand number; otherwise empty.
     */
    public static Optional<LanguageSample> detect(String handText) {
        if (handText == null) {
            return Optional.empty();
        }
        String text = handText.replace("\uFEFF", "").trim();

        String site = matchSitePrefix(text);
        if (site != null && HAND_ID_PATTERN.matcher(text).find()) {
            // The language is guessed from the text after the site name, so the site name itself
            // never triggers a keyword.
            return Optional.of(new LanguageSample(site, guessLanguage(site, text.substring(site.length()))));
        }
        return Optional.empty();
    }

    private static String matchSitePrefix(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String site : SITE_PREFIXES) {
            // The site must be followed by a space. The match ignores case, and the first listed
            // prefix that fits wins.
            if (lower.startsWith(site.toLowerCase(Locale.ROOT) + " ")) {
                return site;
            }
        }
        return null;
    }

    private static String guessLanguage(String site, String afterSite) {
        // For Sisal and Snai the answer is always Italian, whatever the text contains.
        if (ITALIAN_SITES.contains(site)) {
            return "it";
        }

        // Scripts first.
        if (CYRILLIC_PATTERN.matcher(afterSite).find()) {
            return "ru";
        }
        if (KANA_PATTERN.matcher(afterSite).find()) {
            return "ja";
        }
        // Kana is checked before Han because Japanese text also uses Han characters. Han alone
        // means Chinese.
        if (HAN_PATTERN.matcher(afterSite).find()) {
            return "zh";
        }

        // Case-sensitive keywords.
        if (FRENCH_PATTERN.matcher(afterSite).find()) {
            return "fr";
        }
        if (PORTUGUESE_PATTERN.matcher(afterSite).find()) {
            return "pt";
        }
        if (SPANISH_PATTERN.matcher(afterSite).find()) {
            // Mano and Torneo are used in both languages. Only the "n.º" marker selects Spanish,
            // and otherwise the answer is Italian.
            return afterSite.contains("n.\u00ba") ? "es" : "it";
        }
        if (GERMAN_PATTERN.matcher(afterSite).find()) {
            return "de";
        }
        return "unknown";
    }

}
