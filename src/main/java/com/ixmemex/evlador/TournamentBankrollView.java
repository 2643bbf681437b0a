/*
 * Shows the tournament bankroll chart as a page. The constructor wraps the panel of one
 * BankrollModel, and onFilterChanged hands that same model and each accepted filter to a new
 * BankrollWorker. registerComponents registers the wrapped chart and its direct children with
 * AppSettings.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.BankrollModel;
import com.ixmemex.evlador.gui.BankrollWorker;
import com.ixmemex.evlador.gui.ComponentWrapper;
import com.ixmemex.evlador.gui.FilterMatcher;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Page showing the tournament bankroll chart.
 */
public class TournamentBankrollView extends PageComponent {
    /**
     * Each worker started in onFilterChanged is handed this one instance rather than a new model,
     * and getContent shows its panel.
     */
    private final BankrollModel bankrollModel = new BankrollModel();
    /**
     * Field initializers run before the constructor body, so this component already exists when
     * showHelpBubbles anchors bubbles on it.
     */
    private final JComponent bankrollComponent = ComponentWrapper.wrap(this.bankrollModel.getPanel());

    public TournamentBankrollView() {
        super("tournamentBankroll", Translations.translate("sourcelist.charts.bankroll"));
        // Called from the constructor, so the bubbles are requested each time a page instance is
        // built.
        showHelpBubbles();
    }

    @Override
    public boolean isFilterable() {
        // Returns false even though onFilterChanged still starts a worker for accepted filters.
        return false;
    }

    @Override
    public void onDeactivated() {
    }

    @Override
    public JComponent getContent() {
        return this.bankrollComponent;
    }

    /**
     * Declared after the constructor, but it is initialised with the other fields before the
     * constructor body runs, so it is never null in onFilterChanged.
     */
    private final FilterMatcher filterHelper = new FilterMatcher();

    @Override
    public void onFilterChanged(FilterSet filter) {
        // A new bankroll worker starts only when filterHelper.matches accepts the filter.
        if (this.filterHelper.matches(filter)) {
            new BankrollWorker(this.bankrollModel, filter).execute();
        }
    }

    @Override
    public void registerComponents(boolean darkMode) {
        AppSettings settings = AppSettings.getInstance();
        settings.register(getContent());
        // Registers only the direct children of the content, not deeper descendants.
        for (Component component : getContent().getComponents()) {
            settings.register(component);
        }
    }

    @Override
    public void showHelpBubbles() {
        // Parallel lists: entry i of components, messages and helpBubbles makes one bubble. Both
        // bubbles anchor on the bankroll chart.
        List<JComponent> components = new ArrayList<>();
        components.add(this.bankrollComponent);
        components.add(this.bankrollComponent);
        List<String> messages = new ArrayList<>();
        messages.add(Translations.translate("onboarding.help.text.tournaments.bankroll"));
        // The link key suffix follows AppConstants.USE_SSD.
        messages.add(Translations.translate("onboarding.help.text.tournaments.bankroll.link" + (AppConstants.USE_SSD ? ".ssd" : ".pcp")));
        List<HelpBubble> helpBubbles = new ArrayList<>();
        // Both bubbles are centred on the chart with zero offset, unlike the dashboard's offset
        // link bubble.
        helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        helpBubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        HelpBubbles.show(getHelpOwner(), components, messages, helpBubbles);
    }
}
