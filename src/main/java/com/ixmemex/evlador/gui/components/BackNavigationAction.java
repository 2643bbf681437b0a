/*
 * Back navigation action with left-arrow icons; both icons are loaded once into static fields and
 * shared by every instance, while subclasses supply actionPerformed.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.util.Images;

import javax.swing.Icon;

public abstract class BackNavigationAction extends NavigationAction {

    private final static Icon leftIcon = Images.loadIcon("nav_left.png");
    private final static Icon leftDisabledIcon = Images.loadIcon("nav_left_disabled.png");

    private final Icon disabledIcon;

    public BackNavigationAction() {
        super(leftIcon);
        disabledIcon = leftDisabledIcon;
    }

    @Override
    public Icon getDisabledIcon() {
        return disabledIcon;
    }
}
