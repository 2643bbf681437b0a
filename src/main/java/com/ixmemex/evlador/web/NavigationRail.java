/*
 * Builds the rail's browser view through ElectronViews and keeps the page in step with the main
 * window through a Host. Data flows both ways. The page sends JSON requests, which handleRequest
 * answers or hands to the Host on the Swing event thread. The window pushes JSON to the page with
 * refresh or refreshState. Nothing is sent until getComponent has made the view. The "ready" reply
 * and refresh both build the same payload from the Host's screens, selection, night view flag,
 * state and campaign.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.campaigns.Campaign;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collection;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The navigation rail: the web page (shell-rail.html) that lists the main window's screens in place
 * of the sidebar, with the window's state below them (a problem to fix, hand loading,
 * registration, the SharkScope banner). The page asks for the list with "ready", opens a screen
 * with "select" and runs a window action with "action".
 */
public final class NavigationRail {

    /**
     * The page's file name, which WebResources.themedUrl resolves together with the night view
     * flag current when the view is made.
     */
    static final String PAGE = "shell-rail.html";

    /**
     * Source of everything the rail shows and target of every request it passes on; it is set once
     * in the constructor.
     */
    private final Host host;
    /**
     * Set by getComponent; while it is null, send drops every update.
     */
    private ElectronViews.ViewHandle view;
    private JPanel panel;

    public NavigationRail(Host host) {
        this.host = host;
    }

    /** The rail's component, built on the first call; null when no browser view can be had. */
    public JComponent getComponent() {
        // A built panel is reused, so the view is made at most once. When creation failed, panel
        // stays null and the next call tries again.
        if (panel != null) {
            return panel;
        }
        // The cast sets the method reference's target type to a Function from request text to
        // reply text.
        view = ElectronViews.create(WebResources.themedUrl(PAGE, ThemeManager.getInstance().isNightViewMode()),
                (java.util.function.Function<String, String>) this::handleRequest);
        if (view == null) {
            return null;
        }
        panel = new JPanel(new BorderLayout());
        view.activate();
        panel.add(view.getComponent(), BorderLayout.CENTER);
        return panel;
    }

    /** Sends the page the screens, the selection and the window state again. */
    public void refresh() {
        // Pushes, without a request, the same payload the page gets in reply to "ready".
        send(railJson());
    }

    /** Sends the page the window state again. */
    public void refreshState() {
        // The payload has only a "state" key; screens, selection, night view and campaign are left
        // out.
        JsonObject state = new JsonObject();
        state.add("state", stateJson(host.buildState()));
        send(state);
    }

    private void send(JsonObject json) {
        if (view != null) {
            // The JSON is built on the caller's thread and sent later on the Swing event thread.
            // The null check runs first, so an update made before getComponent is dropped rather
            // than queued.
            SwingUtilities.invokeLater(() -> view.sendData(json.toString()));
        }
    }

    private String handleRequest(String message) {
        try {
            // Malformed JSON, a message that is not an object, or an absent "key" or "id" throws a
            // RuntimeException, which the catch logs and answers with null.
            JsonObject request = JsonParser.parseString(message).getAsJsonObject();
            // A message without "type" becomes the empty string and falls through to the "unknown"
            // reply.
            String type = request.has("type") ? request.get("type").getAsString() : "";
            switch (type) {
                case "ready":
                    // Answered at once with the full rail, built on the thread that delivered the
                    // request.
                    return railJson().toString();
                case "select": {
                    String key = request.get("key").getAsString();
                    // The change is queued on the Swing event thread, and "ok" is returned before
                    // it has happened.
                    SwingUtilities.invokeLater(() -> host.selectScreen(key));
                    return "{\"status\":\"ok\"}";
                }
                case "action": {
                    String id = request.get("id").getAsString();
                    SwingUtilities.invokeLater(() -> host.performAction(id));
                    return "{\"status\":\"ok\"}";
                }
                case "refresh":
                    // The selected screen's reload is queued on the event thread like the other
                    // window calls.
                    SwingUtilities.invokeLater(host::refreshSelected);
                    return "{\"status\":\"ok\"}";
                default:
                    return "{\"status\":\"unknown\"}";
            }
        } catch (RuntimeException e) {
            Log.error("Bad request from the navigation rail: " + message, e);
            return null;
        }
    }

    /** Everything the rail shows. */
    private JsonObject railJson() {
        // Screens are listed in the iteration order of the Host's key collection, each with its
        // title and locked flag.
        JsonObject rail = new JsonObject();
        JsonArray screens = new JsonArray();
        for (String key : host.getScreenKeys()) {
            JsonObject screen = new JsonObject();
            screen.addProperty("key", key);
            screen.addProperty("title", host.getScreenTitle(key));
            screen.addProperty("locked", host.isLocked(key));
            screens.add(screen);
        }
        rail.add("screens", screens);
        // Gson's addProperty writes a null selection as JSON null.
        rail.addProperty("selected", host.getSelectedKey());
        rail.addProperty("nightView", ThemeManager.getInstance().isNightViewMode());
        rail.add("state", stateJson(host.buildState()));
        // With no campaign, the "campaign" key is left out entirely rather than set to null.
        Campaign campaign = host.getCampaign();
        if (campaign != null) {
            JsonObject banner = new JsonObject();
            banner.addProperty("title", campaign.getTitle());
            banner.addProperty("text", campaign.getText());
            banner.addProperty("ctaLabel", campaign.getCtaLabel());
            banner.addProperty("ctaUrl", campaign.getCtaUrl());
            rail.add("campaign", banner);
        }
        return rail;
    }

