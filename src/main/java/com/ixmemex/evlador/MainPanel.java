/*
 * Builds the main window: a frame, a sidebar tree of grouped pages, and a card-layout content area
 * whose cards are named by the same keys as the tree entries. Pages are registered through
 * addSourceListItem into componentsByKey, the shared lookup used by selection, popups, refresh and
 * theme changes. Selecting an entry shows its card, stores it as the current screen, adjusts the
 * filter panel and calls refreshView. refreshView builds a FilterSet from the filter panel and
 * passes it to the selected page and the dial statistics. Filter changes, table-focus events and
 * theme changes also lead back to refreshView.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.event.AppEventBus;
import com.ixmemex.evlador.event.TableClosedEvent;
import com.ixmemex.evlador.event.TableFocusEvent;
import com.ixmemex.evlador.event.TableOpenedEvent;
import com.ixmemex.evlador.filter.BooleanFlag;
import com.ixmemex.evlador.filter.FilterFactory;
import com.ixmemex.evlador.filter.FilterPanel2;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.filter.FilterSettings;
import com.ixmemex.evlador.gui.ProblemHintPanel;
import com.ixmemex.evlador.gui.CancelDialogPanel;
import com.ixmemex.evlador.gui.HandLoadingMonitorPanel;
import com.ixmemex.evlador.gui.Toolbar;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.actions.ActionRegistry;
import com.ixmemex.evlador.gui.actions.GetInfoAction;
import com.ixmemex.evlador.gui.actions.ViewOptionsAction;
import com.ixmemex.evlador.gui.dials.DialPanel;
import com.ixmemex.evlador.gui.dials.DialPanelTypes;
import com.ixmemex.evlador.gui.dials.RingGamesDashboard;
import com.ixmemex.evlador.gui.dials.TournamentsDashboard;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.services.NamedAction;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.Images;
import com.google.common.base.Charsets;
import com.google.common.eventbus.Subscribe;
import com.google.common.io.CharSource;
import com.google.common.io.Resources;
import com.evlador.ui.sourcelist.ChartPreferenceEntry;
import com.evlador.ui.sourcelist.CustomChartSet;
import com.evlador.ui.sourcelist.PlayerActionEvent;
import com.evlador.ui.sourcelist.SourceListPopupProvider;
import com.evlador.ui.sourcelist.SourceTree;
import com.evlador.ui.sourcelist.SplitPaneFactory;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class MainPanel implements PropertyChangeListener {
  /**
   * Each icon is loaded once when the class loads and is shared by every entry of that kind; for
   * example, all built-in leak detector entries use leakDetectorIcon.
   */
  private static final Icon tableIcon = Images.loadIcon("sidebar_table.png");
  private static final Icon playerIcon = Images.loadIcon("sidebar_player.png");
  private static final Icon chartIcon = Images.loadIcon("sidebar_chart.png");
  private static final Icon customChartIcon = Images.loadIcon("sidebar_custom_chart.png");
  private static final Icon leakDetectorIcon = Images.loadIcon("sidebar_leak_detector.png");
  private static final Icon dashboardIcon = Images.loadIcon("sidebar_dashboard.png");

  private final CardLayout cardLayout = new CardLayout();
  /**
   * cardLayout is declared above this field because field initializers run in order and
   * createCardPanel hands cardLayout to the new panel; swapped, the panel would get a null layout
   * manager.
   */
  private final JPanel cardPanel = createCardPanel();
  private final List<CustomChart> customCharts;
  /**
   * The section nodes are built by field initializers, so they exist before the constructor body
   * calls initialize and createSourceList fills them.
   */
  private final CustomChartSet tournamentsNode = createTournamentsNode();
  private final CustomChartSet ringGamesNode = createRingGamesNode();
  private final CustomChartSet statisticsNode = createStatisticsNode();
  /**
   * Model behind the sidebar: addNode adds roots and addSourceListItem adds child entries to it,
   * and createSourceList builds the tree over it.
   */
  private final PlayerActionEvent sourceList = new PlayerActionEvent();

  /**
   * Maps each page key to its page; the same key names the page's card in contentPanel and its
   * tree entry, and addSourceListItem refuses a key already present.
   */
  private final Map<String, SourceListComponent> componentsByKey = new HashMap<>();
  private final FilterSettings filterModel = new FilterSettings();
  private CancelDialogPanel glassPane;
  private JFrame frame;
  private RingGamesDashboard ringGamesDashboard;
  private TournamentsDashboard tournamentDashboard;
  private Toolbar toolbar;
  private FilterPanel2 filterPanel;
  private ProblemHintPanel servicesPanel;
  private JPanel contentPanel;
  private JSplitPane splitPane;
  private SourceTree sourceListTree = null;
  /**
   * Last filter description that was logged; starting empty means a first filter with a blank
   * description is not logged.
   */
  private String currentFilterText = "";
  private CardLayout contentLayout;
  private HandLoadingMonitorPanel statusBar;
  private JLabel statusLabel;
  private RegistrationBanner sidebar;
  private CustomChartSet sharkScopeNode;
  /**
   * Pages of the optional service section, cleared and refilled by createSourceList and read by
   * setSharkScopeVisible.
   */
  private final List<SourceListComponent> sharkScopeComponents = new ArrayList<SourceListComponent>();
  /**
   * Null until the deal page is created, and set back to null once removeSignupDeal has taken it
   * out.
   */
  private DealActivationsPage signupDealNode;
  private CustomChartSet overviewNode;
  /**
   * Tree entry of the deal page, kept so removeSignupDeal can remove it from overviewNode.
   */
  private ChartPreferenceEntry signupDealItem;
  private CompareToSelfPanel compareToSelfPanel;
  /**
   * Stays null unless the AI analysis preference and one of the service flags are on, so every use
   * checks for null.
   */
  private JButton aiAnalysisButton;

  public MainPanel() {
    // The same list object is kept and appended to by addCustomChart, so charts added later also
    // show in getCustomCharts.
    customCharts = Preferences.getInstance().getCustomCharts();

    // initialize must run after customCharts is assigned, because createSourceList iterates that
    // list to add one page per custom chart in each section.
    initialize();
    // Guava EventBus calls a subscriber on the thread that posted the event, so the refresh is
    // handed to the Swing event thread with invokeLater.
    AppEventBus.getInstance().register(new Object() {
      @Subscribe
      public void onTableFocus(TableFocusEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            refreshView();
          }
        });
      }
    });
    // Any foreground or background theme change calls propertyChange, which re-themes the window
    // and refreshes the view.
    ThemeManager.getInstance().addForegroundListener(this);
    ThemeManager.getInstance().addBackgroundListener(this);
  }

  public FilterPanel2 getFilter() {
    return filterPanel;
  }

  /**
   * Must run on the Swing event thread and after glassPane is set, since the frame takes it as its
   * glass pane.
   */
  private JFrame createFrame() {
    WindowUtils.checkEventDispatchThread();
    JFrame frame = new JFrame(AppSettings.APP_NAME_FULL);
    // On macOS the root pane gets the brushed-metal client property.
    if (SystemUtils.IS_OS_MAC) {
      frame.getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
    }
    frame.setGlassPane(glassPane);

    BuildType type = readBuildType();

    // The title grows in steps; for example, a nightly build gives APP_NAME_FULL, a space,
    // VERSION, " nightly build " and BUILD_NUMBER, while any build type not listed keeps just the
    // name and version.
    frame.setTitle(frame.getTitle() + " " + AppSettings.VERSION);
    switch (type) {
      case DEV:
        frame.setTitle(frame.getTitle() + " dev build " + AppSettings.BUILD_NUMBER);
        break;
      case NIGHTLY:
        frame.setTitle(frame.getTitle() + " nightly build " + AppSettings.BUILD_NUMBER);
        break;
      case UNKNOWN:
        frame.setTitle(frame.getTitle() + " unknown build " + AppSettings.BUILD_NUMBER);
        break;
      default:
        break;
    }
    ThemeManager.getInstance().applyTheme(frame);
    return frame;
  }

  /**
   * Reads the first line of the classpath resource config/build-type.txt and matches it against
   * BuildType names after upper-casing with the English locale; for example, "nightly" becomes
   * NIGHTLY. Any failure (a missing resource, an empty file giving a null line, or a name with no
   * matching constant) is logged and ends in UNKNOWN, so this never returns null.
   */
  private BuildType readBuildType() {
    BuildType buildType = null;
    try {
      URL url = Resources.getResource("config/build-type.txt");
      CharSource charSource = Resources.asCharSource(url, Charsets.UTF_8);
      BufferedReader bufferedReader = charSource.openBufferedStream();
      buildType = BuildType.valueOf(bufferedReader.readLine().toUpperCase(Locale.ENGLISH));
      bufferedReader.close();
    } catch (Exception ex) {
      Log.error("Cannot get build type: " + ex.getMessage());
    }
    if (buildType == null) {
      buildType = BuildType.UNKNOWN;
    }
    Log.info("Build type: " + buildType);
    return buildType;
  }

  public JFrame getFrame() {
    return frame;
  }

  /**
   * Themes the panel, then adds a border: none on Windows 7, otherwise a one-pixel top line in mid
   * grey (each channel 0.65, about 166 of 255).
   */
  private JPanel createCardPanel() {
    JPanel cardPanel = new JPanel(cardLayout);
    cardPanel.setOpaque(true);
    ThemeManager.getInstance().applyTheme(cardPanel);
    Border border;
    if (SystemUtils.IS_OS_WINDOWS_7) {
      border = BorderFactory.createEmptyBorder();
    } else {
      border = BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(.65f, .65f, .65f));
    }
    cardPanel.setBorder(border);
    return cardPanel;
  }

  public JPanel getCardPanel() {
    return cardPanel;
  }

  public CardLayout getCardLayout() {
    return cardLayout;
  }

  private CustomChartSet createTournamentsNode() {
    return new CustomChartSet(TableType.TOURNAMENTS.toString());
  }

  private CustomChartSet createRingGamesNode() {
    return new CustomChartSet(TableType.RING_GAMES.toString());
  }

  private CustomChartSet createStatisticsNode() {
    CustomChartSet statisticsNode = new CustomChartSet(Messages2.getMessage("sourcelist.statistics"));
    return statisticsNode;
  }

  /**
   * Fills sourceList with section nodes and pages, then builds the tree over it and wires
   * selection and popups. contentPanel, contentLayout and filterPanel must already exist, since
   * addSourceListItem adds every page as a card and the selection listener uses all three. The
   * order of the add calls below is the order in which sections and entries are added.
   */
  private SourceTree createSourceList() {
    SourceTree sourceTree = new SourceTree(sourceList);
    JComponent component = sourceTree.getComponent();
    component.setOpaque(true);
    // This 200-pixel minimum width matches the divider location that initialize sets.
    component.setMinimumSize(new Dimension(200, 200));
    ThemeManager.getInstance().applyTheme(component);
    // The optional service section appears when the user is authenticated or has enabled it in
    // preferences. Only the authenticated case adds the desktop page; the sync page is added in
    // both cases.
    if (AppSettings.SHARKSCOPE_AUTHENTICATED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED)) {
      // Cleared first so a repeated call does not keep pages from an earlier build.
      sharkScopeComponents.clear();
      SharkScopeDesktopPanel sharkScopeDesktopPage = null;
      if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
        sharkScopeNode = new CustomChartSet("SharkScope Desktop");
        sharkScopeDesktopPage = new SharkScopeDesktopPanel();
        sharkScopeComponents.add(sharkScopeDesktopPage);
      } else {
        sharkScopeNode = new CustomChartSet("SharkScope Connect");
      }
      addNode(sharkScopeNode);
      SharkScopeSyncPanel sharkScopeSyncPanel = new SharkScopeSyncPanel();
      sharkScopeComponents.add(sharkScopeSyncPanel);
      if (sharkScopeDesktopPage != null) {
        addSourceListItem(sharkScopeNode, sharkScopeDesktopPage, Images.loadIcon("sidebar_sharkscope.png"));
      }
      addSourceListItem(sharkScopeNode, sharkScopeSyncPanel, Images.loadIcon("sidebar_sharkscope_sync.png"));
    }

    overviewNode = new CustomChartSet("Overview");
    addNode(overviewNode);
    addSourceListItem(overviewNode, new CombinedBankrollChart(), chartIcon);
    addSourceListItem(overviewNode, new SessionOverviewPanel(), dashboardIcon);
    addSourceListItem(overviewNode, new BankrollOverviewPanel(), tableIcon);
    // The deal page is offered only when the service is neither authenticated nor enabled and the
    // deal is not yet activated; an existing page object is reused rather than rebuilt.
    if ((!AppSettings.SHARKSCOPE_AUTHENTICATED && !Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED) && !Preferences.getBoolean(UserDefaults.SIGNUP_DEAL_ACTIVATED))) {
        if (signupDealNode == null) {
          signupDealNode = new DealActivationsPage();
        }
        signupDealItem = addSourceListItem(overviewNode, signupDealNode, dashboardIcon);
    }
    //Tournaments
    addNode(tournamentsNode);
    addSourceListItem(tournamentsNode, new TournamentDashboard(), dashboardIcon);
    addSourceListItem(tournamentsNode, new DetailedStatisticsPage(TableType.TOURNAMENTS), dashboardIcon);
    // The compare page is added only for authenticated users, here and in the ring-games section.
    if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
      addSourceListItem(tournamentsNode, new CompareToSelfPanel(TableType.TOURNAMENTS), tableIcon);
    }
    addSourceListItem(tournamentsNode, new TournamentFinishSummaryPanel(this), tableIcon);
    addSourceListItem(tournamentsNode, new TournamentStakeSummaryPanel(this), tableIcon);
    TournamentSummaryPanel tournamentSummaryPanel = new TournamentSummaryPanel(this);
    addSourceListItem(tournamentsNode, tournamentSummaryPanel, tableIcon);
    addSourceListItem(tournamentsNode, new RecentHandsSummaryPanel(this, "tournamentRecentHandsSummary", TableType.TOURNAMENTS), tableIcon);
    addSourceListItem(tournamentsNode, new HandTypeSummaryPanel(this, "tournamentGameHandTypesSummary", TableType.TOURNAMENTS), tableIcon);
    addSourceListItem(tournamentsNode, new HandTypeMatrixPanel(TableType.TOURNAMENTS, "tournamentGameHandTypesMatrixSummary", Messages2.getMessage("sourcelist.summaries.handtypematrix")), tableIcon);
    addSourceListItem(tournamentsNode, new PlayersSummary(this, "tournamentPlayerSummary", TableType.TOURNAMENTS), playerIcon);
    addSourceListItem(tournamentsNode, new PositionSummaryPanel(this, "tournamentPositionSummary", TableType.TOURNAMENTS), tableIcon);
    addSourceListItem(tournamentsNode, new TournamentBankrollChart(), chartIcon);
    addSourceListItem(tournamentsNode, new TournamentAllInEquityChart(), chartIcon);
    addSourceListItem(tournamentsNode, new TournamentFinishesChart(), chartIcon);
    addSourceListItem(tournamentsNode, new CustomChartPage(TableType.TOURNAMENTS), chartIcon);

    // One chart view per saved custom chart, keyed by its list index; for example, the third chart
    // gets "customchart.tournament.2". The ring-games loop uses another prefix, so the two sets of
    // keys never clash.
    for (int i = 0; i < customCharts.size(); i++) {
      CustomChart customChart = customCharts.get(i);
      addSourceListItem(tournamentsNode, new TableChartView(TableType.TOURNAMENTS, customChart, "customchart.tournament." + i), customChartIcon);
    }

    // Ring Games
    addNode(ringGamesNode);
    addSourceListItem(ringGamesNode, new RingGameDashboard(), dashboardIcon);
    addSourceListItem(ringGamesNode, new DetailedStatisticsPage(TableType.RING_GAMES), dashboardIcon);
    if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
      addSourceListItem(ringGamesNode, new CompareToSelfPanel(TableType.RING_GAMES), tableIcon);
    }
    addSourceListItem(ringGamesNode, new HandsByDaySummaryPanel(this), tableIcon);
    addSourceListItem(ringGamesNode, new RecentHandsSummaryPanel(this, "ringGameRecentHandsSummary", TableType.RING_GAMES), tableIcon);
    addSourceListItem(ringGamesNode, new HandTypeSummaryPanel(this, "ringGameHandTypesSummary", TableType.RING_GAMES), tableIcon);
    addSourceListItem(ringGamesNode, new HandTypeMatrixPanel(TableType.RING_GAMES, "ringGameHandTypesMatrixSummary", Messages2.getMessage("sourcelist.summaries.handtypematrix")), tableIcon);
    addSourceListItem(ringGamesNode, new PlayersSummary(this, "ringGamePlayerSummary", TableType.RING_GAMES), playerIcon);
    addSourceListItem(ringGamesNode, new SeatState(this, "ringGameStakeLevelSummary"), tableIcon);
    addSourceListItem(ringGamesNode, new PositionSummaryPanel(this, "ringGamePositionSummary", TableType.RING_GAMES), tableIcon);
    addSourceListItem(ringGamesNode, new RingGameBankrollPanel(), chartIcon);
    addSourceListItem(ringGamesNode, new RingGameAllInEquityPanel(), chartIcon);
    addSourceListItem(ringGamesNode, new CustomChartPage(TableType.RING_GAMES), chartIcon);

    for (int i = 0; i < customCharts.size(); i++) {
      CustomChart customChart = customCharts.get(i);
      addSourceListItem(ringGamesNode, new TableChartView(TableType.RING_GAMES, customChart, "customchart.cashgame." + i), customChartIcon);
    }

    // Built-in leak detectors
    CustomChartSet leakDetectorsNode = new CustomChartSet(Messages2.getMessage("sourcelist.leakdetectors"));
    addNode(leakDetectorsNode);
    addSourceListItem(leakDetectorsNode, new PreflopAggressionLeakDetector(true, null, null, null), leakDetectorIcon);
    addSourceListItem(leakDetectorsNode, new PositionalAwarenessLeakDetector(true, null, null, null), leakDetectorIcon);
    addSourceListItem(leakDetectorsNode, new BlindStealingLeakPanel(true, null, null, null), leakDetectorIcon);
    addSourceListItem(leakDetectorsNode, new PocketPairsLeakDetector(true, null, null, null), leakDetectorIcon);
    addSourceListItem(leakDetectorsNode, new SuitedConnectorsLeakDetector(true, null, null, null), leakDetectorIcon);

    // Only for authenticated users are these three sections also added directly to the tree as
    // roots, in addition to the model.
    if (AppSettings.SHARKSCOPE_AUTHENTICATED) {
      sourceTree.addRoot(tournamentsNode);
      sourceTree.addRoot(ringGamesNode);
      sourceTree.addRoot(leakDetectorsNode);
    }

    // Runs on each selection change; a null item is ignored, and any other item's key must be
    // registered in componentsByKey. The page is refreshed before its card is shown, and the
    // filter panel is adjusted before refreshView applies the filter. The key is also stored as
    // the current-screen preference.
    sourceTree.addSelectionListener((ChartPreferenceEntry item) -> {
      if (item == null) {
        return;
      }

      SourceListComponent sourceComponent = componentsByKey.get(item.getKey());
      ActionRegistry.setActionEnabled(ViewOptionsAction.class, false);
      sourceComponent.refresh();
      contentLayout.show(contentPanel, sourceComponent.getKey());
      Preferences.setString(UserDefaults.CURRENT_SCREEN, item.getKey());
      ActionRegistry.setActionEnabled(GetInfoAction.class, sourceComponent.isEditable());
      filterPanel.getPanel().setVisible(sourceComponent.isFilterable());

      // Ring-game pages apply the current filter settings, tournament pages select all filter
      // options, and all other pages clear them.
      if (ringGamesNode.contains(item)) {
        filterPanel.apply();
      } else if (tournamentsNode.contains(item)) {
        filterPanel.selectAll();
      } else {
        filterPanel.clearAll();
      }
      refreshView();
    });

    // Only page entries get a context menu, supplied by the page's createPopupMenu. A plain
    // request, a section node or a null entry gets null.
    sourceTree.setPopupProvider(new SourceListPopupProvider() {
      @Override
      public JPopupMenu getPopupMenu() {
        return null;
      }

      @Override
      public JPopupMenu getPopupMenu(ChartPreferenceEntry entry) {
        if (entry == null) {
          return null;
        }

        return componentsByKey.get(entry.getKey()).createPopupMenu(entry);
      }

      @Override
      public JPopupMenu getPopupMenu(CustomChartSet node) {
        return null;
      }
    });

    return sourceTree;
  }

  public List<CustomChart> getCustomCharts() {
    return customCharts;
  }

  public SourceTree getSourceList() {
    return sourceListTree;
  }

  /**
   * Builds everything in dependency order on the Swing event thread. glassPane comes before the
   * frame that uses it, filterModel defaults before FilterPanel2 reads the model, and
   * contentLayout and contentPanel before createSourceList adds page cards to them.
   */
  private void initialize() {
    WindowUtils.checkEventDispatchThread();
    glassPane = new CancelDialogPanel();
    frame = createFrame();
    toolbar = new Toolbar();
    filterModel.loadDefaults();
    filterPanel = new FilterPanel2(
        AppSettings.SHARKSCOPE_AUTHENTICATED ||
        Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED), filterModel);
    // A single space rather than an empty string keeps the label at text height while idle;
    // setStatusText resets it the same way.
    statusLabel = new JLabel(" ");
    filterPanel.getSizeFilter().add(statusLabel);
    if (Preferences.getBoolean(UserDefaults.AI_ANALYSIS_ENABLED) && (AppSettings.SHARKSCOPE_AUTHENTICATED || Preferences.getBoolean(UserDefaults.SHARK_SCOPE_ENABLED))) {
      aiAnalysisButton = new JButton(Messages2.getMessage("action.ai.handanalysis.text"));
      // Starts disabled until setAiButtonEnabled turns it on. refreshView shows it only while a
      // recent-hands page is selected, and a click runs that page's analysis panel.
      aiAnalysisButton.setEnabled(false);
      filterPanel.getSizeFilter().add(aiAnalysisButton);
      aiAnalysisButton.addActionListener(event -> {
        SourceListComponent panel = getSelectedComponent();
        if (panel instanceof RecentHandsSummaryPanel) {
          ((RecentHandsSummaryPanel)panel).getAnalysisPanel().run();
        }
      });
    }
    // A change refreshes the view when auto-refresh is on or when the changed flag's value is
    // true; the second listener saves every change to preferences, whether or not a refresh
    // happened.
    filterModel.addListener((BooleanFlag value) -> {
          if (Preferences.getBoolean(UserDefaults.AUTO_REFRESH) || value.isValue()) {
            refreshView();
          }
        });
    filterModel.addListener((BooleanFlag value) -> {
          filterModel.savePreferences();
        });

    servicesPanel = new ProblemHintPanel();
    contentLayout = new CardLayout();
    contentPanel = new JPanel(contentLayout);
    sourceListTree = createSourceList();
    statusBar = new HandLoadingMonitorPanel();
    sidebar = new RegistrationBanner();
    sidebar.setVisible(false);
    ThemeManager.getInstance().applyTheme(sidebar.getPanel());

    // Right-hand column, top to bottom: problem hints, loading status, filter panel, page cards,
    // then the registration banner, which is hidden at start.
    Box box = BoxBuilder.createVertical()
        .add(servicesPanel)
        .add(statusBar.getPanel())
        .add(filterPanel.getPanel())
        .add(contentPanel)
        .add(sidebar.getPanel())
        .getBox();

    splitPane = SplitPaneFactory.create(sourceListTree, box);
    splitPane.setDividerLocation(200);
    splitPane.setBackground(Color.BLACK);

    // Night mode is applied only after createSourceList has registered every page, since
    // applyNightMode walks componentsByKey.
    if (Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE)) {
      applyNightMode();
    }
  }

  /**
   * Sets night colours on each page's top component and its direct children only; deeper
   * descendants keep their colours. Pages added later get the same colours in addSourceListItem.
   */
  private void applyNightMode() {
    for (SourceListComponent component : componentsByKey.values()) {
      component.getComponent().setBackground(AppSettings.TEXT_COLOR);
      component.getComponent().setForeground(AppSettings.HIGHLIGHT_COLOR);
      for (Component child : component.getComponent().getComponents()) {
        child.setBackground(AppSettings.TEXT_COLOR);
        child.setForeground(AppSettings.HIGHLIGHT_COLOR);
        child.repaint();
      }
      component.getComponent().repaint();
    }
  }

  public JSplitPane getSplitPane() {
    return splitPane;
  }

  /**
   * Calls onShow on the selected page without changing the selection. Does nothing before the tree
   * exists or when nothing is selected.
   */
  public void reselectCurrent() {

    SourceTree tree = getSourceList();
    if (tree == null) {
      return;
    }
    ChartPreferenceEntry node = tree.getSelection();
    if (node == null) {
      return;
    }
    selectComponent(node.getKey());
  }

  public void addService(NamedAction service) {
    servicesPanel.showProblem(service);
  }

  /**
   * With no selection, this first selects the first entry. It then resets the status text, enables
   * Get Info only for an editable page and disables all table actions. With a page selected, it
   * builds a FilterSet from the filter panel's model, logs it if changed, hands it to the page and
   * reloads both external dial statistics with it.
   */
  public void refreshView() {
    if (getSelectedComponent() == null) {
      selectFirstItem();
    }

    SourceListComponent selectedComponent = getSelectedComponent();
    setStatusText(" ");
    ActionRegistry.setActionEnabled(GetInfoAction.class, selectedComponent != null && selectedComponent.isEditable());
    TableActions.disableAll();
    if (selectedComponent != null) {
      if (aiAnalysisButton != null) {
        aiAnalysisButton.setVisible(selectedComponent instanceof RecentHandsSummaryPanel);
      }
      FilterSet filter = FilterFactory.fromCriteria(filterPanel.getModel());
      updateFilterLabel(filter);
      selectedComponent.applyFilter(filter);
      DialPanel.loadStatistics(filter, DialPanelTypes.EXTERNAL_TOURNAMENTS);
      DialPanel.loadStatistics(filter, DialPanelTypes.EXTERNAL_RING_GAMES);
    }
  }

  /**
   * Logs the filter's Locale.ROOT description only when it differs from the last one logged, and
   * logs a blank description as "None"; no label is changed here.
   */
  private void updateFilterLabel(FilterSet filter) {
    String filterText = filter.describe(Locale.ROOT);
    if(filterText.equals(currentFilterText)) {
      return;
    }
    Log.info("filter: " + (StringUtils.isBlank(filterText) ? "None" : filterText));
    currentFilterText = filterText;
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  /**
   * Shows or hides the glass pane rather than the registration banner, and posts TableOpenedEvent
   * when showing or TableClosedEvent when hiding.
   */
  public void setSidebarVisible(boolean visible) {
    glassPane.setVisible(visible);
    Object event = visible ? new TableOpenedEvent() : new TableClosedEvent();
    AppEventBus.getInstance().post(event);
  }

  /**
   * The listener is registered as a cancel listener on the glass pane.
   */
  public void addToolbarListener(ActionListener listener) {
    glassPane.addCancelListener(listener);
  }

  public void removeToolbarListener(ActionListener listener) {
    glassPane.removeCancelListener(listener);
  }

  /**
   * Appends to the shared list and adds a view to both sections. The keys end in one random int
   * shared by both views rather than the list index, so they differ from the keys createSourceList
   * builds; a key already in componentsByKey makes addSourceListItem throw.
   */
  public void addCustomChart(CustomChart customChart) {
    customCharts.add(customChart);
    int suffix = new Random().nextInt();
    addSourceListItem(tournamentsNode, new TableChartView(TableType.TOURNAMENTS, customChart, "customchart.tournament." + suffix), customChartIcon);
    addSourceListItem(ringGamesNode, new TableChartView(TableType.RING_GAMES, customChart, "customchart.cashgame." + suffix), customChartIcon);
  }

  public CustomChartSet getTournamentsNode() {
    return tournamentsNode;
  }

  public CustomChartSet getRingGamesNode() {
    return ringGamesNode;
  }

  private void addNode(CustomChartSet node) {
    sourceList.addRootNode(node);
  }

  /**
   * Registers a page in three places under one key: componentsByKey, a child entry of parentNode,
   * and a contentPanel card with that name, which is what the selection listener shows. The
   * duplicate check runs before any registration, so a rejected page leaves all three unchanged.
   * Night colours go on the top component only. The returned entry lets callers remove it later.
   */
  private ChartPreferenceEntry addSourceListItem(CustomChartSet parentNode, SourceListComponent component, Icon icon) {
    ChartPreferenceEntry node = new ChartPreferenceEntry(component.getTitle(), component.getKey());
    node.setIcon(icon);
    if (componentsByKey.containsKey(component.getKey())) {
      throw new IllegalStateException("Attempt to add two source list components with the same key: " + component.getKey());
    }
    componentsByKey.put(component.getKey(), component);
    sourceList.addChildNode(node, parentNode);
    JComponent swingComponent = component.getComponent();
    String key = node.getKey();
    if (Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE)) {
      swingComponent.setBackground(AppSettings.TEXT_COLOR);
      swingComponent.setForeground(AppSettings.HIGHLIGHT_COLOR);
    }
    contentPanel.add(swingComponent, key);
    return node;
  }

  /**
   * Runs later on the Swing event thread and does nothing once the deal page is gone. It removes
   * the tree entry, the card and the map entry before refreshView, and clears signupDealNode last,
   * so a second call finds null and stops.
   */
  public void removeSignupDeal() {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (signupDealNode != null) {
          sourceList.removeChildNode(signupDealItem, overviewNode);
          contentPanel.remove(signupDealNode.getComponent());
          componentsByKey.remove(signupDealNode.getKey());
          refreshView();
          signupDealNode = null;
        }
      }
    });
  }

  /**
   * Returns quietly while contentPanel is not yet built. Only hiding acts: each optional service
   * page's card is removed from contentPanel, while its tree and map entries stay; showing only
   * logs. With reselect set, the view is refreshed afterwards.
   */
  public void setSharkScopeVisible(boolean visible, boolean reselect) {
    if (contentPanel == null) {
      return;
    }

    for (SourceListComponent component : sharkScopeComponents) {
      Log.info("Setting SharkScope category component visibility to :" + visible);
      if (!visible) {
        removeComponent(component);
      }
    }
    if (reselect) {
      refreshView();
    }
  }

  private void removeComponent(SourceListComponent component) {
    // revalidate makes the layout drop the removed card; the panel and the whole root pane are
    // then repainted.
    contentPanel.remove(component.getComponent());
    contentPanel.revalidate();
    contentPanel.repaint();
    contentPanel.getRootPane().repaint();
  }

  /**
   * Null when nothing is selected; otherwise the page registered under the selected entry's key.
   */
  public SourceListComponent getSelectedComponent() {
    ChartPreferenceEntry item = getSelectedItem();
    if (item == null) {
      return null;
    }
    return componentsByKey.get(item.getKey());
  }

  private ChartPreferenceEntry getSelectedItem() {
    return sourceListTree.getSelection();
  }

  /**
   * The key must be registered; the selection is left alone and only the page's onShow runs.
   */
  private void selectComponent(String key) {
    SourceListComponent component = componentsByKey.get(key);
    component.onShow();
  }

  /**
   * Needs at least one root in the tree's model, and that root must be a CustomChartSet; an empty
   * first root selects nothing.
   */
  public void selectFirstItem() {
    SourceTree tree = getSourceList();
    // the first entry of the first root node
    CustomChartSet rootNode = (CustomChartSet) tree.getModel().getChildren().get(0);
    List<ChartPreferenceEntry> children = rootNode.getChildren();
    if (!children.isEmpty()) {
      ChartPreferenceEntry entry = children.get(0);
      tree.select(entry);
    }
  }

  /**
   * Passes the message and the progress count out of total to the loading-status panel, for
   * example 3 of 10.
   */
  public void setProgress(String message, int progress, int total) {
    statusBar.update(message, progress, total);
  }

  public void setStatusText(String text) {
    statusLabel.setText(text);
  }

  public void setAiButtonEnabled(boolean enabled) {
    if (aiAnalysisButton != null) {
      aiAnalysisButton.setEnabled(enabled);
    }
  }

  public RegistrationBanner getSidebar() {
    return sidebar;
  }

  /**
   * Re-themes every card-panel child, then every descendant of each root-pane child followed by
   * that child. It then sets each page active according to night view mode and refreshes the view.
   * Foreground and background changes are handled the same way.
   */
  @Override
  public void propertyChange(PropertyChangeEvent event) {
    event.getPropertyName();
    ThemeManager themeManager = ThemeManager.getInstance();
    Component[] components = cardPanel.getComponents();
    for (Component component : components) {
      themeManager.applyTheme(component);
    }
    for (Component component : frame.getRootPane().getComponents()) {
      if (component instanceof Container) {
        for (Component childComp : getAllDescendants((Container) component)) {
          themeManager.applyTheme(childComp);
        }
      }
      themeManager.applyTheme(component);
    }
    for (SourceListComponent component : componentsByKey.values()) {
      component.setActive(ThemeManager.getInstance().isNightViewMode());
    }
    refreshView();
  }

  /**
   * Depth-first: each child is followed by its own descendants, and the parent itself is left out.
   * For example, a parent with children A (holding A1) and B gives [A, A1, B].
   */
  public static List<Component> getAllDescendants(final Container parent) {
    Component[] children = parent.getComponents();
    List<Component> result = new ArrayList<Component>();
    for (Component child : children) {
      result.add(child);
      if (child instanceof Container) {
        result.addAll(getAllDescendants((Container) child));
      }
    }
    return result;
  }
}
