/*
 * Keeps one shared instance of each user-interface Action, keyed by its exact runtime class, so
 * any screen can fetch the same object with getAction(SomeAction.class). Because every caller gets
 * the same instance, enabling or disabling it reaches every component bound to it. The static
 * block builds all instances the first time the class is touched, and each one goes through
 * register. A second instance of an already registered class makes register throw, which aborts
 * class initialization. getAction throws for classes that were never registered, and
 * setActionEnabled is that lookup followed by setEnabled.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.AiHandAnalysisAction;
import com.ixmemex.evlador.gui.CopyHandHistoryAction;
import com.ixmemex.evlador.gui.HandStarring;
import com.ixmemex.evlador.gui.SendHandToIcmizerAction;
import com.ixmemex.evlador.gui.UnstarHandsAction;
import com.ixmemex.evlador.gui.VerifyHandsAction;
import com.ixmemex.evlador.gui.CopyRawHandHistoryAction;
import com.ixmemex.evlador.gui.DeleteHandAction;
import com.ixmemex.evlador.gui.HandAnalysisAction;
import com.ixmemex.evlador.gui.RecordHandAction;
import com.ixmemex.evlador.gui.ReportHandAction;
import com.ixmemex.evlador.gui.StarSelectedHandsAction;
import com.ixmemex.evlador.gui.UnstarSelectedHandsAction;
import com.ixmemex.evlador.gui.ViewHandHistoryTextAction;
import com.ixmemex.evlador.gui.ViewInReplayerAction;
import com.google.common.collect.ClassToInstanceMap;
import com.google.common.collect.MutableClassToInstanceMap;

import javax.swing.Action;
import javax.swing.text.DefaultEditorKit;

/**
 * Registry holding a single instance of each Action class.
 * Registering a second instance of the same class is rejected.
 */
public class ActionRegistry {
    /**
     * Guava map from each Action class to its one instance. It is static, so it lives for the
     * whole process, and register is the only code here that adds to it.
     */
    private static final ClassToInstanceMap<Action> registry = MutableClassToInstanceMap.create();

    static {
        // Every constructor below runs during class initialization, so whatever they read, such as
        // Messages2 text or Preferences values, must already be usable when ActionRegistry is
        // first referenced. A constructor that throws, or a duplicate class, leaves the class
        // failing with ExceptionInInitializerError.
        register(new GetInfoAction());
        register(new AddTournamentAuditAction());
        register(new AddHandHistoryFilesAction());
        register(new ExportAction());
        register(new ResetDatabaseAction());
        register(new ResetDeletedHandsAction());
        register(new ResetPreferencesAction());
        register(new SignOutAction());
        register(new AutoRefreshAction());
        register(new NightViewAction());
        register(new RefreshAction());
        register(new ViewOptionsAction());
        register(new ViewHandHistoryTextAction());
        register(new ViewInReplayerAction());
        register(new RingGamesDashboardAction());
        register(new TournamentDashboardAction());
        register(new HandAnalysisAction());
        register(new ReportHandAction());
        register(new CopyRawHandHistoryAction());
        register(new StatusBarAction());
        register(new DiagnosticsAction());
        register(new DatabaseConsoleAction());
        register(new DatabaseSummaryAction());
        register(new RestoreTournamentChangesAction());
        register(new ResetSessionAction());
        register(new SessionInactivityAction());
        register(new CreateHandHistoryFileAction());
        register(new MinimizeAction());
        register(new ZoomAction());
        register(new ToggleMainWindowAction());
        register(new MuckedCardsWindowAction());
        register(new HeadUpDisplayOptionsAction());
        register(new HudDiagnosticsAction());
        register(new ResetHudLayoutsAction());
        register(new RecordHandAction());
        register(new StarSelectedHandsAction());
        register(new UnstarSelectedHandsAction());
        register(new SuggestImprovementAction());
        register(new ReportIssueAction());
        register(new HudTroubleshootingAction());
        register(new UserGuideAction());
        register(new WhatsNewAction());
        register(new BuyEvlaDorAction());
        register(new ReferToFriendAction());
        register(new RegisterAction());
        register(new OpenLogFolderAction());
        register(new OpenLogViewerAction());
        register(new ExitAction());
        register(new PreferencesAction());
        register(new AboutAction());
        // Swing's standard text editing actions are keyed by their nested class, so callers fetch
        // them as getAction(DefaultEditorKit.CutAction.class).
        register(new DefaultEditorKit.CutAction());
        register(new DefaultEditorKit.PasteAction());
        register(new DefaultEditorKit.CopyAction());
        register(new DeleteHandAction());
        register(new FacebookLinkAction());
        register(new TwitterLinkAction());
        // The actions the newer menus, tables and main window look up.
        register(new AddPokerStarsTournamentAuditAction());
        register(new AiHandAnalysisAction());
        register(new ChangeLanguageAction());
        register(new CopyHandHistoryAction());
        register(new DatabaseBackupAction());
        register(new DatabaseRestoreAction());
        register(new FormulaEditorAction());
        register(new ForumLinkAction());
        register(new HandStarring());
        register(new UnstarHandsAction());
        register(new ImportFilesAction());
        register(new ImportPokerCraftAction());
        register(new MinimizeWindowAction());
        register(new OpenLogsAction());
        register(new OptimizeDatabaseAction());
        register(new RestoreManualChangesAction());
        register(new SendHandToIcmizerAction());
        register(new ShowStatusBarAction());
        register(new TakeTourAction());
        register(new VerifyHandsAction());
        register(new SupportAction());
        register(new ConnectActions());
        register(new LogViewerAction());
        register(new HudGuideAction());
        register(new FilterAction());
    }

    /**
     * Looks up the exact class passed in, so asking for a superclass or interface of a registered
     * action finds nothing. A missing class throws IllegalArgumentException instead of returning
     * null, so callers need no null check.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Action> T getAction(Class<T> c) {
        final Action action = registry.getInstance(c);
        if (action == null) {
            throw new IllegalArgumentException("No such action class in registry: " + c);
        }
        return (T) action;
    }

    /**
     * The key is action.getClass(), the runtime class, so the static type T plays no part. A
     * non-null previous value from put means that class was already present.
     */
    public static <T extends Action> void register(T action) {
        Action existingPrevious = registry.put((Class<Action>) action.getClass(), action);
        if (existingPrevious != null) {
            throw new RuntimeException("Attempted to add the same action to the registry twice");
        }
    }

    /**
     * A class that was never registered fails inside getAction before setEnabled is reached.
     * setEnabled on an AbstractAction fires a property change, which Swing components built from
     * the action follow.
     */
    public static void setActionEnabled(Class<? extends Action> c, boolean b) {
        Action action = getAction(c);
        action.setEnabled(b);
    }
}
