/*
 * Takes the desktop application from a splash screen to a working main window. One eagerly created
 * instance installs the crash handler and queues creation of the MainPanel on the Swing event
 * thread. launch shows the splash dialog through invokeAndWait, then runs init on the calling
 * thread, which must not be the event thread. init sets up licensing, the database and caches on
 * that thread, hands each GUI step to the event thread and advances the splash progress as it
 * goes. makeMainFrame fills a card panel and picks the first card; showMainPanel and the signin
 * methods switch cards later and start background work on new single-thread executors.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.comparetoself.statisticsreader.StatisticsDownloader;
import com.ixmemex.evlador.database.DatabaseChecker;
import com.ixmemex.evlador.database.PokerNetworkRegistry;
import com.ixmemex.evlador.database.ChipTypeHandCache;
import com.ixmemex.evlador.database.ChipEntryCache;
import com.ixmemex.evlador.database.ObjectCache;
import com.ixmemex.evlador.database.StakeLevelCache;
import com.ixmemex.evlador.database.TaskQueue;
import com.ixmemex.evlador.database.TournamentSizeRegistry;
import com.ixmemex.evlador.diagnostics.WarningListener;
import com.ixmemex.evlador.errorreporting.ErrorReporter;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.HandFinishedEvent;
import com.ixmemex.evlador.gui.HandLoaderProgress;
import com.ixmemex.evlador.gui.PokerRoomDetector;
import com.ixmemex.evlador.gui.TableHud;
import com.ixmemex.evlador.gui.PanelMarginWrapper;
import com.ixmemex.evlador.gui.WindowGeometryTracker;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.debug.DebugRepaintManager;
import com.ixmemex.evlador.gui.dialogs.DisclaimerDialog;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.forms.SignInForm;
import com.ixmemex.evlador.gui.forms.SplashDialog;
import com.ixmemex.evlador.gui.muckedcards.MuckedCardsWindow;
import com.ixmemex.evlador.licensing.InstallIntegrity;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.loader.SkinInfoUpdater;
import com.ixmemex.evlador.notes.PlayerNotes;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.StatusBarInfo;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.sharkscope.AccountLoggedInElsewhereListener;
import com.ixmemex.evlador.sharkscope.QuotaUpgradePrompt;
import com.ixmemex.evlador.sharkscope.SharkScopeSearchesRemainingListener;
import com.ixmemex.evlador.sharkscope.SharkScopeService;
import com.ixmemex.evlador.sharkscope.SharkScopeStatusListener;
import com.ixmemex.evlador.sharkscope.SignInPanel;
import com.ixmemex.evlador.some.FBUser;
import com.ixmemex.evlador.timing.TimeOffsetCalculator;
import com.ixmemex.evlador.update.BroadcastChecker;
import com.ixmemex.evlador.update.UpdateChecker2;
import com.ixmemex.evlador.util.MacUtils;
import com.ixmemex.evlador.util.OsInfo;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.NewsletterSubscriptions;
import com.evlador.common.model.ChartPreferenceEntry;
import com.evlador.parser.handevaluator.HandDescriptions;
import com.evlador.parser.logger.Log;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FontFormatException;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class Launcher {
    /**
     * CardLayout names for the four cards that makeMainFrame adds to the controller's card panel;
     * every show call must use one of these exact strings, or nothing switches.
     */
    public static final String SIGN_IN_PANEL = "signInPanel";
    private static final String DISCLAIMER_PANEL = "disclaimerPanel";

    private static final String NORMAL_PANEL = "normalPanel";
    private static final String SIGNING_IN_PANEL = "signingInPanel";

    /**
     * Built when the class is initialised, so the crash handler is installed and the MainPanel
     * creation is queued before any caller can reach launch.
     */
    private static final Launcher launcher = new Launcher();

    /**
     * Stays null until the event-thread task from the constructor has run; getMainFrame returns
     * null before then.
     */
    private MainPanel mainFrameController = null;
    public final SignInForm signInForm = new SignInForm();
    private final SignInPanel progressForm = new SignInPanel();

    private SplashDialog openingDialog;
    /**
     * Counts calls to increaseProgressIndicator and is divided by 15 to give the splash fraction.
     */
    private int openingProgress = 0;

    /**
     * The MainPanel is built on the event thread through invokeLater. Because that queue runs
     * tasks in order, the later invokeAndWait in launch runs after it, so createAndShowGui finds a
     * frame.
     */
    private Launcher() {
        setCrashHandler();
        SwingUtilities.invokeLater(() -> mainFrameController = new MainPanel()
        );
    }


    public static Launcher getInstance() {
        return launcher;
    }

    /**
     * All three checks must hold: the auto-login flag is on and both the stored username and the
     * stored password are non-empty. The && stops at the first false, so the strings are read only
     * when the flag is on.
     */
    private static boolean shouldAutoLogin() {
        return Preferences.getBoolean(UserDefaults.SHARKSCOPE_AUTO_LOGIN_AT_STARTUP)
                && !Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME).isEmpty()
                && !Preferences.getString(UserDefaults.SHARK_SCOPE_PASSWORD).isEmpty();
    }

    /**
     * Must be called off the event thread, because SwingUtilities.invokeAndWait throws an Error
     * when called from it. The font and installation checks run before any window exists.
     */
    public void launch() throws FontFormatException, IOException, InterruptedException, InvocationTargetException {
        WindowUtils.loadFont("fontawesome-webfont.ttf");

        InstallIntegrity.checkInstallation();

        if (AppSettings.DEV_MODE) {
            RepaintManager.setCurrentManager(new DebugRepaintManager());
        }

        // Blocks until the splash dialog is visible, so progress updates from init have a dialog
        // to write to.
        SwingUtilities.invokeAndWait(() -> {
            setContextClassLoaderThread();
            createAndShowGui();
        });

        AppDiagnostics.logAppProperties();

        init();
    }

    private void setContextClassLoaderThread() {
        // Makes the event thread load classes and resources through the system class loader while
        // the GUI is built.
        Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
    }

    private void createAndShowGui() {
        JFrame mainFrame = getMainFrame();
        mainFrame.setMinimumSize(new Dimension(1000, 600));
        mainFrame.setPreferredSize(new Dimension(1000, 600));
        ThemeManager.getInstance().applyTheme(mainFrame);
        WindowUtils.setWindowIcons(mainFrame);
        // The splash dialog is owned by the main frame, which is still hidden at this point. It
        // starts at 0 progress, and init shows it reaching full after about fifteen steps.
        openingDialog = new SplashDialog(mainFrame);
        openingDialog.setResizable(false);
        openingDialog.setProgress(0f);
        openingDialog.setVisible(true);
        Log.info("Opening dialog now visible");
    }

    /**
     * Runs the startup steps in a fixed order on the launch thread. Each increaseProgressIndicator
     * call moves the splash bar one fifteenth. The whole body is wrapped so that any Throwable,
     * checked or not, leaves unchanged through sneakyThrow.
     */
    private void init() {
        try {
            // Blocks until the time offset is calculated, so every later step sees it.
            setTimeOffset();
            increaseProgressIndicator();

            if (OsInfo.isMacOsAtLeast13()) {
                Log.info("Forcing status bar to empty in macOS Ventura or newer. Otherwise not working properly.");
                Preferences.setString(UserDefaults.STATUS_BAR_INFO, StatusBarInfo.DONT_SHOW.name());
            }

            // Turns off automatic leak detector calculations when the build is not
            // SharkScope-authenticated and SharkScope is disabled.
            if (!AppSettings.SHARKSCOPE_AUTHENTICATED && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED) && Preferences.getBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS)) {
                Log.info("SharkScope subscription ended, disabled automatic leak detector.");
                Preferences.setBoolean(UserDefaults.HUD_AUTOMATIC_LEAK_DETECTOR_CALCULATIONS, false);
            }

            if (Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE)) {
                Preferences.setBoolean(UserDefaults.NIGHT_VIEW_MODE, false);
            }

            final LicenseManager licenseManager = new LicenseManager();
            // The returned status code is kept for the trial banner below. The frame passed here
            // is still hidden.
            int registrationStatus = licenseManager.enforceRegistration(getMainFrame());
            increaseProgressIndicator();

            UpdateChecker2.start();
            increaseProgressIndicator();

            HandDescriptions.getInstance();
            increaseProgressIndicator();

            PlayerNotes.getInstance();
            increaseProgressIndicator();

            addWarningListener();
            increaseProgressIndicator();

            addShutdownHook();
            increaseProgressIndicator();

            final DatabaseChecker databaseChecker = new DatabaseChecker();
            // The reset check comes first, so a required reset happens before the database is
            // started. The start call receives this launcher and the frame.
            databaseChecker.resetDatabaseIfRequired();
            databaseChecker.checkAndStartDatabase(this, getMainFrame());
            ObjectCache.getInstance();
            increaseProgressIndicator();

            FeaturesChecker.checkFeatures();

            // These registries and caches load only after the database check and start above. The
            // network refresh is asynchronous and does not block startup.
            TournamentSizeRegistry.getInstance().refresh();
            StakeLevelCache.getInstance().reloadStakeLevels();
            ChipEntryCache.getInstance().loadEntries();
            ChipTypeHandCache.getInstance().loadAllHands();
            TaskQueue.getInstance().scheduleFlush();

            PokerNetworkRegistry.getInstance().refreshNetworksAsync();

            increaseProgressIndicator();

            // Each invokeAndWait keeps the launch thread in step with the GUI. makeMainFrame
            // completes before the change listener and status bar are registered, and before the
            // close behaviour is set.
            SwingUtilities.invokeAndWait(() -> {
                increaseProgressIndicator();
                makeMainFrame();
            });
            SwingUtilities.invokeAndWait(() -> {
                increaseProgressIndicator();
                registerChangeNotifierForMainWindow();
                if (SystemUtils.IS_OS_MAC) {
                    MacStatusBar.getInstance().registerStatusBarListener();
                }
            });
            SwingUtilities.invokeAndWait(() -> {
                if (SystemUtils.IS_OS_MAC) {
                    // On macOS, closing the window only hides it through the listener below, and
                    // the process keeps running. Elsewhere, EXIT_ON_CLOSE ends the process after
                    // the listener hides the frame.
                    getMainFrame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                } else {
                    getMainFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                }
                getMainFrame().addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent windowEvent) {
                        getMainFrame().setVisible(false);
                    }

                    @Override
                    public void windowDeiconified(WindowEvent e) {
                        if (SystemUtils.IS_OS_MAC) {
                            MuckedCardsWindow.getInstance().bringToFront();
                        }
                    }
                });
                // Saves the maximized state on every change. The block at 261 reads it back on the
                // next start to restore a maximized window.
                getMainFrame().addWindowStateListener(e -> {
                    boolean maximized = e.getNewState() == JFrame.MAXIMIZED_BOTH;
                    Preferences.setBoolean(UserDefaults.MAIN_FRAME_MAXIMIZED, maximized);
                });
                WindowUtils.showCentered(getMainFrame());

                if (SystemUtils.IS_OS_MAC) {
                    MacUtils.installAppleHandlers();
                }
            });
            SwingUtilities.invokeAndWait(() -> {
                increaseProgressIndicator();
                // Packs only after the content pane is set in makeMainFrame, so the size follows
                // the real components within the 1000 by 600 minimum.
                mainFrameController.getFrame().pack();
            });

            SwingUtilities.invokeAndWait(() -> {
                increaseProgressIndicator();
                // The geometry tracker is added after pack, so the packing itself is not recorded
                // as a user resize under the "mainWindow" key.
                getMainFrame().addComponentListener(new WindowGeometryTracker(getMainFrame(), "mainWindow", null));
                if (Preferences.getBoolean(UserDefaults.MAIN_FRAME_MAXIMIZED)) {
                    mainFrameController.getFrame().setExtendedState(JFrame.MAXIMIZED_BOTH);
                }
            });

            new HandLoaderProgress(mainFrameController).start2();

            // The frame becomes visible and the source list is selected before the splash closes,
            // so no window gap appears between them.
            SwingUtilities.invokeAndWait(() -> {
                Log.info("Opening GUI");
                getMainFrame().setVisible(true);
                setInitialSourceListItem();
                openingDialog.close();
            });

            // Registration codes 3 and 4 are the ones handled as trial. Days remaining are
            // computed on this thread, and the banner is updated later on the event thread.
            boolean isTrialRegistrationStatus = registrationStatus == 3
                    || registrationStatus == 4;

            if (isTrialRegistrationStatus) {
                final long trialTime = LicenseManager.daysRemainingFor(registrationStatus);
                SwingUtilities.invokeLater(() -> {
                    RegistrationBanner reg = mainFrameController.getSidebar();
                    reg.updateTrialMessage(trialTime);
                    reg.setVisible(true);
                });
            }

            // Metadata is loaded here only when the build is not authenticated but SharkScope is
            // enabled. Player names at 299 load when either holds.
            if (!AppSettings.SHARKSCOPE_AUTHENTICATED && Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
                loadSharkScopeMetadataInBackground();
            }
            checkForUpdatedSkinFilesInBackground();
            BroadcastChecker.start();
            if (Preferences.getBoolean(UserDefaults.STATISTICS_REPORTING_ALLOWED)) {
                updateStatistics();
            }
            reportErrors();

            Log.info("Networks with HUD disabled currently: " + (StringUtils.isNotBlank(Preferences.getString(UserDefaults.HUD_DISABLED_SITES)) ? Preferences.getString(UserDefaults.HUD_DISABLED_SITES) : "None"));

            if (AppSettings.SHARKSCOPE_AUTHENTICATED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
                loadPlayerNamesForUser();
            }
            Log.info("Current font: " + Fonts.describe(Fonts.getCurrentFont()));
        } catch (Throwable throwable) {
            // The throw keyword ends this branch for Java's reachability rules. sneakyThrow itself
            // never returns.
            throw sneakyThrow(throwable);
        }
    }

    private void loadSharkScopeMetadataInBackground() {
        // Each background task in this class gets its own new single-thread executor. Failures are
        // only logged, so startup carries on.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                SharkScopeService.getInstance().fetchUserMetadata();
            } catch (
                    Exception ex) {
                Log.warning("Unable to load SharkScope metadata");
            }
        });
    }

    private void loadPlayerNamesForUser() {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // Waits half a second before syncing the user's SharkScope players.
                Thread.sleep(500);
                SharkScopeService.getInstance().syncPersonalPlayers();
            } catch (Exception ex) {
                Log.warning("Unable to load SharkScope player data for user, error: " + ex.getMessage());
            }
        });
    }

    private void checkForUpdatedSkinFilesInBackground() {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Log.info("Checking for new poker room skin info files from server.");
                SkinInfoUpdater.updateSkinInfo(true);
            } catch (Exception ex) {
                Log.warning("Unable to check poker room skin info files: " + ex.getMessage());
            }
        });
    }

    /**
     * Downloads statistics at most once every couple of days. A stored yyyyMMdd value is parsed to
     * midnight of that day and compared with the current time minus two days. A day stored
     * yesterday is not before that point, so no download happens. A day stored two or more days
     * back is before it, so the download runs. A stored value not above the threshold constant
     * skips parsing and always downloads.
     */
    private void updateStatistics() {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Log.info("Updating statistics from server.");
                int statisticsUpdateLastTime = Preferences.getInt(UserDefaults.STATISTICS_REPORT_UPDATE_LAST_TIME);
                boolean needsUpdate = true;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                if (statisticsUpdateLastTime > 20221001) {
                    Date lastDate = sdf.parse(statisticsUpdateLastTime + "");
                    Calendar yesterday = Calendar.getInstance();
                    yesterday.add(Calendar.DAY_OF_YEAR, -2);
                    needsUpdate = lastDate.before(yesterday.getTime());
                }
                if (needsUpdate) {
                    StatisticsDownloader.getInstance().downloadStatistics();
                    // The new stamp is written only after a download that did not throw, so a
                    // failed download is retried on the next start.
                    Preferences.setInt(UserDefaults.STATISTICS_REPORT_UPDATE_LAST_TIME, Integer.parseInt(sdf.format(new Date())));
                } else {
                    Log.info("No need to update statistics yet.");
                }
            } catch (
                    Exception ex) {
                Log.warning("Unable to update statistics from server: " + ex.getMessage());
            }
        });
    }

    /**
     * Works like updateStatistics, but with a one-day window and only when error reporting is
     * allowed. A day stored yesterday parses to its midnight, which falls before now minus one
     * day, so reports are sent. A day stored today does not, so at most one send happens per
     * calendar day. The sleep delays sending by one second.
     */
    private void reportErrors() {
        if (Preferences.getBoolean(UserDefaults.ERROR_REPORTING_ALLOWED)) {
            Executors.newSingleThreadExecutor().execute(() -> {
                try {
                    int errorReportingLastTime = Preferences.getInt(UserDefaults.ERROR_REPORTING_LAST_TIME);
                    boolean needsUpdate = true;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    if (errorReportingLastTime > 20221001) {
                        Date lastDate = sdf.parse(errorReportingLastTime + "");
                        Calendar yesterday = Calendar.getInstance();
                        yesterday.add(Calendar.DAY_OF_YEAR, -1);
                        needsUpdate = lastDate.before(yesterday.getTime());
                    }
                    if (needsUpdate) {
                        Thread.sleep(1000);
                        ErrorReporter.getInstance().sendErrorReports();
                        Preferences.setInt(UserDefaults.ERROR_REPORTING_LAST_TIME, Integer.parseInt(sdf.format(new Date())));
                    }
                } catch (Exception ex) {
                    Log.warning("Unable to send error report: " + ex.getMessage());
                }
            });
        }
    }

    /**
     * Authenticated builds always start on the first item. Otherwise the last saved screen is
     * selected and scrolled into view. An identifier with no matching entry leaves the selection
     * as it is.
     */
    private void setInitialSourceListItem() {
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            mainFrameController.selectFirstItem();
            return;
        }

        String identifier = getInitialSourceListItem();
        ChartPreferenceEntry entryForIdentifier = mainFrameController.getSourceList().findEntry(identifier);
        if (entryForIdentifier != null) {
            mainFrameController.getSourceList().select(entryForIdentifier);
            mainFrameController.getSourceList().ensureSelectionVisible();
        }
    }

    /**
     * Falls back to "ringGameDashboard" only when no screen is stored. Any other stored string is
     * passed through unchanged.
     */
    private String getInitialSourceListItem() {
        String currentScreen = Preferences.getString(UserDefaults.CURRENT_SCREEN);
        if (currentScreen == null) {
            return "ringGameDashboard";
        } else {
            return currentScreen;
        }
    }

    /**
     * Runs each time showMainPanel is called. It queues the mucked-cards window and the toolbar
     * refresh on the event thread, does one immediate room scan before starting the detector,
     * starts the services, and submits the SharkScope metadata fetch to that service's own
     * executor.
     */
    private void runPostStartupTasks() {
        SwingUtilities.invokeLater(() -> {
            if (Preferences.getBoolean(UserDefaults.SHOW_MUCKED_CARDS_WINDOW)) {
                MuckedCardsWindow.getInstance().setWindowVisible(true);
            }
        });
        SwingUtilities.invokeLater(() -> mainFrameController.getToolbar().update());

        new PokerRoomDetector().scanNow();
        PokerRoomDetector.start();

        Services.getInstance().start();

        if (Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            Log.info("Fetching SharkScope metadata");
            SharkScopeService.getInstance().getExecutor().submit(() -> SharkScopeService.getInstance().getMetadata());
        }

        increaseProgressIndicator();
    }

    /**
     * Runs on the event thread from init. It adds the disclaimer, sign-in, signing-in and main
     * cards to the controller's card panel, then chooses the first card. If the disclaimer is not
     * acknowledged, that card shows. Otherwise non-authenticated builds go straight to the main
     * panel. Authenticated builds register the SharkScope listeners and either auto-login or show
     * the sign-in form. The content pane is replaced last with the card panel above the toolbar.
     */
    private void makeMainFrame() {
        JSplitPane mainSplitPane = mainFrameController.getSplitPane();

        JPanel signInPanel = PanelMarginWrapper.wrapWithMargins(signInForm.getMainPanel());

        JComponent signingInPanel = progressForm.getPanel();
        boolean productionMode = !AppSettings.SHARKSCOPE_AUTHENTICATED;
        final DisclaimerDialog disclaimerDialog = new DisclaimerDialog(productionMode);
        // Accepting stores the acknowledgement, so later starts skip this card. It then leads to
        // sign-in for authenticated builds, or to the main panel plus a background newsletter
        // subscription with the entered email.
        disclaimerDialog.setAcceptAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Preferences.setBoolean(UserDefaults.DISCLAIMER_ACKNOWLEDGED, true);
                if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
                    getMainFrameController().getCardLayout().show(getMainFrameController().getCardPanel(), SIGN_IN_PANEL);
                } else {
                    showMainPanel(getMainFrameController().getCardLayout(), getMainFrameController().getCardPanel());
                    NewsletterSubscriptions.subscribeInBackground(disclaimerDialog.getEmail());
                }
            }
        });
        JPanel disclaimerPanel = disclaimerDialog.getPanel();
        boolean acknowledged = Preferences.getBoolean(UserDefaults.DISCLAIMER_ACKNOWLEDGED);

        getMainFrameController().getCardPanel().add(disclaimerPanel, DISCLAIMER_PANEL);
        getMainFrameController().getCardPanel().add(signInPanel, SIGN_IN_PANEL);
        getMainFrameController().getCardPanel().add(signingInPanel, SIGNING_IN_PANEL);
        getMainFrameController().getCardPanel().add(mainSplitPane, NORMAL_PANEL);
        // The toolbar stays hidden until showMainPanel shows it according to the status-bar
        // preference.
        getMainFrameController().getToolbar().setShown(false);

        SignInListener signInListener = new SignInListener(this);
        signInForm.addSignInListener(signInListener);
        // When the window opens with a username already filled in, focus moves to the password
        // field.
        getMainFrame().addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent windowEvent) {
                if (!signInForm.getUsername().isEmpty()) {
                    signInForm.focusPassword();
                }
            }
        });

        if (SystemUtils.IS_OS_MAC) {
            getMainFrame().setJMenuBar(TableHud.createMenuBar());
        }

        if (!acknowledged) {
            getMainFrameController().getCardLayout().show(getMainFrameController().getCardPanel(), DISCLAIMER_PANEL);
        } else {
            if (!AppSettings.SHARKSCOPE_AUTHENTICATED) {
                showMainPanel(getMainFrameController().getCardLayout(), getMainFrameController().getCardPanel());
                if (Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
                    // Posts one HandFinishedEvent at startup when SharkScope is enabled.
                    AppEventBus.getInstance().post(new HandFinishedEvent());
                }
            } else {
                AppEventBus.getInstance().register(new QuotaUpgradePrompt());
                AppEventBus.getInstance().register(new AccountLoggedInElsewhereListener());
                AppEventBus.getInstance().register(new SharkScopeSearchesRemainingListener());
                AppEventBus.getInstance().register(new SharkScopeStatusListener());
                if (shouldAutoLogin()) {
                    signin(Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME), Preferences.getString(UserDefaults.SHARK_SCOPE_PASSWORD));
                } else {
                    showSignInPanel();
                }
            }
        }

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(getMainFrameController().getCardPanel(), BorderLayout.CENTER);
        mainPanel.add(mainFrameController.getToolbar().build(getMainFrame()).getComponent(), BorderLayout.SOUTH);
        getMainFrame().setContentPane(mainPanel);
        Log.info("Main window created");
    }

    /**
     * Hides the toolbar and sets the sign-in menu bar on macOS, with no menu bar elsewhere. It
     * makes the sign-in button the root pane's default so Enter triggers it, and clears the
     * password and any error before switching cards.
     */
    public void showSignInPanel() {
        getMainFrameController().getToolbar().setShown(false);
        getMainFrame().setJMenuBar(SystemUtils.IS_OS_MAC ? TableHud.createSignInMenuBar() : null);
        getMainFrame().getRootPane().setDefaultButton(signInForm.getSignInButton());
        signInForm.clearPassword();
        signInForm.showError("", 0);
        getMainFrameController().getCardLayout().show(getMainFrameController().getCardPanel(), SIGN_IN_PANEL);
    }

    /**
     * Authenticated builds report SharkScope accounts on a new background executor. The menu bar
     * is then replaced on every platform, and the post-startup tasks run again on each call.
     */
    public void showMainPanel(CardLayout cardLayout, JPanel cardPanel) {
        if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
            Executors.newSingleThreadExecutor().submit(() -> {
                new LicenseManager().reportSharkScopeAccounts();
            });
        }

        boolean show = Preferences.getBoolean(UserDefaults.SHOW_STATUS_BAR);
        getMainFrameController().getToolbar().setShown(show);
        cardLayout.show(cardPanel, NORMAL_PANEL);

        getMainFrame().setJMenuBar(TableHud.createMenuBar());
        if (SystemUtils.IS_OS_MAC) {
            MacUtils.setDefaultMenuBar2();
        }
        Log.info("running post startup tasks");
        runPostStartupTasks();
    }

    /**
     * Example: the first call gives 1/15, about 0.067. A sixteenth call would give about 1.07,
     * which only logs a warning and leaves the bar as it was. When called off the event thread,
     * the update is queued with invokeLater; the captured fraction does not change afterwards.
     */
    private void increaseProgressIndicator() {
        openingProgress++;
        float max = 15f;
        float current = openingProgress / max;
        if (current > 1) {
            Log.warning("Tried to set opening dialog progress bar to more than 100%: " + current + " value = " + openingProgress);
        } else {
            if (SwingUtilities.isEventDispatchThread()) {
                openingDialog.setProgress(current);
            } else {
                SwingUtilities.invokeLater(() -> openingDialog.setProgress(current));
            }
        }
    }

    public JFrame getMainFrame() {
        if (mainFrameController == null) {
            return null;
        }
        return mainFrameController.getFrame();
    }

    private void addWarningListener() {
        Services.getInstance().getDiagnostics().addListener(new WarningListener());
    }

    private void setCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
    }

    /**
     * The calculation runs on a SwingWorker background thread while this thread polls isDone every
     * 100 ms. The caller therefore blocks until the offset is calculated, and an
     * InterruptedException ends the wait.
     */
    private void setTimeOffset() throws InterruptedException {
        SwingWorker<Object, Object> sw = new SwingWorker<>() {
            @Override
            protected Object doInBackground() {
                TimeOffsetCalculator.calculateOffset();
                return null;
            }
        };

        sw.execute();

        while (!sw.isDone()) {
            Thread.sleep(100);
        }
    }

    private void addShutdownHook() {
        Runtime runtime = Runtime.getRuntime();
        ShutdownHandler shutdownHandler = new ShutdownHandler();
        // The handler runs on a thread named "Shutdown Hook" when the JVM shuts down, including on
        // EXIT_ON_CLOSE.
        Thread shutdownHook = new Thread(shutdownHandler, "Shutdown Hook");
        runtime.addShutdownHook(shutdownHook);
    }

    private void registerChangeNotifierForMainWindow() {
        AutoRefreshListener listener = new AutoRefreshListener();
        Services.getInstance().getGui().addChangeListener(listener);
    }


    /**
     * Only hides the splash and does not close it, unlike the close call at the end of init.
     */
    public void hideOpeningDialog() {
        openingDialog.setVisible(false);
    }

    /**
     * Switches to the signing-in card, starts the busy indicator and runs SignInTask on a new
     * thread named "Authentication". Each call creates its own executor, so the caller's thread is
     * not blocked.
     */
    public void signin(String username, String password) {
        getMainFrameController().getCardLayout().show(getMainFrameController().getCardPanel(), SIGNING_IN_PANEL);
        progressForm.getBusyLabel().setBusy(true);

        SignInTask signInBackgroundTask = new SignInTask(this, progressForm, username, password);
        Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "Authentication")).execute(signInBackgroundTask);
    }

    /**
     * Same flow as the username and password overload, but builds the task from an FBUser instead.
     */
    public void signin(FBUser fbUser) {
        getMainFrameController().getCardLayout().show(getMainFrameController().getCardPanel(), SIGNING_IN_PANEL);
        progressForm.getBusyLabel().setBusy(true);

        SignInTask signInBackgroundTask = new SignInTask(this, progressForm, fbUser);
        Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "Authentication")).execute(signInBackgroundTask);
    }

    public MainPanel getMainFrameController() {
        return mainFrameController;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
