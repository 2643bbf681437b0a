/*
 * Opens the preferences, either as a web page window when the PREFERENCES web screen flag is on,
 * or as a Swing frame built around a ColourRulesController. Both windows are created lazily and
 * kept in static fields, so every action instance and every static show method shares one window.
 * The section-specific show methods first try to open their section on the web page; if that is
 * off, they fall back to the Swing frame, and some of them then call a method on its controller.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.ContextHolder;
import com.ixmemex.evlador.MainWindow;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.AppStartup;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.web.WebScreen;
import com.ixmemex.evlador.web.WebScreenFlags;
import com.ixmemex.evlador.web.PreferencesPage;
import com.ixmemex.evlador.preferences.ColourRulesController;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.SystemUtils;

public class PreferencesAction extends AbstractAction {

    /**
     * Created on first use by getPreferencesFrame and reused afterwards; preferencesPanel is set
     * in the same step.
     */
    private static JFrame preferencesFrame = null;
    private static ColourRulesController preferencesPanel = null;

    public PreferencesAction() {
        super(Translations.translate("menu.preferences"));
        // The accelerator is comma combined with the platform's menu shortcut modifier, for
        // example Cmd+, on macOS and Ctrl+, elsewhere.
        this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }

    private static PreferencesPage webScreen = null;

    /**
     * Returns null whenever the flag is off, and every caller treats that as the signal to use the
     * Swing frame; the page object is created once and asked for its window on each call.
     */
    private synchronized static JFrame getWebFrame() {
        if (!WebScreenFlags.isEnabled(WebScreen.PREFERENCES)) {
            return null;
        }
        if (webScreen == null) {
            webScreen = new PreferencesPage();
        }
        return webScreen.openPreferences();
    }

    public static void showSharkscope() {
        if (!openWebSection("sharkscope")) {
            showPreferences();
        }
    }

    public static void showLayouts() {
        if (!openWebSection("layouts")) {
            showPreferences();
        }
    }

    /**
     * The position is set only while the window is hidden, so a visible window the user has moved
     * keeps its place; on macOS it is centred on the screen, elsewhere on the main frame.
     */
    public static void showPreferences() {
        JFrame webFrame = getWebFrame();
        if (webFrame != null) {
            if (!webFrame.isVisible()) {
                if (SystemUtils.IS_OS_MAC) {
                    WindowHelper.centerOnScreen(webFrame);
                } else {
                    webFrame.setLocationRelativeTo(Launcher.getInstance().getMainFrame());
                }
            }
            webFrame.setVisible(true);
            webFrame.toFront();
            return;
        }

        final JFrame preferencesWindow = getPreferencesFrame();
        if (!preferencesWindow.isVisible()) {
            if (SystemUtils.IS_OS_MAC) {
                WindowHelper.centerOnScreen(preferencesWindow);
            } else {
                preferencesWindow.setLocationRelativeTo(Launcher.getInstance().getMainFrame());
            }
        }
        preferencesWindow.setVisible(true);
        preferencesWindow.toFront();
    }

    /**
     * Returns false when the web screen is off so the caller can take the Swing path; otherwise
     * the window is shown first and the page is then told which section to display, and
     * getWebFrame has just ensured that webScreen is non-null.
     */
    private static boolean openWebSection(String section) {
        if (getWebFrame() == null) {
            return false;
        }
        showPreferences();
        webScreen.setShowPage(section);
        return true;
    }

    /**
     * True if either the web preferences or the Swing frame is open; the Swing frame is checked
     * only if it has been created.
     */
    public static synchronized boolean isPreferencesShowing() {
        if (webScreen != null && webScreen.isPreferencesOpen()) {
            return true;
        }
        return preferencesFrame != null && preferencesFrame.isVisible();
    }

    public synchronized static JFrame getPreferencesFrame() {
        if (preferencesFrame == null) {
            createPreferencesFrame();
        }
        return preferencesFrame;
    }

    /**
     * Called from getPreferencesFrame while it holds the class lock; the frame is packed to its
     * content before the 800 by 600 minimum size is applied.
     */
    private static void createPreferencesFrame() {
        preferencesPanel = new ColourRulesController();
        preferencesFrame = new JFrame(Translations.translate("preferences.title"));
        WindowHelper.setWindowIcons(preferencesFrame);
        WindowHelper.bindEscapeKey(preferencesFrame);
        preferencesFrame.setContentPane(preferencesPanel.getPanel());
        preferencesFrame.pack();
        preferencesFrame.setMinimumSize(new Dimension(800, 600));
    }

    /**
     * Standalone entry point that sets the sharkscope system property, runs application startup,
     * and then shows the preferences on the event thread.
     */
    public static void main(String[] args) {
        System.setProperty("sharkscope", "true");
        AppStartup.initialize();
        SwingUtilities.invokeLater(PreferencesAction::showPreferences);
    }

    /**
     * On the fallback path showPreferences takes the Swing branch and creates preferencesPanel, so
     * the panel is set before loadRules is called.
     */
    public static void showHud() {
        if (!openWebSection("hud")) {
            showPreferences();
            preferencesPanel.loadRules();
        }
    }

    public static void showLanguage() {
        if (!openWebSection("language")) {
            showPreferences();
            preferencesPanel.saveRules();
        }
    }

    /**
     * Custom statistics open as a screen in the main window when that web screen is on and a main
     * window context exists; otherwise the preferences open and, if the Swing panel exists, its
     * rules are reset.
     */
    public static void showCustomStatistics() {
        MainWindow mainWindow = ContextHolder.getContext();
        if (WebScreenFlags.isEnabled(WebScreen.CUSTOM_STATISTICS) && mainWindow != null) {
            mainWindow.selectScreen("customStatistics");
        } else {
            showPreferences();
            // preferencesPanel stays null when only the web preferences have ever been shown,
            // hence the check.
            if (preferencesPanel != null) {
                preferencesPanel.resetRules();
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        showPreferences();
    }
}
