/*
 * Source-list view for the suited connectors leak detector. The constructor builds the detector
 * from the slider value, wraps it in a LeakDetectorPanel with the recommendation, benchmark and
 * divider settings, and puts that panel in a scroll pane. Every filter goes straight to the
 * detector with no change check.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.actions.leakdetectors.SuitedConnectorsDetector;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.translations.Messages2;

import java.awt.Component;

import javax.swing.JComponent;

public class SuitedConnectorsLeakDetector extends SourceListComponent {

    private final JComponent panel;
    private final SuitedConnectorsDetector sampleSizeAction;
    private final JComponent scrollPane;

    public SuitedConnectorsLeakDetector(Boolean showRecommendations, Boolean showBenchmark, Integer sliderValue, String dividerLocation) {
        super("suitedConnectorsLeakDetector", Messages2.getMessage("leakdetectors.suitedconnectors"));

        sampleSizeAction = new SuitedConnectorsDetector(sliderValue);
        LeakDetectorPanel wrapper = new LeakDetectorPanel(sampleSizeAction, showRecommendations, showBenchmark, dividerLocation);
        panel = wrapper.getComponent();

        scrollPane = UiComponents.createScrollPane(panel, 4);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public JComponent getComponent() {
        return scrollPane;
    }

    @Override
    public void applyFilter(FilterSet filterSet) {
        sampleSizeAction.applyFilter(filterSet);
    }

    @Override
    public void setActive(boolean flag) {
        // Applies the theme to the scroll pane and to each of its direct children through
        // applyTheme, whatever the flag.
        final ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(getComponent());
        for (Component c : getComponent().getComponents()) {
            themeManager.applyTheme(c);
        }
    }

    @Override
    public void refreshData() {
    }
}
