/*
 * Tab that shows the all-in equity chart for tournament tables inside a scroll pane. A
 * FilterChangeDetector makes applyFilter start an AllInEquityWorker only when the filter differs
 * from the last one. setActive reapplies the theme, and the constructor registers two onboarding
 * help bubbles.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.AllInEquityChart;
import com.ixmemex.evlador.gui.AllInEquityWorker;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class TournamentAllInEquityPanel extends AbstractTabPanel
{
  private final AllInEquityChart equityPanel = new AllInEquityChart(TableType.TOURNAMENTS);
  private final JComponent equityComponent = ComponentFactory.createScrollPane(equityPanel.getPanel());

  public TournamentAllInEquityPanel()
  {
    super("tournamentsAllinEquityChart", Translations.t("sourcelist.charts.allinequity"));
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
    return equityComponent;
  }

  private final FilterChangeDetector filterValidator = new FilterChangeDetector();

  /**
   * Repeated calls with the same filter return early, so switching back to this tab does not start
   * another computation.
   */
  @Override
  public void applyFilter(FilterSet filter)
  {
    if (!filterValidator.filterChanged(filter)) {
      return;
    }
    new AllInEquityWorker(equityPanel, filter, TableType.TOURNAMENTS).execute();
  }

  /**
   * The active flag is ignored: the scroll pane and its direct children are re-themed on every
   * call.
   */
  @Override
  public void setActive(boolean active)
  {
    ThemeManager themeManager = ThemeManager.getInstance();
    themeManager.applyTheme(getContent());
    Component components[] = getContent().getComponents();
    for (Component c : components) {
      themeManager.applyThemeToComponent(c);
    }
  }

  /**
   * Both bubbles point at the same scroll pane, centred: the first with the help text, the second
   * with a link caption whose key ends in ".ssd" or ".pcp" depending on
   * AppConstants.ALTERNATE_EDITION.
   */
  @Override
  public void showOnboarding()
  {
    JComponent center = equityComponent;
    List<JComponent> componentList = new ArrayList<>();
    componentList.add(center);
    componentList.add(center);

    List<String> caption = new ArrayList<>();
    caption.add(Translations.t("onboarding.help.text.tournaments.all.in.equity"));
    caption.add(Translations.t("onboarding.help.text.tournaments.all.in.equity.link" + (AppConstants.ALTERNATE_EDITION ? ".ssd" : ".pcp")));

    List<HelpBubble> bubbles = new ArrayList<>();
    bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
    bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));

    HelpBubbles.register(getName(), componentList, caption, bubbles);
  }
}
