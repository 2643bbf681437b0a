/*
 * Builds the tournament dashboard page, with a basic statistics panel and a dial panel laid out
 * side by side. If the dial panel fails to build, the error is logged and a placeholder carrying
 * the exception message takes its place, so the page still opens. A filter change the
 * FilterMatcher accepts refreshes both panels for tournament tables. Three help bubbles point at
 * the two panels.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ComponentWrapper;
import com.ixmemex.evlador.gui.DashboardPanel;
import com.ixmemex.evlador.gui.FilterMatcher;
import com.ixmemex.evlador.gui.layout.ComponentBuilder;
import com.ixmemex.evlador.gui.dials.DialPanel;
import com.ixmemex.evlador.gui.dials.DialPanelTypes;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.ui.sourcelist.SourceListItem;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class TournamentDashboardView extends PageComponent {
    private final DashboardPanel basicStatsPanel;
    /**
     * Not final, because it is assigned in both the try and the catch, and Java's
     * definite-assignment rules reject that for a final field.
     */
    private DialPanel dialPanel = null;
    private final JComponent dashboardComponent;

    public TournamentDashboardView() {
        super("tournamentDashboard", Translations.translate("sourcelist.dashboard.basicstatistics"));
        this.basicStatsPanel = DashboardPanel.tournamentDashboard();
        this.basicStatsPanel.setOpaque(true);
        AppSettings.getInstance().register(this.basicStatsPanel);
        try {
            this.dialPanel = DialPanel.createPanel(DialPanelTypes.EMBEDDED_TOURNAMENTS);
        } catch (Exception e) {
            Log.error("Cannot intialize dials panel in TournamentDashboard", e);
            // The placeholder keeps the layout below working with a non-null panel and shows the
            // failure text to the user.
            this.dialPanel = DialPanel.createPlaceholderPanel(DialPanelTypes.EMBEDDED_TOURNAMENTS, e.getMessage());
        }
        // Horizontal, centred row with a margin of 10: the stats panel, then the dials, then a gap
        // of 100.
        this.dashboardComponent = ComponentWrapper.wrap(ComponentBuilder.create().horizontal().center().margin(10).add(this.basicStatsPanel).add(this.dialPanel).gap(100).build());
        AppSettings.getInstance().register(this.dashboardComponent);
        showHelpBubbles();
    }

    @Override
    public boolean isFilterable() {
        return false;
    }

    @Override
    public void onDeactivated() {
    }

    @Override
    public JComponent getContent() {
        return this.dashboardComponent;
    }

    @Override
    public JPopupMenu createPopupMenu(SourceListItem dialog) {
        // This page offers no context menu in the source list.
        return null;
    }

    /**
     * Initialized before the constructor body, even though it is declared after it.
     */
    private final FilterMatcher filterHelper = new FilterMatcher();

    @Override
    public void onFilterChanged(FilterSet filter) {
        if (this.filterHelper.matches(filter)) {
            this.basicStatsPanel.refresh(filter, TableType.TOURNAMENTS);
            // Dials are refreshed through the static DialPanel.loadStatistics for the EMBEDDED_TOURNAMENTS
            // type.
            DialPanel.loadStatistics(filter, DialPanelTypes.EMBEDDED_TOURNAMENTS);
        }
    }

    @Override
    public void registerComponents(boolean darkMode) {
        AppSettings settings = AppSettings.getInstance();
        settings.register(this.basicStatsPanel);
        for (Component component : this.basicStatsPanel.getComponents()) {
            settings.register(component);
        }
        // Only the dial panel itself is registered, unlike the stats panel, whose direct children
        // are registered too.
        settings.register(this.dialPanel);
    }

    @Override
    public void showHelpBubbles() {
        // Three index-matched entries: the stats panel, then the dials, then the stats panel again
        // for the link message.
        List<JComponent> components = new ArrayList<>();
        components.add(this.basicStatsPanel);
        components.add(this.dialPanel);
        components.add(this.basicStatsPanel);
        List<String> messages = new ArrayList<>();
        messages.add(Translations.translate("onboarding.help.text.tournaments.basic.statistics.1"));
        messages.add(Translations.translate("onboarding.help.text.tournaments.basic.statistics.2"));
        messages.add(Translations.translate("onboarding.help.text.tournaments.basic.statistics.link" + (AppConstants.USE_SSD ? ".ssd" : ".pcp")));
        List<HelpBubble> helpBubbles = new ArrayList<>();
        helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        // The third bubble is shifted 170 right and 100 up from centre so it does not cover the
        // first bubble on the same panel.
        helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 170, -100, true));
        HelpBubbles.show(getHelpOwner(), components, messages, helpBubbles);
    }
}
