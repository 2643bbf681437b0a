/*
 * Provides a toggle button with a down-arrow icon that asks a PopupMenuProvider for a fresh popup
 * menu on each mouse release while it is selected. Menu contents are therefore built only when the
 * menu is opened. The popup appears just below the button, and hiding it deselects the button
 * again. On Windows 7 a different arrow image, border and icon gap are used. On macOS the text is
 * drawn white while the button is selected.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.gui.PopupMenuProvider;
import com.ixmemex.evlador.util.Images;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.lang3.SystemUtils;

public class LazyMenu extends JToggleButton {

    private static class PopupMenuOpener extends MouseAdapter {

        private final PopupMenuProvider menuFactory;
        private final LazyMenu button;

        public PopupMenuOpener(LazyMenu button, PopupMenuProvider menuFactory) {
            this.menuFactory = menuFactory;
            this.button = button;
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            // Nothing opens when the button is not selected at release; a new menu and a new
            // listener are created on every opening.
            if (button.isSelected()) {
                final JPopupMenu popupMenu = menuFactory.createMenu();
                popupMenu.addPopupMenuListener(new PopupMenuListener() {
                    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    }

                    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                        // Deselecting when the menu hides keeps the toggle state in step with the
                        // menu, whether it closed by a choice or by clicking elsewhere.
                        button.setSelected(false);
                    }

                    public void popupMenuCanceled(PopupMenuEvent e) {
                    }
                });
                // x 2 and y one pixel above the bottom edge make the menu overlap the button's
                // last pixel row.
                popupMenu.show(button, 2, button.getHeight() - 1);
            }
        }
    }

    public LazyMenu(String label, PopupMenuProvider menuFactory) {
        super(label, Images.loadIcon(SystemUtils.IS_OS_WINDOWS_7 ? "blackdownarrow_win_7.png" : "blackdownarrow.png"));
        // show the same icon while the button is pressed
        setPressedIcon(getIcon());
        // This is a global UIManager setting, applied on every construction and affecting all
        // popup menus: the click that closes a popup is consumed rather than passed to the
        // component beneath.
        UIManager.put("PopupMenu.consumeEventOnClose", Boolean.TRUE);
        // LEADING puts the text before the arrow icon.
        setHorizontalTextPosition(SwingConstants.LEADING);
        if (SystemUtils.IS_OS_WINDOWS_7) {
            setBorder(BorderFactory.createEmptyBorder(4, 9, 4, 6));
            setIconTextGap(7);
        }
        addMouseListener(new PopupMenuOpener(this, menuFactory));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Foreground is chosen on each paint, just before the text is drawn; outside macOS it is
        // always black.
        if (isSelected() && SystemUtils.IS_OS_MAC) {
            setForeground(Color.WHITE);
        } else {
            setForeground(Color.BLACK);
        }
        super.paintComponent(g);
    }
}
