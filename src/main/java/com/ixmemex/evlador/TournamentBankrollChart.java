/*
 * Shows a bankroll chart for the current filter inside a scroll pane and registers two onboarding
 * help bubbles on that pane. The constructor builds the chart panel, wraps it, then calls
 * refreshData to register the help. applyFilter hands each changed filter to a BankrollChartWorker
 * that fills the panel. setActive reapplies the theme to the pane and its direct children.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.BankrollChartPanel2;
import com.ixmemex.evlador.gui.BankrollChartWorker;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbleConfig;
import com.ixmemex.evlador.gui.help.OnboardingHelp;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.AppSettings;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Tournament bankroll chart in a scroll pane with onboarding help.
 */
public class TournamentBankrollChart extends SourceListComponent {

    private final BankrollChartPanel2 bankrollPanel;
    private final JComponent scrollPane;

    public TournamentBankrollChart() {
        super("tournamentBankroll", Messages2.getMessage("sourcelist.charts.bankroll"));
        this.bankrollPanel = new BankrollChartPanel2();
        this.scrollPane = UiComponents.createScrollPane(bankrollPanel.getPanel());
        // Must run after scrollPane is assigned, since refreshData targets it; called earlier,
        // both help targets would be null.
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

    /**
     * Keeps state across applyFilter calls, so this one detector decides whether each incoming
     * filter differs from the previous one.
     */
    private final FilterChangeDetector filterChecker = new FilterChangeDetector();

    @Override
    public void applyFilter(FilterSet filterSet) {
        // The worker runs only when the filter has changed since the last call.
        if (!filterChecker.filterChanged(filterSet)) {
            return;
        }
        new BankrollChartWorker(bankrollPanel, filterSet).execute();
    }

    @Override
    public void setActive(boolean flag) {
        // Runs on every call whatever the flag, so deactivating the chart also reapplies the
        // theme.
        final ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(getComponent());
        for (Component c : getComponent().getComponents()) {
            themeManager.applyThemeToComponent(c);
        }
    }

    @Override
    public void refreshData() {
        // Two bubbles on the scroll pane, an explanation then a link; the three lists are matched
        // by index.
        List<JComponent> targetComponents = new ArrayList<>();
        targetComponents.add(scrollPane);
        targetComponents.add(scrollPane);
        List<String> text = new ArrayList<>();
        text.add(Messages2.getMessage("onboarding.help.text.tournaments.bankroll"));
        // The suffix is chosen from SHARKSCOPE_AUTHENTICATED each time refreshData runs, so
        // calling it again picks up a changed setting.
        text.add(Messages2.getMessage("onboarding.help.text.tournaments.bankroll.link" + (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));
        List<HelpBubbleConfig> config = new ArrayList<>();
        config.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        config.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        OnboardingHelp.register(getKey(), targetComponents, text, config);
    }
}
