/*
 * A toggle button with a down-arrow icon that opens a popup menu from a PopupMenuProvider. Each
 * mouse release that leaves the button selected builds a fresh menu and shows it just under the
 * button. When that menu hides, the button is deselected, so the selected state lasts only while
 * the menu is open. Text colour is chosen on every paint from the theme mode read at construction.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.ThemeManager;
import com.ixmemex.evlador.gui.PopupMenuProvider;
import com.ixmemex.evlador.util.Icons;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.lang3.SystemUtils;

public class CheckBoxGroupPanel extends JToggleButton {
    /**
     * Read once in the constructor, so a later change of night view mode is not picked up by an
     * existing button.
     */
    private final boolean darkTheme;

    public CheckBoxGroupPanel(String text, PopupMenuProvider menuProvider) {
        super(text, Icons.createIcon(SystemUtils.IS_OS_WINDOWS_7 ? "blackdownarrow_win_7.png" : "blackdownarrow.png"));
        darkTheme = ThemeManager.getInstance().isNightViewMode();
        // The pressed icon is the same arrow, so the icon does not change while the mouse is held
        // down.
        setPressedIcon(getIcon());

        // This is a global UI default. The click that closes any open popup is consumed and does
        // not reach the component under it, so clicking this button to close its menu does not
        // toggle it again.
        UIManager.put("PopupMenu.consumeEventOnClose", Boolean.TRUE);

        // The text comes before the icon, so the arrow sits after the label.
        setHorizontalTextPosition(JLabel.LEADING);

        if (SystemUtils.IS_OS_WINDOWS_7) {
            setBorder(BorderFactory.createEmptyBorder(4, 9, 4, 6));
            setIconTextGap(7);
        }
        addMouseListener(new PopupMenuOpener(this, menuProvider));
    }

    protected void paintComponent(Graphics g) {
        // Text is white when the button is selected on macOS or when the dark theme is on, and
        // black otherwise. It is set before super paints, so the current pass already uses it.
        if (this.isSelected() && SystemUtils.IS_OS_MAC) {
            setForeground(Color.WHITE);
        }
        else if (darkTheme) {
            setForeground(Color.WHITE);
        } else {
            setForeground(Color.BLACK);
        }
        super.paintComponent(g);
    }

    private static class PopupMenuOpener extends MouseAdapter {

        private final PopupMenuProvider menuFactory;
        private final CheckBoxGroupPanel button;

        public PopupMenuOpener(CheckBoxGroupPanel button, PopupMenuProvider menuProvider) {
            super();
            this.menuFactory = menuProvider;
            this.button = button;
        }

        public void mouseReleased(MouseEvent e) {
            if (button.isSelected()) {
                JPopupMenu menu = menuFactory.createMenu();
                menu.addPopupMenuListener(new PopupMenuListener() {
                    public void popupMenuWillBecomeVisible(final PopupMenuEvent event) {
                    }

                    public void popupMenuWillBecomeInvisible(final PopupMenuEvent event) {
                        button.setSelected(false);
                    }

                    public void popupMenuCanceled(final PopupMenuEvent event) {
                    }
                });
                // The menu is shown 2 px in from the left and overlaps the button's bottom edge by
                // 1 px.
                menu.show(button, 2, button.getHeight()-1);
            }
        }
    }
}
