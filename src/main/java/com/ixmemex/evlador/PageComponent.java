/*
 * Base class for the main window's pages. Each page has a fixed key and title, supplies its
 * content card, and exposes hooks the window calls on selection, deselection, filter refresh,
 * theme change and help display. Every hook does nothing by default, so a subclass overrides only
 * what it needs. Filter bar visibility follows isFilterable unless overridden, and getPopupMenu
 * returns whatever createPopupMenu builds.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.evlador.ui.sourcelist.SourceListItem;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A page of the main window: one source-list entry and the content card shown while it is
 * selected. The key names both the entry and the card, so it must be unique.
 */
public abstract class PageComponent {

    private final String key;
    private final String title;

    protected PageComponent(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public abstract JComponent getContent();

    /** Whether the filter applies to this page. */
    public boolean isFilterable() {
        return true;
    }

    /** Whether the filter bar is shown while this page is selected. */
    public boolean showsFilterBar() {
        // Defaults to isFilterable, so a page that opts out of filtering also hides the bar unless
        // it overrides this method.
        return isFilterable();
    }

    /** Called when the page is selected, before its card is shown. */
    public void onActivated() {
    }

    public void onDeactivated() {
    }

    /** Called with the current filter each time the selected page is refreshed. */
    public void onFilterChanged(FilterSet filter) {
    }

    /** Called when the theme changes, with whether night view is on. */
    public void registerComponents(boolean darkMode) {
    }

    public void showHelpBubbles() {
    }

    /** The name the page's help bubbles are registered under. */
    protected String getHelpOwner() {
        // Defaults to the page key, so help bubbles are registered per page unless a subclass
        // overrides this.
        return getKey();
    }

    /** The menu for this page's source-list entry; null shows none. */
    public JPopupMenu getPopupMenu(SourceListItem item) {
        // Delegates to createPopupMenu, which returns null here, so a page without an override
        // shows no menu.
        return createPopupMenu(item);
    }

    public JPopupMenu createPopupMenu(SourceListItem item) {
        return null;
    }
}
