package com.ixmemex.evlador.web;

import com.ixmemex.evlador.AbstractTabPanel;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandsUpdatedEvent;
import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.gui.FileChooserDialogs;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.forms.ProgressDialog;
import com.ixmemex.evlador.tips.Tip;
import com.ixmemex.evlador.tips.TipManager;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.apache.commons.lang3.SystemUtils;

/**
 * The base class for every screen that has a web page implementation.
 * <p>
 * When the embedded browser is available the screen's page is shown in it; otherwise the
 * subclass's Swing implementation is built and shown instead. Messages from the page arrive as
 * JSON queries; the common ones (filter, page errors, help, tips, column widths) are answered
 * here and the rest are passed to {@link #handleMessage(String)}.
 */
public abstract class WebScreenHost extends AbstractTabPanel {

    private final String pageKey;

    private JPanel panel;
    private PageView browserScreen;
    private AbstractTabPanel swingScreen;
    private FilterBar filterBridge;

    protected WebScreenHost(String screenName, String screenTitle, String screenPageKey) {
        super(screenName, screenTitle);
        this.pageKey = screenPageKey;
    }

    /**
     * Produces this screen's reply to a page query. A return value of {@code null} means
     * "no reply".
     */
    protected abstract String handleMessage(String jsonMessage);

    /**
     * Makes this screen drive a shared {@link FilterState}. Changes to the filter are pushed to
     * the page.
     */
    public final void bindFilter(FilterState sharedFilter) {
        // The three suppliers are evaluated each time the bar asks, so later changes to the
        // override or flags take effect without rebinding.
        filterBridge = new FilterBar(sharedFilter,
                () -> WebScreenFlags.isEnabled(WebScreen.SESSION_HISTORY),
                () -> isTournamentFilterEnabled(),
                () -> isTournamentFilterAvailable());
        // The cast picks the Consumer overload of addChangeListener for the lambda.
        sharedFilter.addChangeListener(holder -> {
            // The bar's own callback already brought the page up to date.
            if (!filterBridge.isApplying()) {
                pushFilterState();
            }
        });
        // A change in the empty-screen hand count also alters what the filter shows, so the page
        // is refreshed then too.
        EmptyScreenHandCount.addListener(this::pushFilterState);
    }

    /** Whether the override's tournament choice decides this screen's tournament filter. */
    protected boolean isTournamentFilterEnabled() {
        // As written this is identical to isTournamentFilterAvailable; subclasses override one or
        // both to tell them apart.
        return TableTypeOverride.isActive()
                && TableTypeOverride.getTableType() == TableType.TOURNAMENTS;
    }

    /** Whether this screen has any tournament filter for the override's choice to lock. */
    protected boolean isTournamentFilterAvailable() {
        return TableTypeOverride.isActive()
                && TableTypeOverride.getTableType() == TableType.TOURNAMENTS;
    }

    /**
     * The filter this screen shows, or null before {@link #bindFilter}.
     */
    protected final FilterState getFilter() {
        return filterBridge == null ? null : filterBridge.getFilter();
    }

    /**
     * Whether {@link #bindFilter} turned the control on and there is a page to render it into.
     */
    public final boolean isFilterActive() {
        // True only when bindFilter has run and a browser view exists; on the Swing fallback it is
        // always false.
        return filterBridge != null && isBrowserAttached();
    }

    /**
     * Does nothing before bindFilter. The send is queued on the EDT, so this may be called from
     * any thread.
     */
    private void pushFilterState() {
        if (filterBridge == null) {
            return;
        }
        JsonObject payload = new JsonObject();
        payload.add("filter", filterBridge.toJson());
        // Building the payload here captures the filter as it is now, not as it is when the queued
        // send runs.
        SwingUtilities.invokeLater(() -> sendToBrowser(payload.toString()));
    }

