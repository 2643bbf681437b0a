/*
 * Single shared holder of the day or night colour scheme, together with the code that paints
 * components in it. The mode starts from the stored night-view preference. enableNightView and
 * disableNightView switch the mode, update the stored colours and notify the registered background
 * and foreground listeners. The applyTheme overloads read the mode at call time and set colours on
 * a component tree, a single component, a frame or a form builder.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppSettings;
import com.jgoodies.forms.builder.DefaultFormBuilder;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ThemeManager {

  /**
   * Property names carried in the change events sent to the listeners.
   */
  public static final String FOREGROUND_PROPERTY = "foregr";
  public static final String BACKGROUND_PROPERTY = "backgr";

  private final static ThemeManager INSTANCE = new ThemeManager();

  /**
   * Read from preferences once, when the singleton is created; after that, only the enable and
   * disable methods change it.
   */
  private Boolean nightViewMode = Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE);

  private ThemeManager() {
  }

  public static ThemeManager getInstance() {
    return INSTANCE;
  }

  /**
   * These start as day colours even when the stored preference is night mode, and they change only
   * when enableNightView or disableNightView is called.
   */
  private Color background = Color.WHITE;
  private Color foreground = Color.BLACK;
  private final PropertyChangeSupport backgroundListeners = new PropertyChangeSupport(background);
  private final PropertyChangeSupport foregroundListeners = new PropertyChangeSupport(foreground);

  public void enableNightView() {
    nightViewMode = true;
    background = AppSettings.TEXT_COLOR;
    foreground = AppSettings.HIGHLIGHT_COLOR;
    // Passing null as the old value means the event is always delivered, since
    // PropertyChangeSupport drops events whose old and new values are equal and non-null.
    backgroundListeners.firePropertyChange(BACKGROUND_PROPERTY, null, background);
    foregroundListeners.firePropertyChange(FOREGROUND_PROPERTY, null, foreground);
  }

  public void disableNightView() {
    nightViewMode = false;
    background = Color.WHITE;
    foreground = Color.BLACK;
    backgroundListeners.firePropertyChange(BACKGROUND_PROPERTY, null, background);
    foregroundListeners.firePropertyChange(FOREGROUND_PROPERTY, null, foreground);
  }

  public void addBackgroundListener(PropertyChangeListener listener) {
    backgroundListeners.addPropertyChangeListener(listener);
  }

  public void addForegroundListener(PropertyChangeListener listener) {
    foregroundListeners.addPropertyChangeListener(listener);
  }

  public void applyTheme(JComponent component) {
    // Outside night mode this overload restores the day colours and opacity on the component
    // and its nested children.
    if (nightViewMode) {
      // In night mode the component is made transparent, so its parent's background shows through
      // behind it.
      component.setOpaque(false);
      component.setBackground(AppSettings.TEXT_COLOR);
      component.setForeground(AppSettings.HIGHLIGHT_COLOR);
    }
    else {
      component.setOpaque(true);
      component.setBackground(Color.WHITE);
      component.setForeground(Color.BLACK);
    }
    component.repaint();

    // Each child is first styled through the Component overload, and then, if it is a JComponent,
    // through this overload, which also sets opacity and recurses into that child's own children.
    for (Component child : component.getComponents()) {
      applyTheme(child);
      if (child instanceof JComponent) {
        applyTheme((JComponent) child);
      }
    }
  }

  public void applyTheme(Component component) {
    if (nightViewMode) {
      component.setBackground(AppSettings.TEXT_COLOR);
      component.setForeground(AppSettings.HIGHLIGHT_COLOR);
    }
    else {
      component.setBackground(Color.WHITE);
      component.setForeground(Color.BLACK);
    }
    component.repaint();
  }

  public void applyTheme(JFrame window) {
    if (nightViewMode) {
      window.setBackground(AppSettings.TEXT_COLOR);
      window.setForeground(AppSettings.HIGHLIGHT_COLOR);
    }
    else {
      window.setBackground(Color.WHITE);
      window.setForeground(Color.BLACK);
    }
    // Revalidation is queued on the event dispatch thread rather than run inline.
    SwingUtilities.invokeLater(() -> window.revalidate());
  }

  public void applyTheme(DefaultFormBuilder formBuilder) {
    if (nightViewMode) {
      // Only the background is set on a form builder.
      formBuilder.setBackground(AppSettings.TEXT_COLOR);
    }
    else {
      formBuilder.setBackground(Color.WHITE);
    }
  }

  public boolean isNightViewMode() {
    return nightViewMode;
  }


}
