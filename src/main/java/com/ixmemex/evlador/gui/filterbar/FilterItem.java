/*
 * Holds a name, a Swing component and a UserDefaults together as one filter bar entry, and exposes
 * them through getters only.
 */
package com.ixmemex.evlador.gui.filterbar;

import com.ixmemex.evlador.preferences.UserDefaults;

import javax.swing.JComponent;

public class FilterItem {

    private final String name;
    private final JComponent component;
    private final UserDefaults defaults;

    public FilterItem(String name, JComponent component, UserDefaults defaults) {
        this.name = name;
        this.component = component;
        this.defaults = defaults;
    }

    public String getName() {
        return name;
    }

    public JComponent getComponent() {
        return component;
    }

    public UserDefaults getDefaults() {
        return defaults;
    }
}
