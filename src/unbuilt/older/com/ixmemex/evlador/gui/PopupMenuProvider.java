/*
 * Single-method contract for types that supply a JPopupMenu through createMenu.
 */
package com.ixmemex.evlador.gui;

import javax.swing.JPopupMenu;

public interface PopupMenuProvider {
    public JPopupMenu createMenu();
}
