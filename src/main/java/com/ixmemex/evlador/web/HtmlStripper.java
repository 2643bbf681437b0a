package com.ixmemex.evlador.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Converts HTML strings to plain text: structural tags
 * become newlines, other markup is dropped, and entities are decoded, so each
 * paragraph renders as its own line with nothing reaching the DOM as markup.
 */
final class HtmlStripper {

    // Line-breaking tags; matched case-insensitively.
    private static final Pattern BREAK_TAG_PATTERN = Pattern.compile("<br\\s*/?>|</?p\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    // Formatting markup that carries no line structure.
    private static final Pattern MARKUP_TAG_PATTERN = Pattern.compile("</?(html|body|b|i|u|font|center|small|big|div|span|ul|li|strong|em)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    // Any of the above, entity references included - the test for whether a
    // string needs converting at all.
    private static final Pattern ANY_MARKUP_PATTERN = Pattern.compile(BREAK_TAG_PATTERN.pattern() + "|" + MARKUP_TAG_PATTERN.pattern() + "|&(nbsp|amp|lt|gt|quot);", Pattern.CASE_INSENSITIVE);

    private HtmlStripper() {
    }

    static String toPlainText(String maybeHtml) {
        // Strings with no known tag or entity come back unchanged, null included, so plain text
        // keeps its own whitespace and line breaks.
        if (maybeHtml == null || !ANY_MARKUP_PATTERN.matcher(maybeHtml).find()) {
            return maybeHtml;
        }
        // Break tags become newlines before the other tags are removed, so paragraph structure
        // survives the stripping.
        String withBreaks = BREAK_TAG_PATTERN.matcher(maybeHtml).replaceAll("\n");
        String withoutTags = MARKUP_TAG_PATTERN.matcher(withBreaks).replaceAll("");
        // "&amp;" is decoded last so an encoded entity such as "&amp;lt;" stays literal text.
        String decoded = withoutTags
                .replace("&nbsp;", " ")
                .replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
        StringBuilder cleaned = new StringBuilder();
        // Whitespace is collapsed within each line and blank lines are dropped, so "<p></p><p> a
        // b </p>" gives "a b" with no leading newline.
        for (String line : decoded.split("\n")) {
            String collapsed = line.replaceAll("\\s+", " ").trim();
            if (!collapsed.isEmpty()) {
                cleaned.append(cleaned.length() == 0 ? "" : "\n").append(collapsed);
            }
        }
        return cleaned.toString();
    }

    /** Rewrites every string in the tree through toPlainText, in place. */
    static void stripStrings(JsonElement element) {
        if (element == null) {
            return;
        }
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (isStringPrimitive(entry.getValue())) {
                    // A replaced value is a new primitive; non-string values recurse, so nested
                    // objects and arrays are rewritten too.
                    entry.setValue(new JsonPrimitive(toPlainText(entry.getValue().getAsString())));
                } else {
                    stripStrings(entry.getValue());
                }
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (isStringPrimitive(array.get(i))) {
                    array.set(i, new JsonPrimitive(toPlainText(array.get(i).getAsString())));
                } else {
                    stripStrings(array.get(i));
                }
            }
        }
    }

    private static boolean isStringPrimitive(JsonElement element) {
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }
}
