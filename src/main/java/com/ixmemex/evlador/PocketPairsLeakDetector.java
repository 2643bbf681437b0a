/*
 * A tab that wraps a pocket-pairs LeakDetectorPanel in a scroll pane. Filter changes go only to
 * PocketPairsLeakAction, which also receives the minimum hand count at construction. The
 * strong-play and weak-play flags and the player name go to the panel.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.actions.leakdetectors.PocketPairsLeakAction;
import com.ixmemex.evlador.gui.forms.LeakDetectorPanel;

import java.awt.Component;

import javax.swing.JComponent;

import static com.ixmemex.evlador.translations.Translations.translate;

@SuppressWarnings("java:S2160")
public class PocketPairsLeakDetector extends AbstractTabPanel {

    private final PocketPairsLeakAction leakDetector;
    private final JComponent panel;
    private final JComponent wrappedPanel;

    public PocketPairsLeakDetector(final Boolean enableStrongPlay, final Boolean enableWeakPlay,
                                   final Integer minimumHands, final String playerName) {
        super("pocketPairsLeakDetector", translate("leakdetectors.pocketpairs"));

        leakDetector = new PocketPairsLeakAction(minimumHands);
        this.panel = new LeakDetectorPanel(leakDetector, enableStrongPlay, enableWeakPlay, playerName).getComponent();
        this.wrappedPanel = ComponentFactory.createScrollPane(this.panel, 4);
    }

    public boolean isRefreshable() {
        return false;
    }

    public void onHide() {
        // do nothing
    }

    /**
     * Only the action receives the filter; the panel is not touched here.
     */
    public void applyFilter(FilterSet filterSet) {
        leakDetector.setFilter(filterSet);
    }

    public JComponent getContent() {
        return wrappedPanel;
    }

    @Override
    public void setActive(final boolean active) {
        final ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.applyTheme(getContent());
        final Component[] children = getContent().getComponents();
        for (Component child : children) {
            themeManager.applyThemeToComponent(child);
        }
    }

    @Override
    public void showOnboarding() {
    }

}
