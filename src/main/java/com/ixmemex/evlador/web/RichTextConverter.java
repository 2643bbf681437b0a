package com.ixmemex.evlador.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts limited HTML - {@code <b>...</b>} and {@code <a href="...">...</a>} - into a
 * structured rich-text JSON array of text runs.
 */
final class RichTextConverter {

    /**
     * Alternatives are tried in order, so an opening link or bold tag wins over the catch-all tag
     * branch and any other tag is consumed whole; text between tags is one token.
     */
    private static final Pattern LINK_TOKEN_PATTERN =
            Pattern.compile("<a\\s+href=\"([^\"]*)\"\\s*>|</a>|<b>|</b>|<[^>]*>|[^<]+");

    private RichTextConverter() {
    }

    static JsonArray toRichText(String html) {
        JsonArray runs = new JsonArray();
        if (html == null) {
            return runs;
        }
        boolean bold = false;
        String linkHref = null;
        Matcher tokenMatcher = LINK_TOKEN_PATTERN.matcher(html);
        while (tokenMatcher.find()) {
            String token = tokenMatcher.group();
            // Group 1 is set only for an opening link tag; an empty href still counts as a link
            // and clears no earlier state.
            if (tokenMatcher.group(1) != null) {
                linkHref = tokenMatcher.group(1);
            } else if (token.equals("</a>")) {
                linkHref = null;
            } else if (token.equals("<b>")) {
                bold = true;
            } else if (token.equals("</b>")) {
                bold = false;
            } else if (!token.startsWith("<")) {
                JsonObject run = new JsonObject();
                run.addProperty("text", unescapeHtml(token));
                if (bold) {
                    run.addProperty("bold", true);
                }
                // Runs inside a link with any other href keep their text but carry neither action
                // nor link.
                if ("copilot:signup".equals(linkHref)) {
                    run.addProperty("action", "signup");
                } else if ("copilot:connect".equals(linkHref)) {
                    run.addProperty("action", "sharkScopeSettings");
                } else if (linkHref != null && isSharkScopeUrl(linkHref)) {
                    run.addProperty("link", linkHref);
                }
                runs.add(run);
            }
            // any other tag is dropped
        }
        return runs;
    }

    // Only SharkScope URLs are passed on as links.
    static boolean isSharkScopeUrl(String url) {
        // The whole URL must match: https only, an optional two-letter or www host prefix, so a
        // lookalike host with a sharkscope.com suffix is rejected.
        return url.matches("https://([a-z]{2}\\.|www\\.)?sharkscope\\.com(/.*)?");
    }

    /** The color as a CSS {@code rgb(r,g,b)} string, or an empty string for null. */
    static String toCssRgb(Color color) {
        if (color == null) {
            return "";
        }
        return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
    }

    /**
     * "&amp;" is replaced last so "&amp;lt;" becomes the literal "&lt;" rather than "<".
     */
    private static String unescapeHtml(String text) {
        return text
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&nbsp;", "\u00a0")
                .replace("&amp;", "&");
    }
}
