/*
 * Places content on the system clipboard, retrying up to five times with a 75 ms pause after each
 * failure, and throws IllegalStateException with the last error's message once every attempt has
 * failed. copyText wraps a string in a StringSelection and uses the same retry path.
 */
package com.ixmemex.evlador.clipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class ClipboardUtils {

    public static void copyText(String text) {
        copyToClipboard(new StringSelection(text));
    }

    public static void copyToClipboard(Transferable contents) {
        final int MAX_ATTEMPTS = 5;
        int attempt = 0;
        Exception lastError = null;
        while (attempt < MAX_ATTEMPTS) {
            try {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
                return;
            } catch (Exception e) {
                lastError = e;
                attempt++;
                try {
                    // An interrupt during the pause is caught and ignored, so the loop goes on
                    // retrying.
                    Thread.sleep(75);
                } catch (InterruptedException ignore) {
                }
            }
        }
        throw new IllegalStateException("Clipboard still locked after " + MAX_ATTEMPTS + " attempts: " + lastError.getMessage());
    }

}
