/*
 * Shows a combined bankroll chart tab. The constructor builds an empty themed chart inside a chart
 * panel, places a title row with a menu button above it, wraps everything in a scroll pane and
 * then shows the onboarding help bubbles. Filtering goes through a FilterChangeDetector, so a
 * ChartWorker redraws the chart only when the filter differs from the last one seen. Chart mouse
 * events are handled by a ChartTooltipOverlay that is given the title label, in place of the chart
 * panel's own tooltips.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.chart.BankrollChartFactory;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ChartUtils2;
import com.ixmemex.evlador.gui.ChartWorker;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.charts.ChartMenus;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;

import static com.ixmemex.evlador.translations.Translations.translate;

public class CombinedBankrollPanel extends AbstractTabPanel {

    private final ChartPanel chartPanel;
    private final JComponent panel;

    public CombinedBankrollPanel() {
        super("combinedBankroll", Translations.translate("sourcelist.charts.combinedbankroll"));

        final var factory = new BankrollChartFactory();
        // The chart starts empty; data arrives only once applyFilter starts a ChartWorker.
        final var chart = factory.createEmptyChart();

        // Apply theme to empty chart
        ThemeManager.getInstance().applyThemeToChart(chart);

        this.chartPanel = ChartUtils2.createChartPanel(chart);
        var wrapper = new JPanel(new BorderLayout());

        var titleLabel = createTitleLabel();
        final var menuButton = ChartMenus.createMenuButton(chartPanel);
        // The glue pushes the menu button to the right edge, with a 10-pixel gap after it.
        var titleBox = BoxBuilder.create()
                .add(titleLabel)
                .glue()
                .add(menuButton)
                .gap(10)
                .build();
        wrapper.add(titleBox, BorderLayout.NORTH);

        // Set main wrapper background for night mode
        wrapper.setBackground(onboardingEnabled ? AppConstants.NIGHT_BACKGROUND : Color.WHITE);
        wrapper.add(chartPanel, BorderLayout.CENTER);

        // Apply night mode to title UI elements
        if (onboardingEnabled) {
            titleLabel.setBackground(AppConstants.NIGHT_BACKGROUND);
            titleLabel.setForeground(AppConstants.NIGHT_FOREGROUND);
            titleBox.setBackground(AppConstants.NIGHT_BACKGROUND);
            titleBox.setForeground(AppConstants.NIGHT_FOREGROUND);
        }

        // The overlay receives both the chart panel and the title label; the built-in tooltips are
        // switched off right after it is registered.
        var mouseOverlay = new ChartTooltipOverlay(chartPanel, titleLabel);
        chartPanel.addChartMouseListener(mouseOverlay);
        chartPanel.setDisplayToolTips(false);

        this.panel = ComponentFactory.createScrollPane(wrapper);
        showOnboarding();
    }

    private JLabel createTitleLabel() {
        // A single space keeps the label at text height while it has nothing else to show.
        var label = new JLabel(" ");
        label.setBorder(BorderFactory.createEmptyBorder(4, 20, 2, 0));
        return label;
    }

    @Override
    public void showOnboarding() {
        // The targets, texts and bubbles lists are matched by index, so the two entries here form
        // two bubbles, both centered on the chart panel.
        var targets = new ArrayList<JComponent>();
        targets.add(chartPanel);
        targets.add(chartPanel);
        var helpText = new ArrayList<String>();
        helpText.add(translate("onboarding.help.text.overview.combined.bankroll"));
        // Picks which variant of the link text is shown, based on AppConstants.IS_SSD.
        String language = AppConstants.IS_SSD ? ".ssd" : ".pcp";
        helpText.add(translate("onboarding.help.text.overview.combined.bankroll.link" + language));
        var bubbles = new ArrayList<HelpBubble>();
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));

        // Keyed by this tab's name, which the constructor sets to "combinedBankroll".
        HelpBubbles.show(getName(), targets, helpText, bubbles);
    }

    @Override
    public JComponent getContent() {
        return panel;
    }

    /**
     * Remembers the last filter, so a repeated call with an unchanged filter does not rebuild the
     * chart.
     */
    private final FilterChangeDetector bankrollFilter = new FilterChangeDetector();

    @Override
    public void applyFilter(FilterSet filter) {
        if (bankrollFilter.filterChanged(filter)) {
            // The worker gets the chart panel directly and updates it once its work is done.
            new ChartWorker(chartPanel, filter).execute();
        }
    }

    @Override
    public void setActive(boolean active) {
        final var themeManager = ThemeManager.getInstance();

        // Re-themes the scroll pane and then each direct child, the same way ChartTabPanel does.
        themeManager.applyTheme(getContent());

        for (var component : getContent().getComponents()) {
            themeManager.applyThemeToComponent(component);
        }
    }

}
