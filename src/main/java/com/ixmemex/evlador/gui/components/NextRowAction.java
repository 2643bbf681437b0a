/*
 * Loads its right arrow icons once for the class and passes the normal one to NavigationAction.
 * Subclasses supply actionPerformed, as FilterToolbar does.
 */
package com.ixmemex.evlador.gui.components;

import com.ixmemex.evlador.util.Images;

import javax.swing.Icon;

/**
 * Navigation action showing a right arrow, with its own greyed icon when disabled.
 */
public abstract class NextRowAction extends NavigationAction {

    private final static Icon rightIcon = Images.loadIcon("nav_right.png");
    private final static Icon rightDisabledIcon = Images.loadIcon("nav_right_disabled.png");

    public NextRowAction() {
        super(rightIcon);
    }

    @Override
    public Icon getDisabledIcon() {
        return rightDisabledIcon;
    }
}
