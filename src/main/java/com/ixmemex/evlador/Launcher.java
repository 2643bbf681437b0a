/*
 * Starts the desktop application and switches its main window between the disclaimer, sign-in,
 * signing-in, main and desktop-gate views. One eager singleton does the work. Its constructor
 * installs the crash handler and queues creation of the main window on the Swing event thread.
 * launch() checks the installation and licence, then builds the splash dialog on the event thread.
 * init() runs on the calling thread: it prepares and starts the database, starts background
 * services, and builds the main frame through a series of invokeAndWait blocks, advancing the
 * splash progress as it goes. After startup, sign-in results and event-bus events go through
 * signedIn, showDesktopGate, resumeAfterGate and showMainPanel, which share the mainPanelShown and
 * gated flags to decide which card is visible and whether the hand import is paused.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.comparetoself.statisticsreader.CompareToSelfDownloadTask;
import com.ixmemex.evlador.comparetoself.statisticsreader.CompareToSelfDownloader;
import com.ixmemex.evlador.currency.CurrencyRegistry;
import com.ixmemex.evlador.currency.ExchangeRateUpdater;
import com.ixmemex.evlador.customformulas.CustomFormulaBackup;
import com.ixmemex.evlador.customformulas.CustomFormulaPlayerFiller;
import com.ixmemex.evlador.customformulas.CustomFormulaProcessor;
import com.ixmemex.evlador.database.DataSourceFactory;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.DatabaseServer;
import com.ixmemex.evlador.database.HandStatisticsQuery;
import com.ixmemex.evlador.database.HeroGroupResolver;
import com.ixmemex.evlador.database.PokerNetworkRegistry;
import com.ixmemex.evlador.database.PlayerSeenQueue;
import com.ixmemex.evlador.database.customformulas.AnalysisRepository;
import com.ixmemex.evlador.database.customformulas.DatabaseBackup;
import com.ixmemex.evlador.database.customformulas.DatabaseStarter;
import com.ixmemex.evlador.database.customformulas.SessionTracking;
import com.ixmemex.evlador.database.customformulas.StatisticsCalc;
import com.ixmemex.evlador.database.ringgame.ChipCache;
import com.ixmemex.evlador.database.tournament.ChipListCache;
import com.ixmemex.evlador.database.tournament.ChipSetCache;
import com.ixmemex.evlador.database.tournament.TournamentRefreshQueue;
import com.ixmemex.evlador.diagnostics.OptimizeDatabaseCheckTask;
import com.ixmemex.evlador.diagnostics.StartupWarningTask;
import com.ixmemex.evlador.errorreport.ErrorReporter;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandsUpdatedEvent;
import com.ixmemex.evlador.event.RefreshEvent;
import com.ixmemex.evlador.event.StatusEvent;
import com.ixmemex.evlador.gui.HandHistoryFolderDetector;
import com.ixmemex.evlador.gui.HandHistoryTextPanel;
import com.ixmemex.evlador.gui.HandLoaderStatus;
import com.ixmemex.evlador.gui.MenuBars;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.PanelWrapper;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.WindowStateListener;
import com.ixmemex.evlador.gui.actions.ReportIssueAction;
import com.ixmemex.evlador.gui.actions.SignOutAction;
import com.ixmemex.evlador.gui.database.FirstRunBackupOffer;
import com.ixmemex.evlador.gui.dialogs.DisclaimerPanel;
import com.ixmemex.evlador.gui.fonts.FontUtils;
import com.ixmemex.evlador.gui.forms.DesktopGatePanel;
import com.ixmemex.evlador.gui.forms.SignInForm;
import com.ixmemex.evlador.gui.forms.SplashDialog;
import com.ixmemex.evlador.gui.forms.SplashDialog2;
import com.ixmemex.evlador.gui.forms.SplashView;
import com.ixmemex.evlador.gui.muckedhands.MuckedCardsWindow;
import com.ixmemex.evlador.gui.repaint.CheckingRepaintManager;
import com.ixmemex.evlador.gui.sharkscopeui.DailyQuotaAlert;
import com.ixmemex.evlador.gui.sharkscopeui.LoggedInElsewhereAlert;
import com.ixmemex.evlador.gui.sharkscopeui.SignInWaitPanel;
import com.ixmemex.evlador.gui.sharkscopeui.TrialLimitPrompt;
import com.ixmemex.evlador.analysis.HandAnalyzer;
import com.ixmemex.evlador.hudconfig.HudConfigFiles;
import com.ixmemex.evlador.hudconfig.HudLibrary;
import com.ixmemex.evlador.licensing.InstallationIntegrity;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.loader.FirstRunBackupGate;
import com.ixmemex.evlador.loader.SkinInfoUpdater;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.DatabaseTaskPriority;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.SharkScopeAccess;
import com.ixmemex.evlador.sharkscope.SharkScopeController;
import com.ixmemex.evlador.sharkscope.SharkScopeSearchCountListener;
import com.ixmemex.evlador.sharkscope.SharkScopeUserInfo;
import com.ixmemex.evlador.sharkscope.SignInState;
import com.ixmemex.evlador.sharkscope.SyncAccessGate;
import com.ixmemex.evlador.sharkscope.UserInfoRefresher;
import com.ixmemex.evlador.some.FBUser;
import com.ixmemex.evlador.statistics.MajorVersionGate;
import com.ixmemex.evlador.time.TimeSync;
import com.ixmemex.evlador.tips.TipManager;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.update.AppUpdater;
import com.ixmemex.evlador.update.BroadcastMessageChecker;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.BrowserUtil;
import com.ixmemex.evlador.util.DialogCloser;
import com.ixmemex.evlador.util.MacSupport;
import com.ixmemex.evlador.util.StreamUtils;
import com.ixmemex.evlador.web.NativeChooser;
import com.ixmemex.evlador.web.WebScreenFlags;
import com.google.common.eventbus.Subscribe;
import com.evlador.parser.handevaluator.HandDescriptions;
import com.evlador.parser.logger.Log;
import com.evlador.ui.sourcelist.SourceListNode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.joda.time.format.DateTimeFormat;

import static com.ixmemex.evlador.translations.Translations.translate;

/**
 * Application entry point; constructs the main window.
 */
public class Launcher {

    /**
     * Card names used to add panels to the main window's card panel in makeMainFrame and to show
     * them later. SIGN_IN_PANEL is public, so it can be used outside this class.
     */
    private static final String DISCLAIMER_PANEL = "disclaimerPanel";
    private static final String NORMAL_PANEL = "normalPanel";
    public static final String SIGN_IN_PANEL = "signInPanel";
    private static final String SIGNING_IN_PANEL = "signingInPanel";
    private static final String DESKTOP_GATE_PANEL = "desktopGatePanel";
    /**
     * Created eagerly when the class is initialised, so the crash handler is installed and the
     * window-creation task is queued on the event thread before any caller can reach launch().
     */
    private static final Launcher launcher = new Launcher();

    /**
     * Public sign-in form whose content panel becomes the SIGN_IN_PANEL card. It gets its listener
     * and its reset and focus behaviour from makeMainFrame and showSignInPanel.
     */
    public final SignInForm signInForm = new SignInForm();

