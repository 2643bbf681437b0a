/*
 * Wraps a blind-stealing leak detector form in a scroll pane for the source list. The constructor
 * builds the detector from the initial rating and hands it to a LeakDetectorPanel form with the
 * button, editability and comment settings. The form's component is then wrapped in a scroll pane.
 * After that, applyFilter forwards each filter straight to that same detector instance.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.actions.leakdetectors.BlindStealingLeakDetector;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Component;

import javax.swing.JComponent;

public class BlindStealingLeakPanel extends SourceListComponent {

    private final BlindStealingLeakDetector blindStealingCalculator;
    private final JComponent formPanel;
    private final JComponent wrapperPanel;

    public BlindStealingLeakPanel(Boolean hideCancelButtons, Boolean isEditable, Integer initialRating, String initialComment) {
        super("blindStealingLeakDetector", Messages2.getMessage("leakdetectors.blindstealing"));
        this.blindStealingCalculator = new BlindStealingLeakDetector(initialRating);
        this.formPanel = new LeakDetectorPanel(blindStealingCalculator, hideCancelButtons, isEditable, initialComment).getComponent();
        // The scroll pane, not the bare form, is what getComponent returns and what setActive
        // themes.
        this.wrapperPanel = UiComponents.createScrollPane(formPanel, 4);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void applyFilter(FilterSet filter) {
        // There is no change check here: every filter reaches the detector, even one equal to the
        // last.
        blindStealingCalculator.setFilter(filter);
    }

    @Override
    public JComponent getComponent() {
        return wrapperPanel;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void setActive(boolean isActive) {
        var theme = ThemeManager.getInstance();
        theme.applyTheme(getComponent());
        for (Component component : getComponent().getComponents()) {
            theme.applyThemeToComponent(component);
        }
    }

    @Override
    public void refreshData() {
    }

}
