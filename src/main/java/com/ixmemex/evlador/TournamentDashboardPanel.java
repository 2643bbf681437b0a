/*
 * Tournament dashboard tab that stacks the basic statistics DashboardPanel above an embedded dial
 * panel, both inside one scroll pane. applyFilter reloads both, but only when the
 * FilterChangeDetector reports a changed filter. setActive re-themes both parts, and
 * showOnboarding registers three help bubbles over them.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.DashboardPanel;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.dials.DialPanel;
import com.ixmemex.evlador.gui.dials.DialPanelTypes;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.ui.sourcelist.SourceListItem;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class TournamentDashboardPanel extends AbstractTabPanel
{
  private final DashboardPanel dashboard;
  /**
   * Set once in the constructor, to either a working dial panel or a placeholder.
   */
  private DialPanel dialPanel = null;
  private final JComponent dashboardComponent;

  public TournamentDashboardPanel()
  {
    super("tournamentDashboard", Translations.t("sourcelist.dashboard.basicstatistics"));
    dashboard = DashboardPanel.tournamentDashboard();
    dashboard.setOpaque(true);
    ThemeManager.getInstance().applyTheme(dashboard);

    // If the dials cannot be created, the error is logged and a placeholder showing the exception
    // message takes their place, so the tab still opens.
    try {
      dialPanel = DialPanel.createPanel(DialPanelTypes.EMBEDDED_TOURNAMENTS);
    } catch (Exception e) {
      Log.error("Cannot intialize dials panel in TournamentDashboard", e);
      dialPanel = DialPanel.createPlaceholderPanel(DialPanelTypes.EMBEDDED_TOURNAMENTS, e.getMessage());
    }

    // Vertical, left-aligned stack: 10 pixels of padding, the dashboard, the dials, then 100
    // pixels of trailing space.
    dashboardComponent = ComponentFactory.createScrollPane(BoxBuilder.create().vertical().leftAligned().addPadding(10).add(dashboard)
                    .add(dialPanel).addSpacing(100).build());
    ThemeManager.getInstance().applyTheme(dashboardComponent);
    showOnboarding();
  }

  @Override
  public boolean isRefreshable()
  {
    return false;
  }

  @Override
  public void onHide()
  {
    // noop
  }

  @Override
  public JComponent getContent()
  {
    return dashboardComponent;
  }

  @Override
  public JPopupMenu createPopupMenu(SourceListItem identifier)
  {
    return null;
  }

  private final FilterChangeDetector filterValidator = new FilterChangeDetector();

  /**
   * Both refreshes run only on a changed filter. The dials are loaded through a static call keyed
   * by EMBEDDED_TOURNAMENTS, not through the dialPanel field.
   */
  @Override
  public void applyFilter(FilterSet filter)
  {
    if (filterValidator.filterChanged(filter)) {
      dashboard.refresh(filter, TableType.TOURNAMENTS);
      DialPanel.loadStatistics(filter, DialPanelTypes.EMBEDDED_TOURNAMENTS);
    }
  }

  @Override
  public void setActive(boolean active)
  {
    ThemeManager themeManager = ThemeManager.getInstance();
    themeManager.applyTheme(dashboard);
    Component components[] = dashboard.getComponents();
    for (Component c : components) {
      themeManager.applyThemeToComponent(c);
    }
    themeManager.applyTheme(dialPanel);
  }

  @Override
  public void showOnboarding()
  {
    JComponent left = dashboard;
    JComponent right = dialPanel;
    JComponent center = dashboard;
    List<JComponent> componentList = new ArrayList<>();
    componentList.add(left);
    componentList.add(right);
    componentList.add(center);

    List<String> caption = new ArrayList<>();
    caption.add(Translations.t("onboarding.help.text.tournaments.basic.statistics.1"));
    caption.add(Translations.t("onboarding.help.text.tournaments.basic.statistics.2"));
    // The link key gets the ".ssd" suffix when AppConstants.ALTERNATE_EDITION is set, otherwise
    // ".pcp".
    caption.add(Translations.t("onboarding.help.text.tournaments.basic.statistics.link" + (AppConstants.ALTERNATE_EDITION ? ".ssd" : ".pcp")));

    List<HelpBubble> bubbles = new ArrayList<>();
    bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
    bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
    bubbles.add(new HelpBubble(BubblePosition.CENTER, 170, -100, true));

    HelpBubbles.register(getName(), componentList, caption, bubbles);
  }
}
