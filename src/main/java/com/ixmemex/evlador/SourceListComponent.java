package com.ixmemex.evlador;

import com.ixmemex.evlador.filter.FilterSet;
import com.evlador.ui.sourcelist.ChartPreferenceEntry;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * UI components that appear in the right hand side of the master-detail
 * areas of the application. This component concerns itself only with how it
 * appears in the source list, that is, how it is identified and differentiated from other
 * components.
 */
public abstract class SourceListComponent {
  /**
   * Keys must be unique across all components, because MainPanel rejects duplicates and uses the
   * key as the card name.
   */
  private final String key; // Component must be uniquely identified by name in the source list/addressable
  private final String title; // Display title as it should appear in the source list

  protected SourceListComponent(String key, String title) {
    this.key = key;
    this.title = title;
  }

  /**
   * Returns the programmatic id of this component
   */
  public final String getKey() {
    return key;
  }

  /**
   * Returns the display title string that should be used to identify this component in the source list -
   * that is the title that appears in the list should be the same value returned here
   */
  public final String getTitle() {
    return title;
  }

  /**
   * Controls whether the Get Info action is enabled while this component is selected.
   */
  public boolean isEditable() {
    return false;
  }

  public void onShow() {}

  /**
   * The Swing component is added to the content card panel under getKey.
   */
  public abstract JComponent getComponent();

  /**
   * A null return means no popup menu is shown for this entry.
   */
  public JPopupMenu createPopupMenu(ChartPreferenceEntry entry) {
    return null;
  }

  /**
   * Called by refreshView with the current filter while this component is selected.
   */
  public void applyFilter(FilterSet filter) {}

  public void refresh() {}

  /**
   * Whether the filter panel is shown while this component is selected
   */
  public boolean isFilterable() {
    return true;
  }

  /**
   * Receives whether night view mode is on whenever the theme changes.
   */
  public abstract void setActive(boolean active);

  public abstract void refreshData();
}
