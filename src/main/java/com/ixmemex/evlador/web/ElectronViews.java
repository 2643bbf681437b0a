package com.ixmemex.evlador.web;

import java.awt.Component;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Creates native web views in the Electron process, when it is available.
 */
public final class ElectronViews {

    private ElectronViews() {
    }

    /** A handler form of {@link #create}, ignoring the channel */
    public static ViewHandle create(String resourceUrl, Function<String, String> onMessage) {
        // The channel is dropped, so this handler cannot tell which channel a payload came from.
        return create(resourceUrl, (channel, payload) -> onMessage.apply(payload));
    }

    /** The handler hears the channel and the payload; null when no view can be opened */
    public static ViewHandle create(String resourceUrl, BiFunction<String, String, String> onMessage) {
        // Callers must handle null, which comes back when the Electron process is not available.
        if (!NativeChooser.isAvailable()) {
            return null;
        }
        return ElectronView.open(resourceUrl, onMessage);
    }

    /** Whether {@link #create} would open a view here */
    public static boolean isAvailable() {
        return NativeChooser.isAvailable();
    }

    /** A view created by {@link #create} */
    public static final class ViewHandle implements PageView {

        private final ElectronView view;

        ViewHandle(ElectronView view) {
            this.view = view;
        }

        ElectronView getView() {
            return view;
        }

        @Override
        public Component getComponent() {
            return view.getComponent();
        }

        @Override
        public void activate() {
        }

        /** Runs a script in the page */
        void runScript(String source) {
            view.runScript(source);
        }

        /** Sends the view's print request */
        @Override
        public void print() {
            view.print();
        }

        /** Sends the page JSON data */
        @Override
        public void sendData(String json) {
            view.sendData(json);
        }

        /** Closes the view */
        @Override
        public void close() {
            view.close();
        }
    }
}
