/*
 * Wraps one FilterSection in a BorderLayout panel: the filter panel in the centre takes the spare
 * room, and a footer runs along the bottom at its preferred height. The show methods switch the
 * section's mode as pages change, getFilterSource reads the current filter from it, and
 * refreshLayout redraws both after its choices changed.
 */
package com.ixmemex.evlador.gui.sidebar;

import com.ixmemex.evlador.filter.FilterState;
import com.ixmemex.evlador.gui.filterbar.FilterSection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The filter bar above the pages, with a footer line for status text and buttons. The bar fits
 * its filters to the kind of games of the selected page.
 */
public class SplitLayoutBuilder {

    private final FilterSection filterSection;
    /**
     * Left-aligned with 5 pixels between items and no vertical gap; not opaque, so the background
     * behind it shows through.
     */
    private final JPanel footer = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    private final JPanel component = new JPanel(new BorderLayout());

    /** showFormatFilter offers the tournament format filter, as FilterPanel does. */
    public SplitLayoutBuilder(boolean showFormatFilter, FilterState filterState) {
        filterSection = new FilterSection(showFormatFilter, filterState);
        footer.setOpaque(false);
        component.add(filterSection.getPanel(), BorderLayout.CENTER);
        component.add(footer, BorderLayout.SOUTH);
    }

    public JComponent getComponent() {
        return component;
    }

    public JPanel getFooter() {
        return footer;
    }

    /** The filter the user set in the bar. */
    public FilterState getFilterSource() {
        // Asks the section on each call, so it reflects changes the user made since the last call.
        return filterSection.getFilter();
    }

    public void showRingGameBar() {
        filterSection.setCashGameMode();
    }

    public void showTournamentBar() {
        filterSection.setTournamentMode();
    }

    /** For pages of both kinds of games: every filter is on offer. */
    public void showDefaultBar() {
        filterSection.getConfigControl().enableAllFilters();
    }

    /** Shows the filters again, for example after saved filters or rooms changed. */
    public void refreshLayout() {
        filterSection.refreshSelection();
        // revalidate comes before repaint, so rows that changed size are laid out again before the
        // panel is drawn.
        component.revalidate();
        component.repaint();
    }
}