    // Shown on the desktop build when the account has no SharkScope Desktop access.
    private final DesktopGatePanel desktopGate = new DesktopGatePanel(new DesktopGateHandler());
    /**
     * Set to true by showMainPanel and never cleared in this class. Until it is true, gate changes
     * are ignored and pausing the hand import does nothing, and signedIn falls through to a full
     * showMainPanel instead of resumeAfterGate.
     */
    private boolean mainPanelShown;
    /**
     * True while a blocked account is held at the gate or at the sign-in mask. showDesktopGate
     * sets it, and resumeAfterGate and the normal path of signedIn clear it. reconsiderDesktopGate
     * checks it so it does not gate twice.
     */
    private boolean gated;

    /**
     * Panel shown as the SIGNING_IN_PANEL card. Both signin overloads set its busy label and hand
     * it to the SignInWorker.
     */
    private final SignInWaitPanel progressForm = new SignInWaitPanel();
    /**
     * Started by loadSharkScopeMetadataInBackground, and only when that runs (non-desktop builds
     * with SharkScope enabled).
     */
    private final UserInfoRefresher sharkScopeUserInfoRefresher = new UserInfoRefresher();
    /**
     * Assigned in createAndShowGui. increaseProgressIndicator, hideOpeningDialog and the final GUI
     * block in init all use it, so none of them may run before the splash exists.
     */
    private SplashView openingDialog;
    /**
     * Stays null until the constructor's event-thread task runs, and getMainFrame returns null
     * until then.
     */
    private MainWindow mainFrameController = null;
    /**
     * Number of progress steps taken so far. increaseProgressIndicator divides it by 15 to get the
     * splash fraction.
     */
    private int openingProgress = 0;

    private Launcher() {
        setCrashHandler();
        // The window is built on the event thread. launch() posts its own invokeAndWait later on
        // the same event queue, so createAndShowGui runs after this task and sees a non-null
        // controller.
        SwingUtilities.invokeLater(() -> {
            mainFrameController = new MainWindow();
            ContextHolder.setContext(mainFrameController);
        });
    }

    public static Launcher getInstance() {
        return launcher;
    }

