/*
 * Tab that shows the tournament bankroll chart in a scroll pane. applyFilter starts a
 * BankrollChartWorker only when the FilterChangeDetector reports a new filter. setActive reapplies
 * the theme to the content, and the constructor registers the tab's onboarding help.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.BankrollChartPanel2;
import com.ixmemex.evlador.gui.BankrollChartWorker;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.FilterChangeDetector;
import com.ixmemex.evlador.gui.help.BubblePosition;
import com.ixmemex.evlador.gui.help.HelpBubble;
import com.ixmemex.evlador.gui.help.HelpBubbles;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class TournamentBankrollPanel extends AbstractTabPanel {

    private final BankrollChartPanel2 bankrollPanel = new BankrollChartPanel2();
    /**
     * The scroll pane is built once from the chart panel and returned by every getContent call.
     */
    private final JComponent bankrollComponent = ComponentFactory.createScrollPane(bankrollPanel.getPanel());

    public TournamentBankrollPanel() {
        super("tournamentBankroll", Translations.t("sourcelist.charts.bankroll"));
        showOnboarding();
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public void onHide() {
        // noop
    }

    @Override
    public JComponent getContent() {
        return bankrollComponent;
    }

    private final FilterChangeDetector filterValidator = new FilterChangeDetector();

    @Override
    public void applyFilter(FilterSet filter) {
        if (!filterValidator.filterChanged(filter)) {
            return;
        }
        new BankrollChartWorker(bankrollPanel, filter).execute();
    }

    @Override
    public void setActive(boolean active) {
        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(getContent());
        Component components[] = getContent().getComponents();
        for (Component c : components) {
            themeManager.applyThemeToComponent(c);
        }
    }

    /**
     * Registers two centred bubbles on the scroll pane: a description, then a link caption whose
     * key suffix depends on AppConstants.ALTERNATE_EDITION.
     */
    @Override
    public void showOnboarding() {
        JComponent center = bankrollComponent;
        List<JComponent> componentList = new ArrayList<>();
        componentList.add(center);
        componentList.add(center);

        List<String> caption = new ArrayList<>();
        caption.add(Translations.t("onboarding.help.text.tournaments.bankroll"));
        caption.add(Translations.t("onboarding.help.text.tournaments.bankroll.link" + (AppConstants.ALTERNATE_EDITION ? ".ssd" : ".pcp")));

        List<HelpBubble> bubbles = new ArrayList<>();
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));
        bubbles.add(new HelpBubble(BubblePosition.CENTER, 0, 0, true));

        HelpBubbles.register(getName(), componentList, caption, bubbles);
    }
}
