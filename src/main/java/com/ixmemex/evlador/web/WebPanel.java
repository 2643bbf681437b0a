package com.ixmemex.evlador.web;

import com.ixmemex.evlador.ThemeManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Hosts a web page as a Swing component. {@link #runScript(String)} sends JavaScript to the page.
 *
 * <p>No Swing component exists until {@link #getComponent} is asked for one.
 */
public final class WebPanel {

    private final String pageName;
    private final Function<String, String> messageHandler;

    private JPanel panel;
    private ElectronViews.ViewHandle view;

    /**
     * @param pageName       name of the page to show
     * @param messageHandler handles the page's Java bridge calls, receiving the message JSON and
     *                       returning the JSON reply
     */
    public WebPanel(String pageName, Function<String, String> messageHandler) {
        this.pageName = pageName;
        this.messageHandler = messageHandler;
    }

    /** The panel, created on first call. Returns {@code null} when no web runtime is available. */
    public JComponent getComponent() {
        // The panel is built once and reused on later calls. A failed attempt leaves the panel
        // null, so the next call tries again.
        if (panel != null) {
            return panel;
        }
        if (!ElectronViews.isAvailable()) {
            return null;
        }
        String url = WebResources.themedUrl(pageName, ThemeManager.getInstance().isNightViewMode());
        if (url == null) {
            return null;
        }
        view = ElectronViews.create(url, message -> {
            // Page-script errors arrive as a "pageError" message; they are logged and acknowledged
            // and never reach the message handler.
            try {
                // Messages that are not objects, or whose "type" is not a string, throw here and
                // are passed to the handler unchanged.
                JsonObject parsed = JsonParser.parseString(message).getAsJsonObject();
                if (parsed.has("type") && "pageError".equals(parsed.get("type").getAsString())) {
                    WebErrorLog.logError(pageName,
                            parsed.has("message") ? parsed.get("message").getAsString() : "",
                            parsed.has("source") ? parsed.get("source").getAsString() : "",
                            parsed.has("line") ? parsed.get("line").getAsString() : "",
                            parsed.has("stack") ? parsed.get("stack").getAsString() : "");
                    return "{\"status\":\"ok\"}";
                }
            } catch (RuntimeException ignore) {
                // Not a JSON object; let the handler deal with it as is.
            }
            return messageHandler.apply(message);
        });
        if (view == null) {
            return null;
        }
        panel = new JPanel(new BorderLayout());
        // Mount or unmount the view whenever the panel's showing state changes.
        panel.addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                // The work is deferred to a later event-queue turn, so the showing state is read
                // after the hierarchy change has settled.
                SwingUtilities.invokeLater(this::refresh);
            }
        });
        // Open already mounted if the panel starts out visible.
        refresh();
        return panel;
    }

    private void refresh() {
        // The view is only activated while the panel is showing. Mounting is updated either way,
        // so hiding the panel unmounts the view.
        if (panel.isShowing()) {
            view.activate();
        }
        WebScreenHost.updateMounting(panel, view.getComponent(), panel.isShowing());
    }

    /** Whether the hosted view has been opened. */
    public boolean isLoaded() {
        return view != null;
    }

    /**
     * Sends JavaScript to the hosted page; a no-op before {@link #getComponent} has opened a view.
     *
     * @param script JavaScript source
     */
    public void runScript(String script) {
        if (view != null) {
            // The script is queued on the Swing event thread. Calls made before the view exists
            // are dropped, not queued.
            SwingUtilities.invokeLater(() -> view.runScript(script));
        }
    }
}