    private static JsonObject stateJson(State state) {
        JsonObject json = new JsonObject();
        // Each part of State becomes a nested object only when it is non-null, and an absent part
        // leaves no key, so an empty State gives {}.
        if (state.howToFix() != null) {
            JsonObject howToFix = new JsonObject();
            howToFix.addProperty("problem", state.howToFix().problem());
            howToFix.addProperty("label", state.howToFix().label());
            json.add("howToFix", howToFix);
        }
        if (state.handLoading() != null) {
            JsonObject loading = new JsonObject();
            loading.addProperty("label", state.handLoading().label());
            loading.addProperty("source", state.handLoading().source());
            loading.addProperty("current", state.handLoading().current());
            // current and total are copied as given; no ratio is worked out here.
            loading.addProperty("total", state.handLoading().total());
            json.add("handLoading", loading);
        }
        if (state.registration() != null) {
            JsonObject registration = new JsonObject();
            registration.addProperty("message", state.registration().message());
            registration.addProperty("boughtLabel", state.registration().boughtLabel());
            registration.addProperty("registerLabel", state.registration().registerLabel());
            registration.addProperty("buyLabel", state.registration().buyLabel());
            json.add("registration", registration);
        }
        if (state.sharkScope() != null) {
            JsonObject banner = new JsonObject();
            banner.addProperty("label", state.sharkScope().label());
            banner.addProperty("text", state.sharkScope().text());
            banner.addProperty("upgradeLabel", state.sharkScope().upgradeLabel());
            // Colours go to the page as CSS hex strings, and a null colour becomes JSON null.
            banner.addProperty("foreground", cssColour(state.sharkScope().foreground()));
            banner.addProperty("background", cssColour(state.sharkScope().background()));
            json.add("sharkScope", banner);
        }
        return json;
    }

    private static String cssColour(Color colour) {
        // Masking drops the alpha byte, and %06x zero-pads to six digits. For example, new
        // Color(255, 128, 0) has getRGB 0xFFFF8000, which masks to 0xFF8000 and gives "#ff8000";
        // new Color(0, 0, 16) gives "#000010". Locale.ROOT keeps the digits ASCII whatever the
        // default locale.
        return colour == null ? null : String.format(Locale.ROOT, "#%06x", colour.getRGB() & 0xFFFFFF);
    }

    /** What the rail shows and does, from the main window. */
    public interface Host extends WebShell.Navigator {

        /**
         * Only displayed in the rail: handleRequest passes "select" requests to selectScreen
         * without consulting it.
         */
        boolean isLocked(String key);

        /** The campaign shown in the rail's ad space, or null. */
        Campaign getCampaign();

        /**
         * Each key is written to the page and passed unchanged to getScreenTitle and isLocked.
         */
        Collection<String> getScreenKeys();

        String getScreenTitle(String key);

        /** The selected screen's key, or null. */
        String getSelectedKey();

        /**
         * Called on the Swing event thread with the key from a "select" request, and also through
         * the show default below.
         */
        void selectScreen(String key);

        /**
         * Called on the Swing event thread for the page's "refresh" request.
         */
        void refreshSelected();

        /** Runs a window action: "nightView", "preferences", "register" and so on. */
        void performAction(String id);

        /**
         * Called afresh for every refresh, refreshState and "ready"; the rail keeps no copy of the
         * result.
         */
        State buildState();

        /**
         * These three defaults let a Host serve as a WebShell.Navigator: ids map to screen keys,
         * labels to titles, and show to selectScreen.
         */
        @Override
        default Collection<String> screenIds() {
            return getScreenKeys();
        }

        @Override
        default String labelOf(String id) {
            return getScreenTitle(id);
        }

        @Override
        default void show(String id) {
            selectScreen(id);
        }
    }

    /** The window state the rail shows; each part is null when it has nothing to show. */
    public record State(HowToFix howToFix, HandLoading handLoading, Registration registration,
                        SharkScopeBanner sharkScope) {
    }

    /** The current problem and the label of the action that fixes it. */
    public record HowToFix(String problem, String label) {
    }

    /** Hand loading progress: what is loaded from where, and how far it is. */
    public record HandLoading(String label, String source, int current, int total) {
    }

    /** The registration message and the labels of its buttons. */
    public record Registration(String message, String boughtLabel, String registerLabel, String buyLabel) {
    }

    /** The SharkScope banner: its label, text, upgrade button label and colours. */
    public record SharkScopeBanner(String label, String text, String upgradeLabel, Color foreground,
                                   Color background) {
    }
}
