/*
 * Shows the ring-game all-in equity chart inside a scroll pane and registers onboarding help for
 * it. A changed filter starts an EquityChartTask that fills the EquityChartPanel model for
 * TableType.RING_GAMES. A FilterChangeDetector drops repeats of the same filter. The help bubbles
 * are registered from the constructor through refreshData.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.EquityChartPanel;
import com.ixmemex.evlador.gui.EquityChartTask;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class RingGameAllInEquityPanel extends SourceListComponent {

    private final EquityChartPanel equityChartModel = new EquityChartPanel(false);
    /**
     * Field initializers run in order, so the model exists before its panel is wrapped in the
     * scroll pane.
     */
    private final JComponent chartPanel = UiComponents.createScrollPane(equityChartModel.getPanel());

    public RingGameAllInEquityPanel() {
        super("ringGameAllinEquityChart", Messages2.getMessage("sourcelist.charts.allinequity"));
        // Field initializers have already run at this point, so chartPanel is set before
        // refreshData reads it.
        refreshData();
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public JComponent getComponent() {
        return chartPanel;
    }

    private final FilterChangeDetector filterValidator = new FilterChangeDetector();

    @Override
    public void applyFilter(FilterSet filter) {
        // Returns early when the detector reports no change, so a repeated filter starts no new
        // chart task.
        if (!filterValidator.filterChanged(filter)) {
            return;
        }
        // A fresh task is built for each changed filter, sharing the one chart model.
        EquityChartTask task = new EquityChartTask(equityChartModel, filter, TableType.RING_GAMES);
        task.execute();
    }

    @Override
    public void setActive(boolean isActive) {
        // Themes the scroll pane and then each of its direct children; the result is the same
        // whatever isActive is.
        var theme = ThemeManager.getInstance();
        theme.applyTheme(getComponent());
        for (Component component : getComponent().getComponents()) {
            theme.applyThemeToComponent(component);
        }
    }

    @Override
    public void refreshData() {
        JComponent chartPanel = this.chartPanel;
        // The three lists are built index-aligned: entry i of components, texts and configs belong
        // together, so both bubbles anchor to the same scroll pane, centered with no offset.
        List<JComponent> components = new ArrayList<JComponent>();
        components.add(chartPanel);
        components.add(chartPanel);
        List<String> texts = new ArrayList<String>();
        texts.add(Messages2.getMessage("onboarding.help.text.ring.games.all.in.equity"));
        // The link key ends in ".ssd" when AppSettings.SHARKSCOPE_AUTHENTICATED is true and in
        // ".pcp" otherwise, e.g. "onboarding.help.text.ring.games.all.in.equity.link.pcp".
        texts.add(Messages2.getMessage("onboarding.help.text.ring.games.all.in.equity.link" + (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));
        List<HelpBubbleConfig> configs = new ArrayList<HelpBubbleConfig>();
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        OnboardingHelp.register(getKey(), components, texts, configs);
    }

}