    /**
     * Receives every message a page sends. Messages handled in common for all screens are
     * answered here; anything else goes to {@link #handleMessage(String)}.
     */
    private String receiveMessage(String jsonMessage) {
        // Filter control messages act on the filter this class owns, so they are answered here.
        if (filterBridge != null) {
            // Only messages of type "filter" stop here; any other message falls through, even if
            // it parses.
            try {
                JsonObject msg = JsonParser.parseString(jsonMessage).getAsJsonObject();
                if (msg.has("type") && "filter".equals(msg.get("type").getAsString())) {
                    String control = msg.get("control").getAsString();
                    // A missing "value" becomes an empty string and a missing "on" counts as true,
                    // so a bare toggle message turns a control on.
                    String value = msg.has("value") ? msg.get("value").getAsString() : "";
                    boolean on = !msg.has("on") || msg.get("on").getAsBoolean();
                    // The filter is changed on the EDT after the page already has its "ok", so the
                    // reply never reflects the change; the pushed state that follows does.
                    SwingUtilities.invokeLater(() -> {
                        filterBridge.applyControl(control, value, on);
                        pushFilterState();
                    });
                    return "{\"status\":\"ok\"}";
                }
            } catch (RuntimeException e) {
                // A malformed filter message gets no reply and is not passed on to handleMessage.
                Log.error("Bad filter request from screen '" + getName() + "': " + jsonMessage, e);
                return null;
            }
        }

        // This parses the message a second time. Every branch below returns, so only messages of
        // no common type reach handleMessage.
        try {
            JsonObject msg = JsonParser.parseString(jsonMessage).getAsJsonObject();
            // A page reporting its own script error.
            if (msg.has("type") && "pageError".equals(msg.get("type").getAsString())) {
                String errorMessage = msg.has("message") ? msg.get("message").getAsString() : "";
                String errorSource = msg.has("source") ? msg.get("source").getAsString() : "";
                // The line is read as a string, so a numeric line from the page arrives as its
                // decimal text.
                String errorLine = msg.has("line") ? msg.get("line").getAsString() : "";
                String errorStack = msg.has("stack") ? msg.get("stack").getAsString() : "";
                WebErrorLog.logError(getName(), errorMessage, errorSource, errorLine, errorStack);
                return "{\"status\":\"ok\"}";
            }
            if (msg.has("type") && "guide".equals(msg.get("type").getAsString())) {
                // The User Guide for this screen, opened after the page has its reply.
                String manualUrl = ScreenHelp.guideUrl(getName());
                SwingUtilities.invokeLater(() -> BrowserUtil.openUrl(manualUrl));
                return "{\"status\":\"ok\"}";
            }
            if (msg.has("type") && "help".equals(msg.get("type").getAsString())) {
                // A statistic's reference entry, opened after the page has its reply.
                String reference = msg.has("reference") ? msg.get("reference").getAsString() : "";
                SwingUtilities.invokeLater(() -> StatisticsReferencePage.jumpTo(reference));
                return "{\"status\":\"ok\"}";
            }
            // Tips.
            String tipMessageType = msg.has("type") ? msg.get("type").getAsString() : "";
            if ("tipDismiss".equals(tipMessageType) || "tipShowMe".equals(tipMessageType)) {
                // A tip message without "id" throws and is answered with null through the catch
                // below.
                String tipId = msg.get("id").getAsString();
                TipManager.getSelector().dismiss(tipId);
                if ("tipShowMe".equals(tipMessageType)) {
                    Tip tip = TipManager.getSelector().getCatalog().getById(tipId);
                    if (tip != null && tip.getShowMeTarget() != null) {
                        // A show-me target takes precedence over a help URL; a tip with neither is
                        // only dismissed.
                        AppEventBus.getInstance().post(new HandsUpdatedEvent(tip.getShowMeTarget()));
                    } else if (tip != null && tip.getHelpUrl() != null) {
                        String helpUrl = tip.getHelpUrl();
                        SwingUtilities.invokeLater(() -> BrowserUtil.openUrl(helpUrl));
                    }
                }
                return "{\"status\":\"ok\"}";
            }
            if ("tourDone".equals(tipMessageType)) {
                TipManager.setTourDone(true);
                return "{\"status\":\"ok\"}";
            }
            if ("newInSeen".equals(tipMessageType)) {
                // Marking the "new in" list as seen dismisses every tip not yet dismissed, not
                // only those shown on this screen.
                for (Tip tip : TipManager.getUndismissedTips()) {
                    TipManager.getSelector().dismiss(tip.getId());
                }
                return "{\"status\":\"ok\"}";
            }
            // A table column the customer has resized; the width is stored per screen.
            if (msg.has("type") && "columnWidth".equals(msg.get("type").getAsString())) {
                // Missing "column" or "width", or a non-integer width, throws and is logged below.
                ColumnWidthStore.saveColumnWidth(getName(), msg.get("column").getAsString(), msg.get("width").getAsInt());
                return "{\"status\":\"ok\"}";
            }
        } catch (RuntimeException e) {
            // This catch covers every common message type above, not only column widths. Any of
            // them that fails to parse gets a null reply.
            Log.error("Bad column-width request from screen '" + getName() + "': " + jsonMessage, e);
            return null;
        }

        // Only replies that are JSON objects are decorated; other replies, null included, pass
        // through unchanged.
        return decorateResponse(handleMessage(jsonMessage));
    }

