/*
 * Shows exactly one of three cards in a white panel: a spinning busy label, a JFreeChart view, or
 * an error label with an icon. The constructor builds each component once and registers it in a
 * CardLayout under a string key. After that, showProgress, showChart and showError only switch the
 * visible card. The chart and error calls also push their new content into the component they
 * reuse.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.util.Icons;

import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.JXBusyLabel;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * A single Swing panel that displays exactly one of
 * a busy indicator
 * a chart
 * an error message
 */
public class ChartCardPanel extends JPanel {
    /**
     * These keys only need to differ from one another; each one ties an add call in the
     * constructor to the matching cardLayout.show call.
     */
    private final static String CHART_CARD = "CHARTPANEL";
    private final static String PROGRESS_CARD = "PROGRESSBAR";
    private final static String ERROR_CARD = "ERRORMESSAGE";

    private final ChartPanel chartPanel;
    private final JLabel errorLabel;
    private final CardLayout cardLayout = new CardLayout();

    public ChartCardPanel() {
        chartPanel = createChartPanel();
        errorLabel = createErrorLabel();

        setLayout(cardLayout);
        add(chartPanel, CHART_CARD);
        add(createBusyPanel(), PROGRESS_CARD);
        add(errorLabel, ERROR_CARD);

        setOpaque(true);
        setBackground(Color.WHITE);
    }

    private JLabel createErrorLabel() {
        JLabel errorLabel;
        // showError replaces this text whenever the error card is shown, so this initial text is
        // never on screen.
        errorLabel = new JLabel("Foobar");
        errorLabel.setOpaque(true);
        errorLabel.setBackground(Color.WHITE);
        errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        errorLabel.setIcon(Icons.errorIcon);
        return errorLabel;
    }

    public void showProgress() {
        cardLayout.show(this, PROGRESS_CARD);
    }

    public void showError(String msg) {
        cardLayout.show(this, ERROR_CARD);
        errorLabel.setText(msg);
    }

    public void showChart(JFreeChart chart) {
        cardLayout.show(this, CHART_CARD);
        // A single ChartPanel is reused, so each call replaces whatever chart was shown before.
        chartPanel.setChart(chart);
    }

    private ChartPanel createChartPanel() {
        ChartPanel chartPanel = ChartUtils2.createChartPanel();
        chartPanel.setBackground(Color.WHITE);
        return chartPanel;
    }

    private JComponent createBusyPanel() {

        JXBusyLabel spinner = new JXBusyLabel();
        // The spinner is set busy once and never stopped, so it animates whenever the progress
        // card is visible.
        spinner.setBusy(true);

        // centre the spinner between glue
        return BoxBuilder.create().addGlue().add(spinner).addGlue().build();
    }

}
