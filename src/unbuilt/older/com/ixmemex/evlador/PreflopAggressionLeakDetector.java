/*
 * Presents a preflop aggression detector through a LeakDetectorPanel in a scroll pane. Both are
 * created once in the constructor from the sample size, the hand-correlation and numbers flags,
 * and the player name. applyFilter passes each filter set to the detector. Editing, onShow and
 * refreshData have no behaviour here.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.actions.leakdetectors.PreflopAggressionDetector;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;
import com.ixmemex.evlador.translations.Messages;

import java.util.Arrays;

import javax.swing.JComponent;

public class PreflopAggressionLeakDetector
        extends SourceListComponent
{
    private final PreflopAggressionDetector detector;
    private final JComponent panel;
    private final JComponent scrollPane;

    public PreflopAggressionLeakDetector(Boolean showHandCorrelation, Boolean showNumbers, Integer sampleSize,
                                         String playerName)
    {
        super("preflopAggressionLeakDetector", Messages.getMessage("leakdetectors.preflopaggression"));

        // Only the sample size reaches the detector; the two flags and the player name configure
        // the panel.
        detector = new PreflopAggressionDetector(sampleSize);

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
        // The filter goes to the detector alone, and nothing on the panel is updated by this
        // method.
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
        theme.applyTheme(getComponent());
        // applyTheme runs on the scroll pane and on each of its direct children, whatever the
        // active argument.
        Arrays.stream(getComponent().getComponents()).forEach(theme::applyTheme);
    }

    @Override
    public void refreshData()
    {
    }
}
