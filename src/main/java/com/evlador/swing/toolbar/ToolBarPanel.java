/*
 * Paints a bar shaded from topColor down to bottomColor with a darker line along its bottom, and
 * lays out up to three see-through components 10 pixels apart. attach makes the bar a handle:
 * pressing on it and dragging moves the window by the same distance on screen.
 */
package com.evlador.swing.toolbar;

import com.evlador.ui.replayer.ReplayerToolBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A tool bar painted with a vertical gradient, holding one component on the left, one in the
 * centre and one on the right. Setting a part again replaces the earlier component.
 */
public class ToolBarPanel extends JPanel implements ReplayerToolBar {

    private final Color topColor;
    private final Color bottomColor;

    public ToolBarPanel(Color topColor, Color bottomColor) {
        super(new BorderLayout(10, 0));
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, bottomColor.darker()),
                BorderFactory.createEmptyBorder(4, 8, 4, 8)));
    }

    public void setLeftComponent(JComponent component) {
        setPart(component, BorderLayout.WEST);
    }

    public void setCenterComponent(JComponent component) {
        setPart(component, BorderLayout.CENTER);
    }

    public void setRightComponent(JComponent component) {
        setPart(component, BorderLayout.EAST);
    }

    private void setPart(JComponent component, String constraint) {
        // Without removing the old component, it would stay a child of the panel after add puts
        // the new one in the same place.
        java.awt.Component old = ((BorderLayout) getLayout()).getLayoutComponent(constraint);
        if (old != null) {
            remove(old);
        }
        component.setOpaque(false);
        add(component, constraint);
        revalidate();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy, so the paint set here does not carry into the border and children
        // painted later; the fill covers the whole area, so super is not needed.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(0, 0, topColor, 0, getHeight(), bottomColor));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }

    @Override
    public void attach(final Window window) {
        // Each call adds another listener pair, so attaching twice would move the window twice per
        // drag step.
        MouseAdapter dragger = new MouseAdapter() {
            private Point pressedAt;

            @Override
            public void mousePressed(MouseEvent e) {
                pressedAt = e.getLocationOnScreen();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                Point now = e.getLocationOnScreen();
                Point location = window.getLocation();
                // Screen coordinates stay put while the window moves under the pointer. E.g.
                // pressed at (100, 50) and dragged to (110, 55): a window at (300, 200) goes to
                // (310, 205), and the next step counts from (110, 55).
                window.setLocation(location.x + now.x - pressedAt.x, location.y + now.y - pressedAt.y);
                pressedAt = now;
            }
        };
        addMouseListener(dragger);
        addMouseMotionListener(dragger);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}
