package com.ixmemex.evlador.loader.language;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites a hand history so that player names are replaced with neutral placeholders,
 * {@code Player1}, {@code Player2}, and so on, consistently across the seat list and the action
 * lines.
 */
public final class PlayerNameAnonymizer {

    /** Longer text is truncated to this many characters. */
    public static final int MAX_LENGTH = 4_000;

    /**
     * Captures the player name from a seat-list line, for example
     * {@code Seat 1: SomePlayer ( 10 USD )}.
     */
    private static final Pattern PLAYER_NAME_PATTERN =
            Pattern.compile("^\\S+(?: \\S+)? \\d{1,2} ?: (.+?) \\(");

    private PlayerNameAnonymizer() {
    }

    /**
     * Returns an anonymised, length-capped version of the first hand in the text, or {@code null}
     * when the text is blank or contains no player names.
     */
    public static String anonymize(String handText) {
        if (handText == null || handText.isBlank()) {
            return null;
        }
        // Line endings are unified first, so the split above and the per-line matching see only
        // "\n".
        String normalised = handText.replace("\r\n", "\n").replace('\r', '\n')
                .replace("\uFEFF", "").strip();
        // Only text before the first blank line, which may hold only whitespace, counts as the
        // first hand.
        String firstHand = normalised.split("\n\\s*\n", 2)[0];

        Map<String, String> aliases = mapPlayerNames(firstHand);
        if (aliases.isEmpty()) {
            return null;
        }

        // Longest names first, so a name contained in another is not replaced inside it.
        List<String> names = new ArrayList<>(aliases.keySet());
        names.sort(Comparator.comparingInt(String::length).reversed());

        String result = firstHand;
        for (String name : names) {
            result = result.replace(name, aliases.get(name));
        }
        return truncateToLimit(result);
    }

    private static Map<String, String> mapPlayerNames(String handText) {
        Map<String, String> aliases = new LinkedHashMap<>();
        for (String line : handText.split("\n")) {
            // Lines before the first "***" line are scanned. Because of the loop's break, names
            // that appear only in later action lines are not collected.
            if (line.startsWith("***")) {
                break; // Only the seat list is examined.
            }
            Matcher matcher = PLAYER_NAME_PATTERN.matcher(line);
            if (matcher.find()) {
                String name = matcher.group(1).strip();
                if (!name.isEmpty() && !aliases.containsKey(name)) {
                    // Aliases are numbered in order of first appearance, so the first seated
                    // player becomes Player1.
                    aliases.put(name, "Player" + (aliases.size() + 1));
                }
            }
        }
        return aliases;
    }

    private static String truncateToLimit(String text) {
        if (text.length() <= MAX_LENGTH) {
            return text;
        }
        // The text is cut at the last line break at or before the limit, so no line is left
        // half-cut. A single line longer than the limit is cut at exactly MAX_LENGTH characters.
        int cut = text.lastIndexOf('\n', MAX_LENGTH);
        return text.substring(0, cut > 0 ? cut : MAX_LENGTH);
    }

}
