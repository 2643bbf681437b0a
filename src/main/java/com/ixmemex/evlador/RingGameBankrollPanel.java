/*
 * Shows the ring-game bankroll chart in a scroll pane and registers onboarding help for it. When
 * the filter changes, a ChartLoader is started with the shared BankrollChartPanel model, the
 * filter and the model's current isShowInBbs setting. A FilterChangeDetector stops identical
 * filters from reloading. Help registration runs from the constructor through refreshData.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.BankrollChartPanel;
import com.ixmemex.evlador.gui.ChartLoader;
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

public class RingGameBankrollPanel extends SourceListComponent {

    private final BankrollChartPanel bankrollModel = new BankrollChartPanel();
    private final JComponent bankrollPanel = UiComponents.createScrollPane(bankrollModel.getPanel());

    public RingGameBankrollPanel() {
        super("bankroll.ringgames", Messages2.getMessage("sourcelist.charts.bankroll"));
        // Both fields are initialized before this body runs, so the scroll pane is ready for the
        // help registration.
        refreshData();
    }

    @Override
    public JComponent getComponent() {
        return bankrollPanel;
    }

    private final FilterChangeDetector filterValidator = new FilterChangeDetector();

    @Override
    public void applyFilter(FilterSet filter) {
        // An unchanged filter leaves the chart as it is and starts no loader.
        if (!filterValidator.filterChanged(filter)) {
            return;
        }
        // isShowInBbs is read when the filter changes, so this load uses the model's setting as it
        // is at that moment.
        ChartLoader task = new ChartLoader(bankrollModel, filter, bankrollModel.isShowInBbs());
        task.execute();
    }

    @Override
    public void setActive(boolean isActive) {
        // Themes the scroll pane, then each direct child in turn; isActive does not change what is
        // done.
        var theme = ThemeManager.getInstance();
        theme.applyTheme(getComponent());
        for (Component component : getComponent().getComponents()) {
            theme.applyThemeToComponent(component);
        }
    }

    @Override
    public void refreshData() {
        JComponent bankrollPanel = this.bankrollPanel;
        // Entries at the same index across the three lists form one bubble, so two bubbles,
        // general text then link, share the scroll pane.
        List<JComponent> components = new ArrayList<JComponent>();
        components.add(bankrollPanel);
        components.add(bankrollPanel);
        List<String> texts = new ArrayList<String>();
        texts.add(Messages2.getMessage("onboarding.help.text.ring.games.bankroll"));
        // Chooses the ".ssd" link text when AppSettings.SHARKSCOPE_AUTHENTICATED is true, else
        // ".pcp".
        texts.add(Messages2.getMessage("onboarding.help.text.ring.games.bankroll.link" + (AppSettings.SHARKSCOPE_AUTHENTICATED ? ".ssd" : ".pcp")));
        List<HelpBubbleConfig> configs = new ArrayList<HelpBubbleConfig>();
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        configs.add(new HelpBubbleConfig(BubblePosition.CENTER, 0, 0, true));
        OnboardingHelp.register(getKey(), components, texts, configs);
    }

}
