/*
 * Shows one bankroll chart in a scroll pane, with a header row made of a label and an options
 * panel from the chart menu factory. The constructor starts with an empty chart, and data arrives
 * only when applyFilter sees a changed filter set and hands the chart panel to a background
 * worker. A mouse listener is wired to both the chart and the header label. The constructor ends
 * by calling refreshData, which registers onboarding help bubbles under this component's key.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.chart.BankrollChartBuilder;
import com.ixmemex.evlador.chart.ChartMenuFactory;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.BankrollChartWorker2;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.ChartPanels;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;

public class CombinedBankrollChart extends SourceListComponent {

  private final ChartPanel chartPanel;
  private final JComponent panel;

  public CombinedBankrollChart() {
    super("combinedBankroll", Messages2.getMessage("sourcelist.charts.combinedbankroll"));

    // Starts empty so the panel can be laid out before any query has run; the worker fills in the
    // chart later.
    chartPanel = ChartPanels.createChartPanel(new BankrollChartBuilder().createEmptyChart());
    chartPanel.setBackground(Color.WHITE);

    final JPanel scrollComponent = new JPanel(new BorderLayout());
    final JLabel label = createHeaderLabel();
    final JComponent options = ChartMenuFactory.createOptionsPanel(chartPanel);

    scrollComponent.add(BoxBuilder.createHorizontal()
        .add(label)
        .addHorizontalGlue()
        .add(options)
        .addHorizontalStrut(10)
        .getBox(),
      BorderLayout.NORTH);
    scrollComponent.setBackground(Color.WHITE);
    scrollComponent.add(chartPanel, BorderLayout.CENTER);
    // The listener receives the header label as well as the chart, and tooltips are switched off
    // just after, so chart hover is left to this listener rather than to JFreeChart tooltips.
    final ChartHighlightListener highlightListener = new ChartHighlightListener(chartPanel, label);
    chartPanel.addChartMouseListener(highlightListener);
    chartPanel.setDisplayToolTips(false);

    this.panel = UiComponents.createScrollPane(scrollComponent);

    refreshData();
  }

  private JLabel createHeaderLabel() {
    // A single space rather than empty text gives the label the height of a text line, so the
    // header row does not collapse before anything is written into it.
    final JLabel label = new JLabel(" ");
    label.setBorder(BorderFactory.createEmptyBorder(4, 20, 2, 0));
    return label;
  }

  @Override
  public JComponent getComponent() {
    return panel;
  }

  /**
   * Holds the previously applied filters so that repeated calls with an unchanged set start no new
   * query.
   */
  private final FilterChangeDetector legendFilter = new FilterChangeDetector();

  @Override
  public void applyFilter(FilterSet filters) {
    // Only a changed filter set starts a new worker; calling again with the same filters leaves
    // the current chart as it is.
    if (legendFilter.filterChanged(filters)) {
      new BankrollChartWorker2(chartPanel, filters).execute();
    }
  }

  @Override
  public void setActive(boolean e) {
    // The flag is not read; each call restyles the scroll pane and then each of its direct
    // children through the shared theme instance.
    final ThemeManager theme = ThemeManager.getInstance();
    theme.applyTheme(getComponent());
    for (Component component : getComponent().getComponents()) {
      theme.applyThemeToComponent(component);
    }
  }

  @Override
  public void refreshData() {
    // The highlight list, captions and bubble configs are matched by position: entry 0 pairs the
    // chart with the overview text, and entry 1 pairs the chart again with the link text, both as
    // centred bubbles.
    List<JComponent> highlightComponents = new ArrayList<>();
    highlightComponents.add(chartPanel);
    highlightComponents.add(chartPanel);

    final List<String> captions = new ArrayList<>();
    captions.add(Messages2.getMessage("onboarding.help.text.overview.combined.bankroll"));
    // The key gets ".ssd" when the authentication flag in AppSettings is set and ".pcp" otherwise,
    // so both message keys must exist.
    captions.add(Messages2.getMessage("onboarding.help.text.overview.combined.bankroll.link" + (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));

    List<HelpBubbleConfig> configs = new ArrayList<>();
    configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
    configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));

    OnboardingHelp.register(getKey(), highlightComponents, captions, configs);
  }
}
