/*
 * Hands a web address to the desktop's default browser; every overload funnels into
 * openUrl(String), which never throws, so callers need no error handling.
 */
package com.ixmemex.evlador.util;

import com.evlador.parser.logger.Log;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

/**
 * Opens web pages in the system's default browser. A failure is logged; the caller goes on.
 */
public class BrowserUtil {

    protected BrowserUtil() {
    }

    public static void openUrl(String url) {
        if (url == null) {
            Log.warning("No address to open in the browser");
            return;
        }
        try {
            // Both checks matter: getDesktop throws where the desktop is unsupported, and BROWSE
            // can be missing even where it is.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                // A malformed address fails in the URI constructor and lands in the catch below,
                // like a failed browse.
                Desktop.getDesktop().browse(new URI(url.trim()));
            } else {
                Log.warning("No browser to open " + url);
            }
        } catch (Exception e) {
            Log.error("Cannot open " + url + " in the browser", e);
        }
    }

    public static void openUrl(URL url) {
        // A null URL becomes a null string, so it takes the same warning path.
        openUrl(url == null ? null : url.toString());
    }

    public static void open(String url) {
        openUrl(url);
    }

    public static void open(URL url) {
        openUrl(url);
    }
}
