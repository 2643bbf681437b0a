/*
 * Shows a pocket-pairs leak detector in the source list. The constructor builds the detector with
 * the sample size and wraps its LeakDetectorPanel in a scroll pane. applyFilter hands each new
 * filter set to the detector. The view is not editable, and showing it or refreshing its data does
 * nothing.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.actions.leakdetectors.PocketPairsDetector;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.translations.Messages;

import java.util.Arrays;

import javax.swing.JComponent;

public class PocketPairsLeakDetector
        extends SourceListComponent
{
    private final PocketPairsDetector detector;
    private final JComponent panel;
    private final JComponent scrollPane;

    public PocketPairsLeakDetector(Boolean showHandCorrelation, Boolean showNumbers, Integer sampleSize,
                                   String playerName)
    {
        super("pocketPairsLeakDetector", Messages.getMessage("leakdetectors.pocketpairs"));

        detector = new PocketPairsDetector(sampleSize);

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
        // Only the detector receives the filter; the panel and scroll pane are not touched here.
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
        // Themes the scroll pane and each of its direct children, whatever the active flag.
        ThemeManager theme = ThemeManager.getInstance();
        theme.applyTheme(getComponent());
        Arrays.stream(getComponent().getComponents()).forEach(theme::applyTheme);
    }

    @Override
    public void refreshData()
    {
    }
}
