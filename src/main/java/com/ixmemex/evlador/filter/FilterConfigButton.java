/*
 * Builds an icon-only dropdown button whose menu holds one check box per filter section, so the
 * user can show or hide each section. Each check box starts in its section's current visibility.
 * Toggling a box changes that visibility and stores the choice in preferences under the section's
 * defaults key.
 */
package com.ixmemex.evlador.filter;

import com.ixmemex.evlador.gui.PopupMenuProvider;
import com.ixmemex.evlador.gui.UiComponents;
import com.ixmemex.evlador.gui.WindowUtils;
import com.ixmemex.evlador.gui.filterbar.FilterItem;
import com.ixmemex.evlador.gui.components.LazyMenu;
import com.ixmemex.evlador.gui.layout.BoxBuilder;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.translations.Messages2;
import com.ixmemex.evlador.util.Images;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import org.jetbrains.annotations.NotNull;

public class FilterConfigButton {

  public static JComponent createFilterMenu(final Set<FilterItem> sections) {
    // The menu is built inside the provider handed to the button rather than up front, so check
    // box states are read when the provider runs.
    PopupMenuProvider popupMenuProvider = () -> {
      JPopupMenu popupMenu = new JPopupMenu();
      for (final FilterItem filterSection : sections) {
        JCheckBox checkBox = createMenuItem(filterSection);
        WindowUtils.applyCompactStyle(checkBox);
        checkBox.setSelected(filterSection.getComponent().isVisible());
        popupMenu.add(wrapInBox(checkBox));
      }
      popupMenu.pack();
      return popupMenu;
    };
    LazyMenu popup = UiComponents.createSegmentedButton(Messages2.getMessage("filter.customise"), popupMenuProvider);
    // The message given to createSegmentedButton is cleared from the visible text, so only the
    // arrow icons show.
    popup.setText("");
    popup.setIcon(Images.loadIcon("filter_config_arrow.png"));
    popup.setSelectedIcon(Images.loadIcon("filter_config_arrow_selected.png"));
    // Reusing the normal icon as the pressed icon keeps the button's look unchanged while it is
    // held down.
    popup.setPressedIcon(popup.getIcon());
    return popup;
  }

  @NotNull
  private static JCheckBox createMenuItem(final FilterItem filterSection) {
    return new JCheckBox(new AbstractAction(filterSection.getName()) {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        // The action fires after the toggle, so isSelected already holds the new state.
        boolean enable = ((JCheckBox) actionEvent.getSource()).isSelected();
        filterSection.getComponent().setVisible(enable);
        Preferences.setBoolean(filterSection.getDefaults(), enable);
      }
    });
  }

  private static Box wrapInBox(JCheckBox checkBox) {
    return BoxBuilder.createHorizontal()
            .add(checkBox)
            .addHorizontalGlue()
            .setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10))
            .getBox();
  }



}
