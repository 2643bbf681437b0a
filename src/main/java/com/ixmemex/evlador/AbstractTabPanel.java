package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.evlador.ui.sourcelist.SourceListItem;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Base for the main window's tabs; subclasses must provide content, theming and onboarding.
 */
abstract public class AbstractTabPanel extends PageComponent {

    /**
     * Read once when the class loads, so a later change to night view mode does not affect it.
     */
    protected static boolean onboardingEnabled = ThemeManager.getInstance().isNightViewMode();

    private final String name;
    private final String title;

    protected AbstractTabPanel(final String name, final String title) {
        super(name, title);
        this.name = name;
        this.title = title;
    }

    /**
     * name is the id passed to the onboarding bubbles; title is the translated tab label.
     */
    public final String getName() {
        return name;
    }

    public final String getTitle() {
        return title;
    }

    public boolean isRefreshable() {
        return false;
    }

    public void onHide() {
        // Do nothing by default
    }

    abstract public JComponent getContent();

    public JPopupMenu createPopupMenu(SourceListItem permutation) {
        return null;
    }

    public void applyFilter(FilterSet filterSet) {
        // do nothing by default
    }

    public void onAttach() {
        // Do nothing by default
    }

    public boolean isEnabled() {
        return true;
    }

    abstract public void setActive(boolean active);

    abstract public void showOnboarding();

    // The main window drives its pages through PageComponent: a selected tab is attached, a left
    // one hidden, the filter is applied, and a theme change reaches setActive with night view on/off.
    @Override
    public void onActivated() {
        onAttach();
    }

    @Override
    public void onDeactivated() {
        onHide();
    }

    @Override
    public void onFilterChanged(FilterSet filter) {
        applyFilter(filter);
    }

    @Override
    public void registerComponents(boolean darkMode) {
        setActive(darkMode);
    }

    @Override
    public void showHelpBubbles() {
        showOnboarding();
    }
}
