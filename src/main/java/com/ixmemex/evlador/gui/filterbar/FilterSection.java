/*
 * Builds the filter bar panel by stacking the filter controls above the active-filter display. It
 * tints that panel's background to match the current chip type. A listener on the shared
 * FilterState re-runs the tint on each change. The other public methods pass mode switches and
 * refreshes through to the FilterPanel.
 */
package com.ixmemex.evlador.gui.filterbar;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.model.ChipType;
import com.ixmemex.evlador.util.AppConstants;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.CompoundBorder;

public class FilterSection {
    /**
     * Read once when the class loads, so both colours below keep the theme that was active then,
     * even if it changes later.
     */
    private static boolean nightView = ThemeManager.getInstance().isNightViewMode();
    /**
     * The light pink is used only in day view; in night view, play money and other chip types get
     * the same background.
     */
    private static final Color playMoneyBackground = nightView ? AppConstants.NIGHT_VIEW_BACKGROUND : new Color(255, 237, 237);
    private static final Color defaultBackground = nightView ? AppConstants.NIGHT_VIEW_BACKGROUND : Color.WHITE;

    private final FilterState filter;
    private final FilterPanel configControl;
    private final ActiveFilterPanel activeFilters;
    private final JComponent panel;

    /**
     * The nightMode argument only reaches FilterPanel; this panel's own colours follow the static
     * nightView flag instead.
     */
    public FilterSection(boolean nightMode, FilterState filter) {
        this.filter = filter;
        configControl = new FilterPanel(nightMode, filter);
        activeFilters = new ActiveFilterPanel(filter);
        // Draws a one-pixel grey line along the bottom edge and pads the content, with extra space
        // on the left.
        CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(135, 135, 135)),
                BorderFactory.createEmptyBorder(2, 14, 4, 4)
        );
        panel = BoxBuilder.vertical()
                .add(configControl.getPanel())
                .add(activeFilters.getPanel())
                .opaque(true)
                .background(nightView ? AppConstants.NIGHT_VIEW_BACKGROUND : Color.WHITE)
                .border(compoundBorder)
                .alignLeft()
                .build();
        // The theme is applied before the first background update below, so the chip-type colour
        // is set after it.
        ThemeManager.getInstance().applyTheme(panel);

        // Every filter change recomputes the background, so switching the chip type to PLAY_MONEY
        // and back updates the tint straight away.
        filter.addChangeListener(o -> updateBackground());
        // Called once here because the listener fires only on later changes, so the starting chip
        // type needs its own pass.
        updateBackground();
    }

    private void updateBackground() {
        ChipType value = filter.getChipType();
        panel.setBackground(value == ChipType.PLAY_MONEY ? playMoneyBackground : defaultBackground);
    }

    public JComponent getPanel() {
        return panel;
    }

    public FilterState getFilter() {
        return filter;
    }

    public FilterPanel getConfigControl() {
        return configControl;
    }

    public ActiveFilterPanel getActiveFilters() {
        return activeFilters;
    }

    public void showCurrencyToggles() {
        configControl.showCurrencyToggles();
    }

    public void setCashGameMode() {
        configControl.setCashGameMode();
    }

    public void setTournamentMode() {
        configControl.setTournamentMode();
    }

    public void refreshSelection() {
        configControl.refreshFilters();
    }

}
