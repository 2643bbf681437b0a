package com.ixmemex.evlador;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

/**
 * The pages' view of the theme: whether night view is on, applying it to components, and telling
 * listeners when it changes. The colours and the switch itself are the {@link ThemeManager}'s.
 */
public final class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    private AppSettings() {
        // Every night-view switch in the ThemeManager reaches this object's listeners.
        ThemeManager.getInstance().addBackgroundListener(listeners::firePropertyChange);
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public boolean isNightView() {
        return ThemeManager.getInstance().isNightViewMode();
    }

    /** The current theme, as the pages take it: true for night view. */
    public boolean getTheme() {
        return isNightView();
    }

    /** Themes the component and, for a Swing component, its descendants. */
    public void applyTheme(Component component) {
        if (component instanceof JComponent) {
            ThemeManager.getInstance().applyTheme((JComponent) component);
        } else {
            ThemeManager.getInstance().applyThemeToComponent(component);
        }
    }

    /** Gives one component the current theme's colours, without its children. */
    public void register(Component component) {
        ThemeManager.getInstance().applyThemeToComponent(component);
    }

    public void addListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }
}
