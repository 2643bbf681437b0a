/*
 * Builds a page that wraps a CustomChartPanel in a scroll pane. On each filter change it builds a
 * chart definition from the panel's current state and runs a CustomChartWorker, which hands its
 * results back to the panel's setChart and logChartCreated. setActive reapplies the theme, and
 * refreshData registers three onboarding help bubbles.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.CustomChartPanel;
import com.ixmemex.evlador.gui.CustomChartWorker;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class CustomChartPage extends SourceListComponent {

    private final CustomChartPanel chartController;
    private final JComponent chartContainer;
    private final TableType tableType;

    public CustomChartPage(TableType tableType) {
        // The key includes the table type, for example "customChart.RING_GAMES".
        super("customChart." + tableType.name(), Messages2.getMessage("sourcelist.charts.customchart"));
        this.tableType = tableType;
        chartController = new CustomChartPanel(tableType);
        chartContainer = UiComponents.createScrollPane(chartController.getPanel());
        refreshData();
    }

    @Override
    public JComponent getComponent() {
        return chartContainer;
    }

    @Override
    public void applyFilter(FilterSet filter) {
        // Nothing is drawn until Launcher has a main frame controller.
        if (Launcher.getInstance().getMainFrameController() == null) {
            return;
        }
        // The chart definition is rebuilt from the panel's current settings on every call, so the
        // worker always uses the latest choices.
        CustomChart chart = chartController.buildCustomChart();
        Log.info("Updating chart " + chart);
        new CustomChartWorker(filter, tableType, chart, false, chartController::setChart, chartController::logChartCreated).execute();
    }

    @Override
    public void setActive(boolean value) {
        ThemeManager themeManager = ThemeManager.getInstance();
        // The theme is applied to the scroll pane and to each of its direct children.
        themeManager.applyTheme(getComponent());
        Component[] components = getComponent().getComponents();
        for(Component component : components) {
            themeManager.applyTheme(component);
        }
    }

    @Override
    public void refreshData() {
        List<Component> components = new ArrayList<>();
        // The save button is listed twice. The three component, text and config lists are kept the
        // same length and built in matching order.
        components.add(chartController.getSaveButton());
        components.add(chartController.getSaveButton());
        components.add(chartContainer);

        List<String> texts = new ArrayList<>();
        String baseMessageString = "onboarding.help.text." + (tableType.equals(TableType.RING_GAMES) ? "ring.games" : "tournaments") + ".custom.chart";
        texts.add(Messages2.getMessage(baseMessageString + ".1"));
        texts.add(Messages2.getMessage(baseMessageString + ".2"));
        // The suffix is ".ssd" when SHARKSCOPE_AUTHENTICATED is true and ".pcp" otherwise, for
        // example "onboarding.help.text.ring.games.custom.chart.link.ssd".
        texts.add(Messages2.getMessage(baseMessageString + ".link" + (AppSettings.SHARKSCOPE_AUTHENTICATED?".ssd":".pcp")));
        List<HelpBubbleConfig> configs = new ArrayList<>();
        // The first bubble, matched by order to the first save-button entry, uses a horizontal
        // offset of -800.
        configs.add(new HelpBubbleConfig(BubblePosition.RIGHT, -800, 0, true));
        configs.add(new HelpBubbleConfig(BubblePosition.LEFT, 0, 0, true));
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        OnboardingHelp.register(getKey(), components, texts, configs);
    }
}
