/*
 * Builds the application's Swing menu bars from actions looked up in ActionRegistry by class.
 * createMenuBar picks one of two full layouts by operating system, then applies a Windows border,
 * opacity and the theme; createBasicMenuBar builds a smaller File/Edit/Help bar. Which items
 * appear is decided once, at build time, from AppSettings.SHARKSCOPE_AUTHENTICATED,
 * AppSettings.DEV_MODE, the deleted-hands file, two Preferences flags and JVM system properties,
 * so a bar must be rebuilt before it reflects later changes to any of them. Items with shortcuts
 * go through the createMenuItem helpers, and the order of the add calls fixes the on-screen order
 * of menus and items.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.actions.AboutAction;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.AddHandHistoryFilesAction;
import com.ixmemex.evlador.gui.actions.AddTournamentAuditAction;
import com.ixmemex.evlador.gui.actions.AutoRefreshAction;
import com.ixmemex.evlador.gui.actions.BuyEvlaDorAction;
import com.ixmemex.evlador.gui.actions.CreateHandHistoryFileAction;
import com.ixmemex.evlador.gui.actions.DatabaseConsoleAction;
import com.ixmemex.evlador.gui.actions.DatabaseSummaryAction;
import com.ixmemex.evlador.gui.actions.DiagnosticsAction;
import com.ixmemex.evlador.gui.actions.DumpDatabaseDiskSpaceAction;
import com.ixmemex.evlador.gui.actions.DumpSystemInternalsAction;
import com.ixmemex.evlador.gui.actions.ExitAction;
import com.ixmemex.evlador.gui.actions.ExportAction;
import com.ixmemex.evlador.gui.actions.FacebookLinkAction;
import com.ixmemex.evlador.gui.actions.GetInfoAction;
import com.ixmemex.evlador.gui.actions.HandHistoryTesterAction;
import com.ixmemex.evlador.gui.actions.HeadUpDisplayOptionsAction;
import com.ixmemex.evlador.gui.actions.HudDiagnosticsAction;
import com.ixmemex.evlador.gui.actions.HudTroubleshootingAction;
import com.ixmemex.evlador.gui.actions.MassFetchSharkScopeAction;
import com.ixmemex.evlador.gui.actions.MinimizeAction;
import com.ixmemex.evlador.gui.actions.MuckedCardsWindowAction;
import com.ixmemex.evlador.gui.actions.OpenLogViewerAction;
import com.ixmemex.evlador.gui.actions.PreferencesAction;
import com.ixmemex.evlador.gui.actions.RefreshAction;
import com.ixmemex.evlador.gui.actions.RegisterAction;
import com.ixmemex.evlador.gui.actions.ReferToFriendAction;
import com.ixmemex.evlador.gui.actions.ReportIssueAction;
import com.ixmemex.evlador.gui.actions.ResetDatabaseAction;
import com.ixmemex.evlador.gui.actions.ResetDeletedHandsAction;
import com.ixmemex.evlador.gui.actions.ResetHudLayoutsAction;
import com.ixmemex.evlador.gui.actions.ResetPreferencesAction;
import com.ixmemex.evlador.gui.actions.ResetSessionAction;
import com.ixmemex.evlador.gui.actions.RestoreTournamentChangesAction;
import com.ixmemex.evlador.gui.actions.RingGamesDashboardAction;
import com.ixmemex.evlador.gui.actions.SignOutAction;
import com.ixmemex.evlador.gui.actions.StatusBarAction;
import com.ixmemex.evlador.gui.actions.SuggestImprovementAction;
import com.ixmemex.evlador.gui.actions.SupportAction;
import com.ixmemex.evlador.gui.actions.ThrowExceptionAction;
import com.ixmemex.evlador.gui.actions.ToggleMainWindowAction;
import com.ixmemex.evlador.gui.actions.TournamentDashboardAction;
import com.ixmemex.evlador.gui.actions.TwitterLinkAction;
import com.ixmemex.evlador.gui.actions.UserGuideAction;
import com.ixmemex.evlador.gui.actions.ViewOptionsAction;
import com.ixmemex.evlador.gui.actions.WhatsNewAction;
import com.ixmemex.evlador.gui.actions.ZoomAction;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.ActionCheckBoxes;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;

public class TableHud {
    /**
     * JVM system property whose presence, with any value including an empty one as with
     * -Dshowdbconsole, adds DatabaseConsoleAction to the Tools menu; the property named dev has
     * the same effect.
     */
    private static final String SHOW_DB_CONSOLE_PROPERTY = "showdbconsole";

    /**
     * Entry point for the full menu bar: Windows gets createWindowsMenuBar and every other OS gets
     * createDefaultMenuBar. The border, opacity and theme steps below run on either result; on
     * Windows the bar was already made opaque and themed inside createWindowsMenuBar, so those two
     * steps run a second time there.
     */
    public static JMenuBar createMenuBar() {
        JMenuBar jMenuBar;
        if (SystemUtils.IS_OS_WINDOWS) {
            jMenuBar = createWindowsMenuBar();
        } else {
            jMenuBar = createDefaultMenuBar();
        }

        // Does nothing off Windows; see applyWindowsBorder.
        applyWindowsBorder(jMenuBar);

        jMenuBar.setOpaque(true);
        ThemeManager.getInstance().applyTheme(jMenuBar);
        return jMenuBar;
    }

    @NotNull
    private static JMenuItem createMenuItem(String menuItemName, Action action, KeyStroke keyStroke) {
        JMenuItem menuItem = new JMenuItem(action);
        menuItem.setAccelerator(keyStroke);
        menuItem.setText(menuItemName);
        return menuItem;
    }

    @NotNull
    private static JMenuItem createMenuItem(Action action, KeyStroke keyStroke) {
        JMenuItem menuItem = new JMenuItem(action);
        menuItem.setAccelerator(keyStroke);
        return menuItem;
    }

    /**
     * Full layout for systems other than Windows: File, Edit, View, HUD, Tools, Window and Help,
     * plus Development when AppSettings.DEV_MODE is true. Unlike the Windows layout it has Edit
     * and Window menus and contains no PreferencesAction or AboutAction item.
     */
    private static JMenuBar createDefaultMenuBar() {
        // Read once, so every menu below is built from the same authentication state; a later
        // change to the setting does not alter this bar.
        boolean isSharkScopeAuthenticated = AppSettings.SHARKSCOPE_AUTHENTICATED;

        JMenu fileMenu = new JMenu(Messages2.getMessage("menu.file"));
        fileMenu.add(ActionRegistry.getAction(GetInfoAction.class));
        fileMenu.add(ActionRegistry.getAction(AddTournamentAuditAction.class));
        fileMenu.add(ActionRegistry.getAction(AddHandHistoryFilesAction.class));
        fileMenu.addSeparator();
        fileMenu.add(ActionRegistry.getAction(ExportAction.class));
        fileMenu.addSeparator();
        fileMenu.add(ActionRegistry.getAction(ResetDatabaseAction.class));
        fileMenu.add(ActionRegistry.getAction(ResetPreferencesAction.class));
        // The reset-deleted-hands item appears only when the file exists and is non-empty; a
        // zero-length file hides it just as a missing file does.
        if (AppSettings.DELETED_HANDS_FILE.exists() && AppSettings.DELETED_HANDS_FILE.length() > 0) {
            fileMenu.add(ActionRegistry.getAction(ResetDeletedHandsAction.class));
        }
        // SignOutAction, after its own separator, is offered only to an authenticated user.
        if (isSharkScopeAuthenticated) {
            fileMenu.addSeparator();
            fileMenu.add(ActionRegistry.getAction(SignOutAction.class));
        }

        JMenu editMenu = new JMenu(Messages2.getMessage("menu.edit"));
        // Cut, Copy and Paste use the editor-kit action classes with localized labels;
        // getMenuShortcutKeyMaskEx gives the platform's menu modifier, Command on macOS and
        // Control elsewhere, so X, C and V match the native shortcuts.
        editMenu.add(createMenuItem(Messages2.getMessage("menu.edit.cut"), ActionRegistry.getAction(DefaultEditorKit.CutAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
        editMenu.add(createMenuItem(Messages2.getMessage("menu.edit.copy"), ActionRegistry.getAction(DefaultEditorKit.CopyAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
        editMenu.add(createMenuItem(Messages2.getMessage("menu.edit.paste"), ActionRegistry.getAction(DefaultEditorKit.PasteAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));

        JMenu viewMenu = new JMenu(Messages2.getMessage("menu.view"));
        // AutoRefreshAction is added through ActionCheckBoxes.createCheckBox rather than as a
        // plain action item.
        viewMenu.add(ActionCheckBoxes.createCheckBox(ActionRegistry.getAction(AutoRefreshAction.class)));
        // Refresh gets the platform modifier plus R and keeps the action's own label.
        viewMenu.add(createMenuItem(ActionRegistry.getAction(RefreshAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
        viewMenu.add(ActionRegistry.getAction(ViewOptionsAction.class));
        viewMenu.addSeparator();
        viewMenu.add(ActionRegistry.getAction(ViewHandHistoryTextAction.class));
        viewMenu.add(ActionRegistry.getAction(ViewInReplayerAction.class));
        // Hand analysis is shown when AI analysis is enabled and the user is authenticated, or
        // whenever SHARK_SCOPE_ENABLED is set. Example: AI on, not authenticated,
        // SHARK_SCOPE_ENABLED off gives false || false, so the item is left out; with
        // SHARK_SCOPE_ENABLED on it appears whatever the other two values are.
        if ((Preferences.getBoolean(UserDefaults.AI_ANALYSIS_ENABLED) && isSharkScopeAuthenticated) || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            viewMenu.add(ActionRegistry.getAction(HandAnalysisAction.class));
        }
        // Authenticated users get the two dashboards and ReportHandAction, each group after a
        // separator.
        if (isSharkScopeAuthenticated) {
            viewMenu.addSeparator();
            viewMenu.add(ActionRegistry.getAction(RingGamesDashboardAction.class));
            viewMenu.add(ActionRegistry.getAction(TournamentDashboardAction.class));

            viewMenu.addSeparator();
            viewMenu.add(ActionRegistry.getAction(ReportHandAction.class));
        }
        viewMenu.add(ActionRegistry.getAction(CopyRawHandHistoryAction.class));
        viewMenu.add(ActionRegistry.getAction(DeleteHandAction.class));
        // StatusBarAction, as a check-box item after a separator, is shown only to unauthenticated
        // users.
        if (!isSharkScopeAuthenticated) {
            viewMenu.addSeparator();
            viewMenu.add(ActionCheckBoxes.createCheckBox(ActionRegistry.getAction(StatusBarAction.class)));
        }

        // The HUD menu title is a literal and is not looked up through Messages2.
        JMenu headUpDisplay = new JMenu("HUD");
        headUpDisplay.add(ActionRegistry.getAction(HeadUpDisplayOptionsAction.class));
        headUpDisplay.add(ActionRegistry.getAction(HudDiagnosticsAction.class));
        headUpDisplay.add(ActionRegistry.getAction(ResetHudLayoutsAction.class));

        JMenu toolsMenu = new JMenu(Messages2.getMessage("menu.tools"));
        // The database console is listed only when the dev or showdbconsole system property is
        // set; this switch is separate from AppSettings.DEV_MODE, which controls the Development
        // menu.
        if (System.getProperty("dev") != null || System.getProperty(SHOW_DB_CONSOLE_PROPERTY) != null) {
            toolsMenu.add(ActionRegistry.getAction(DatabaseConsoleAction.class));
        }
        toolsMenu.add(ActionRegistry.getAction(DatabaseSummaryAction.class));
        toolsMenu.add(ActionRegistry.getAction(RestoreTournamentChangesAction.class));
        toolsMenu.addSeparator();
        toolsMenu.add(ActionRegistry.getAction(ResetSessionAction.class));
        toolsMenu.addSeparator();
        toolsMenu.add(ActionRegistry.getAction(CreateHandHistoryFileAction.class));

        JMenu windowMenu = new JMenu(Messages2.getMessage("menu.window"));
        windowMenu.add(ActionRegistry.getAction(MinimizeAction.class));
        windowMenu.add(ActionRegistry.getAction(ZoomAction.class));
        windowMenu.addSeparator();
        windowMenu.add(ActionRegistry.getAction(ToggleMainWindowAction.class));
        // MuckedCardsWindowAction is listed only for unauthenticated users.
        if (!isSharkScopeAuthenticated) {
            windowMenu.add(ActionRegistry.getAction(MuckedCardsWindowAction.class));
        }
        windowMenu.add(ActionRegistry.getAction(DiagnosticsAction.class));

        JMenu helpMenu = new JMenu(Messages2.getMessage("menu.help"));
        // Help content depends on authentication: SuggestImprovementAction and the buy, register
        // and refer group appear only when unauthenticated, and TwitterLinkAction appears only
        // when authenticated.
        if (!isSharkScopeAuthenticated) {
            helpMenu.add(ActionRegistry.getAction(SuggestImprovementAction.class));
        }
        helpMenu.add(ActionRegistry.getAction(ReportIssueAction.class));
        helpMenu.add(ActionRegistry.getAction(SupportAction.class));
        helpMenu.add(ActionRegistry.getAction(UserGuideAction.class));
        helpMenu.add(ActionRegistry.getAction(WhatsNewAction.class));
        helpMenu.addSeparator();
        helpMenu.add(ActionRegistry.getAction(FacebookLinkAction.class));
        if (isSharkScopeAuthenticated) {
            helpMenu.add(ActionRegistry.getAction(TwitterLinkAction.class));
        }
        helpMenu.addSeparator();
        helpMenu.add(ActionRegistry.getAction(HudTroubleshootingAction.class));
        helpMenu.add(ActionRegistry.getAction(OpenLogViewerAction.class));
        // The separator is added inside this check, so an authenticated user's Help menu ends at
        // OpenLogViewerAction with no trailing separator.
        if (!isSharkScopeAuthenticated) {
            helpMenu.addSeparator();
            helpMenu.add(ActionRegistry.getAction(BuyEvlaDorAction.class));
            helpMenu.add(ActionRegistry.getAction(RegisterAction.class));
            helpMenu.add(ActionRegistry.getAction(ReferToFriendAction.class));
        }

        // Menus are added left to right in this order; the Development menu, when present, is
        // last.
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(viewMenu);
        menuBar.add(headUpDisplay);
        menuBar.add(toolsMenu);
        menuBar.add(windowMenu);
        menuBar.add(helpMenu);
        if (AppSettings.DEV_MODE) {
            menuBar.add(createDevelopmentMenu());
        }

        return menuBar;
    }

    /**
     * Windows layout: File, View, HUD, Tools and Help, plus Development in DEV_MODE, with no Edit
     * or Window menu. DiagnosticsAction moves to the top of Tools, PreferencesAction ends Tools
     * and AboutAction ends Help.
     */
    private static JMenuBar createWindowsMenuBar() {
        boolean isSharkScopeAuthenticated = AppSettings.SHARKSCOPE_AUTHENTICATED;

        JMenu fileMenu = new JMenu(Messages2.getMessage("menu.file"));
        fileMenu.add(ActionRegistry.getAction(GetInfoAction.class));
        fileMenu.add(ActionRegistry.getAction(AddTournamentAuditAction.class));
        fileMenu.add(ActionRegistry.getAction(AddHandHistoryFilesAction.class));
        fileMenu.addSeparator();
        fileMenu.add(ActionRegistry.getAction(ExportAction.class));
        fileMenu.addSeparator();
        fileMenu.add(ActionRegistry.getAction(ResetDatabaseAction.class));
        fileMenu.add(ActionRegistry.getAction(ResetPreferencesAction.class));
        if (AppSettings.DELETED_HANDS_FILE.exists() && AppSettings.DELETED_HANDS_FILE.length() > 0) {
            fileMenu.add(ActionRegistry.getAction(ResetDeletedHandsAction.class));
        }
        if (isSharkScopeAuthenticated) {
            fileMenu.addSeparator();
            fileMenu.add(ActionRegistry.getAction(SignOutAction.class));
        }

        JMenu viewMenu = new JMenu(Messages2.getMessage("menu.view"));
        viewMenu.add(ActionCheckBoxes.createCheckBox(ActionRegistry.getAction(AutoRefreshAction.class)));
        viewMenu.add(createMenuItem(ActionRegistry.getAction(RefreshAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
        viewMenu.add(ActionRegistry.getAction(ViewOptionsAction.class));
        viewMenu.addSeparator();
        viewMenu.add(ActionRegistry.getAction(ViewHandHistoryTextAction.class));
        viewMenu.add(ActionRegistry.getAction(ViewInReplayerAction.class));
        if ((Preferences.getBoolean(UserDefaults.AI_ANALYSIS_ENABLED) && isSharkScopeAuthenticated) || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            viewMenu.add(ActionRegistry.getAction(HandAnalysisAction.class));
        }
        if (isSharkScopeAuthenticated) {
            viewMenu.addSeparator();
            viewMenu.add(ActionRegistry.getAction(RingGamesDashboardAction.class));
            viewMenu.add(ActionRegistry.getAction(TournamentDashboardAction.class));
            viewMenu.addSeparator();
            viewMenu.add(ActionRegistry.getAction(ReportHandAction.class));
        }
        viewMenu.add(ActionRegistry.getAction(CopyRawHandHistoryAction.class));
        viewMenu.add(ActionRegistry.getAction(DeleteHandAction.class));
        if (!isSharkScopeAuthenticated) {
            viewMenu.addSeparator();
            // Here StatusBarAction is added directly, not through ActionCheckBoxes.createCheckBox
            // as in the default layout.
            viewMenu.add(ActionRegistry.getAction(StatusBarAction.class));
        }

        JMenu headUpDisplay = new JMenu("HUD");
        headUpDisplay.add(ActionRegistry.getAction(HeadUpDisplayOptionsAction.class));
        headUpDisplay.add(ActionRegistry.getAction(HudDiagnosticsAction.class));
        headUpDisplay.add(ActionRegistry.getAction(ResetHudLayoutsAction.class));

        JMenu toolsMenu = new JMenu(Messages2.getMessage("menu.tools"));
        // With no Window menu in this layout, DiagnosticsAction is the first Tools item.
        toolsMenu.add(ActionRegistry.getAction(DiagnosticsAction.class));
        if (System.getProperty("dev") != null || System.getProperty(SHOW_DB_CONSOLE_PROPERTY) != null) {
            toolsMenu.add(ActionRegistry.getAction(DatabaseConsoleAction.class));
        }
        toolsMenu.add(ActionRegistry.getAction(DatabaseSummaryAction.class));
        toolsMenu.add(ActionRegistry.getAction(RestoreTournamentChangesAction.class));
        toolsMenu.addSeparator();
        toolsMenu.add(ActionRegistry.getAction(ResetSessionAction.class));
        toolsMenu.addSeparator();
        toolsMenu.add(ActionRegistry.getAction(CreateHandHistoryFileAction.class));
        toolsMenu.addSeparator();
        toolsMenu.add(ActionRegistry.getAction(PreferencesAction.class));

        JMenu helpMenu = new JMenu(Messages2.getMessage("menu.help"));
        if (!isSharkScopeAuthenticated) {
            helpMenu.add(ActionRegistry.getAction(SuggestImprovementAction.class));
        }
        helpMenu.add(ActionRegistry.getAction(ReportIssueAction.class));
        helpMenu.add(ActionRegistry.getAction(SupportAction.class));
        helpMenu.add(ActionRegistry.getAction(UserGuideAction.class));
        helpMenu.add(ActionRegistry.getAction(WhatsNewAction.class));
        helpMenu.addSeparator();
        helpMenu.add(ActionRegistry.getAction(FacebookLinkAction.class));
        if (isSharkScopeAuthenticated) {
            helpMenu.add(ActionRegistry.getAction(TwitterLinkAction.class));
        }
        helpMenu.addSeparator();
        helpMenu.add(ActionRegistry.getAction(HudTroubleshootingAction.class));
        helpMenu.add(ActionRegistry.getAction(OpenLogViewerAction.class));
        // Unlike the default layout, this separator is added in every case, since AboutAction
        // always follows and is kept apart from the log-viewer group.
        helpMenu.addSeparator();
        if (!isSharkScopeAuthenticated) {
            helpMenu.add(ActionRegistry.getAction(BuyEvlaDorAction.class));
            helpMenu.add(ActionRegistry.getAction(RegisterAction.class));
            helpMenu.add(ActionRegistry.getAction(ReferToFriendAction.class));
        }
        helpMenu.add(ActionRegistry.getAction(AboutAction.class));

        JMenuBar menuBar = new JMenuBar();
        // Opacity and theme are set on the bar before its menus are added; createMenuBar later
        // sets both again on the bar it returns.
        menuBar.setOpaque(true);
        ThemeManager.getInstance().applyTheme(menuBar);
        menuBar.add(fileMenu);
        menuBar.add(viewMenu);
        menuBar.add(headUpDisplay);
        menuBar.add(toolsMenu);
        menuBar.add(helpMenu);
        // createDevelopmentMenu applies the theme to its own menu, so it needs no call in the list
        // below.
        if (AppSettings.DEV_MODE) {
            menuBar.add(createDevelopmentMenu());
        }

        // Apply theme to all menus
        ThemeManager.getInstance().applyTheme(fileMenu);
        ThemeManager.getInstance().applyTheme(viewMenu);
        ThemeManager.getInstance().applyTheme(headUpDisplay);
        ThemeManager.getInstance().applyTheme(toolsMenu);
        ThemeManager.getInstance().applyTheme(helpMenu);
        
        return menuBar;
    }

    @NotNull
    private static JMenu createDevelopmentMenu() {
        JMenu developmentMenu = new JMenu("Development");
        developmentMenu.add(new HandHistoryTesterAction());
        developmentMenu.add(new ThrowExceptionAction());
        developmentMenu.add(new MassFetchSharkScopeAction());
        developmentMenu.add(new DumpDatabaseDiskSpaceAction());
        developmentMenu.add(new DumpSystemInternalsAction());
        ThemeManager.getInstance().applyTheme(developmentMenu);
        return developmentMenu;
    }

    /**
     * Reduced menu bar with File, Edit on macOS only, and Help. On Windows, File holds ExitAction
     * and Help ends with AboutAction; on other systems File is added with no items. The bar does
     * not depend on DEV_MODE, the deleted-hands file or Preferences, and this method applies no
     * theme itself.
     */
    public static JMenuBar createBasicMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu(Messages2.getMessage("menu.file"));
        if (SystemUtils.IS_OS_WINDOWS) {
            fileMenu.add(ActionRegistry.getAction(ExitAction.class));
        }
        menuBar.add(fileMenu);

        // Edit exists only on macOS, with the same localized Cut, Copy and Paste items and Command
        // shortcuts as the default layout; Linux and other systems get no Edit menu here.
        if (SystemUtils.IS_OS_MAC) {
            JMenu editMenu = new JMenu(Messages2.getMessage("menu.edit"));
            editMenu.add(createMenuItem(Messages2.getMessage("menu.edit.cut"), ActionRegistry.getAction(DefaultEditorKit.CutAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
            editMenu.add(createMenuItem(Messages2.getMessage("menu.edit.copy"), ActionRegistry.getAction(DefaultEditorKit.CopyAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
            editMenu.add(createMenuItem(Messages2.getMessage("menu.edit.paste"), ActionRegistry.getAction(DefaultEditorKit.PasteAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
            menuBar.add(editMenu);
        }

        JMenu helpMenu = new JMenu(Messages2.getMessage("menu.help"));
        helpMenu.add(ActionRegistry.getAction(ReportIssueAction.class));
        helpMenu.add(ActionRegistry.getAction(UserGuideAction.class));
        helpMenu.add(ActionRegistry.getAction(WhatsNewAction.class));
        // The buy and register items appear only when not authenticated; ReferToFriendAction,
        // which the full layouts include, is not offered here.
        if (!AppSettings.SHARKSCOPE_AUTHENTICATED) {
            helpMenu.addSeparator();
            helpMenu.add(ActionRegistry.getAction(BuyEvlaDorAction.class));
            helpMenu.add(ActionRegistry.getAction(RegisterAction.class));
        }
        if (SystemUtils.IS_OS_WINDOWS) {
            helpMenu.add(ActionRegistry.getAction(AboutAction.class));
        }
        menuBar.add(helpMenu);

        // The same Windows-only border step as in createMenuBar.
        applyWindowsBorder(menuBar);

        return menuBar;
    }

    /**
     * On Windows, replaces the look-and-feel border of the menu bar with a black line border of
     * thickness 0, so no border line is painted; on other systems the bar is left unchanged.
     */
    private static void applyWindowsBorder(JMenuBar menuBar) {
        if (SystemUtils.IS_OS_WINDOWS) {
            menuBar.setBorder(BorderFactory.createLineBorder(Color.BLACK, 0));
        }
    }
}
