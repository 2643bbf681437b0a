/*
 * Shows the tournament all-in equity chart as a page. The EquityChartModel panel is wrapped as the
 * page content. When FilterMatcher accepts a new filter, an EquityWorker is started that reloads
 * the model for tournament tables. Two help bubbles are attached to the chart at construction.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ComponentWrapper;
import com.ixmemex.evlador.gui.EquityChartModel;
import com.ixmemex.evlador.gui.EquityWorker;
import com.ixmemex.evlador.gui.FilterMatcher;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.evlador.parser.model.TableType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class TournamentAllInEquityView extends PageComponent {
    /**
     * Declared before chartComponent because field initializers run in textual order, and the
     * wrapper needs the model's panel.
     */
    private final EquityChartModel equityModel = new EquityChartModel(TableType.TOURNAMENTS);
    private final JComponent chartComponent = ComponentWrapper.wrap(this.equityModel.getPanel());

    public TournamentAllInEquityView() {
        super("tournamentsAllinEquityChart", Translations.translate("sourcelist.charts.allinequity"));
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
        return this.chartComponent;
    }

    /**
     * Although it is declared after the constructor, it is initialized before the constructor body
     * runs, like every field initializer.
     */
    private final FilterMatcher filterHelper = new FilterMatcher();

    @Override
    public void onFilterChanged(FilterSet filter) {
        // Only filters the matcher accepts start a worker; any other filter leaves the chart
        // unchanged.
        if (this.filterHelper.matches(filter)) {
            new EquityWorker(this.equityModel, filter, TableType.TOURNAMENTS).execute();
        }
    }

    @Override
    public void registerComponents(boolean darkMode) {
        AppSettings settings = AppSettings.getInstance();
        settings.register(getContent());
        // getComponents returns direct children only, so deeper descendants are not registered
        // here.
        for (Component component : getContent().getComponents()) {
            settings.register(component);
        }
    }

    @Override
    public void showHelpBubbles() {
        JComponent page = this.chartComponent;
        // The component, message and bubble lists are built with the same length and order, two
        // entries each, both anchored on the chart.
        List<JComponent> components = new ArrayList<>();
        components.add(page);
        components.add(page);
        List<String> messages = new ArrayList<>();
        messages.add(Translations.translate("onboarding.help.text.tournaments.all.in.equity"));
        // The link key's suffix comes from USE_SSD, choosing ".ssd" or ".pcp".
        messages.add(Translations.translate("onboarding.help.text.tournaments.all.in.equity.link" + (AppConstants.USE_SSD ? ".ssd" : ".pcp")));
        List<HelpBubble> helpBubbles = new ArrayList<>();
        helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        HelpBubbles.show(getHelpOwner(), components, messages, helpBubbles);
    }
}
