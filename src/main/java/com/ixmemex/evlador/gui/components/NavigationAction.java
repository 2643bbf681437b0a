/*
 * Icon-only action with no name; subclasses must supply the icon shown while the action is
 * disabled.
 */
package com.ixmemex.evlador.gui.components;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class NavigationAction extends AbstractAction {

    public NavigationAction(Icon icon) {
        super(null, icon);
    }

    abstract Icon getDisabledIcon();

}
