/*
 * Tab page hosting a user-defined chart for one table type inside a scroll pane. On each filter
 * change it reads the chart panel's current definition. It then runs a CustomChartWorker that
 * receives the panel's setChart and logChartCreated as callbacks. Activation reapplies the theme,
 * and the constructor requests three onboarding bubbles.
 */
package com.ixmemex.evlador;

import static com.ixmemex.evlador.translations.Translations.translate;

import com.ixmemex.evlador.chart.CustomChart;
import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.CustomChartPanel;
import com.ixmemex.evlador.gui.CustomChartWorker;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class CustomChartPage extends AbstractTabPanel {
    private final CustomChartPanel chartPanel;
    private final JComponent chartWrapper;
    private final TableType tableType;

    public CustomChartPage(final TableType tableType) {
        super("customChart." + tableType.name(), translate("sourcelist.charts.customchart"));
        this.tableType = tableType;
        chartPanel = new CustomChartPanel(tableType);
        chartWrapper = ComponentFactory.createScrollPane(chartPanel.getPanel());

        showOnboarding();
    }

    @Override
    public JComponent getContent() {
        return chartWrapper;
    }

    @Override
    public void applyFilter(FilterSet filter) {
        // Filters applied before the main window controller exists are ignored, and no chart is
        // built for them.
        if (Launcher.getInstance().getMainFrameController() == null) {
            return;
        }

        // The definition is read at call time, so chart edits made in the panel are used on the
        // next filter change.
        final CustomChart definition = chartPanel.getChartDefinition();
        Log.info("Updating chart " + definition);

        new CustomChartWorker(
                filter,
                tableType,
                definition,
                false,
                chartPanel::setChart,
                chartPanel::logChartCreated
        ).execute();
    }

    @Override
    public void setActive(boolean active) {
        final ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(getContent());
        final Component[] components = getContent().getComponents();
        // The per-component theme reaches only the direct children of the scroll wrapper, in
        // addition to the wrapper itself.
        for (Component component : components) {
            themeManager.applyThemeToComponent(component);
        }
    }

    @Override
    public void showOnboarding() {
        List<JComponent> assignedComponents = new ArrayList<>();
        assignedComponents.add(chartPanel.getSaveButton());
        assignedComponents.add(chartPanel.getSaveButton());
        assignedComponents.add(chartWrapper);

        List<String> bubbleText = new ArrayList<>();
        // The keys take the form onboarding.help.text.ring.games.custom.chart.1. Non-ring table
        // types use tournaments in place of ring.games.
        String page = "onboarding.help.text." + (tableType.equals(TableType.RING_GAMES) ? "ring.games" : "tournaments") + ".custom.chart";

        bubbleText.add(translate(page + ".1"));
        bubbleText.add(translate(page + ".2"));
        // The third text picks its link key by build: .ssd when sharkScopeBuild is set, .pcp
        // otherwise.
        bubbleText.add(translate(page + ".link" + (AppConstants.sharkScopeBuild ? ".ssd" : ".pcp")));

        List<HelpBubble> helpBubbles = new ArrayList<>();
        // Entries go into all three lists in the same order. The two save-button entries get a
        // right bubble shifted 800 pixels left and a left bubble, and the wrapper gets a centered
        // one.
        helpBubbles.add(new HelpBubble(BubblePosition.RIGHT, -800, 0, true));
        helpBubbles.add(new HelpBubble(BubblePosition.LEFT, 0, 0, true));
        helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));

        HelpBubbles.show(getName(), assignedComponents, bubbleText, helpBubbles);
    }
}
