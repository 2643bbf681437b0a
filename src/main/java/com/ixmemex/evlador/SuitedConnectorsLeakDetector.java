/*
 * Puts the suited-connectors leak detector in a tab. A SuitedConnectorsAction holds the hand limit
 * and receives each filter passed to applyFilter. A LeakDetectorPanel built around that action
 * supplies the component, which is wrapped in a scroll pane returned as the tab content.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.actions.leakdetectors.SuitedConnectorsAction;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Component;

import javax.swing.JComponent;

public class SuitedConnectorsLeakDetector extends AbstractTabPanel {

  private final SuitedConnectorsAction detector;
  private final JComponent panel;
  private final JComponent contentPane;

  /**
   * localHandLimit goes only to the action. isAll, isAllPlayers and player go only to the panel.
   */
  public SuitedConnectorsLeakDetector(Boolean isAll, Boolean isAllPlayers, Integer localHandLimit, String player) {
    super("suitedConnectorsLeakDetector", Translations.get("leakdetectors.suitedconnectors"));
    detector = new SuitedConnectorsAction(localHandLimit);
    panel = new LeakDetectorPanel(detector, isAll, isAllPlayers, player).getComponent();
    contentPane = ComponentFactory.createScrollPane(panel, 4);
  }

  @Override
  public boolean isRefreshable() {
    // Returns false, so the tab reports itself as not refreshable and relies on applyFilter for
    // updates.
    return false;
  }

  @Override
  public void onHide() {
    // ignore
  }

  @Override
  public void applyFilter(FilterSet filterSet) {
    // The filter is handed to the detector action rather than stored in this panel.
    detector.setFilter(filterSet);
  }

  @Override
  public JComponent getContent() {
    return contentPane;
  }

  @Override
  public void setActive(boolean value) {
    ThemeManager tm = ThemeManager.getInstance();
    tm.applyTheme(getContent());
    Component[]  components = getContent().getComponents();
    for (Component component : components) {
      tm.applyThemeToComponent(component);
    }
  }

  @Override
  public void showOnboarding() {

  }
}
