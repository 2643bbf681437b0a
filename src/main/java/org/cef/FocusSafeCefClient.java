/*
 * Supplies a CefClient whose onGotFocus drops calls that arrive while an earlier one is still
 * running. create forces CefApp initialization if the app is still NEW, then puts the client into
 * CefApp's private client set by reflection.
 */
package org.cef;

import com.evlador.parser.logger.Log;

import java.lang.reflect.Field;
import java.util.Set;

import org.cef.browser.CefBrowser;

/**
 * CefClient variant that ignores nested onGotFocus callbacks.
 */
public final class FocusSafeCefClient extends CefClient {

    /**
     * True only during super.onGotFocus; the finally block resets it even when that call throws.
     */
    private boolean inOnGotFocus;

    public static final String CLIENTS_FIELD = "clients_";

    private FocusSafeCefClient() {
        super();
    }

    public static FocusSafeCefClient create(CefApp app) {
        // Create and dispose a throwaway client so the CefApp is initialized.
        if (CefApp.getState() == CefApp.CefAppState.NEW) {
            app.createClient().dispose();
        }

        FocusSafeCefClient client = new FocusSafeCefClient();
        // A failed registration is only logged, so the client is returned either way.
        register(app, client);
        return client;
    }

    @Override
    public void onGotFocus(CefBrowser browser) {
        if (this.inOnGotFocus) {
            return;
        }

        this.inOnGotFocus = true;
        try {
            super.onGotFocus(browser);
        } finally {
            this.inOnGotFocus = false;
        }
    }

    // Adds the client to CefApp's private client set, as createClient() would.
    private static void register(CefApp app, CefClient client) {
        try {
            Field field = CefApp.class.getDeclaredField(CLIENTS_FIELD);
            field.setAccessible(true);

            synchronized (app) {
                // The read and the add both happen while holding the app's monitor.
                Set<CefClient> clients = (Set<CefClient>) field.get(app);
                clients.add(client);
            }
        } catch (ReflectiveOperationException | RuntimeException ex) {
            Log.warning("FocusSafeCefClient: could not register with CefApp: " + ex);
        }
    }
}
