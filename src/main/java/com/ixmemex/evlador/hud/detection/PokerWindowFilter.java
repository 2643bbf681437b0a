package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.OsWindow;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Heuristic filter that decides whether an {@link OsWindow} looks like a
 * poker table window -- without needing to match a specific poker room.
 *
 * A window is accepted only if BOTH criteria match:
 * 1. The title matches a poker game ("Hold'em", "Omaha", "Stud", ...) in
 *    combination with betting stakes or a tournament name.
 * 2. The geometry looks like a poker table (sufficient size and
 *    table-like aspect ratio), which dismisses small notifications
 *    and utility windows.
 */
public final class PokerWindowFilter {

    // Stakes like "$0.25/$0.50", also with currency suffix or comma as decimal separator
    private static final Pattern AMOUNT_PATTERN =
            Pattern.compile("[\\$€£]?\\s*\\d+[.,]\\d{1,3}\\s*[\\$€£]?\\s*/\\s*[\\$€£]?\\s*\\d+[.,]\\d{1,3}");

    // Tournament titles like "... Tournament 702637 - ..."
    private static final Pattern TOURNAMENT_PATTERN =
            Pattern.compile("(?i)\\btournament\\s+\\d{2,}\\b.*-");

    // Game names in the variants typically shown in poker client windows
    private static final Pattern GAME_PATTERN =
            Pattern.compile("(?i)\\b(no\\s*limit\\s*hold'?em|no\\s*limit\\s*hold|hold'?em\\s*no\\s*limit"
                    + "|pot\\s*limit\\s*omaha|pot\\s*limit\\s*hold"
                    + "|fixed\\s*limit\\s*hold|hold'?em|omaha|razz|stud|badugi|\\bnl\\b|\\bpl\\b|\\bfl\\b)");

    // Plausible table window geometry
    private static final double MIN_ASPECT = 1.0;
    /**
     * Aspect is width divided by height; e.g. 800x600 gives 1.33 and passes, while a 1000x500
     * window gives 2.0 and fails.
     */
    private static final double MAX_ASPECT = 1.7;
    private static final int MIN_WIDTH = 400;
    private static final int MIN_HEIGHT = 250;

    private PokerWindowFilter() {
    }

    /**
     * Poker words in the supported client languages. Matching is case and
     * accent agnostic.
     */
    private static final String[] POKER_KEYWORDS = {
            // English game terms
            "poker", "poquer", "cardroom", "holdem", "omaha",
            "casino",
            // Russian (covers "Покер" / "ПОКЕР")
            "покер",
            // Chinese (simplified, traditional)
            "扑克", "撲克",
            // Japanese
            "ポーカー",
            // Korean
            "포커",
            // Greek
            "πόκερ",
            // Thai
            "โป๊กเกอร์",
            // Hindi
            "पोकर"
    };

    /**
     * Upper bound on a plausible poker-client title length. Anything longer
     * is treated as body text rather than a window-frame label.
     */
    private static final int MAX_TITLE_LENGTH = 80;

    /**
     * Upper bound on the number of whitespace-separated words in a plausible
     * poker-client window title. Body text that happens to contain a poker
     * word has many more words.
     */
    private static final int MAX_WORDS = 8;

    /**
     * Whether a window title looks like a real poker-client window caption,
     * as opposed to arbitrary text such as an article or search-result title
     * mentioning poker.
     *
     * Titles that are too long or have too many words are rejected; the rest
     * must contain a poker keyword.
     */
    public static boolean isPokerTitleText(final String text) {
        // The length limit is checked first so long body text is rejected without any splitting or
        // normalising.
        if (text == null || text.isBlank() || text.length() > MAX_TITLE_LENGTH) {
            return false;
        }
        // Trimming first stops leading whitespace from producing an empty first element.
        if (text.trim().split("\\s+").length > MAX_WORDS) {
            return false;
        }
        return containsPokerKeyword(text);
    }

    /**
     * True when the text contains a poker word in any supported client
     * language (see {@link #POKER_KEYWORDS}). Matching ignores case and
     * diacritics.
     */
    public static boolean containsPokerKeyword(final String text) {
        if (text == null || text.isBlank()) {
            return false;
        }
        // Two normalisations are used: one keeps non-Latin letters for the native-script keywords,
        // the other strips accents so "póquer" matches "poquer".
        final String normalized = normalizeKeepLetters(text);
        final String ascii = compactAscii(text);
        for (final String keyword : normalizedKeywords) {
            if (normalized.contains(keyword)) {
                return true;
            }
        }
        // Non-Latin keywords become empty under compactAscii and were dropped in buildKeywords, so
        // only Latin ones take part here.
        for (final String keyword : compactKeywords) {
            if (ascii.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keywords are normalised the same way as the text, so comparisons work on equal forms.
     */
    private static final List<String> normalizedKeywords = buildKeywords(true);

    private static final List<String> compactKeywords = buildKeywords(false);

    private static List<String> buildKeywords(final boolean keepShapedLetters) {
        final List<String> keywords = new ArrayList<>();
        for (final String keyword : POKER_KEYWORDS) {
            final String value = keepShapedLetters ? normalizeKeepLetters(keyword) : compactAscii(keyword);
            // Empty keywords are dropped because every string contains the empty string, which
            // would match any text.
            if (!value.isEmpty()) {
                keywords.add(value);
            }
        }
        return keywords;
    }

    private static String normalizeKeepLetters(final String text) {
        return stripNonLetters(Normalizer.normalize(text, Normalizer.Form.NFC)
                .toLowerCase(Locale.ROOT));
    }

    private static String compactAscii(final String text) {
        // NFD splits accented letters into base plus mark, so removing \p{M} keeps the base
        // letter.
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ENGLISH)
                .replaceAll("[^a-z0-9]", "");
    }

    private static String stripNonLetters(final String text) {
        final StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            final int type = Character.getType(c);
            // Combining marks are kept because scripts such as Thai and Hindi need them to spell
            // the keyword.
            if (Character.isLetterOrDigit(c) || type == Character.NON_SPACING_MARK
                    || type == Character.COMBINING_SPACING_MARK || type == Character.ENCLOSING_MARK) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Tells whether the window looks like a poker table window: plausible
     * table geometry plus a stakes/tournament/game specification in the title.
     *
     * @param window the enumerated OS window
     * @return true if a HUD overlay should be placed over it
     */
    public static boolean isPokerWindow(final OsWindow window) {
        if (window == null) {
            return false;
        }

        final String title = window.getTitle();
        if (title == null || title.isBlank()) {
            return false;
        }

        // Geometry is checked before the regexes as the cheaper test.
        if (!hasTableSize(window)) {
            return false;
        }

        return matchesGameText(title);
    }

    static boolean matchesGameText(final String title) {
        if (!GAME_PATTERN.matcher(title).find()) {
            return false;
        }
        // A game name alone is not enough; stakes or a tournament number must also appear, e.g.
        // "NL Hold'em $0.25/$0.50" passes.
        return AMOUNT_PATTERN.matcher(title).find() || TOURNAMENT_PATTERN.matcher(title).find();
    }

    private static boolean hasTableSize(final OsWindow window) {
        final int width = window.getBounds().width;
        final int height = window.getBounds().height;
        if (width < MIN_WIDTH || height < MIN_HEIGHT) {
            return false;
        }
        // The minimum sizes guarantee a positive height, so the division never divides by zero.
        final double aspect = (double) width / (double) height;
        return aspect >= MIN_ASPECT && aspect <= MAX_ASPECT;
    }
}
