/*
 * Shows a remote promotions page as read-only HTML inside a scroll pane, under the promotions
 * title in the source list. The constructor builds the page URL from the app name, version,
 * license status, OS and language. It schedules loading on the Swing event thread, then registers
 * one onboarding help step on the scroll pane. A failed load shows a fixed "No campaigns
 * currently." message instead, and activated links open in the system browser.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.jna.win.WindowsVersionInfo;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.translations.OverriddenLocale;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.BrowserLauncher;
import com.evlador.parser.logger.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.lang3.SystemUtils;

public class PromotionsPage<T>
        extends SourceListComponent
{
    private static final String APP_NAME = AppConfig.getInstance().getAppName();

    /**
     * Set by loadPage. If building the URL throws, the constructor logs the error and this stays
     * null.
     */
    private JScrollPane scrollPane = null;

    private static final boolean debugMode = false;

    protected PromotionsPage()
    {
        super("promotionsPage",
                Messages2.getMessage("sourcelist.promotions"));

        try {
            loadPage();
        }
        catch (IOException e) {
            Log.error("Cannot get ad page: " + e.getMessage());
        }

        refreshData();
    }

    private void loadPage() throws IOException
    {
        // build API call
        String appVersion = AppSettings.VERSION;
        // Windows reports "win_" plus the major version, for example "win_10" for major version
        // 10. Any other OS reports "mac_" plus its OS version string.
        String osVersion = (SystemUtils.IS_OS_WINDOWS ? "win_" + WindowsVersionInfo.getWindowsVersionInfo().majorVersion() : "mac_" + SystemUtils.OS_VERSION);
        int licStatus = LicenseManager.getLicenseStatus();
        String lang = OverriddenLocale.getCurrentLanguageCode();

        // Text values are URL-encoded as UTF-8. The license status is an int and is appended as it
        // is.
        String url = "?app=" + URLEncoder.encode(APP_NAME, StandardCharsets.UTF_8)
                + "&version=" + URLEncoder.encode(appVersion, StandardCharsets.UTF_8)
                + "&lic=" + licStatus
                + "&os=" + URLEncoder.encode(osVersion, StandardCharsets.UTF_8)
                + "&lang=" + lang;

        String serverURL = AppConfig.getProperty("promotions_url");

        // toggle test mode
        File testFile = new File(AppSettings.DATA_ROOT, "promotions_test_file.txt");
        // The file's presence under the data root, not its contents, adds test=1 to the query.
        if (testFile.exists()) {
            url = url + "&test=1";
            Log.info("Promotions test page mode activated.");
        }

        // The built query already begins with '?', so it is joined straight onto promotions_url
        // with no separator added.
        URL pageUrl = new URL(serverURL + url);

        JTextPane page = new JTextPane();

        scrollPane = new JScrollPane();
        page.setContentType("text/html");
        page.setEditable(false);
        scrollPane.getViewport().add(page);

        scrollPane.setVisible(true);

        page.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only ACTIVATED events open the link; hover enter and exit events are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    BrowserLauncher.open(e.getURL());
                }
            }
        });

        // setPage runs later on the event dispatch thread, so the constructor returns before the
        // page loads. Any exception there is logged and replaced by the fallback HTML.
        SwingUtilities.invokeLater(() -> {
            try {
                Log.info("Loading campaign page...");
                page.setPage(pageUrl);
            }
            catch (Exception e) {
                Log.error("Cannot get ad page URL: " + e.getMessage());
                page.setText("<html><body>" +
                        "<br>" +
                        "<h1>" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;No campaigns currently." +
                        "</h1>" +
                        "</body></html>"
                );
            }
        });
    }

    @Override
    public JComponent getComponent()
    {
        return scrollPane;
    }

    @Override
    public void setActive(boolean active)
    {
    }

    @Override
    public void refreshData()
    {
        // One highlighted component, one text and one bubble, matched by position.
        List<JComponent> hlcs = new ArrayList<>();
        hlcs.add(scrollPane);
        List<String> hlts = new ArrayList<>();
        hlts.add(Messages2.getMessage("onboarding.help.text.overview.promotions"));
        List<HelpBubbleConfig> bubbles = new ArrayList<>();
        bubbles.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        OnboardingHelp.register(getKey(), hlcs, hlts, bubbles);
    }
}
