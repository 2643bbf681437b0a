/*
 * SourceListView calls only getDefaultMenu, getItemMenu and getGroupMenu, so overriding those
 * leaves the getPopupMenu forms unused.
 */
package com.evlador.ui.sourcelist;

import javax.swing.JPopupMenu;

/**
 * Gives the source list its right-click menus: for the empty area, for an item and for a group.
 * A null menu shows nothing. Implement either the getXxxMenu methods or, as the older main panel
 * does, the getPopupMenu overloads; by default each form falls back on the other, and on null.
 */
public interface SourceListPopupProvider {

    default JPopupMenu getDefaultMenu() {
        return getPopupMenu();
    }

    default JPopupMenu getItemMenu(SourceListItem item) {
        // A plain SourceListItem gets no menu here, since only entries reach the older overload;
        // groups that are not a CustomChartSet fare the same below.
        return item instanceof ChartPreferenceEntry ? getPopupMenu((ChartPreferenceEntry) item) : null;
    }

    default JPopupMenu getGroupMenu(SourceListGroup group) {
        return group instanceof CustomChartSet ? getPopupMenu((CustomChartSet) group) : null;
    }

    default JPopupMenu getPopupMenu() {
        return null;
    }

    default JPopupMenu getPopupMenu(ChartPreferenceEntry entry) {
        return null;
    }

    default JPopupMenu getPopupMenu(CustomChartSet group) {
        return null;
    }
}