    /**
     * Auto sign-in needs all three: the start-up flag, a stored username that is not empty and a
     * stored password that is not empty. If any one is missing, makeMainFrame shows the sign-in
     * mask instead.
     */
    private static boolean shouldAutoLogin() {
        return Preferences.getBoolean(UserDefaults.SHARKSCOPE_AUTO_LOGIN_AT_STARTUP) &&
               !Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME).isEmpty() &&
               !Preferences.getString(UserDefaults.SHARK_SCOPE_PASSWORD).isEmpty();
    }

    @SneakyThrows
    public void launch() {
        // A failure to register the icon font is only logged, and startup carries on.
        try {
            WindowHelper.registerFontFile("fontawesome-webfont.ttf");
        } catch (Exception e) {
            Log.warning("Failed to register font: fontawesome-webfont.ttt, error: " + e.getMessage());
        }
        InstallationIntegrity.checkIntegrity();

        // Swaps in the checking repaint manager only when the constant enables it. Otherwise
        // Swing's default manager stays in place.
        if (AppConstants.CHECK_EDT_REPAINTS) {
            RepaintManager.setCurrentManager(new CheckingRepaintManager());
        }

        boolean blockedByLicenseCheck = false;
        // Only non-desktop builds check the licence online. On failure the dialog and
        // System.exit(1) are queued on the event thread, and the launching thread then sleeps in
        // an endless loop, so init() never runs. The process ends when the user dismisses the
        // dialog.
        if (!AppConstants.DESKTOP_BUILD) {
            if (!LicenseManager.validateLicenseOnline()) {
                blockedByLicenseCheck = true;
                SwingUtilities.invokeLater(() -> {
                    MessageDialogs.showInformation(getMainFrame(),
                            translate("signin.already.signed.in"),
                            translate("signin.already.signed.in.advice", AppConstants.SUPPORT_CONTACT),
                            translate("button.ok"));
                    System.exit(1);
                });
            }
        }
        if (blockedByLicenseCheck) {
            while (true) {
                Thread.sleep(1000);
            }
        }

        // Runs on the event thread and waits for it to finish, so the frame and splash exist
        // before init() starts updating progress. The context class loader is therefore set on the
        // event thread itself.
        SwingUtilities.invokeAndWait(() -> {
            setContextClassLoaderThread();
            createAndShowGui();
        });
        AppDiagnostics.logAppProperties();
        // init() continues on the launching thread, not the event thread. That is why its Swing
        // work is wrapped in invokeAndWait or invokeLater.
        init();
    }

    /**
     * Replaces the current thread's context class loader with the system class loader. When called
     * from launch(), the current thread is the event thread.
     */
    private void setContextClassLoaderThread() {
        Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
    }

    private void createAndShowGui() {
        final JFrame mainFrame = getMainFrame();
        // The minimum and preferred size are both 1000×600, so pack() in init starts from at least
        // that size.
        mainFrame.setMinimumSize(new Dimension(1000, 600));
        mainFrame.setPreferredSize(new Dimension(1000, 600));
        ThemeManager.getInstance().applyThemeToFrame(mainFrame);
        WindowHelper.setWindowIcons(mainFrame);

        // The flag chooses between the two splash implementations. Both are used only through the
        // SplashView type.
        openingDialog = WebScreenFlags.isV9Enabled()
                ? new SplashDialog2(mainFrame)
                : new SplashDialog(mainFrame);
        openingDialog.setResizable(false);
        openingDialog.setProgress(0f);
        openingDialog.setVisible(true);
        // The native chooser is activated only when the V9 flag and its own enable flag are both
        // on. The same enable flag later decides how the GUI is revealed in init.
        if (WebScreenFlags.isV9Enabled() && NativeChooser.isEnabled()) {
            NativeChooser.activate();
        }

        // Anonymous subscriber on the application event bus. Each handler passes its work to the
        // event thread, so the screen selection and the splash hiding run on the event thread
        // whichever thread posted the event.
        AppEventBus.getInstance().register(new Object() {
            @Subscribe
            public void onHandsUpdated(HandsUpdatedEvent handsUpdatedEvent) {
                SwingUtilities.invokeLater(() -> getMainFrameController().selectScreen(handsUpdatedEvent.getAlertState()));
            }

            @Subscribe
            public void onRefresh(RefreshEvent refreshEvent) {
                // Any RefreshEvent hides the splash through hideOpeningDialog, which may also
                // offer to report an unfinished start.
                SwingUtilities.invokeLater(Launcher.this::hideOpeningDialog);
            }
        });

        Log.info("Opening dialog now visible");
    }

    @SneakyThrows
    private void init() {
        // Blocks until the time sync finishes, before the first progress step. Everything below
        // runs with the synced offset in place.
        setTimeOffset();
        // init takes 13 progress steps, and runPostStartupTasks adds one more each time it runs.
        // The first step sets 1/15 ≈ 0.067 and the fifteenth sets 1.0. A sixteenth would compute
        // 16/15 ≈ 1.067 and is only logged.
        increaseProgressIndicator();
        // A maintenance flag still set from an earlier run is cleared at startup.
        if (Preferences.getBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS)) {
            Preferences.setBoolean(UserDefaults.DATABASE_MAINTENANCE_OP_IN_PROGRESS, false);
        }

        // Check whether to offer a first-run backup.
        boolean shouldOfferFirstRunBackup = FirstRunBackupGate.beginOffer(
                MajorVersionGate.isV9Enabled(),
                Preferences.getBoolean(UserDefaults.V9_BACKUP_OFFERED));

        // Restore a database that was staged for restore before the restart.
        if (Preferences.getBoolean(UserDefaults.DATABASE_RESTORING_REQUESTED_AFTER_RESTART)) {
            // The staged restore runs before the database is checked and started, so the restored
            // files are the ones that get opened. The flag is cleared even if the restore failed,
            // because the method catches and logs its own errors.
            checkForDatabaseRestoreAfterRestart();
            Preferences.setBoolean(UserDefaults.DATABASE_RESTORING_REQUESTED_AFTER_RESTART, false);
        }

        // Skip the database check if we're going to delete the database or if the Derby switch hasn't happened yet.
        if (Preferences.getBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP) || !Preferences.getBoolean(UserDefaults.DERBY_DATABASE_SWITCH_DONE)) {
            OptimizeDatabaseCheckTask.setSkipCheck(true);
        }

        // The flag file name is built from this byte table: each byte is lowered by 3 and turned
        // into a char. The file is only looked for under the application data directory.
        byte[] bytes = new byte[]{100, 108, 98, 100, 113, 100, 111, 124, 118, 108, 118, 120, 98, 119, 104, 118, 119, 53, 53, 49, 119, 123, 119};
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] - 3);
        }
        String target = new String(chars);
        File flagFile = new File(AppConstants.APP_DATA_DIR, target);
        // Only the presence of the file counts; its contents are never read.
        if (flagFile.exists()) {
            HandHistoryTextPanel.setAiAnalysisAlwaysOnTest(true);
            Log.info("AI analysis always on test mode enabled.");
        }

        if (!AppConstants.DESKTOP_BUILD) {
            // If SharkScope not enabled anymore, disable automatic leak detector.
            if (!Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED) && Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS)) {
                Log.info("SharkScope subscription ended, disabled automatic leak detector.");
                Preferences.setBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS, false);
            }
        }

        LicenseManager licenseManager = new LicenseManager();
        // The status code is kept for the trial checks after the GUI is up. Statuses 3 and 4 show
        // the trial banner, and status 4 also checks the usage counter.
        int licenseStatus = licenseManager.checkLicenseStatus(getMainFrame());
        increaseProgressIndicator();

        AppUpdater.startBackgroundCheck();
        increaseProgressIndicator();

        // The instance is created here for its side effect during the splash. The returned object
        // is discarded.
        HandDescriptions.getInstance();     // initialize the hand evaluator
        increaseProgressIndicator();

        // As above, only the singleton is created at this point; the reference is not kept.
        PlayerNotes.getInstance();
        increaseProgressIndicator();

        addWarningListener();
        increaseProgressIndicator();

        addShutdownHook();
        increaseProgressIndicator();

        DatabaseChecker databaseChecker = new DatabaseChecker();

        Preferences.setBoolean(UserDefaults.DERBY_DATABASE_SWITCH_DONE, false);
        if (AppConstants.DATABASE_PATH != null) {
            // The initial -1 is always overwritten by freeSpaceMb.
            long freeForDatabaseMegaBytesCheck = -1;
            File
                    freeForDatabaseCheckFile = new File(AppConstants.DATABASE_PATH);
            freeForDatabaseMegaBytesCheck = StreamUtils.freeSpaceMb(freeForDatabaseCheckFile);
            Log.info("Free disk space in database disk (MB): " + freeForDatabaseMegaBytesCheck);
            // Warns only for a positive value under 2000 MB. For example, 1500 shows the error
            // dialog, while 2000, 0 or a negative result shows nothing.
            if (freeForDatabaseMegaBytesCheck > 0 && freeForDatabaseMegaBytesCheck < 2_000) {
                final String info1 = Translations.translate("diagnostics.diskspacecheck.incorrect") + ": " + freeForDatabaseCheckFile.getAbsolutePath();
                final String info2 = Translations.translate("diagnostics.diskspacecheck.submessage", freeForDatabaseMegaBytesCheck + " MB ");
                Log.warning(info1 + " " + info2);
                // invokeAndWait makes init wait until the user closes the disk-space error before
                // the database work starts.
                SwingUtilities.invokeAndWait(() -> MessageDialogs.showError(getInstance().getMainFrame(), info1,
                        info2, translate("button.close")));
            }
        }

        // When doing a full reset, or when there is no H2 database, no Derby switch is needed.
        if (Preferences.getBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP) || !DatabaseServer.getInstance().hasH2Database()) {
            Preferences.setBoolean(UserDefaults.DERBY_DATABASE_SWITCH_DONE, true);
        }

        // If the user asked for a full reset, remember it before the reset below clears
        // the preference.
        boolean databaseWasReset = Preferences.getBoolean(UserDefaults.DELETE_DATABASE_AT_STARTUP);

        // Runs after the reset request was captured above. databaseWasReset later decides whether
        // custom formulas are restored, how HandLoaderStatus starts and which formula processes
        // are started.
        databaseChecker.resetDatabaseIfRequired();

        if (!Preferences.getBoolean(UserDefaults.DERBY_DATABASE_SWITCH_DONE)) {
            // Both failure branches end the process. A successful switch marks the flag done and
            // asks for a restart, a failed switch shows the failure text, and in each case
            // System.exit(0) runs on the event thread after the dialog while init is blocked in
            // invokeAndWait.
            if (!databaseChecker.checkDerbyDatabase()) {
                // The Derby database check failed: switch databases, then ask the user to restart.
                OptimizeDatabaseCheckTask.setSkipCheck(true);
                // Passes the singleton and the frame so the switch can show its UI over the main
                // window.
                if (databaseChecker.doDerbySwitch(launcher, getMainFrame())) {
                    Preferences.setBoolean(UserDefaults.DERBY_DATABASE_SWITCH_DONE, true);
                    String alertMessage = Translations.translate("databasemigration.restart.message", AppConstants.APP_NAME);
                    String buttonMessage = Translations.translate("button.quit");
                    SwingUtilities.invokeAndWait(() -> {
                        MessageDialogs.showInformationOnTop(getMainFrame(), alertMessage, "", buttonMessage, true);
                        System.exit(0);
                    });
                } else {
                    String alertMessage = Translations.translate("databasemigration.fail.message", AppConstants.APP_NAME);
                    String buttonMessage = Translations.translate("button.quit");
                    SwingUtilities.invokeAndWait(() -> {
                        MessageDialogs.showInformationOnTop(getMainFrame(), alertMessage, "", buttonMessage, true);
                        System.exit(0);
                    });
                }
            } else {
                // A passing check only records the flag, and startup continues without a restart.
                Preferences.setBoolean(UserDefaults.DERBY_DATABASE_SWITCH_DONE, true);
            }
        }

        // Runs after any reset and Derby switch, so the database that starts is the final one for
        // this session.
        databaseChecker.checkAndStartDatabase(launcher, getMainFrame());

        // Restore the custom formulas after a full database reset, before the
        // custom-formula processes start.
        if (databaseWasReset) {
            // Must follow checkAndStartDatabase, since the restore needs a running database, and
            // precede CustomFormulaProcessor.start at 532.
            CustomFormulaBackup.restoreAfterReset();
        }

        DatabaseStarter.start();
        increaseProgressIndicator();

        // Feature checks run once the database is up, and the cache loads below follow them.
        FeaturesChecker.checkFeatures();

        TournamentRefreshQueue.getInstance().scheduleRefresh();

        // pre-load the chip caches
        ChipListCache.getInstance().loadAll();
        ChipSetCache.getInstance().loadAll();
        ChipCache.getInstance().loadAll();

        PlayerSeenQueue.getInstance().flushSeenPlayers();

        HeroGroupResolver.initialize();

        // The network refresh is started asynchronously, so init does not wait for it.
        PokerNetworkRegistry.getInstance().refreshNetworksAsync();

        increaseProgressIndicator();

        // Each invokeAndWait finishes before the next starts, so the cards are built, the change
        // listener is registered and the frame is configured before pack() runs. makeMainFrame may
        // already call showMainPanel, which runs the post-startup tasks.
        SwingUtilities.invokeAndWait(() -> {
            increaseProgressIndicator();
            makeMainFrame();
        });
        SwingUtilities.invokeAndWait(() -> {
                    increaseProgressIndicator();
                    registerChangeNotifierForMainWindow();
                }
        );
        // On macOS closing does nothing by default, so the windowClosing handler only hides the
        // frame. Elsewhere JFrame calls the listener first, which hides the frame, and then exits.
        SwingUtilities.invokeAndWait(() -> {
                    if (SystemUtils.IS_OS_MAC) {
                        getMainFrame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                    } else {
                        getMainFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                    }
                    getMainFrame().addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent e) {
                            getMainFrame().setVisible(false);
                        }

                        @Override
                        public void windowDeiconified(WindowEvent windowEvent) {
                            if (SystemUtils.IS_OS_MAC) {
                                // On macOS the mucked-cards window is refreshed each time the main
                                // window is restored from the dock.
                                MuckedCardsWindow.getInstance().refresh();
                            }
                        }
                    });
                    getMainFrame().addWindowStateListener(e -> {
                        // Only MAXIMIZED_BOTH counts. Maximizing in one direction only, or
                        // restoring, stores false.
                        boolean maximized = (e.getNewState() == JFrame.MAXIMIZED_BOTH);
                        Preferences.setBoolean(UserDefaults.MAIN_FRAME_MAXIMIZED, maximized);
                    });
                    WindowHelper.bindCloseShortcut(getMainFrame());

                    if (SystemUtils.IS_OS_MAC) {
                        MacSupport.installMacHandlers(getMainFrame());
                    }
                }
        );
        SwingUtilities.invokeAndWait(() -> {
                    increaseProgressIndicator();
                    // Packs after makeMainFrame has set the content pane, so the layout covers the
                    // card panel and status bar.
                    mainFrameController.getFrame().pack();
                }
        );
        SwingUtilities.invokeAndWait(() -> {
                    increaseProgressIndicator();
                    getMainFrame().addComponentListener(new WindowStateListener(getMainFrame(), "mainWindow", null));
                    // The stored maximized state is reapplied after pack(), once the
                    // WindowStateListener is attached.
                    if (Preferences.getBoolean(UserDefaults.MAIN_FRAME_MAXIMIZED)) {
                        mainFrameController.getFrame().setExtendedState(JFrame.MAXIMIZED_BOTH);
                    }
                }
        );
        // The databaseWasReset flag is passed on so the hand loader status knows a reset happened
        // at this start.
        new HandLoaderStatus(mainFrameController, databaseWasReset).startTimer();

        SwingUtilities.invokeAndWait(() -> {
            Log.info("Opening GUI");
            boolean useNativeChooser = NativeChooser.isEnabled();
            // With the native chooser the frame is not made visible and the splash is not closed
            // here. The chooser gets the menu bar and a callback into the splash's progress bar
            // instead.
            if (useNativeChooser) {
                NativeChooser.attach(getMainFrame().getJMenuBar(), openingDialog::setProgress);
            } else {
                getMainFrame().setVisible(true);
            }
            // The initial screen is selected in the same event-thread task that reveals the frame.
            setInitialSourceListItem();
            if (!useNativeChooser) {
                openingDialog.close();
            }
        });

        HudConfigFiles.flushPending();

        // Offer the first-run backup once the main UI is up; its database work goes
        // through the database server's task queue.
        if (shouldOfferFirstRunBackup) {
            // The first argument runs each backup job as a HIGH-priority task on the database
            // server's queue. The second supplies the current hand count when the offer asks for
            // it.
            FirstRunBackupOffer.offerBackup(
                    runnable -> DatabaseServer.getInstance()
                            .submitCallableWithPriority(Executors.callable(runnable),
                                    DatabaseTaskPriority.HIGH),
                    () -> HandStatisticsQuery.getInstance().countHands());
        }
        // Statuses 3 and 4 show the trial banner with the remaining days, and the banner is filled
        // on the event thread.
        if (licenseStatus == 3 || licenseStatus == 4) {
        long remainingDays = LicenseManager.getRemainingDays(licenseStatus);
            SwingUtilities.invokeLater(() -> {
                TrialBanner trialBanner = getMainFrameController().getRegistrationPanel();
                trialBanner.showTrialStatus(remainingDays);
                trialBanner.setShown(true);
            });
        }
        // For status 4 the usage counter is compared with a bound between 408 and 504: 14×24 plus
        // (3 + a whole number from 0 to 4)×24. For example, a draw of 0 gives 17×24 = 408 and a
        // draw of 4 gives 21×24 = 504, so a counter of 450 triggers the dialog only on draws 0 and
        // 1. After the dialog the status is read again, and anything other than 1, 5 or 6 exits.
        if (licenseStatus == 4) {
            int cacheUsage = SessionTracking.readCacheCounter();
            int maxCacheUsage = 14 * 24 + (3 + new BigDecimal(Math.random()).multiply(new BigDecimal(5)).intValue()) * 24;
            if (cacheUsage > maxCacheUsage) {
                LicenseManager licenseManager2 = new LicenseManager();
                licenseManager2.showTrialFinishedDialog(getMainFrame());
                licenseStatus = licenseManager2.checkLicenseStatus(getMainFrame());
                if (licenseStatus != 1 &&
                    licenseStatus != 5 &&
                    licenseStatus != 6) {
                    System.exit(0);
                }
            }
        }

        // Non-desktop builds register the search-count and daily-quota listeners and load metadata
        // only while SharkScope is enabled. Desktop builds register theirs in makeMainFrame.
        if (!AppConstants.DESKTOP_BUILD) {
            if (Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
                AppEventBus.getInstance().register(new SharkScopeSearchCountListener());
                AppEventBus.getInstance().register(new DailyQuotaAlert());
                loadSharkScopeMetadataInBackground();
            }
        }

        checkForUpdatedSkinFilesInBackground();
        BroadcastMessageChecker.startCheck();

        if (WebScreenFlags.isV9Enabled()) {
            TipManager.startUp();
        }

        // Demo mode always updates statistics, even when reporting is not allowed.
        if (DemoMode.isDemo() || Preferences.getBoolean(UserDefaults.STATISTICS_REPORTING_ALLOWED)) {
            updateStatistics();
        }

        reportErrors();

        // Logs the stored list of sites with the HUD disabled, or "None" when it is blank.
        Log.info("Networks with HUD disabled currently: " + (StringUtils.isNotBlank(Preferences.getString(UserDefaults.HUD_DISABLED_SITES))
                ? Preferences.getString(UserDefaults.HUD_DISABLED_SITES) : "None"));

        // Desktop builds always load the personal player groups. Other builds load them only with
        // SharkScope enabled.
        if (AppConstants.DESKTOP_BUILD || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            loadPlayerNamesForUser();
        }

        Log.info("Current font: " + FontUtils.formatFont(FontUtils.getDefaultFont()));

        // Stake titles and the stakes dialog apply only to non-desktop builds.
        if (!AppConstants.DESKTOP_BUILD) {
            getMainFrameController().appendStakesToTitle();
            showStakesDialog();
        }

        // Start up the custom formula processes; the player filler and the hand analyzer
        // are not started while a database reset is in progress.
        Log.info("Starting up custom formula processes.");
        CustomFormulaProcessor.getInstance().start();
        if (!databaseWasReset) {
            CustomFormulaPlayerFiller.getInstance().start();
            HandAnalyzer.getInstance().start();
        } else {
            Log.info("Custom formula player filler process not started, database reset in progress. Restart after database reset.");
        }
    }

    /**
     * Does nothing if the database folder is missing, or if listFiles returns null or finds no
     * request file. The request name is matched without regard to case, and the request file
     * itself is not removed here.
     */
    private void checkForDatabaseRestoreAfterRestart() {
        String databaseFolder = DatabaseServer.getInstance().getDatabaseDir();
        String targetDatabase = DataSourceFactory.derbyDatabaseName();

        File dbDir = new File(databaseFolder);
        if (!dbDir.exists()) {
            return;
        }

        // Look for database restore request file
        File[] restoreFiles = dbDir.listFiles((dir, name) -> name.equalsIgnoreCase("restore_database.request"));

        if (restoreFiles != null && restoreFiles.length > 0) {
            try {
                // Perform the actual restoration
                DatabaseBackup.restoreStagedDatabase(targetDatabase);
            } catch (Exception e) {
                Log.error("Failed to restore database after restart", e);
            }
        }
    }

    /**
     * The small-stakes build is checked first, so a build with both constants set only shows the
     * small-stakes dialog. Choosing the remind button leaves the flag false, and the dialog
     * appears again on the next start.
     */
    private void showStakesDialog() {
        if (AppConstants.SMALL_STAKES_BUILD) {
            if (!Preferences.getBoolean(UserDefaults.SMALL_STAKES_DIALOG_SHOWN)) {
                SwingUtilities.invokeLater(() -> {
                    boolean ok = MessageDialogs.confirmQuestion(mainFrameController.getFrame(),
                            translate("stakes.small.stakes.dialog"), "",
                            translate("broadcast.ok.button"), translate("broadcast.remind.button"));
                    if (ok) {
                        Preferences.setBoolean(UserDefaults.SMALL_STAKES_DIALOG_SHOWN, true);
                    }
                });
            }
        } else if (AppConstants.MICRO_STAKES_BUILD) {
            if (!Preferences.getBoolean(UserDefaults.MICRO_STAKES_DIALOG_SHOWN)) {
                SwingUtilities.invokeLater(() -> {
                    boolean ok = MessageDialogs.confirmQuestion(mainFrameController.getFrame(),
                            translate("stakes.micro.stakes.dialog"), "",
                            translate("broadcast.ok.button"), translate("broadcast.remind.button"));
                    if (ok) {
                        Preferences.setBoolean(UserDefaults.MICRO_STAKES_DIALOG_SHOWN, true);
                    }
                });
            }
        }
    }

    private void loadSharkScopeMetadataInBackground() {
        // Metadata and user info are fetched in separate try blocks, so a metadata failure does
        // not skip the user-info refresh. A new single-thread executor is created for each call.
        Executors.newSingleThreadExecutor().execute(() -> {
                    try {
                        SharkScopeController.getInstance().fetchUserMetadataJson();
                    } catch (Exception ex) {
                        Log.warning("Unable to load SharkScope metadata");
                    }
                    try {
                        SharkScopeController.getInstance().refreshUserInfo();
                    } catch (Exception ex) {
                        Log.warning("Unable to load SharkScope user info: " + ex.getMessage());
                    }
                }
        );
        // The refresher is started right away on the calling thread, without waiting for the two
        // fetches above.
        sharkScopeUserInfoRefresher.start();
    }

    private void loadPlayerNamesForUser() {
        Executors.newSingleThreadExecutor().execute(() -> {
                    try {
                        // Waits 500 ms on the background thread before loading the personal player
                        // groups. Any failure, including an interrupt, is only logged.
                        Thread.sleep(500);
                        SharkScopeController.getInstance().loadPersonalPlayerGroups();
                    } catch (Exception ex) {
                        Log.warning("Unable to load SharkScope player data for user, error: " + ex.getMessage());
                    }
                }
        );
    }

    private void checkForUpdatedSkinFilesInBackground() {
        Executors.newSingleThreadExecutor().execute(() -> {
                    try {
                        Log.info("Checking for new poker room skin info files from server.");
                        SkinInfoUpdater.updateSkinInfo(true);
                    } catch (Exception ex) {
                        Log.warning("Unable to check poker room skin info files: " + ex.getMessage());
                    }
                    // The HUD library is refreshed even when the skin update failed, and only if
                    // an instance exists.
                    HudLibrary h = HudLibrary.getInstance();
                    if (h != null) {
                        h.refresh();
                    }
                }
        );
    }

    private void updateStatistics() {
        if (DemoMode.isDemo()) {
            // Demo mode runs the download task directly, with no date or statistics check.
            Executors.newSingleThreadExecutor().execute(CompareToSelfDownloadTask::run);
        } else {
            Executors.newSingleThreadExecutor().execute(() -> {
                try {
                    Log.info("Updating statistics from server.");
                    int lastStatisticsUpdateTime = Preferences.getInt(UserDefaults.STATISTICS_REPORT_UPDATE_LAST_TIME);
                    boolean timeForStatsUpdate = false;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    // Dates are stored as yyyyMMdd integers. A value at or below the cutoff
                    // constant forces an update. Otherwise the parsed date, midnight of that day,
                    // is compared with now minus two days: a value stored two calendar days ago is
                    // earlier and triggers an update, while one stored yesterday does not.
                    if (lastStatisticsUpdateTime > 20221001) {
                        Date lastStatisticsUpdateDate = dateFormat.parse("" + lastStatisticsUpdateTime);
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_YEAR, -2);
                        if (lastStatisticsUpdateDate.before(calendar.getTime())) {
                            timeForStatsUpdate = true;
                        }
                    } else {
                        timeForStatsUpdate = true;
                    }
                    if (!timeForStatsUpdate) {
                        // Even inside the two-day window, an update runs when the local statistics
                        // are not yet sufficient.
                        if (!StatisticsCalc.hasEnoughStatistics()) {
                            timeForStatsUpdate = true;
                        }
                    }
                    if (timeForStatsUpdate) {
                        CompareToSelfDownloader.getInstance().download();
                        // Today's yyyyMMdd string is stored as an int only after a successful
                        // download. A failed download or parse is logged and leaves the old value,
                        // so the next start tries again.
                        Preferences.setInt(UserDefaults.STATISTICS_REPORT_UPDATE_LAST_TIME, Integer.parseInt(dateFormat.format(new Date())));
                    } else {
                        Log.info("No need to update statistics yet.");
                    }
                } catch (Exception ex) {
                    Log.warning("Unable to update statistics from server: " + ex.getMessage());
                }
            });
        }
    }

    private void reportErrors() {
        if (Preferences.getBoolean(UserDefaults.ERROR_REPORTING_ALLOWED)) {
            Executors.newSingleThreadExecutor().execute(() -> {
                try {
                    int lastErrorReportTime = Preferences.getInt(UserDefaults.ERROR_REPORTING_LAST_TIME);
                    boolean timeForErrorReport = false;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    // Same scheme with a one-day window: the parsed midnight is compared with now
                    // minus one day, so reports go out at most about once per calendar day.
                    if (lastErrorReportTime > 20221001) {
                        Date lastErrorReportDate = dateFormat.parse("" + lastErrorReportTime);
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        if (lastErrorReportDate.before(calendar.getTime())) {
                            timeForErrorReport = true;
                        }
                    } else {
                        timeForErrorReport = true;
                    }
                    if (timeForErrorReport) {
                        // Waits one second on the background thread before sending, and stores the
                        // date only after sendPendingReports returns.
                        Thread.sleep(1_000);
                        ErrorReporter.getInstance().sendPendingReports();
                        Preferences.setInt(UserDefaults.ERROR_REPORTING_LAST_TIME, Integer.parseInt(dateFormat.format(new Date())));
                    }
                } catch (Exception ex) {
                    Log.warning("Unable to send error report: " + ex.getMessage());
                }
            });
        }
    }

    /**
     * Order of choice: a "home" screen if present; otherwise, on the desktop build, the first
     * screen; otherwise the stored or default node. If no node matches the id, nothing is
     * selected.
     */
    private void setInitialSourceListItem() {
        if (mainFrameController.hasScreen("home")) {
            mainFrameController.selectScreen("home");
            return;
        }
        if (AppConstants.DESKTOP_BUILD) {
            mainFrameController.selectFirstScreen();
            return;
        }
        String initialSourceListItemId = getInitialSourceListItem();
        SourceListNode sourceListNode = mainFrameController.getSourceList().findNode(initialSourceListItemId);
        if (sourceListNode != null) {
            mainFrameController.getSourceList().selectNode(sourceListNode);
            mainFrameController.getSourceList().refreshView();
        }
    }

    /**
     * Only null falls back to "ringGameDashboard". Any other stored string, including an empty
     * one, is returned as it is and is then looked up in the source list.
     */
    private String getInitialSourceListItem() {
        String storedValue = Preferences.getString(UserDefaults.CURRENT_SCREEN);
        if (storedValue == null) {
            return "ringGameDashboard";
        } else {
            return storedValue;
        }
    }

    /**
     * Runs on every call to showMainPanel, not just once per session. The mucked-cards window and
     * the status bar refresh are queued on the event thread, while the other services start on the
     * calling thread.
     */
    private void runPostStartupTasks() {
        SwingUtilities.invokeLater(() -> {
            if (Preferences.getBoolean(UserDefaults.SHOW_MUCKED_CARDS_WINDOW)) {
                MuckedCardsWindow.getInstance().setShown(true);
            }
        });
        SwingUtilities.invokeLater(() -> getMainFrameController().getStatusBar().refresh());
        new HandHistoryFolderDetector().checkForNewFolders();
        HandHistoryFolderDetector.startPeriodicDetection();
        Services.getInstance().startAllServices();
        ExchangeRateUpdater.startScheduler();
        CurrencyRegistry.initialize();
        if (Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            Log.info("Fetching SharkScope metadata");
            // The metadata fetch runs on the SharkScope controller's executor, so this method does
            // not wait for it.
            SharkScopeController.getInstance().getExecutor().submit(() -> SharkScopeController.getInstance().getMetadata());
        }
        AnalysisRepository.initialize();
        // This is the fourteenth progress step when showMainPanel runs during init.
        increaseProgressIndicator();
    }

    private void makeMainFrame() {
        JSplitPane mainSplitPane = mainFrameController.getSplitPane();

        JPanel signInPanel = PanelWrapper.wrap(signInForm.getContentPanel());
        JComponent progressPanel = progressForm.getPanel();

        // The disclaimer is built in demo mode on every non-desktop build.
        boolean demoMode = !AppConstants.DESKTOP_BUILD;
        DisclaimerPanel disclaimerPanel = new DisclaimerPanel(demoMode);
        // Acknowledging stores the flag. The desktop build then shows the sign-in card without
        // trying auto sign-in; other builds show the main panel and close the disclaimer dialog.
        disclaimerPanel.setAcknowledgeAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Preferences.setBoolean(UserDefaults.DISCLAIMER_ACKNOWLEDGED, true);
                if (AppConstants.DESKTOP_BUILD) {
                    Launcher.this.getMainFrameController().getCardLayout().show(
                            Launcher.this.getMainFrameController().getCardPanel(), SIGN_IN_PANEL);
                } else {
                    showMainPanel(Launcher.this.getMainFrameController().getCardLayout(),
                            Launcher.this.getMainFrameController().getCardPanel());
                    DialogCloser.close(disclaimerPanel.getDialog());
                }
            }
        });
        JPanel disclaimer = disclaimerPanel.buildPanel();

        // Demo mode counts as acknowledged, so the disclaimer card is skipped there.
        boolean disclaimerAcknowledged = Preferences.getBoolean(UserDefaults.DISCLAIMER_ACKNOWLEDGED) || DemoMode.isDemo();

        // All five cards are added before one of them is shown below.
        getMainFrameController().getCardPanel().add(disclaimer, DISCLAIMER_PANEL);
        getMainFrameController().getCardPanel().add(signInPanel, SIGN_IN_PANEL);
        getMainFrameController().getCardPanel().add(progressPanel, SIGNING_IN_PANEL);
        getMainFrameController().getCardPanel().add(mainSplitPane, NORMAL_PANEL);
        getMainFrameController().getCardPanel().add(PanelWrapper.wrap(desktopGate.getComponent()), DESKTOP_GATE_PANEL);

        // Switch between the desktop gate and the full app as the SharkScope state changes.
        if (AppConstants.DESKTOP_BUILD) {
            AppEventBus.getInstance().register(new Object() {
                @Subscribe
                public void onUserInfo(SharkScopeUserInfo ignored) {
                    SwingUtilities.invokeLater(Launcher.this::reconsiderDesktopGate);
                }

                @Subscribe
                public void onSignInState(SignInState.Event ignored) {
                    SwingUtilities.invokeLater(Launcher.this::reconsiderDesktopGate);
                }
            });
        }

        // Hidden until showMainPanel or resumeAfterGate sets it from the SHOW_STATUS_BAR
        // preference.
        getMainFrameController().getStatusBar().setVisible(false);

        FacebookLoginHandler facebookLoginHandler = new FacebookLoginHandler(this);
        signInForm.setListener(facebookLoginHandler);

        // On the first opening of the window, the username field gets focus only when the form
        // already holds a username.
        getMainFrame().addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                if (!signInForm.getUsername().isEmpty()) {
                    signInForm.focusUsername();
                }
            }
        });

        if (SystemUtils.IS_OS_MAC) {
            getMainFrame().setJMenuBar(MenuBars.createMenuBar());
        }

        // show the disclaimer panel until it has been acknowledged
        if (!disclaimerAcknowledged) {
            getMainFrameController().getCardLayout().show(getMainFrameController().getCardPanel(), DISCLAIMER_PANEL);
        } else if (AppConstants.DESKTOP_BUILD && !DemoMode.isDemoAccount()) {
            AppEventBus.getInstance().register(new DailyQuotaAlert());
            AppEventBus.getInstance().register(new LoggedInElsewhereAlert());
            AppEventBus.getInstance().register(new SharkScopeSearchCountListener());
            AppEventBus.getInstance().register(new TrialLimitPrompt());
            if (shouldAutoLogin()) {
                signin(Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME), Preferences.getString(UserDefaults.SHARK_SCOPE_PASSWORD));
            } else {
                showSignInPanel();
            }
        } else {
            showMainPanel(getMainFrameController().getCardLayout(), getMainFrameController().getCardPanel());
            if (Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
                AppEventBus.getInstance().post(new StatusEvent());
            }
        }
        // The card panel fills the centre and the status bar built for the frame sits at the
        // bottom. Together they replace the frame's content pane.
        JPanel uberPanel = new JPanel(new BorderLayout());
        uberPanel.add(getMainFrameController().getCardPanel(), BorderLayout.CENTER);
        uberPanel.add(mainFrameController.getStatusBar().build(getMainFrame()).getComponent(), BorderLayout.SOUTH);

        getMainFrame().setContentPane(uberPanel);

        Log.info("Main window created");
    }

    public void showSignInPanel() {
        getMainFrameController().getStatusBar().setVisible(false);
        // macOS keeps a platform menu bar on the sign-in mask, and other systems have no menu bar.
        getMainFrame().setJMenuBar(SystemUtils.IS_OS_MAC ? MenuBars.createPlatformMenuBar() : null);
        // Makes Enter press the sign-in button, then clears the form and any earlier message.
        getMainFrame().getRootPane().setDefaultButton(signInForm.getSignInButton());
        signInForm.reset();
        signInForm.showMessage("", 0);
        getMainFrameController().getCardLayout().show(getMainFrameController().getCardPanel(), SIGN_IN_PANEL);
    }

    public void signedIn() {
        // Any block other than NONE goes to showDesktopGate and stops here.
        SharkScopeAccess.Block block = SyncAccessGate.currentBlock();
        if (block != SharkScopeAccess.Block.NONE) {
            // Signed in but the account has no usable SharkScope Desktop plan: show the
            // desktop gate, not the full app.
            Log.info("SharkScope Desktop not opened: " + block);
            showDesktopGate(block);
            return;
        }
        // A gated account whose main panel was never shown falls through to the full showMainPanel
        // path below.
        if (gated && mainPanelShown) {
            // A previously blocked account now has access again: swap back to the full app.
            resumeAfterGate();
            return;
        }
        gated = false;
        AppEventBus.getInstance().post(new StatusEvent());
        Log.info("EDT freeze starts here");
        // getInstance() is this same object, so this is a plain showMainPanel call that also runs
        // the post-startup tasks again.
        getInstance().showMainPanel(getMainFrameController().getCardLayout(), getMainFrameController().getCardPanel());
        Log.info("EDT ends here");
        // SharkScope is enabled in the preferences only after the main panel is shown.
        Preferences.setBoolean(UserDefaults.SHARK_SCOPE_ENABLED, true);
        getMainFrameController().setSharkScopeCategoriesVisible(true, true);
    }

    /** Show the desktop gate for a blocked account and pause the hand import. */
    private void showDesktopGate(SharkScopeAccess.Block reason) {
        gated = true;
        // Before the main panel has been shown, the pause request is ignored.
        pauseHandImport(true);
        if (reason == SharkScopeAccess.Block.PASSWORD) {
            // A wrong password keeps the sign-in mask and shows a message.
            showSignInPanel();
            signInForm.showMessage(translate("desktopgate.password"), 0);
            return;
        }
        if (reason == SharkScopeAccess.Block.SIGN_IN || reason == SharkScopeAccess.Block.UNREACHABLE) {
            // Not signed in yet, or SharkScope could not be reached: show the sign-in mask.
            showSignInPanel();
            return;
        }
        // The expiration is printed as a medium date in the default locale, or passed as null when
        // there is no user info or no expiration date.
        SharkScopeUserInfo userInfo = SharkScopeController.getInstance().getUserInfo();
        String expiration = userInfo == null || userInfo.getExpirationDate() == null
                ? null
                : DateTimeFormat.mediumDate().withLocale(Locale.getDefault()).print(userInfo.getExpirationDate());
        desktopGate.showBlock(reason, Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME), expiration);
        getMainFrameController().getStatusBar().setVisible(false);
        getMainFrame().setJMenuBar(SystemUtils.IS_OS_MAC ? MenuBars.createPlatformMenuBar() : null);
        // The gate card gets the same menu bar handling as the sign-in mask, with the status bar
        // hidden.
        getMainFrameController().getCardLayout().show(getMainFrameController().getCardPanel(), DESKTOP_GATE_PANEL);
    }

    /** Leave the desktop gate once the account's SharkScope Desktop access returns. */
    private void resumeAfterGate() {
        // Unlike showMainPanel, this only reverses the gate: no usage report and no post-startup
        // tasks.
        gated = false;
        pauseHandImport(false);
        getMainFrameController().getStatusBar().setVisible(Preferences.getBoolean(UserDefaults.SHOW_STATUS_BAR));
        getMainFrameController().getCardLayout().show(getMainFrameController().getCardPanel(), NORMAL_PANEL);
        getMainFrame().setJMenuBar(MenuBars.createMenuBar());
        if (SystemUtils.IS_OS_MAC) {
            MacSupport.setDefaultMenuBar();
        }
        Log.info("SharkScope Desktop reopened: the account's plan includes it again");
    }

    /** Keeps the gate in step with the SharkScope state after the main panel was shown:
     *  an account that loses access is switched to the desktop gate without a new sign-in. */
    private void reconsiderDesktopGate() {
        // Before the main panel is shown, sign-in handling owns the gate.
        if (!mainPanelShown) {
            return;
        }
        SharkScopeAccess.Block block = SyncAccessGate.currentBlock();
        // Only gates an account that is not already gated. Leaving the gate goes through signedIn,
        // for example via onCheckAgain.
        if (block != SharkScopeAccess.Block.NONE && !gated) {
            Log.info("SharkScope Desktop closed mid-session: " + block);
            showDesktopGate(block);
        }
    }

    /** Pause or resume the hand import behind the gate, but only once the main panel was shown. */
    private void pauseHandImport(boolean paused) {
        // Before the main panel is shown, the loader is left alone.
        if (!mainPanelShown) {
            return;
        }
        try {
            // A RuntimeException anywhere on this chain is only logged, so the gate still changes.
            Services.getInstance().getLoader().getLoader().setPaused(paused);
        } catch (RuntimeException e) {
            Log.warning("Hand import not " + (paused ? "paused" : "resumed") + ": " + e.getMessage());
        }
    }

    private final class DesktopGateHandler implements DesktopGatePanel.DesktopGateListener {

        @Override
        public void onPlans() {
            // Opens the plans page in the default browser.
            BrowserUtil.openUrl("https://www.sharkscope.com/pricing");
        }

        @Override
        public void onCheckAgain() {
            // Ask SharkScope again and re-evaluate whether access is now included.
            desktopGate.setChecking(true);
            // The refresh runs on the SharkScope executor, off the event thread. The result is
            // then checked back on the event thread: if sync is allowed, signedIn re-evaluates the
            // block; otherwise the gate reports there is still no access.
            SharkScopeController.getInstance().getExecutor().submit(() -> {
                try {
                    SharkScopeController.getInstance().refreshUserInfo();
                } catch (Exception e) {
                    Log.info("SharkScope Desktop gate: could not ask SharkScope again: " + e.getMessage());
                }
                SwingUtilities.invokeLater(() -> {
                    if (SyncAccessGate.isSyncAllowed()) {
                        signedIn();
                    } else {
                        desktopGate.showStillNone();
                    }
                });
            });
        }

        @Override
        public void onOtherAccount() {
            // Sign out and show the sign-in mask for another account.
            SignOutAction.signout();
            if (!AppConstants.DESKTOP_BUILD || !mainPanelShown) {
                showSignInPanel();
            }
        }
    }

    public void showMainPanel(CardLayout cardLayout, JPanel cardPanel) {
        // Set first so the gate logic and pauseHandImport treat the session as showing the main
        // panel from here on.
        mainPanelShown = true;
        if (AppConstants.DESKTOP_BUILD) {
            // Each call on the desktop build reports SharkScope usage on a new background thread.
            Executors.newSingleThreadExecutor().submit(() -> {
                        LicenseManager licenseManager = new LicenseManager();
                        licenseManager.reportSharkScopeUsage();
                    }
            );
        }
        boolean showStatusBar = Preferences.getBoolean(UserDefaults.SHOW_STATUS_BAR);
        getMainFrameController().getStatusBar().setVisible(showStatusBar);
        cardLayout.show(cardPanel, NORMAL_PANEL);
        getMainFrame().setJMenuBar(MenuBars.createMenuBar());
        if (SystemUtils.IS_OS_MAC) {
            MacSupport.setDefaultMenuBar();
        }
        Log.info("running post startup tasks");
        runPostStartupTasks();
    }

    private void increaseProgressIndicator() {
        // The counter is incremented before dividing. Calls off the event thread pass the fraction
        // to the splash through invokeLater.
        float percentageComplete = ++openingProgress / 15f;
        if (percentageComplete > 1f) {
            Log.warning("Tried to set opening dialog progress bar to more than 100%: " + percentageComplete + " value = " + openingProgress);
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            openingDialog.setProgress(percentageComplete);
        } else {
            SwingUtilities.invokeLater(() -> openingDialog.setProgress(percentageComplete));
        }
    }

    public JFrame getMainFrame() {
        // Callers get null until the constructor's event-thread task has run.
        if (mainFrameController == null) {
            return null;
        }
        return mainFrameController.getFrame();
    }

    private void addWarningListener() {
        // The startup warning task is added to the diagnostics service.
        Services.getInstance().getDiagnostics().addTask(new StartupWarningTask());
    }

    private void setCrashHandler() {
        // The crash reporter becomes the default handler for uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
    }

    private void setTimeOffset() throws InterruptedException {
        // TimeSync runs on a SwingWorker thread while the caller polls every 100 ms until it is
        // done. get() is never called, so an exception from the sync does not reach init.
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() {
                TimeSync.sync();
                return null;
            }
        };
        worker.execute();
        while (!worker.isDone()) {
            Thread.sleep(100);
        }
    }

    private void addShutdownHook() {
        // The shutdown hook runs on a thread named "Shutdown Hook".
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHook(), "Shutdown Hook"));
    }

    private void registerChangeNotifierForMainWindow() {
        // The auto-refresh listener is registered with the GUI service; init calls this on the
        // event thread.
        AutoRefreshListener listener = new AutoRefreshListener();
        Services.getInstance().getGui().addListener(listener);
    }

    public void hideOpeningDialog() {
        openingDialog.setVisible(false);
        // The report offer is queued for later on the event thread, so the splash is hidden first.
        // It runs only when StartupWatch.finish() returns true.
        if (StartupWatch.finish()) {
            SwingUtilities.invokeLater(this::offerToReportUnfinishedStart);
        }
    }

    private void offerToReportUnfinishedStart() {
        // A RuntimeException while asking or opening the report dialog is only logged.
        try {
            boolean report = MessageDialogs.confirmQuestion(getMainFrame(),
                    translate("startup.unfinished.message", AppConstants.APP_NAME),
                    translate("startup.unfinished.advice"),
                    translate("button.yes"),
                    translate("button.no"));
            if (report) {
                new ReportIssueAction().showReportDialog(translate("startup.unfinished.comment"), true);
            }
        } catch (RuntimeException ex) {
            Log.warning("Could not offer to report the unfinished start: " + ex.getMessage());
        }
    }

    public void signin(String username, String password) {
        // Shows the signing-in card with a busy indicator. The SignInWorker then runs on a new
        // thread named "Authentication".
        getMainFrameController().getCardLayout().show(getMainFrameController().getCardPanel(), SIGNING_IN_PANEL);
        progressForm.getBusyLabel().setBusy(true);
        SignInWorker signInWorker = new SignInWorker(this, progressForm, username, password);
        Executors.newSingleThreadExecutor(r -> new Thread(r, "Authentication")).execute(signInWorker);
    }

    public void signin(FBUser user) {
        // Same flow as the username overload, with the worker built from the FBUser.
        getMainFrameController().getCardLayout().show(getMainFrameController().getCardPanel(), SIGNING_IN_PANEL);
        progressForm.getBusyLabel().setBusy(true);
        SignInWorker signInWorker = new SignInWorker(this, progressForm, user);
        Executors.newSingleThreadExecutor(r -> new Thread(r, "Authentication")).execute(signInWorker);
    }

    public MainWindow getMainFrameController() {
        return mainFrameController;
    }
}
