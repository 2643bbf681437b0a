/*
 * Small factories for Swing parts used across the GUI: borderless scroll panes, a table cell
 * editor that picks a colour from the palette, a Windows-only renderer for HUD configuration
 * combos, and a compact segmented menu button.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.gui.components.LazyMenu;
import com.ixmemex.evlador.gui.components.ComboCellRenderer;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.color.ColorPalette;
import com.ixmemex.evlador.preferences.ColorDotIcon;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

public class UiComponents {

    public static JScrollPane createScrollPane(JComponent component) {
        JScrollPane result = new JScrollPane(component);
        result.setBorder(BorderFactory.createEmptyBorder());
        return result;
    }

    /**
     * increment replaces the default vertical unit increment, the distance one scroll-arrow step
     * moves.
     */
    public static JScrollPane createScrollPane(JComponent component, int increment) {
        JScrollPane result = new JScrollPane(component);
        result.setBorder(BorderFactory.createEmptyBorder());
        result.getVerticalScrollBar().setUnitIncrement(increment);
        return result;
    }

    public @NotNull static DefaultCellEditor createColorComboEditor() {
        // The combo items are the palette's entries, and the renderer casts each one to Color, so
        // the palette must hold only Color values.
        JComboBox comboBox = new JComboBox<>(ColorPalette.getPalette());
        ComboBoxCellEditor cellEditor = new ComboBoxCellEditor(comboBox);
        comboBox.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // The super call applies the selection colours. Its text is then cleared, so only
                // a centred colour dot with 2- and 5-pixel margins shows.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                Color color = (Color) value;
                setHorizontalAlignment(JLabel.CENTER);
                setIcon(new ColorDotIcon(color));
                setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
                setText("");
                return this;
            }
        });
        comboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
            // Cancelling the popup, for example by clicking away, calls stopCellEditing, which
            // keeps the combo's current value and takes the table out of edit mode.
            public void popupMenuCanceled(PopupMenuEvent e) {
                cellEditor.stopCellEditing();
            }
        });
        // Editing starts only on a double click, so a single click just selects the table cell.
        cellEditor.setClickCountToStart(2);
        return cellEditor;
    }

    public static void applyPlatformRenderer(JComboBox<HudConfiguration> configurationList) {
        // On other platforms the combo keeps its look-and-feel renderer.
        if (SystemUtils.IS_OS_WINDOWS) {
            configurationList.setRenderer(new ComboCellRenderer());
        }
    }
    
    public @NotNull static LazyMenu createSegmentedButton(final String text, final PopupMenuProvider popupMenuProvider) {
        LazyMenu result = new LazyMenu(text, popupMenuProvider);

        // The macOS Aqua look and feel reads these client property keys and draws a small,
        // standalone segmented button.
        result.putClientProperty("JButton.buttonType", "segmentedTextured");
        result.putClientProperty("JButton.segmentPosition", "only");
        result.putClientProperty("JComponent.sizeVariant", "small");
        result.setFocusable(false);

        WindowUtils.applyCompactStyle(result);
        return result;
    }

}
