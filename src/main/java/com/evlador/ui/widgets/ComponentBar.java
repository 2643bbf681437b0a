/*
 * Builds a bottom bar as a BorderLayout panel that holds three transparent FlowLayout panels,
 * aligned left, centre and right. addLeft, addCenter and addRight append components to those
 * panels in call order. Callers place the panel returned by getComponent in their window. install
 * attaches one mouse adapter that moves the given window by each drag step. Every call to install
 * adds another pair of listeners.
 */
package com.evlador.ui.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A bar along the bottom of a window with components on the left, in the centre and on the right.
 * Once installed on its window, dragging the bar moves the window.
 */
public class ComponentBar {

    private final JPanel panel = new JPanel(new BorderLayout());
    private final JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
    private final JPanel center = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 2));
    private final JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 2));

    public ComponentBar() {
        // Only the top edge gets a one-pixel grey line, which separates the bar from the content
        // above it.
        panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        for (JPanel part : new JPanel[]{left, center, right}) {
            // The parts are transparent so that the outer panel's background shows through all
            // three.
            part.setOpaque(false);
        }
        panel.add(left, BorderLayout.WEST);
        panel.add(center, BorderLayout.CENTER);
        panel.add(right, BorderLayout.EAST);
    }

    public JComponent getComponent() {
        return panel;
    }

    public void addLeft(JComponent component) {
        left.add(component);
    }

    public void addCenter(JComponent component) {
        center.add(component);
    }

    public void addRight(JComponent component) {
        right.add(component);
    }

    /** Lets the user move the window by dragging the bar. */
    public void install(Window window) {
        MouseAdapter dragger = new MouseAdapter() {
            // Screen position of the last press or drag. Screen coordinates are used because the
            // bar moves together with the window.
            private Point pressedAt;

            @Override
            public void mousePressed(MouseEvent e) {
                pressedAt = e.getLocationOnScreen();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                Point now = e.getLocationOnScreen();
                Point location = window.getLocation();
                // Moves the window by the pointer's change since the last event. For example, a
                // window at (100,200) with the pointer going from (500,600) to (510,595) ends at
                // (110,195).
                window.setLocation(location.x + now.x - pressedAt.x, location.y + now.y - pressedAt.y);
                // Resetting the reference point makes each drag step relative to the previous
                // event rather than to the original press.
                pressedAt = now;
            }
        };
        panel.addMouseListener(dragger);
        // Both registrations are needed, because presses arrive through MouseListener and drags
        // only through MouseMotionListener.
        panel.addMouseMotionListener(dragger);
    }
}