    /**
     * Adds the common keys to a reply that is a JSON object: filter state, column widths, help
     * labels, the screen's help entry and its tips. Other replies are returned unchanged.
     */
    private String decorateResponse(String reply) {
        if (reply == null) {
            // Null stays null so that "no reply" survives the decoration.
            return reply;
        }
        try {
            JsonElement parsed = JsonParser.parseString(reply);
            if (!parsed.isJsonObject()) {
                return reply;
            }
            JsonObject out = parsed.getAsJsonObject();

            if (filterBridge != null) {
                // These keys overwrite any keys of the same name in the subclass's reply.
                out.add("filter", filterBridge.toJson());
            }
            out.add("columnWidths", ColumnWidthStore.getColumnWidths(getName()));
            out.add("helpLabels", StatisticsReferenceJson.labelsJson());
            JsonObject about = ScreenHelp.aboutJson(getName());
            if (about != null) {
                out.add("about", about);
            }
            TipsJson.addTips(out, getName());
            return out.toString();
        } catch (RuntimeException ignored) {
            // If the reply cannot be parsed, it is returned as the subclass wrote it rather than
            // being dropped.
            return reply;
        }
    }

    /** Whether a browser view has been created for this screen. */
    protected final boolean hasBrowserScreen() {
        return browserScreen != null;
    }

    /**
     * Builds the Swing implementation used when the browser is unavailable, or returns null if
     * there is none.
     */
    protected abstract AbstractTabPanel createSwingScreen();

    @Override
    public final JComponent getContent() {
        // The panel and its contents are built once, on first request, using the theme in effect
        // at that moment.
        if (panel == null) {
            panel = new JPanel(new BorderLayout());
            boolean nightView = ThemeManager.getInstance().isNightViewMode();
            panel.setBackground(nightView ? AppConstants.NIGHT_BACKGROUND : UIManager.getColor("Panel.background"));
            initBrowser();
        }
        return panel;
    }

