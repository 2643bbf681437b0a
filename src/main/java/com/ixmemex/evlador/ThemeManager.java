/*
 * Holds the app-wide theme state as a single instance: the night-view flag, read from preferences
 * at startup, and the current background and foreground colors. enableNightMode and
 * disableNightMode switch the flag and colors and notify separate background and foreground
 * listeners. The apply methods recolor Swing components, frames, form builders and JFreeChart
 * charts according to the flag at the time of the call, so components built earlier keep their old
 * colors until an apply method is run on them again.
 */
package com.ixmemex.evlador;

import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;
import com.jgoodies.forms.builder.DefaultFormBuilder;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jfree.chart.JFreeChart;

public class ThemeManager {

    public static final String FOREGROUND_PROPERTY = "foregr";
    public static final String BACKGROUND_PROPERTY = "backgr";

    public static final Color SALMON_COLOR = new Color(255, 126, 121);
    public static final Color DARK_GRAY = new Color(51, 51, 51);

    private static final ThemeManager INSTANCE = new ThemeManager();
    /**
     * Starts from the saved preference, while the two color fields below start as white and black
     * no matter what this flag is.
     */
    private Boolean nightViewMode = Preferences.getBoolean(UserDefaults.NIGHT_VIEW_MODE);
    private Color backgroundColor = Color.WHITE;
    private Color foregroundColor = Color.BLACK;
    /**
     * Each support object uses the starting color as its event source, so listeners should take
     * the new color from the event value rather than the source.
     */
    private final PropertyChangeSupport backgroundSupport = new PropertyChangeSupport(backgroundColor);
    private final PropertyChangeSupport foregroundSupport = new PropertyChangeSupport(foregroundColor);

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public void enableNightMode() {
        nightViewMode = true;
        backgroundColor = AppConstants.NIGHT_BACKGROUND;
        foregroundColor = AppConstants.NIGHT_FOREGROUND;
        // Passing null as the old value means PropertyChangeSupport never treats the change as a
        // no-op, so listeners are notified on every call, even when the mode does not change.
        backgroundSupport.firePropertyChange(BACKGROUND_PROPERTY, null, backgroundColor);
        foregroundSupport.firePropertyChange(FOREGROUND_PROPERTY, null, foregroundColor);
    }

    public void disableNightMode() {
        nightViewMode = false;
        backgroundColor = Color.WHITE;
        foregroundColor = Color.BLACK;
        backgroundSupport.firePropertyChange(BACKGROUND_PROPERTY, null, backgroundColor);
        foregroundSupport.firePropertyChange(FOREGROUND_PROPERTY, null, foregroundColor);
    }

    public void addBackgroundListener(PropertyChangeListener listener) {
        backgroundSupport.addPropertyChangeListener(listener);
    }

    public void addForegroundListener(PropertyChangeListener listener) {
        foregroundSupport.addPropertyChangeListener(listener);
    }

    /**
     * Does nothing in day mode; in night mode it makes the component opaque, sets night colors,
     * then walks the whole tree of children.
     */
    public void applyTheme(JComponent component) {
        if (nightViewMode) {
            component.setOpaque(true);
            component.setBackground(AppConstants.NIGHT_BACKGROUND);
            component.setForeground(AppConstants.NIGHT_FOREGROUND);
            component.repaint();

            Component[] children = component.getComponents();
            for (Component child : children) {
                // Each child is colored directly and, when it is a JComponent, also recursed into,
                // which sets its colors a second time and handles its own children.
                applyThemeToComponent(child);
                if (child instanceof JComponent) {
                    applyTheme((JComponent) child);
                }
            }
        }
    }

    /**
     * Unlike applyTheme, this also resets day colors and does not descend into children.
     */
    public void applyThemeToComponent(Component component) {
        if (nightViewMode) {
            component.setBackground(AppConstants.NIGHT_BACKGROUND);
            component.setForeground(AppConstants.NIGHT_FOREGROUND);
        } else {
            component.setBackground(Color.WHITE);
            component.setForeground(Color.BLACK);
        }
        component.repaint();
    }

