package com.ixmemex.evlador.web;

import com.ixmemex.evlador.cards.ThemeStyles;
import com.ixmemex.evlador.util.Icons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/*
 * Url constants, the synthetic origin check, and the bundled asset loader.
 */
final class WebResources {

    /** The synthetic origin host the bundled screens are served from. */
    static final String HOST = "pcp.invalid";

    /** Root of the synthetic origin ({@link #HOST} served over https). */
    static final String BASE_URL = "https://" + HOST;

    /**
     * The bundled content types served. Anything outside this list falls back
     * to {@code application/octet-stream}.
     */
    private static final Map<String, String> MIME_TYPES = Map.of(
            "html", "text/html",
            "js", "text/javascript",
            "css", "text/css",
            "json", "application/json",
            "svg", "image/svg+xml",
            "png", "image/png",
            "woff2", "font/woff2",
            "woff", "font/woff",
            "ico", "image/x-icon",
            "txt", "text/plain");

    private WebResources() {
    }

    /**
     * Builds the synthetic origin URL for a bundled resource path.
     *
     * @param path the resource path, for example {@code "settings.html"}
     * @return the absolute {@code https://pcp.invalid/} URL
     */
    static String url(String path) {
        return BASE_URL + "/" + path;
    }

    /**
     * Builds the synthetic origin URL for a bundled resource path carrying a
     * theme mode in its query string.
     *
     * @param path the resource path, for example {@code "filter.html"}
     * @param nightViewMode whether the app is in night view
     * @return the absolute {@code https://pcp.invalid/} URL with a
     * {@code ?theme=} query
     */
    static String themedUrl(String path, boolean nightViewMode) {
        return url(path) + "?theme=" + (nightViewMode ? "night" : "day");
    }

    /**
     * Decides whether a URL stays inside the synthetic origin.
     *
     * @param url the request URL, or {@code null}
     * @return {@code true} when the URL is an {@code https://pcp.invalid/} URL
     */
    static boolean isPcpUrl(String url) {
        // The origin check ignores case. It requires the slash after the host, so a host that only
        // starts with "pcp.invalid", such as pcp.invalid.example, does not pass.
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("https://" + HOST + "/");
    }

    /** The file-name shape the asset loader will serve; rejects traversal. */
    private static final Pattern ASSET_NAME_PATTERN = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]*");

    /**
     * Accepts only plain file names; traversal and separators are rejected.
     *
     * @param name the requested file name
     * @return the name to load when acceptable, otherwise {@code null}
     */
    static String sanitizeAssetName(String name) {
        if (name == null || !ASSET_NAME_PATTERN.matcher(name).matches()) {
            return null;
        }
        // The brand stylesheet is mapped to the real theme file name before it is loaded.
        // loadAsset still checks the requested name to decide whether to append the theme styles.
        if (WebThemes.BRAND_THEME_FILE.equals(name)) {
            // The brand stylesheet is served from the default theme's file.
            return WebThemes.defaultTheme();
        }
        return name;
    }

    /** The generic brand-logo file name, served from one of the bundled app icons. */
    static final String LOGO_FILE = "brand-logo.png";

    /** The bundled app-icon PNGs, tried in order. */
    private static final String[] LOGO_ICON_PATHS = {
            "icons/icon_32x32@2x.png", "icons/icon_128x128.png", "icons/128.png"
    };

    /**
     * Reads the generic logo for {@link #LOGO_FILE}: the first app icon
     * present, or {@code null} when none is found.
     *
     * @return the logo PNG bytes, or {@code null} when no logo is found
     * @throws IOException if reading a present file fails
     */
    private static byte[] readLogoBytes() throws IOException {
        for (String iconPath : LOGO_ICON_PATHS) {
            // Each icon is tried in array order, and the first one that exists as a regular file
            // wins.
            File iconFile = Icons.getFile(iconPath);
            if (iconFile.isFile()) {
                return Files.readAllBytes(iconFile.toPath());
            }
        }
        return null;
    }

    /**
     * Reads a bundled asset's bytes, or {@code null} when there is no such
     * asset.
     *
     * @param name the file name from a synthetic origin URL
     * @return the raw asset bytes, or {@code null} when the asset is absent
     * @throws IOException if an asset stream fails to read
     */
    static byte[] loadAsset(String name) throws IOException {
        // The logo is checked before sanitizing because it comes from the app icons, not from the
        // asset folder.
        if (LOGO_FILE.equals(name)) {
            return readLogoBytes();
        }
        String safeName = sanitizeAssetName(name);
        if (safeName == null) {
            return null;
        }
        try (InputStream stream = WebScreenHost.class.getResourceAsStream(
                "/com/ixmemex/evlador/web/assets/" + safeName)) {
            if (stream == null) {
                return null;
            }
            byte[] bytes = stream.readAllBytes();
            // This compares the requested name, not safeName, because safeName has already become
            // the theme file name.
            if (WebThemes.BRAND_THEME_FILE.equals(name)) {
                // Append the generated theme styles after the bundled stylesheet.
                String styles = new String(bytes, StandardCharsets.UTF_8)
                        + ThemeStyles.currentCss();
                return styles.getBytes(StandardCharsets.UTF_8);
            }
            return bytes;
        }
    }

    /**
     * Marks a bundled HTML page requested with a {@code theme=night} query by
     * giving its plain {@code <body>} tag the {@code night} class.
     *
     * @param bytes the asset read by {@link #loadAsset(String)}
     * @param name the requested file name
     * @param query the request query string, or {@code null}
     * @return the night-marked page, or the input when nothing applies
     */
    static byte[] applyNightTheme(byte[] bytes, String name, String query) {
        // Only HTML pages with a whole-word theme=night parameter are changed. A value such as
        // theme=nightly does not match.
        if (bytes == null || !name.endsWith(".html") || query == null
                || !query.matches(".*[?&]theme=night\\b.*")) {
            return bytes;
        }
        String html = new String(bytes, StandardCharsets.UTF_8);
        // Only the first plain <body> tag with no attributes is rewritten. A body tag that already
        // has attributes is left alone.
        int bodyTag = html.indexOf("<body>");
        if (bodyTag < 0) {
            return bytes;
        }
        html = html.substring(0, bodyTag) + "<body class=\"night\">"
                + html.substring(bodyTag + "<body>".length());
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Resolves the content type from the file name's extension. Unknown
     * extensions fall back to {@code application/octet-stream}.
     *
     * @param file the file name or URL path to resolve
     * @return the MIME type, never {@code null}
     */
    static String mimeType(String file) {
        int dot = file.lastIndexOf('.');
        // A name with no dot has an empty extension, and so does one ending in a dot. Both fall
        // back to octet-stream.
        String extension = dot < 0 ? "" : file.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MIME_TYPES.getOrDefault(extension, "application/octet-stream");
    }

    /**
     * Recovers the file name from a URL. Query and fragment are stripped by
     * the URI parse.
     *
     * @param urlString the URL
     * @return the final path segment, empty when the URL has no file part or
     * cannot be parsed
     */
    static String fileNameFromUrl(String urlString) {
        try {
            String path = URI.create(urlString).getPath();
            // Everything after the last slash is returned, so a path ending in a slash gives an
            // empty name.
            return path == null || path.isEmpty() ? "" : path.substring(path.lastIndexOf('/') + 1);
        } catch (IllegalArgumentException malformed) {
            return "";
        }
    }
}
