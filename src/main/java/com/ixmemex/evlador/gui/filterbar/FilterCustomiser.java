/*
 * Builds an icon-only button that opens a popup with one check box per FilterItem, letting the
 * user show or hide filter controls. A provider builds the popup each time the button asks for it,
 * so each box starts from whether its component is visible at that moment. Toggling a box changes
 * that component's visibility and stores the new value under the item's preference key. All
 * members are static and hold no per-button state.
 */
package com.ixmemex.evlador.gui.filterbar;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.ComponentFactory;
import com.ixmemex.evlador.gui.PopupMenuProvider;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.components.CheckBoxGroupPanel;
import com.ixmemex.evlador.gui.toolbar.BoxBuilder;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import org.jetbrains.annotations.NotNull;

public class FilterCustomiser {
    /**
     * Read once at class load, it chooses between the day and night icon sets.
     */
    private static final boolean nightView = ThemeManager.getInstance().isNightViewMode();

    /**
     * The popup is built by the provider, so each box reflects the component's visibility at that
     * moment.
     */
    public static JComponent createCustomiseButton(final Set<FilterItem> items) {
        // The boxes appear in the iteration order of the given set.
        PopupMenuProvider popupMenuProvider = () -> {
            JPopupMenu popupMenu = new JPopupMenu();
            for (final FilterItem item : items) {
                JCheckBox checkBox = createToggle(item);
                WindowHelper.styleComponent(checkBox);
                // The box starts from the component's current visibility, not from the stored
                // preference.
                checkBox.setSelected(item.getComponent().isVisible());
                popupMenu.add(wrapCheckBox(checkBox));
            }
            ThemeManager.getInstance().applyTheme(popupMenu);
            popupMenu.pack();
            return popupMenu;
        };


        CheckBoxGroupPanel button = ComponentFactory.createSegmentedButton(Translations.get("filter.customise"), popupMenuProvider);
        // Icon only; the translated text is cleared after creation.
        button.setText("");
        button.setIcon(Icons.createIcon(nightView ? "filter_config_arrow_nightview.png" : "filter_config_arrow.png"));
        button.setSelectedIcon(Icons.createIcon(nightView ? "filter_config_arrow_nightview_selected.png" : "filter_config_arrow_selected.png"));
        // Reusing the normal icon keeps the button looking the same while pressed.
        button.setPressedIcon(button.getIcon());
        return button;
    }

    private static Box wrapCheckBox(JCheckBox checkBox) {
        // Glue after the box keeps it on the left, and the empty border adds 10 px on each side.
        return BoxBuilder.horizontal()
                .add(checkBox)
                .addGlue()
                .border(BorderFactory.createEmptyBorder(0, 10, 0, 10))
                .build();
    }

    @NotNull
    private static JCheckBox createToggle(final FilterItem item) {
        // The item's display name is used as the box label.
        return new JCheckBox(new AbstractAction(item.getName()) {

            public void actionPerformed(ActionEvent e) {
                JCheckBox checkBox = (JCheckBox) e.getSource();
                boolean selected = checkBox.isSelected();
                // Visibility and the stored preference are set from the same value, so the
                // preference always matches what is shown.
                item.getComponent().setVisible(selected);
                Preferences.setBoolean(item.getDefaults(), selected);
            }
        });
    }

}
