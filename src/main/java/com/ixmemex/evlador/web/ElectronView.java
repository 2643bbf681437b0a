package com.ixmemex.evlador.web;

import com.ixmemex.evlador.web.ElectronViews.ViewHandle;
import com.google.gson.JsonObject;
import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.util.function.BiFunction;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The Swing-side half of one native web view. The work happens in the
 * Electron process, so this class holds no Chromium of its own; it owns
 * the window and forwards the calls that matter. Created through
 * {@link ElectronViews}.
 */
final class ElectronView implements PageView {

    /**
     * The view is wrapped in a handle so callers reach only the PageView operations and runScript.
     */
    static ViewHandle open(String resourceUrl,
                           BiFunction<String, String, String> onMessage) {
        return new ViewHandle(new ElectronView(resourceUrl, onMessage));
    }

    private final int viewId;
    /** Answers the page's queries with the channel and payload */
    private final BiFunction<String, String, String> handler;
    private final JPanel panel = new JPanel();
    private volatile ViewFrame frame;

    private ElectronView(String resourceUrl,
                         BiFunction<String, String, String> onMessage) {
        // The id comes from NativeChooser and tags every message for this view.
        viewId = NativeChooser.nextViewId();
        this.handler = onMessage;
        // Registration happens before "open" is sent, so a query arriving right away finds this
        // view.
        NativeChooser.register(this);
        JsonObject open = NativeChooser.message("open");
        open.addProperty("view", viewId);
        open.addProperty("url", resourceUrl);
        open.addProperty("role", roleOf(resourceUrl));
        NativeChooser.send(open);
    }

    /** The page's role from its file name: rail, host or window */
    static String roleOf(String resourceUrl) {
        final String file = WebResources.fileNameFromUrl(resourceUrl);
        // Any other file name, null included, gets the window role.
        if ("shell-rail.html".equals(file)) return "rail";
        if ("screen-host.html".equals(file)) return "host";
        return "window";
    }

    int getViewId() {
        return viewId;
    }

    /** Passes a page query to the handler; null when the handler fails */
    String query(String channel, String payload) {
        try {
            // A failing handler must not break the message channel, so its exception is logged and
            // null is returned.
            return handler.apply(channel, payload);
        } catch (RuntimeException e) {
            Log.error("Electron page query failed: " + payload, e);
            return null;
        }
    }

    /**
     * The frame the owning screen treats as its window: setVisible decides
     * whether the Electron window is on screen, toFront raises it.
     */
    JFrame createFrame(String title, int width, int height) {
        // Each call replaces the frame that forceHide and its messages refer to.
        this.frame = new ViewFrame(title, width, height);
        return frame;
    }

    /**
     * Marks the frame hidden and sends it a window-closing event on the
     * event dispatch thread.
     */
    void forceHide() {
        // The frame is read once, so a concurrent createFrame cannot switch it between the check
        // and the use.
        ViewFrame current = frame;
        if (current != null) {
            SwingUtilities.invokeLater(() -> {
                // The flag is cleared before the closing event, so listeners see the window as
                // hidden.
                current.visible = false;
                current.dispatchEvent(new WindowEvent(current,
                        WindowEvent.WINDOW_CLOSING));
            });
        }
    }

    void runScript(String source) {
        JsonObject run = NativeChooser.message("run");
        run.addProperty("view", viewId);
        run.addProperty("script", source);
        NativeChooser.send(run);
    }

    @Override
    public Component getComponent() {
        return panel;
    }

    @Override
    public void activate() {
    }

    @Override
    public void sendData(String json) {
        // The guard keeps the call harmless if the page has not yet defined pcpOnData. The JSON is
        // inserted as a script literal.
        runScript("window.pcpOnData && window.pcpOnData(" + json + ");");
    }

    @Override
    public void print() {
        // Sends a "print" message to the Electron process.
        JsonObject print = NativeChooser.message("print");
        print.addProperty("view", viewId);
        NativeChooser.send(print);
    }

    @Override
    public void close() {
        JsonObject close = NativeChooser.message("close");
        close.addProperty("view", viewId);
        NativeChooser.send(close);
        // After this the view gets no more queries, so close must be called once per view.
        NativeChooser.unregister(this);
    }

    /** A frame standing in for the Electron window: showing, hiding and raising it are sent as messages */
    private final class ViewFrame extends JFrame {

        private final int width;
        private final int height;
        private volatile boolean visible;

        ViewFrame(String title, int width, int height) {
            super(title);
            this.width = width;
            this.height = height;
        }

        @Override
        public void setVisible(boolean value) {
            // Visibility is tracked here, and isVisible and isShowing report it because no real
            // peer window exists.
            visible = value;
            if (value) {
                JsonObject show = NativeChooser.message("show");
                show.addProperty("view", viewId);
                show.addProperty("title", getTitle());
                show.addProperty("width", width);
                show.addProperty("height", height);
                NativeChooser.send(show);
            } else {
                JsonObject hide = NativeChooser.message("hide");
                hide.addProperty("view", viewId);
                NativeChooser.send(hide);
            }
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public boolean isShowing() {
            return visible;
        }

        @Override
        public void toFront() {
            JsonObject focus = NativeChooser.message("focus");
            focus.addProperty("view", viewId);
            NativeChooser.send(focus);
        }

        @Override
        public synchronized void setExtendedState(int state) {
        }

        @Override
        public synchronized int getExtendedState() {
            return JFrame.NORMAL;
        }

        @Override
        public void dispose() {
            // Disposing only hides the Electron window; closing it is left to ElectronView.close.
            setVisible(false);
        }
    }
}
