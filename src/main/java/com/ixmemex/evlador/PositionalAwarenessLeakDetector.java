package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.actions.leakdetectors.PositionalAwarenessAction;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Tab that hosts the positional awareness leak detector form. The constructor creates the action,
 * wraps it in a LeakDetectorPanel, and places that panel's component in a scroll pane returned as
 * the tab content. applyFilter only forwards the filter set to the action. The tab is not
 * refreshable, and hiding or onboarding it does nothing.
 */
public class PositionalAwarenessLeakDetector extends AbstractTabPanel {

    private final PositionalAwarenessAction action;
    private final JComponent panel;
    private final JComponent formPanel;

    public PositionalAwarenessLeakDetector(Boolean displaySummaryRows, Boolean displayPlayerRows,
                                           Integer maxHands, String name) {
        super("positionalAwarenessLeakDetector", Translations.get("leakdetectors.positionalawareness"));

        // maxHands is passed to the action unchanged. LeakDetectorPanel gets this same instance,
        // so later setFilter calls affect the form it shows.
        action = new PositionalAwarenessAction(maxHands);

        final LeakDetectorPanel leakDetectorPanel = new LeakDetectorPanel(action, displaySummaryRows,
                displayPlayerRows, name);
        formPanel = leakDetectorPanel.getComponent();
        panel = ComponentFactory.createScrollPane(formPanel, 4);
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        action.setFilter(filterSet);
    }

    @Override
    public JComponent getContent() {
        return panel;
    }

    @Override
    public void setActive(boolean active) {
        final ThemeManager themeManager = ThemeManager.getInstance();
        // The theme goes on the scroll pane and then on each direct child component only. The
        // active argument is not used.
        themeManager.applyTheme(getContent());
        for (final Component component : getContent().getComponents()) {
            themeManager.applyThemeToComponent(component);
        }
    }

    @Override
    public void showOnboarding() {
    }

}
