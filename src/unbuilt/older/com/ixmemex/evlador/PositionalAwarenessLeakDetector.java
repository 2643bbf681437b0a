/*
 * Wraps a positional awareness detector, built with the given sample size, in a LeakDetectorPanel
 * inside a scroll pane for the source list. Filter changes go straight to the detector through
 * applyFilter. The view is read-only, and onShow and refreshData are empty, so no onboarding help
 * is registered.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.actions.leakdetectors.PositionalAwarenessDetector;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.translations.Messages;

import java.util.Arrays;

import javax.swing.JComponent;

public class PositionalAwarenessLeakDetector
        extends SourceListComponent
{
    private final PositionalAwarenessDetector detector;
    private final JComponent panel;
    private final JComponent scrollPane;

    public PositionalAwarenessLeakDetector(Boolean showHandCorrelation, Boolean showNumbers, Integer sampleSize,
                                           String playerName)
    {
        super("positionalAwarenessLeakDetector", Messages.getMessage("leakdetectors.positionalawareness"));

        // The sample size goes to the detector. The other three arguments go only to the panel.
        detector = new PositionalAwarenessDetector(sampleSize);

        panel = new LeakDetectorPanel(detector, showHandCorrelation, showNumbers, playerName).getComponent();
        scrollPane = UiComponents.createScrollPane(panel, 4);
    }

    @Override
    public boolean isEditable()
    {
        return false;
    }

    @Override
    public void onShow()
    {
    }

    @Override
    public void applyFilter(FilterSet filterSet)
    {
        detector.setFilter(filterSet);
    }

    @Override
    public JComponent getComponent()
    {
        return scrollPane;
    }

    @Override
    public void setActive(boolean active)
    {
        ThemeManager theme = ThemeManager.getInstance();
        // Themes the scroll pane, then each of its direct children; the active flag is not read.
        theme.applyTheme(getComponent());
        Arrays.stream(getComponent().getComponents()).forEach(theme::applyTheme);
    }

    @Override
    public void refreshData()
    {
    }
}
