/*
 * Displays one user-defined chart for a given table type, titled from the chart data, in a scroll
 * pane with a title, a status hint and an options panel across the top. Each applyFilter call
 * starts a CustomChartWorker, which hands the finished chart to the chart panel and its status
 * text to the hint label through callbacks. The view cannot be edited in place, and its popup menu
 * offers only deletion of the chart entry.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.chart.DeleteChartAction;
import com.ixmemex.evlador.chart.ChartMenuFactory;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.gui.layout.HintLabel;
import com.ixmemex.evlador.gui.CustomChartPanel;
import com.ixmemex.evlador.gui.CustomChartWorker;
import com.ixmemex.evlador.gui.fonts.Fonts;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.ChartPanels;
import com.evlador.ui.sourcelist.ChartPreferenceEntry;
import com.evlador.parser.model.TableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartPanel;

public class TableChartView extends SourceListComponent {

  private final TableType tableType;
  private final CustomChart chartData;
  private final JComponent panel;

  /**
   * Field initializers run before the constructor body, so this empty chart panel already exists
   * when the constructor styles it and builds the options panel from it.
   */
  private final ChartPanel chartPanel = ChartPanels.createChartPanel(CustomChartPanel.createEmptyChart());
  private final JLabel statusLabel;

  public TableChartView(TableType tableType, CustomChart chartData, String key) {
    super(key, chartData.getTitle());
    this.tableType = tableType;
    this.chartData = chartData;
    chartPanel.setBackground(Color.WHITE);

    final JPanel scrollContent = new JPanel(new BorderLayout());
    scrollContent.setOpaque(true);
    scrollContent.setBackground(Color.WHITE);
    scrollContent.add(chartPanel, BorderLayout.CENTER);

    final JLabel label = new JLabel(chartData.getTitle());
    label.setFont(Fonts.getLabelFont());
    // Filled later by the worker through setStatusText.
    statusLabel = HintLabel.createHintLabel();

    final JComponent options = ChartMenuFactory.createOptionsPanel(chartPanel);

    final Box topBox = BoxBuilder.createHorizontal()
      .addHorizontalStrut(10)
      .add(label)
      .addHorizontalStrut(10)
      .add(statusLabel)
      .addHorizontalGlue()
      .add(options)
      .setBorder(BorderFactory.createEmptyBorder(3, 0, 1, 2))
      .getBox();
    scrollContent.add(topBox, BorderLayout.NORTH);

    // Fully qualified because UiComponents is not imported in this file.
    this.panel = com.ixmemex.evlador.gui.UiComponents.createScrollPane(scrollContent);
  }

  @Override
  public boolean isEditable() {
    return false;
  }

  @Override
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public JPopupMenu createPopupMenu(ChartPreferenceEntry entry) {
    final JPopupMenu popup = new JPopupMenu();
    // The delete action receives both the source-list entry and this view's chart definition.
    popup.add(new DeleteChartAction(entry, getChartData()));
    WindowUtils.applyMenuFont(popup, Fonts.getLabelFont());
    return popup;
  }

  @Override
  public void applyFilter(FilterSet filters) {
    // A fresh worker is created on every call, with no check for an unchanged filter set;
    // chartPanel::setChart receives the built chart and this::setStatusText the status message.
    final CustomChartWorker chartWorker = new CustomChartWorker(filters, tableType, chartData, true, chartPanel::setChart, this::setStatusText);
    chartWorker.execute();
  }

  private void setStatusText(String s) {
    statusLabel.setText(s);
  }

  public CustomChart getChartData() {
    return chartData;
  }

  @Override
  public void setActive(boolean e) {
    // The flag is not read; each call restyles the scroll pane and each of its direct children
    // with the shared theme.
    final ThemeManager theme = ThemeManager.getInstance();
    theme.applyTheme(getComponent());
    for (Component component : getComponent().getComponents()) {
      theme.applyThemeToComponent(component);
    }
  }

  @Override
  public void refreshData() {
    // nothing to do
  }
}
