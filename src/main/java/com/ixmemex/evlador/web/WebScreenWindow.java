package com.ixmemex.evlador.web;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.util.AppConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A window that shows one web screen in the embedded browser.
 * <p>
 * Page errors reported by the page are logged here; every other request is passed to the
 * handler given to the constructor.
 */
public final class WebScreenWindow {

    private final String screenName;
    private final Function<String, String> urlResolver;
    private JFrame frame;
    private ElectronViews.ViewHandle host;

    /**
     * @param name        the name of the screen
     * @param urlResolver answers the page's requests
     */
    public WebScreenWindow(String name, Function<String, String> urlResolver) {
        this.screenName = name;
        this.urlResolver = urlResolver;
    }

    /**
     * Opens the window, or returns the one already open. Returns null when the browser is not
     * available or the page cannot be resolved.
     *
     * @param title  The title of the window.
     * @param width  The width of the window.
     * @param height The height of the window.
     * @return The frame of the window.
     */
    public JFrame openWindow(String title, int width, int height) {
        if (frame != null) {
            return frame;
        }
        if (!ElectronViews.isAvailable()) {
            return null;
        }
        String url = resolveUrl();
        if (url == null) {
            return null;
        }
        // Only "pageError" is handled here. Every other message, including text that is not a JSON
        // object, goes to urlResolver.
        host = ElectronViews.create(url, raw -> {
            // A page reporting its own script error.
            try {
                JsonObject msg = JsonParser.parseString(raw).getAsJsonObject();
                if (msg.has("type") && "pageError".equals(msg.get("type").getAsString())) {
                    WebErrorLog.logError(screenName,
                        msg.has("message") ? msg.get("message").getAsString() : "",
                        msg.has("source") ? msg.get("source").getAsString() : "",
                        msg.has("line") ? msg.get("line").getAsString() : "",
                        msg.has("stack") ? msg.get("stack").getAsString() : "");
                    return "{\"status\":\"ok\"}";
                }
            } catch (RuntimeException ignored) {
                // Not a JSON object: left to the handler.
            }
            return urlResolver.apply(raw);
        });
        // If no view was created, the method returns null and frame stays null, so a later call
        // tries again.
        if (host == null) {
            return null;
        }
        // The view's own frame is preferred; a plain JFrame is used when the handle has no view.
        frame = host.getView() != null ? host.getView().createFrame(title, width, height) : new JFrame(title);
        frame.getContentPane().setBackground(nightBackground(ThemeManager.getInstance().isNightViewMode()));
        // Windows are added to the set only once they have a frame, and each one only once because
        // a repeat call returns early above.
        openWindows.add(this);
        WindowHelper.setWindowIcons(frame);
        WindowHelper.bindEscapeKey(frame);
        frame.getContentPane().setLayout(new BorderLayout());
        // The view is activated before its component is added to the frame.
        host.activate();
        frame.getContentPane().add(host.getComponent(), BorderLayout.CENTER);
        // The minimum size equals the initial size, so the window cannot be made smaller than it
        // opened.
        frame.setMinimumSize(new Dimension(width, height));
        frame.setSize(width, height);
        return frame;
    }

    // The windows opened so far, for night view changes. A weak set, so a closed window can be
    // collected.
    private static final Set<WebScreenWindow> openWindows =
        Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Puts every open window in, or out of, night view.
     */
    public static void setNightViewAll(boolean nightView) {
        JsonObject payload = new JsonObject();
        payload.addProperty("nightView", nightView);
        // The loop runs over a copy, because weak entries can vanish while the set is being
        // iterated.
        for (WebScreenWindow w : new ArrayList<>(openWindows)) {
            if (w.frame != null) {
                w.frame.getContentPane().setBackground(nightBackground(nightView));
            }
            // A window whose host is null gets only the background change; pushMessage does
            // nothing for it.
            w.pushMessage(payload.toString());
        }
    }

    private static Color nightBackground(boolean nightView) {
        return nightView ? AppConstants.NIGHT_BACKGROUND : UIManager.getColor("Panel.background");
    }

    /**
     * Sends a JSON message to the hosted page on the EDT.
     */
    public void pushMessage(String jsonMessage) {
        if (host != null) {
            // Sends are queued on the EDT, so this may be called from any thread.
            SwingUtilities.invokeLater(() -> host.sendData(jsonMessage));
        }
    }

    /**
     * The frame of this window, or null until {@link #openWindow} has built one.
     */
    public JFrame getFrame() {
        return frame;
    }

    /**
     * The browser view's window id, or -1 when there is no view.
     */
    int getWindowId() {
        return host != null && host.getView() != null ? host.getView().getViewId() : -1;
    }

    /**
     * Resolves the URL of the page for the current theme.
     */
    private String resolveUrl() {
        return WebResources.themedUrl(screenName, ThemeManager.getInstance().isNightViewMode());
    }
}
