package com.ixmemex.evlador.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns help-style HTML into (label, value) rows and plain text.
 */
final class HtmlTableParser {

    private static final Pattern rowPattern =
            Pattern.compile("<tr>\\s*<td[^>]*>(.*?)</td>\\s*<td[^>]*>(.*?)</td>\\s*</tr>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern tagPattern =
            Pattern.compile("<[^>]+>", Pattern.DOTALL);
    private static final Pattern olPattern =
            Pattern.compile("<ol\\b[^>]*>.*?</ol>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern liPattern =
            Pattern.compile("<li\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern breakPattern =
            Pattern.compile("<br\\s*/?>|</(?:p|li|div|ol|ul|tr|td|h\\d)>", Pattern.CASE_INSENSITIVE);

    private HtmlTableParser() {
    }

    /**
     * Turns HTML table rows into {@code {label, value, strong}} objects: each
     * two-cell {@code <tr>} gives one row, marked strong when its value cell
     * contains {@code <b>}; rows with both cells empty are skipped. Text after
     * the last row (or the whole text when there are no rows) is added as a
     * label-less row.
     */
    static JsonArray toRowsJson(String html) {
        JsonArray rows = new JsonArray();
        if (html == null) {
            return rows;
        }
        Matcher matcher = rowPattern.matcher(html);
        boolean anyRow = false;
        int lastEnd = 0;
        while (matcher.find()) {
            anyRow = true;
            lastEnd = matcher.end();
            String label = toPlainText(matcher.group(1));
            String value = toPlainText(matcher.group(2));
            // A row whose cells both flatten to nothing is dropped, so spacer rows do not show as
            // blank entries.
            if (label.isEmpty() && value.isEmpty()) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("label", label);
            row.addProperty("value", value);
            // Checked on the raw value cell, before tags are stripped; only a plain "<b>" tag
            // counts, not "<b class=...>" or "<strong>".
            row.addProperty("strong", matcher.group(2).toLowerCase(Locale.ROOT).contains("<b>"));
            rows.add(row);
        }
        // When rows matched, only the text after the final row remains; text before or between
        // rows is not kept.
        String stray = toPlainText(anyRow ? html.substring(lastEnd) : html);
        if (!stray.isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("label", "");
            row.addProperty("value", stray);
            row.addProperty("strong", false);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Flattens markup to single-line text: ordered list items are numbered,
     * other list items get bullets, line and block breaks become spaces, tags
     * are dropped and basic entities decoded.
     */
    static String toPlainText(String html) {
        if (html == null) {
            return "";
        }
        // Number the items of each ordered list.
        Matcher ol = olPattern.matcher(html);
        // Each ordered list is rewritten on its own so numbering restarts at 1 per list, e.g. two
        // lists of 2 items give "1. 2." and "1. 2." rather than 1 to 4.
        StringBuilder numbered = new StringBuilder();
        while (ol.find()) {
            Matcher li = liPattern.matcher(ol.group());
            StringBuilder list = new StringBuilder();
            int n = 0;
            while (li.find()) {
                li.appendReplacement(list, " " + (++n) + ". ");
            }
            li.appendTail(list);
            // quoteReplacement keeps any "$" or "\" in the list text from being read as group
            // references.
            ol.appendReplacement(numbered, Matcher.quoteReplacement(list.toString()));
        }
        ol.appendTail(numbered);
        // Must run after the numbering pass: any <li> still left here is outside an ordered list
        // and gets a bullet.
        String text = liPattern.matcher(numbered).replaceAll(" • ");
        text = breakPattern.matcher(text).replaceAll(" ");
        text = tagPattern.matcher(text).replaceAll("");
        // "&amp;" is decoded before "&lt;" and "&gt;", so "&amp;lt;" ends up as "<". Whitespace is
        // collapsed last so the spaces from breaks and entities merge into one.
        return text.replace("&nbsp;", " ")
                .replace("&amp;", "&")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replaceAll("\\s+", " ")
                .trim();
    }
}