    private void initBrowser() {
        String url = resolvePageUrl();
        // With a URL and the browser available, the factory's view is tried first and
        // ElectronViews.create is used only when the factory returns null.
        if (url != null && ElectronViews.isAvailable()) {
            browserScreen = PageViewFactory.createForScreen(getName(), url, this::receiveMessage);
            if (browserScreen == null) {
                browserScreen = ElectronViews.create(url, (Function<String, String>) this::receiveMessage);
            }
        }
        if (browserScreen != null) {
            // The view is shown and hidden by following SHOWING_CHANGED on the panel. The
            // follow-up call runs on the EDT after the event.
            panel.addHierarchyListener(hierarchyChange -> {
                if ((hierarchyChange.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                    SwingUtilities.invokeLater(this::refreshBrowserVisibility);
                }
            });
            // The first call runs at once, because the panel may already be showing when it is
            // built.
            refreshBrowserVisibility();
            return;
        }

        swingScreen = createSwingScreen();
        if (swingScreen == null) {
            // No browser and no Swing fallback: show a message instead.
            JLabel unavailableLabel = new JLabel(
                Translations.get("webscreen.nofallback"), SwingConstants.CENTER);
            ThemeManager.getInstance().applyThemeToComponent(unavailableLabel);
            panel.add(unavailableLabel, BorderLayout.CENTER);
            Log.warning("Screen '" + getName() + "' has no Swing fallback and the browser is unavailable");
            return;
        }
        panel.add(swingScreen.getContent(), BorderLayout.CENTER);
        Log.info("Screen '" + getName() + "' fell back to the Swing implementation");
    }

    // Forwarded to the Swing fallback, which also triggers the Electron pack offer.
    @Override
    public void onAttach() {
        if (swingScreen != null) {
            swingScreen.onAttach();
            // The pack offer is made only for screens that fell back to Swing, and at most once
            // per JVM because of packOfferShown.
            offerPackDownload();
        }
    }

    // The pack offer is made at most once per JVM.
    private static final AtomicBoolean packOfferShown = new AtomicBoolean();

    private void offerPackDownload() {
        if (browserScreen != null) {
            return;
        }
        offerElectronPack(panel, "web.pack.offer.main", "web.pack.offer.sub");
    }

    /**
     * Offers to download the Electron pack, if one is available and not yet installed.
     *
     * @param component what the offer's dialog anchors to
     */
    public static void showPackOffer(Component component) {
        offerElectronPack(component, "web.pack.shell.main", "web.pack.shell.sub");
    }

    private static void offerElectronPack(Component component, String mainKey, String subKey) {
        ElectronPackInstaller.Pack electronPack = ElectronPackInstaller.availablePack();
        // There is no offer when no pack is available or one is already installed. The flag is not
        // set in that case, so a later call can still offer.
        if (electronPack == null || ElectronPackInstaller.installedPack() != null) {
            return;
        }
        // compareAndSet lets only the first caller through, even if several race from different
        // threads.
        if (!packOfferShown.compareAndSet(false, true)) {
            return;
        }
        final ElectronPackInstaller.Pack pack = electronPack;
        SwingUtilities.invokeLater(() -> {
            // The size is rounded down to whole megabytes with a floor of 1; for example, 500 KB
            // shows as 1 MB and 157,286,400 bytes as 150.
            long sizeMegabytes = Math.max(1, pack.sizeBytes() / (1024 * 1024));
            if (!MessageDialogs.confirmQuestion(component, Translations.get(mainKey),
                Translations.get(subKey, sizeMegabytes),
                Translations.get("web.pack.offer.download"), Translations.get("web.pack.offer.notnow"))) {
                Log.info("Customer declined the Electron pack download; keeping the Swing screens");
                return;
            }
            runPackInstall(component, pack);
        });
    }

    private static void runPackInstall(Component parent, ElectronPackInstaller.Pack pack) {
        // Progress is shown in kilobytes.
        ProgressDialog progress = new ProgressDialog(SwingUtilities.getWindowAncestor(parent));
        progress.setTitle(Translations.get("web.pack.progress.title"));
        progress.setMessage(Translations.get("web.pack.progress.title"));
        progress.setIndeterminate(false);
        progress.setMinimum(0);
        // The bar counts kilobytes so that byte counts fit in an int: 157,286,400 bytes gives a
        // maximum of 153,600.
        progress.setMaximum((int) (pack.sizeBytes() / 1024));
        progress.setValue(0);
        progress.pack();
        progress.setLocationRelativeTo(SwingUtilities.getWindowAncestor(parent));

        new SwingWorker<Void, Long>() {
            @Override
            protected Void doInBackground() {
                // Each published value is a running byte total, not an increment.
                ElectronPackInstaller.install(done -> publish(done));
                return null;
            }

            @Override
            protected void process(List<Long> done) {
                if (!done.isEmpty()) {
                    // Only the newest of the coalesced totals matters, so the earlier ones are
                    // skipped.
                    progress.setValue((int) (done.get(done.size() - 1) / 1024));
                }
            }

            @Override
            protected void done() {
                progress.dispose();
                try {
                    get();
                } catch (Exception ex) {
                    Log.error("Electron pack install failed", ex);
                    MessageDialogs.showError(parent, Translations.get("web.pack.failed"),
                        ex.getCause() != null ? String.valueOf(ex.getCause().getMessage()) : "",
                        Translations.get("button.close"));
                    return;
                }
                // A successful install only takes effect after a restart; nothing is switched over
                // in this run.
                MessageDialogs.showWarning(parent, Translations.get("web.pack.restart.main"),
                    Translations.get("web.pack.restart.sub"), Translations.get("web.pack.restart.ok"));
            }
        }.execute();

        // This is called after execute(), so the worker is already running if the dialog is modal
        // and blocks here.
        progress.setVisible(true);
    }

    private void refreshBrowserVisibility() {
        if (browserScreen == null) {
            return;
        }
        if (panel.isShowing()) {
            // The view is activated before it is mounted, and only while the panel is showing.
            browserScreen.activate();
        }
        updateMounting(panel, browserScreen.getComponent(), panel.isShowing());
    }

    /**
     * Mounts the browser component while visible and, unless hidden components are kept
     * mounted, detaches it while hidden.
     */
    static void updateMounting(Container container, Component component, boolean visible) {
        // keepHiddenMounted is read once when the class loads, so changing the property later has
        // no effect.
        setMounted(container, component, visible, keepHiddenMounted);
    }

    /**
     * Parses a boolean property, returning the default when it is not set.
     */
    static boolean parseBooleanOr(String property, boolean isWindowsDefault) {
        // Any set value other than "true" (ignoring case) gives false, not the default.
        return property != null ? Boolean.parseBoolean(property) : isWindowsDefault;
    }

    /**
     * Whether a hidden browser component stays mounted. Defaults to true on Windows and can be
     * overridden with the {@code pcp.web.keepHiddenMounted} system property.
     */
    private static final boolean keepHiddenMounted = parseBooleanOr(System.getProperty("pcp.web.keepHiddenMounted"), SystemUtils.IS_OS_WINDOWS);

    static final String ASSETS_ROOT = "/com/ixmemex/evlador/web/assets/";

    static void setMounted(Container container, Component component, boolean visible, boolean keepHidden) {
        if (visible) {
            // Adding again while already mounted is skipped, which avoids an extra relayout on
            // every visibility event.
            if (component.getParent() != container) {
                container.add(component, BorderLayout.CENTER);
                container.revalidate();
                container.repaint();
            }
        } else if (component.getParent() == container && !keepHidden) {
            container.remove(component);
        }
    }

    /**
     * Whether this screen is shown in the browser.
     */
    protected final boolean isBrowserAttached() {
        return browserScreen != null;
    }

    /**
     * Pushes a message to the page, with the screen's column widths and tips added.
     */
    protected final void sendToBrowser(String jsonMessage) {
        if (browserScreen != null) {
            // The message is JSON with column widths and tips added.
            browserScreen.sendData(addColumnWidths(jsonMessage));
        }
    }

    private String addColumnWidths(String jsonMessage) {
        if (jsonMessage == null) {
            return null;
        }
        try {
            JsonElement parsed = JsonParser.parseString(jsonMessage);
            if (!parsed.isJsonObject()) {
                return jsonMessage;
            }
            JsonObject out = parsed.getAsJsonObject();
            out.add("columnWidths", ColumnWidthStore.getColumnWidths(getName()));
            TipsJson.addTips(out, getName());
            return out.toString();
        } catch (RuntimeException ignored) {
            return jsonMessage;
        }
    }

    /**
     * Prints the page of the browser view, if there is one.
     */
    protected final void printPage() {
        if (browserScreen != null) {
            browserScreen.print();
        }
    }

    /**
     * Saves a chart exported by a page. {@code dataUrl} is a {@code data:image/png;base64,...}
     * URL; the customer chooses the file on the EDT.
     */
    protected final void saveChartPng(String dataUrl) {
        // Only the text after the first comma is decoded. Invalid base64 throws
        // IllegalArgumentException on the calling thread.
        int commaIndex = dataUrl.indexOf(',');
        if (commaIndex < 0) {
            Log.warning("A chart page sent a PNG that was not a data URL");
            return;
        }
        byte[] png = Base64.getDecoder().decode(dataUrl.substring(commaIndex + 1));
        SwingUtilities.invokeLater(() -> {
            // The file chooser is given a parent only when the window is a JFrame; otherwise it is
            // passed null.
            Window window = SwingUtilities.getWindowAncestor(getContent());
            File file = FileChooserDialogs.chooseSaveFile(
                    window instanceof JFrame ? (JFrame) window : null, AppConstants.FILE_NAME_PREFIX + "_chart.png", ".png");
            if (file == null) {
                // The customer cancelled.
                return;
            }
            try {
                Files.write(file.toPath(), png);
            } catch (IOException ex) {
                Log.error("Could not save the exported chart to " + file, ex);
                MessageDialogs.showError(getContent(), Translations.get("window.saveaspngfailed.title"),
                    Translations.get("window.saveaspngfailed.message"), Translations.get("button.ok"));
            }
        });
    }

    /**
     * The Swing implementation, or null when the browser is in use.
     */
    protected final AbstractTabPanel getSwingScreen() {
        return swingScreen;
    }

    /**
     * Where this screen's page lives, for the current theme.
     */
    private String resolvePageUrl() {
        return WebResources.themedUrl(pageKey, ThemeManager.getInstance().isNightViewMode());
    }

    /**
     * A page's companion script: the page path with ".html" replaced by ".js".
     */
    static String jsPathFor(String pagePath) {
        // This assumes the path ends in ".html"; the last five characters are dropped whatever
        // they are. For example, "a/b.html" becomes "a/b.js", and a path shorter than five
        // characters throws.
        return pagePath.substring(0, pagePath.length() - ".html".length()) + ".js";
    }

    @Override
    public void setActive(boolean active) {
        // Delegated to the Swing implementation when there is one.
        if (swingScreen != null) {
            swingScreen.setActive(active);
            return;
        }

        if (panel != null) {
            // Here the active flag chooses between the night and normal backgrounds.
            panel.setBackground(active ? AppConstants.NIGHT_BACKGROUND : UIManager.getColor("Panel.background"));
        }

        // The page is told about the night view change too.
        SwingUtilities.invokeLater(() -> sendToBrowser("{\"nightView\":" + active + "}"));
    }

    @Override
    public void showOnboarding() {
        if (swingScreen != null) {
            swingScreen.showOnboarding();
        }
    }

    /** Closes the browser views mounted inside the container, which no longer shows web pages. */
    public static void releaseWebViews(Container container) {
        for (ElectronView view : NativeChooser.views()) {
            if (SwingUtilities.isDescendingFrom(view.getComponent(), container)) {
                view.close();
            }
        }
    }

    /**
     * Releases the browser view.
     */
    public void disposeBrowser() {
        if (browserScreen != null) {
            browserScreen.close();
            // Setting the field to null makes later sends and refreshes do nothing; the panel
            // keeps whatever component was mounted.
            browserScreen = null;
        }
    }
}
