/*
 * Tab that shows the promotions page as HTML in a read-only text pane. The constructor asks
 * PromotionsClient for the page URL, builds the pane inside a scroll pane, and queues the page
 * load on the Swing event queue. If that load throws, a fixed "No campaigns currently." message is
 * shown instead. Activated links open in the external browser through BrowserUtil.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.BrowserUtil;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

public class PromotionsPanel<T> extends AbstractTabPanel {

    /**
     * Assigned inside loadPromotionsPage after the URL is built. If building the URL throws an
     * IOException, the constructor logs it and this field is still null when getContent and
     * showOnboarding read it.
     */
    private JScrollPane scrollPane = null;

    public PromotionsPanel() {
        super("promotionsPage", Translations.get("sourcelist.promotions"));
        try {
            loadPromotionsPage();

        } catch (IOException e) {
            Log.error("Cannot get ad page: " + e.getMessage());
        }
        // Runs after the load attempt, so the single onboarding bubble targets the scroll pane
        // built there.
        showOnboarding();
    }

     private void loadPromotionsPage() throws IOException {
         final URL url = PromotionsClient.buildPromotionsUrl();

         final JTextPane pane = new JTextPane();
         scrollPane = new JScrollPane();
         pane.setContentType("text/html");
         pane.setEditable(false);
         pane.setEditorKit(new HTMLEditorKit());
        scrollPane.getViewport().add(pane);
        scrollPane.setVisible(true);

        // Only ACTIVATED events open the browser. Hover events such as ENTERED and EXITED are
        // ignored.
        pane.addHyperlinkListener(e -> {
            if (HyperlinkEvent.EventType.ACTIVATED == e.getEventType()) {
                BrowserUtil.openUrl(e.getURL());
            }
        });

        // setPage is queued with invokeLater, so the constructor returns before the page request
        // starts. Any exception from setPage is caught inside the queued task, logged, and
        // replaced by the fallback message.
        SwingUtilities.invokeLater(() -> {
            try {
                Log.info("Loading campaign page...");
                pane.setPage(url);
            } catch (Exception e) {
                Log.error("Cannot get ad page URL: " + e.getMessage());
                pane.setText("" +
                        "<html>" +
                            "<body>" +
                                "<br>" +
                                "<h1>" +
                                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                                    "No campaigns currently." +
                                    "</h1>" +
                            "</body>" +
                        "</html>");
            }
        });
    }

    @Override
    public JComponent getContent() {
        return scrollPane;
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public void showOnboarding() {
        final List<JComponent> components = new ArrayList<JComponent>() {
            {
                add(scrollPane);
            }
        };

        final List<String> texts = new ArrayList<String>() {
            {
                add(Translations.get("onboarding.help.text.overview.promotions"));
            }
        };

        final List<HelpBubble> helpBubbles = new ArrayList<HelpBubble>() {
            {
                add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
            }
        };

        HelpBubbles.show(getName(), components, texts, helpBubbles);
    }

}
