/*
 * Global lookup table that holds one Action instance per concrete class. The static block creates
 * and registers the listed actions the first time the class is used. Other code then fetches them
 * with getAction or changes their enabled state with setActionEnabled, so all callers share the
 * same instances. Because the block runs many constructors, a constructor that called back into
 * this class during loading would see a partly filled map.
 */
package com.ixmemex.evlador.gui.actions;

import com.ixmemex.evlador.gui.AiHandAnalysisAction;
import com.ixmemex.evlador.gui.CopyHandHistoryAction;
import com.ixmemex.evlador.gui.DeleteHandAction;
import com.ixmemex.evlador.gui.RecordHandAction;
import com.ixmemex.evlador.gui.ReportHandAction;
import com.ixmemex.evlador.gui.SendHandToIcmizerAction;
import com.ixmemex.evlador.gui.HandStarring;
import com.ixmemex.evlador.gui.UnstarHandsAction;
import com.ixmemex.evlador.gui.VerifyHandsAction;
import com.ixmemex.evlador.gui.ViewHandHistoryTextAction;
import com.ixmemex.evlador.gui.ViewInReplayerAction;
import com.google.common.collect.ClassToInstanceMap;
import com.google.common.collect.MutableClassToInstanceMap;

import javax.swing.Action;
import javax.swing.text.DefaultEditorKit;

public class ActionRegistry
{
    /**
     * Keys are the exact runtime class of each instance, so a subclass is stored and looked up
     * under its own class, not its parent's.
     */
    private static final ClassToInstanceMap<Action> registry = MutableClassToInstanceMap.create();

    static
    {
        // Lookups go by class, so the order here matters only for construction side effects. A
        // second instance of any listed class would make the static block throw, and the class
        // would then fail to initialize for every caller.
        register(new GetInfoAction());
        register(new AddPokerStarsTournamentAuditAction());
        register(new AddHandHistoryFilesAction());
        register(new ImportFilesAction());
        register(new ImportPokerCraftAction());
        register(new ExportAction());
        register(new ResetDatabaseAction());
        register(new OptimizeDatabaseAction());
        register(new DatabaseBackupAction());
        register(new DatabaseRestoreAction());
        register(new MigrateDatabaseAction());
        register(new ResetDeletedHandsAction());
        register(new ResetPreferencesAction());
        register(new SignOutAction());
        register(new AccountAction());
        register(new NightViewAction());
        register(new RefreshAction());
        register(new ViewOptionsAction());
        register(new ViewHandHistoryTextAction());
        register(new ViewInReplayerAction());
        register(new SendHandToIcmizerAction());
        register(new RingGamesDashboardAction());
        register(new TournamentDashboardAction());
        register(new AiHandAnalysisAction());
        register(new ReportHandAction());
        register(new VerifyHandsAction());
        register(new CopyHandHistoryAction());
        register(new ShowStatusBarAction());
        register(new DiagnosticsAction());
        register(new DatabaseSummaryAction());
        register(new RestoreManualChangesAction());
        register(new ResetSessionAction());
        register(new SessionInactivityAction());
        register(new CreateHandHistoryFileAction());
        register(new MinimizeWindowAction());
        register(new ZoomAction());
        register(new ToggleMainWindowAction());
        register(new MuckedCardsWindowAction());
        register(new HeadUpDisplayOptionsAction());
        register(new FormulaEditorAction());
        register(new HudDiagnosticsAction());
        register(new ResetHudLayoutsAction());
        register(new RecordHandAction());
        register(new HandStarring());
        register(new UnstarHandsAction());
        register(new SuggestImprovementAction());
        register(new ReportIssueAction());
        register(new HudTroubleshootingAction());
        register(new UserGuideAction());
        register(new WhatsNewAction());
        register(new TakeTourAction());
        register(new BuyEvlaDorAction());
        register(new RegisterAction());
        register(new ReferToFriendAction());
        register(new OpenLogsAction());
        register(new OpenLogViewerAction());
        register(new ExitAction());
        register(new PreferencesAction());
        register(new AboutAction());
        // These are the shared Cut, Paste and Copy instances that CreateHandHistoryFileAction
        // places in its Edit menu.
        register(new DefaultEditorKit.CutAction());
        register(new DefaultEditorKit.PasteAction());
        register(new DefaultEditorKit.CopyAction());
        register(new DeleteHandAction());
        register(new FacebookLinkAction());
        register(new TwitterLinkAction());
        register(new ForumLinkAction());
        register(new ChangeLanguageAction());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Action> T getAction(Class<T> clazz)
    {
        // getInstance returns null for an unregistered class, and that null becomes an
        // IllegalArgumentException naming the class, so callers never receive null.
        Action action = registry.getInstance(clazz);
        if (action == null)
        {
            throw new IllegalArgumentException("No such action class in registry: " + clazz);
        }
        return (T) action;
    }

    public static <T extends Action> void register(T action)
    {
        // put returns the value already stored under that class. A non-null result means the class
        // was registered before.
        Action previous = registry.put(action.getClass(), action);
        if (previous != null)
        {
            throw new RuntimeException("Attempted to add the same action to the registry twice");
        }
    }

    public static void setActionEnabled(Class<? extends Action> actionClass, boolean status)
    {
        // Throws through getAction if the class is not registered. Otherwise the change reaches
        // every button or menu item built on that shared instance.
        Action action = getAction(actionClass);
        action.setEnabled(status);
    }

}
