/*
 * Converts formula text between the editor's bare variable names and the engine's V_NAME_V form,
 * and helps the editor change it one token at a time. markVariables unwraps before it wraps, so it
 * can be run again on its own output. findTokenRange and appendTerm let the editor delete and
 * insert whole variable names. Throughout, a word is made of letters, digits and underscore.
 */
package com.ixmemex.evlador.customformulas;

import java.util.List;
import java.util.Locale;

/**
 * Text helpers for the formula editor. The engine sees variables wrapped as V_NAME_V; the editor
 * shows them bare.
 */
public final class FormulaTextUtils {

    private static final String PREFIX = "V_";
    private static final String SUFFIX = "_V";

    private FormulaTextUtils() {
    }

    /** Strips the V_ and _V wrapping from every variable in the text; null stays null. */
    public static String unwrapVariable(String text) {
        if (text == null) {
            return null;
        }
        // The lazy group followed by \b makes the match end at the first _V that closes a word:
        // V_VPIP_PRC_V becomes VPIP_PRC, while V_X_V_Y has no such closing _V and stays as it is.
        return text.replaceAll("\\bV_([A-Z0-9_]+?)_V\\b", "$1");
    }

    /**
     * Wraps every bare variable name of the list (given in wrapped form) found as a whole word in
     * the text. Longer names go first, so a name that contains another is not split.
     */
    public static String markVariables(String text, List<String> variableNames) {
        if (text == null) {
            return null;
        }
        // Unwrapping first keeps names that are already wrapped from being wrapped a second time.
        String result = unwrapVariable(text);
        // The longest names are tried first, so at any position a longer name that begins with a
        // shorter one wins over it.
        List<String> bareNames = variableNames.stream()
                .map(FormulaTextUtils::unwrapVariable)
                .sorted((a, b) -> b.length() - a.length())
                .toList();
        StringBuilder out = new StringBuilder();
        int i = 0;
        outer:
        while (i < result.length()) {
            // Names are tried only where a word starts, so a name inside a longer word, such as
            // XVPIP_PRC, is left alone.
            if (isWordStart(result, i)) {
                for (String name : bareNames) {
                    // Matching ignores case, but the list's spelling is what gets written out, so
                    // vpip_prc in the text becomes V_VPIP_PRC_V.
                    if (result.regionMatches(true, i, name, 0, name.length()) && isWordEnd(result, i + name.length())) {
                        out.append(PREFIX).append(name).append(SUFFIX);
                        i += name.length();
                        continue outer;
                    }
                }
            }
            out.append(result.charAt(i));
            i++;
        }
        return out.toString();
    }

    /**
     * The range to delete for a one-character removal, as {start, length}: the whole variable
     * name that the removed character belongs to, or just that character. With backward the
     * character removed is the one before the offset.
     */
    public static int[] findTokenRange(String text, int offset, boolean backward, List<String> variableNames) {
        // For example, with text a+VPIP_PRC, offset 5 and backward, charIndex is 4. That index
        // lies inside VPIP_PRC, which runs from 2 to 10, so {2, 8} is returned; a character
        // outside every name gives {charIndex, 1}.
        int charIndex = backward ? offset - 1 : offset;
        for (String wrapped : variableNames) {
            String name = unwrapVariable(wrapped);
            int from = 0;
            while (true) {
                int start = text.indexOf(name, from);
                if (start < 0) {
                    break;
                }
                int end = start + name.length();
                if (isWordStart(text, start) && isWordEnd(text, end) && charIndex >= start && charIndex < end) {
                    return new int[]{start, name.length()};
                }
                // Stepping on by one character, not past the match, still finds a whole-word
                // occurrence that comes after one embedded in a longer word.
                from = start + 1;
            }
        }
        return new int[]{charIndex, 1};
    }

    public static boolean containsIgnoreCase(String text, String query) {
        return text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    /**
     * The text to insert after {@code before}: the variable, preceded by a space when it would
     * otherwise run into the word or number before it.
     */
    public static String appendTerm(String before, String variable) {
        if (before.isEmpty()) {
            return variable;
        }
        char last = before.charAt(before.length() - 1);
        // A closing parenthesis also gets the space, so (a) followed by X gives (a) X; after an
        // operator such as + no space is added.
        return Character.isLetterOrDigit(last) || last == '_' || last == ')' ? " " + variable : variable;
    }

    private static boolean isWordStart(String text, int index) {
        return index == 0 || !isWordChar(text.charAt(index - 1));
    }

    private static boolean isWordEnd(String text, int index) {
        return index >= text.length() || !isWordChar(text.charAt(index));
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
