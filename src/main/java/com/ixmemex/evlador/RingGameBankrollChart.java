/*
 * Ring-game bankroll tab, with the bankroll chart panel shown inside a scroll pane. applyFilter
 * starts a ChartLoadingWorker only when the FilterChangeDetector reports that the filters changed.
 * It passes the panel's show-in-bbs setting as read at that moment.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.BankrollChartPanel;
import com.ixmemex.evlador.gui.ChartLoadingWorker;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class RingGameBankrollChart extends AbstractTabPanel
{
	private final BankrollChartPanel chart = new BankrollChartPanel();

	/**
	 * Field initialisers run before the constructor body, so the chart panel exists here, and
	 * chartComponent is ready before showOnboarding registers it.
	 */
	private final JComponent chartComponent = ComponentFactory.createScrollPane(chart.getPanel());

	public RingGameBankrollChart() {
		super("bankroll.ringgames", Translations.get("sourcelist.charts.bankroll"));

        showOnboarding();
	}

    @Override
    public JComponent getContent() {
        return this.chartComponent;
    }

	/**
	 * Each tab instance has its own detector, separate from those of the other chart tabs.
	 */
	private final FilterChangeDetector filterChecker = new FilterChangeDetector();

    @Override
    public void applyFilter(final FilterSet filters) {
        // With unchanged filters no worker starts, even if the bbs setting changed since the last
        // load.
        if (!this.filterChecker.filterChanged(filters)) {
            return; // Don't refresh if nothing has changed for this tab
        }

        (new ChartLoadingWorker(this.chart, filters, this.chart.isShowInBbs())).execute();
    }

    @Override
    public void setActive(boolean active) {
        final ThemeManager themeManager = ThemeManager.getInstance();

        themeManager.applyTheme(this.getContent());

        for (final Component component : this.getContent().getComponents()) {
            // Only the scroll pane's direct children are themed here.
            themeManager.applyThemeToComponent(component);
        }
    }

	@Override
	public void showOnboarding()
	{
		// Parallel lists, where each index pairs a component, a text and a bubble. Both bubbles
		// anchor on the chart, the first with the help text and the second with the link text
		// picked by the product flag.
		final List<JComponent> components = new ArrayList<JComponent>();
		components.add(chartComponent);
		components.add(chartComponent);

		final List<String> texts = new ArrayList<String>();
		texts.add(Translations.get("onboarding.help.text.ring.games.bankroll"));
		texts.add(Translations.get("onboarding.help.text.ring.games.bankroll.link" + (AppConstants.sharkScopeDesktop ? ".ssd" : ".pcp")));

		final List<HelpBubble> positionsAndOffsets = new ArrayList<HelpBubble>();
		positionsAndOffsets.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
		positionsAndOffsets.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));

        HelpBubbles.register(this.getName(), components, texts, positionsAndOffsets);
	}
}
