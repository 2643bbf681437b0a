/*
 * Keeps one process-wide host view in static fields. getComponent makes it when NativeChooser is
 * enabled, show tells the page which screen to display, and applyTheme pushes the night view flag.
 * The page talks back through handleRequest. On "ready" it learns which screen and theme to start
 * with. On "hosted" it reports which screen keys it can show, and isHosted then consults that set.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.ScreenHostState;
import com.ixmemex.evlador.ThemeManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.awt.BorderLayout;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The one browser view (screen-host.html) in which the Electron shell shows the screens it hosts,
 * when the shell shows the main window itself ({@link NativeChooser#isEnabled}). The host page
 * names the screens it hosts ("hosted"); every other screen keeps a card of its own.
 */
public final class ScreenHost {

    static final String PAGE = "screen-host.html";

    /**
     * A concurrent set, so isHosted can read it while a "hosted" request rewrites it.
     */
    private static final Set<String> hostedKeys = ConcurrentHashMap.newKeySet();
    private static ElectronViews.ViewHandle view;
    private static JPanel panel;

    private ScreenHost() {
    }

    /** The host's component, built on the first call; null when the shell does not host screens. */
    public static JComponent getComponent() {
        // With NativeChooser disabled nothing is built and null is returned. A failed view
        // creation leaves panel null, so a later call tries again.
        if (panel == null && NativeChooser.isEnabled()) {
            view = ElectronViews.create(WebResources.themedUrl(PAGE, ThemeManager.getInstance().isNightViewMode()),
                    (Function<String, String>) ScreenHost::handleRequest);
            if (view != null) {
                panel = new JPanel(new BorderLayout());
                view.activate();
                panel.add(view.getComponent(), BorderLayout.CENTER);
            }
        }
        return panel;
    }

    /** Whether the host shows the screen with this key. */
    public static boolean isHosted(String key) {
        // False until a view exists and the page has reported its keys.
        return view != null && hostedKeys.contains(key);
    }

    /** Makes the host show a screen; a screen already shown is left as it is until a reset. */
    public static void show(String key) {
        // Showing the key already shown sends nothing, and with no view the shown key is not
        // recorded either.
        if (view == null || key.equals(ScreenHostState.getShownKey())) {
            return;
        }
        // The key is recorded before sending, so a later "ready" request is answered with it too.
        ScreenHostState.setShownKey(key);
        JsonObject show = new JsonObject();
        show.addProperty("screen", key);
        view.sendData(show.toString());
    }

    /** Puts the host in, or out of, night view. */
    public static void applyTheme(boolean nightView) {
        if (view != null) {
            view.sendData("{\"nightView\":" + nightView + "}");
        }
    }

    private static String handleRequest(String message) {
        try {
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            String type = request.has("type") ? request.get("type").getAsString() : "";
            switch (type) {
                case "ready": {
                    JsonObject state = new JsonObject();
                    // A null shown key is written as JSON null.
                    state.addProperty("screen", ScreenHostState.getShownKey());
                    state.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
                    return state.toString();
                }
                case "hosted":
                    // Each report replaces the whole set, so keys not listed again stop counting
                    // as hosted. If "keys" is absent, the loop throws after the clear and leaves
                    // the set empty.
                    hostedKeys.clear();
                    for (JsonElement key : request.getAsJsonArray("keys")) {
                        hostedKeys.add(key.getAsString());
                    }
                    return "{\"status\":\"ok\"}";
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException e) {
            // Malformed messages and messages that are not objects are logged and answered with
            // null.
            Log.error("Bad request from the screen host: " + message, e);
            return null;
        }
    }
}
