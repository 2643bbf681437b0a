/*
 * Adapts WebScreenHost for pages that answer their own requests. handleMessage passes every
 * message to handleRequest, and the final createSwingScreen builds the Swing fallback from
 * whatever createPanel returns. Subclasses override those two methods and use pushState to send
 * state to the page outside a reply.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.PageComponent;
import com.ixmemex.evlador.filter.TournamentFilter;

import javax.swing.JComponent;

/**
 * A web screen that takes no filter from the main window: its page answers requests through
 * {@link #handleRequest}, and without a browser it shows the panel {@link #createPanel} makes.
 */
public abstract class WebPage extends WebScreenHost {

    protected WebPage(String pageName, String title, String pageFile) {
        super(pageName, title, pageFile);
    }

    /** The page's name, which is also its key. */
    public String getPageName() {
        return getName();
    }

    @Override
    protected String handleMessage(String message) {
        return handleRequest(message);
    }

    /** Answers a request of the page; null means no reply. */
    protected String handleRequest(String json) {
        // By default every request goes unanswered.
        return null;
    }

    /** The panel shown when there is no browser, or null for none. */
    protected PageComponent createPanel() {
        return null;
    }

    @Override
    protected final AbstractTabPanel createSwingScreen() {
        PageComponent panel = createPanel();
        // No panel means no Swing screen at all; otherwise the panel is wrapped in a PanelScreen.
        return panel == null ? null : new PanelScreen(panel);
    }

    /** A tournament filter for the page; these pages show no filtered data, so it is unused. */
    public void applyFilter(TournamentFilter filter) {
    }

    /** Whether the customer may close the page. */
    protected boolean isCloseable() {
        return true;
    }

    /** Sends the page its new state. */
    protected final void pushState(String json) {
        sendToBrowser(json);
    }

    /** Shows a page's panel where a Swing screen is expected. */
    private static final class PanelScreen extends AbstractTabPanel {

        private final PageComponent panel;

        PanelScreen(PageComponent panel) {
            // The tab's key and title are taken from the panel.
            super(panel.getKey(), panel.getTitle());
            this.panel = panel;
        }

        @Override
        public JComponent getContent() {
            return panel.getContent();
        }

        /**
         * Activation and onboarding are ignored; the wrapper only hands out the panel's content.
         */
        @Override
        public void setActive(boolean active) {
        }

        @Override
        public void showOnboarding() {
        }
    }
}