    public void applyThemeToFrame(JFrame frame) {
        if (nightViewMode) {
            frame.setBackground(AppConstants.NIGHT_BACKGROUND);
            frame.setForeground(AppConstants.NIGHT_FOREGROUND);
        } else {
            frame.setBackground(Color.WHITE);
            frame.setForeground(Color.BLACK);
        }
        // The revalidate is queued on the event thread, so the layout is redone after any pending
        // events.
        SwingUtilities.invokeLater(() -> frame.revalidate());
    }

    public void applyThemeToFormBuilder(DefaultFormBuilder formBuilder) {
        if (nightViewMode) {
            formBuilder.setBackground(AppConstants.NIGHT_BACKGROUND);
        } else {
            formBuilder.setBackground(Color.WHITE);
        }
    }

    public void applyThemeToChart(JFreeChart chart) {
        // Night mode sets the chart and plot backgrounds to black and every axis found to white,
        // using the CategoryPlot or XYPlot accessors depending on the plot type.
        if (nightViewMode) {
            chart.setBackgroundPaint(Color.BLACK);
            chart.getPlot().setBackgroundPaint(Color.BLACK);

            // Update axis colors for night mode
            if (chart.getPlot() instanceof org.jfree.chart.plot.CategoryPlot) {
                // CategoryPlot axes
                var rangeAxis = chart.getCategoryPlot().getRangeAxis();
                if (rangeAxis != null) {
                    rangeAxis.setTickMarkPaint(Color.WHITE);
                    rangeAxis.setLabelPaint(Color.WHITE);
                    rangeAxis.setTickLabelPaint(Color.WHITE);
                }
                org.jfree.chart.axis.CategoryAxis domainAxis = chart.getCategoryPlot().getDomainAxis();
                if (domainAxis != null) {
                    domainAxis.setTickMarkPaint(Color.WHITE);
                    domainAxis.setLabelPaint(Color.WHITE);
                    domainAxis.setTickLabelPaint(Color.WHITE);
                }
            } else {
                // XYPlot axes
                var rangeAxis = chart.getXYPlot().getRangeAxis();
                if (rangeAxis != null) {
                    rangeAxis.setTickMarkPaint(Color.WHITE);
                    rangeAxis.setLabelPaint(Color.WHITE);
                    rangeAxis.setTickLabelPaint(Color.WHITE);
                }
                var domainAxis = chart.getXYPlot().getDomainAxis();
                if (domainAxis != null) {
                    domainAxis.setTickMarkPaint(Color.WHITE);
                    domainAxis.setLabelPaint(Color.WHITE);
                    domainAxis.setTickLabelPaint(Color.WHITE);
                }

                // Handle secondary y-axis if it exists
                if (chart.getXYPlot().getDatasetCount() == 2) {
                    var rangeAxis2 = chart.getXYPlot().getRangeAxis(1);
                    if (rangeAxis2 != null) {
                        rangeAxis2.setTickMarkPaint(Color.WHITE);
                        rangeAxis2.setLabelPaint(Color.WHITE);
                        rangeAxis2.setTickLabelPaint(Color.WHITE);
                    }
                }
            }
        } else {
            // Day mode resets only the chart background; plot and axis paints set earlier in night
            // mode stay as they are.
            chart.setBackgroundPaint(Color.WHITE);
        }
    }

    public void applyThemeToChartWithBackground(JFreeChart chart, Color backgroundPaint) {
        if (nightViewMode) {
            applyThemeToChart(chart); // This sets to black with white axes
        } else {
            // Lets a caller choose the day-mode background, e.g. a chart that is not white, while
            // night mode still uses black with white axes.
            chart.setBackgroundPaint(backgroundPaint);
        }
    }

    public boolean isNightViewMode() {
        return nightViewMode;
    }
}
