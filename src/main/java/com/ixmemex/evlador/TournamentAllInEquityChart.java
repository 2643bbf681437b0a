/*
 * Source-list view that wraps a tournament all-in equity chart in a scroll pane and registers
 * onboarding help for it. A new EquityChartTask starts only when the filter differs from the one
 * the detector last saw. Theme changes are reapplied to the scroll pane and its direct children.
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

public class TournamentAllInEquityChart extends SourceListComponent {

    private final EquityChartPanel equityPanel;
    private final JComponent scrollPane;

    public TournamentAllInEquityChart() {
        super("tournamentsAllinEquityChart", Messages2.getMessage("sourcelist.charts.allinequity"));
        this.equityPanel = new EquityChartPanel(true);
        this.scrollPane = UiComponents.createScrollPane(equityPanel.getPanel());
        // Runs after scrollPane is assigned, because the help registration targets it.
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
        return this.scrollPane;
    }

    private final FilterChangeDetector filterChecker = new FilterChangeDetector();

    @Override
    public void applyFilter(FilterSet filterSet) {
        // Unchanged filters are skipped, so repeated refreshes do not restart the chart load.
        if (!filterChecker.filterChanged(filterSet)) {
            return;
        }
        new EquityChartTask(equityPanel, filterSet, TableType.TOURNAMENTS).execute();
    }

    @Override
    public void setActive(boolean flag) {
        // Runs the same way whether the flag is true or false.
        final ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(getComponent());
        for (Component c : getComponent().getComponents()) {
            themeManager.applyThemeToComponent(c);
        }
    }

    @Override
    public void refreshData() {
        // Registers two help entries, both anchored on the scroll pane and centred with zero
        // offsets. The second text key takes a .ssd or .pcp suffix from the SharkScope
        // authentication setting.
        JComponent child = scrollPane;
        List<JComponent> targetComponents = new ArrayList<>();
        targetComponents.add(child);
        targetComponents.add(child);
        List<String> text = new ArrayList<>();
        text.add(Messages2.getMessage("onboarding.help.text.tournaments.all.in.equity"));
        text.add(Messages2.getMessage("onboarding.help.text.tournaments.all.in.equity.link" + (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));
        List<HelpBubbleConfig> config = new ArrayList<>();
        config.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        config.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        OnboardingHelp.register(getKey(), targetComponents, text, config);
    }
}
