/*
 * Builds and runs the main window: a frame whose left side is either a grouped source list or a
 * navigation rail, and whose right side is a card-layout content panel holding one card per
 * screen. Factory methods choose a web page or a Swing panel for each screen by flag, and
 * addScreenNode files it under one key in screensByKey, the source-list model and contentPanel.
 * Selecting an item switches the card, persists the key and sets toolbar and sidebar state.
 * refreshSelectedScreen then resolves the sidebar filter and hands it to the screen. Event-bus
 * handlers and theme changes re-enter this path on the Swing event thread.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.campaigns.AdSpaceCampaigns;
import com.ixmemex.evlador.campaigns.Campaign;
import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.diagnostics.Diagnostic;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.UserMessageEvent;
import com.ixmemex.evlador.event.DiagnosticsChangedEvent;
import com.ixmemex.evlador.event.LicenceLimitEvent;
import com.ixmemex.evlador.event.RefreshEvent;
import com.ixmemex.evlador.event.ModalLockAcquiredEvent;
import com.ixmemex.evlador.event.ModalLockReleasedEvent;
import com.ixmemex.evlador.event.NavigationRefreshEvent;
import com.ixmemex.evlador.event.ResetEvent;
import com.ixmemex.evlador.event.SettingsLoadedEvent;
import com.ixmemex.evlador.features.Feature;
import com.ixmemex.evlador.features.FeatureAccess;
import com.ixmemex.evlador.filter.FilterChangedEvent;
import com.ixmemex.evlador.filter.FilterResolver;
import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.actions.ActionLookup;
import com.ixmemex.evlador.gui.actions.DiagnosticsAction;
import com.ixmemex.evlador.gui.actions.FilterAction;
import com.ixmemex.evlador.gui.actions.HudGuideAction;
import com.ixmemex.evlador.gui.actions.NightViewAction;
import com.ixmemex.evlador.gui.actions.LogViewerAction;
import com.ixmemex.evlador.gui.actions.RefreshAction;
import com.ixmemex.evlador.gui.actions.ReportIssueAction;
import com.ixmemex.evlador.gui.actions.ConnectActions;
import com.ixmemex.evlador.gui.actions.UserGuideAction;
import com.ixmemex.evlador.gui.HandLoadingPanel;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.StakesLimitDialog;
import com.ixmemex.evlador.gui.GlassPane;
import com.ixmemex.evlador.gui.ModalLockManager;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.LanguageSamplingConsentDialog;
import com.ixmemex.evlador.gui.StatusBar;
import com.ixmemex.evlador.gui.TitleController;
import com.ixmemex.evlador.gui.UpsellState;
import com.ixmemex.evlador.gui.layout.ComponentBuilder;
import com.ixmemex.evlador.gui.sidebar.SplitLayoutBuilder;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.Services;
import com.ixmemex.evlador.services.NamedAction;
import com.ixmemex.evlador.sharkscope.AppContext;
import com.ixmemex.evlador.sharkscope.SharkScopeAccount;
import com.ixmemex.evlador.sharkscope.SharkScopeBannerFactory;
import com.ixmemex.evlador.sharkscope.SharkScopeBannerState;
import com.ixmemex.evlador.sharkscope.SharkScopeSubscription;
import com.ixmemex.evlador.sharkscope.SignInState;
import com.ixmemex.evlador.statistics.HandType;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Browser;
import com.ixmemex.evlador.util.Images;
import com.ixmemex.evlador.web.PromotionsWebScreen;
import com.ixmemex.evlador.web.WebScreen;
import com.ixmemex.evlador.web.GlobalComparisonPage;
import com.ixmemex.evlador.web.SelfComparisonScreen;
import com.ixmemex.evlador.web.HandGrid;
import com.ixmemex.evlador.web.HandTypePage;
import com.ixmemex.evlador.web.HandsByDatePage;
import com.ixmemex.evlador.web.HomeScreen;
import com.ixmemex.evlador.web.InsightsPage;
import com.ixmemex.evlador.web.LockedPage;
import com.ixmemex.evlador.web.NavigationRail;
import com.ixmemex.evlador.web.NewsPage;
import com.ixmemex.evlador.web.PlayersSummaryPage;
import com.ixmemex.evlador.web.PocketPairsLeakPage;
import com.ixmemex.evlador.web.PositionalAwarenessPage;
import com.ixmemex.evlador.web.PositionSummaryPage;
import com.ixmemex.evlador.web.PreflopAggressionPage;
import com.ixmemex.evlador.web.RecentHandsPage;
import com.ixmemex.evlador.web.RecentTournamentsPage;
import com.ixmemex.evlador.web.RingGameBankrollScreen;
import com.ixmemex.evlador.web.RingGameDetectorsPage;
import com.ixmemex.evlador.web.ScreenHost;
import com.ixmemex.evlador.web.SessionHistoryScreen;
import com.ixmemex.evlador.web.SessionOverviewPage;
import com.ixmemex.evlador.web.SharkScopeSyncPage;
import com.ixmemex.evlador.web.SharkScopeWelcomeScreen;
import com.ixmemex.evlador.web.RingGameGroupsPage;
import com.ixmemex.evlador.web.StatisticsReferencePage;
import com.ixmemex.evlador.web.SuitedConnectorsTable;
import com.ixmemex.evlador.web.SchedulePage;
import com.ixmemex.evlador.web.BankrollChartPage;
import com.ixmemex.evlador.web.TournamentDashboard;
import com.ixmemex.evlador.web.HistogramPage;
import com.ixmemex.evlador.web.TournamentsByDatePage;
import com.ixmemex.evlador.web.TournamentsByTypePage;
import com.ixmemex.evlador.web.AllInEquityChartPage;
import com.ixmemex.evlador.web.WebScreenHost;
import com.ixmemex.evlador.web.WebScreenFlags;
import com.ixmemex.evlador.web.WebScreenWindow;
import com.ixmemex.evlador.web.BlindStealLeakPage;
import com.ixmemex.evlador.web.CombinedBankrollChartPage;
import com.ixmemex.evlador.web.CustomFormulasPage;
import com.ixmemex.evlador.web.DetailedStatsPage;
import com.google.common.base.Charsets;
import com.google.common.eventbus.Subscribe;
import com.google.common.io.Resources;
import com.evlador.ui.sourcelist.SourceListView;
import com.evlador.ui.sourcelist.SourceListGroup;
import com.evlador.ui.sourcelist.SourceListItem;
import com.evlador.ui.sourcelist.SourceListModel;
import com.evlador.ui.sourcelist.SourceListPopupProvider;
import com.evlador.ui.sourcelist.SplitPaneFactory;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.joda.time.DateTime;

/**
 * Listens for AppSettings property changes, registered in the constructor, and re-themes the
 * components when one arrives; the rest of its state lives in the fields below, which initialize
 * fills in a fixed order.
 */
public class MainWindow implements PropertyChangeListener {

