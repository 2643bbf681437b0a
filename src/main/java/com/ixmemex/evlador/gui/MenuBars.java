/*
 * Builds the application's Swing menu bars from actions looked up in ActionRegistry, with labels
 * from Translations. createMenuBar picks one of two full layouts, a Windows layout or a default
 * layout, and both shape their contents at build time from the sign-in flag, stored preferences, a
 * system property, the deleted-hands file and the development-mode flag. createPlatformMenuBar
 * builds a much smaller bar whose File, Edit and About entries depend on the operating system.
 * Both public builders finish by passing the bar to applyWindowsBorder. Because every condition is
 * read only while a bar is being built, a bar that already exists does not follow later changes to
 * these inputs; a new bar has to be built.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.actions.ImportPokerCraftAction;
import com.ixmemex.evlador.gui.actions.SignOutAction;
import com.ixmemex.evlador.gui.actions.RefreshAction;
import com.ixmemex.evlador.gui.actions.HudTroubleshootingAction;
import com.ixmemex.evlador.gui.actions.ImportFilesAction;
import com.ixmemex.evlador.gui.actions.MinimizeWindowAction;
import com.ixmemex.evlador.gui.actions.CreateHandHistoryFileAction;
import com.ixmemex.evlador.gui.actions.ReferToFriendAction;
import com.ixmemex.evlador.gui.actions.ReportIssueAction;
import com.ixmemex.evlador.gui.actions.ResetDeletedHandsAction;
import com.ixmemex.evlador.gui.actions.ResetHudLayoutsAction;
import com.ixmemex.evlador.gui.actions.RestoreManualChangesAction;
import com.ixmemex.evlador.gui.actions.RingGamesDashboardAction;
import com.ixmemex.evlador.gui.actions.PreferencesAction;
import com.ixmemex.evlador.gui.actions.MassFetchSharkScopeAction;
import com.ixmemex.evlador.gui.actions.FacebookLinkAction;
import com.ixmemex.evlador.gui.actions.TwitterLinkAction;
import com.ixmemex.evlador.gui.actions.SuggestImprovementAction;
import com.ixmemex.evlador.gui.actions.TakeTourAction;
import com.ixmemex.evlador.gui.actions.ThrowExceptionAction;
import com.ixmemex.evlador.gui.actions.ShowStatusBarAction;
import com.ixmemex.evlador.gui.actions.TournamentDashboardAction;
import com.ixmemex.evlador.gui.actions.UserGuideAction;
import com.ixmemex.evlador.gui.actions.ViewOptionsAction;
import com.ixmemex.evlador.gui.actions.AddHandHistoryFilesAction;
import com.ixmemex.evlador.gui.actions.ZoomAction;
import com.ixmemex.evlador.gui.actions.AutoRefreshAction;
import com.ixmemex.evlador.gui.actions.BuyEvlaDorAction;
import com.ixmemex.evlador.gui.actions.ChangeLanguageAction;
import com.ixmemex.evlador.gui.actions.WhatsNewAction;
import com.ixmemex.evlador.gui.actions.HeadUpDisplayOptionsAction;
import com.ixmemex.evlador.gui.actions.DatabaseRestoreAction;
import com.ixmemex.evlador.gui.actions.DatabaseSummaryAction;
import com.ixmemex.evlador.gui.actions.DiagnosticsAction;
import com.ixmemex.evlador.gui.actions.DumpSystemInternalsAction;
import com.ixmemex.evlador.gui.actions.DumpDatabaseTablesAction;
import com.ixmemex.evlador.gui.actions.ExportAction;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.GetInfoAction;
import com.ixmemex.evlador.gui.actions.AddPokerStarsTournamentAuditAction;
import com.ixmemex.evlador.gui.actions.ResetDatabaseAction;
import com.ixmemex.evlador.gui.actions.OptimizeDatabaseAction;
import com.ixmemex.evlador.gui.actions.DatabaseBackupAction;
import com.ixmemex.evlador.gui.actions.ResetPreferencesAction;
import com.ixmemex.evlador.gui.actions.NightViewAction;
import com.ixmemex.evlador.gui.actions.FormulaEditorAction;
import com.ixmemex.evlador.gui.actions.HudDiagnosticsAction;
import com.ixmemex.evlador.gui.actions.ResetSessionAction;
import com.ixmemex.evlador.gui.actions.ToggleMainWindowAction;
import com.ixmemex.evlador.gui.actions.MuckedCardsWindowAction;
import com.ixmemex.evlador.gui.actions.ForumLinkAction;
import com.ixmemex.evlador.gui.actions.OpenLogsAction;
import com.ixmemex.evlador.gui.actions.OpenLogViewerAction;
import com.ixmemex.evlador.gui.actions.RegisterAction;
import com.ixmemex.evlador.gui.actions.AboutAction;
import com.ixmemex.evlador.gui.actions.HandHistoryTesterAction;
import com.ixmemex.evlador.gui.actions.ExitAction;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.ActionCheckBoxMenus;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.web.WebScreenFlags;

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

public class MenuBars {
    /**
     * Read once, when the class is initialised, so setting the pcp.dbbackup property after that
     * has no effect on any bar built later. System.getProperty gives null when the property is
     * unset, and isNotFalse(null) is true, so backups are on by default. The test is
     * case-sensitive: "false" turns them off, but "FALSE" or "no" leave them on.
     */
    static final boolean dbBackupEnabled = isNotFalse(System.getProperty("pcp.dbbackup"));

    // Database backup entries are shown unless the property is explicitly "false".
    static boolean isNotFalse(String value) {
        return !"false".equals(value);
    }

    /**
     * Chooses the layout from SystemUtils.IS_OS_WINDOWS: Windows gets createWindowsMenuBar and
     * every other system gets createDefaultMenuBar. Each call returns a newly built bar.
     */
    public static JMenuBar createMenuBar() {
        JMenuBar menuBar;
        if (SystemUtils.IS_OS_WINDOWS) {
            menuBar = createWindowsMenuBar();
        } else {
            menuBar = createDefaultMenuBar();
        }
        // The border step only does something on Windows, so on other systems this call changes
        // nothing.
        MenuBars.applyWindowsBorder(menuBar);
        return menuBar;
    }

    @NotNull
    private static JMenuItem createMenuItem(String text, Action action, KeyStroke keyStroke) {
        JMenuItem menuItem = new JMenuItem(action);
        menuItem.setAccelerator(keyStroke);
        menuItem.setText(text);
        return menuItem;
    }

    @NotNull
    private static JMenuItem createAcceleratedMenuItem(Action action, KeyStroke keyStroke) {
        JMenuItem menuItem = new JMenuItem(action);
        menuItem.setAccelerator(keyStroke);
        return menuItem;
    }

    /**
     * Full layout for non-Windows systems. It has eight menus: File, Edit, View, HUD, Tools,
     * Window, Help and Language. In development mode a Development menu is added after Language,
     * so it is the last menu.
     */
    private static JMenuBar createDefaultMenuBar() {
        // Copied once so every sign-in check in this build sees the same value, even if
        // AppConstants.signedIn changes while the menus are being assembled.
        final boolean signedIn = AppConstants.signedIn;

        final JMenu menuFile = new JMenu(Translations.get("menu.file"));
        menuFile.add(ActionRegistry.getAction(GetInfoAction.class));
        menuFile.add(ActionRegistry.getAction(AddPokerStarsTournamentAuditAction.class));
        menuFile.add(ActionRegistry.getAction(AddHandHistoryFilesAction.class));
        menuFile.addSeparator();
        menuFile.add(ActionRegistry.getAction(ImportFilesAction.class));
        menuFile.add(ActionRegistry.getAction(ImportPokerCraftAction.class));
        menuFile.add(ActionRegistry.getAction(ExportAction.class));
        menuFile.addSeparator();
        menuFile.add(ActionRegistry.getAction(ResetDatabaseAction.class));
        menuFile.addSeparator();
        menuFile.add(ActionRegistry.getAction(OptimizeDatabaseAction.class));
        if (dbBackupEnabled) {
            menuFile.add(ActionRegistry.getAction(DatabaseBackupAction.class));
            menuFile.add(ActionRegistry.getAction(DatabaseRestoreAction.class));
        }
        menuFile.addSeparator();
        menuFile.add(ActionRegistry.getAction(ResetPreferencesAction.class));

        // The reset entry appears only when the deleted-hands file exists and has at least one
        // byte. A missing file and an empty (zero-length) file both hide it.
        if (AppConstants.deletedHandsFile.exists() && AppConstants.deletedHandsFile.length() > 0) {
            menuFile.add(ActionRegistry.getAction(ResetDeletedHandsAction.class));
        }
        // Sign-out is offered only to a signed-in user, and its separator is added inside the same
        // branch so that no empty separator is left at the end of the menu.
        if (signedIn) {
            menuFile.addSeparator();
            menuFile.add(ActionRegistry.getAction(SignOutAction.class));
        }

        final JMenu menuEdit = new JMenu(Translations.get("menu.edit"));
        // getMenuShortcutKeyMaskEx gives the platform's usual menu modifier, Command on macOS and
        // Control elsewhere, so X, C and V follow the local convention.
        menuEdit.add(createMenuItem(Translations.get("menu.edit.cut"), ActionRegistry.getAction(DefaultEditorKit.CutAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
        menuEdit.add(createMenuItem(Translations.get("menu.edit.copy"), ActionRegistry.getAction(DefaultEditorKit.CopyAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
        menuEdit.add(createMenuItem(Translations.get("menu.edit.paste"), ActionRegistry.getAction(DefaultEditorKit.PasteAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));

        final JMenu menuView = new JMenu(Translations.get("menu.view"));
        // Auto-refresh and night view are built as check-box items through ActionCheckBoxMenus,
        // while Refresh gets a shortcut: the menu modifier plus R.
        menuView.add(ActionCheckBoxMenus.createCheckBoxMenuItem(ActionRegistry.getAction(AutoRefreshAction.class)));
        menuView.add(createAcceleratedMenuItem(ActionRegistry.getAction(RefreshAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
        menuView.add(ActionRegistry.getAction(ViewOptionsAction.class));
        menuView.addSeparator();
        menuView.add(ActionCheckBoxMenus.createCheckBoxMenuItem(ActionRegistry.getAction(NightViewAction.class)));
        menuView.addSeparator();
        menuView.add(ActionRegistry.getAction(ViewHandHistoryTextAction.class));
        menuView.add(ActionRegistry.getAction(ViewInReplayerAction.class));

        // The AI-analysis entry is shown if the user is signed in or SharkScope is turned on. The
        // ICMIZER entry is nested inside that check, so ICIMIZER_ENABLED counts only when the
        // outer test passes. Example: signed out, SharkScope off and ICMIZER on gives neither
        // entry.
        if (signedIn || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            menuView.add(ActionRegistry.getAction(AiHandAnalysisAction.class));
            if (Preferences.getBoolean(UserDefaults.ICIMIZER_ENABLED)) {
                menuView.add(ActionRegistry.getAction(SendHandToIcmizerAction.class));
            }
        }

        menuView.addSeparator();
        menuView.add(ActionRegistry.getAction(RingGamesDashboardAction.class));
        menuView.add(ActionRegistry.getAction(TournamentDashboardAction.class));
        menuView.addSeparator();
        menuView.add(ActionRegistry.getAction(ReportHandAction.class));
        menuView.add(ActionRegistry.getAction(CopyHandHistoryAction.class));
        menuView.add(ActionRegistry.getAction(VerifyHandsAction.class));
        menuView.add(ActionRegistry.getAction(DeleteHandAction.class));
        // Only signed-out users get the status-bar toggle, built here as a check-box item. The
        // Windows layout adds the same action as a plain item instead.
        if (!signedIn) {
            menuView.addSeparator();
            menuView.add(ActionCheckBoxMenus.createCheckBoxMenuItem(ActionRegistry.getAction(ShowStatusBarAction.class)));
        }

        final JMenu menuHUD = new JMenu("HUD");
        menuHUD.add(ActionRegistry.getAction(HeadUpDisplayOptionsAction.class));
        menuHUD.add(ActionRegistry.getAction(FormulaEditorAction.class));
        menuHUD.add(ActionRegistry.getAction(HudDiagnosticsAction.class));
        menuHUD.add(ActionRegistry.getAction(ResetHudLayoutsAction.class));

        final JMenu menuTools = new JMenu(Translations.get("menu.tools"));
        menuTools.add(ActionRegistry.getAction(DatabaseSummaryAction.class));
        menuTools.add(ActionRegistry.getAction(RestoreManualChangesAction.class));
        menuTools.addSeparator();
        menuTools.add(ActionRegistry.getAction(ResetSessionAction.class));
        menuTools.addSeparator();
        menuTools.add(ActionRegistry.getAction(CreateHandHistoryFileAction.class));

        final JMenu menuWindow = new JMenu(Translations.get("menu.window"));
        menuWindow.add(ActionRegistry.getAction(MinimizeWindowAction.class));
        menuWindow.add(ActionRegistry.getAction(ZoomAction.class));
        menuWindow.addSeparator();
        menuWindow.add(ActionRegistry.getAction(ToggleMainWindowAction.class));
        // The mucked-cards window entry is left out for signed-in users. DiagnosticsAction always
        // sits in the Window menu in this layout; the Windows layout moves it to Tools.
        if (! signedIn) {
            menuWindow.add(ActionRegistry.getAction(MuckedCardsWindowAction.class));
        }
        menuWindow.add(ActionRegistry.getAction(DiagnosticsAction.class));

        final JMenu menuHelp = new JMenu(Translations.get("menu.help"));
        if (! signedIn) {
            menuHelp.add(ActionRegistry.getAction(SuggestImprovementAction.class));
        }
        menuHelp.add(ActionRegistry.getAction(ReportIssueAction.class));
        menuHelp.add(ActionRegistry.getAction(HudTroubleshootingAction.class));
        menuHelp.add(ActionRegistry.getAction(UserGuideAction.class));
        menuHelp.add(ActionRegistry.getAction(WhatsNewAction.class));
        // The tour entry depends on WebScreenFlags.isV9Enabled(), which is asked again on every
        // build.
        if (WebScreenFlags.isV9Enabled()) {
            menuHelp.add(ActionRegistry.getAction(TakeTourAction.class));
        }
        menuHelp.addSeparator();
        // Signed-in users see the Twitter link in place of the forum link. The Facebook link is
        // shown in both cases.
        if (! signedIn) {
            menuHelp.add(ActionRegistry.getAction(ForumLinkAction.class));
        }
        menuHelp.add(ActionRegistry.getAction(FacebookLinkAction.class));
        if (signedIn) {
            menuHelp.add(ActionRegistry.getAction(TwitterLinkAction.class));
        }
        menuHelp.addSeparator();
        menuHelp.add(ActionRegistry.getAction(OpenLogsAction.class));
        menuHelp.add(ActionRegistry.getAction(OpenLogViewerAction.class));
        // The purchase, register and referral group comes with its own leading separator. When
        // signed in, the whole group is skipped and the Help menu ends with the log entries.
        if (! signedIn) {
            menuHelp.addSeparator();
            menuHelp.add(ActionRegistry.getAction(BuyEvlaDorAction.class));
            menuHelp.add(ActionRegistry.getAction(RegisterAction.class));
            menuHelp.add(ActionRegistry.getAction(ReferToFriendAction.class));
        }

        final JMenu menuLanguage = new JMenu("Language");
        menuLanguage.add(ActionRegistry.getAction(ChangeLanguageAction.class));

        final JMenuBar menuBar = new JMenuBar();
        menuBar.add(menuFile);
        menuBar.add(menuEdit);
        menuBar.add(menuView);
        menuBar.add(menuHUD);
        menuBar.add(menuTools);
        menuBar.add(menuWindow);
        menuBar.add(menuHelp);
        menuBar.add(menuLanguage);
        if (AppConstants.developmentMode) {
            menuBar.add(createDevelopmentMenu());
        }

        return menuBar;
    }

    /**
     * Windows layout. It has no Edit or Window menu. Diagnostics moves to Tools, Preferences is
     * added at the end of Tools, and About is added at the end of Help. The File and View menus
     * match the default layout, apart from how the status-bar entry is built.
     */
    private static JMenuBar createWindowsMenuBar() {
        final boolean signedIn = AppConstants.signedIn;

        final JMenu menuFile = new JMenu(Translations.get("menu.file"));
        menuFile.add(ActionRegistry.getAction(GetInfoAction.class));
        menuFile.add(ActionRegistry.getAction(AddPokerStarsTournamentAuditAction.class));
        menuFile.add(ActionRegistry.getAction(AddHandHistoryFilesAction.class));
        menuFile.addSeparator();
        menuFile.add(ActionRegistry.getAction(ImportFilesAction.class));
        menuFile.add(ActionRegistry.getAction(ImportPokerCraftAction.class));
        menuFile.add(ActionRegistry.getAction(ExportAction.class));
        menuFile.addSeparator();
        menuFile.add(ActionRegistry.getAction(ResetDatabaseAction.class));
        menuFile.addSeparator();
        menuFile.add(ActionRegistry.getAction(OptimizeDatabaseAction.class));
        if (dbBackupEnabled) {
            menuFile.add(ActionRegistry.getAction(DatabaseBackupAction.class));
            menuFile.add(ActionRegistry.getAction(DatabaseRestoreAction.class));
        }
        menuFile.addSeparator();
        menuFile.add(ActionRegistry.getAction(ResetPreferencesAction.class));

        if (AppConstants.deletedHandsFile.exists() && AppConstants.deletedHandsFile.length() > 0) {
            menuFile.add(ActionRegistry.getAction(ResetDeletedHandsAction.class));
        }
        if (signedIn) {
            menuFile.addSeparator();
            menuFile.add(ActionRegistry.getAction(SignOutAction.class));
        }

        final JMenu menuView = new JMenu(Translations.get("menu.view"));
        menuView.add(ActionCheckBoxMenus.createCheckBoxMenuItem(ActionRegistry.getAction(AutoRefreshAction.class)));
        menuView.add(createAcceleratedMenuItem(ActionRegistry.getAction(RefreshAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
        menuView.add(ActionRegistry.getAction(ViewOptionsAction.class));
        menuView.addSeparator();
        menuView.add(ActionCheckBoxMenus.createCheckBoxMenuItem(ActionRegistry.getAction(NightViewAction.class)));
        menuView.addSeparator();
        menuView.add(ActionRegistry.getAction(ViewHandHistoryTextAction.class));
        menuView.add(ActionRegistry.getAction(ViewInReplayerAction.class));

        if (signedIn || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            menuView.add(ActionRegistry.getAction(AiHandAnalysisAction.class));
            if (Preferences.getBoolean(UserDefaults.ICIMIZER_ENABLED)) {
                menuView.add(ActionRegistry.getAction(SendHandToIcmizerAction.class));
            }
        }

        menuView.addSeparator();
        menuView.add(ActionRegistry.getAction(RingGamesDashboardAction.class));
        menuView.add(ActionRegistry.getAction(TournamentDashboardAction.class));
        menuView.addSeparator();
        menuView.add(ActionRegistry.getAction(ReportHandAction.class));
        menuView.add(ActionRegistry.getAction(CopyHandHistoryAction.class));
        menuView.add(ActionRegistry.getAction(VerifyHandsAction.class));
        menuView.add(ActionRegistry.getAction(DeleteHandAction.class));
        // Here the status-bar action is added as an ordinary item, not through
        // ActionCheckBoxMenus, so this entry shows no check mark.
        if (!signedIn) {
            menuView.addSeparator();
            menuView.add(ActionRegistry.getAction(ShowStatusBarAction.class));
        }

        final JMenu menuHUD = new JMenu("HUD");
        menuHUD.add(ActionRegistry.getAction(HeadUpDisplayOptionsAction.class));
        menuHUD.add(ActionRegistry.getAction(FormulaEditorAction.class));
        menuHUD.add(ActionRegistry.getAction(HudDiagnosticsAction.class));
        menuHUD.add(ActionRegistry.getAction(ResetHudLayoutsAction.class));

        final JMenu menuTools = new JMenu(Translations.get("menu.tools"));
        menuTools.add(ActionRegistry.getAction(DiagnosticsAction.class));
        menuTools.add(ActionRegistry.getAction(DatabaseSummaryAction.class));
        menuTools.add(ActionRegistry.getAction(RestoreManualChangesAction.class));
        menuTools.addSeparator();
        menuTools.add(ActionRegistry.getAction(ResetSessionAction.class));
        menuTools.addSeparator();
        menuTools.add(ActionRegistry.getAction(CreateHandHistoryFileAction.class));
        menuTools.addSeparator();
        menuTools.add(ActionRegistry.getAction(PreferencesAction.class));

        final JMenu menuHelp = new JMenu(Translations.get("menu.help"));
        if (! signedIn) {
            menuHelp.add(ActionRegistry.getAction(SuggestImprovementAction.class));
        }
        menuHelp.add(ActionRegistry.getAction(ReportIssueAction.class));
        menuHelp.add(ActionRegistry.getAction(HudTroubleshootingAction.class));
        menuHelp.add(ActionRegistry.getAction(UserGuideAction.class));
        menuHelp.add(ActionRegistry.getAction(WhatsNewAction.class));
        if (WebScreenFlags.isV9Enabled()) {
            menuHelp.add(ActionRegistry.getAction(TakeTourAction.class));
        }
        menuHelp.addSeparator();
        if (! signedIn) {
            menuHelp.add(ActionRegistry.getAction(ForumLinkAction.class));
        }
        menuHelp.add(ActionRegistry.getAction(FacebookLinkAction.class));
        if (signedIn) {
            menuHelp.add(ActionRegistry.getAction(TwitterLinkAction.class));
        }

        menuHelp.addSeparator();
        menuHelp.add(ActionRegistry.getAction(OpenLogsAction.class));
        menuHelp.add(ActionRegistry.getAction(OpenLogViewerAction.class));
        // This separator is added whether or not the user is signed in. For a signed-in user it
        // sits directly above About.
        menuHelp.addSeparator();
        if (! signedIn) {
            menuHelp.add(ActionRegistry.getAction(BuyEvlaDorAction.class));
            menuHelp.add(ActionRegistry.getAction(RegisterAction.class));
            menuHelp.add(ActionRegistry.getAction(ReferToFriendAction.class));
        }
        menuHelp.add(ActionRegistry.getAction(AboutAction.class));

        final JMenu menuLanguage = new JMenu("Language");
        menuLanguage.add(ActionRegistry.getAction(ChangeLanguageAction.class));

        final JMenuBar menuBar = new JMenuBar();
        // Makes the bar paint its own background.
        menuBar.setOpaque(true);
        menuBar.add(menuFile);
        menuBar.add(menuView);
        menuBar.add(menuHUD);
        menuBar.add(menuTools);
        menuBar.add(menuHelp);
        // On Windows the Development menu is placed before Language, so Language stays the last
        // menu; the default layout does it the other way round.
        if (AppConstants.developmentMode) {
            menuBar.add(createDevelopmentMenu());
        }
        menuBar.add(menuLanguage);

        return menuBar;
    }

    @NotNull
    private static JMenu createDevelopmentMenu() {
        final JMenu menu = new JMenu("Development");
        menu.add(new HandHistoryTesterAction());
        menu.add(new ThrowExceptionAction());
        menu.add(new MassFetchSharkScopeAction());
        menu.add(new DumpDatabaseTablesAction());
        menu.add(new DumpSystemInternalsAction());
        return menu;
    }

    /**
     * Small bar with just File, an Edit menu on macOS, and Help. The sign-in flag is read straight
     * from AppConstants each time it is checked, not copied first as the full layouts do.
     */
    public static JMenuBar createPlatformMenuBar() {
        final JMenuBar menuBar = new JMenuBar();

        final JMenu menuFile = new JMenu(Translations.get("menu.file"));
        // Exit is added only on Windows, so on other systems the File menu is added to the bar
        // with no items in it.
        if (SystemUtils.IS_OS_WINDOWS) {
            menuFile.add(ActionRegistry.getAction(ExitAction.class));
        }
        menuBar.add(menuFile);

        // The Edit menu exists only on macOS and uses the same translated cut, copy and paste
        // items and shortcuts as the default full layout.
        if (SystemUtils.IS_OS_MAC) {
            final JMenu menuEdit = new JMenu(Translations.get("menu.edit"));
            menuEdit.add(createMenuItem(Translations.get("menu.edit.cut"), ActionRegistry.getAction(DefaultEditorKit.CutAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
            menuEdit.add(createMenuItem(Translations.get("menu.edit.copy"), ActionRegistry.getAction(DefaultEditorKit.CopyAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
            menuEdit.add(createMenuItem(Translations.get("menu.edit.paste"), ActionRegistry.getAction(DefaultEditorKit.PasteAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())));
            menuBar.add(menuEdit);
        }

        final JMenu menuHelp = new JMenu(Translations.get("menu.help"));
        menuHelp.add(ActionRegistry.getAction(ReportIssueAction.class));
        menuHelp.add(ActionRegistry.getAction(UserGuideAction.class));
        menuHelp.add(ActionRegistry.getAction(WhatsNewAction.class));
        // Signed-out users get a separator followed by purchase and register entries; unlike the
        // full layouts, there is no referral entry here.
        if (! AppConstants.signedIn) {
            menuHelp.addSeparator();
            menuHelp.add(ActionRegistry.getAction(BuyEvlaDorAction.class));
            menuHelp.add(ActionRegistry.getAction(RegisterAction.class));
        }

        if (SystemUtils.IS_OS_WINDOWS) {
            menuHelp.add(ActionRegistry.getAction(AboutAction.class));
        }
        menuBar.add(menuHelp);

        MenuBars.applyWindowsBorder(menuBar);

        return menuBar;
    }

    /**
     * Shared by both public builders. On Windows it sets a black line border with a thickness of
     * 0, which draws nothing but takes the place of whatever border the look and feel would
     * otherwise give the bar. On other systems the bar is left unchanged.
     */
    private static void applyWindowsBorder(JMenuBar menuBar) {
        if (SystemUtils.IS_OS_WINDOWS) {
            menuBar.setBorder(BorderFactory.createLineBorder(Color.BLACK, 0));
        }
    }
}
