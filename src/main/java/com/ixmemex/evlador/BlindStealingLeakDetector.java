/*
 * Tab that hosts the blind-steal leak detector form. The constructor creates the detector action,
 * wraps it in a LeakDetectorPanel, and puts that panel's component inside a scroll pane, which
 * becomes the tab content. Filters reach the detector only through applyFilter, which hands them
 * to the action. The tab reports itself as not refreshable, and its onHide and onboarding do
 * nothing.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.actions.leakdetectors.BlindStealLeakDetector;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.translations.Translations;

import java.awt.Component;

import javax.swing.JComponent;

public class BlindStealingLeakDetector extends AbstractTabPanel {

    private final BlindStealLeakDetector action;
    private final JComponent panel;
    private final JComponent formPanel;

    public BlindStealingLeakDetector(Boolean displaySummaryRows, Boolean displayPlayerRows,
                                     Integer maxHands, String name) {
        super("blindStealingLeakDetector", Translations.get("leakdetectors.blindstealing"));

        // maxHands goes to the action as given. The panel below holds this same action, so filters
        // set later on it reach the form.
        action = new BlindStealLeakDetector(maxHands);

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
        // The theme is applied to the scroll pane and then to each of its direct children, not
        // deeper descendants. The active flag is not read.
        themeManager.applyTheme(getContent());
        for (final Component component : getContent().getComponents()) {
            themeManager.applyThemeToComponent(component);
        }
    }

    @Override
    public void showOnboarding() {
    }

}
