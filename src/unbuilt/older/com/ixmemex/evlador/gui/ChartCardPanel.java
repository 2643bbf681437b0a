/*
 * Switches one panel between three views, a chart, a busy indicator and an error message, stacked
 * as cards in a CardLayout. The chart panel and error label are kept in fields so showChart and
 * showError can update their content after switching to the matching card. The busy indicator is
 * created once and stays animating while its card is hidden.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.util.Images;

import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXBusyLabel;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class ChartCardPanel extends JPanel {

  /**
   * Card names tie each add call in the constructor to the show calls below; they must match
   * exactly.
   */
  private static final String CHART_CARD = "CHARTPANEL";
  private static final String PROGRESS_CARD = "PROGRESSBAR";
  private static final String ERROR_CARD = "ERRORMESSAGE";

  private final ChartPanel chartPanel;
  private final CardLayout cardLayout;
  private final JLabel errorLabel;

  public ChartCardPanel() {
    chartPanel = createChartPanel();
    errorLabel = createErrorLabel();
    cardLayout = new CardLayout();
    setLayout(cardLayout);
    add(chartPanel, CHART_CARD);
    add(createProgressPanel(), PROGRESS_CARD);
    add(errorLabel, ERROR_CARD);
    setOpaque(true);
    setBackground(Color.WHITE);
  }

  private JLabel createErrorLabel() {
    // The initial text is replaced by showError before the error card is ever shown through this
    // class.
    JLabel label = new JLabel("Foobar");
    label.setOpaque(true);
    label.setBackground(Color.WHITE);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setIcon(Images.ERROR_ICON);
    return label;
  }

  public void showProgress() {
    cardLayout.show(this, PROGRESS_CARD);
  }

  public void showError(String message) {
    cardLayout.show(this, ERROR_CARD);
    errorLabel.setText(message);
  }

  public void showChart(JFreeChart chart) {
    cardLayout.show(this, CHART_CARD);
    chartPanel.setChart(chart);
  }

  private ChartPanel createChartPanel() {
    ChartPanel chartPanel = ChartPanelFactory.create();
    chartPanel.setBackground(Color.WHITE);
    return chartPanel;
  }

  private JComponent createProgressPanel() {
    JXBusyLabel busyLabel = new JXBusyLabel();
    busyLabel.setBusy(true);
    // Glue on both sides centres the busy label horizontally.
    return BoxBuilder.createHorizontal().addHorizontalGlue().add(busyLabel).addHorizontalGlue().getBox();
  }
}
