/*
 * Static helpers that build and style Swing components: borderless scroll panes, a table cell
 * editor that picks a color from the MarkColors palette, a small segmented check-box group, and a
 * combo renderer used only on Windows. The remaining methods forward to WindowHelper or
 * AppStartup, so callers can reach window icon setup, component styling, flat buttons,
 * look-and-feel installation and event-thread checks through this class. applyDefaults(Window),
 * setupDialog and decorate all make the same single call to set window icons.
 */
package com.ixmemex.evlador.gui;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.colors.MarkColors;
import com.ixmemex.evlador.gui.components.ComboCellRenderer;
import com.ixmemex.evlador.gui.components.CheckBoxGroupPanel;
import com.ixmemex.evlador.gui.hud.HudConfiguration;
import com.ixmemex.evlador.preferences.ColorIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.lang3.SystemUtils;
import org.jetbrains.annotations.NotNull;
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

/**
 * Factory for reusable Swing components.
 */
public class ComponentFactory {

    /**
     * The empty border lets the scroll pane sit flush inside its container, and scrolling keeps
     * the default unit increment.
     */
    public static JScrollPane createScrollPane(JComponent component) {
        JScrollPane scrollPane = new JScrollPane(component);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        return scrollPane;
    }

    /**
     * scrollSpeed becomes the vertical scroll bar's unit increment, which is the distance one
     * arrow click or wheel notch moves. For example, 16 moves the view 16 units per notch.
     * Horizontal scrolling keeps the default.
     */
    public static JScrollPane createScrollPane(JComponent component, int scrollSpeed) {
        JScrollPane scrollPane = new JScrollPane(component);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getVerticalScrollBar().setUnitIncrement(scrollSpeed);
        return scrollPane;
    }

    /**
     * Builds a table cell editor whose drop-down lists the palette colors, each drawn as a
     * centered color swatch with no text.
     */
    @NotNull
    public static DefaultCellEditor createColorCellEditor() {
        JComboBox<Color> cellEditor = new JComboBox<Color>(MarkColors.getPalette());
        final ComboBoxCellEditor editor = new ComboBoxCellEditor(cellEditor);
        cellEditor.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The super call applies the list's selection colors and font first; the text that
                // call sets is then replaced by the icon.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // The cast relies on every combo entry being a Color, since the model is filled
                // only from the palette.
                Color color = (Color) value;
                setHorizontalAlignment(SwingConstants.CENTER);
                setIcon(new ColorIcon(color));
                setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
                setText("");
                return this;
            }
        });

        // Only cancellation is handled: closing the popup without choosing, for example with
        // Escape, calls stopCellEditing so the table leaves edit mode instead of keeping the
        // editor open.
        cellEditor.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                editor.stopCellEditing();
            }
        });
        // Editing starts only on a double click, so a single click selects the cell without
        // opening the drop-down.
        editor.setClickCountToStart(2);
        return editor;
    }

    /** Applies the Windows-specific ComboCellRenderer to a HUD config combo box. No-op on other OSes. */
    public static void useWindowsComboRenderer(JComboBox<HudConfiguration> hudLayoutChooser) {
        if (SystemUtils.IS_OS_WINDOWS) {
            hudLayoutChooser.setRenderer(new ComboCellRenderer());
        }
    }

    /**
     * Client properties ask for a single small textured segment. Focus is turned off so clicking
     * the group does not take keyboard focus. The shared styling and then the current theme are
     * applied before the panel is returned.
     */
    @NotNull
    public static CheckBoxGroupPanel createSegmentedButton(String tooltipProviderName, PopupMenuProvider popupMenuProvider) {
        CheckBoxGroupPanel button = new CheckBoxGroupPanel(tooltipProviderName, popupMenuProvider);
        // These keys are understood by the macOS look and feel; other look and feels ignore client
        // properties they do not know.
        button.putClientProperty("JButton.buttonType", "segmentedTextured");
        button.putClientProperty("JButton.segmentPosition", "only");
        button.putClientProperty("JComponent.sizeVariant", "small");
        button.setFocusable(false);
        WindowHelper.styleComponent(button);
        ThemeManager.getInstance().applyTheme(button);
        return button;
    }

    // The other names the callers use for the window helpers.

    public static void checkEventThread() {
        WindowHelper.checkEventDispatchThread();
    }

    public static JButton createButton(Action action) {
        return WindowHelper.createFlatButton(action);
    }

    public static void installLookAndFeel() {
        AppStartup.installLookAndFeel();
    }

    /** Gives the window the application's icons. */
    public static void applyDefaults(Window window) {
        WindowHelper.setWindowIcons(window);
    }

    /**
     * This is the same WindowHelper styling that createSegmentedButton and styleRadioButtons use,
     * but without applying the theme.
     */
    public static void applyDefaults(JComponent component) {
        WindowHelper.styleComponent(component);
    }

    /**
     * Has the same effect as applyDefaults(Window).
     */
    public static void setupDialog(Window window) {
        WindowHelper.setWindowIcons(window);
    }

    /**
     * Has the same effect as applyDefaults(Window) and setupDialog.
     */
    public static void decorate(Window window) {
        WindowHelper.setWindowIcons(window);
    }

    /**
     * Called with no arguments, the loop does nothing.
     */
    public static void styleRadioButtons(JRadioButton... buttons) {
        for (JRadioButton button : buttons) {
            WindowHelper.styleComponent(button);
        }
    }
}
