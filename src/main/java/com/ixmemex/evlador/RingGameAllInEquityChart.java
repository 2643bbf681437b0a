/*
 * All-in equity chart tab for ring games, with the chart panel shown inside a scroll pane.
 * applyFilter starts an AllInEquityWorker for ring games only when the FilterChangeDetector
 * reports that the filters changed. Otherwise the chart keeps what it last loaded.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.AllInEquityChart;
import com.ixmemex.evlador.gui.AllInEquityWorker;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class RingGameAllInEquityChart extends AbstractTabPanel
{
	private final AllInEquityChart chart = new AllInEquityChart(TableType.RING_GAMES);

	/**
	 * Field initialisers run before the constructor body, so chart exists when its panel is
	 * wrapped here, and chartComponent exists before showOnboarding registers it.
	 */
	private final JComponent chartComponent = ComponentFactory.createScrollPane(chart.getChartPanel());

	public RingGameAllInEquityChart()
	{
		super("ringGameAllinEquityChart", Translations.get("sourcelist.charts.allinequity"));
		showOnboarding();
	}

	@Override
	public boolean isRefreshable()
	{
		return false;
	}

	@Override
	public void onHide()
	{
	}

	@Override
	public JComponent getContent()
	{
		return this.chartComponent;
	}

	/**
	 * Each tab instance has its own detector, separate from the detectors of other tabs.
	 */
	private final FilterChangeDetector filterChecker = new FilterChangeDetector();

    @Override
    public void applyFilter(FilterSet filters) {
        if (!this.filterChecker.filterChanged(filters)) {
            return; // Don't refresh if nothing has changed for this tab
        }

        (new AllInEquityWorker(this.chart, filters, TableType.RING_GAMES)).execute();
    }

    @Override
    public void setActive(boolean active) {
        final ThemeManager themeManager = ThemeManager.getInstance();

        themeManager.applyTheme(this.getContent());

        // Only the scroll pane's direct children are themed here.
        for (final Component component : this.getContent().getComponents()) {
            themeManager.applyThemeToComponent(component);
        }
    }

	@Override
	public void showOnboarding()
	{
		// Parallel lists, where each index pairs a component, a text and a bubble. Both bubbles
		// anchor on the chart, one with the help text and one with the link text picked by the
		// product flag, each centred with zero offsets.
		final List<JComponent> components = new ArrayList<JComponent>();
		components.add(chartComponent);
		components.add(chartComponent);

		final List<String> texts = new ArrayList<String>();
		texts.add(Translations.get("onboarding.help.text.ring.games.all.in.equity"));
		texts.add(Translations.get("onboarding.help.text.ring.games.all.in.equity.link" + (AppConstants.sharkScopeDesktop ? ".ssd" : ".pcp")));

		final List<HelpBubble> positionsAndOffsets = new ArrayList<HelpBubble>();
		positionsAndOffsets.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
		positionsAndOffsets.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));

        HelpBubbles.register(this.getName(), components, texts, positionsAndOffsets);
	}
}