    /**
     * Read once when the instance is created, before initialize runs, and consulted only by
     * createFrame.
     */
    private Boolean nightViewMode = Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE);
    /**
     * Sidebar icons are loaded once per class and shared by every node that shows the same kind of
     * screen.
     */
    private static final Icon tableIcon = Images.loadIcon("sidebar_table.png");
    private static final Icon playerIcon = Images.loadIcon("sidebar_player.png");
    private static final Icon chartIcon = Images.loadIcon("sidebar_chart.png");
    private static final Icon customChartIcon = Images.loadIcon("sidebar_custom_chart.png");
    private static final Icon leakDetectorIcon = Images.loadIcon("sidebar_leak_detector.png");
    private static final Icon dashboardIcon = Images.loadIcon("sidebar_dashboard.png");
    /**
     * Declared before cardPanel because field initializers run in declaration order and
     * createCardPanel builds its panel around this layout.
     */
    private final CardLayout panelCardLayout = new CardLayout();
    /**
     * Public keys of the two hand-type summary screens; the same literals are passed to
     * createHandTypesScreen in buildSourceList and looked up again by showHandTypeSummary.
     */
    public static final String TOURNAMENT_HAND_TYPES_SCREEN_ID = "tournamentGameHandTypesSummary";
    public static final String RING_GAME_HAND_TYPES_SCREEN_ID = "ringGameHandTypesSummary";
    private final JPanel cardPanel = createCardPanel();
    /**
     * Assigned in the constructor before initialize, because buildSourceList walks this list to
     * add one node per saved chart to each table-type group.
     */
    private final List<CustomChart> customCharts;
    /**
     * The three groups are created by field initializers, so they exist before buildSourceList and
     * addCustomChart add items to them and before the selection listener tests membership.
     */
    private final SourceListGroup tournamentsGroup = createTournamentsGroup();
    private final SourceListGroup ringGamesGroup = createRingGamesGroup();
    private final SourceListGroup statisticsGroup = createStatisticsGroup();
    private final SourceListModel sourceListModel = new SourceListModel();
    /**
     * Maps a screen key to the component shown for it, which may be a LockedPage put in place of
     * the built screen; the same key names the card in contentPanel and the item in
     * sourceListModel, and addScreenNode rejects a second entry with an existing key.
     */
    private final Map<String, PageComponent> screensByKey = new HashMap<String, PageComponent>();
    /**
     * Holds the sidebar's filter selections; its defaults are loaded in initialize before
     * SplitLayoutBuilder receives it.
     */
    private final FilterState filterState = new FilterState();
    private GlassPane glassPane;
    private JFrame frame;
    private UpsellState upsellState;
    private SplitLayoutBuilder sourceListController;
    private TitleController titleController;
    private JPanel contentPanel;
    private JSplitPane splitPane;
    /**
     * Null until initialize calls buildSourceList; selectScreen, the rail host and
     * showHandTypesMatrixSelection check for that.
     */
    private SourceListView sourceListView = null;
    /**
     * Set only when createMainSplitPane installs the rail; null means the classic sidebar is in
     * use.
     */
    private NavigationRail navigationRail;
    /**
     * Problem shown in the title and the rail; setProblemInfo stores null as EMPTY, so this field
     * does not become null.
     */
    private NamedAction problemInfo = NamedAction.EMPTY;
    /**
     * Empty means no hand loading is in progress, and buildState then leaves out the loading
     * section; the two counters below are read only when this is non-blank.
     */
    private String handLoadingSource = "";
    private int handLoadingCurrent;
    private int handLoadingTotal;
    /**
     * Fixed width in pixels for the rail component and for the divider position of its split pane.
     */
    private static final int NAVIGATION_RAIL_WIDTH = 232;
    /**
     * Last filter text written to the log, so logFilterChange writes one line per distinct filter
     * instead of one per refresh.
     */
    private String lastFilterText = "";
    /**
     * Layout of contentPanel; cards are named by screen key, plus one shared card for hosted web
     * screens.
     */
    private CardLayout contentLayout;
    private HandLoadingPanel handLoadingPanel;
    private JLabel statusLabel;
    private final StatusBar statusBar = new StatusBar();
    private TrialBanner registrationPanel;
    private SourceListGroup sharkScopeGroup;
    /**
     * Screens created for the sync group in buildSourceList, kept so
     * setSharkScopeCategoriesVisible can later take their content out of the card panel.
     */
    private final List<PageComponent> sharkScopeScreens = new ArrayList<PageComponent>();
    /**
     * Created at most once and reused if buildSourceList runs again; showDefaultScreenNotice
     * removes it and sets this back to null.
     */
    private PageComponent dealActivationScreen;
    private SourceListGroup overviewGroup;
    /**
     * Item returned by addScreenNode for the deal screen; it is null when the feature check inside
     * addScreenNode declines the screen.
     */
    private SourceListItem dealActivationNode;
    /**
     * True only while selectFirstScreen is selecting, so the selection listener can tell an
     * automatic default choice from a user choice when deciding whether to persist the key.
     */
    private boolean selectingDefault;
    private CompareToSelfPage globalComparisonView;
    /**
     * Created only in developer mode or when the related preference is on, so every use is guarded
     * against null.
     */
    private JButton handAnalysisButton;


    /**
     * Last account status received from the event bus; the bus thread writes it and
     * getSearchesLeft reads it, both inside sharkScopeLock.
     */
    private volatile SharkScopeAccount sharkScopeStatus;
    private Object sharkScopeLock = new Object();


    /**
     * Loads the saved custom charts, builds the whole window through initialize, then subscribes
     * to application events. Each handler defers its work to the Swing event thread with
     * invokeLater, because a Guava event bus delivers on the thread that posted and the handlers
     * touch Swing components.
     */
    public MainWindow() {
        this.customCharts = Preferences.getInstance().getCustomCharts();

        initialize();
        AppEventBus.getInstance().register(new Object() {
            // Reset and refresh events both end in refreshSelectedScreen, which re-resolves the
            // filter and pushes it to the visible screen.
            @Subscribe
            public void onReload(ResetEvent reloadEvent) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        refreshSelectedScreen();
                    }
                });
            }

            @Subscribe
            public void onRefresh(RefreshEvent refreshEvent) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        refreshSelectedScreen();
                    }
                });
            }

            @Subscribe
            public void onUserMessage(final UserMessageEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Only WARNING and INFORMATION kinds open a dialog; any other kind is
                        // ignored.
                        switch (event.getKind()) {
                            case WARNING:
                                MessageDialogs.showWarning(getFrame(), event.getCaption(), event.getMessage(), event.getDetail());
                                break;
                            case INFORMATION:
                                MessageDialogs.showInformation(getFrame(), event.getCaption(), event.getMessage(), event.getDetail());
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Subscribe
            public void onSignInChanged(SignInState.Changed signInEvent) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // A sign-in change only rebuilds the rail's state, not the screens; with
                        // the classic sidebar it does nothing.
                        refreshNavigationRailState();
                    }
                });
            }

            @Subscribe
            public void onDialogRequest(final LicenceLimitEvent dialogEvent) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        new StakesLimitDialog(dialogEvent).show(getFrame());
                    }
                });
            }

            @Subscribe
            public void onResultDialogRequest(final SettingsLoadedEvent resultEvent) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        new LanguageSamplingConsentDialog(resultEvent).showDialog(getFrame());
                    }
                });
            }

            @Subscribe
            public void onDiagnosticsChanged(DiagnosticsChangedEvent diagnosticsEvent) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first diagnostic in the list becomes the visible problem, and
                        // an empty list clears it.
                        List<Diagnostic> list = Services.getInstance().getDiagnostics().getAll();
                        setProblemInfo(problemFromDiagnostics(list));
                    }
                });
            }

            @Subscribe
            public void onNavigationRefresh(NavigationRefreshEvent navEvent) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Asks the sidebar controller to re-lay itself out; the screens are not
                        // refreshed here.
                        getSourceListController().refreshLayout();
                    }
                });
            }
        });

        // Removing before adding keeps this window from being registered twice if it was already a
        // listener.
        AppSettings.getInstance().removeListener(this);
        AppSettings.getInstance().addListener(this);
        // Registered as a separate subscriber whose handler records the account without a hop to
        // the event thread, since it only assigns a field.
        registerSharkScopeListener();
    }



    /**
     * Subscribes an object whose handler stores each account event as the current status under
     * sharkScopeLock, the same lock getSearchesLeft takes when reading it.
     */
    private void registerSharkScopeListener() {
        Object sharkScopeListener = new Object() {
            @Subscribe
            public void onSharkScopeAccount(SharkScopeAccount account) {
                synchronized (sharkScopeLock) {
                    sharkScopeStatus = account;
                }
            }
        };
        AppEventBus.getInstance().register(sharkScopeListener);
    }



    /**
     * Turns the diagnostics list into the problem shown in the title: an empty list gives EMPTY,
     * otherwise the first entry's message paired with the problem title, so with two diagnostics
     * only the first one is shown.
     */
    private static NamedAction problemFromDiagnostics(List<Diagnostic> list) {
        if (list.isEmpty()) {
            return NamedAction.EMPTY;
        } else {
            return new NamedAction(list.get(0).getMessage(), TitleController.PROBLEM_TITLE);
        }
    }

    public SplitLayoutBuilder getSourceListController() {
        return sourceListController;
    }


    /**
     * Appends a stakes suffix to the current frame title on the event thread. It reads the title
     * at that moment, so calling it twice appends the suffix twice. Small stakes wins if both
     * constants are set, and with neither set an empty string is appended.
     */
    public void appendStakesToTitle() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String smallStakes = "";
                if (AppConstants.SMALL_STAKES) {
                    smallStakes = " Small Stakes ($30 Buy-in / $1.00 BB)";
                } else if (AppConstants.MICRO_STAKES) {
                    smallStakes = " Micro Stakes ($10 Buy-in / $0.10 BB)";
                }
                frame.setTitle(frame.getTitle() + smallStakes);
            }
        });
    }

    /**
     * Creates the top-level frame with the look and feel installed and, in night view, the night
     * caption colours put into UIManager first so the new frame picks them up. The glass pane must
     * already exist, which initialize ensures. The title is APP_TITLE plus the version, plus a
     * suffix with the build number for dev, nightly and unknown builds; any other build type adds
     * nothing more.
     */
    private JFrame createFrame() {
        ComponentFactory.installLookAndFeel();
        if (nightViewMode) {
            UIManager.put("activeCaption", new ColorUIResource(AppConstants.NIGHT_CAPTION_BACKGROUND));
            UIManager.put("activeCaptionText", new ColorUIResource(AppConstants.NIGHT_CAPTION_TEXT));
        }

        final JFrame frame = new JFrame(AppConstants.APP_TITLE);
        if (SystemUtils.IS_OS_MAC) {
            // A Mac-only client property on the root pane; other systems skip it.
            frame.getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
        }
        frame.setGlassPane(glassPane);

        BuildType buildType = readBuildType();
        frame.setTitle(frame.getTitle() + " " + AppConstants.APP_VERSION);
        switch (buildType) {
            case DEV:
                frame.setTitle(frame.getTitle() + " DERBY dev build " + AppConstants.BUILD_NUMBER);
                break;
            case NIGHTLY:
                frame.setTitle(frame.getTitle() + " DERBY nightly build " + AppConstants.BUILD_NUMBER);
                break;
            case UNKNOWN:
                frame.setTitle(frame.getTitle() + " DERBY unknown build " + AppConstants.BUILD_NUMBER);
                break;
            default:
                break;
        }

        return frame;
    }

    /**
     * Reads the first line of the bundled build-type resource and maps it to a BuildType. The line
     * is upper-cased with the English locale so letters convert the same under any default locale;
     * for example "nightly" gives NIGHTLY. A missing resource, an empty file (readLine returns
     * null) or an unknown name throws, is logged, and yields UNKNOWN.
     */
    private BuildType readBuildType() {
        BuildType buildType = null;

        try {
            BufferedReader br = Resources.asCharSource(Resources.getResource("config/build-type.txt"), Charsets.UTF_8).openBufferedStream();
            buildType = BuildType.valueOf(br.readLine().toUpperCase(Locale.ENGLISH));
            br.close();
        } catch (Exception e) {
            Log.error("Cannot get build type: " + e.getMessage());
        }

        if (buildType == null) buildType = BuildType.UNKNOWN;
        Log.info("Build type: " + buildType);
        return buildType;
    }

    public JFrame getFrame() {
        return frame;
    }

    /**
     * Builds the card panel around panelCardLayout with the current theme applied. On Windows 7 it
     * has no border; elsewhere it has a one-pixel grey line across the top only.
     */
    private JPanel createCardPanel() {
        final JPanel panel = new JPanel(panelCardLayout);
        panel.setOpaque(true);
        AppSettings.getInstance().applyTheme(panel);
        final Border b;
        if (SystemUtils.IS_OS_WINDOWS_7) {
            b = BorderFactory.createEmptyBorder();
        } else {

            b = BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0.65f, 0.65f, 0.65f));
        }
        panel.setBorder(b);
        return panel;
    }

    public JPanel getCardPanel() {
        return cardPanel;
    }

    public CardLayout getPanelCardLayout() {
        return panelCardLayout;
    }

    /**
     * The layout of the card panel, under the name the launcher and older callers use.
     */
    public CardLayout getCardLayout() {
        return panelCardLayout;
    }

    /**
     * The status bar below the card panel; the launcher builds its component into the frame.
     */
    public StatusBar getStatusBar() {
        return statusBar;
    }

    private SourceListGroup createTournamentsGroup() {
        return new SourceListGroup(Translations.get("filter.tabletype.tournaments"));
    }

    private SourceListGroup createRingGamesGroup() {
        return new SourceListGroup(Translations.get("filter.tabletype.ringgames"));
    }

    private SourceListGroup createStatisticsGroup() {
        return new SourceListGroup(Translations.get("sourcelist.statistics"));
    }


    /**
     * Builds the sidebar. Groups and screens are created in display order through addGroup and
     * addScreenNode, which also fill screensByKey and contentPanel; then the selection listener
     * and popup menus are wired. Groups appear in this order: the optional sync group, Overview,
     * tournaments, ring games, leak detectors. Within a group, items appear in call order, and any
     * screen that addScreenNode declines is simply absent.
     */
    private SourceListView buildSourceList() {
        final SourceListView controller = new SourceListView(sourceListModel);
        JComponent listComponent = controller.getComponent();
        listComponent.setOpaque(true);
        listComponent.setMinimumSize(new Dimension(200, 200));
        AppSettings.getInstance().applyTheme(listComponent);

        // Both sync screens are collected in sharkScopeScreens as they are made; when the welcome
        // feature is on, the group gets a different caption and the welcome screen is listed
        // before the sync screen.
        if (FeatureAccess.isEnabled(Feature.SHARKSCOPE_SYNC)) {
            // Cleared so that a repeated build does not keep entries from an earlier one.
            sharkScopeScreens.clear();
            PageComponent sharkScopeWelcomeScreen = null;
            if (FeatureAccess.isEnabled(Feature.SHARKSCOPE_WELCOME)) {
                sharkScopeGroup = new SourceListGroup("SharkScope Desktop");
                sharkScopeWelcomeScreen = createSharkScopeWelcomeScreen();
                sharkScopeScreens.add(sharkScopeWelcomeScreen);
            } else {

                sharkScopeGroup = new SourceListGroup("SharkScope Connect");
            }
            addGroup(sharkScopeGroup);
            PageComponent sharkScopeSyncScreen = createSharkScopeSyncScreen();
            sharkScopeScreens.add(sharkScopeSyncScreen);
            if (sharkScopeWelcomeScreen != null) {
                addScreenNode(sharkScopeGroup, sharkScopeWelcomeScreen, Images.loadIcon("sidebar_sharkscope.png"));
            }
            addScreenNode(sharkScopeGroup, sharkScopeSyncScreen, Images.loadIcon("sidebar_sharkscope_sync.png"));
        }

        overviewGroup = new SourceListGroup("Overview");
        addGroup(overviewGroup);
        addScreenNode(overviewGroup, createCombinedBankrollScreen(), chartIcon);
        addScreenNode(overviewGroup, createSessionOverviewScreen(), dashboardIcon);

        if (WebScreenFlags.isEnabled(WebScreen.SESSION_HISTORY)) {
            addScreenNode(overviewGroup, new SessionHistoryScreen(), tableIcon);
        }

        addScreenNode(overviewGroup, createPromotionsScreen(), tableIcon);

        if (WebScreenFlags.isEnabled(WebScreen.CUSTOM_STATISTICS)
                && FeatureAccess.isEnabled(Feature.CUSTOM_STATISTICS)) {
            addScreenNode(overviewGroup, new CustomFormulasPage("customStatistics"), dashboardIcon);
        }

        if (WebScreenFlags.isEnabled(WebScreen.STATISTICS_REFERENCE)) {
            addScreenNode(overviewGroup, new StatisticsReferencePage("statisticsReference"), tableIcon);
        }

        // Offered only while the signup deal has not been activated; the screen object is reused
        // rather than rebuilt if one already exists.
        if (FeatureAccess.isEnabled(Feature.DEAL_ACTIVATIONS)) {
            if (!Preferences.getBoolean(UserDefaults.SIGNUP_DEAL_ACTIVATED)) {
                if (dealActivationScreen == null) {
                    dealActivationScreen = createDealActivationsScreen();
                }
                dealActivationNode = addScreenNode(overviewGroup, dealActivationScreen, dashboardIcon);
            }

        }

        // The same local serves both table types; it is switched to RING_GAMES before the
        // ring-game group is filled.
        TableType type = TableType.TOURNAMENTS;

        addGroup(tournamentsGroup);

        addScreenNode(tournamentsGroup, createTournamentDashboard(), dashboardIcon);
        addScreenNode(tournamentsGroup, createDetailedStatisticsScreen(type), dashboardIcon);

        if (FeatureAccess.isEnabled(Feature.GLOBAL_COMPARISON)) {
            addScreenNode(tournamentsGroup, createGlobalComparisonScreen(type), tableIcon);
        }
        if (WebScreenFlags.isEnabled(WebScreen.SELF_COMPARISON)) {
            addScreenNode(tournamentsGroup, new SelfComparisonScreen(type), tableIcon);
        }


        addScreenNode(tournamentsGroup, createTournamentsByDateScreen(), tableIcon);
        addScreenNode(tournamentsGroup, createTournamentsByTypeScreen(), tableIcon);
        addScreenNode(tournamentsGroup, createRecentTournamentsScreen(), tableIcon);
        addScreenNode(tournamentsGroup, createRecentHandsScreen("tournamentRecentHandsSummary", type), tableIcon);
        addScreenNode(tournamentsGroup, createHandTypesScreen("tournamentGameHandTypesSummary", type), tableIcon);
        addScreenNode(tournamentsGroup, createHandTypesMatrixScreen(type, "tournamentGameHandTypesMatrixSummary"), tableIcon);
        addScreenNode(tournamentsGroup, createPlayersScreen("tournamentPlayerSummary", type), playerIcon);
        addScreenNode(tournamentsGroup, createPositionsScreen("tournamentPositionSummary", type), tableIcon);
        addScreenNode(tournamentsGroup, createTournamentBankrollScreen(), chartIcon);
        addScreenNode(tournamentsGroup, createAllInEquityScreen(type), chartIcon);
        addScreenNode(tournamentsGroup, createTournamentFinishesScreen(), chartIcon);


        // When the web custom-chart screen is off, each saved chart also gets its own node keyed
        // by its list index; for example, the second chart becomes "customchart.tournament.1".
        addScreenNode(tournamentsGroup, createCustomChartScreen(type), chartIcon);
        if (!WebScreenFlags.isEnabled(WebScreen.CUSTOM_CHART)) {
            for (int i = 0; i < customCharts.size(); i++) {
                CustomChart customChart = customCharts.get(i);
                addScreenNode(tournamentsGroup, new ChartTabPanel(type, customChart, "customchart.tournament." + i), customChartIcon);
            }
        }

        type = TableType.RING_GAMES;


        addGroup(ringGamesGroup);
        addScreenNode(ringGamesGroup, createRingGameDashboard(), dashboardIcon);
        addScreenNode(ringGamesGroup, createDetailedStatisticsScreen(type), dashboardIcon);
        if (FeatureAccess.isEnabled(Feature.GLOBAL_COMPARISON)) {
            addScreenNode(ringGamesGroup, createGlobalComparisonScreen(type), tableIcon);
        }
        if (WebScreenFlags.isEnabled(WebScreen.SELF_COMPARISON)) {
            addScreenNode(ringGamesGroup, new SelfComparisonScreen(type), tableIcon);
        }


        // The ring-game group has a hands-by-date screen and a stake-level screen, where the
        // tournament group has by-date, by-type and recent-tournament screens and a finishes
        // chart.
        addScreenNode(ringGamesGroup, createHandsByDateScreen(), tableIcon);


        addScreenNode(ringGamesGroup, createRecentHandsScreen("ringGameRecentHandsSummary", type), tableIcon);
        addScreenNode(ringGamesGroup, createHandTypesScreen("ringGameHandTypesSummary", type), tableIcon);
        addScreenNode(ringGamesGroup, createHandTypesMatrixScreen(type, "ringGameHandTypesMatrixSummary"), tableIcon);
        addScreenNode(ringGamesGroup, createPlayersScreen("ringGamePlayerSummary", type), playerIcon);
        addScreenNode(ringGamesGroup, createStakeLevelsScreen("ringGameStakeLevelSummary"), tableIcon);
        addScreenNode(ringGamesGroup, createPositionsScreen("ringGamePositionSummary", type), tableIcon);
        addScreenNode(ringGamesGroup, createRingGameBankrollScreen(), chartIcon);
        addScreenNode(ringGamesGroup, createAllInEquityScreen(type), chartIcon);
        addScreenNode(ringGamesGroup, createCustomChartScreen(type), chartIcon);
        if (!WebScreenFlags.isEnabled(WebScreen.CUSTOM_CHART)) {
            for (int i = 0; i < customCharts.size(); i++) {
                CustomChart customChart = customCharts.get(i);
                addScreenNode(ringGamesGroup, new ChartTabPanel(type, customChart, "customchart.cashgame." + i), customChartIcon);
            }
        }

        SourceListGroup group = new SourceListGroup(Translations.get("sourcelist.leakdetectors"));
        addGroup(group);
        if (WebScreenFlags.isEnabled(WebScreen.INSIGHTS)) {
            addScreenNode(group, new InsightsPage(), leakDetectorIcon);
        }
        addScreenNode(group, createPreflopAggressionDetector(), leakDetectorIcon);
        addScreenNode(group, createPositionalAwarenessDetector(), leakDetectorIcon);
        addScreenNode(group, createBlindStealingDetector(), leakDetectorIcon);
        addScreenNode(group, createPocketPairsDetector(), leakDetectorIcon);
        addScreenNode(group, createSuitedConnectorsDetector(), leakDetectorIcon);

        if (AppConstants.DEVELOPER_MODE) {
            controller.addGroup(tournamentsGroup);
            controller.addGroup(ringGamesGroup);
            controller.addGroup(group);
        }

        // On selection the listener looks up the screen and enables Refresh only for refreshable
        // tab panels. It then activates the screen, shows its card and persists its key unless the
        // policy forbids it. Next it sets the Filter action and sidebar visibility and picks the
        // filter bar by the item's group. Last, it refreshes the screen and the rail. A null item
        // is ignored.
        controller.setSelectionListener(item -> {
            if (item == null) return;
            PageComponent screen = screensByKey.get(item.getKey());

            ActionLookup.setEnabled(RefreshAction.class, screen instanceof AbstractTabPanel && ((AbstractTabPanel) screen).isRefreshable());
            screen.onActivated();
            // Hosted web screens all share one card; the host switches between them.
            if (ScreenHost.isHosted(screen.getKey())) {
                contentLayout.show(contentPanel, "pcp.web.screenHost");
                ScreenHost.show(screen.getKey());
            } else {

                contentLayout.show(contentPanel, screen.getKey());
            }
            // CurrentScreenPolicy receives selectingDefault, so the automatic first-screen choice
            // made by selectFirstScreen can be kept out of the saved preference.
            if (CurrentScreenPolicy.shouldPersist(item.getKey(), selectingDefault)) {
                Preferences.setString(UserDefaults.CURRENT_SCREEN, item.getKey());
            }
            ActionLookup.setEnabled(FilterAction.class, screen.isFilterable());
            updateSidebarVisibility(screen);
            // Ring-game items get the ring-game bar and tournament items the tournament bar;
            // everything else, such as overview, leak detector and sync items, gets the default
            // bar.
            if (ringGamesGroup.containsItem(item)) {
                sourceListController.showRingGameBar();
            } else if (tournamentsGroup.containsItem(item)) {
                sourceListController.showTournamentBar();
            } else {
                sourceListController.showDefaultBar();
            }

            refreshSelectedScreen();
            refreshNavigationRail();
        });

        // Only items have context menus, each supplied by its own screen; the empty area and group
        // headers return null.
        controller.setPopupProvider(new SourceListPopupProvider() {
            @Override
            public JPopupMenu getDefaultMenu() {
                return null;
            }

            @Override
            public JPopupMenu getItemMenu(SourceListItem item) {
                if (item == null) {
                    return null;
                }
                return screensByKey.get(item.getKey()).getPopupMenu(item);
            }

            @Override
            public JPopupMenu getGroupMenu(SourceListGroup group) {
                return null;
            }
        });

        return controller;
    }

    public List<CustomChart> getCustomCharts() {
        return customCharts;
    }

    public SourceListView getSourceList() {
        return sourceListView;
    }

    /**
     * Builds everything in a required order: look and feel, then the glass pane that createFrame
     * installs, the frame, upsell state, filter defaults, and the sidebar controller that owns the
     * filter source. contentPanel and contentLayout must exist before buildSourceList, because
     * addScreenNode adds each screen's content as a card. The title, loading and registration
     * views must exist before createMainSplitPane, which may detach them for the rail.
     */
    private void initialize() {
        ComponentFactory.installLookAndFeel();
        glassPane = new GlassPane();


        frame = createFrame();
        upsellState = new UpsellState();
        filterState.loadDefaults();
        // The controller is told whether the account-related parts are on, that is, developer mode
        // or the enabling preference.
        sourceListController = new SplitLayoutBuilder(AppConstants.DEVELOPER_MODE
                || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED), filterState);
        AppSettings.getInstance().applyTheme(sourceListController.getComponent());
        // A single-space label keeps its height when there is no status; refreshSelectedScreen
        // resets it to the same value.
        statusLabel = new JLabel(" ");
        sourceListController.getFooter().add(statusLabel);


        if (AppConstants.DEVELOPER_MODE || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
            handAnalysisButton = new JButton(Translations.get("action.ai.handanalysis.text"));
            handAnalysisButton.setEnabled(false);
            sourceListController.getFooter().add(handAnalysisButton);

            // Checks run in this order: more than 100 selected rows warns and stops; then, when
            // the remaining search count is known, a cost check runs. After that, no rows does
            // nothing, one row is analysed at once, and several rows ask for confirmation first.
            handAnalysisButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    if (getSelectedScreen() instanceof RecentHandsPanel) {
                        RecentHandsPanel screen = (RecentHandsPanel) getSelectedScreen();
                        int[] rows = screen.getHandsTable().getSelectedRows();

                        if (rows != null && rows.length > 100) {
                            MessageDialogs.showWarning(frame,
                                    Translations.get("summary.recenthands.ai.analysis.limit"), "",
                                    Translations.get("button.close"));
                            return;
                        }


                        // Null means no account status has arrived yet, which skips the cost
                        // check. Example: 20 rows cost 100 searches; with 105 left the reserve
                        // leaves 95, 100 exceeds that and a warning shows, while with 110 left the
                        // analysis goes ahead.
                        Integer searchesLeft = Launcher.getInstance().getMainFrameController().getSearchesLeft();

                        // Each analysed hand costs five searches; keep a reserve of ten.
                        if (searchesLeft != null && rows.length * 5 > searchesLeft - 10) {
                            MessageDialogs.showWarning(frame,
                                    Translations.get("summary.recenthands.ai.analysis.limit.remaining",
                                            searchesLeft), "",
                                    Translations.get("button.close"));
                            return;

                        }
                        if (rows == null || rows.length == 0) return;
                        // A single hand is analysed without a confirmation dialog.
                        if (rows.length == 1) {
                            screen.getHandsTable().analyzeOne();
                            return;
                        }
                        // The confirmation runs on a later event-thread turn, after this click
                        // handler returns; Cancel only logs.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (!MessageDialogs.confirm(frame,
                                        Translations.get(
                                                "summary.recenthands.ai.analysis.confirm.message",
                                                rows.length),
                                        Translations.get(
                                                "summary.recenthands.ai.analysis.confirm.submessage"),
                                        Translations.get("button.yes"),
                                        Translations.get("button.cancel"))) {
                                    Log.info("Cancelled AI Analysis retrievals.");
                                    return;
                                }

                                screen.getHandsTable().analyzeAll();
                            }
                        });
                    }
                }
            });
        }

        // With auto-refresh on, every filter change refreshes the screen; with it off, only
        // changes that mark themselves as needing a refresh do.
        filterState.addListener(new Consumer<FilterChangedEvent>() {
            @Override
            public void accept(FilterChangedEvent event) {
                if (Preferences.getBoolean(UserDefaults.AUTO_REFRESH)
                        || event.isRefreshRequired()) {
                    refreshSelectedScreen();
                }
            }
        });
        filterState.addListener(new Consumer<FilterChangedEvent>() {
            @Override
            public void accept(FilterChangedEvent event) {

                filterState.notifyChanged();
            }
        });


        // The title view is created before the builder takes it, and detachRailComponents may
        // later remove it from the content area.
        titleController = new TitleController();

        contentLayout = new CardLayout();
        contentPanel = new JPanel(contentLayout);
        sourceListView = buildSourceList();
        handLoadingPanel = new HandLoadingPanel();

        // Starts hidden; when the rail is in use, buildState reads its visibility through isShown
        // instead of laying it out.
        registrationPanel = new TrialBanner();
        registrationPanel.setShown(false);
        AppSettings.getInstance().applyTheme(registrationPanel.getView());
        // The content area stacks title, loading toolbar, sidebar, cards and registration banner;
        // createMainSplitPane decides what sits to its left.
        splitPane = createMainSplitPane(ComponentBuilder.create()
                .withTitle(titleController)
                .withToolbar(handLoadingPanel.getComponent())
                .withSourceList(sourceListController.getComponent())
                .withContent(contentPanel)
                .withRegistration(registrationPanel.getView())
                .build());

        // Hosted web screens share this single card; the selection listener shows it by name and
        // then tells ScreenHost which screen to display. A null host means no such card is added.
        JComponent hostedScreenHost = ScreenHost.getComponent();
        if (hostedScreenHost != null) contentPanel.add(hostedScreenHost, "pcp.web.screenHost");
    }



    /**
     * With the v9 and shell flags on and a rail component available, returns a fixed split with
     * the rail at NAVIGATION_RAIL_WIDTH on the left, no divider and dragging disabled. Before
     * that, title, loading and registration display move into the rail and the rail-only overview
     * screens are added, last in the Overview group since buildSourceList already ran. If the rail
     * has no component, web views in the content area are released and the classic split with a
     * 200-pixel divider is returned.
     */
    private JSplitPane createMainSplitPane(JComponent contentArea) {
        if (WebScreenFlags.isV9Enabled() && WebScreenFlags.isEnabled(WebScreen.SHELL)) {
            NavigationRail rail = new NavigationRail(new NavigationRailHost());
            JComponent railComponent = rail.getComponent();
            if (railComponent != null) {
                navigationRail = rail;
                detachRailComponents(contentArea);
                NightViewAction.install();
                if (WebScreenFlags.isEnabled(WebScreen.HOME)) {
                    addScreenNode(overviewGroup, new HomeScreen(new NavigationRailHost()), dashboardIcon);
                }
                if (WebScreenFlags.isEnabled(WebScreen.TODAYS_SCHEDULE)) {
                    addScreenNode(overviewGroup, new SchedulePage(), tableIcon);
                }

                // News needs both its flag and a feed instance; the page then refreshes the rail
                // when news changes and on its own schedule.
                if (WebScreenFlags.isEnabled(WebScreen.NEWS)
                        && com.ixmemex.evlador.news.NewsFeed.getInstance() != null) {
                    addScreenNode(overviewGroup, new NewsPage(), tableIcon);
                    NewsPage.setChangeListener(rail::refresh);
                    NewsPage.scheduleRefresh(rail::refresh);
                }

                railComponent.setMinimumSize(new Dimension(NAVIGATION_RAIL_WIDTH, 200));
                railComponent.setPreferredSize(new Dimension(NAVIGATION_RAIL_WIDTH, 200));
                JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, railComponent, contentArea);
                split.setBorder(BorderFactory.createEmptyBorder());
                split.setDividerSize(0);
                split.setDividerLocation(NAVIGATION_RAIL_WIDTH);
                split.setEnabled(false);
                return split;
            }
            Log.info("The navigation rail is unavailable; showing the classic sidebar instead.");

            WebScreenHost.releaseWebViews(contentArea);
        }
        JSplitPane split = SplitPaneFactory.create(sourceListView, contentArea);
        split.setDividerLocation(200);
        split.setBackground(Color.BLACK);
        return split;
    }

    /**
     * Both rail helpers do nothing when the classic sidebar is in use, since navigationRail stays
     * null then.
     */
    private void refreshNavigationRail() {
        if (navigationRail != null) navigationRail.refresh();
    }

    private void refreshNavigationRailState() {
        if (navigationRail != null) navigationRail.refreshState();
    }

    /**
     * Removes the three views the rail shows itself from the content area, and makes changes to
     * registration or upsell state rebuild the rail's state so the rail keeps showing them.
     */
    private void detachRailComponents(JComponent contentArea) {
        contentArea.remove(titleController);
        contentArea.remove(handLoadingPanel.getComponent());
        contentArea.remove(registrationPanel.getView());
        registrationPanel.setOnChange(new Runnable() {
            @Override
            public void run() {
                refreshNavigationRailState();
            }
        });
        upsellState.addChangeListener(new Runnable() {
            @Override
            public void run() {
                refreshNavigationRailState();
            }
        });
    }




    /**
     * Gives the rail read access to the window's screens and state, and routes its clicks back to
     * selectScreen, refreshSelectedScreen and the registered actions.
     */
    private final class NavigationRailHost implements NavigationRail.Host {

        /**
         * A key counts as locked when addScreenNode stored a LockedPage for it; unknown keys are
         * not locked.
         */
        @Override
        public boolean isLocked(String key) {
            return screensByKey.get(key) instanceof LockedPage;
        }

        /**
         * The callback passed with the lookup refreshes the rail on the event thread whenever
         * AdSpaceCampaigns runs it.
         */
        @Override
        public Campaign getCampaign() {
            return AdSpaceCampaigns.findAdSpace(new Runnable() {
                @Override
                public void run() {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            refreshNavigationRail();
                        }
                    });
                }
            });
        }

        /**
         * Keys come out group by group in model order, which matches the sidebar order.
         */
        @Override
        public Collection<String> getScreenKeys() {
            List<String> keys = new ArrayList<String>();
            for (SourceListGroup group : sourceListModel.getGroups()) {
                for (SourceListItem item : group.getItems()) keys.add(item.getKey());
            }
            return keys;
        }

        /**
         * Falls back to the key itself when no screen is registered for it.
         */
        @Override
        public String getScreenTitle(String key) {
            PageComponent screen = screensByKey.get(key);
            return screen == null ? key : screen.getTitle();
        }

        @Override
        public String getSelectedKey() {
            SourceListItem selected = sourceListView == null ? null : sourceListView.getSelectedItem();
            return selected == null ? null : selected.getKey();
        }

        @Override
        public void selectScreen(String key) {
            MainWindow.this.selectScreen(key);
        }

        @Override
        public void refreshSelected() {
            refreshSelectedScreen();
        }

        /**
         * Dispatches rail action ids, each to one action, panel or page; unknown ids are logged
         * and otherwise ignored.
         */
        @Override
        public void performAction(String id) {
            ActionEvent event = new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, id);
            switch (id) {
                // Sets the selected value to the opposite of the stored preference before firing,
                // so the action toggles night view; the rail is then refreshed to match.
                case "nightView":
                    NightViewAction nightViews = ActionLookup.get(NightViewAction.class);
                    nightViews.putValue("actionConstants.selected",
                            !Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE));
                    nightViews.actionPerformed(event);
                    refreshNavigationRail();
                    break;
                case "preferences":
                    ActionLookup.get(ConnectActions.class).actionPerformed(event);
                    break;
                case "reportIssue":
                    ActionLookup.get(ReportIssueAction.class).actionPerformed(event);
                    break;
                // Runs the current problem's fix action if it has one, and does nothing otherwise.
                case "howToFix":
                    Action fix = problemInfo.getAction();
                    if (fix != null) fix.actionPerformed(event);
                    break;
                case "register":
                    registrationPanel.showRegisterForm();
                    break;
                case "buy":
                    registrationPanel.openPurchasePage();
                    break;
                case "upgrade":
                    Browser.open(AppConstants.getUpgradeUrl());
                    break;
                case "sharkScopeSettings":
                    ConnectActions.showSharkScopeSettings();
                    break;
                case "userGuide":
                    ActionLookup.get(UserGuideAction.class).actionPerformed(event);
                    break;
                case "diagnostics":
                    DiagnosticsAction.show();
                    break;
                case "logViewer":
                    ActionLookup.get(LogViewerAction.class).actionPerformed(event);
                    break;
                case "hudGuide":
                    ActionLookup.get(HudGuideAction.class).actionPerformed(event);
                    break;
                default:
                    Log.info("The navigation rail asked for an action nobody knows: " + id);
            }
        }

        /**
         * Builds the rail's snapshot from fields this class keeps. A blank or troubleshooter
         * problem gives no how-to-fix entry, and a blank handLoadingSource gives no loading
         * section. The registration section appears only while the banner is shown, and the upsell
         * banner only while upsellState is visible.
         */
        @Override
        public NavigationRail.State buildState() {
            String problemId = problemInfo.getName();
            NavigationRail.HowToFix howToFix = problemId == null || problemId.isBlank()
                    || "TROUBLESHOOTER".equals(problemId)
                    ? null
                    : new NavigationRail.HowToFix(problemId, Translations.get("problems.howtofix"));
            NavigationRail.HandLoading handLoading = handLoadingSource.isBlank() ? null
                    : new NavigationRail.HandLoading(Translations.get("handloadingmonitor.loadinghands"),
                            handLoadingSource, handLoadingCurrent, handLoadingTotal);
            NavigationRail.Registration registration = registrationPanel.isShown()
                    ? new NavigationRail.Registration(registrationPanel.getMessage(),
                            Translations.get("registration.boughtalicense"),
                            Translations.get("registration.register"),
                            Translations.get("registration.buynow"))
                    : null;
            NavigationRail.SharkScopeBanner sharkScope = null;
            if (upsellState.isVisible()) {
                String bannerText = null;
                java.awt.Color bannerForeground = null;
                java.awt.Color bannerBackground = null;
                boolean debug = AppConstants.DEVELOPER_MODE;
                // The account is fetched only in developer mode or when the enabling preference is
                // on, and the subscription only when there is an account; otherwise both stay
                // null.
                SharkScopeAccount account = (debug || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED))
                        ? AppContext.getInstance().getSharkScopeAccount()
                        : null;
                SharkScopeSubscription subscription = account == null ? null
                        : AppContext.getInstance().getSubscription();
                // Developer mode calls the factory without a time; otherwise DateTime.now() is
                // passed in.
                SharkScopeBannerState banner = debug
                        ? SharkScopeBannerFactory.createBanner(account, subscription)
                        : SharkScopeBannerFactory.createBanner(account, subscription, DateTime.now());
                if (banner != null) {
                    bannerText = banner.getText();
                    bannerForeground = banner.getForeground();
                    bannerBackground = banner.getBackground();
                }
                // There is no upgrade label without an account outside developer mode; otherwise a
                // subscribed account gets the purchase text and every other case gets the upgrade
                // text.
                String upgradeLabel = (account == null && !debug) ? null
                        : Translations.get(account != null && account.isSubscribed()
                                ? "bottombar.sharkscope.purchasesubscription"
                                : "bottombar.sharkscope.upgradesubscription");
                sharkScope = new NavigationRail.SharkScopeBanner(upsellState.getLabel(),
                        bannerText, upgradeLabel, bannerForeground, bannerBackground);
            }
            return new NavigationRail.State(howToFix, handLoading, registration, sharkScope);
        }
    }

    public JSplitPane getSplitPane() {
        return splitPane;
    }

    /**
     * Does nothing without a sidebar view or a selection; otherwise passes the selected key to
     * activateScreen.
     */
    public void reloadSelectedScreen() {
        SourceListView sourceList = getSourceList();
        if (sourceList == null) return;
        SourceListItem selectedNode = sourceList.getSelectedItem();
        if (selectedNode == null) return;
        activateScreen(selectedNode.getKey());
    }

    /**
     * Gives the title the value as passed but stores null as EMPTY, so buildState and
     * performAction can read problemInfo without a null check; then updates the rail.
     */
    public void setProblemInfo(NamedAction problemInfo) {

        titleController.setProblem(problemInfo);
        this.problemInfo = problemInfo == null ? NamedAction.EMPTY : problemInfo;
        refreshNavigationRailState();
    }

    /**
     * Refreshes the selected page, under the name older callers use.
     */
    public void refreshView() {
        refreshSelectedScreen();
    }

    /**
     * If nothing is selected, selects the first screen first; that selection fires the listener,
     * which itself refreshes, and this call then continues with the newly selected screen. It
     * clears the status text, updates the Filter action and shows the analysis button only on the
     * Swing recent-hands panel. It then resolves a fresh FilterSet from the sidebar and hands it
     * to the screen.
     */
    public void refreshSelectedScreen() {
        if (getSelectedScreen() == null) selectFirstScreen();
        PageComponent screen = getSelectedScreen();
        setStatusText(" ");
        ActionLookup.setEnabled(FilterAction.class, screen != null && screen.isFilterable());
        ScreenHostState.reset();
        if (screen != null) {
            if (handAnalysisButton != null) {
                handAnalysisButton.setVisible(screen instanceof RecentHandsPanel);
            }

            // A new FilterSet is resolved on each refresh from the controller's filter source, so
            // the screen sees the sidebar's current selections.
            FilterSet filter = FilterResolver.resolve(sourceListController.getFilterSource());
            logFilterChange(filter);
            screen.onFilterChanged(filter);
        }
    }

    /**
     * The filter sidebar shows only for screens that want the filter bar, and is hidden for a web
     * host whose own filter is active.
     */
    private void updateSidebarVisibility(PageComponent screen) {
        boolean hidden = screen instanceof WebScreenHost && ((WebScreenHost) screen).isFilterActive();
        sourceListController.getComponent().setVisible(screen.showsFilterBar() && !hidden);
    }

    /**
     * Logs the filter only when its text differs from the last one; Locale.ROOT keeps the text
     * independent of the user's locale, and blank text logs as None.
     */
    private void logFilterChange(FilterSet filter) {
        final String filterText = filter.describe(Locale.ROOT);
        if (filterText.equals(lastFilterText)) return;

        Log.info("filter: " + (StringUtils.isBlank(filterText) ? "None" : filterText));
        lastFilterText = filterText;
    }

    public UpsellState getUpsellState() {
        return upsellState;
    }

    private final ModalLockManager modalLockManager = new ModalLockManager();

    /**
     * Takes a lock from the manager, shows the glass pane if it is hidden, and announces the lock;
     * callers hand the returned lock back to endGlassPaneLock.
     */
    public ModalLockManager.Lock beginGlassPaneLock() {
        final ModalLockManager.Lock lock = modalLockManager.acquire();
        if (!glassPane.isVisible()) glassPane.setVisible(true);
        AppEventBus.getInstance().post(new ModalLockAcquiredEvent());
        return lock;
    }

    /**
     * Hides the pane and announces the release only when the manager reports the release as
     * successful; the hide runs on a later event-thread turn.
     */
    public void endGlassPaneLock(ModalLockManager.Lock lock) {
        if (modalLockManager.release(lock)) {
            if (glassPane.isVisible()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        glassPane.setVisible(false);
                    }
                });
            }
            AppEventBus.getInstance().post(new ModalLockReleasedEvent());
        }
    }

    public void addGlassPaneListener(ActionListener listener) {
        glassPane.addActionListener(listener);
    }

    public void removeGlassPaneListener(ActionListener listener) {
        glassPane.removeActionListener(listener);
    }

    /**
     * Adds the chart to the shared list and gives it one node per table type. Its keys end in a
     * random int rather than its index, for example "customchart.tournament.-15", and
     * addScreenNode throws if such a key is already in use.
     */
    public void addCustomChart(CustomChart customChart) {
        customCharts.add(customChart);

        int i = new Random().nextInt();
        addScreenNode(tournamentsGroup, new ChartTabPanel(TableType.TOURNAMENTS, customChart, "customchart.tournament." + i), customChartIcon);
        addScreenNode(ringGamesGroup, new ChartTabPanel(TableType.RING_GAMES, customChart, "customchart.cashgame." + i), customChartIcon);
    }

    public SourceListGroup getTournamentsGroup() {
        return tournamentsGroup;
    }

    public SourceListGroup getRingGamesGroup() {
        return ringGamesGroup;
    }

    private void addGroup(SourceListGroup group) {
        sourceListModel.addGroup(group);
    }

    /**
     * Each create method below returns the web page when that screen's flag is on and the Swing
     * panel otherwise; the key given to the web page is the key the screen is filed under.
     */
    private PageComponent createHandTypesMatrixScreen(TableType type, String screenId) {
        String screenName = Translations.get("sourcelist.summaries.handtypematrix");
        if (WebScreenFlags.isEnabled(WebScreen.HAND_TYPES_MATRIX)) {
            return new HandGrid(this, type, screenId, screenName);
        }
        return new ColorMatrixPanel<>(type, screenId, screenName);
    }

    private PageComponent createRecentHandsScreen(String screenId, TableType type) {
        if (WebScreenFlags.isEnabled(WebScreen.RECENT_HANDS)) {
            return new RecentHandsPage(this, screenId, type);
        }
        return new RecentHandsPanel(this, screenId, type);
    }

    private PageComponent createTournamentDashboard() {
        if (WebScreenFlags.isEnabled(WebScreen.TOURNAMENT_DASHBOARD)) {
            return new TournamentDashboard("tournamentDashboard", Translations.get("sourcelist.dashboard.basicstatistics"));
        }
        return new TournamentDashboardView();
    }

    private PageComponent createRingGameDashboard() {
        if (WebScreenFlags.isEnabled(WebScreen.RING_GAME_DASHBOARD)) {
            return new RingGameDetectorsPage("ringGameDashboard", Translations.get("sourcelist.dashboard.basicstatistics"));
        }
        return new RingGameDashboard();
    }

    private PageComponent createBlindStealingDetector() {
        if (WebScreenFlags.isEnabled(WebScreen.BLIND_STEALING_LEAK_DETECTOR)) {
            return new BlindStealLeakPage("blindStealingLeakDetector", Translations.get("leakdetectors.blindstealing"));
        }
        return new BlindStealingLeakDetector(true, null, null, null);
    }

    private PageComponent createPocketPairsDetector() {
        if (WebScreenFlags.isEnabled(WebScreen.POCKET_PAIRS_LEAK_DETECTOR)) {
            return new PocketPairsLeakPage("pocketPairsLeakDetector", Translations.get("leakdetectors.pocketpairs"));
        }
        return new PocketPairsLeakDetector(true, null, null, null);
    }

    private PageComponent createSuitedConnectorsDetector() {
        if (WebScreenFlags.isEnabled(WebScreen.SUITED_CONNECTORS_LEAK_DETECTOR)) {
            return new SuitedConnectorsTable("suitedConnectorsLeakDetector", Translations.get("leakdetectors.suitedconnectors"));
        }
        return new SuitedConnectorsLeakDetector(true, null, null, null);
    }

    private PageComponent createPositionalAwarenessDetector() {
        if (WebScreenFlags.isEnabled(WebScreen.POSITIONAL_AWARENESS_LEAK_DETECTOR)) {
            return new PositionalAwarenessPage("positionalAwarenessLeakDetector", Translations.get("leakdetectors.positionalawareness"));
        }
        return new PositionalAwarenessLeakDetector(true, null, null, null);
    }

    private PageComponent createPreflopAggressionDetector() {
        if (WebScreenFlags.isEnabled(WebScreen.PREFLOP_AGGRESSION_LEAK_DETECTOR)) {
            return new PreflopAggressionPage("preflopAggressionLeakDetector", Translations.get("leakdetectors.preflopaggression"));
        }
        return new PreflopAggressionLeakDetector(true, null, null, null);
    }

    private PageComponent createRingGameBankrollScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.RING_GAME_BANKROLL)) {
            return new RingGameBankrollScreen("ringGameBankroll", Translations.get("sourcelist.charts.bankroll"));
        }
        return new RingGameBankrollChart();
    }

    /**
     * The web page's key joins a fixed prefix and the enum name, for example
     * "customChart.TOURNAMENTS".
     */
    private PageComponent createCustomChartScreen(TableType type) {
        if (WebScreenFlags.isEnabled(WebScreen.CUSTOM_CHART)) {
            return new com.ixmemex.evlador.web.CustomChartPage("customChart." + type.name(), Translations.get("sourcelist.charts.customcharts"), type);
        }
        return new CustomChartPage(type);
    }

    /**
     * The flag and the key are both picked by table type; for example, RING_GAMES checks the
     * ring-game flag and uses "ringGameAllinEquityChart".
     */
    private PageComponent createAllInEquityScreen(TableType type) {
        boolean webEnabled = WebScreenFlags.isEnabled(
                type == TableType.TOURNAMENTS ? WebScreen.TOURNAMENT_ALL_IN_EQUITY
                        : WebScreen.RING_GAME_ALL_IN_EQUITY);
        if (webEnabled) {
            String screenId = type == TableType.TOURNAMENTS ? "tournamentAllinEquityChart"
                    : "ringGameAllinEquityChart";
            return new AllInEquityChartPage(screenId, Translations.get("sourcelist.charts.allinequity"), type);
        }
        return type == TableType.TOURNAMENTS ? new TournamentAllInEquityView() : new RingGameAllInEquityChart();
    }

    private PageComponent createHandTypesScreen(String screenId, TableType type) {
        if (WebScreenFlags.isEnabled(WebScreen.HAND_TYPES)) {
            return new HandTypePage(this, screenId, type);
        }
        return new HandTypeSummary(this, screenId, type);
    }

    private PageComponent createPositionsScreen(String screenId, TableType type) {
        if (WebScreenFlags.isEnabled(WebScreen.POSITIONS)) {
            return new PositionSummaryPage(this, screenId, type);
        }
        return new PositionSummaryTab(this, screenId, type);
    }

    private PageComponent createStakeLevelsScreen(String screenId) {
        if (WebScreenFlags.isEnabled(WebScreen.STAKE_LEVELS)) {
            return new RingGameGroupsPage(this, screenId);
        }
        return new StakeLevelTable(this, screenId);
    }

    private PageComponent createCombinedBankrollScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.COMBINED_BANKROLL)) {
            return new CombinedBankrollChartPage("combinedBankroll", Translations.get("sourcelist.charts.combinedbankroll"));
        }
        return new CombinedBankrollPanel();
    }

    private PageComponent createTournamentFinishesScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.TOURNAMENT_FINISHES)) {
            return new HistogramPage("tournamentFinishes", Translations.get("sourcelist.charts.tournamentfinishes"));
        }
        return new TournamentFinishesChartView();
    }

    private PageComponent createPlayersScreen(String screenId, TableType type) {
        if (WebScreenFlags.isEnabled(WebScreen.PLAYERS)) {
            return new PlayersSummaryPage(this, screenId, type);
        }
        return new PlayersSummary(this, screenId, type);
    }

    private PageComponent createRecentTournamentsScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.RECENT_TOURNAMENTS)) {
            return new RecentTournamentsPage(this, "recentTournamentsSummary");
        }
        return new RecentTournamentsSummary(this);
    }

    private PageComponent createTournamentsByTypeScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.TOURNAMENTS_BY_TYPE)) {
            return new TournamentsByTypePage(this, "tournamentsByTypeSummary");
        }
        return new TournamentsByTypeSummary(this);
    }

    private PageComponent createTournamentsByDateScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.TOURNAMENTS_BY_DATE)) {
            return new TournamentsByDatePage(this, "tournamentsByDaySummary");
        }
        return new TournamentsByDateSummary(this);
    }

    /**
     * Web keys include the table type, for example "detailedStatistics.RING_GAMES", so the two
     * groups get different keys.
     */
    private PageComponent createDetailedStatisticsScreen(TableType type) {
        if (WebScreenFlags.isEnabled(WebScreen.DETAILED_STATISTICS)) {
            return new DetailedStatsPage(this, "detailedStatistics." + type.name(), type);
        }
        return new DetailedStatisticsPage(type);
    }

    private PageComponent createSessionOverviewScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.SESSION_OVERVIEW)) {
            return new SessionOverviewPage("sessionOverview");
        }
        return new SessionOverviewPanel();
    }

    private PageComponent createDealActivationsScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.DEAL_ACTIVATIONS)) {
            return new com.ixmemex.evlador.web.DealActivationPage("dealActivationsPage");
        }
        return new DealActivationPage<>();
    }

    private PageComponent createSharkScopeWelcomeScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.SHARKSCOPE_WELCOME)) {
            return new SharkScopeWelcomeScreen("sharkScopeWelcome");
        }
        return new WelcomePage();
    }

    private PageComponent createSharkScopeSyncScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.SHARKSCOPE_SYNC)) {
            return new SharkScopeSyncPage("sharkScopeSync");
        }
        return new SharkScopeSyncPanel();
    }

    /**
     * The web key is the prefix plus the enum name with no separator, for example
     * "compareToSelfPanelTOURNAMENTS".
     */
    private PageComponent createGlobalComparisonScreen(TableType tableType) {
        boolean webEnabled = WebScreenFlags.isEnabled(
                tableType == TableType.TOURNAMENTS ? WebScreen.TOURNAMENT_GLOBAL_COMPARISON
                        : WebScreen.RING_GAME_GLOBAL_COMPARISON);
        if (webEnabled) {
            return new GlobalComparisonPage("compareToSelfPanel" + tableType.name(), tableType);
        }
        return new CompareToSelfPage(tableType);
    }

    private PageComponent createPromotionsScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.PROMOTIONS)) {
            return new PromotionsWebScreen("promotionsPage");
        }
        return new PromotionsPanel<>();
    }

    private PageComponent createHandsByDateScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.HANDS_BY_DATE)) {
            return new HandsByDatePage(this, "handsByDaySummary");
        }
        return new HandsByDaySummary(this);
    }

    private PageComponent createTournamentBankrollScreen() {
        if (WebScreenFlags.isEnabled(WebScreen.TOURNAMENT_BANKROLL)) {
            return new BankrollChartPage("tournamentBankroll", Translations.get("sourcelist.charts.bankroll"));
        }
        return new TournamentBankrollView();
    }

    /**
     * Selects the item with this key and refreshes the view, which fires the selection listener;
     * keys absent from this build, including screens declined by feature checks, are logged and
     * skipped.
     */
    public void selectScreen(String screenId) {
        SourceListItem screenItem = sourceListView == null ? null : sourceListView.findItem(screenId);
        if (screenItem == null) {
            Log.info("No screen called " + screenId + " to select in this build.");
            return;
        }
        sourceListView.select(screenItem);
        sourceListView.refresh();
    }

    /**
     * Passes the cell index to the web matrix page only; the Swing matrix does not receive it. If
     * the matrix item is already selected, the screen is refreshed directly; otherwise it is
     * selected, which refreshes through the listener.
     */
    public void showHandTypesMatrixSelection(int selectedCellIndex, boolean isTournamentSummary) {
        String id = isTournamentSummary ? "tournamentGameHandTypesMatrixSummary" : "ringGameHandTypesMatrixSummary";
        SourceListItem screenItem = sourceListView == null ? null : sourceListView.findItem(id);
        if (screenItem == null) return;
        PageComponent component = screensByKey.get(id);
        if (component instanceof HandGrid) {
            ((HandGrid) component).selectHandType(selectedCellIndex);
        }

        if (screenItem.equals(sourceListView.getSelectedItem())) {
            refreshSelectedScreen();
        } else {
            sourceListView.select(screenItem);
            sourceListView.refresh();
        }
    }

    /**
     * Sets the hand type as pending on the Swing summary, then refreshes or selects the summary
     * for that table type; nothing happens when either the screen or its item is missing.
     */
    public void showHandTypeSummary(TableType tableType, HandType handType) {
        String id = tableType == TableType.TOURNAMENTS ? "tournamentGameHandTypesSummary" : "ringGameHandTypesSummary";
        PageComponent screen = screensByKey.get(id);
        SourceListItem screenItem = sourceListView.findItem(id);
        if (screen != null && screenItem != null) {
            if (screen instanceof HandTypeSummary) {
                ((HandTypeSummary) screen).setPendingItem(handType);
            }

            if (screenItem.equals(sourceListView.getSelectedItem())) {
                refreshSelectedScreen();
            } else {
                sourceListView.select(screenItem);
                sourceListView.refresh();
            }
        }
    }

    /**
     * Files a screen under its key. A screen with no feature logs a warning but is still added; a
     * disabled feature returns null and adds nothing; a locked feature is shown as a LockedPage
     * with the screen's key and title. A duplicate key throws IllegalStateException before any
     * state changes. The content becomes a card named by the key, so contentPanel must exist
     * first.
     */
    private SourceListItem addScreenNode(SourceListGroup group, PageComponent screen, Icon icon) {

        PageComponent displayed = screen;
        Feature feature = Feature.forScreenId(displayed.getKey());
        if (feature == null) {

            Log.warning("Screen " + displayed.getKey() + " is in no feature; add it to Feature (V9-482).");
        } else {
            if (!FeatureAccess.isEnabled(feature)) return null;
            if (FeatureAccess.stateOf(feature, FeatureAccess.Edition.current()) == FeatureAccess.State.LOCKED) {
                displayed = new LockedPage(screen.getKey(), screen.getTitle(), feature);
            }
        }

        SourceListItem nodeItem = new SourceListItem(displayed.getTitle(), displayed.getKey());
        nodeItem.setIcon(icon);
        if (screensByKey.containsKey(displayed.getKey())) {
            throw new IllegalStateException("Attempt to add two source list components with the same key: " + displayed.getKey());
        }

        screensByKey.put(displayed.getKey(), displayed);
        sourceListModel.addItem(nodeItem, group);
        if (displayed instanceof WebScreenHost) {
            ((WebScreenHost) displayed).bindFilter(sourceListController.getFilterSource());
        }

        JComponent component = displayed.getContent();
        final String key = nodeItem.getKey();
        // Night colours are applied to each component when it is added; later theme changes go
        // through propertyChange.
        if (Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE)) {
            component.setBackground(AppConstants.NIGHT_CAPTION_BACKGROUND);
            component.setForeground(AppConstants.NIGHT_CAPTION_TEXT);
        }
        contentPanel.add(component, key);
        refreshNavigationRail();
        return nodeItem;
    }



    /**
     * On the event thread, removes the deal activation screen from the model, the card panel and
     * the map, refreshes, then clears the field; once it is cleared, further calls do nothing.
     */
    public void showDefaultScreenNotice() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (dealActivationScreen != null) {

                    sourceListModel.removeItem(dealActivationNode, overviewGroup);
                    contentPanel.remove(dealActivationScreen.getContent());
                    screensByKey.remove(dealActivationScreen.getKey());
                    refreshSelectedScreen();
                    dealActivationScreen = null;
                    refreshNavigationRail();
                }
            }
        });
    }

    /**
     * Only hiding does work: each sync screen's shown component is taken out of the card panel,
     * looked up by key so that a LockedPage put in its place is the one removed. Showing does
     * nothing beyond logging. Nothing happens before contentPanel exists.
     */
    public void setSharkScopeCategoriesVisible(boolean visible, boolean refresh) {
        if (contentPanel != null) {
            for (PageComponent screen : sharkScopeScreens) {
                Log.info("Setting SharkScope category component visibility to :" + visible);

                if (!visible) {

                    screen = screensByKey.getOrDefault(screen.getKey(), screen);
                    removeScreenComponent(screen);
                }
            }

            if (refresh) refreshSelectedScreen();
        }
    }

    /**
     * Removes the card, then revalidates and repaints so the layout drops it at once.
     */
    private void removeScreenComponent(PageComponent component) {
        contentPanel.remove(component.getContent());
        contentPanel.revalidate();
        contentPanel.repaint();
        JRootPane rootPane = contentPanel.getRootPane();
        rootPane.repaint();
    }

    /**
     * Null when nothing is selected; otherwise the component filed under the selected key.
     */
    public PageComponent getSelectedScreen() {
        SourceListItem selectedNode = getSelectedNode();
        if (selectedNode == null) return null;
        return screensByKey.get(selectedNode.getKey());
    }

    private SourceListItem getSelectedNode() {
        SourceListItem selectedItem = sourceListView.getSelectedItem();
        if (selectedItem == null) return null;
        return selectedItem;
    }

    /**
     * Looks up the screen by key and calls onDeactivated on it; the key must be registered.
     */
    private void activateScreen(String screenId) {
        PageComponent screen = screensByKey.get(screenId);

        screen.onDeactivated();
    }

    public boolean hasScreen(String screenId) {
        return screensByKey.containsKey(screenId);
    }

    /**
     * Selects the first item of the first group. selectingDefault is set during the select so the
     * listener treats the choice as automatic, and the finally block resets it even if selection
     * throws. The model must have at least one group; an empty first group selects nothing.
     */
    public void selectFirstScreen() {
        SourceListGroup group = sourceListView.getModel().getGroups().get(0);
        List<SourceListItem> list = group.getItems();
        if (!list.isEmpty()) {
            SourceListItem item = list.get(0);
            selectingDefault = true;
            try {
                sourceListView.select(item);
            } finally {
                selectingDefault = false;
            }
        }
    }

    /**
     * Forwards progress to the loading panel and keeps a copy for the rail; a null source is
     * stored as empty, which removes the loading section from the rail's state. Example:
     * ("folder", 40, 100) shows 40 of 100.
     */
    public void setHandLoadingProgress(String currentSource, int percentComplete, int maxPercentComplete) {
        handLoadingPanel.setProgress(currentSource, percentComplete, maxPercentComplete);
        handLoadingSource = currentSource == null ? "" : currentSource;
        handLoadingCurrent = percentComplete;
        handLoadingTotal = maxPercentComplete;
        refreshNavigationRailState();
    }

    public void setStatusText(String text) {
        statusLabel.setText(text);
    }

    public void setAnalysisButtonEnabled(boolean enabled) {
        if (handAnalysisButton != null) handAnalysisButton.setEnabled(enabled);
    }

    public TrialBanner getRegistrationPanel() {
        return registrationPanel;
    }

    /**
     * On any settings change, re-applies the theme to the card panel's children, to every
     * component under the root pane, to each registered screen, and to the web windows and host.
     * It then refreshes the rail and the selected screen.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        evt.getPropertyName();
        AppSettings appSetings = AppSettings.getInstance();
        for (Component child : cardPanel.getComponents()) {
            appSetings.applyTheme(child);
        }
        // The root pane's children are its layered pane and glass pane, so walking their
        // descendants reaches the whole frame content.
        Component[] components = frame.getRootPane().getComponents();
        for (Component child : components) {
            if (child instanceof Container) {
                for (Component grandchild : getAllDescendants((Container) child)) {
                    appSetings.applyTheme(grandchild);
                }
            }
            appSetings.applyTheme(child);
        }

        Collection<PageComponent> screens = screensByKey.values();
        for (PageComponent screen : screens) {
            screen.registerComponents(AppSettings.getInstance().getTheme());
        }
        WebScreenWindow.setNightViewAll(AppSettings.getInstance().getTheme());

        ScreenHost.applyTheme(AppSettings.getInstance().getTheme());
        refreshNavigationRail();
        refreshSelectedScreen();
    }

    /**
     * Returns every component below parent in depth-first order, each child followed by its own
     * descendants; for example, a panel holding A, which holds B, gives [A, B]. The parent itself
     * is not included.
     */
    public static List<Component> getAllDescendants(Container parent) {
        Component[] parentComponents = parent.getComponents();
        List<Component> components = new ArrayList<Component>();
        for (Component c : parentComponents) {
            components.add(c);
            if (c instanceof Container) {
                components.addAll(getAllDescendants((Container) c));
            }
        }
        return components;
    }

    /**
     * Returns null until an account event has arrived; otherwise returns the daily searches left
     * from the last event, read under the same lock the listener writes with.
     */
    public Integer getSearchesLeft() {
        synchronized (sharkScopeLock) {
            if (sharkScopeStatus == null) return null;
            Log.info("Daily searches left: " + sharkScopeStatus.getDailySearchesLeft());
            return sharkScopeStatus.getDailySearchesLeft();
        }
    }
}
