/*
 * Parses a JSON response envelope and returns normally when "@success" reports true. On failure it
 * reads the error id and text, may queue a warning dialog, and throws a SharkScopeException
 * subtype chosen by the code. Two per-instance counters cap how often each dialog is shown.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.gui.DialogUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import static com.ixmemex.evlador.sharkscope.SharkScopeException.ERROR_CODE_101001;
import static com.ixmemex.evlador.sharkscope.SharkScopeException.ERROR_CODE_101002;
import static com.ixmemex.evlador.sharkscope.SharkScopeException.ERROR_CODE_101021;
import static com.ixmemex.evlador.sharkscope.SharkScopeException.ERROR_CODE_102004;
import static com.ixmemex.evlador.sharkscope.SharkScopeException.ERROR_CODE_200004;
import static com.ixmemex.evlador.translations.Messages2.getMessage;

public class SharkScopeResponseHandler {

    private final AtomicInteger loggedOutRetries = new AtomicInteger();
    private final AtomicInteger quotaRetries = new AtomicInteger();

    void parseResponse(String jsonString) {
        JsonObject json = JsonParser.parseString(jsonString)
                .getAsJsonObject()
                .get("Response")
                .getAsJsonObject();
        // Success means the "@success" string ends with "true". A missing "Response" or "@success"
        // key throws NullPointerException, because get returns null.
        boolean success = json.get("@success").getAsString().endsWith("true");

        if (!success) {
            JsonObject error = json.get("ErrorResponse").getAsJsonObject().get("Error").getAsJsonObject();
            String message = error.get("$").getAsString();
            int code = error.get("@id").getAsInt();

            // getAndIncrement lets only the first three occurrences show the dialog, and the
            // counter keeps climbing after that. The dialog is queued on the event thread, while
            // the exception is still thrown right away on the caller's thread.
            if (code == ERROR_CODE_101021 && loggedOutRetries.getAndIncrement() < 3) {
                SwingUtilities.invokeLater(() ->
                        DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(), getMessage("signin.facebook.signing.error.loggedout"), "", getMessage("button.ok")));
            }

            // Specific codes throw their own subtypes first. Any code not matched here falls
            // through to the generic exception at the end.
            if (code == ERROR_CODE_101002) {
                throw new InvalidCredentialsException(code, message);
            }

            if (code == ERROR_CODE_101001) {
                throw new SharkScopeApiException(code, message);
            }
            if (code == ERROR_CODE_101021) {
                throw new ExpiredSessionException(code, message);
            }
            if (code == ERROR_CODE_200004) {
                throw new SharkScopeServerException(code, message);
            }

            // The subscription dialog is shown only for the first two occurrences; this code then
            // still ends in the generic exception.
            if (code == ERROR_CODE_102004 && quotaRetries.getAndIncrement() < 2) {
                SwingUtilities.invokeLater(() ->
                        DialogUtils.showWarningDialog(Launcher.getInstance().getMainFrame(), getMessage("sharkscope.code.op.only.for.subscr"), "", getMessage("button.ok")));
            }

            throw new SharkScopeException(code, message);
        }
    }
}
