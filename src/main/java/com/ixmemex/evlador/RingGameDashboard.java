/*
 * Ring-game basic statistics tab that stacks a stats DashboardPanel above a dial panel, in a
 * padded vertical box inside a scroll pane. If creating the embedded dial panel throws, a
 * placeholder panel with the exception message takes its place, so the tab still builds.
 * applyFilter refreshes the stats panel and loads the dial statistics only when the
 * FilterChangeDetector reports that the filters changed.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.DashboardPanel;
import com.ixmemex.evlador.gui.dials.DialPanel;
import com.ixmemex.evlador.gui.dials.DialPanelTypes;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class RingGameDashboard extends AbstractTabPanel
{
	public static final String ID = "ringGameDashboard";
	
	private final DashboardPanel statsPanel = DashboardPanel.ringGamesDashboard();

	private final JComponent root;
	
	/**
	 * Replaced in the constructor by the created dials or, if creation fails, by a placeholder.
	 */
	private DialPanel dialPanel = null;

    public RingGameDashboard() {
		super(ID, Translations.get("sourcelist.dashboard.basicstatistics"));

        statsPanel.setOpaque(true);
        ThemeManager.getInstance().applyTheme(statsPanel);

        // Any exception from creating the dials is logged and turned into a placeholder, so a dial
        // failure does not stop the tab from being built.
        try
        {
        	dialPanel = DialPanel.createPanel(DialPanelTypes.EMBEDDED_RING_GAMES);
        }
        catch (Exception e)
        {
        	Log.error("Cannot intialize dials panel in RingGameDashboard", e);
        	dialPanel = DialPanel.createPlaceholderPanel(DialPanelTypes.EMBEDDED_RING_GAMES, e.getMessage());
        }
        
		// The order of the add calls sets the layout: stats first, then dials, then 100 units of
		// trailing space, with padding of 10 around all of it.
		this.root = ComponentFactory.createScrollPane(BoxBuilder.create()
		        .vertical()
		        .leftAligned()
		        .padding(10)
		        .add(statsPanel)
		        .add(dialPanel)
		        .addSpace(100)
		        .build());
		ThemeManager.getInstance().applyTheme(this.root);

        showOnboarding();
    }

    @Override
    public JComponent getContent() {
        return this.root;
    }

	private final FilterChangeDetector filterChecker = new FilterChangeDetector();

    @Override
    public void applyFilter(final FilterSet filters)
    {
        if (!this.filterChecker.filterChanged(filters)) {
            return; // Don't refresh if nothing has changed for this tab
        }

		this.statsPanel.refresh(filters, TableType.RING_GAMES);
		// Dial statistics are loaded through a static call keyed by panel type, not through the
		// dialPanel field.
		DialPanel.loadStatistics(filters, DialPanelTypes.EMBEDDED_RING_GAMES);
    }

    @Override
    public void setActive(final boolean active)
    {
        final ThemeManager themeManager = ThemeManager.getInstance();

        // Themes the stats panel and its direct children, then the root and the dial panel as
        // wholes; the dial panel's children are not visited here.
        themeManager.applyTheme(this.statsPanel);
        for (final Component component : this.statsPanel.getComponents())
        {
            themeManager.applyThemeToComponent(component);
        }
        themeManager.applyTheme(this.root);
        themeManager.applyTheme(this.dialPanel);
    }

	@Override
	public void showOnboarding()
	{
		// Three parallel lists. The first bubble sits on the stats panel and the second on the
		// dials. The third returns to the stats panel with the link text, offset by 170 and -100.
		final List<JComponent> components = new ArrayList<JComponent>();
		components.add(statsPanel);
		components.add(dialPanel);
		components.add(statsPanel);

		final List<String> texts = new ArrayList<String>();
		texts.add(Translations.get("onboarding.help.text.ring.games.basic.statistics.1"));
		texts.add(Translations.get("onboarding.help.text.ring.games.basic.statistics.2"));
		texts.add(Translations.get("onboarding.help.text.ring.games.basic.statistics.link" + (AppConstants.sharkScopeDesktop ? ".ssd" : ".pcp")));
		
		final List<HelpBubble> positionsAndOffsets = new ArrayList<HelpBubble>();
		positionsAndOffsets.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
		positionsAndOffsets.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
		positionsAndOffsets.add(new HelpBubble(BubblePosition.CENTER, 170, -100, true));

        HelpBubbles.register(this.getName(), components, texts, positionsAndOffsets);
	}
}
